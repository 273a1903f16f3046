/*
 * Covers the side-menu screens all roles share: the message box with its paging and detail, the
 * settings rows, the role switch, the beacon scan and detail, and a posted web page. Tests log in
 * through loginAs, open a screen with open, and read its views through the helpers at the end.
 * Server state is checked either by reopening a screen or through ask, which sends one request
 * with the app's own NetworkManager. PostingWebView replaces WebView.postUrl only in the test that
 * names it in @Config, and its list is static, so that test empties it first.
 */
package kr.ac.welvonix.attend.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.ref.Reference;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import app.network.NetworkManager;
import app.network.PrefStore;
import kr.ac.welvonix.attend.AppTestBase;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.model.CheckStateView;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResDeviceInfo;
import kr.ac.welvonix.attend.service.BLEWakeupService;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.activity.MainActivity;
import kr.ac.welvonix.attend.ui.component.pulltorefresh.CustomPullToRefreshListView;

/** The screens every role opens from the side menu. */
public class SideMenuScreensTest extends AppTestBase {

	/** Records what the app posts in a WebView (Robolectric's WebView loads nothing). */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Static and shared by every WebView. Each entry is the URL and the body decoded as UTF-8,
		 * in posting order.
		 */
		static final List<String[]> posted = new ArrayList<>();

