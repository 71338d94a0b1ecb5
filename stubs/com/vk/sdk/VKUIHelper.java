// Stand-in for VK's Android SDK (not served in this API): follows the app's activity and hands
// the sign-in screen's answer to VKSdk.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper
{
	private static Activity gActivity;

	public static Activity getTopActivity()
	{
		return gActivity;
	}
	public static void onResume(Activity activity)
	{
		gActivity = activity;
	}
	public static void onDestroy(Activity activity)
	{
		if( gActivity == activity ) gActivity = null;
	}
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if( requestCode == VKSdk.REQUEST_CODE ) VKSdk.ReceiveResult(resultCode, data);
	}
}
