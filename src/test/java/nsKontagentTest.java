import android.app.Activity;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.kontagent.Kontagent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class nsKontagentTest
{
	private static final String DEVICE = "deviceInformation model=robolectric os=15 key=";
	private final nsKontagent kontagent = new nsKontagent();

	@Before
	public void setUp() throws Exception
	{
		LoaderAPI.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		Kontagent.disableDebug();
		Kontagent.stopSession();
		// gApiKey is cleared because the resume test below expects resume to open nothing until a
		// key is set.
		Field key = nsKontagent.class.getDeclaredField("gApiKey");
		key.setAccessible(true);
		key.set(null, null);
	}

	// The lines sent since the last call.
	private static List<String> sent()
	{
		List<String> lines = new ArrayList<String>();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag("Kontagent") ) lines.add(item.msg);
		// Resetting the log drops every captured line, so the next call to sent() begins empty.
		ShadowLog.reset();
		return lines;
	}

	@Test
	public void startSessionInProductionOrTestModeSendsDeviceInformation()
	{
		// true gives mode=production and false gives mode=test.
		kontagent.NsE_KTStartSession("k1", true);
		assertEquals(List.of(DEVICE + "k1 mode=production"), sent());
		kontagent.NsE_KTStartSession("k2", false);
		assertEquals(List.of(DEVICE + "k2 mode=test"), sent());
	}

	@Test
	public void pauseClosesAndResumeReopensTheSessionOnceAKeyIsSet()
	{
		kontagent.onPause();
		kontagent.onResume();
		// With no key set yet, pause and resume open no session, so this revenue call sends
		// nothing.
		kontagent.NsE_KTRevenueTracking(1, null);
		assertEquals(List.of(), sent());

		kontagent.NsE_KTStartSession("k", true);
		sent();
		kontagent.onPause();
		// The pause stopped the session, so this call is dropped.
		kontagent.NsE_KTRevenueTracking(1, null);
		assertEquals(List.of(), sent());
		kontagent.onResume();
		// The resume restarts the session with the kept key and mode, and the restart sends device
		// information again.
		assertEquals(List.of(DEVICE + "k mode=production"), sent());
	}

	@Test
	public void stopSessionSendsNoMore()
	{
		kontagent.NsE_KTStartSession("k", false);
		kontagent.NsE_KTStopSession();
		sent();
		kontagent.NsE_KTSendDeviceInformation(null);
		assertEquals(List.of(), sent());
	}

	@Test
	public void debugLogsSessionsOnlyWhileOn()
	{
		kontagent.NsE_KTEnableDebug(true);
		kontagent.NsE_KTStartSession("k", false);
		assertEquals("session started key=k mode=test", sent().get(0));
		// Debug is off before the stop, so no "session stopped" line is written.
		kontagent.NsE_KTEnableDebug(false);
		kontagent.NsE_KTStopSession();
		assertEquals(List.of(), sent());
	}

	@Test
	public void deviceInformationCarriesTheVersionWhenGiven()
	{
		kontagent.NsE_KTStartSession("k", false);
		sent();
		kontagent.NsE_KTSendDeviceInformation("2");
		kontagent.NsE_KTSendDeviceInformation(null);
		// The version "2" is sent as {v_maj=2}, and null sends no map at all.
		assertEquals(List.of(DEVICE + "k mode=test {v_maj=2}", DEVICE + "k mode=test"), sent());
	}

	@Test
	public void customEventAndRevenueSendTheMapsValues()
	{
		kontagent.NsE_KTStartSession("k", true);
		sent();
		Map<String, String> values = kontagent.NsE_KTMapCreate();
		kontagent.NsE_KTMapAddString(values, "st1", "shop");
		kontagent.NsE_KTCustomEvent("purchase", values);
		kontagent.NsE_KTRevenueTracking(250, values);
		assertEquals(List.of("customEvent purchase key=k mode=production {st1=shop}",
				"revenue 250 key=k mode=production {st1=shop}"), sent());
	}
}
