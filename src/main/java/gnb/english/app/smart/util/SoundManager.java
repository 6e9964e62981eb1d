package gnb.english.app.smart.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import gnb.english.app.smart.R;

/**
 * Plays the short accept and reject sounds after a scored answer. setContext and init must come
 * before the first play.
 */
public class SoundManager {
	public static SoundManager manager;
	private static Context context;
	private SoundPool soundPool;
	private int acceptId, rejectId;

	public static SoundManager getInstance(){
		if(manager == null){
			manager = new SoundManager();
		}
		return manager;
	}

	public static void setContext(Context c){
		context = c;
	}

	public void init(){
		if(soundPool == null){
			soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
			acceptId = soundPool.load(context, R.raw.accept, 1);
			rejectId = soundPool.load(context, R.raw.reject, 1);
		}
	}

	public void playCorrect(){
		soundPool.play(acceptId, 1f, 1f, 0, 0, 1f);
	}

	public void playReject(){
		soundPool.play(rejectId, 1f, 1f, 0, 0, 1f);
	}
}
