// Stand-in for Kontagent's analytics SDK and its server, which can't be had here. A message sent
// while a session is open is written as one line to the Android log, tag "Kontagent".
package com.kontagent;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Kontagent
{
	private static final String TAG = "Kontagent";
	private static String gApiKey = null;
	private static String gMode = null;
	private static boolean gDebug = false;

	/**
	 * The activity is ignored in this stub; Kontagent's SDK uses it as the context for its
	 * session.
	 */
	public static void startSession(String apiKey, Activity activity, String mode)
	{
		gApiKey = apiKey;
		gMode = mode;
		if( gDebug ) Log.d(TAG, "session started key=" + apiKey + " mode=" + mode);
	}
	public static void stopSession()
	{
		if( gDebug && gApiKey != null ) Log.d(TAG, "session stopped key=" + gApiKey + " mode=" + gMode);
		gApiKey = null;
	}
	public static void enableDebug()
	{
		gDebug = true;
	}
	public static void disableDebug()
	{
		gDebug = false;
	}
	public static void sendDeviceInformation(Map<String, String> optionalParams)
	{
		Send("deviceInformation model=" + Build.MODEL + " os=" + Build.VERSION.RELEASE, optionalParams);
	}
	public static void customEvent(String eventName, Map<String, String> optionalParams)
	{
		Send("customEvent " + eventName, optionalParams);
	}
	public static void revenueTracking(int amount, Map<String, String> optionalParams)
	{
		Send("revenue " + amount, optionalParams);
	}
	private static void Send(String message, Map<String, String> optionalParams)
	{
		if( gApiKey == null ) return;
		Log.i(TAG, message + " key=" + gApiKey + " mode=" + gMode + (optionalParams == null ? "" : " " + new TreeMap<String, String>(optionalParams)));
	}
}
