package gnb.english.app.smart;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (README: "Start"): launches the manifest's launcher activity,
 * follows each screen the app opens by itself, prints its name and visible texts, saves a PNG of it
 * under target/screens/, and stops when the app waits for the user. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device device = new Device();
		Intent launcher = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName());
		device.launch(launcher);
		Activity shown = null;
		long quietSince = System.currentTimeMillis();
		int screens = 0;
		while (device.top() != null && System.currentTimeMillis() - quietSince < 8000) {
			device.run(200);
			if (device.top() != shown) {
				shown = device.top();
				device.run(1500);
				if (device.top() != shown) {
					continue;
				}
				String name = shown.getClass().getSimpleName();
				File png = new File("target/screens/" + (++screens) + "-" + name + ".png");
				device.screenshot(png);
				System.out.println("== " + name + " (" + png + ")");
				for (String text : device.texts()) {
					System.out.println("   " + text.replace('\n', ' '));
				}
				quietSince = System.currentTimeMillis();
			}
		}
		System.out.println(device.top() == null ? "== the app has closed" : "== waiting for the user on " + shown.getClass().getSimpleName());
	}
}
