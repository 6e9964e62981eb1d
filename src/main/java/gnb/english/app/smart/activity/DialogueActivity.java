/*
 * Opens the shared study screen in the mode from the intent's mode extra, or DL when absent,
 * setting it before the parent's onCreate runs.
 */
package gnb.english.app.smart.activity;

import android.os.Bundle;

public class DialogueActivity extends StudyMediaActivity {
	private final static String TAG = "Dialogue";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		String mode = "DL";
		if(getIntent().getStringExtra("mode") != null){
			mode = getIntent().getStringExtra("mode");
		}

		initMode(mode);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
