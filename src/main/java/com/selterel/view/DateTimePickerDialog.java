/*
 * An AlertDialog with three NumberPickers for day, hour and minute around a starting time. The
 * constructor fixes day at the start date's midnight and labels date entries 0 to 730 as offsets
 * of −365 to +365 days from it. onClick rebuilds a time from that midnight, the chosen offset,
 * hour and minute, and passes its milliseconds to the listener.
 */
package com.selterel.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.selterel.mthumbstreet.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择框：日期（初始日期前后各一年）、时、分三个滚轮，点确定把所选时刻（毫秒）交给监听器
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private static final int DAYS = 365;
	private NumberPicker np_date;
	private NumberPicker np_hour;
	private NumberPicker np_minute;
	/** 初始时刻那一天的 0 点 */
	private Calendar day;
	private OnDateTimeSetListener mOnDateTimeSetListener;

	public DateTimePickerDialog(Context context, long date) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.pub_mydatedialog, null);
		setView(view);
		np_date = (NumberPicker) view.findViewById(R.id.np_date);
		np_hour = (NumberPicker) view.findViewById(R.id.np_hour);
		np_minute = (NumberPicker) view.findViewById(R.id.np_minute);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		// Cloned so that c keeps the initial hour and minute for the pickers below.
		day = (Calendar) c.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);

		// 第 DAYS 项是初始那天
		String[] dates = new String[DAYS * 2 + 1];
		// The E pattern adds the weekday name in the device locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd E");
		for (int i = 0; i < dates.length; i++) {
			Calendar d = (Calendar) day.clone();
			// Days are added through Calendar rather than as 86400000 ms, so each label stays on
			// the right local date across daylight-saving changes.
			d.add(Calendar.DAY_OF_YEAR, i - DAYS);
			dates[i] = format.format(d.getTime());
		}
		np_date.setMinValue(0);
		np_date.setMaxValue(dates.length - 1);
		np_date.setDisplayedValues(dates);
		np_date.setValue(DAYS);
		// With no wrap, scrolling past either end does not jump to the other end.
		np_date.setWrapSelectorWheel(false);
		np_hour.setMinValue(0);
		np_hour.setMaxValue(23);
		np_hour.setValue(c.get(Calendar.HOUR_OF_DAY));
		np_minute.setMinValue(0);
		np_minute.setMaxValue(59);
		np_minute.setValue(c.get(Calendar.MINUTE));

		// this handles the positive button, and AlertDialog closes the dialog after the click.
		setButton(BUTTON_POSITIVE, "确定", this);
		// A null listener means the negative button only closes the dialog.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		mOnDateTimeSetListener = listener;
	}

	/**
	 * 确定：所选日期的 时:分:00
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Calendar c = (Calendar) day.clone();
		// Value 366 gives one day after the start and value 0 gives 365 days before it.
		c.add(Calendar.DAY_OF_YEAR, np_date.getValue() - DAYS);
		c.set(Calendar.HOUR_OF_DAY, np_hour.getValue());
		c.set(Calendar.MINUTE, np_minute.getValue());
		// The listener must be set before the user taps 确定.
		mOnDateTimeSetListener.OnDateTimeSet(this, c.getTimeInMillis());
	}

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}
}
