// Stand-in for VK's Android SDK (not served in this API): VK's permission bits and their names.
package com.vk.sdk;

import java.util.ArrayList;

public class VKScope
{
	// The name of bit i is at index i; bits without a name are empty.
	private static final String[] NAMES = ("notify,friends,photos,audio,video,offers,questions,pages,,,status,notes,"
			+ "messages,wall,,ads,offline,docs,groups,notifications,stats,,email,,,,,market").split(",");

	public static ArrayList<String> parseVkPermissionsFromInteger(int permissions)
	{
		ArrayList<String> scope = new ArrayList<String>();
		for( int bit = 0; bit < NAMES.length; bit++ )
		{
			if( (permissions & (1 << bit)) != 0 && NAMES[bit].length() > 0 ) scope.add(NAMES[bit]);
		}
		return scope;
	}
}
