package gnb.english.app.smart;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import com.mivavan.lib.EngineRecognize;
import com.mivavan.lib.EngineRecord;
import com.mivavan.lib.EngineSetting;
import com.mivavan.lib.ScoreCutOffPoint;
import com.mivavan.lib.SetSpeakScore;

import gnb.english.app.smart.interfaces.CarrotInfo;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.interfaces.StudyInfo;
import gnb.english.app.smart.util.CustomSharedPreference;
import gnb.english.app.smart.xml.StudyContentXML;
import gnb.english.app.smart.xml.StudyInfoXML;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.IntUnaryOperator;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

/** The rules under the study jobs: score levels, the recorder's end-of-speech and loudness rules, the carrot standard, the uploaded per-chapter strings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of StudyJobsTest: the engine's native library loads into one sandbox per JVM
public class StudyRulesTest {
	private final Device device = new Device(); // fresh app state
	private final Context app = device.app;

	/** Age 1 (14 or under) and 0 (15 or over): strictness 0..4 picks the cut line, and each 100 above it is one level more, up to 5. */
	@Test
	public void scoreLevelsFollowAgeAndStrictness() {
		GnBInfo.getInstance().id = "student1";
		CustomSharedPreference prefs = new CustomSharedPreference(app);
		int[][] cutLines = {{100, 250, 350, 400, 600}, {200, 400, 600, 800, 1000}};
		for (int age = 0; age <= 1; age++) {
			prefs.SetSPInt("student1_AGE_LEVEL", age);
			for (int progress = 0; progress < 5; progress++) {
				ScoreCutOffPoint.setScoreCutOffPoint(app, progress);
				int cut = cutLines[age][progress];
				assertEquals(cut, ScoreCutOffPoint.getScoreCutOffPoint());
				assertEquals(age, ScoreCutOffPoint.getSpeakerAge());
				assertEquals(0, SetSpeakScore.getSpeakScore(cut - 1));
				for (int level = 1; level <= 5; level++) {
					assertEquals(level, SetSpeakScore.getSpeakScore(cut + 100 * (level - 1)));
					assertEquals(level, SetSpeakScore.getSpeakScore(cut + 100 * level - 1 + (level == 5 ? 5000 : 0)));
				}
			}
		}
		// Out of range: the cut line stays, the progress is kept.
		ScoreCutOffPoint.setScoreCutOffPoint(app, 4); // age 1: 1000
		ScoreCutOffPoint.setScoreCutOffPoint(app, 7);
		assertEquals(1000, ScoreCutOffPoint.getScoreCutOffPoint());
		assertEquals(7, ScoreCutOffPoint.getSeekBarProgress());
		prefs.SetSPInt("student1_AGE_LEVEL", 2);
		ScoreCutOffPoint.setScoreCutOffPoint(app, 0);
		assertEquals(1000, ScoreCutOffPoint.getScoreCutOffPoint());
		// An age other than 1 scores on the 15-or-over table, and a cut line missing from it uses its first row.
		assertEquals(5, SetSpeakScore.getSpeakScore(500)); // row {100..500}
		assertEquals(0, SetSpeakScore.getSpeakScore(99));
	}

	/** The trailing silence that ends an answer grows with the script: 500 ms up to 49 characters, 800 ms up to 79, then 1200 ms. */
	@Test
	public void trailingSilenceFollowsScriptLength() throws Exception {
		installEngine();
		int[][] lengthAndFrames = {{49, 25}, {50, 40}, {79, 40}, {80, 60}};
		for (int[] c : lengthAndFrames) {
			EngineRecord record = new EngineRecord();
			int[] reads = hear(n -> n <= 10 ? 3000 : 0, n -> {}); // 200 ms of voice, then silence
			record.setRecordStatus("RecordStart");
			record.recordAndRecog("a".repeat(c[0]));
			assertEquals("script of " + c[0], 10 + c[1], reads[0]);
			assertEquals("Finished", record.getRecordStatus());
			assertEquals(1, record.getProcessInputBuffer());
		}
	}

	/** Every fifth 20 ms frame sets the loudness index: energy/80 up to 5, -1 at 20 or less; a short read stops the recording. */
	@Test
	public void loudnessIndexAndShortRead() throws Exception {
		installEngine();
		int[][] energyAndIndex = {{0, -1}, {20, -1}, {21, 0}, {79, 0}, {80, 1}, {240, 3}, {479, 5}, {9000, 5}};
		for (int[] c : energyAndIndex) {
			EngineRecord record = new EngineRecord();
			int[] index = {Integer.MIN_VALUE};
			int[] reads = hear(n -> n <= 5 ? c[0] : -1, n -> {
				if (n == 6) index[0] = record.getResourceIndex();
			});
			record.setRecordStatus("RecordStart");
			record.recordAndRecog("hi i'm tom");
			assertEquals("energy " + c[0], c[1], index[0]);
			assertEquals(6, reads[0]);
			assertEquals(5, record.getProcessInputBuffer());
			assertFalse(record.isThreadRunning);
			assertEquals("Recording", record.getRecordStatus());
		}
		// Only a "RecordStart" status starts a recording.
		EngineRecord ready = new EngineRecord();
		int[] reads = hear(n -> 3000, n -> {});
		ready.recordAndRecog("hi i'm tom");
		assertEquals(0, reads[0]);
		assertEquals("Ready", ready.getRecordStatus());
		// Silence until the engine's time-out (8 minutes of frames) finds no speech: -2; an engine result below 1: -1.
		reads = hear(n -> 0, n -> {});
		EngineRecord silent = new EngineRecord();
		silent.setRecordStatus("RecordStart");
		silent.recordAndRecog("hi i'm tom");
		assertEquals(8 * 60 * 1000 / 20, reads[0]);
		assertEquals(2, silent.getProcessInputBuffer());
		assertEquals(-2, silent.recogResultScore(silent.getProcessInputBuffer()));
		assertEquals(-1, silent.recogResultScore(0));
	}

	/** The carrot is full when both of today's standards are met; the guide message names the one standard met alone. */
	@Test
	public void carrotStandardCheck() {
		StudyInfo info = StudyInfo.getInstance();
		info.setTu_std("10");
		info.setRole_std("5");
		String[][] countsIndexTuRole = {{"10", "5", "5", "false", "false"}, {"12", "9", "5", "false", "false"},
				{"9", "5", "0", "false", "true"}, {"10", "4", "0", "true", "false"}, {"", "", "0", "false", "false"}};
		for (String[] c : countsIndexTuRole) {
			info.setTu_cnt(c[0]);
			info.setRole_cnt(c[1]);
			String at = c[0] + "/" + c[1];
			assertEquals(at, Integer.parseInt(c[2]), CarrotInfo.getInstance().getIndex());
			assertEquals(at, Boolean.parseBoolean(c[3]), CarrotInfo.getInstance().checkStdGideMsg("Tu"));
			assertEquals(at, Boolean.parseBoolean(c[4]), CarrotInfo.getInstance().checkStdGideMsg("Role"));
			assertFalse(CarrotInfo.getInstance().checkStdGideMsg("RP"));
		}
		info.setTu_std("0");
		info.setRole_std("0");
		assertEquals(5, CarrotInfo.getInstance().getIndex()); // empty counts count as 0
		GnBInfo.getInstance().studyInfoType = "1";
		assertEquals(R.drawable.img_carrot_6, CarrotInfo.getInstance().setCarrot());
		GnBInfo.getInstance().studyInfoType = "0";
		assertEquals(R.drawable.img_sprout_6, CarrotInfo.getInstance().setCarrot());
		info.setTu_std("1");
		assertEquals(R.drawable.img_sprout_1, CarrotInfo.getInstance().setCarrot());
	}

	/**
	 * A TU and a role line studied in chapter 2 of 2 change only chapter 2's entries of the strings that are uploaded
	 * (unit_chapter, role_chapter, mode_script, android_script); a line studied 9 times no longer counts.
	 */
	@Test
	public void perChapterStringsThatAreUploaded() throws Exception {
		GnBInfo gnb = GnBInfo.getInstance();
		gnb.id = "student1";
		gnb.selectedBookSN = "SN100000000001";
		gnb.selectedBookCode = "GE2A01";
		gnb.chapterCountTotal = "2";
		gnb.selectedChapterIndex = 1;
		GnBInfo.dirPath = app.getFilesDir() + "/GnB/gnbenglish/";
		File chapter = new File(GnBInfo.dirPath + "GE2A01/GE2A0102/GE2A0102.xml");
		chapter.getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/backend/data/contents/GE2A01/GE2A0102/GE2A0102.xml"), chapter.toPath());
		// The P405 reply: 3 TU and 2 role lines today, chapter 1 studied, chapter 2 not yet.
		String reply = "<r><result v=\"1\"/><unit><std>10</std><count>3</count><chapter>66|0</chapter></unit>"
				+ "<role><std>5</std><count>2</count><chapter>50|0</chapter></role><time>60</time><account t=\"1\">0</account>"
				+ "<sentence>10_1_,1100_,0|</sentence><sentence_a>10_1_|50_4_|1100_|5500_||||</sentence_a><today>20261216</today></r>";
		assertEquals("1", StudyInfoXML.getInstance().studyInfoXML(new ByteArrayEntity(reply.getBytes("EUC-KR"))));
		StudyInfo info = StudyInfo.getInstance();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		info.setActivity(screen);
		assertEquals("CLEAR", StudyContentXML.getInstance().studyContentXML("GE2A0102")); // TU lines 1 and 3 of 4, no narrator
		info.setEntryTime(System.currentTimeMillis() / 1000);

		gnb.TUScore = 4;
		info.increaseStudyCount("TU", 2, 1);
		info.increaseStudyCount("ROLE", 1, 1);
		assertEquals("4", info.getTu_cnt());
		assertEquals("3", info.getRole_cnt());
		assertEquals("66|50", info.getTu_Chpt_study_info()); // 1 of 2 TU lines
		assertEquals("50|25", info.getRole_Chpt_study_info()); // 1 of 4 role lines
		assertEquals("10_1_,1100_,0|0_1_,0100,", info.adjustStudyTotalInfo());
		String[] android = info.anroidStudyTotalInfo().split("\\|", -1);
		assertEquals(8, android.length);
		assertArrayEquals(new String[] {"_0_1__", "_0_4__", "_0100_", "_0500_"}, java.util.Arrays.copyOfRange(android, 4, 8));
		for (String kept : new String[] {"10_1_", "50_4_", "1100_", "5500_"}) {
			assertTrue(String.join("|", android), String.join("|", android).contains(kept));
		}

		info.replace_TU_single_cnt(2, "9");
		info.increaseStudyCount("TU", 2, 1);
		assertEquals("4", info.getTu_cnt());
		assertEquals("9", info.getTu_single_cnt(2));
	}

	/**
	 * Chapter and study-info XML: a sentence_a before the sentence element is read whole; a TU with three asr items
	 * and an sndx adds the item joined from the first and the odd ones; a missing chapter file reads as "ERROR".
	 */
	@Test
	public void chapterAndStudyInfoXmlEdges() throws Exception {
		GnBInfo gnb = GnBInfo.getInstance();
		gnb.selectedBookCode = "GE2A01";
		gnb.chapterCountTotal = "2";
		gnb.selectedChapterIndex = 1;
		GnBInfo.dirPath = app.getFilesDir() + "/GnB/gnbenglish/";
		String reply = "<r><result v=\"1\"/><unit><std>10</std><count>3</count><chapter>66|0</chapter></unit>"
				+ "<role><std>5</std><count>2</count><chapter>50|0</chapter></role><time>60</time><account t=\"1\">0</account>"
				+ "<sentence_a>10_1_|50_4_|1100_|5500_|1_2_|3_4_|5_|6_</sentence_a><sentence>10_1_,1100_,0|</sentence><today>20261216</today></r>";
		assertEquals("1", StudyInfoXML.getInstance().studyInfoXML(new ByteArrayEntity(reply.getBytes("EUC-KR"))));
		assertEquals("1_2_", StudyInfo.getInstance().getTu_a_chpt_cnt(1));
		assertEquals("6_", StudyInfo.getInstance().getRole_a_chpt_score(1));

		File chapter = new File(GnBInfo.dirPath + "GE2A01/GE2A0102/GE2A0102.xml");
		chapter.getParentFile().mkdirs();
		String xml = new String(Files.readAllBytes(Paths.get("stubs/backend/data/contents/GE2A01/GE2A0102/GE2A0102.xml")), "EUC-KR");
		Files.write(chapter.toPath(), xml.replace("<asr>good morning class</asr><snd>GE2A0102_01_1</snd>",
				"<asr>good</asr><asr>morning</asr><asr>class</asr><sndx>GE2A0102_01_1</sndx>").getBytes("EUC-KR"));
		StudyInfo.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals("CLEAR", StudyContentXML.getInstance().studyContentXML("GE2A0102"));
		assertEquals(java.util.List.of("good", "morning", "class", "good morning"), gnb.tuScriptInfoList.get(0).getAsrLists());
		assertEquals("ERROR", StudyContentXML.getInstance().studyContentXML("GE2A0109"));
	}

	/**
	 * An engine unpack that fails partway (a folder stands where the model goes) keeps the temporary version, so the next
	 * start installs again; re-initialising an engine folder that holds subfolders installs the engine once.
	 */
	@Test
	public void engineUnpackIsRecordedOnlyWholeAndReinstallsOnce() throws Exception {
		GnBInfo.enginePath = app.getFilesDir() + "/GnB/kb_embedded/ESTk.db";
		assertTrue(new File(GnBInfo.enginePath, "model.txt").mkdirs());
		new EngineSetting(app).engineInstall();
		long end = System.currentTimeMillis() + 30000;
		while (engineLog("Engine Loaded") == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(1, engineLog("Engine Loading"));
		assertEquals("0", new String(Files.readAllBytes(Paths.get(GnBInfo.enginePath, "version.ini"))).trim());

		assertTrue(new File(GnBInfo.enginePath, "a/b").mkdirs());
		new EngineSetting(app).removeEngine(GnBInfo.enginePath); // as EngineSettingActivity does
		end = System.currentTimeMillis() + 60000;
		while (!GnBInfo.getInstance().isInitializeUTTScore && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		Thread.sleep(3000); // time for a further install to start
		assertEquals(2, engineLog("Engine Loading"));
		assertFalse(new File(GnBInfo.enginePath, "a").exists());
		assertTrue(EngineRecognize.isEngineInitialize());
	}

	/** How often EngineSetting has logged this message (Engine Loading / Loaded: once per install or keep). */
	private static long engineLog(String message) {
		return ShadowLog.getLogsForTag("EngineSetting").stream().filter(l -> message.equals(l.msg)).count();
	}

	/** Installs and starts the speech engine as the app does (IntroActivity sets the path, EngineSetting unpacks and inits). */
	private void installEngine() throws InterruptedException {
		GnBInfo.enginePath = app.getFilesDir() + "/GnB/kb_embedded/ESTk.db";
		new EngineSetting(app).engineInstall();
		long end = System.currentTimeMillis() + 60000;
		while (!GnBInfo.getInstance().isInitializeUTTScore && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(EngineRecognize.isEngineInitialize());
	}

	/**
	 * The microphone: frame n (from 1, 20 ms each) is a square wave of amplitude(n), or a short read when that is -1;
	 * onRead(n) runs before frame n is given. Returns the count of frames read, updated as they are read.
	 */
	private static int[] hear(IntUnaryOperator amplitude, java.util.function.IntConsumer onRead) {
		int[] reads = {0};
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int n = ++reads[0];
				onRead.accept(n);
				int a = amplitude.applyAsInt(n);
				if (a < 0) {
					return 0;
				}
				for (int i = 0; i + 1 < size; i += 2) {
					short s = (short) ((i / 2) % 2 == 0 ? a : -a);
					data[offset + i] = (byte) s;
					data[offset + i + 1] = (byte) (s >> 8);
				}
				return size;
			}
		});
		return reads;
	}
}
