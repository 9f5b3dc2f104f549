/*
 * Records the screen to a file through a media projection, then crops the recording with FFmpeg. A
 * start command prepares a MediaRecorder with a surface video source, builds a projection from the
 * result code and intent it carries, and mirrors the screen into the recorder through a 1280x720
 * virtual display. A stop command, or the projection ending, stops the recorder and tears down
 * display and projection. One second later an FFmpeg crop runs, with its rectangle read from
 * static fields of DoSignActivityBB, and a success writes a completion marker file.
 */
package com.valvitix.fad3.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.ui.activities.DoSignActivityBB;
import com.valvitix.fad3.utils.Utils;
import com.serenegiant.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenRecorderService extends Service {

	private static final String TAG = "MainActivity";

	private static final boolean DEBUG = true;

	private static final String BASE = "com.serenegiant.service.ScreenRecorderService.";
	public static final String ACTION_START = BASE + "ACTION_START";
	public static final String ACTION_STOP = BASE + "ACTION_STOP";

	public static final String ACTION_ERROR = BASE + "ACTION_ERROR";
	/**
	 * Key of the int extra holding the result code of the screen capture permission; it is passed
	 * to getMediaProjection together with the start intent itself.
	 */
	public static final String EXTRA_RESULT_CODE = BASE + "EXTRA_RESULT_CODE";
	private MediaRecorder mMediaRecorder;
	private static final String APP_DIR_NAME = "ScreenRecorder";


	/**
	 * Path of the raw recording; the cropped output goes to this path with .mp4 appended.
	 */
	private String file;
	private Rect rect;

	private MediaProjectionManager mProjectionManager;
	private MediaProjection mMediaProjection;
	private VirtualDisplay mVirtualDisplay;
	private MediaProjectionCallback mMediaProjectionCallback;
	private int mScreenDensity;
	public static int DISPLAY_WIDTH = 1280;
	public static int DISPLAY_HEIGHT = 720;

	/**
	 * Copied from the display size on every start command; they turn the proportional crop
	 * coordinates into pixels.
	 */
	int heightVideo;
	int widthVideo;

	private FFmpeg ffmpeg;

	/**
	 * Set to true whenever an FFmpeg command finishes, whether it failed or not.
	 */
	boolean finish = false;
	static {
		// Runs once when the class loads, before any service instance exists, so FileUtils already
		// uses this directory name.
		FileUtils.DIR_NAME = APP_DIR_NAME;
	}

	public ScreenRecorderService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (DEBUG) Log.v(TAG, "onCreate:");
		loadFFMpegBinary();
		file = Utils.getPath("preCrop.mp4",getApplicationContext());
		mScreenDensity = getResources().getDisplayMetrics().densityDpi;
		mMediaRecorder = new MediaRecorder();
		mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	}

	@Override
	public void onDestroy() {
		if (DEBUG) Log.v(TAG, "onDestroy:");
		destroyMediaProjection();
		if (mVirtualDisplay != null) {
			mVirtualDisplay.release();
		}
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (DEBUG) Log.v(TAG, "onStartCommand:intent=" + intent);
		final DisplayMetrics metrics = getResources().getDisplayMetrics();

		final float scale = Math.max(metrics.widthPixels / 1920.0f, metrics.heightPixels / 1080.0f);
		heightVideo = DISPLAY_HEIGHT;
		widthVideo = DISPLAY_WIDTH;

		final String action = intent != null ? intent.getAction() : null;

		// Capture begins only when prepare succeeds; otherwise the half-configured recorder is
		// released and set to null, and initRecorder builds a fresh one on the next start.
		if (ACTION_START.equals(action)) {
			if (initRecorder()) {
				shareScreen(intent);
			} else {
				if (mMediaRecorder != null) {
					try {
						mMediaRecorder.reset();
						mMediaRecorder.release();
						mMediaRecorder = null;
					} catch (Exception e) {
						Log.e(TAG, "no se pudó detener"+e.getMessage());
					}
				}
			}
		} else if (ACTION_ERROR.equals(action)) {
			// Releases everything without stopping the recorder or cropping, and returns
			// START_NOT_STICKY so the system does not restart the service.
			try {
				destroyMediaProjection();
				if (mVirtualDisplay != null) {
					mVirtualDisplay.release();
				}
				
				if (mMediaRecorder != null) {
					mMediaRecorder.reset();
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
			}catch (Exception e){
				Log.d("ACTION_ERROR",e.toString());
			}
			return START_NOT_STICKY;
		} else if (ACTION_STOP.equals(action) || TextUtils.isEmpty(action)) {
			try {
				// stop finalizes the output file before reset returns the recorder to its initial
				// state. If recording never started, stop throws and the catch logs it, but
				// stopScreenSharing below still runs.
				mMediaRecorder.stop();
				mMediaRecorder.reset();
				Log.v(TAG, "Stopping Recording");
				rect = (Rect) intent.getExtras().get("position");
			} catch (Exception e) {
				Log.d("alban",e.toString());
			}
			stopScreenSharing();
			return START_NOT_STICKY;
		}

		return START_STICKY;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Runs when the projection ends without this service stopping it. The projection field is
	 * cleared before stopScreenSharing, so destroyMediaProjection does not stop it a second time.
	 */
	private class MediaProjectionCallback extends MediaProjection.Callback {
		@Override
		public void onStop() {
			if (mMediaRecorder != null) {
				try {
					mMediaRecorder.stop();
					mMediaRecorder.reset();
					Log.v(TAG, "Recording Stopped");
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.getMessage());
				}
			}
			mMediaProjection = null;
			stopScreenSharing();
		}
	}

	private VirtualDisplay createVirtualDisplay() {
		// Needs a recorder already prepared with a surface video source, because getSurface is
		// only valid after prepare; the display renders at the screen density into that surface.
		return mMediaProjection.createVirtualDisplay("MainActiv",
				DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
				mMediaRecorder.getSurface(), null /*Callbacks*/, null
				/*Handler*/);
	}

	private void shareScreen(Intent intent) {
		// The first start creates and registers the projection; later starts reuse it and only
		// replace the virtual display.
		if (mMediaProjection == null) {
			mMediaProjectionCallback = new MediaProjectionCallback();
			int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
			mMediaProjection = mProjectionManager.getMediaProjection(resultCode, intent);
			mMediaProjection.registerCallback(mMediaProjectionCallback, null);
			mVirtualDisplay = createVirtualDisplay();
			mMediaRecorder.start();
			return;
		}
		if (mVirtualDisplay != null) {
			mVirtualDisplay.release();
		}
		mVirtualDisplay = createVirtualDisplay();
		mMediaRecorder.start();
	}


	private void loadFFMpegBinary() {
		try {
			if (ffmpeg == null) {
				Log.d(TAG, "ffmpeg : era nulo");
				// getInstance returns the library's shared instance; loadBinary then prepares the
				// binary asynchronously and reports through the handler.
				ffmpeg = FFmpeg.getInstance(this);
			}
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

				@Override
				public void onFailure() {

				}

				@Override
				public void onSuccess() {
					Log.d(TAG, "ffmpeg : correct Loaded");
				}
			});
		} catch (FFmpegNotSupportedException e) {
			Log.d(TAG, "EXception no controlada : " + e);
		}catch (Exception e)
		{
			Log.d(TAG, "EXception no controlada : " + e);
		}
	}

	/**
	 * Runs one FFmpeg command asynchronously; onFinish decides what follows. A 12-argument
	 * command, like the crop built in stopScreenSharing, ends the chain: the raw and intermediate
	 * files are deleted and fin.txt receives the text Completed. Any other length starts a crop of
	 * the lowerrate intermediate file using the absolute pixel fields of DoSignActivityBB.
	 */
	private void execFFmpegBinary(final String[] command) {
		try {
			ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
				// One flag per handler instance, so the outcome of one command does not carry over
				// to the next.
				boolean failed = false;

				@Override
				public void onFailure(String s) {
					failed = true;
					Log.d(TAG, "progressFAILED with output : " + s);
				}

				@Override
				public void onSuccess(String s) {
					Log.d(TAG, "progressSUCCESS with output : " + s);
				}

				@Override
				public void onProgress(String s) {
					Log.d(TAG, "progress : " + s);
				}

				@Override
				public void onStart() {
					Log.d(TAG, "progressStarted command : ffmpeg " + command);

				}

				@Override
				public void onFinish() {
					Log.d(TAG, "Finished command : ffmpeg " + command);
					ScreenRecorderService.this.finish = true;
					if (failed) {
						// A failed crop keeps the raw recording and writes no completion marker.
						return;
					}
					if (command.length != 12) {

						int x = DoSignActivityBB.left;
						int y = DoSignActivityBB.top;

						// Example: width 600, height 300, left 40, top 100 gives
						// crop=600:300:40:100, a 600x300 region whose top-left corner sits at (40,
						// 100).
						String cropFilter = "crop=" + DoSignActivityBB.width + ":" + DoSignActivityBB.height + ":" + x + ":" + y;
						String[] cropCommand = {"-y", "-i", file + "lowerrate.mp4", "-vf", cropFilter, "-threads", "5", "-preset", "ultrafast", "-strict", "-2", file + ".mp4"};
						execFFmpegBinary(cropCommand);
					} else {
						File newFile = new File(file);
						if (newFile.exists()) {
							newFile.delete();
						}

						File newFile2 = new File(file + "lowerrate.mp4");
						if (newFile2.exists()) {
							newFile2.delete();
						}

						FileOutputStream fos = null;
						// Fixed marker path, written only after a successful 12-argument command
						// and overwritten each time.
						File file_fin = new File(Utils.getPath("fin.txt",getApplicationContext()));
						try {
							fos = new FileOutputStream(file_fin);
							String dataRead = "Completed";

							// Writes bytes from the specified byte array to this file output stream
							fos.write(dataRead.getBytes(), 0, dataRead.getBytes().length);

						} catch (FileNotFoundException e) {
							e.printStackTrace();

						} catch (IOException ioe) {

							ioe.printStackTrace();

						} finally {

							// Close the file output stream
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException ioe) {
									ioe.printStackTrace();
								}
							}
						}

					}

				}
			});
		} catch (FFmpegCommandAlreadyRunningException e) {
			// The library refuses a new command while another is running; the command is then
			// dropped, with only this print to show it.
			System.out.println(e.toString());
		}
	}

	/**
	 * Crear instancia de objeto MediaRecorder
	 */
	private boolean initRecorder() {

		// Reuses an existing recorder by resetting it; a recorder released after an earlier failed
		// start is rebuilt here.
		try {
			if (mMediaRecorder != null) {
				mMediaRecorder.reset();
			} else {
				mMediaRecorder = null;
				mMediaRecorder = new MediaRecorder();
			}
			// MediaRecorder needs this order: source, then output format, then file, size and
			// encoder settings, then prepare. A call out of order throws, and the catch turns that
			// into a false result.
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mMediaRecorder.setOutputFile(file);
			mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setVideoEncodingBitRate(512000);
			mMediaRecorder.setVideoFrameRate(30);
			mMediaRecorder.setOrientationHint(0);
			mMediaRecorder.prepare();
		} catch (Exception e) {
			FADApplication.getInstance().getCameraServiceListener().onErrorRecorder(e);
			Log.e(TAG, "Error " + e.getMessage());
			return false;
		}

		return true;
	}

	private void stopScreenSharing() {
		// Returns early when no virtual display was ever created, since there is nothing to
		// release or crop.
		if (mVirtualDisplay == null) {
			return;
		}
		mVirtualDisplay.release();
		destroyMediaProjection();
		// Skipped when no raw file exists; otherwise the crop is posted one second later on a
		// handler of the current thread.
		if(new File(file).exists()){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					float x,y,width,height;
					// A positive pTop selects proportional coordinates scaled by the video size.
					// For example, pLeft 0.25, pTop 0.25, pWidth 0.5 and pHeight 0.5 at 1280x720
					// give crop=640.0:360.0:320.0:180.0, because float concatenation keeps the .0.
					// Otherwise the absolute pixel fields are used unchanged.
					if(DoSignActivityBB.pTop>0){
						x = DoSignActivityBB.pLeft*widthVideo;
						y = DoSignActivityBB.pTop*heightVideo;
						width = DoSignActivityBB.pWidth*widthVideo;
						height = DoSignActivityBB.pHeight*heightVideo;
					}else{
						x = DoSignActivityBB.left;
						y = DoSignActivityBB.top;
						width = DoSignActivityBB.width;
						height = DoSignActivityBB.height;
					}
					String cropFilter = "crop="+width+":"+ height+":"+ x +":"+ y;
					String[] command = {"-y", "-i", file, "-vf", cropFilter, "-threads", "5", "-preset", "ultrafast", "-strict", "-2", file + ".mp4"};

					execFFmpegBinary(command);


				}
			},1000);
		}
	}

	private void destroyMediaProjection() {
		if (mMediaProjection != null) {
			// Unregistering before stop keeps stop from calling MediaProjectionCallback.onStop,
			// which would run stopScreenSharing again.
			mMediaProjection.unregisterCallback(mMediaProjectionCallback);
			mMediaProjection.stop();
			mMediaProjection = null;
		}
		Log.i(TAG, "MediaProjection Stopped");
	}
}
