package gnb.english.app.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivavan.lib.EngineRecognize;

import gnb.english.app.smart.activity.MainActivity;
import gnb.english.app.smart.interfaces.CarrotInfo;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.interfaces.StudyInfo;
import gnb.english.app.smart.util.CustomProgress;
import gnb.english.app.smart.util.DatabaseLastChapterInfo;
import gnb.english.app.smart.util.DatabaseStudyInfo;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.PostModel;
import gnb.english.app.smart.util.SendModel;
import gnb.english.app.smart.util.SoundManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the device's part for the app under Robolectric: runs the main looper in step with real
 * time, answers permission requests with Allow, and starts, resumes and finishes the activities as
 * the app asks, handing results back to the caller. Used by the start and by the tests.
 */
public class Device {
	public final Application app = RuntimeEnvironment.getApplication();
	/** The activities that the app opened and did not finish, the newest last. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	/** Intents for other apps (store pages, other apps' launchers). */
	public final List<Intent> external = new ArrayList<>();
	private ShadowActivity.PermissionsRequest answered;

	public Device() {
		// Frames come every 16 ms of the looper's clock, so that a repeating animation does not
		// keep the looper busy at one instant.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// A new device: the app's process-wide state starts empty, as after a fresh launch.
		GnBInfo.info = null;
		StudyInfo.info = null;
		CarrotInfo.info = null;
		ManagerActivity.manager = null;
		PostModel.post = null;
		SendModel.send = null;
		CustomProgress.pc = null;
		DatabaseStudyInfo.sim = null;
		DatabaseLastChapterInfo.sim = null;
		SoundManager.manager = null;
		MainActivity.mainActivity = null;
		EngineRecognize.setEngineInitialize(false);
	}

	public Activity launch(Intent intent) {
		open(intent, -1);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets ms of real time pass, with the main looper kept in step. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/** Runs until cond holds; false when timeoutMs passed first. */
	public boolean runUntil(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	/** Runs until an activity of the given class is on top. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T runUntilTop(Class<T> cls, long timeoutMs) {
		if (!runUntil(() -> cls.isInstance(top()), timeoutMs)) {
			throw new AssertionError("expected " + cls.getSimpleName() + " on top, found " + top());
		}
		return (T) top();
	}

	private void step() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		settle();
	}

	/** Follows what the app asked for since the last step: permissions, new and finished screens. */
	public void settle() {
		Activity top = top();
		if (top != null) {
			ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
			if (request != null && request != answered) {
				answered = request;
				shadowOf(app).grantPermissions(request.requestedPermissions);
				int[] granted = new int[request.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			}
		}
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivity();
			if (started.intent.getComponent() == null
					|| !started.intent.getComponent().getPackageName().equals(app.getPackageName())) {
				external.add(started.intent);
			} else {
				open(started.intent, started.requestCode);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				int requestCode = requestCodes.remove(i);
				stack.remove(i);
				controller.pause().stop().destroy();
				if (wasTop && !stack.isEmpty()) {
					Activity caller = top();
					if (requestCode >= 0) {
						ShadowActivity finished = shadowOf(controller.get());
						shadowOf(caller).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
					}
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			stack.add(controller);
			requestCodes.add(requestCode);
			controller.setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		if (stack.size() > 1 && !stack.get(stack.size() - 2).get().isFinishing()) {
			stack.get(stack.size() - 2).stop();
		}
	}

	/** The visible texts of the top screen and of the dialog shown over it. */
	public List<String> texts() {
		List<String> texts = new ArrayList<>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), texts);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The first view under root, depth first, that passes test; null when none does. */
	public static View find(View root, Predicate<View> test) {
		if (test.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first TextView under root that shows exactly text. */
	public static View findText(View root, String text) {
		return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** Saves a PNG of the top screen (needs @GraphicsMode(NATIVE)). */
	public void screenshot(File file) throws Exception {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
