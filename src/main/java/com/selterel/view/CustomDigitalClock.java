/*
 * A TextView countdown driven by a Runnable that reposts itself on the view's Handler. Attaching
 * to a window starts the ticker and detaching stops it. Each tick works out the time left from the
 * wall clock, shows it, and fires each listener callback at most once per setEndTime. It then
 * schedules the next tick at the next whole second of uptime.
 */
package com.selterel.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时文字：显示到 setEndTime 所给时刻（毫秒）还剩的时间，每秒刷新，
 * 如 "1天02:03:04"、"02:03:04"，到点后显示 "00:00:00"。
 * 剩余不足五分钟时回调一次 remainFiveMinutes，到点时回调一次 timeEnd。
 */
public class CustomDigitalClock extends TextView {

	private static final long FIVE_MINUTES = 5 * 60 * 1000;
	private long endTime;
	private boolean fiveMinutesCalled;
	private boolean endCalled;
	private ClockListener mClockListener;
	private Handler mHandler = new Handler();
	private boolean mTickerStopped = true;

	private Runnable mTicker = new Runnable() {
		public void run() {
			// A tick that still runs after detach ends here without rescheduling.
			if (mTickerStopped)
				return;
			long remain = endTime - System.currentTimeMillis();
			// At zero the view shows 00:00:00 and keeps ticking; endCalled makes timeEnd fire only
			// once.
			if (remain <= 0) {
				setText("00:00:00");
				if (!endCalled) {
					endCalled = true;
					// The clock listener must be set before the end or the five-minute mark is
					// reached.
					mClockListener.timeEnd();
				}
			} else {
				// Seconds round down, so 1999 ms left shows 00:00:01.
				setText(format(remain / 1000));
				// This is also true on the very first tick when less than five minutes remain from
				// the start.
				if (remain <= FIVE_MINUTES && !fiveMinutesCalled) {
					fiveMinutesCalled = true;
					mClockListener.remainFiveMinutes();
				}
			}
			long now = SystemClock.uptimeMillis();
			// Aligns to the next whole second of uptime: at now = 12345 ms the next tick is posted
			// for 13000.
			mHandler.postAtTime(mTicker, now + (1000 - now % 1000));
		}
	};

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
		// Resetting both flags lets both callbacks fire again for the new end time.
		fiveMinutesCalled = false;
		endCalled = false;
	}

	public void setClockListener(ClockListener clockListener) {
		mClockListener = clockListener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mTickerStopped = false;
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		mHandler.removeCallbacks(mTicker);
	}

	private static String format(long seconds) {
		// For 93784 s: day is 1, hours are 7384 / 3600 = 2, minutes are 184 / 60 = 3, seconds are
		// 4, which gives 1天02:03:04.
		long day = seconds / 86400;
		String time = String.format("%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
		return day > 0 ? day + "天" + time : time;
	}

	public interface ClockListener {
		void timeEnd();

		void remainFiveMinutes();
	}
}
