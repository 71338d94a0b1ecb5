// The example: the engine's part under Robolectric, the host. The loader forwards the activity's
// lifecycle to both extensions; the other calls are a game's native code. mvn -q test -Dtest=Example
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ideaworks3d.marmalade.LoaderAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run()
	{
		// The launch intent's URI carries key=launch-key for the VK extension to read at onCreate.
		Activity activity = Robolectric.buildActivity(Activity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("game://request?key=launch-key"))).setup().get();
		// This is set first, because the lifecycle calls below work on LoaderAPI's activity.
		LoaderAPI.setActivity(activity);
		nsVKNative vk = new nsVKNative();
		nsKontagent kontagent = new nsKontagent();
		vk.onCreate(null);
		// vk.onResume hands the activity to VK's helper, and sign-in needs that before authorize.
		vk.onResume();
		kontagent.onResume();

		// Debug is turned on first, so the session's start is logged too.
		kontagent.NsE_KTEnableDebug(true);
		kontagent.NsE_KTStartSession("example-api-key", false);
		Map<String, String> values = kontagent.NsE_KTMapCreate();
		kontagent.NsE_KTMapAddString(values, "level", "3");
		kontagent.NsE_KTCustomEvent("level_up", values);
		kontagent.NsE_KTRevenueTracking(199, values);

		Object session = vk.nsVKInit("12345");
		// 2|8192 sets bits 1 and 13, which VKScope names friends and wall.
		vk.nsVKSession_Authorize(session, 2 | 8192, false, false);
		// This answers the started sign-in screen with its own request code and a token that lasts
		// 86400 seconds, so expiresAt is now + 86,400,000 ms.
		vk.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent()
				.putExtra("access_token", "example-token").putExtra("user_id", "1").putExtra("expires_in", 86400));
		vk.onNewIntent(new Intent().putExtra("key", "second-key"));

		Object request = vk.nsVKRequest_Create(session, "users.get", "GET");
		vk.nsVKRequest_AddString(request, "user_ids", "1");
		vk.nsVKRequest_AddNumber(request, "v", 5);
		vk.nsVKRequest_Send(request);
		// The request ran on this thread, so its RequestCallback is the last kept call, and index
		// 2 holds the response.
		Object response = vk.calls.get(vk.calls.size() - 1)[2];
		System.out.println("users.get: json " + vk.nsVKResponse_GetJson(response) + ", error "
				+ vk.nsVKResponse_ErrorCode(response) + " " + vk.nsVKResponse_ErrorString(response));

		vk.nsVKSession_Logout(session);
		vk.nsVKTerminate(session);
		kontagent.onPause();
		// onDestroy comes last, after logout and terminate have reported.
		vk.onDestroy();
		for( ShadowLog.LogItem line : ShadowLog.getLogsForTag("Kontagent") )
		{
			System.out.println("Kontagent: " + line.msg);
		}
	}
}
