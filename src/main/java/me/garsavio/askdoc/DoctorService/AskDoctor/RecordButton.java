/*
 * Press-and-hold button that records microphone audio into a temporary file and reports progress
 * and results through RecordListener. Touch down shows the overlay and bar indicator and starts a
 * MediaRecorder. Dragging outside switches to cancel colours. Lifting inside finishes the
 * recording; lifting outside or a cancel event discards it. While recording, ObtainDecibelThread
 * posts elapsed seconds and peak amplitude to ShowVolumeHandler, which shows a countdown from
 * ALERT_TIME, stops at MAX_TIME and maps amplitude to a level. Call setIndicator and
 * setInputBottomBarIndicator before any touch, because the touch paths use both views without null
 * checks.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.matdoctor.R;

public class RecordButton extends Button {

	/**
	 * Number of volume levels; the handler clamps levels to 0..VOLUME_LEVEL-1.
	 */
	private static final int VOLUME_LEVEL = 8;
	private static int MAX_TIME = 60; // 60 seconds
	/**
	 * From this second on, the tip shows the remaining seconds in red.
	 */
	private static int ALERT_TIME = 50;

	private static final int MSG_TIME = 5;
	/**
	 * Decibel values from MIN_VOLUM_DB to MAX_VOLUM_DB are spread across the volume levels.
	 */
	private static final int MAX_VOLUM_DB = 42;
	private static final int MIN_VOLUM_DB = 15;
	/**
	 * A recording shorter than this many milliseconds is deleted and reported as an error.
	 */
	private static final int MIN_INTERVAL_TIME = 2 * 1000;

	private MediaRecorder mMediaRecorder;
	private ObtainDecibelThread thread;
	private Handler volumeHandler;
	private String mFileName = null;

	/**
	 * Read by the level thread and the handler to work out elapsed seconds.
	 */
	private long startTime;

	private View mRecordTipView;
	private View mImputBottomBarIndicatorView;

	@ViewBinding(idStr = "record_textview_tip")
	private TextView mTipView;

	@ViewBinding(idStr = "record_textview_second")
	private TextView mSecondView;

	/**
	 * Set once the countdown is showing, so ACTION_MOVE stops overwriting the tip text;
	 * stopRecording clears it.
	 */
	private boolean mIsShowTime = false;
	private RecordListener mListener;

	public RecordButton(Context context) {
		super(context);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		volumeHandler = new ShowVolumeHandler();
	}

	public void setSavePath(String path) {
		mFileName = path;
	}

	public int getVolumeLevel() {
		return VOLUME_LEVEL;
	}

	public void setRecordListener(RecordListener listener) {
		mListener = listener;
	}

	/**
	 * mTipView and mSecondView stay null until this runs, because they are bound from the inflated
	 * overlay, not from the button.
	 */
	public void setIndicator(ViewGroup parent) {
		mRecordTipView = LayoutInflater.from(getContext()).inflate(
				R.layout.audio_record_indicator, null);
		mRecordTipView.setVisibility(View.INVISIBLE);
		mRecordTipView.setClickable(true);

		ViewGroup.LayoutParams params = mRecordTipView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		} else {
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			params.height = ViewGroup.LayoutParams.FILL_PARENT;
		}
		mRecordTipView.setLayoutParams(params);

		parent.addView(mRecordTipView);
		ViewBinder.bindView(mRecordTipView, this);
	}

	public void setInputBottomBarIndicator(View view) {
		mImputBottomBarIndicatorView = view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Every event returns true, so after ACTION_DOWN the button keeps receiving the move and
		// up events of the same gesture.
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			Log.e("DEBUG, action", "down");
			setText(R.string.record_button_release_to_cancel);
			updateButtonColor(false, false);
			startRecord();
			break;
		}

		case MotionEvent.ACTION_UP: {
			Log.e("DEBUG, action", "up");
			setText(R.string.record_button_press_to_start);
			updateButtonColor(true, false);
			// A visible overlay means a recording is under way. After a failed start the overlay
			// is hidden, so lifting the finger only resets the button.
			if (mRecordTipView.getVisibility() == View.VISIBLE) {
				if (isInside(event)) {
					finishRecord();
				} else {
					cancelRecord();
				}
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			Log.e("DEBUG, action", "move");
			// Drag feedback is updated only while a recorder exists.
			if (mMediaRecorder != null) {
				if (isInside(event)) {
					if (!mIsShowTime)
						mTipView.setText(R.string.record_tip_move_up_to_delete);

					mRecordTipView.setBackgroundColor(getResources().getColor(
							R.color.record_button_tip_normal_bg));
					mImputBottomBarIndicatorView.setBackgroundColor(getResources().getColor(
							R.color.record_button_tip_normal_bg));

					updateButtonColor(false, false);

				} else {
					if (!mIsShowTime)
						mTipView.setText(R.string.record_tip_release_to_delete);

					mRecordTipView.setBackgroundColor(getResources().getColor(
							R.color.record_button_tip_cancel_bg));

					mImputBottomBarIndicatorView.setBackgroundColor(getResources().getColor(
							R.color.record_button_tip_cancel_bg));

					updateButtonColor(false, true);

				}
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			Log.e("DEBUG, action", "cancel");
			cancelRecord();
			setText(R.string.record_button_press_to_start);
			updateButtonColor(true, false);
			break;
		}
		}
		return true;
	}

	private void startRecord() {
		mRecordTipView.setVisibility(View.VISIBLE);
		mImputBottomBarIndicatorView.setVisibility(View.VISIBLE);

		if (mListener != null) {
			mListener.onStartRecord();
		}

		try {
			// Each recording gets a new temp file. If none can be made, the path is cleared and
			// abortRecording reports an error.
			File audioFile = FileUtils.getTempAudioFile();
			setSavePath(audioFile.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			mFileName = null;
			abortRecording();
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Set before the recorder starts too, so the level thread's first tick never
				// counts from the previous (or zero) start and ends the recording at once.
				startTime = System.currentTimeMillis();
				startRecording();
				startTime = System.currentTimeMillis();
			}
		}).run();
	}

	private void finishRecord() {
		stopRecording();

		setText(R.string.record_button_press_to_start);
		updateButtonColor(true, false);
		mRecordTipView.setVisibility(View.INVISIBLE);
		mImputBottomBarIndicatorView.setVisibility(View.INVISIBLE);

		// For example, a 1500 ms press is under 2000 ms, so the file is deleted and the listener
		// gets duration 1 (1500/1000) with isError true.
		long intervalTime = System.currentTimeMillis() - startTime;
		if (intervalTime < MIN_INTERVAL_TIME) {
			Toast.makeText(getContext(), "时间太短！", Toast.LENGTH_SHORT).show();
			if (!TextUtils.isEmpty(mFileName)) {

				File file = new File(mFileName);
				if (file.exists()) {
					file.delete();
				}
			}
			if (mListener != null) {
				mListener.onFinishedRecord(mFileName, (int) intervalTime / 1000, true);
			}
		} else {
			File file = new File(mFileName);
			// A long enough recording counts only if the file exists and is not empty; otherwise
			// the listener gets "" and 0 with an error.
			if (file.exists() && file.length() != 0) {
				if (mListener != null) {
					mListener.onFinishedRecord(mFileName, (int) intervalTime / 1000, false);
				}
			} else {
				if (mListener != null) {
					mListener.onFinishedRecord("", 0, true);
				}
				Toast.makeText(getContext(), "录音出现未知错误", Toast.LENGTH_LONG).show();
			}
		}

	}

	private void cancelRecord() {
		stopRecording();
		mRecordTipView.setVisibility(View.INVISIBLE);
		mImputBottomBarIndicatorView.setVisibility(View.INVISIBLE);
		Toast.makeText(getContext(), "取消录音！", Toast.LENGTH_SHORT).show();
		// mFileName is empty when no temp file could be created, and new File(null) throws
		// NullPointerException.
		if (!TextUtils.isEmpty(mFileName)) {
			File file = new File(mFileName);
			file.delete();
		}
		if (mListener != null) {
			// A cancel always reports an empty path, zero duration and an error.
			mListener.onFinishedRecord("", 0, true);
		}
	}

	private void startRecording() {
		// MediaRecorder needs this order: source, format, encoder and output file, then prepare
		// and start.
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mMediaRecorder.setOutputFile(mFileName);
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			abortRecording();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			abortRecording();
			return;
		}

		// The polling thread starts only after the recorder has started.
		thread = new ObtainDecibelThread();
		thread.start();
	}

	/**
	 * Releases a recorder that was only partly set up, hides both indicators and reports failure
	 * to the listener.
	 */
	private void abortRecording() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		mRecordTipView.setVisibility(View.INVISIBLE);
		mImputBottomBarIndicatorView.setVisibility(View.INVISIBLE);
		if (mListener != null) {
			mListener.onFinishedRecord("", 0, true);
		}
	}

	private void stopRecording() {
		// The thread is told to stop first. It also reads mMediaRecorder after each sleep and
		// exits once that is null.
		if (thread != null) {
			thread.exit();
			thread = null;
		}

		if (mMediaRecorder != null) {
			try {
				// stop throws a RuntimeException when no audio was captured, e.g. right after
				// start; the recorder is still released in finally.
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
			} finally {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
		mIsShowTime = false;
	}

	@SuppressLint("HandlerLeak")
	private class ShowVolumeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TIME && msg.obj != null) {
				Integer second = (Integer) msg.obj;
				// Remaining time, e.g. second 52 gives "8".
				String showTime = "" + (MAX_TIME - second);
				mSecondView.setText(Integer.toString(second));

				// At MAX_TIME, finishRecord stops the thread and the recorder the same way as
				// lifting the finger inside.
				if (second >= MAX_TIME) {
					finishRecord();
				} else if (second >= ALERT_TIME) {
					mIsShowTime = true;
					Spannable span = new SpannableString(showTime);
					span.setSpan(new ForegroundColorSpan(Color.RED), 0, showTime.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					mTipView.setText(span);
				}

			} else {
				try {
					int volum = msg.what;
					if (volum != 0) {
						// An amplitude of 0 is skipped because its log is negative infinity. For
						// example, 1000 gives 10*log10(1000) = 30 dB, and (30-15)*8/27 = 4.
						int db = (int) (10 * Math.log(volum) / Math.log(10));
						System.err.println(db);
						int level = (db - MIN_VOLUM_DB) * VOLUME_LEVEL / (MAX_VOLUM_DB - MIN_VOLUM_DB);
						// For example, 100000 gives 50 dB, so (35*8)/27 = 10, which is clamped to
						// 7. Anything under 15 dB becomes 0.
						if (level < 0)
							level = 0;
						else if (level >= VOLUME_LEVEL)
							level = VOLUME_LEVEL - 1;

						if (mListener != null) {
							long intervalTime = System.currentTimeMillis() - startTime;
							mListener.onRecording((int) (intervalTime / 1000), level);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class ObtainDecibelThread extends Thread {
		/**
		 * volatile so that a call to exit from the UI thread is seen by the loop.
		 */
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				long time = System.currentTimeMillis();
				int second = (int) (time - startTime) / 1000;
				Message msg = new Message();
				msg.what = MSG_TIME;
				msg.obj = second;
				volumeHandler.sendMessage(msg);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A local copy, so the recorder cannot become null between the check and the
				// getMaxAmplitude call if stopRecording clears the field meanwhile.
				MediaRecorder recorder = mMediaRecorder;
				if (recorder == null || !running) {
					break;
				}
				int volum;
				try {
					// getMaxAmplitude returns the peak since the previous call. A
					// RuntimeException, e.g. from a released recorder, ends polling.
					volum = recorder.getMaxAmplitude();
				} catch (RuntimeException e) {
					break;
				}
				volumeHandler.sendEmptyMessage(volum);
			}

		}
	}

	/**
	 * onFinishedRecord gets "" and 0 with isError true on cancel, failed start or an empty file.
	 * It gets the real path with isError true when the recording is too short.
	 */
	public interface RecordListener {
		void onStartRecord();

		void onRecording(int current, int level);

		void onFinishedRecord(String filePath, int duration, boolean isError);
	}

	/**
	 * The bounds are strict, so a touch exactly on an edge, such as x == 0, counts as outside.
	 */
	private boolean isInside(MotionEvent event) {
		if (event.getX() > 0 && event.getX() < getWidth() && event.getY() > 0
				&& event.getY() < getHeight()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * isUp takes priority; isLeave only matters while the finger is down.
	 */
	private void updateButtonColor(boolean isUp, boolean isLeave) {
		if (isUp) {
			setBackgroundResource(R.drawable.input_bottom_bar_record_button_bg);
		} else {
			if (isLeave) {
				setBackgroundResource(R.drawable.input_bottom_bar_record_button_cacel_bg);
			} else {
				setBackgroundResource(R.drawable.input_bottom_bar_record_button_pressed_bg);
			}
		}
	}

}
