/*
 * Lists saved dike inspection records grouped under month headers and opens a record when its row
 * is tapped. readDikeRecordsFromDatabase registers a completion listener on LoadDikeRecordTask,
 * then runs the task. On success the listener rebuilds the items list, putting a Section_Model
 * header before each run of records from a new month and year, and sets a fresh adapter. Tapping a
 * record row stores that record in AppData and asks the host activity, through the callback set in
 * onAttach, to handle event 8.
 */
package com.gallarel.app.dikeinspection.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.belrinix.dikeinspection.AppData;
import com.belrinix.dikeinspection.R;
import com.gallarel.app.dikeinspection.adapters.InspectionArchive_Adapter;
import com.gallarel.app.dikeinspection.asynctasks.LoadDikeRecordTask;
import com.gallarel.app.dikeinspection.interfaces.AsyncTaskCallbacks;
import com.gallarel.app.dikeinspection.interfaces.FragmentCallbacks;
import com.gallarel.app.dikeinspection.interfaces.Item;
import com.gallarel.app.dikeinspection.model.DikeRecordModel;
import com.gallarel.app.dikeinspection.model.Section_Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class InspectionArchive_fragment extends Fragment {

	private FragmentCallbacks callback;
	private ListView lvInspectionList;
	private ArrayList<Item> items;
	/**
	 * Label of the last header inserted, a month name plus year; it is reset on every load so the
	 * first record always gets a header.
	 */
	private String lastMonth = "";
	/**
	 * Maps Calendar.MONTH values, as the strings "0" to "11", to month names.
	 */
	private HashMap<String, String> monthmap;

	public InspectionArchive_fragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_inspectionarchive, null);
		init(v);
		listener(v);
		return v;
	}

	private void init(View v) {
		
		items = new ArrayList<Item>();
		
		monthmap = new HashMap<String, String>();

		monthmap.put("0", "January");
		monthmap.put("1", "February");
		monthmap.put("2", "March");
		monthmap.put("3", "April");
		monthmap.put("4", "May");
		monthmap.put("5", "June");
		monthmap.put("6", "July");
		monthmap.put("7", "August");
		monthmap.put("8", "September");
		monthmap.put("9", "October");
		monthmap.put("10", "November");
		monthmap.put("11", "December");
		
		lvInspectionList = (ListView) v
				.findViewById(R.id.inspectionarchivefrag_lvInspectionRecords);
	}

	private void listener(View v) {

		lvInspectionList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Section headers are not clickable
				if (!((Item) parent.getAdapter().getItem(position)).isSection()) {
					// The chosen record is shared through AppData so the screen opened by event 8
					// can read it.
					AppData.getAppDataInstance().setDikeRecordModel(
							(DikeRecordModel) parent.getAdapter().getItem(
									position));
					callback.onEventGenerated(8, null);
				}
			}

		});

	}

	public void readDikeRecordsFromDatabase() {
		lastMonth = "";
		// The listener is set through a static method and registered before the task starts, so
		// each load replaces any listener set earlier.
		LoadDikeRecordTask.setTaskCompleteListener(new AsyncTaskCallbacks() {

			@Override
			public <T> void onSuccess(T result) {
				ArrayList<Item> records = (ArrayList<Item>) result;
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				// The list is kept between loads, so old rows are dropped before it is rebuilt.
				if (!items.isEmpty())
					items.clear();
				for (Item record : records) {
					Calendar cal = Calendar.getInstance();
					cal.clear(Calendar.DAY_OF_MONTH);
					try {
						cal.setTime(format
								.parse(((DikeRecordModel) record).getDate()));
						System.out
								.println("Time is : "
										+ format.parse(((DikeRecordModel) record)
												.getDate())
										+ " "
										+ cal.get(Calendar.MONTH));
						// The parsed date's zero-based month picks the name, e.g. 2 gives "March".
						String month = monthmap.get("" + cal.get(Calendar.MONTH));

						int year = cal.get(Calendar.YEAR);
						cal.clear();
						// Insert a month section header whenever the month or its year changes
						if (!(month + " " + year).equals(lastMonth)) {
							Section_Model section = new Section_Model();
							section.setStrDate(month + " " + year);
							items.add(section);
							// Headers are compared only with the previous one, so records dated
							// March, March, April give "March Y", two records, "April Y", one
							// record; if months alternate, the same header is added again.
							lastMonth = month + " " + year;
						}
						items.add(record);
					} catch (ParseException e) {
						// A record whose date fails to parse is left out and gets no header.
						e.printStackTrace();
					}
				}
				// A new adapter is built on each load over the rebuilt list.
				lvInspectionList.setAdapter(new InspectionArchive_Adapter(
						getActivity(), items));
			}

			@Override
			public void onFailed() {
			}
		});
		new LoadDikeRecordTask(getActivity()).execute();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FragmentCallbacks, or this cast throws
		// ClassCastException.
		callback = (FragmentCallbacks) activity;
	}

}
