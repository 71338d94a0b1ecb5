// Stand-in for the Marmalade engine's loader API: the engine can't be had here. It gives back
// the activity that the host (the example, a test) handed it.
package com.ideaworks3d.marmalade;

import android.app.Activity;

public class LoaderAPI
{
	private static Activity gActivity;

	public static void setActivity(Activity activity)
	{
		gActivity = activity;
	}
	public static Activity getActivity()
	{
		return gActivity;
	}
}
