/*
 * Wraps the Kontagent analytics SDK behind plain instance methods. NsE_KTStartSession stores the
 * API key and production flag in static fields and starts a session. From then on, onResume
 * restarts the session and onPause stops it. Until a non-empty key is stored, the start, stop and
 * lifecycle paths do nothing. Custom events and revenue tracking take a string map, which callers
 * can build with the two map helper methods.
 */
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.kontagent.Kontagent;

import java.util.HashMap;
import java.util.Map;

public class nsKontagent
{
    // Application info
    private static String gApiKey = null;
    private static boolean gProduction = false;
    
    private static final String TAG = "nsKontagent";
    
    
	public void onResume() 
	{
		Log.i(TAG, "onResume()");
		ResumeSession();
	}
	public void onPause() 
	{
		Log.i(TAG, "onPause()");
		StopSession();
	}
	private static void ResumeSession()
	{
		// Guards the lifecycle callbacks, which run before and after NsE_KTStartSession has
		// supplied a key.
		if(null != gApiKey && gApiKey.length() > 0 )
		{
			if(gProduction)
			{
				// Production
				Kontagent.startSession(gApiKey, LoaderAPI.getActivity(), "production");
			}
			else
			{
				// Test
				Kontagent.startSession(gApiKey, LoaderAPI.getActivity(), "test");
			}
			// Device information is sent every time a session starts, with no optional parameters.
			Kontagent.sendDeviceInformation(null);			
		}
	}
	private static void StopSession()
	{
		if(null != gApiKey && gApiKey.length() > 0)
		{
			Kontagent.stopSession();
		}
	}
	
	 public void NsE_KTEnableDebug(boolean debug)
	 {
		 if( debug )
		 {
			Kontagent.enableDebug();
		 }
		 else
		 {
			 Kontagent.disableDebug();
		 }
	 }
	
	public void NsE_KTStartSession(String apiKey, boolean production)
	{
		// Both values are kept so that later onResume calls restart the session with the same key
		// and mode.
		gApiKey = apiKey;
		gProduction = production;
		ResumeSession();
	}
	public void NsE_KTStopSession()
	{
		StopSession();
	}	
	
	public void NsE_KTSendDeviceInformation(String deviceInfoParam)
	{
		Map<String, String> optionalParams = null;
		// A null argument sends no optional map; otherwise the map holds one entry, e.g. "3"
		// becomes v_maj=3.
		if( null != deviceInfoParam )
		{
			optionalParams = new HashMap<String, String>();
			optionalParams.put("v_maj", deviceInfoParam);
		}
		Kontagent.sendDeviceInformation(optionalParams);
	}
	public void NsE_KTCustomEvent(String eventName, Map<String, String> optionalParams)
	{
		Kontagent.customEvent(eventName, optionalParams);
	}
	public void NsE_KTRevenueTracking(int amount, Map<String, String> optionalParams)
	{
		Kontagent.revenueTracking(amount, optionalParams);
	}
	
	// Helper methods
	public Map<String, String> NsE_KTMapCreate()
	{
		return new HashMap<String, String>();
	}
	public void NsE_KTMapAddString(Map<String, String> map, String key, String value)
	{
		map.put(key, value);
	}
	
}