		@Implementation
		protected void postUrl(String url, byte[] body) {
			// Nothing is loaded; the post is only recorded for the test to replay.
			posted.add(new String[] {url, new String(body, StandardCharsets.UTF_8)});
		}
	}

	@Test
	public void aMessageIsRead() {
		MainActivity main = loginAs("student1", "pass1234");
		MessageListFragment box = open(main, R.id.SIDEMENU_ITEM_MESSAGEBOX, MessageListFragment.class);
		CustomPullToRefreshListView pullView = box.getView().findViewById(R.id.MESSAGE_LIST_LIST);
		ListView rows = pullView.getRefreshableView();
		// The first page shows 5 rows plus a footer view, which counts toward getCount, giving 6.
		runUntil("page 0: 5 rows + footer", () -> rows.getCount() == 6 && rows.getFooterViewsCount() == 1);
		rows.setSelection(4);
		// Selecting the last row loads the following page. Once it arrives, the footer is gone and
		// 6 message rows remain.
		runUntil("page 2 at the last row", () -> rows.getCount() == 6 && rows.getFooterViewsCount() == 0);
		rows.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Pulling from the top reloads page 0, which brings the footer back.
		pull(pullView);
		runUntil("page 0 after the pull", () -> rows.getFooterViewsCount() == 1 && !pullView.isRefreshing());

		((ViewGroup) box.getView().findViewById(R.id.MESSAGE_LIST_TABS)).getChildAt(2).performClick();
		runUntil("type 1 (not attended): M6, M1", () -> rows.getCount() == 2 && rows.getChildCount() == 2);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		runUntil("R011: M6", () -> found(main, MessageDetailFragment.class) != null
				&& text(found(main, MessageDetailFragment.class), R.id.MESSAGE_DETAIL_CONTENT).equals("운영체제 수업 출석이 확인되었습니다."));
	}

	@Test
	public void pushSwitchedOffIsReadBack() {
		MainActivity main = loginAs("student1", "pass1234");
		AttendSettingsFragment settings = open(main, R.id.SIDEMENU_ITEM_PREFERENCES, AttendSettingsFragment.class);
		// Push starts on and the tap turns it off. Reopening the screen reads the setting again,
		// so seeing it still off shows the change reached the server.
		runUntil("R009: push on", () -> checked(settings, R.id.SETTING_NOTI_ROW));
		tap(settings, R.id.SETTING_NOTI_ROW);
		runUntil("C004: push off", () -> !checked(settings, R.id.SETTING_NOTI_ROW));
		main.onBackPressed();
		runUntil("settings closed", () -> found(main, AttendSettingsFragment.class) == null);
		AttendSettingsFragment again = open(main, R.id.SIDEMENU_ITEM_PREFERENCES, AttendSettingsFragment.class);
		// Waiting for the version text makes sure the fresh read has arrived before the switch is
		// checked.
		runUntil("R009 again", () -> text(again, R.id.SETTING_VERSION_NEWEST).endsWith("1.0.0"));
		assertFalse(checked(again, R.id.SETTING_NOTI_ROW));
	}

	@Test
	public void settingsRowsKeepTheirRules() {
		MainActivity main = loginAs("student1", "pass1234");
		// An installed version of 0.9.0 makes the server's 1.0.0 newer. Tapping the current
		// version and confirming then starts a view intent for the web app page.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
		AttendSettingsFragment settings = open(main, R.id.SIDEMENU_ITEM_PREFERENCES, AttendSettingsFragment.class);
		runUntil("R009: newer version 1.0.0", () -> text(settings, R.id.SETTING_VERSION_NEWEST).endsWith("1.0.0"));
		tap(settings, R.id.SETTING_VERSION_CURRENT);
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CONFIRM);
		assertEquals("http://127.0.0.1:18080/web/app", shadowOf(app).getNextStartedActivity().getDataString());

		// Auto login cannot be turned on while the id and password are not saved. A guide dialog
		// shows, and the row stays unchecked.
		tap(settings, R.id.SETTING_AUTO_LOGIN);
		assertEquals(app.getString(R.string.settings_section_guide_prev_save_idpwd), dialogText());
		assertFalse(checked(settings, R.id.SETTING_AUTO_LOGIN));
		tap(settings, R.id.SETTING_WIDGET_AUTOUPDATE);
		// The widget row writes its new state to PrefStore.
		assertEquals(checked(settings, R.id.SETTING_WIDGET_AUTOUPDATE), PrefStore.isWidgetAutoUpdate(app));

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// With Bluetooth enabled, the attendance management header and its automatic row are
		// shown.
		assertTrue(settings.getView().findViewById(R.id.SETTING_ATTENDMANAGE_HEADER).isShown()
				&& settings.getView().findViewById(R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW).isShown());
		tap(settings, R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW);
		// The automatic row first refuses with the auto-time guide. With Settings.Global.AUTO_TIME
		// set to 1, it turns on, stores the flag and starts BLEWakeupService. Turning it off stops
		// the service.
		assertEquals(app.getString(R.string.settings_section_guide_autotime), dialogText());
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		tap(settings, R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW);
		assertTrue(checked(settings, R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW) && PrefStore.isBleAttendEnabled(app));
		assertEquals(BLEWakeupService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		tap(settings, R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW);
		assertFalse(checked(settings, R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW) || PrefStore.isBleAttendEnabled(app));
		assertEquals(BLEWakeupService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		tap(settings, R.id.SETTING_BEACON_BLE_ROW);
		// The Bluetooth row opens the system Bluetooth settings.
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		placeBeacon("00:11:22:33:44:01", 1001, 1, -60);
		tap(settings, R.id.SETTING_BEACON_SIG_ROW);
		// With one beacon placed, the signal check reports the dialog_becon_sig_ok text.
		runUntil("the signal check", () -> app.getString(R.string.dialog_becon_sig_ok).equals(dialogText()));
	}

	@Test
	public void roleSwitchOpensTheAssistantsScreens() {
		PrefStore.setIdSaved(app, true);
		PrefStore.setPasswordSaved(app, true);
		MainActivity main = loginAs("prof2", "pass1234");
		AttendSettingsFragment settings = open(main, R.id.SIDEMENU_ITEM_PREFERENCES, AttendSettingsFragment.class);
		runUntil("two roles", () -> settings.getView().findViewById(R.id.SETTING_CHANGE_AUTHORITY).isShown());
		tap(settings, R.id.SETTING_CHANGE_AUTHORITY);
		// Picks the second role in the dialog's container, then confirms the switch.
		ShadowDialog.getLatestDialog().<ViewGroup>findViewById(R.id.DIALOG_CONTAINER).getChildAt(1).performClick();
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CONFIRM);
		Intent[] next = new Intent[1];
		// The started intent is only recorded by Robolectric, so it is captured here and delivered
		// to the same activity below.
		runUntil("A001 as assistant", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals("type_ass", next[0].getStringExtra("user_type"));
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next[0]); // single top: the same screen
		runUntil("the assistant's home", () -> found(main, LectureAttendFragment.class) != null && found(main, ProMainFragment.class) == null);

		MessageListFragment box = open(main, R.id.SIDEMENU_ITEM_MESSAGEBOX, MessageListFragment.class);
		ViewGroup tabs = box.getView().findViewById(R.id.MESSAGE_LIST_TABS);
		// The assistant's message box has three tabs. Tab 1 holds a single message.
		assertEquals(3, tabs.getChildCount());
		tabs.getChildAt(1).performClick();
		ListView rows = box.getView().<CustomPullToRefreshListView>findViewById(R.id.MESSAGE_LIST_LIST).getRefreshableView();
		runUntil("type 1 (not attended): M9", () -> rows.getCount() == 1);
	}

	@Test
	public void aBeaconsDetailIsLoadedAndUpdated() {
		placeBeacon("00:11:22:33:44:01", 1001, 1, -60);
		// Two beacons are placed, at -60 and -80 dBm. After the rescan, the first row shows
		// major.minor 1001.9.
		placeBeacon("00:11:22:33:44:09", 1001, 9, -80);
		MainActivity main = loginAs("admin1", "pass1234");
		AttendSettingsFragment settings = open(main, R.id.SIDEMENU_ITEM_PREFERENCES, AttendSettingsFragment.class);
		tap(settings, R.id.SETTING_BEACON_SIG_ROW);
		runUntil("the scan list", () -> found(main, SettingsBleListFragment.class) != null);
		ListView rows = found(main, SettingsBleListFragment.class).getView().<CustomPullToRefreshListView>findViewById(R.id.SETTINGS_BLE_LIST).getRefreshableView();
		runUntil("both beacons", () -> rows.getChildCount() == 2);
		CustomPullToRefreshListView pullView = (CustomPullToRefreshListView) rows.getParent().getParent();
		pull(pullView);
		runUntil("the rescan after a pull", () -> !pullView.isRefreshing() && rows.getChildCount() == 2);
		assertEquals("1001.9", ((TextView) rows.getChildAt(0).findViewById(R.id.LIST_ROW_MAJOR)).getText().toString());

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// Beacon 1001.9 is not registered. Its detail shows the server's not-registered dialog,
		// and update is tapped there before going back.
		runUntil("R012: not registered", () -> "등록되지 않은 비콘입니다.".equals(dialogText()));
		SettingsBeaconDetailFragment unknown = found(main, SettingsBeaconDetailFragment.class);
		tap(unknown, R.id.SETTINGS_BEACON_UPDATE);
		main.onBackPressed();
		runUntil("back to the list", () -> found(main, SettingsBeaconDetailFragment.class) == null);

		// The list uploads its scan. Reading device info for 1001.1 until its RSSI is -60 confirms
		// the upload.
		runUntil("the list's upload (U001)", () -> "-60".equals(((ResDeviceInfo) ask((nm, l) -> nm.getDeviceInfo("B", BEACON_UUID, "1001", "1", l))).bleRssi));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		runUntil("R012", () -> found(main, SettingsBeaconDetailFragment.class) != null
				&& text(found(main, SettingsBeaconDetailFragment.class), R.id.SETTINGS_BEACON_IP).equals("IP : 127.0.3.1"));
		SettingsBeaconDetailFragment detail = found(main, SettingsBeaconDetailFragment.class);
		assertEquals("설치 위치 : 공학관 301호", text(detail, R.id.SETTINGS_BEACON_LOCATION));
		assertEquals("운영 시간 : 08:00~22:00", text(detail, R.id.SETTINGS_BEACON_RUNNING));
		// A -99 RSSI is written straight to the server, so the update tap can be seen to restore
		// -60.
		BleList stale = new BleList();
		stale.bleUuid = BEACON_UUID; stale.bleMajor = "1001"; stale.bleMinor = "1"; stale.bleRssi = "-99";
		ask((nm, l) -> nm.updateBleData(new ArrayList<>(List.of(stale)), l));
		tap(detail, R.id.SETTINGS_BEACON_UPDATE);
		runUntil("U001", () -> "-60".equals(((ResDeviceInfo) ask((nm, l) -> nm.getDeviceInfo("B", BEACON_UUID, "1001", "1", l))).bleRssi));
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void aWebPageIsPostedForTheUser() throws Exception {
		// The list is static and outlives other tests, so it is emptied before this one.
		PostingWebView.posted.clear();
		MainActivity main = loginAs("student1", "pass1234");
		WebContainerFragment page = open(main, R.id.SIDEMENU_ITEM_NOTIFICATION, WebContainerFragment.class);
		String[] post = PostingWebView.posted.get(0);
		assertEquals("http://127.0.0.1:18080/web/notification/list.do", post[0]);
		// The recorded post is replayed with a plain URLConnection, to check that the page the
		// server renders carries this user's name, id, role 0 and a passing signature check.
		URLConnection web = new URL(post[0]).openConnection();
		web.setDoOutput(true);
		web.getOutputStream().write(post[1].getBytes(StandardCharsets.UTF_8));
		String html = new String(web.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("사용자: 김민준 (student1)</p><p>권한: 0</p>") && html.contains("서명: 확인"));

		WebView webView = page.getView().findViewById(R.id.WEB_CONTAINER_CONTAINER);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Opening a page after the list page, then sending "page=2" through the JavaScript bridge,
		// makes back post the list URL again with the first body plus "&page=2".
		client.onPageStarted(webView, post[0], null);
		client.onPageStarted(webView, "http://127.0.0.1:18080/web/notification/view.do?id=N1", null);
		((WebContainerFragment.JsBridge) shadowOf(webView).getJavascriptInterface("AppInterface")).sendPostData("page=2");
		main.onBackPressed();
		assertEquals(post[0], PostingWebView.posted.get(1)[0]);
		assertEquals(post[1] + "&page=2", PostingWebView.posted.get(1)[1]);
	}

	// ---- helpers ----

	private static boolean checked(Fragment f, int row) {
		// Each settings row holds a CheckStateView whose state is the row's on or off value.
		return f.getView().findViewById(row).<CheckStateView>findViewById(R.id.SETTINGS_SECTION_ROW_CHECK).isChecked();
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives null when there is no dialog or the latest one is not showing, so a comparison
		// with expected text keeps a runUntil waiting.
		TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.DIALOG_CONTENT);
		return t == null ? null : t.getText().toString();
	}

	/** Sends one request through the app's network manager and returns the reply body. */
	private Object ask(BiConsumer<NetworkManager, HttpBaseConnectionTask.OnStatusListener> request) {
		// Whichever callback fires fills the slot, so the result may be the body, an Exception,
		// the header or "cancelled". Callers that cast it to ResDeviceInfo expect the body.
		Object[] reply = new Object[1];
		HttpBaseConnectionTask.OnStatusListener listener = new HttpBaseConnectionTask.OnStatusListener() {
			public void onReceived(ResMsgHeader header, Object body) { reply[0] = body; }
			public void onFailed(Exception error) { reply[0] = error; }
			public void onSessionError(ResMsgHeader header) { reply[0] = header; }
			public void onCancelled() { reply[0] = "cancelled"; }
		};
		request.accept(((SCampusApplication) app).getNetworkManager(), listener);
		runUntil("a reply", () -> reply[0] != null);
		// Keeps the listener strongly reachable until the reply is in. If it were collected, the
		// weak reference would clear and runUntil would wait with no reply.
		Reference.reachabilityFence(listener); // the task holds its listener weakly
		return reply[0];
	}
}
