/*
 * A date picker dialog limited to the start..end range that opens on the shown date. Pressing OK
 * builds a Calendar for the picked day with every time field zero, passes it to the listener if
 * one is set, then dismisses; Cancel only dismisses. All three calendars must be non-null before
 * show(), because onCreate reads them.
 */
package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.byl.datepicker.wheelview.GetDateTimeListener;
import com.telvador.umi.R;

import java.util.Calendar;

/**
 * 日期选择框: 可选范围 start..end, 打开时停在 shown; 确定时把所选日期交给 GetDateTimeListener。
 * withTime: 调用方都传 false (只选日期)。
 */
public class DateTimePickerDialog extends Dialog {

	private Calendar startCalendar, showCalendar, endCalendar;
	private GetDateTimeListener listener;
	private DatePicker datePicker;

	public DateTimePickerDialog(Context context, boolean withTime,
			Calendar startCalendar, Calendar showCalendar, Calendar endCalendar) {
		// The style is always qr_dialog; withTime is not stored.
		super(context, R.style.qr_dialog);
		this.startCalendar = startCalendar;
		this.showCalendar = showCalendar;
		this.endCalendar = endCalendar;
	}

	/**
	 * Set it before OK is pressed; with no listener, OK just dismisses.
	 */
	public void setGetDateTimeListener(GetDateTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date_time_picker);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		// The bounds come from the calendars' millisecond times, so the picker cannot scroll
		// outside start..end.
		datePicker.setMinDate(startCalendar.getTimeInMillis());
		datePicker.setMaxDate(endCalendar.getTimeInMillis());
		// Calendar.MONTH and the DatePicker month are both zero-based, so the value passes
		// straight through.
		datePicker.init(showCalendar.get(Calendar.YEAR), showCalendar.get(Calendar.MONTH),
				showCalendar.get(Calendar.DAY_OF_MONTH), null);

		Button btn_ok = (Button) findViewById(R.id.dialog_button_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// clear() zeroes every field before set(), so the result is midnight of the picked
				// day with no leftover time from getInstance().
				c.clear();
				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				if (listener != null) {
					listener.getDateTime(c);
				}
				dismiss();
			}
		});
		Button btn_cancel = (Button) findViewById(R.id.dialog_button_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
