/*
 * Drives the app through Robolectric the way a user would, by tapping views, typing and waiting on
 * the device, and checks both the screens and the files. The files checked are the book folders
 * under GnBInfo.dirPath, request lines in the backend's log, and the intents recorded in
 * device.external. Tests either go through the real start, login and loading screens with logIn,
 * or set GnBInfo and the stored preferences directly with loggedIn and then launch one screen. The
 * helpers split into user actions (tap, type, press, webPage) and readers of what the screens show
 * (covers, bookRows, settingsItem, count, color). tap always waits for its view to be clickable
 * and enabled first.
 */
package gnb.english.app.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import gnb.english.app.smart.activity.BookManageActivity;
import gnb.english.app.smart.activity.LoadingActivity;
import gnb.english.app.smart.activity.LoginActivity;
import gnb.english.app.smart.activity.MainActivity;
import gnb.english.app.smart.activity.ModeSelectActivity;
import gnb.english.app.smart.activity.SerialInputActivity;
import gnb.english.app.smart.activity.SerialRegistrationActivity;
import gnb.english.app.smart.activity.WebViewActivity;
import gnb.english.app.smart.interfaces.BookInfo;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.CustomLoadingLayout;
import gnb.english.app.smart.util.CustomProgress;
import gnb.english.app.smart.util.CustomSharedPreference;
import gnb.english.app.smart.util.Download;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Against the stand-in backend: downloading and opening a book, serial registration, web pages,
 * the other apps and deleting downloaded books. Native graphics: the home screen draws the covers,
 * which the legacy graphics mode cannot do for RGB_565 bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookJobsTest {

	static {
		// Android's URL.getContent() gives the stream of an image; the JVM's java.desktop handlers
		// would give an AWT image source instead (the device's part, played here).
		try {
			// The factory can be set only once per JVM; a second call throws an Error, hence the
			// catch below. This handler returns the raw connection stream for every content type.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// set by an earlier test class in this JVM
		}
	}

	/**
	 * JUnit makes a new test-class instance for each test method, so every test gets its own
	 * Device.
	 */
	private final Device device = new Device();


	@Test
	public void coverTapDownloadsOnceUpdatesOlderVersionAndCancelRemovesFiles() throws Exception {
		MainActivity main = logIn("student1", "pass1234");
		// GE2A01 is the book behind student1's first cover. version.ver holds the installed
		// version as text.
		File book = new File(GnBInfo.dirPath, "GE2A01"), ver = new File(book, "version.ver");
		assertFalse(book.exists());

		tap(covers(main).get(0));
		// The dialog object made by this tap is kept so that later taps can be compared against it
		// by identity.
		CustomProgress download = CustomProgress.getInstance();
		assertNotNull(download);
		device.runUntilTop(ModeSelectActivity.class, 30000);
		// After the install, version.ver reads "1" and the book's XML and its GE2A0102/tu folder
		// are in place. The Temp folder used during the install is also gone.
		assertEquals("1", read(ver));
		assertTrue(new File(book, "GE2A01.xml").isFile());
		assertTrue(new File(book, "GE2A0102/tu").isDirectory());
		assertFalse(new File(GnBInfo.dirPath, "Temp").exists());
		leaveModeSelect();

		// the second tap opens the book without downloading
		long written = ver.lastModified();
		tap(awaitCovers(main).get(0));
		device.runUntilTop(ModeSelectActivity.class, 30000);
		// Still the same dialog object, so no new download dialog was created.
		assertSame(download, CustomProgress.getInstance());
		assertEquals(written, ver.lastModified());
		leaveModeSelect();

		// an older installed version downloads again
		Files.write(ver.toPath(), "0".getBytes());
		tap(awaitCovers(main).get(0));
		// A different CustomProgress instance shows that this tap started another download.
		assertNotSame(download, CustomProgress.getInstance());
		device.runUntilTop(ModeSelectActivity.class, 30000);
		assertEquals("1", read(ver));
		leaveModeSelect();

		// cancel in the progress dialog removes the book's files
		Files.write(ver.toPath(), "0".getBytes());
		ImageView cover = awaitCovers(main).get(0);
		assertTrue(device.runUntil(cover::isClickable, 10000));
		// performClick is used directly instead of tap, so nothing settles between the click and
		// the cancel below.
		cover.performClick();
		CustomProgress progress = CustomProgress.getInstance();
		progress.findViewById(R.id.btn_cancel).performClick();   // at once, while the install runs
		// The wait ends when the dialog has closed and installCancel has gone back to false,
		// meaning the cancel has been handled.
		assertTrue(device.runUntil(() -> !progress.isShowing() && !GnBInfo.getInstance().installCancel, 20000));
		// One more second lets any late steps of the stopped install run before the files are
		// checked.
		device.run(1000);
		assertSame(main, device.top());
		assertFalse(book.exists());
		assertFalse(new File(GnBInfo.dirPath, "Temp").exists());
	}


	@Test
	public void openBookShowsTitleModesTodayCountsCarrotAndTutorialOnlyFirstTime() throws Exception {
		MainActivity main = logIn("student1", "pass1234");
		tap(covers(main).get(0));
		ModeSelectActivity select = device.runUntilTop(ModeSelectActivity.class, 30000);
		// Half a second for the screen's first layout, before its views are read.
		device.run(500);
		ViewPager tutorial = select.findViewById(R.id.vp_tutorial);
		TextView tu = select.findViewById(R.id.txv_tu_count), rp = select.findViewById(R.id.txv_rp_count);
		assertEquals("Hello English 1", ((TextView) select.findViewById(R.id.txv_booktitle)).getText().toString());
		assertTrue(tutorial.isShown());
		assertSame(select, device.top());   // no study info loading yet
		// paging to the tutorial's last page loads today's study info (Loading CHAPTER, P405)
		for (int page = 1; page < tutorial.getAdapter().getCount(); page++) {
			// Each page change gets 200 ms, and pages 1 to count-1 are visited in order until the
			// last one.
			tutorial.setCurrentItem(page);
			device.run(200);
		}
		assertFalse(tutorial.isShown());
		studyInfoShown(select);
		// Saves a picture of the screen under target/screens; nothing asserts on it.
		device.screenshot(new File("target/screens/ModeSelectActivity.png"));
		// Counters read "done/goal": Thought Unit's goal is 10 and Role Play's is 5. For example,
		// "3/10" matches here, while "3/5" would fail this line.
		assertTrue(tu.getText().toString(), tu.getText().toString().matches("\\d+/10"));
		assertTrue(rp.getText().toString(), rp.getText().toString().matches("\\d+/5"));
		assertTrue(device.texts().containsAll(Arrays.asList("Dialogue", "Thought Unit", "Role Play")));
		assertFalse(device.texts().contains("Listening"));
		assertFalse(device.texts().contains("Voca Race"));
		// The carrot picture depends on both goals. For example, 10/10 and 5/5 give img_carrot_6,
		// while 10/10 with 4/5 gives img_carrot_1.
		boolean met = count(tu) >= 10 && count(rp) >= 5;
		assertEquals(met ? R.drawable.img_carrot_6 : R.drawable.img_carrot_1, resId(select.findViewById(R.id.btn_study_manager_img)));

		select.onBackPressed();
		device.runUntilTop(MainActivity.class, 10000);
		tap(awaitCovers(main).get(0));
		ModeSelectActivity again = device.runUntilTop(ModeSelectActivity.class, 30000);
		// A new screen object; on this second open the tutorial is already hidden when the screen
		// appears.
		assertNotSame(select, again);
		assertFalse(again.findViewById(R.id.vp_tutorial).isShown());
		studyInfoShown(again);
	}


	@Test
	public void serialIsFormattedCheckedAndTheLicenceRefusalIsShown() throws Exception {
		MainActivity main = logIn("student1", "pass1234");
		tap(main.findViewById(R.id.btn_serial));
		SerialInputActivity input = device.runUntilTop(SerialInputActivity.class, 10000);
		EditText serial = input.findViewById(R.id.edt_serial);
		assertEquals("student1", ((TextView) input.findViewById(R.id.txv_id)).getText().toString());
		type(serial, "abcd1234efgh5678");
		// Each typed character is upper-cased and the input grouped by four with dashes as it
		// arrives. Sixteen characters become four groups.
		assertEquals("ABCD-1234-EFGH-5678", serial.getText().toString());
		type(input.findViewById(R.id.edt_pw), "pass1234");
		// Counts the matching P311 lines before the tap. The log is shared, so only the difference
		// of exactly one new line proves this tap sent one request.
		int checks = backendLines("code=P311 user=student1 result=0 exp=31100 sk_alpha=ABCD1234EFGH5678");
		ShadowToast.reset();
		tap(input.findViewById(R.id.btn_registration));
		assertTrue(device.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
		// The toast must equal the refusal text stored in the backend's messages file under
		// serial.check.refused.
		assertEquals(message("serial.check.refused"), ShadowToast.getTextOfLatestToast());
		assertEquals(checks + 1, backendLines("code=P311 user=student1 result=0 exp=31100 sk_alpha=ABCD1234EFGH5678"));
		device.run(500);
		assertSame(input, device.top());
		// After the refusal the input screen stays on top and its button takes taps again.
		assertTrue(input.findViewById(R.id.btn_registration).isClickable());
	}


	@Test
	public void webPagesLoadTheUrlBuiltFromTheUser() throws Exception {
		// student2 is used because the URLs carry the logged-in id, and its flag lets the research
		// row appear in settings.
		MainActivity main = logIn("student2", "pass5678");
		assertEquals("http://mobile.study-portal.example/sm/index.php?ID=student2&app=YOUR_APP_ID",
				webPage(main.findViewById(R.id.btn_study_man)));
		String cs = webPage(main.findViewById(R.id.btn_customer));
		assertTrue(cs, cs.startsWith("http://customer.learning-portal.example/student/signin.php?user_id=student2&app_id="));
		// Only the fixed parts are checked. The app id value and the device description that
		// follow are not.
		assertTrue(cs, cs.contains("&app_version=1.0.0.0&device_descript="));
		assertTrue(webPage(noticeSwitcher(main)).startsWith("http://customer.learning-portal.example/student/notice.php?app_id="));
		// research registration is the third settings item for flag >= 201; coming back renews the books
		tap(main.findViewById(R.id.ll_setting));
		device.run(1000);
		// Position 2 is the third row of the settings list.
		TextView research = settingsItem(main, 2);
		assertEquals("연구용 교재 등록", research.getText().toString());
		assertEquals("http://mobile.study-portal.example/research/index.php?app_id=YOUR_APP_ID&user_id=student2", webPage(research));
		// webPage has already pressed back. The wait first sees LoadingActivity on top, then
		// MainActivity with student2's single cover.
		assertTrue(device.runUntil(() -> device.top() instanceof LoadingActivity, 10000));
		device.runUntilTop(MainActivity.class, 30000);
		assertEquals(1, awaitCovers(main).size());
	}

	/** A page's new window (target=_blank, window.open) loads in the view that is shown. */
	@Test
	public void webPageNewWindowLoadsInTheShownView() throws Exception {
		loggedIn("student1", "pass1234");
		// Launched straight into the page screen; only its web view and that view's clients are
		// used below.
		WebViewActivity web = (WebViewActivity) device.launch(new Intent(device.app, WebViewActivity.class).putExtra("TITLE", "N"));
		WebView view = web.findViewById(R.id.webview_csc);
		WebView.WebViewTransport transport = view.new WebViewTransport();
		// Plays a page asking for a new window. The message carries the transport, and the popup
		// the app places in it is read back on the next line.
		shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
		WebView popup = transport.getWebView();
		String url = "http://customer.learning-portal.example/student/notice.php?no=1";
		// The popup's client is asked to handle a link, and the assertion requires the shown view,
		// not the popup, to have loaded it.
		shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, url);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
	}


	@Test
	public void otherAppsLaunchWhenInstalledElseTheirStorePageOpens() throws Exception {
		MainActivity main = logIn("student1", "pass1234");
		tap(main.findViewById(R.id.btn_voca));
		device.run(200);
		// Nothing is installed yet, so the voca button's intent is the market details view for
		// gnb.voca.
		assertEquals("market://details?id=gnb.voca", lastExternal().getDataString());
		install("gnb.listenup");
		tap(main.findViewById(R.id.btn_listen));
		device.run(200);
		// Once gnb.listenup is installed, its launch intent names that package's own component.
		assertEquals("gnb.listenup", lastExternal().getComponent().getPackageName());
		// the voca book's cover opens the voca app, now installed
		install("gnb.voca");
		// Cover 1 is student1's voca book. Its tap opens the now-installed app and leaves
		// MainActivity on top.
		tap(covers(main).get(1));
		device.run(200);
		assertEquals("gnb.voca", lastExternal().getComponent().getPackageName());
		assertSame(main, device.top());
	}


	@Test
	public void downloadListDeletesTheCheckedBook() throws Exception {
		MainActivity main = logIn("student1", "pass1234");
		tap(covers(main).get(0));
		device.runUntilTop(ModeSelectActivity.class, 30000);
		leaveModeSelect();
		File book = new File(GnBInfo.dirPath, "GE2A01");
		assertTrue(book.isDirectory());
		awaitCovers(main);
		tap(main.findViewById(R.id.ll_setting));
		device.run(1000);
		// Row 0 of the settings list opens the list of downloaded books.
		tap(settingsItem(main, 0));
		BookManageActivity manage = device.runUntilTop(BookManageActivity.class, 10000);
		device.run(500);
		assertEquals(Arrays.asList("Hello English 1"), bookRows(manage));
		// Tapping the row checks the book, and the delete button then removes its folder.
		tap(bookRow(manage, "Hello English 1"));
		tap(manage.findViewById(R.id.btn_delete));
		// After deleting, a new BookManageActivity takes the top, so the wait looks for one that
		// is not manage.
		assertTrue(device.runUntil(() -> device.top() instanceof BookManageActivity && device.top() != manage, 20000));
		assertFalse(book.exists());
		// With no book left, the new list screen shows its notice layout.
		assertTrue(device.top().findViewById(R.id.layout_notice).isShown());
	}

	// ---------------------------------------------------------------- rules

	/** A book whose chapter list can't be read shows its toast, and the screen takes the chapter load's return. */
	@Test
	public void unreadableChapterListThenTheChapterLoadReturns() throws Exception {
		loggedIn("student1", "pass1234");
		// The tutorial is stored as seen for student1, so it does not show on this screen.
		new CustomSharedPreference(device.app).SetSPBoolean("student1_TUTORIAL", true);
		GnBInfo.getInstance().selectedBookCode = "GX9Z01";
		new File(GnBInfo.dirPath, "GX9Z01").mkdirs();
		// The book XML holds plain text, so the chapter list cannot be parsed.
		Files.write(new File(GnBInfo.dirPath, "GX9Z01/GX9Z01.xml").toPath(), "not xml".getBytes(StandardCharsets.UTF_8));
		// Built without device, so the activity result can be passed in by hand below.
		ModeSelectActivity select = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
		assertEquals("챕터리스트 정보를 불러오는데 실패했습니다.", ShadowToast.getTextOfLatestToast());
		shadowOf(select).callOnActivityResult(0, 99, null); // Loading CHAPTER's return
		// After the chapter load returns, the study manager button takes taps even though the
		// chapter list failed.
		assertTrue(select.findViewById(R.id.btn_study_manager).isClickable());
	}

	/** A download stopped by the install's cancel is neither complete nor ready to unzip. */
	@Test
	public void cancelledDownloadIsNotReadyToUnzip() {
		loggedIn("student1", "pass1234");
		// Makes a CustomProgress instance exist before the download runs, as a cover tap would.
		CustomProgress.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), R.style.ProgressTheme);
		GnBInfo.getInstance().selectedBookCode = "GE2A01";
		GnBInfo.getInstance().installCancel = true; // cancel tapped before the first read
		new Download().startDownload();
		// Any status except these two passes, including null.
		assertFalse(Arrays.asList("DOWN_COMPLETE", "UNZIP_READY").contains(GnBInfo.getInstance().currentInstallStatus));
	}

	/** A book's flag and version.ver pick its cover and what a tap does. */
	@Test
	public void coverAndTapFollowFlagAndInstalledVersion() throws Exception {
		// home writes version "2" into GE2A01's version.ver, so book 1 (version "2") is installed
		// and current and book 2 (version "3") is outdated. GEVC01 has no folder.
		MainActivity main = home(
				new BookInfo("1", "GE2A01", "SN100000000001", "2", "000000001", "Hello English 1", "20260105"),
				new BookInfo("2", "GE2A01", "SN100000000001", "3", "000000001", "Hello English 1", "20260105"),
				new BookInfo("3", "GEVC01", "SN100000000002", "1", "000000001", "Hello Voca 1", "20260110"),
				new BookInfo("4", "GEVC01", "SN100000000002", "1", "000000100", "Hello Voca 1", "20260110"),
				new BookInfo("5", "GE2A01", "SN100000000001", "1", "0000000001", "Hello English 1", "20260105"),
				new BookInfo("6", "GEVC01", "SN100000000002", "1", "000000000", "Hello Voca 1", "20260110"));
		List<ImageView> covers = covers(main);
		// Covers are compared by one masked pixel, not by file; see color and cover below.
		assertEquals(cover("GE2A01"), color(covers.get(0)));    // installed version = book version
		assertEquals(cover("GE2A01_d"), color(covers.get(1)));  // installed version differs
		assertEquals(cover("GEVC01_d"), color(covers.get(2)));  // not installed
		assertEquals(cover("GEVC01_v"), color(covers.get(3)));  // flag char 7: voca book
		assertEquals(cover("GE2A01_v"), color(covers.get(4)));  // flag char 10: voca book
		assertEquals(cover("GEVC01"), color(covers.get(5)));    // neither

		tap(covers.get(3));
		// Voca cover with the app absent: the store page intent is the first external intent.
		assertEquals("market://details?id=gnb.voca", lastExternal().getDataString());
		tap(covers.get(4));
		// Book 5's cover adds the second external intent.
		assertEquals(2, device.external.size());
		tap(covers.get(5));
		device.run(300);
		// The sixth cover starts nothing: no new external intent, and no new screen after 300 ms.
		assertEquals(2, device.external.size());
		assertSame(main, device.top());
		tap(covers.get(0));
		device.runUntilTop(ModeSelectActivity.class, 10000);
		// An installed, current book opens without a download, so no CustomProgress instance
		// exists.
		assertNull(CustomProgress.getInstance());
	}

	/** Account type 0 (P405's account t) shows sprouts where others see carrots. */
	@Test
	public void accountTypeZeroShowsSprouts() throws Exception {
		loggedIn("student2", "pass5678");
		// The book's content is copied from the backend's data folder, so the screen opens an
		// installed book with no download.
		Path book = Paths.get(GnBInfo.dirPath, "GE2A01"), content = Paths.get("stubs/backend/data/contents/GE2A01");
		try (Stream<Path> files = Files.walk(content)) {
			// Files.walk lists each folder before its contents, so every directory exists before
			// files are copied into it.
			for (Path from : (Iterable<Path>) files::iterator) {
				Path to = book.resolve(content.relativize(from).toString());
				if (Files.isDirectory(from)) {
					Files.createDirectories(to);
				} else {
					Files.copy(from, to);
				}
			}
		}
		GnBInfo.getInstance().selectedBookCode = "GE2A01";
		GnBInfo.getInstance().selectedBookTitle = "Hello English 1";
		GnBInfo.getInstance().selectedBookSN = "SN200000000001";
		new CustomSharedPreference(device.app).SetSPBoolean("student2_TUTORIAL", true);
		// With the tutorial stored as seen, the study info load starts as soon as the screen
		// opens.
		device.launch(new Intent(device.app, ModeSelectActivity.class));   // loads the study info at once
		ModeSelectActivity select = (ModeSelectActivity) device.stack.get(0).get();
		studyInfoShown(select);
		TextView tu = select.findViewById(R.id.txv_tu_count), rp = select.findViewById(R.id.txv_rp_count);
		// Same rule as the carrots: both goals met gives img_sprout_6, otherwise img_sprout_1.
		boolean met = count(tu) >= 10 && count(rp) >= 5;
		assertEquals(met ? R.drawable.img_sprout_6 : R.drawable.img_sprout_1, resId(select.findViewById(R.id.btn_study_manager_img)));
	}

	/** Length and password are checked before any request; the field formats what is typed. */
	@Test
	public void serialInputChecksLengthAndPasswordBeforeAnyRequest() throws Exception {
		loggedIn("student1", "pass1234");
		SerialInputActivity input = (SerialInputActivity) device.launch(new Intent(device.app, SerialInputActivity.class));
		EditText serial = input.findViewById(R.id.edt_serial), pw = input.findViewById(R.id.edt_pw);
		View register = input.findViewById(R.id.btn_registration);
		// Baseline count of P311 lines for student1. The final assertion needs it unchanged, which
		// shows no request was sent.
		int requests = backendLines("code=P311 user=student1");

		// Characters other than letters and digits are dropped: "ab-c*d12" becomes ABCD-12, with
		// the dash inserted by the grouping.
		type(serial, "ab-c*d12");
		assertEquals("ABCD-12", serial.getText().toString());
		// Appending continues the grouping. Fifteen characters give three groups of four and one
		// group of three.
		type(serial, "34efgh567");
		assertEquals("ABCD-1234-EFGH-567", serial.getText().toString());
		type(pw, "pass1234");
		// Fifteen characters are too few. refusal also checks that a toast shows and that the
		// button can be tapped again.
		String tooShort = refusal(register);
		// The too-short refusal moves focus back to the serial field.
		assertTrue(serial.isFocused());

		type(serial, "89");
		assertEquals("ABCD-1234-EFGH-5678", serial.getText().toString());
		// setText replaces the whole field at once instead of typing into it.
		pw.setText("");
		String noPassword = refusal(register);
		type(pw, "pass9999");
		String wrongPassword = refusal(register);
		// A wrong password is cleared from its field.
		assertEquals("", pw.getText().toString());
		serial.setText("");
		String noSerial = refusal(register);
		// Four different toast texts, one for each reason.
		assertEquals(4, new java.util.HashSet<>(Arrays.asList(tooShort, noPassword, wrongPassword, noSerial)).size());
		assertEquals(requests, backendLines("code=P311 user=student1"));
	}

	/** Behind an accepted check, the registration screen's P312 is refused and leads back to the input. */
	@Test
	public void serialRegistrationIsRefusedByTheLicenceBackend() throws Exception {
		loggedIn("student1", "pass1234");
		// These fields are what the registration screen shows and sends: no error, the serial, and
		// the book's code and name.
		GnBInfo.getInstance().serialErrorCode = "NO ERROR";
		GnBInfo.getInstance().serialNumber = "ABCD1234EFGH5678";
		GnBInfo.getInstance().serialBookCode = "GE2A01";
		GnBInfo.getInstance().serialBookName = "Hello English 1";
		Activity reg = device.launch(new Intent(device.app, SerialRegistrationActivity.class));
		assertEquals("ABCD-1234-EFGH-5678", ((TextView) reg.findViewById(R.id.edt_serial)).getText().toString());
		assertEquals("Hello English 1", ((TextView) reg.findViewById(R.id.txv_book_name)).getText().toString());
		assertFalse(reg.findViewById(R.id.btn_confirm).isShown());
		ImageView cover = reg.findViewById(R.id.img_book);
		assertNull(cover.getDrawable()); // fetched off the main thread, shown when it arrives
		// The cover image can take up to 20 s to arrive.
		assertTrue(device.runUntil(() -> cover.getDrawable() != null, 20000));
		int refusals = backendLines("code=P312 user=student1 result=0 exp=31200 serial=ABCD1234EFGH5678");
		tap(reg.findViewById(R.id.btn_yes));
		// The refused P312 leads back to SerialInputActivity, with the refusal text from the
		// messages file as its toast.
		device.runUntilTop(SerialInputActivity.class, 20000);
		assertEquals(message("serial.register.refused"), ShadowToast.getTextOfLatestToast());
		assertEquals(refusals + 1, backendLines("code=P312 user=student1 result=0 exp=31200 serial=ABCD1234EFGH5678"));
		// The registration screen is gone from the stack, not just covered.
		assertFalse(device.stack.stream().anyMatch(c -> c.get() == reg));
	}

	/** The list shows book folders (6 characters, capital first, no dot, with a readable book XML), in use first. */
	@Test
	public void downloadListShowsOnlyBookFoldersInUseFirst() throws Exception {
		loggedIn("student1", "pass1234");
		// Only GE2A01 is in the user's book list, which is why its row comes before the old book.
		GnBInfo.getInstance().bookInfoArray.add(new BookInfo("1", "GE2A01", "SN100000000001", "1", "000000001", "Hello English 1", "20260105"));
		bookFolder("GX9Z01", "Old Book");
		bookFolder("GE2A01", "Hello English 1");
		// Lower case, five characters and a dot each make a folder name that the list skips.
		bookFolder("gx9z02", "Lower Case");
		bookFolder("GX9Z0", "Five");
		bookFolder("GX.Z01", "Dotted");
		new File(GnBInfo.dirPath, "GX9Z03").mkdirs();   // no book XML
		// Temp has four characters, so it is not a book folder either.
		new File(GnBInfo.dirPath, "Temp").mkdirs();
		BookManageActivity manage = (BookManageActivity) device.launch(new Intent(device.app, BookManageActivity.class));
		device.run(500);
		assertEquals(Arrays.asList("Hello English 1", "Old Book"), bookRows(manage));
		// A well-named folder without its XML is deleted by the list screen, while folders with
		// rejected names, such as gx9z02, are left alone.
		assertFalse(new File(GnBInfo.dirPath, "GX9Z03").exists());
		assertTrue(new File(GnBInfo.dirPath, "gx9z02").exists());
	}

	// ---------------------------------------------------------------- the user's part

	/** Logs in through the app's start, login screen and loading, and answers the age prompt. */
	private MainActivity logIn(String id, String pw) {
		new CustomSharedPreference(device.app).SetSPBoolean("PROVISION", true);
		// Starts from the launcher intent, as tapping the app icon would, and waits up to 60 s for
		// the login screen.
		device.launch(device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName()));
		LoginActivity login = device.runUntilTop(LoginActivity.class, 60000);
		type(login.findViewById(R.id.id_edt), id);
		type(login.findViewById(R.id.pw_edt), pw);
		tap(login.findViewById(R.id.login_btn));
		// Login and loading can take up to 60 s before MainActivity is on top.
		MainActivity main = device.runUntilTop(MainActivity.class, 60000);
		awaitCovers(main);
		press("15세 이상");
		return main;
	}

	/** The state that login and LoadingActivity leave (GnBInfo, stored login), as IntroActivity sets the paths. */
	private void loggedIn(String id, String pw) {
		GnBInfo info = GnBInfo.getInstance();
		GnBInfo.baseDir = device.app.getFilesDir().getAbsolutePath();
		// Every book folder the tests create or check lives under this path, inside the app's
		// files directory.
		GnBInfo.dirPath = GnBInfo.baseDir + "/GnB/gnbenglish/";
		GnBInfo.logPath = GnBInfo.dirPath + "Log";
		info.Debug = "Clear";
		info.isPermission = true;
		info.id = id;
		info.pw = pw;
		// flag "100" is below the 201 that the research row needs.
		info.flag = "100";
		info.user = "Minsu Kim";
		info.notice = new ArrayList<>(Arrays.asList("Welcome to Hello English!"));
		CustomSharedPreference prefs = new CustomSharedPreference(device.app);
		prefs.SetSPBoolean("LOGIN", true);
		prefs.SetSPString("ID", id);
		prefs.SetSPString("PW", pw);
		prefs.SetSPBoolean(id + "_AGE_LEVEL_SELECT", true);
	}

	private MainActivity home(BookInfo... books) throws Exception {
		loggedIn("student1", "pass1234");
		GnBInfo.getInstance().bookInfoArray.addAll(Arrays.asList(books));
		// Kept equal to the number of books passed in, as a string.
		GnBInfo.getInstance().booksCount = String.valueOf(books.length);
		File installed = new File(GnBInfo.dirPath, "GE2A01");
		installed.mkdirs();
		// Every home call installs GE2A01 at version "2", and
		// coverAndTapFollowFlagAndInstalledVersion relies on that.
		Files.write(new File(installed, "version.ver").toPath(), "2".getBytes());
		MainActivity main = (MainActivity) device.launch(new Intent(device.app, MainActivity.class));
		awaitCovers(main);
		return main;
	}

	private void bookFolder(String name, String title) throws Exception {
		File dir = new File(GnBInfo.dirPath, name);
		dir.mkdirs();
		// Writes a small book XML: a book element named with the title, holding one game element.
		Files.write(new File(dir, name + ".xml").toPath(),
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?><book name=\"" + title + "\"><game v=\"\"/></book>").getBytes(StandardCharsets.UTF_8));
	}

	private void tap(View view) {
		// Fails the test if the view is not clickable and enabled within 10 s.
		assertTrue(device.runUntil(() -> view.isClickable() && view.isEnabled(), 10000));
		view.performClick();
		device.settle();
	}

	private static void type(EditText field, String text) {
		field.requestFocus();
		for (char c : text.toCharArray()) {
			// One append per character, so any text watcher on the field sees each keystroke as it
			// would from typing.
			field.append(String.valueOf(c));
		}
	}

	/** Taps the button with this text in the dialog on top. */
	private void press(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		View view = Device.findText(dialog.getWindow().getDecorView(), text);
		// Climbs from the matched text to the nearest ancestor that has a click listener, which is
		// the button to tap.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		tap(view);
	}

	/** Taps and returns the toast shown, checking the button comes back. */
	private String refusal(View button) {
		ShadowToast.reset();
		tap(button);
		assertTrue(button.isClickable());
		assertNotNull(ShadowToast.getTextOfLatestToast());
		return ShadowToast.getTextOfLatestToast();
	}

	private String webPage(View control) {
		tap(control);
		WebViewActivity web = device.runUntilTop(WebViewActivity.class, 10000);
		// The web view's shadow reports the last URL it was asked to load.
		String url = shadowOf((WebView) web.findViewById(R.id.webview_csc)).getLastLoadedUrl();
		web.onBackPressed();
		device.run(100);
		return url;
	}

	private void leaveModeSelect() {
		ModeSelectActivity select = (ModeSelectActivity) device.top();
		if (select.findViewById(R.id.vp_tutorial).isShown()) {
			select.onBackPressed();   // skips the tutorial and loads the study info
		}
		studyInfoShown(select);
		select.onBackPressed();
		device.runUntilTop(MainActivity.class, 10000);
	}

	/** Waits until the study info is back from Loading CHAPTER and the mode buttons take taps. */
	private void studyInfoShown(ModeSelectActivity select) {
		// The check needs both conditions: the screen is on top again after Loading CHAPTER, and
		// the study manager button takes taps.
		assertTrue(device.runUntil(() -> device.top() == select && select.findViewById(R.id.btn_study_manager).isClickable(), 30000));
		device.run(200);
	}

	private void install(String packageName) {
		// Registers a launcher activity named package plus ".Main", so getLaunchIntentForPackage
		// finds one for this package.
		ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
		shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	private Intent lastExternal() {
		assertFalse(device.external.isEmpty());
		return device.external.get(device.external.size() - 1);
	}

	// ---------------------------------------------------------------- what the screens show

	/** The home screen's cover views, in book order, once the covers have loaded. */
	private List<ImageView> awaitCovers(MainActivity main) {
		// A short run first lets a pending load begin, so loading() can see its dialog.
		device.run(50);
		assertTrue(device.runUntil(() -> !loading() && !covers(main).isEmpty(), 30000));
		return covers(main);
	}

	private boolean loading() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing CustomLoadingLayout as the latest dialog counts as loading.
		return dialog instanceof CustomLoadingLayout && dialog.isShowing();
	}

	private static List<ImageView> covers(MainActivity main) {
		List<ImageView> covers = new ArrayList<>();
		ViewGroup container = main.findViewById(R.id.books_container_layout);
		// Child 0 of the container is the notice block (see noticeSwitcher), so cover rows start
		// at 1. Hidden slots in a row are skipped.
		for (int i = 1; i < container.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) container.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (row.getChildAt(j).getVisibility() == View.VISIBLE) {
					covers.add((ImageView) row.getChildAt(j));
				}
			}
		}
		return covers;
	}

	private static View noticeSwitcher(MainActivity main) {
		ViewGroup notice = (ViewGroup) ((ViewGroup) main.findViewById(R.id.books_container_layout)).getChildAt(0);
		// Child 1 of the notice block is the view that opens the notice page.
		return notice.getChildAt(1);
	}

	private TextView settingsItem(MainActivity main, int position) {
		ListView list = main.findViewById(R.id.lv_settingListView);
		// A ListView creates its rows lazily, so the helper waits until the row at this position
		// exists.
		assertTrue(device.runUntil(() -> list.getChildCount() > position, 5000));
		return list.getChildAt(position).findViewById(R.id.txv_setting_title);
	}

	private static List<String> bookRows(BookManageActivity manage) {
		List<String> rows = new ArrayList<>();
		ListView list = manage.findViewById(R.id.lv_booklist);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.txv_book_title);
			// Rows without a title view are skipped.
			if (title != null) {
				rows.add(title.getText().toString());
			}
		}
		return rows;
	}

	private static View bookRow(BookManageActivity manage, String title) {
		return Device.findText(manage.findViewById(R.id.lv_booklist), title);
	}

	private static int count(TextView counter) {
		// For example, "7/10" gives 7.
		return Integer.parseInt(counter.getText().toString().split("/")[0]);
	}

	private static int resId(ImageView image) {
		// The shadow records which resource id the drawable was made from.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static int color(ImageView cover) {
		Bitmap bitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		// Samples the pixel a quarter across and a quarter down, then keeps the top four bits of
		// each channel. Small decoding differences in the low bits therefore do not change the
		// result.
		return bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 4) & 0xF0F0F0;
	}

	/** The colour of a cover image the backend serves. */
	private static int cover(String name) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoded as RGB_565, the format in which the home screen's covers are compared.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		byte[] jpg = Files.readAllBytes(Paths.get("stubs/backend/data/covers/" + name + ".jpg"));
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpg, 0, jpg.length, options);
		return bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 4) & 0xF0F0F0;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Lines of the shared backend log that contain text. */
	private static int backendLines(String text) throws Exception {
		// Reads the whole log on every call. Callers compare counts taken before and after an
		// action, because the log keeps lines from earlier runs.
		return (int) Files.readAllLines(Paths.get("target/stub-backend/backend.log")).stream().filter(l -> l.contains(text)).count();
	}

	/** A refusal text of the stand-in backend. */
	private static String message(String key) throws Exception {
		Properties messages = new Properties();
		try (Reader in = new FileReader("stubs/backend/data/messages.properties", StandardCharsets.UTF_8)) {
			messages.load(in);
		}
		// Returns null when the key is missing, and the comparison with the toast then fails.
		return messages.getProperty(key);
	}
}
