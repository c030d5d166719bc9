/*
 * Stand-in for the wheel date picker library's GetDateTimeListener: a date dialog reports the
 * picked date and time through it.
 */
package com.byl.datepicker.wheelview;

import java.util.Calendar;

public interface GetDateTimeListener {
	void getDateTime(Calendar c);
}
