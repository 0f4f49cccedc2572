/*
 * Shows a date picker that opens on today's date and hands the chosen date back to the fragment
 * that opened it. When AddRecord_fragment_new.DATE_TYPE is "present", no date after today can be
 * picked. onDateSet turns the picked values into a zero-padded year-month-day string and passes it
 * to the target fragment, which must be an AddRecord_fragment_new or the cast throws
 * ClassCastException.
 */
package com.gallarel.app.dikeinspection.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment implements
		OnDateSetListener {

	private int year;
	private int month;
	private int day;
	private String date;
	private String year_new;
	private String month_new;
	private String day_new;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Seed the dialog with today; Calendar.MONTH is zero-based, which is also what
		// DatePickerDialog expects.
		final Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// Create a new DatePickerDialog instance and return it
        DatePickerDialog dialog=	new DatePickerDialog(getActivity(), this, year, month, day);
        
        Calendar calendar = Calendar.getInstance();
		// The cap is the moment the dialog is built, so today itself stays selectable.
		if(AddRecord_fragment_new.DATE_TYPE.equals("present")){
			dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
		}else if(AddRecord_fragment_new.DATE_TYPE.equals("target")){
			
			
		}
        return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int selectedYear,
			int selectedMonth, int selectedDay) {

		this.year = selectedYear;
		// The picker reports months zero-based, so one is added: March arrives as 2 and is kept as
		// 3.
		this.month = selectedMonth + 1;
		System.out.println("MONTH" + month);
		this.day = selectedDay;
		
		
		day_new = String.valueOf(day);
		
		month_new = String.valueOf(month);
		System.out.println("MONTH---month_new"+month_new);
		
		// Single digits are padded to two characters so the string matches yyyy-MM-dd: day 7
		// becomes "07", while 12 stays "12".
		if(day < 10)	{
			
			day_new = "0"+day_new;
			
		}else {
			
			day_new = String.valueOf(day);
		}
		
		// Same padding for the month: 3 becomes "03", 11 stays "11".
		if(month < 10)	{
			
			month_new = "0"+month_new;
			System.out.println("month_newif"+month_new);
		}else{
			
			month_new = String.valueOf(month);
			System.out.println("month_newif"+month_new);
		}

		year_new = String.valueOf(year);

		// With year Y, month 3 and day 7 this gives "Y-03-07", the form the archive and sign-off
		// screens parse back with yyyy-MM-dd.
		date = year_new + "-" + month_new + "-" + day_new;

		System.out.println("Time Set : " + date);
		((AddRecord_fragment_new) getTargetFragment()).onDateSetListener(date);

	}
}
