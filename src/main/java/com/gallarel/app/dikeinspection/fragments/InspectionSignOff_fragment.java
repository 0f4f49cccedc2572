/*
 * Sign-off screen where the inspector writes a summary and draws a signature before the record is
 * finished. The Done button needs a network connection; offline it offers a shortcut to the Wi-Fi
 * settings. When AddRecord_fragment_new.doWishToSendEmailReport is false, a dialog asks whether to
 * send the report now: No deletes the current record with its observations and pictures and
 * returns to the view pager, while Yes, like a true flag, copies summary and signature into
 * AppData and raises event 11. finalSubmit writes the record to the DikeRecord table, then resets
 * shared state in AppData and AddRecord_fragment_new.
 */
package com.gallarel.app.dikeinspection.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrinix.dikeinspection.AppData;
import com.belrinix.dikeinspection.MainActivity;
import com.belrinix.dikeinspection.R;
import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.interfaces.DialogCallback;
import com.gallarel.app.dikeinspection.interfaces.FragmentCallbacks;
import com.gallarel.app.dikeinspection.model.DikeRecordModel;
import com.gallarel.app.dikeinspection.util.DialogClass;
import com.gallarel.app.dikeinspection.util.NetworkReachability;

import dev.dworks.libs.asignature.SignatureView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InspectionSignOff_fragment extends Fragment {

	private boolean shouldClear;

	private Button btnDone;
	private EditText etInspectionSummary;
	private SignatureView svSignature;

	private FragmentCallbacks callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_signoff, null);
		init(v);
		listener(v);
		return v;
	}

	private void listener(View v) {
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both report paths need the network, so the connection is checked before anything
				// is stored or deleted.
				if (NetworkReachability.isOnline(getActivity())) {
					if (!AddRecord_fragment_new.doWishToSendEmailReport) 

					{

						new AlertDialog.Builder(getActivity())
								.setCancelable(false)
								.setMessage(
										"Thank you for using the app. Do you wish to send the report right now?")
								.setNegativeButton("No",new DialogInterface.OnClickListener() {
										
										@Override
											public void onClick(
											DialogInterface dialog,
											int which) {
										// Declining drops the unsaved inspection: the row for
										// AppData.currentRecordId and its observation rows are
										// removed, then allowUpdate is set and event 1 returns to
										// the view pager.
										deleteRecordAndObservations();					
										AppData.allowUpdate = true;
										callback.onEventGenerated(1, MainActivity.VIEW_PAGER_FRAGMENT);
									}

								})
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Summary and signature go into AppData first so the
												// handler of event 11 can read them.
												storeInspectionSummaryInAppData();
												storeSignatureBitmapInAppData();

												callback.onEventGenerated(11,
														null);
											}
										}).show();
					} else {
						storeInspectionSummaryInAppData();
						storeSignatureBitmapInAppData();
						callback.onEventGenerated(11, null);
						}
				} else {
					// Only the OK callback acts, opening the Wi-Fi settings; cancel leaves the
					// user on this screen.
					DialogCallback wifiSettingsCallback = new DialogCallback() {

						@Override
						public void onOkButtonClicked(String[] value) {

							startActivity(new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS));
						}

						@Override
						public void onCancelButtonClicked() {

						}
					};
					// The listener is set statically before the dialog is created so the buttons
					// reach this callback.
					DialogClass.setDialogListener(wifiSettingsCallback);

					DialogClass
							.createAlertDialogWithCallback(getActivity(),
									"Sorry!",
									"We notice that you have switched off your network.Please turn on network from settings and try again.",
									"Cancel", "OK");

				}
			}
		});
	}

	private void init(View v) {
		btnDone = (Button) v.findViewById(R.id.fragmentsignoff_btnDone);
		etInspectionSummary = (EditText) v
				.findViewById(R.id.fragmentsignoff_etInspectionSummary);
		svSignature = (SignatureView) v
				.findViewById(R.id.fragmentsignoff_signature);
	}

	/**
	 * Builds one DikeRecord row from the AppData model plus the typed summary and the signature
	 * bytes, marks it saved, then either updates the newest row or inserts a new one.
	 */
	private void updateRecord() {
		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		dh.openDataBase();
		DikeRecordModel model = AppData.getAppDataInstance()
				.getDikeRecordModel();
		ContentValues cv = new ContentValues();
		cv.put("dikeAuthority", model.getDikeAuthority());
		cv.put("dikeName", model.getDikeName());
		cv.put("inspectorName", model.getInspectorName());
		cv.put("date", model.getDate());
		cv.put("inspectorComments",
				model.getInspectorComments());
		cv.put("inspectorObservation",
				model.getInspectorObservation());
		cv.put("inspectorRecommendation",
				model.getInspectorRecommendation());
		cv.put("inspectionSummary", etInspectionSummary
				.getText().toString());
		System.out.println("Inspection summary for current record : "
				+ etInspectionSummary.getText().toString());
		cv.put("signature", svSignature.capture());
		cv.put("isSaved", "true");

		// start code for timestamp

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// The date is turned into epoch milliseconds at midnight in the device time zone; if
			// parsing fails the timestamp column is left out of the row.
			Date date = sdf.parse(model.getDate());
			System.out.println("Date : " + date.getTime());
			cv.put("timestamp", date.getTime());
		} catch (Exception ex) {

		}
		// end code for timestamp
		Log.v("DikeRecord Row Count  :  ",
				"" + getCount("DikeRecord"));
		// An extra row means the current record was already inserted, so update the latest one
		if (getCount("DikeRecord") > AddRecord_fragment_new.intRecordRowCount) {

			// The query returns at most the highest _id, and record_id stays 0 when no row comes
			// back.
			int record_id = 0;

			Cursor cur = dh
					.rawQuery("SELECT _id FROM DikeRecord ORDER BY _id DESC LIMIT 1",
							null);

			if (cur != null) {
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					record_id = cur.getInt(cur.getColumnIndex("_id"));
					Log.v("Record Id of last recorded DikeRecord  :  ",
							"" + record_id);
				}
				cur.close();
			}
			String where = "_id = ?";
			String[] whereArgs = { String.valueOf(record_id) };
			// Example: with intRecordRowCount at 4, a table of 5 rows updates the row with the
			// highest _id, 4 rows inserts a new one, and fewer rows writes nothing.
			dh.updateAll("DikeRecord", cv, where, whereArgs);
		} else if (getCount("DikeRecord") == AddRecord_fragment_new.intRecordRowCount) {
			dh.insert("DikeRecord", cv);
		}
		// The counter grows after every call, whichever branch ran.
		AddRecord_fragment_new.intRecordRowCount++;

	}

	/**
	 * Counts rows by selecting the whole table and reading the cursor size; the database is opened
	 * first.
	 */
	private int getCount(String tablename) {

		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		String countQuery = "SELECT  * FROM " + tablename;

		dh.openDataBase();

		Cursor cursor = dh.rawQuery(countQuery, null);
		int cnt = cursor.getCount();

		cursor.close();
		return cnt;
	}

	public void deleteRecordAndObservations() {

		// Works on the record id held in AppData, which must be a numeric string since
		// deleteRecord parses it.
		deleteRecord(String.valueOf(AppData.currentRecordId));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (FragmentCallbacks) activity;
	}

	/**
	 * Removes the record row, then each observation listed in AppData.observationCountList with
	 * its pictures, all keyed by this record id.
	 */
	private void deleteRecord(String record_id) {
		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		dh.openDataBase();
		dh.deleteData("DikeRecord", "_id=?",
				new String[] { record_id });
		for (int i = 0; i < AppData.observationCountList.size(); i++) {
			deleteObservationRecord(
					String.valueOf(AppData.observationCountList.get(i)),
					Integer.parseInt(record_id));
		}
	}

	private void deleteObservationRecord(String observation_id, int record_id) {

		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		dh.openDataBase();
		// The observation row is deleted only if it exists, but its pictures are checked
		// separately, so they are removed even when the row is gone.
		if (ifObservationRecordExist(String.valueOf(record_id), observation_id)) {
			dh.deleteData(
					"Observation_records",
					"record_id=? AND observation_number=?",
					new String[] { String.valueOf(record_id), observation_id });
		}
		// Observations with no entry in observationPictList have no pictures and are skipped.
		if (AppData.observationPictList.get(Integer.valueOf(observation_id)) != null) {
			for (int i = 0; i < AppData.observationPictList.get(Integer.valueOf(observation_id))
					.size(); i++) {
				deletePicture(
						observation_id,
						String.valueOf(AppData.observationPictList.get(
								Integer.valueOf(observation_id)).get(i)), record_id);
			}
		}
	}

	/**
	 * True when at least one Observation_records row matches both the record id and the
	 * observation number.
	 */
	private boolean ifObservationRecordExist(String record_id,
			String observation_number) {

		boolean isExist = false;
		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		dh.openDataBase();
		Cursor cur = dh
				.rawQuery(
						"SELECT * FROM Observation_records WHERE record_id=? AND observation_number=?",
						new String[] { record_id, observation_number });
		if (cur != null) {
			if (cur.getCount() > 0) {
				isExist = true;
			}
			cur.close();
		}
		Log.v("Does observation record exist : ", "" + isExist);
		return isExist;
	}

	/**
	 * Deletes the one picture row matching record, observation and picture ids.
	 */
	private void deletePicture(String observation_id, String picture_id,
			int record_id) {

		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		dh.openDataBase();
		dh.deleteData("Observation_pictures",
				"record_id=? AND observation_id=? AND picture_id=?",
				new String[] { String.valueOf(record_id), observation_id,
						picture_id });
	}

	/**
	 * The record is written first; the flags are reset afterwards so the next inspection starts as
	 * a new record with zero observations, then event 1 returns to the view pager.
	 */
	public void finalSubmit(){
		System.out.println("final submit method entered");
		updateRecord();
		AppData.isNewRecord = true;
		AppData.allowUpdate = false;
		AddRecord_fragment_new.intObservationCount = 0;
		callback.onEventGenerated(1, MainActivity.VIEW_PAGER_FRAGMENT);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**  This method will store signature bitmap in AppData class  */
	private void storeSignatureBitmapInAppData() {
		// The signature view's captured bytes are decoded into a Bitmap; capture is called once
		// for the data and once for its length.
		AppData.getAppDataInstance().setBmSignature(
				BitmapFactory.decodeByteArray(svSignature.capture(), 0,
						svSignature.capture().length));
	}

	/**  This method will store inspection summary in AppData class */
	private void storeInspectionSummaryInAppData() {
		// Holds the summary text as typed, possibly empty.
		AppData.strInspectionSummary = etInspectionSummary.getText()
				.toString();
	}
}
