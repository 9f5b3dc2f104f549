/*
 * Runs one shared countdown and, when it expires, notifies a registered listener through a Handler
 * message. Starting a new countdown cancels the running one, because the timer lives in a static
 * field.
 */
package com.valvitix.fad3.services;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Tarea que se ejecuta un tiempo tras el cual se completa la firma
 */
public class TimerSignTask  {

	private static TimerSignTask timerSignTask;
	protected static final int DIALOG_OK = 0;
	private static CountDownTimer timer;
	public boolean isTimerRunnning;

	private StopSignTime listener;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the instance, so the
	 * listener is called on that thread.
	 */
	private Handler mDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DIALOG_OK){
				listener.onStopSignTime();
			}

		}
	};

	public static TimerSignTask getInstance() {
		if (timerSignTask == null) {
			timerSignTask = new TimerSignTask();
		}
		return timerSignTask;
	}


	public interface StopSignTime {
		void onStopSignTime();
	}

	public void setListener(StopSignTime listener) {
		this.listener = listener;
	}

	public void initializeTimerSign(int TIMER_SING) {
		stopTimer();

		// The duration is in milliseconds with a one-second tick: 30000 logs a tick about once a
		// second for 30 seconds, then notifies the listener.
		timer = new CountDownTimer(TIMER_SING, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				Log.i(TimerSignTask.class.getName(), "Contador: "+ millisUntilFinished);
			}

			@Override
			public void onFinish() {
				Log.i(TimerSignTask.class.getName(), "Contador: finalizado");
				// Clears the timer first, so isTimerRunnning is already false when the listener
				// runs.
				stopTimer();
				mDialogHandler.sendEmptyMessage(DIALOG_OK);
			}
		}.start();

		isTimerRunnning = true;
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isTimerRunnning = false;
	}



}
