/*
 * Runs threadJob on a worker thread, then posts to a Handler that starts a 200 ms timer whose
 * finish calls handlerJob, and joins and clears the thread. Both jobs are empty, so only an
 * overriding subclass does work.
 */
package gnb.english.app.smart.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

public class LoadingThread {
	private Handler mHandler;
	private Thread mThread;

	


	public void initThread(){
		if (mThread != null) {
			mThread = null;
		}
		if(mHandler != null){
			mHandler = null;
		}
	}
	
	
	public void stopThread(){
		if (!mThread.isInterrupted()) {
			try {
				mThread.interrupt();
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void startThread() {
		// Handler() binds to the calling thread's Looper, so startThread needs a thread that has
		// one.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				countDown();
				stopThread();
				initThread();
			}
		};

		//Thread 구동
		mThread = new Thread(new Runnable() {
			public void run() {
				threadJob();
				mHandler.sendEmptyMessage(0);
			}
		});

		mThread.start();	
	}

	
	private void countDown() {
		CountDownTimer countDown = new CountDownTimer(200, 100) {
			public void onTick(long millisUntilFinished) {

			}
			public void onFinish() {
				handlerJob();

			}
		};
		countDown.start();

	}

	public void handlerJob(){
		
	}
	
	public void threadJob(){
		
	}

}
