/*
 * Bridges native code to the VK SDK. Activity lifecycle calls are forwarded to VKUIHelper. A "key"
 * carried by an incoming intent is passed to native code through ReceiveKeyCallback, but only once
 * nsVKInit has run; keys that arrive earlier wait in static fields until then. Session, request
 * and response wrappers are handed to native code as opaque Objects, and the native-facing methods
 * cast them back. Results come back asynchronously through AuthorizeCallback and RequestCallback.
 * A request is used by calling Create, then optionally adding parameters or setting attempts, then
 * Send.
 */
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCaptchaDialog;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.util.VKUtil;

import java.util.ArrayList;

public class nsVK
{
	private static final String TAG="nsVK";
	 
	/*
	 *  Android Activity Callbacks
	 */

	static private boolean gScheduleWaitForInit = true;
	/**
	 * Set when a key arrives and cleared when it is delivered; only the latest key is kept,
	 * because gScheduledKey is overwritten.
	 */
	static private boolean gScheduled = false;
	static private String gScheduledKey = null;
	
	public void onCreate(Bundle savedInstanceState)
	{
		// The launching intent goes through the same path as onNewIntent, so a key in the launch
		// link is not lost.
		Intent intent = LoaderAPI.getActivity().getIntent();
	    Log.i(TAG, "onCreate()");
	    ProcessIntent(intent);
	}
	 public void onResume() // WARNING: The activity may not have focus when this is callback is first executed.
	 {
		 Log.i(TAG, "onResume()");
		 VKUIHelper.onResume(LoaderAPI.getActivity());
	 }
	 public void onDestroy() 
	 {
		 Log.i(TAG, "onDestroy()");
		 VKUIHelper.onDestroy(LoaderAPI.getActivity());
	 }
	 public void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		 Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
		 VKUIHelper.onActivityResult(requestCode, resultCode, data);
	 }
	
	 // This is processed externally to the library
	 public void onNewIntent(Intent intent) 
	 {
	    Log.i(TAG, "onNewIntent(" + intent.toString() + ")");
	    ProcessIntent(intent);
	 }
	 
	 private void ProcessIntent(Intent intent)
	 {		   
        if( intent != null )
		{
			Log.d(TAG,"KeyIntent: " + intent.toString());
			Uri data = intent.getData();
			
			if( null != data )  // Data is used
			{
				Log.v(TAG,"KeyIntent Data = " + data.toString());
				// Only URIs whose host is "request" (any case) are used, with the key taken from
				// the query; e.g. host request with key=abc schedules "abc".
				if( "request".equals(data.getHost().toLowerCase()) )
				{
					ScheduleIntent(null, data.getQueryParameter("key"));
				}
			}
		  	else if( intent.hasExtra("key") )  // "key" in extras
		  	{
		  		Log.v(TAG,"KeyIntent Extras = " + intent.getExtras().toString() );
		  		// Extras are read only when the intent carries no data URI.
		  		ScheduleIntent(null, intent.getStringExtra("key") );
		  	}
		}
	 }
	 
	 private void ScheduleIntent(Object context, String key)
	 {
		 Log.d(TAG, "ScheduleIntent (" + key + ") waitForInit=" + gScheduleWaitForInit);
		 gScheduled = true;
		 gScheduledKey = key;
		 // Before nsVKInit the key is only stored; afterwards the wait flag is false and the key
		 // is delivered at once.
		 if( !gScheduleWaitForInit )
		 {
			 ScheduleProcess(true);
		 }
	 }
	 private void ScheduleProcess(boolean deactivate)
	 {
		 // A pending key is delivered at most once; the flag is cleared before the native callback
		 // runs.
		 if( gScheduled )
		 {
			 gScheduled = false;
			 Log.d(TAG, "ReceiveKeyCallback(" + gScheduledKey + ")");
			 ReceiveKeyCallback(null,gScheduledKey);
		 }
		 // Every call shown here passes true, so the wait flag is cleared and later keys skip the
		 // queue.
		 gScheduleWaitForInit = !deactivate;
		 Log.d(TAG,"ScheduleProcess: waitForInit=" + gScheduleWaitForInit);
	 }
	
	
	/*
	 * Main Entry Points
	 */
	public Object nsVKInit(String AppID)
	{
		Log.v(TAG,"nsVKInit");
		// Flushes any key received before init.
		ScheduleProcess(true);
		return new nsVKSession(AppID);
	}
	public boolean nsVKTerminate(Object SessionObject)
	{
		Log.v(TAG,"nsVKTerminate");
		((nsVKSession)SessionObject).Terminate();
		return true;
	}
	

	/*
	 * nsVKAccessToken is going to be the generic VKAccessToken object, but it may also have properties we can cache outside of it.  we don't handle that now
	 */
	public Object nsVKAccessToken_Load(String SavedToken)
	{
		return null;
	}
	public String nsVKAccessToken_Save(Object nsVKAccessToken)
	{
		VKAccessToken token = (VKAccessToken) nsVKAccessToken;
		// Serialised as "userId:accessToken"; e.g. user 123 with token abc gives "123:abc".
		return token.userId + ":" + token.accessToken;
		
	}
	public void nsVKAccessToken_Free(Object nsVKAccessToken)
	{
		// Garbage collection takes care of this for us in Java
	}
	
	/*
	 *  Session Methods
	 */
	public Object nsVKSession_GetAccessToken(Object nsVKSession)
	{
		return VKSdk.getAccessToken();
	}
	public void nsVKSession_SetAccessToken(Object nsVKSession, Object nsVKAccessToken)
	{
		// Setting the access token is not supported here
	}
	public boolean nsVKSession_Authorize(Object SessionObject, int permissions, boolean revokeAccess, boolean forceOAuth)
	{
		Log.v(TAG,"nsVKSession_Authorize");
		nsVKSession session = (nsVKSession) SessionObject;
		// The VK SDK turns the permission bitmask into scope names, which are then copied into an
		// array sized to the list.
		ArrayList<String> permissionArray = VKScope.parseVkPermissionsFromInteger(permissions);
		String[] scopes = new String[permissionArray.size()];
		scopes = permissionArray.toArray(scopes);
		session.Authorize(scopes, revokeAccess, forceOAuth);
		return true;
	}
	public boolean nsVKSession_Logout(Object SessionObject)
	{
		Log.v(TAG,"nsVKSession_Logout");
		return ((nsVKSession)SessionObject).Logout();
	}
	public boolean nsVKSession_LoggedIn(Object SessionObject)
	{
		Log.v(TAG,"nsVKSession_LoggedIn");
		return ((nsVKSession) SessionObject).IsLoggedIn();
	}

	
	
	public Object nsVKRequest_Create(Object SessionObject, String RequestMethodName, String HttpMethod)
	{
		Log.v(TAG,"nsVKRequest_Create");
		nsVKSession session = (nsVKSession) SessionObject;
		return new nsVKRequest(session,RequestMethodName,HttpMethod);
	}
	public boolean nsVKRequest_AddString(Object RequestObject, String Key, String Value)
	{
		Log.v(TAG,"nsVKRequest_AddString");
		return ((nsVKRequest)RequestObject).AddString(Key, Value);
	}
	public boolean nsVKRequest_AddNumber(Object RequestObject, String Key, long Value)
	{
		Log.v(TAG,"nsVKRequest_AddNumber");
		return ((nsVKRequest)RequestObject).AddNumber(Key, Value);
	}
	public boolean nsVKRequest_SetAttempts(Object RequestObject, int Attempts)
	{
		Log.v(TAG,"nsVKRequest_SetAttempts");
		((nsVKRequest)RequestObject).SetAttempts(Attempts);
		return true;
	}
		
	public boolean nsVKRequest_Send(Object RequestObject)
	{
		Log.v(TAG,"nsVKRequest_Send");
		return ((nsVKRequest)RequestObject).Send();
	}
	
	public boolean nsVKRequest_Delete(Object RequestObject)
	{
		Log.v(TAG,"nsVKRequest_Delete");
		return ((nsVKRequest)RequestObject).Delete();
	}
	
	public String nsVKResponse_GetJson(Object ResponseObject)
	{
		Log.v(TAG,"nsVKResponse_GetJson");
		return ((nsVKResponse)ResponseObject).mJson;
	}
	
	public String nsVKResponse_ErrorString(Object ResponseObject)
	{
		Log.v(TAG,"nsVKResponse_ErrorString");
		return ((nsVKResponse)ResponseObject).mErrorMessage;
	}
	
	public int nsVKResponse_ErrorCode(Object ResponseObject)
	{
		Log.v(TAG,"nsVKResponse_ErrorCode");
		return ((nsVKResponse)ResponseObject).mErrorCode;
	}
	
	public boolean nsVKResponse_Delete(Object ResponseObject)
	{
		Log.v(TAG,"nsVKResponse_Delete");
		return ((nsVKResponse)ResponseObject).Delete();
	}
	
	
	
	/*
	 *   Sub-Classes
	 */
	
	class nsVKSession
	{
		/**
		 * Registered through VKSdk.initialize; its events reach native code through
		 * becameAuthorized and becameLoggedOut, which pass this session as the AuthorizeCallback
		 * context.
		 */
		private final VKSdkListener sdkListener = new VKSdkListener() 
		{
			@Override
			public void onCaptchaError(VKError captchaError) 
			{
				new VKCaptchaDialog(captchaError).show();
			}
			@Override
			public void onTokenExpired(VKAccessToken expiredToken) 
			{
				// Re-authorises with the scopes saved by the last Authorize call that needed a new
				// authorization; these are null if there was none.
				VKSdk.authorize(mScope);
			}
			@Override
			public void onAccessDenied(VKError authorizationError) 
			{
				new AlertDialog.Builder(LoaderAPI.getActivity()).setMessage(authorizationError.errorMessage).show();
				becameLoggedOut();
			}
			@Override
			public void onReceiveNewToken(VKAccessToken newToken) 
			{ 
				becameAuthorized();
			}
			
			@Override
			public void onAcceptUserToken(VKAccessToken newToken) 
			{
				becameAuthorized();
			}
			
		};
		
		// App identifier, passed in at initialization
		String mAppId;
		String[] mScope;
		
		nsVKSession(String AppId)
		{
			mAppId = AppId;
			mScope = null;
			
			VKSdk.initialize(sdkListener, AppId);
			// Certificate fingerprints are only logged.
			String[] fingerprints = VKUtil.getCertificateFingerprint(LoaderAPI.getActivity(), LoaderAPI.getActivity().getPackageName());
			for( String fingerprint: fingerprints )
			{
				Log.v(TAG, "fingerprint: " + fingerprint);
			}
			WakeUpSession();
		}
		
		void Terminate()
		{
			// Reports the logged-out state to native code and clears the fields, without calling
			// VKSdk.logout.
			becameLoggedOut();
			mAppId = null;
			mScope = null;
		}
		
		// If true, we are authorized
		// In this case we should assume we have our credentials already
		// If false, we need to do more work
		boolean WakeUpSession()
		{
			if( VKSdk.isLoggedIn() )
			{
				return true;
			}
			else
			{
				return VKSdk.wakeUpSession();
			}
		}
		
		void Authorize( String[] permissions, boolean revokeAccess, boolean forceOAuth)
		{
			Log.v(TAG,"Session.Authorize");
			// If the user is already logged in or a cached session wakes up, success is reported
			// at once. Otherwise the scopes are saved for token-expiry reauthorisation and VK
			// authorization starts, with its result arriving through the listener.
			if( WakeUpSession() )
			{
				// We were able to log in with cached credentials
				becameAuthorized();
			}
			else
			{
				mScope = permissions;
				VKSdk.authorize(permissions, revokeAccess, forceOAuth);
			}
		}
		
		@SuppressWarnings("static-access")
		boolean Logout()
		{
			Log.v(TAG,"Session.Logout");
			
			// Native code is told about the logout before the SDK logs out.
			becameLoggedOut();
			VKSdk.logout();
			
			return true;
		}
		
		boolean IsLoggedIn()
		{
			return VKSdk.isLoggedIn();
		}
		
		public void becameAuthorized()
		{
			AuthorizeCallback(this, true);
		}
		public void becameLoggedOut()
		{
			AuthorizeCallback(this, false);
		}
	}
	
	// Wrapper for VKRequest
	class nsVKRequest
	{
		VKRequest mRequest;
		nsVKResponse mResponse;
		
		nsVKRequest(nsVKSession session, String requestMethodName, String HttpMethodCode)
		{
			VKRequest.HttpMethod httpMethod;
			// Any method other than "POST" (any case) becomes GET; e.g. "post" gives POST and
			// "PUT" gives GET.
			if( "POST".equals(HttpMethodCode.toUpperCase()) )
			{
				httpMethod = VKRequest.HttpMethod.POST;
			}
			else
			{
				httpMethod = VKRequest.HttpMethod.GET;
			}
			mRequest = new VKRequest(requestMethodName, null, httpMethod);
			// Responses are requested in Russian.
			mRequest.setPreferredLang("ru");
		}
		
		public boolean AddString(String Key, String Value)
		{
			mRequest.addExtraParameter(Key,Value);
			return true;
		}
		public boolean AddNumber(String Key, long Number)
		{
			mRequest.addExtraParameter(Key, Number);
			return true;
		}
		public void SetAttempts(int Attempts)
		{
			// Written straight into the VKRequest field, so it must be set before Send.
			mRequest.attempts = Attempts;
		}
		
		public boolean Send()
		{
			// Returns true once the request has been started; the outcome arrives later. Success
			// and error are both wrapped in an nsVKResponse, stored in mResponse and passed to
			// RequestCallback with this wrapper as the context.
			mRequest.executeWithListener(new VKRequest.VKRequestListener() 
		    {
					@Override 
					public void onComplete(VKResponse response) 
					{
						Log.d(TAG, "onComplete");
						Log.v(TAG,response.json.toString());
						mResponse = new nsVKResponse(response);
						RequestCallback(nsVKRequest.this, mResponse);
					}	

					@Override 
					public void onError(VKError error) 
					{
						Log.d(TAG, "onError: #" + error.errorCode + " " + error.errorReason);
						mResponse = new nsVKResponse(error);
						RequestCallback(nsVKRequest.this, mResponse);
					}
		    });
			return true;
		}
		
		public boolean Delete()
		{
			mRequest = null;
			return true;
		}
		
			
	}
	
	class nsVKResponse
	{
		String mJson;
		
		int mErrorCode;
		String mErrorMessage;
		String mErrorReason;
		
		nsVKResponse(VKResponse response)
		{
			// On success the JSON is kept as a string, and an error code of 0 with empty strings
			// marks the result as a success.
			mJson = response.json.toString();
			
			mErrorCode = 0;
			mErrorMessage = "";
			mErrorReason = "";
		}
		
		nsVKResponse(VKError error)
		{
			// For errors mJson is null, so nsVKResponse_GetJson returns null.
			mJson = null;
			mErrorCode = error.errorCode;
			mErrorMessage = error.errorMessage;
			mErrorReason = error.errorReason;
		}
		
		public boolean Delete()
		{
			return true;
		}
	}
	

	native public void AuthorizeCallback(Object context, boolean success); // The context will be an nsVKSession object
	/**
	 * Called from ScheduleProcess with a null callback object and the pending key.
	 */
	native public void ReceiveKeyCallback(Object callbackObject, String key);
	/**
	 * The context is the nsVKRequest wrapper and the response is its nsVKResponse.
	 */
	native public void RequestCallback(Object context, Object response);
}
