package gnb.english.app.smart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import gnb.english.app.smart.activity.*;
import gnb.english.app.smart.interfaces.StudyInfo;
import gnb.english.app.smart.util.CustomSharedPreference;
import gnb.english.app.smart.util.SoundManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyJobsTest {
	private Device device;

	@After
	public void leave() {
		// Pausing the screen left open stops its video, role-play and recording threads before the next test.
		if (device != null && device.top() != null) {
			device.stack.get(device.stack.size() - 1).pause();
			device.run(300); // their last tick
		}
	}

	/** The script follows the video, a tapped line seeks there, the subtitle option cycles, the end offers the next chapter. */
	@Test
	@Config(qualifiers = "land") // the list sits beside the video; in portrait the unsized video (no frames here) fills the screen
	public void dialogueLinesFollowTheVideoAndSubtitlesCycle() throws Exception {
		DialogueActivity dl = openStudy("Dialogue", DialogueActivity.class);
		VideoView video = dl.findViewById(R.id.vv_Video);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/GE2A01/GE2A0101/GE2A0101.mp4"));
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		device.run(300);
		assertTrue(device.texts().containsAll(java.util.List.of("Hi, I'm Tom.", "Nice to meet you, Tom.", "Now they are friends.")));
		device.screenshot(new java.io.File("target/screens/DialogueActivity.png"));
		dl.findViewById(R.id.btn_pause).performClick();
		assertTrue(video.isPlaying());
		video.seekTo(3100); // line 2 starts at 3000 ms
		assertTrue(device.runUntil(() -> row("Nice to meet you, Tom.").getCurrentTextColor() == 0xFF0C6676, 5000));
		assertEquals(0xFF6A6A6A, row("Hi, I'm Tom.").getCurrentTextColor());

		row("I'm from Seoul.").performClick();
		device.run(300);
		assertEquals(8500, video.getCurrentPosition());
		assertEquals(0xFF0C6676, row("I'm from Seoul.").getCurrentTextColor());

		View option = dl.findViewById(R.id.layout_subOpt);
		TextView label = dl.findViewById(R.id.btn_subOption);
		option.performClick();
		device.run(300);
		assertEquals("KOR", label.getText().toString());
		assertTrue(device.texts().contains("만나서 반가워, 톰."));
		option.performClick();
		device.run(300);
		assertEquals("NONE", label.getText().toString());
		assertTrue(device.texts().contains("____________")); // "Hi, I'm Tom." hidden
		option.performClick();
		device.run(300);
		assertEquals("ENG", label.getText().toString());
		assertTrue(device.texts().contains("Hi, I'm Tom."));

		shadowOf(video).getOnCompletionListener().onCompletion(null);
		device.run(300);
		assertFalse(video.isPlaying());
		assertTrue(device.texts().contains("Part 1 At School(으)로 이동하시겠습니까?"));
		int sent = uploads();
		press("예"); // the end-of-chapter prompt: SEND_B, then chapter 2 loads
		device.runUntilTop(LoadingActivity.class, 10000);
		device.runUntilTop(DialogueActivity.class, 30000);
		assertTrue(device.runUntil(() -> shadowOf(video).getVideoURIString().endsWith("/GE2A0102/GE2A0102.mp4"), 10000));
		assertTrue(uploads() > sent);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		device.run(300);
		assertTrue(device.texts().containsAll(java.util.List.of("Part 1 At School", "Good morning, class.")));
	}

	/** TU sounds play, the answers are scored by the engine, the level picks image and sound, a finished TU counts. */
	@Test
	public void thoughtUnitIsScoredAndCounted() throws Exception {
		StudyTUActivity tu = openStudy("Thought Unit", StudyTUActivity.class);
		byte[] speech = speech();
		hear(java.util.Arrays.copyOf(speech, 3200), speech); // first a cut-off answer (100 ms), then the whole sentence
		TextView score = tu.findViewById(R.id.txv_score);
		int before = Integer.parseInt(score.getText().toString());
		assertEquals(Integer.toString(before), studyDb("unit"));
		tu.findViewById(R.id.btn_media_controller).performClick();
		java.util.List<Integer> shown = shownUntil(tu.findViewById(R.id.iv_icn), () -> !score.getText().toString().equals(Integer.toString(before)), 30000);
		assertEquals(Integer.toString(before + 1), score.getText().toString());
		assertEquals(R.drawable.icn_speaker, (int) shown.get(0));
		assertTrue(shown.toString(), shown.indexOf(R.drawable.img_mic_n1) < shown.indexOf(R.drawable.txt_tryagain)
				&& shown.indexOf(R.drawable.txt_tryagain) < shown.lastIndexOf(R.drawable.img_mic_n1)
				&& shown.lastIndexOf(R.drawable.img_mic_n1) < shown.indexOf(R.drawable.txt_excellent));
		assertTrue(played(R.raw.reject) && played(R.raw.accept));
		assertTrue(sounds.size() >= 2); // TU 1's sound before and in its one level
		assertEquals(Integer.toString(before + 1), studyDb("unit"));
		assertEquals("2 / 3", ((TextView) tu.findViewById(R.id.txv_count)).getText().toString());
		device.screenshot(new java.io.File("target/screens/StudyTUActivity.png"));
	}

	/** The chosen role's lines pause the video at their end, the answer is scored, a success counts. */
	@Test
	@Config(qualifiers = "land")
	public void rolePlayRecordsTheChosenRole() throws Exception {
		RoleplayActivity rp = openStudy("Role Play", RoleplayActivity.class);
		hear(speech());
		VideoView video = rp.findViewById(R.id.vv_Video);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		device.run(300);
		TextView label = rp.findViewById(R.id.btn_subOption);
		assertEquals("All", label.getText().toString());
		rp.findViewById(R.id.layout_subOpt).performClick();
		device.run(300);
		assertEquals("Tom", label.getText().toString());
		TextView score = rp.findViewById(R.id.txv_score);
		int before = Integer.parseInt(score.getText().toString());
		rp.findViewById(R.id.btn_pause).performClick();
		device.screenshot(new java.io.File("target/screens/RoleplayActivity.png"));
		video.seekTo(2600); // past the end (2500 ms) of Tom's line 1
		ImageView evaluation = rp.findViewById(R.id.img_evaluation);
		assertTrue(device.runUntil(() -> evaluation.getVisibility() == View.VISIBLE, 20000));
		assertFalse(video.isPlaying()); // paused at the end of the line while the answer is recorded and scored
		assertEquals(R.drawable.txt_excellent_m, shadowOf(evaluation.getDrawable()).getCreatedFromResId());
		assertTrue(played(R.raw.accept));
		assertTrue(device.runUntil(() -> score.getText().toString().equals(Integer.toString(before + 1)), 5000));
		assertTrue(device.runUntil(video::isPlaying, 5000));
		video.seekTo(5600); // past the end of Amy's line 2: not Tom's, so the video goes on
		device.run(1000);
		assertTrue(video.isPlaying());
		assertEquals(Integer.toString(before + 1), score.getText().toString());
		video.seekTo(8100); // past the end of Tom's line 3
		assertTrue(device.runUntil(() -> score.getText().toString().equals(Integer.toString(before + 2)), 20000));
		assertEquals(Integer.toString(before + 2), studyDb("role"));
	}

	/** The carrot standard reached in a TU session uploads (SEND_B) and study goes on; the drawer's chapter uploads and loads that chapter. */
	@Test
	public void chapterChangeAndCarrotUploadSendB() throws Exception {
		ModeSelectActivity modes = modes();
		// Test data: today's standards as if one more TU and no more role-play were due.
		StudyInfo info = StudyInfo.getInstance();
		int std = Integer.parseInt(info.getTu_cnt()) + 1;
		info.setTu_std(Integer.toString(std));
		info.setRole_std(info.getRole_cnt());
		StudyTUActivity tu = start(modes, "Thought Unit", StudyTUActivity.class);
		hear(speech());
		int sent = uploads();
		tu.findViewById(R.id.btn_media_controller).performClick();
		device.runUntilTop(LoadingActivity.class, 30000);
		assertEquals(Integer.toString(std), studyDb("unit"));
		device.runUntilTop(StudyTUActivity.class, 30000);
		assertTrue(uploads() > sent);
		assertEquals(R.drawable.img_carrot_6, shadowOf(((ImageView) tu.findViewById(R.id.img_carrot)).getDrawable()).getCreatedFromResId());
		assertTrue(device.runUntil(() -> ((TextView) tu.findViewById(R.id.txv_count)).getText().toString().equals("2 / 3"), 10000));

		tu.findViewById(R.id.tv_chapter).performClick(); // opens the drawer
		device.run(500);
		TextView chapter2 = tu.findViewById(R.id.ch_02);
		assertEquals("Part 1\nAt School", chapter2.getText().toString());
		chapter2.performClick();
		device.runUntilTop(LoadingActivity.class, 30000);
		device.runUntilTop(StudyTUActivity.class, 30000);
		assertTrue(uploads() > sent + 1);
		assertTrue(device.runUntil(() -> ((TextView) tu.findViewById(R.id.tv_chapter)).getText().toString().equals("Part 1 At School"), 10000));
		assertEquals("1 / 2", ((TextView) tu.findViewById(R.id.txv_count)).getText().toString());
		assertTrue(device.texts().contains("Good morning, class.")); // chapter 2 is in reading mode: the text is shown

		// from level 0 on, reading mode leaves the TU player reset (idle): pause makes no call that state forbids
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		hear(new byte[0]);
		ImageView icon = tu.findViewById(R.id.iv_icn);
		tu.findViewById(R.id.btn_media_controller).performClick();
		assertTrue(device.runUntil(() -> icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null
				&& shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.img_mic_n1, 10000));
		tu.findViewById(R.id.btn_media_controller).performClick();
		device.run(300);
		assertEquals("1 / 2", ((TextView) tu.findViewById(R.id.txv_count)).getText().toString());
	}

	/** Back uploads the session (SEND_A), resets the local record, and ModeSelect shows the new counts. */
	@Test
	public void backUploadsTheSessionSendA() throws Exception {
		ModeSelectActivity modes = modes();
		TextView tuCount = modes.findViewById(R.id.txv_tu_count);
		String std = StudyInfo.getInstance().getTu_std();
		StudyTUActivity tu = start(modes, "Thought Unit", StudyTUActivity.class);
		hear(speech());
		TextView score = tu.findViewById(R.id.txv_score);
		int before = Integer.parseInt(score.getText().toString());
		tu.findViewById(R.id.btn_media_controller).performClick();
		assertTrue(device.runUntil(() -> score.getText().toString().equals(Integer.toString(before + 1)), 30000));
		int sent = uploads();
		tu.onBackPressed();
		device.runUntilTop(LoadingActivity.class, 10000);
		assertSame(modes, device.runUntilTop(ModeSelectActivity.class, 30000));
		assertTrue(uploads() > sent);
		assertEquals("0", studyDb("unit"));
		assertEquals("", studyDb("date"));
		assertTrue(device.runUntil(() -> tuCount.getText().toString().equals((before + 1) + "/" + std), 30000));
	}

	/** Age buttons and strictness bar are stored per user and move the cut-off; re-initialising reinstalls the engine. */
	@Test
	public void speechSettingsAndEngineReinstall() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.ll_setting).performClick();
		device.run(500);
		View item = Device.findText(main.findViewById(R.id.lv_settingListView), "음성인식 설정");
		item.performClick();
		EngineSettingActivity settings = device.runUntilTop(EngineSettingActivity.class, 10000);
		CustomSharedPreference prefs = new CustomSharedPreference(device.app);
		android.widget.RadioButton age14 = settings.findViewById(R.id.radio_14), age15 = settings.findViewById(R.id.radio_15);
		assertTrue(age14.isChecked());
		age15.performClick();
		assertEquals(0, prefs.GetSPInt("student1_AGE_LEVEL", -1));
		assertEquals(250, com.mivavan.lib.ScoreCutOffPoint.getScoreCutOffPoint()); // 15 or over, level 1
		((android.widget.SeekBar) settings.findViewById(R.id.sb_duration)).setProgress(3);
		assertEquals(3, prefs.GetSPInt("student1_LEVEL", -1));
		assertEquals(400, com.mivavan.lib.ScoreCutOffPoint.getScoreCutOffPoint());
		age14.performClick();
		assertEquals(1, prefs.GetSPInt("student1_AGE_LEVEL", -1));
		assertEquals(800, com.mivavan.lib.ScoreCutOffPoint.getScoreCutOffPoint()); // 14 or under, level 3

		java.io.File model = new java.io.File(device.app.getFilesDir(), "GnB/kb_embedded/ESTk.db/model.txt");
		assertTrue(model.setLastModified(0));
		settings.findViewById(R.id.engin_init_btn).performClick();
		assertTrue(device.runUntil(() -> device.texts().contains("엔진 초기화가 완료되었습니다."), 60000)); // shown once Init succeeded
		assertTrue(model.lastModified() > 0); // removed and unpacked again
		assertTrue(com.mivavan.lib.EngineRecognize.isEngineInitialize());
		press("확인");
		device.runUntilTop(MainActivity.class, 5000);
	}

	/** P452 uploads of student1 that the stand-in backend has logged so far. */
	private static int uploads() throws java.io.IOException {
		return (int) java.nio.file.Files.readAllLines(java.nio.file.Paths.get("target/stub-backend/backend.log")).stream()
				.filter(l -> l.contains("code=P452 user=student1 ")).count();
	}

	/** Runs until cond holds, and returns the drawables that the image showed meanwhile, in order. */
	private java.util.List<Integer> shownUntil(ImageView image, java.util.function.BooleanSupplier cond, long timeoutMs) {
		java.util.List<Integer> shown = new java.util.ArrayList<>();
		assertTrue(device.runUntil(() -> {
			if (image.getVisibility() == View.VISIBLE && image.getDrawable() != null) {
				int id = shadowOf(image.getDrawable()).getCreatedFromResId();
				if (shown.isEmpty() || shown.get(shown.size() - 1) != id) {
					shown.add(id);
				}
			}
			return cond.getAsBoolean();
		}, timeoutMs));
		return shown;
	}

	private boolean played(int rawId) {
		return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(SoundManager.manager, "soundPool")).wasResourcePlayed(rawId);
	}

	/** A column of student1's record in the app's study database. */
	private String studyDb(String column) {
		try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				device.app.getDatabasePath("studyinfodb.db").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
				android.database.Cursor c = db.rawQuery("SELECT " + column + " FROM studyInfoTable WHERE user_id = ?", new String[] {"student1"})) {
			return c.moveToNext() ? c.getString(0) : null;
		}
	}

	/** The sounds that the media player was given since the last hear(). */
	private static final java.util.List<Object> sounds = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

	/** The n-th recording hears the n-th of these 16 kHz mono PCM utterances (the last one again after), then silence; TU sounds last 300 ms. */
	private static void hear(byte[]... utterances) {
		sounds.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.add(source);
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		java.util.Map<android.media.AudioRecord, int[]> heard = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int[] state = heard.computeIfAbsent(record, r -> new int[] {Math.min(heard.size(), utterances.length - 1), 0});
				byte[] pcm = utterances[state[0]];
				java.util.Arrays.fill(data, offset, offset + size, (byte) 0);
				int n = Math.max(0, Math.min(size, pcm.length - state[1]));
				System.arraycopy(pcm, state[1], data, offset, n);
				state[1] += n;
				return size;
			}
		});
	}

	/** espeak-ng's "Hi, I'm Tom." at 16 kHz, 16-bit mono. */
	private static byte[] speech() throws java.io.IOException {
		try (java.io.InputStream in = StudyJobsTest.class.getResourceAsStream("/speech/hi_im_tom.wav")) {
			byte[] wav = in.readAllBytes();
			return java.util.Arrays.copyOfRange(wav, 44, wav.length);
		}
	}

	private TextView row(String text) {
		return (TextView) Device.findText(device.top().findViewById(R.id.lv_subscript), text);
	}

	/** Logs in as student1 and opens the home screen, answering its speaker-age prompt with "14 or under". */
	private MainActivity home() {
		device = new Device();
		new CustomSharedPreference(device.app).SetSPBoolean("PROVISION", true);
		device.launch(device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName()));
		LoginActivity login = device.runUntilTop(LoginActivity.class, 90000);
		((EditText) login.findViewById(R.id.id_edt)).setText("student1");
		((EditText) login.findViewById(R.id.pw_edt)).setText("pass1234");
		login.findViewById(R.id.login_btn).performClick();
		MainActivity main = device.runUntilTop(MainActivity.class, 60000);
		assertTrue(device.runUntil(() -> device.texts().contains("14세 이하"), 60000));
		press("14세 이하");
		return main;
	}

	/** From the home screen, taps the GE2A01 cover (downloading its content) and waits for ModeSelect's study info. */
	private ModeSelectActivity modes() {
		ViewGroup books = home().findViewById(R.id.books_container_layout);
		Device.find(books, v -> v instanceof ImageView && v.isShown() && v.hasOnClickListeners()).performClick();
		ModeSelectActivity modes = device.runUntilTop(ModeSelectActivity.class, 60000);
		modes.onBackPressed(); // skips the first-visit tutorial, which loads the study info
		assertTrue(device.runUntil(() -> device.top() == modes && modeButton(modes, "Thought Unit").isClickable(), 60000));
		return modes;
	}

	private static View modeButton(ModeSelectActivity modes, String label) {
		return (View) Device.findText(modes.getWindow().getDecorView(), label).getParent();
	}

	private <T extends Activity> T start(ModeSelectActivity modes, String label, Class<T> screen) {
		modeButton(modes, label).performClick();
		return device.runUntilTop(screen, 60000);
	}

	/** The whole way in: log in, home, the GE2A01 cover, ModeSelect, the mode's button. */
	private <T extends Activity> T openStudy(String label, Class<T> screen) {
		return start(modes(), label, screen);
	}

	/** Taps the button with this text in the dialog shown last. */
	private void press(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View label = Device.findText(dialog.getWindow().getDecorView(), text);
		while (!label.hasOnClickListeners()) {
			label = (View) label.getParent();
		}
		label.performClick();
		device.run(300);
	}
}
