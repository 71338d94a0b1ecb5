// Stand-in for VK's Android SDK (not served in this API) and its sign-in: authorize starts the
// screen for a result; whoever plays it answers through VKUIHelper.onActivityResult.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vk.sdk.api.VKError;

public class VKSdk
{
	public static final int REQUEST_CODE = 0x564B;
	private static VKSdkListener gListener;
	private static String gAppId;
	private static VKAccessToken gToken;

	public static void initialize(VKSdkListener listener, String appId)
	{
		gListener = listener;
		gAppId = appId;
		gToken = null;
	}
	public static VKSdkListener getListener()
	{
		return gListener;
	}
	public static VKAccessToken getAccessToken()
	{
		return gToken;
	}
	public static boolean isLoggedIn()
	{
		return gToken != null && !gToken.isExpired();
	}
	public static boolean wakeUpSession()
	{
		SharedPreferences saved = Saved();
		if( !saved.contains("access_token") ) return false;
		VKAccessToken token = new VKAccessToken(saved.getString("access_token", null), saved.getString("user_id", null), saved.getLong("expires_at", 0));
		if( token.isExpired() )
		{
			gListener.onTokenExpired(token);
			return false;
		}
		gToken = token;
		gListener.onAcceptUserToken(token);
		return true;
	}
	public static void authorize(String[] scope)
	{
		authorize(scope, false, false);
	}
	public static void authorize(String[] scope, boolean revoke, boolean forceOAuth)
	{
		Intent intent = new Intent("com.vk.sdk.action.AUTHORIZE").putExtra("client_id", gAppId)
			.putExtra("scope", scope == null ? "" : TextUtils.join(",", scope))
			.putExtra("revoke", revoke).putExtra("force_oauth", forceOAuth);
		VKUIHelper.getTopActivity().startActivityForResult(intent, REQUEST_CODE);
	}
	public static void logout()
	{
		gToken = null;
		Saved().edit().clear().commit();
	}
	static void ReceiveResult(int resultCode, Intent data)
	{
		if( resultCode != Activity.RESULT_OK || data == null || data.hasExtra("error") )
		{
			String description = data == null ? null : data.getStringExtra("error_description");
			gListener.onAccessDenied(new VKError(-1, data == null ? null : data.getStringExtra("error"),
					description != null ? description : "User cancelled authorization"));
			return;
		}
		int expiresIn = data.getIntExtra("expires_in", 0);
		gToken = new VKAccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"),
				expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000L);
		Saved().edit().putString("access_token", gToken.accessToken).putString("user_id", gToken.userId)
			.putLong("expires_at", gToken.expiresAt).commit();
		gListener.onReceiveNewToken(gToken);
	}
	private static SharedPreferences Saved()
	{
		return VKUIHelper.getTopActivity().getPreferences(Activity.MODE_PRIVATE);
	}
}
