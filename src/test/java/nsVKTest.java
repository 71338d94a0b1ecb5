import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.sun.net.httpserver.HttpServer;
import com.vk.sdk.VKUIHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class nsVKTest
{
	/**
	 * This field is not final because lifecycleIsHandedToVKsHelper swaps in a fresh activity.
	 */
	private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final nsVKNative vk = new nsVKNative();
	private HttpServer api;
	private final ArrayDeque<String> answers = new ArrayDeque<String>();
	private final List<String> received = new ArrayList<String>();

	@Before
	public void setUp() throws Exception
	{
		LoaderAPI.setActivity(activity);
		// This runs before any authorize, because the sign-in screen starts on the activity that
		// onResume hands over.
		vk.onResume();
		// Port 0 lets the system pick a free port, which is read back from getAddress() below.
		api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		api.createContext("/method/", exchange -> {
			// Each entry holds the method, the URI with its query, and the body; a GET has an
			// empty body, which is why the expected GET strings end in a space.
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes()));
			// Every request takes the next queued answer in order, so a test must queue one answer
			// for each request it sends, retries included.
			byte[] answer = answers.remove().getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		api.start();
		// VKRequest reads this property on every send, so later sends reach this test's server.
		System.setProperty("vk.api.url", "http://127.0.0.1:" + api.getAddress().getPort() + "/method/");
	}

	private String call(int index)
	{
		return Arrays.toString(vk.calls.get(index));
	}

	private Intent screen()
	{
		// This gives null once no started screen is left, which is what the restore test relies
		// on.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	// Signs in on a new session through the sign-in screen, with a token for expiresIn seconds.
	private Object signIn(int permissions, int expiresIn)
	{
		Object session = vk.nsVKInit("app");
		vk.nsVKSession_Authorize(session, permissions, false, false);
		screen();
		// 0x564B is VKSdk.REQUEST_CODE, and only that code reaches the SDK's result handling. An
		// expiresIn of 0 gives expiresAt 0, a token that never expires; -60 gives a token that ran
		// out a minute ago.
		vk.onActivityResult(0x564B, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok")
				.putExtra("user_id", "7").putExtra("expires_in", expiresIn));
		return session;
	}

	private Object send(Object request)
	{
		vk.calls.clear();
		vk.nsVKRequest_Send(request);
		assertEquals(request, vk.calls.get(0)[1]);
		return vk.calls.get(0)[2];
	}

	@Test
	public void keysFromIntentsAreHeldUntilInitThenDeliveredOnce() throws Exception
	{
		// This sets the fields by name length: "gScheduleWaitForInit" has 20 characters and
		// becomes true, while "gScheduled" has 10 and becomes false.
		for( String name : new String[] { "gScheduleWaitForInit", "gScheduled" } )
		{
			Field field = nsVK.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.length() > 10);
		}
		// The host "ReQuest" differs in case from "request" and is still taken, while "other"
		// below is ignored.
		activity.setIntent(new Intent(null, Uri.parse("game://ReQuest?key=a")));
		vk.onCreate(null);
		vk.onNewIntent(new Intent(null, Uri.parse("game://other?key=b")));
		assertTrue(vk.calls.isEmpty());
		vk.nsVKInit("app");
		vk.onNewIntent(new Intent().putExtra("key", "c"));
		vk.nsVKInit("app");
		// Key a comes through at the first init and c by the second; b is never delivered.
		assertEquals("[[ReceiveKeyCallback, null, a], [ReceiveKeyCallback, null, c]]", Arrays.deepToString(vk.calls.toArray()));
	}

	@Test
	public void terminateReportsLoggedOut()
	{
		Object session = vk.nsVKInit("app");
		assertTrue(vk.nsVKTerminate(session));
		assertEquals("[AuthorizeCallback, " + session + ", false]", call(0));
	}

	@Test
	public void signInOpensVKsScreenWithTheScopeAndIsRestoredLater()
	{
		// 2|4|134217728 sets bits 1, 2 and 27, which VKScope names friends, photos and market.
		vk.nsVKSession_Authorize(vk.nsVKInit("app"), 2 | 4 | 134217728, true, false);
		Intent screen = screen();
		assertEquals("friends,photos,market", screen.getStringExtra("scope"));
		assertTrue(screen.getBooleanExtra("revoke", false));
		// signIn starts a new session, pops its own screen and answers it with a token that never
		// expires.
		Object session = signIn(0, 0);
		assertEquals("[AuthorizeCallback, " + session + ", true]", call(0));
		assertTrue(vk.nsVKSession_LoggedIn(session));

		// The token was saved at sign-in, so the test expects two identical success reports for
		// the restored session and no new screen.
		Object restored = vk.nsVKInit("app");
		vk.nsVKSession_Authorize(restored, 2, false, false);
		assertEquals("[AuthorizeCallback, " + restored + ", true]", call(1));
		assertEquals(call(1), call(2));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void refusalShowsVKsMessageAndAnExpiredTokenSignsInAgainWithTheLastScope()
	{
		Object refused = vk.nsVKInit("app");
		vk.nsVKSession_Authorize(refused, 1, false, false);
		// Error extras lead to the listener's access-denied path, which shows error_description.
		vk.onActivityResult(0x564B, Activity.RESULT_OK, new Intent().putExtra("error", "access_denied")
				.putExtra("error_description", "User denied your request"));
		assertEquals("User denied your request", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("[AuthorizeCallback, " + refused + ", false]", call(0));

		// After signIn's own screen is popped, the expired token starts one more audio screen (bit
		// 3), and the authorize below starts a video screen (bit 4).
		Object session = signIn(8, -60);
		vk.nsVKSession_Authorize(session, 16, false, false);
		// Robolectric hands the started screens back last first.
		assertEquals("video", screen().getStringExtra("scope"));
		assertEquals("audio", screen().getStringExtra("scope"));
	}

	@Test
	public void logoutReportsLoggedOutAndForgetsTheSignIn()
	{
		Object session = signIn(0, 0);
		vk.calls.clear();
		assertTrue(vk.nsVKSession_Logout(session));
		assertEquals("[AuthorizeCallback, " + session + ", false]", call(0));
		assertFalse(vk.nsVKSession_LoggedIn(session));
		vk.nsVKInit("app");
		// The count stays at 1, the logout's report: the new init found no saved token and
		// reported nothing.
		assertEquals(1, vk.calls.size());
	}

	@Test
	public void accessTokenIsSavedAsUserIdAndToken()
	{
		Object session = signIn(0, 0);
		// Save joins userId and token with a colon: "7" and "tok" give "7:tok".
		assertEquals("7:tok", vk.nsVKAccessToken_Save(vk.nsVKSession_GetAccessToken(session)));
	}

	@Test
	public void requestsReachVKsAPIAndEndInItsAnswerOrAnError()
	{
		Object session = signIn(0, 0);
		answers.add("{\"response\":[{\"id\":1}]}");
		// The lowercase "get" is still sent as a GET.
		Object request = vk.nsVKRequest_Create(session, "users.get", "get");
		// URLEncoder turns the space into "+", so "1 2" goes out as "1+2".
		vk.nsVKRequest_AddString(request, "user_ids", "1 2");
		vk.nsVKRequest_AddNumber(request, "v", 5);
		Object response = send(request);
		// Parameters go out in the order they were added, then access_token from the signed-in
		// token, then lang=ru.
		assertEquals("GET /method/users.get?user_ids=1+2&v=5&access_token=tok&lang=ru ", received.get(0));
		assertEquals("{\"response\":[{\"id\":1}]}", vk.nsVKResponse_GetJson(response));
		assertEquals(0, vk.nsVKResponse_ErrorCode(response));

		answers.add("{\"error\":{\"error_code\":15,\"error_msg\":\"Access denied\"}}");
		request = vk.nsVKRequest_Create(session, "wall.post", "POST");
		vk.nsVKRequest_AddString(request, "message", "hi");
		response = send(request);
		assertEquals("POST /method/wall.post message=hi&access_token=tok&lang=ru", received.get(1));
		// An error answer gives no JSON, only its code and message.
		assertNull(vk.nsVKResponse_GetJson(response));
		assertEquals(15, vk.nsVKResponse_ErrorCode(response));
		assertEquals("Access denied", vk.nsVKResponse_ErrorString(response));

		api.stop(0);
		vk.nsVKRequest_SetAttempts(request, 3);
		// With the server stopped, all three attempts fail, and the last IOException becomes a
		// negative code with its message.
		response = send(request);
		assertTrue(vk.nsVKResponse_ErrorCode(response) < 0);
		assertEquals("Connection refused", vk.nsVKResponse_ErrorString(response));
	}

	@Test
	public void captchaIsShownAndItsAnswerSendsTheRequestAgain()
	{
		// The captcha error answers the first send, and the success answers the retry.
		answers.add("{\"error\":{\"error_code\":14,\"captcha_sid\":\"42\",\"captcha_img\":\"http://vk/c.jpg\"}}");
		answers.add("{\"response\":1}");
		// There is no sign-in here, so the query carries no access_token.
		vk.nsVKRequest_Send(vk.nsVKRequest_Create(vk.nsVKInit("app"), "wall.post", "GET"));
		// A captcha error goes to the SDK listener's captcha path instead of RequestCallback, so
		// nothing is kept yet.
		assertTrue(vk.calls.isEmpty());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("http://vk/c.jpg", shadowOf(dialog).getMessage());
		((EditText) shadowOf(dialog).getView()).setText("x7");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's button delivers its click through the main looper's handler, so the retry
		// only runs once the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// The captcha_sid and captcha_key extras follow the request's earlier parameters; index 1
		// is the retry, after the first send at 0.
		assertEquals("GET /method/wall.post?captcha_sid=42&captcha_key=x7&lang=ru ", received.get(1));
		assertEquals("{\"response\":1}", vk.nsVKResponse_GetJson(vk.calls.get(0)[2]));
	}

	@Test
	public void lifecycleIsHandedToVKsHelper()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoaderAPI.setActivity(activity);
		vk.onResume();
		vk.nsVKSession_Authorize(vk.nsVKInit("app"), 0, false, false);
		assertNotNull(screen());
		vk.onDestroy();
		// VKUIHelper.onDestroy clears its activity only when it matches the one given, so this
		// null shows onDestroy handed over the same activity that onResume did.
		assertNull(VKUIHelper.getTopActivity());
	}
}
