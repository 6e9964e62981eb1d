/*
 * Drives the app end to end through Device and checks what each job leaves behind: shared
 * preferences, the GnBInfo singleton, the app's local study database and the lines the backend
 * writes to its log. Each test gets a fresh Device, which resets the app's static state, and notes
 * how long the backend log already is, so log checks only see requests made by that test. Helpers
 * build on each other: start opens the launcher activity, startToLogin marks the terms as accepted
 * and runs to the login screen, and logIn types credentials and runs to the home screen. After
 * each test the runner waits for any cover-loading dialog to close.
 */
package gnb.english.app.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.lib.EngineRecognize;

import gnb.english.app.smart.activity.BookManageActivity;
import gnb.english.app.smart.activity.EngineSettingActivity;
import gnb.english.app.smart.activity.IntroActivity;
import gnb.english.app.smart.activity.LoadingActivity;
import gnb.english.app.smart.activity.LoginActivity;
import gnb.english.app.smart.activity.MainActivity;
import gnb.english.app.smart.activity.ProvisionActivity;
import gnb.english.app.smart.activity.SettingActivity;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.socket.ClientSocket;
import gnb.english.app.smart.socket.SocketModel;
import gnb.english.app.smart.util.CustomLoadingLayout;
import gnb.english.app.smart.util.CustomSharedPreference;
import gnb.english.app.smart.util.DatabaseStudyInfo;
import gnb.english.app.smart.util.NetworkCheck;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start-up, terms, login, auto-login, loading, home, log out and the settings screen against the
 * stand-in backend, then the rules they rest on. Native graphics: the home screen decodes its
 * covers as RGB_565, which the legacy graphics mode cannot do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupJobsTest {
	/**
	 * Compared whole against device.texts(), so it must match the shown text exactly, line break
	 * included.
	 */
	private static final String AGE_PROMPT = "사용자의 현재 나이를 선택 해주세요.\n이 설정은 음성인식 설정에서 수정 할 수 있습니다.";
	/**
	 * Tapped in the settings list by tapText, which needs exactly one visible TextView with this
	 * text.
	 */
	private static final String OTHER_ID = "다른 아이디로 로그인";
	/**
	 * The book serial that seedRecord files records under, besides the second book seeded in
	 * loading_choosesTheRecordsToUpload.
	 */
	private static final String BOOK = "SN100000000001";
	/**
	 * Appended to across tests and never cleared here; setUp reads it, so the file must exist
	 * before the first test or Files.readAllLines throws.
	 */
	private static final Path BACKEND_LOG = Paths.get("target/stub-backend/backend.log");

	private Device device;
	private CustomSharedPreference sp;
	private int logStart;

	@Before
	public void setUp() throws Exception {
		// Must come before sp, which is built on this device's application.
		device = new Device();
		sp = new CustomSharedPreference(device.app);
		logStart = Files.readAllLines(BACKEND_LOG).size();
	}

	@After
	public void finishLoading() {
		// A cover load still running ends here, so that its handler does not run in the next test's looper.
		device.runUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomLoadingLayout && d.isShowing()), 30000);
	}

	private void start() {
		// launch sets the activity up and settles once, so permission requests and screens it
		// opens at once are already followed.
		device.launch(device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName()));
	}

	private boolean shows(String text) {
		// Exact string equality against each visible text of the top screen and the latest shown
		// dialog.
		return device.texts().contains(text);
	}

	private void waitFor(String text) {
		// Fails after 60 s; the message lists the texts that were visible, to show what appeared
		// instead.
		assertTrue("not shown: " + text + " in " + device.texts(), device.runUntil(() -> shows(text), 60000));
	}

	/** Presses the left (1) or right (2) button of the dialog shown last. */
	private void press(int button) {
		// Buttons are looked up by the numeric ids 1 and 2 in the dialog's views; a dialog without
		// them gives a null and a NullPointerException. The 300 ms run lets the click's effects,
		// such as a finish or a new screen, be followed.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		device.run(300);
	}

	/**
	 * Pre-order walk that adds every view passing which to found and returns the same list, so
	 * callers can pass a new list and use the result directly.
	 */
	private static List<View> views(View view, Predicate<View> which, List<View> found) {
		if (which.test(view)) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), which, found);
		}
		return found;
	}

	private void tapText(String text) {
		// The run before the search lets pending layout and list rows appear; the size check makes
		// a duplicated label fail instead of clicking one of the two.
		device.run(300);
		List<View> found = views(device.top().getWindow().getDecorView(),
				v -> v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString()), new ArrayList<>());
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
		device.run(300);
	}

	/** Waits until the home screen shows its covers (tappable images), that is, until it has loaded them. */
	private void covers(MainActivity main, int count) {
		// A cover counts once it is visible, has a drawable and a click listener; the wait ends
		// only when the count equals count exactly, so one too many also runs into the 60 s
		// failure.
		assertTrue(device.runUntil(() -> views(main.findViewById(R.id.books_container_layout), v -> v instanceof ImageView
				&& v.getVisibility() == View.VISIBLE && ((ImageView) v).getDrawable() != null && v.hasOnClickListeners(),
				new ArrayList<>()).size() == count, 60000));
	}

	private void typeAndLogIn(Activity login, String id, String pw) {
		((EditText) login.findViewById(R.id.id_edt)).setText(id);
		((EditText) login.findViewById(R.id.pw_edt)).setText(pw);
		// Returns right after the click; callers follow with waitFor or runUntilTop.
		login.findViewById(R.id.login_btn).performClick();
	}

	/** A start with the terms accepted before, up to the login screen. */
	private LoginActivity startToLogin() {
		// With the terms marked accepted, the start skips the terms screen.
		sp.SetSPBoolean("PROVISION", true);
		start();
		return device.runUntilTop(LoginActivity.class, 60000);
	}

	private MainActivity logIn(String id, String pw) {
		typeAndLogIn(startToLogin(), id, pw);
		return device.runUntilTop(MainActivity.class, 60000);
	}

	/** The backend's log lines (one per request) since the test began. */
	private List<String> backendLog() throws Exception {
		// Reads the whole file on every call, so lines written since the last call are included.
		List<String> all = Files.readAllLines(BACKEND_LOG);
		return all.subList(logStart, all.size());
	}

	/** The first backend log line of this test that holds every part, or -1. */
	private int logIndex(String... parts) throws Exception {
		List<String> lines = backendLog();
		for (int i = 0; i < lines.size(); i++) {
			// All parts must appear in the same line; the returned index is counted from the first
			// line of this test.
			if (Arrays.stream(parts).allMatch(lines.get(i)::contains)) {
				return i;
			}
		}
		return -1;
	}

	private static String daysAgo(int days) {
		// BASIC_ISO_DATE gives eight digits, year month day, with no separators; daysAgo(0) is
		// today.
		return LocalDate.now().minusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/**
	 * A study record of student1 in the app's local database, with `count` units and roles; its
	 * chapter data is left empty, so the backend keeps what it has.
	 */
	private void seedRecord(String bookSn, String date, String count, String sync) {
		// Opening and closing through the app's helper lets it create the database file and table,
		// which the raw OPEN_READWRITE open below needs to exist.
		DatabaseStudyInfo.getInstance().open(device.app).close();
		// Name and value pairs, read two at a time by the loop below; unit and role both get
		// count.
		String[] columns = {"user_id", "student1", "book_sn", bookSn, "date", date, "unit", count, "role", count, "apl", "0",
				"time", "60", "unit_chapter", "", "role_chapter", "", "mode_script", "", "sync", sync, "android_script", ""};
		ContentValues values = new ContentValues();
		for (int i = 0; i < columns.length; i += 2) {
			values.put(columns[i], columns[i + 1]);
		}
		// getDatabasePath resolves the same file the app itself uses.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(device.app.getDatabasePath("studyinfodb.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
			db.insert("studyInfoTable", null, values);
		}
	}

	private long unsentRecords() {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(device.app.getDatabasePath("studyinfodb.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			// Rows still marked sync "0", that is, not yet uploaded.
			return DatabaseUtils.queryNumEntries(db, "studyInfoTable", "sync = ?", new String[] {"0"});
		}
	}

	// ------------------------------------------------------------------------------ the jobs

	@Test
	public void startUp_readsNotify_installsEngine_opensTerms() throws Exception {
		start();
		device.runUntilTop(ProvisionActivity.class, 60000);
		// The notify XML must have been fetched from the backend before the terms screen appears.
		assertTrue(logIndex("notify.example/notify/android_notify.xml") >= 0);
		assertEquals("0", GnBInfo.getInstance().serverOpen);
		assertEquals("0", GnBInfo.getInstance().appOpen);
		assertEquals(3, GnBInfo.getInstance().description.size());
		// The engine files were unpacked under enginePath and the engine started as part of the
		// start-up.
		assertTrue(new File(GnBInfo.getInstance().enginePath, "version.ini").isFile());
		assertTrue(GnBInfo.getInstance().isInitializeUTTScore);
		assertTrue(EngineRecognize.isEngineInitialize());
	}

	@Test
	public void terms_noQuits_yesStoresAndOpensLogin() {
		start();
		Activity terms = device.runUntilTop(ProvisionActivity.class, 60000);
		assertTrue(((TextView) terms.findViewById(R.id.txv_provision)).getText().toString().contains("이용 약관"));
		// Refusing the terms closes the app: the stack empties, and the default of true in the
		// read proves false was stored.
		terms.findViewById(R.id.btn_no).performClick();
		device.run(300);
		assertNull(device.top());
		assertFalse(sp.GetSPBoolean("PROVISION", true));

		// A second start on the same device; after Yes the terms screen has finished, so login is
		// the only activity left.
		start();
		device.runUntilTop(ProvisionActivity.class, 60000).findViewById(R.id.btn_yes).performClick();
		device.runUntilTop(LoginActivity.class, 5000);
		assertEquals(1, device.stack.size());
		assertTrue(sp.GetSPBoolean("PROVISION", false));
	}

	@Test
	public void login_checksFields_showsBackendRefusal_opensLoading() throws Exception {
		Properties messages = new Properties();
		// The same message file the backend answers from, so the refusal text is checked without
		// copying it here.
		try (Reader in = Files.newBufferedReader(Paths.get("stubs/backend/data/messages.properties"))) {
			messages.load(in);
		}
		Activity login = startToLogin();
		// Empty id, then empty password, are refused by the app's own dialogs; press(1) closes
		// each before the next try.
		typeAndLogIn(login, "", "");
		waitFor("ID를 입력해주세요.");
		press(1);
		typeAndLogIn(login, "student1", "");
		waitFor("비밀번호를 입력해주세요.");
		press(1);
		typeAndLogIn(login, "student1", "wrong");
		waitFor(messages.getProperty("login.failed"));
		press(1);
		// Default false, so a failed login must not have stored the flag.
		assertFalse(sp.GetSPBoolean("LOGIN", false));

		typeAndLogIn(login, "student1", "pass1234");
		LoadingActivity loading = device.runUntilTop(LoadingActivity.class, 30000);
		// The login screen hands the loading screen the status that tells it which way it was
		// reached.
		assertEquals("LOGIN", loading.getIntent().getStringExtra("status"));
		device.runUntilTop(MainActivity.class, 60000);
		assertTrue(sp.GetSPBoolean("LOGIN", false));
		assertEquals("student1", sp.GetSPString("ID", ""));
		// After a successful login the id and password are kept for the next start.
		assertEquals("pass1234", sp.GetSPString("PW", ""));
	}

	@Test
	public void autoLogin_opensLoadingIntroWithoutLoginScreen() throws Exception {
		// Preferences as after an earlier login with auto-login on.
		sp.SetSPBoolean("PROVISION", true);
		sp.SetSPBoolean("LOGIN", true);
		sp.SetSPString("ID", "student1");
		sp.SetSPString("PW", "pass1234");
		start();
		List<String> seen = new ArrayList<>();
		// The condition runs before each step, so seen samples the top activity every step until
		// home appears.
		assertTrue(device.runUntil(() -> {
			Activity top = device.top();
			if (top instanceof LoadingActivity) {
				seen.add("Loading " + top.getIntent().getStringExtra("status"));
			} else if (top instanceof LoginActivity) {
				seen.add("Login");
			}
			return top instanceof MainActivity;
		}, 90000));
		assertTrue(seen.contains("Loading INTRO"));
		assertFalse(seen.contains("Login"));
		// The backend must have accepted a login request for student1 without the login screen.
		assertTrue(logIndex("code=P103 user=student1 result=1") >= 0);
		assertEquals("Minsu Kim", GnBInfo.getInstance().user);
	}

	@Test
	public void loading_uploadsUnsentRecordBeforeBooksAndNotices() throws Exception {
		// 33 days back lies inside the 62-day upload window.
		String date = daysAgo(33);
		seedRecord(BOOK, date, "4", "0");
		logIn("student1", "pass1234");
		int sent = logIndex("code=P452 user=student1", "date=" + date);
		assertTrue(sent >= 0);
		// Only lines from the upload onward, so the book and notice requests must come after it.
		List<String> after = backendLog().subList(sent, backendLog().size());
		assertTrue(after.stream().anyMatch(l -> l.contains("code=P421 user=student1")));
		assertTrue(after.stream().anyMatch(l -> l.contains("notice.example")));
		assertEquals(0, unsentRecords());
		// The book list from the backend holds two books for student1.
		assertEquals(2, GnBInfo.getInstance().bookInfoArray.size());
	}

	@Test
	public void home_showsUserNoticesCovers_asksAgeOncePerUser() throws Exception {
		MainActivity main = logIn("student1", "pass1234");
		// The age prompt opens over the home screen on the first visit of this user.
		waitFor(AGE_PROMPT);
		assertEquals("Minsu Kim", ((TextView) main.findViewById(R.id.user_name_txv)).getText().toString());
		assertEquals("강남 캠퍼스", ((TextView) main.findViewById(R.id.user_cam_txv)).getText().toString());
		assertTrue(shows("Welcome to Hello English!"));
		covers(main, 2);
		device.screenshot(new File("target/screens/MainActivity.png"));
		assertTrue(logIndex("booktitle/GE2A01_d.jpg -> 200") >= 0);
		assertTrue(logIndex("booktitle/GEVC01_v.jpg -> 200") >= 0);
		// The left button stores level 1 under a key that includes the user id.
		press(1);
		assertEquals(1, sp.GetSPInt("student1_AGE_LEVEL", -1));

		// storage allowed in an earlier run while the shared flag is not yet set: the covers load on the first resume
		shadowOf(device.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GnBInfo.getInstance().isPermission = false;
		covers((MainActivity) device.launch(new Intent(device.app, MainActivity.class)), 2);
		device.run(500);
		assertFalse(shows(AGE_PROMPT));
	}

	@Test
	public void logOut_clearsLogin_opensLogin() {
		MainActivity main = logIn("student1", "pass1234");
		waitFor(AGE_PROMPT);
		// Closes the age prompt with its right button before going to the settings.
		press(2);
		main.findViewById(R.id.ll_setting).performClick();
		tapText(OTHER_ID);
		device.runUntilTop(LoginActivity.class, 5000);
		// One activity left: the home screen finished along with the settings.
		assertEquals(1, device.stack.size());
		assertFalse(sp.GetSPBoolean("LOGIN", true));
		// The defaults are "x", so these pass only if empty strings were written.
		assertEquals("", sp.GetSPString("ID", "x"));
		assertEquals("", sp.GetSPString("PW", "x"));
	}

	@Test
	public void settingActivity_itemsAct_autoLoginHonoured_otherIdClosesHome() {
		logIn("student2", "pass5678");
		waitFor(AGE_PROMPT);
		press(1);
		// Settings opened directly over the home screen; each sub-screen is closed with back and
		// must hand control back to settings.
		device.launch(new Intent(device.app, SettingActivity.class));
		tapText("다운로드 목록");
		device.runUntilTop(BookManageActivity.class, 5000).onBackPressed();
		device.runUntilTop(SettingActivity.class, 5000);
		tapText("음성인식 설정");
		device.runUntilTop(EngineSettingActivity.class, 5000).onBackPressed();
		device.runUntilTop(SettingActivity.class, 5000);

		// Turning auto-login off also clears LOGIN; turning it on sets both and keeps the id, and
		// it is turned off again before switching users.
		tapText("자동 로그인 끄기");
		assertFalse(sp.GetSPBoolean("AUTO_LOGIN", true));
		assertFalse(sp.GetSPBoolean("LOGIN", true));
		tapText("자동 로그인 켜기");
		assertTrue(sp.GetSPBoolean("AUTO_LOGIN", false));
		assertTrue(sp.GetSPBoolean("LOGIN", false));
		assertEquals("student2", sp.GetSPString("ID", ""));
		tapText("자동 로그인 끄기");

		tapText(OTHER_ID);
		LoginActivity login = device.runUntilTop(LoginActivity.class, 5000);
		assertEquals(1, device.stack.size());
		assertEquals("", sp.GetSPString("ID", "x"));

		// with auto-login off, a login stores nothing and the next start asks again
		typeAndLogIn(login, "student2", "pass5678");
		// student2 has one book, hence one cover.
		covers(device.runUntilTop(MainActivity.class, 60000), 1);
		assertFalse(sp.GetSPBoolean("LOGIN", true));
		// Back on the only screen closes the app; since LOGIN stayed false the next start stops at
		// the login screen.
		device.top().onBackPressed();
		device.run(300);
		assertNull(device.top());
		start();
		device.runUntilTop(LoginActivity.class, 60000);
	}

	// ------------------------------------------------------------------------------ rules

	/** A settings row handed back for another position is not reused: the row shows that position's title, visible. */
	@Test
	public void settingList_rowRecycledForAnotherPositionShowsThatPosition() {
		// Both values are set directly, without a start, before the settings screen is built.
		GnBInfo.getInstance().Debug = "Clear"; // as after the start
		GnBInfo.getInstance().flag = "100"; // the auto-login row (position 2) is hidden
		SettingActivity setting = (SettingActivity) device.launch(new Intent(device.app, SettingActivity.class));
		ListView list = setting.findViewById(R.id.lv_settinglist);
		// The row built for hidden position 2 is passed back as the convertView for position 0.
		View row = list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list);
		assertEquals("다운로드 목록", ((TextView) row.findViewById(R.id.txv_setting_title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_item_setting).getVisibility());
	}

	/**
	 * The network check: mobile data down and no Wi-Fi info is offline. The socket client: a reply header cut short
	 * (6 of its 12 bytes, then the end of the stream) is a communication failure (1).
	 */
	@Test
	public void network_noWifiInfoIsOffline_shortSocketReplyFails() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// Both network types report no info, so the check answers offline.
		assertFalse(NetworkCheck.checkNetwork(device.app));

		// Listens on a free loopback port; the thread reads one request, writes six zero bytes,
		// closes its output side and then drains input until the client closes, ignoring IO
		// errors.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write(new byte[6]);
					s.shutdownOutput();
					while (s.getInputStream().read() != -1) {
					}
				} catch (IOException e) {
				}
			}).start();
			SocketModel request = new SocketModel();
			request.edt_SzHd = "GNB2CLT";
			request.edt_Code = "100";
			request.edt_Host = InetAddress.getLoopbackAddress().getHostAddress();
			request.edt_Port = Integer.toString(server.getLocalPort());
			// All ten arguments empty, so setnDetailSize computes the body size from empty fields.
			request.szArg1 = request.szArg2 = request.szArg3 = request.szArg4 = request.szArg5 = "";
			request.szArg6 = request.szArg7 = request.szArg8 = request.szArg9 = request.szArg10 = "";
			request.setnDetailSize();
			assertEquals(1, new ClientSocket().Async(request));
		}
	}

	/** Starts with the notify XML read from the backend and then changed as fed, before the app looks at it. */
	private void startWithNotify(String serverOpen, String appOpen, String appVersion) throws Exception {
		// Emptied so the loop below can tell when the start has stored the store value again, its
		// sign that the notify XML was read.
		GnBInfo.getInstance().store = "";
		start();
		long end = System.currentTimeMillis() + 30000;
		// Sleeps without stepping the main looper, so the overrides below land before the app's
		// code runs further; after 30 s it goes on even if store is still empty.
		while (GnBInfo.getInstance().store.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		GnBInfo.getInstance().serverOpen = serverOpen;
		GnBInfo.getInstance().appOpen = appOpen;
		GnBInfo.getInstance().appVersion = appVersion;
	}

	@Test
	public void intro_closedServerOrApp_showsDescriptionAndQuits_newerVersionOpensStore() throws Exception {
		// Round 0 closes the server and expects description 0; round 1 opens the server, closes
		// the app and expects description 1; each quits with the engine not started.
		for (int closed = 0; closed < 2; closed++) {
			startWithNotify(closed == 0 ? "1" : "0", "1", "1.0.0.0");
			waitFor(GnBInfo.getInstance().description.get(closed));
			press(1);
			assertNull(device.top());
			assertFalse(EngineRecognize.isEngineInitialize());
		}
		// Both open but a newer server version: description 2, then the store page.
		startWithNotify("0", "0", "1.0.1.0");
		waitFor(GnBInfo.getInstance().description.get(2));
		press(1);
		assertNull(device.top());
		// Only ACTION_VIEW intents are kept, so other external launches do not affect the check.
		assertEquals(List.of("market://details?id=gnb.english.app.smart"), device.external.stream()
				.filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).map(Intent::getDataString).collect(Collectors.toList()));
		assertFalse(EngineRecognize.isEngineInitialize());
	}

	private boolean upToDate(String installed, String server) throws Exception {
		// Sets the installed version name, then calls the private checkAppVersion by reflection on
		// an activity built but never created.
		shadowOf(device.app.getPackageManager()).getInternalMutablePackageInfo(device.app.getPackageName()).versionName = installed;
		GnBInfo.getInstance().appVersion = server;
		Method check = IntroActivity.class.getDeclaredMethod("checkAppVersion");
		check.setAccessible(true);
		return (Boolean) check.invoke(Robolectric.buildActivity(IntroActivity.class).get());
	}

	@Test
	public void intro_versionComparison() throws Exception {
		assertTrue(upToDate("1.0.0.0", "1.0.0.0"));
		assertFalse(upToDate("1.0.0.0", "1.0.0.1"));
		assertTrue(upToDate("1.0.0.1", "1.0.0.0"));
		// 9 against 10 is newer on the server, so parts compare as numbers, not as text.
		assertFalse(upToDate("1.0.0.9", "1.0.0.10"));
		assertTrue(upToDate("1.2.0.0", "1.1.9.9"));
		// A shorter server version still counts when it is newer; an empty or non-numeric one
		// leaves the app up to date.
		assertFalse(upToDate("1.0.0.0", "1.1"));
		assertTrue(upToDate("1.0.0.0", "1.0"));
		assertTrue(upToDate("1.0.0.0", ""));
		assertTrue(upToDate("1.0.0.0", "1.0.x.9"));
	}

	/**
	 * Sent are unsent rows (sync 0) dated within 62 days of today (an empty date counts as today)
	 * whose counts are not below the counts of the previous reply; a login with only a stale row
	 * goes on to the home screen.
	 */
	@Test
	public void loading_choosesTheRecordsToUpload() throws Exception {
		// 63 days is outside the window, 62 just inside; the row 41 days back carries lower
		// counts, and the row 29 days back is already synced.
		String stale = daysAgo(63), edge = daysAgo(62), lower = daysAgo(41), synced = daysAgo(29);
		seedRecord(BOOK, stale, "9999", "0");
		// The first login has only the stale row; it must reach home with the covers loaded and
		// send nothing for that date.
		covers(logIn("student1", "pass1234"), 2);
		device.top().onBackPressed();
		device.run(300);
		assertEquals(-1, logIndex("code=P452 user=student1", "date=" + stale));

		// the voca book's record, dated today by the app, makes the reply's counts at least 3
		seedRecord("SN100000000002", "", "3", "0");
		seedRecord(BOOK, lower, "2", "0");
		seedRecord(BOOK, edge, "9999", "0");
		seedRecord(BOOK, synced, "9999", "1");
		start();
		device.runUntilTop(MainActivity.class, 60000);
		// The empty-dated row went up under today's date.
		assertTrue(logIndex("code=P452 user=student1 result=1 book=GEVC01 date=" + GnBInfo.getInstance().today) >= 0);
		assertTrue(logIndex("code=P452 user=student1", "date=" + edge) >= 0);
		assertEquals(-1, logIndex("code=P452 user=student1", "date=" + lower));
		assertEquals(-1, logIndex("code=P452 user=student1", "date=" + stale));
		assertEquals(-1, logIndex("code=P452 user=student1", "date=" + synced));
		assertEquals(0, unsentRecords());
	}
}
