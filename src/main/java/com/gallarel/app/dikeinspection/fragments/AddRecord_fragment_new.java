/*
 * Drives a dike inspection form and saves each edit to the local SQLite database as it happens.
 * The inspector picks a dike authority and then a dike name from lists that async tasks load. The
 * inspector fills in a first observation and may add more observation blocks, which are inflated
 * at runtime and numbered from 2 upward. Focus loss and picks call setRecordFieldValues, which
 * inserts or updates the newest DikeRecord row. They also call
 * insertValueIntoObservationRecordTable, which inserts or updates the Observation_records row
 * keyed by that newest record id and the observation number. generatePdf chains two background
 * loads, writes a KML file, posts HTML for a PDF on a worker thread, and lets the Handler mail
 * both files from the UI thread.
 */
package com.gallarel.app.dikeinspection.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrinix.dikeinspection.AppData;
import com.belrinix.dikeinspection.MainActivity;
import com.belrinix.dikeinspection.BounceScrollView;
import com.belrinix.dikeinspection.R;
import com.github.mrengineer13.snackbar.SnackBar;
import com.gallarel.app.dikeinspection.asynctasks.LoadDatabaseValuesTask;
import com.gallarel.app.dikeinspection.asynctasks.LoadDikeAuthorityValues;
import com.gallarel.app.dikeinspection.asynctasks.LoadDikeNames;
import com.gallarel.app.dikeinspection.asynctasks.LoadObservationDetailsTask;
import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.interfaces.AsyncTaskCallbacks;
import com.gallarel.app.dikeinspection.interfaces.DialogCallback;
import com.gallarel.app.dikeinspection.interfaces.DialogFragmentCallbacks;
import com.gallarel.app.dikeinspection.interfaces.FragmentCallbacks;
import com.gallarel.app.dikeinspection.model.DikeRecordModel;
import com.gallarel.app.dikeinspection.model.Observations_Model;
import com.gallarel.app.dikeinspection.util.DialogClass;
import com.gallarel.app.dikeinspection.util.HttpMethods;
import com.gallarel.app.dikeinspection.util.RawHtmlNew;
import com.gallarel.app.dikeinspection.util.RawKml;
import com.gallarel.app.dikeinspection.util.SharedPreferenceKeys;
import com.gallarel.app.dikeinspection.util.SharedPreferenceUtility;
import com.gallarel.app.dikeinspection.util.WordSorter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements DialogFragmentCallbacks so that the DatePickerFragment shown as its child, with this
 * fragment as target, can hand the picked date back through onDateSetListener.
 */
public class AddRecord_fragment_new extends Fragment implements DialogFragmentCallbacks {

	/**
	 * These TextViews act as pickers: tapping one opens a list dialog and does not open the
	 * keyboard.
	 */
	private TextView etDikeAuthority, etDikeName, etObservations, tvTargetDate;

	/**
	 * Cached list contents; an empty or null list makes the next tap load it from the database
	 * first.
	 */
	private ArrayList<String> dikeAuthorityNames,dikeNames, observations;

	/**
	 * Maps each authority name to its id, as returned by LoadDikeAuthorityValues; the id of
	 * selectedAuthority is what loadDikeNames queries with.
	 */
	private HashMap<String,String> dikeauthoritymap;

	/**
	 * Last authority picked in the dialog; a dike name list can be loaded only after this is set.
	 */
	private  String selectedAuthority;

	/**
	 * Static snapshot of the first observation's form fields, refreshed by setRecordFieldValues
	 * and read by the save paths for observation 1, so those paths save what was captured at the
	 * last refresh.
	 */
	private static String strDikeAuthority, strDikeName, strDate, strComment,
	strObservation, strRecommend, strInspectorName;

	/**
	 * Request code passed with the image capture intent in openDeviceCamera.
	 */
	public static final int CAMERA_REQUEST = 1;

	private EditText etComments, etRecommendations;

	private Button btnAddObservations, btnAddRecord;

	private TextView tvDate;

	/**
	 * The TextView that the next target date goes into; it is set just before the picker opens,
	 * because the picker only returns a string.
	 */
	private static TextView obs_tvTargetDates;

	private LinearLayout llCamera, llObservationsContainer, llTargetDate,llGps;

	private FragmentCallbacks callback;

	/**
	 * True while the inspection date is being picked and false for a target date;
	 * onDateSetListener uses it to route the result.
	 */
	private boolean isTvDateClicked;

	private RelativeLayout rlPrelimLayout;

	private TextView tvInspectorName;
	/**
	 * intRecordRowCount is the DikeRecord row count taken when a new record starts;
	 * insertValueIntoRecordTable compares the live count against it to choose between insert and
	 * update.
	 */
	public static int intRecordRowCount, intObservationsRowCount;
	/**
	 * Set to "present" or "target" before each date picker is shown.
	 */
	public static String DATE_TYPE = "";
	/**
	 * Highest number given so far to an observation block; the fixed first observation is 1, so
	 * added blocks start at 2.
	 */
	static int intObservationCount = 1;
	/**
	 * Number of observations on screen, counting the first one; used to tell when every added
	 * block has been removed.
	 */
	private static int intRemainingObservation = 1;

	/**
	 * Observation number to block view; its size is copied to AppData.viewmapCount after each add.
	 */
	private HashMap<Integer, View> viewmap;
	private ArrayList<View> viewlist;

	private LocationManager manager;

	private BounceScrollView bsv;

	private TextView tvIntroductoryMessage,obs_tvGps; // welcome message shown to the inspector

	private SnackBar mSnackBar;

	/**
	 * Labels of the added blocks in screen order; each tag holds the number currently displayed,
	 * which can differ from the block's row number after removals.
	 */
	private ArrayList<TextView> tvCountList;

	private SmoothProgressBar spb;

	public static boolean doWishToSendEmailReport = false;	//keep a check on whether inspector has clicked Email DikeInspectionReport
	ProgressDialog pd;

	/**
	 * Written by the PDF worker thread and read by the Handler after it gets message 0.
	 */
	private File pdf,kml;

	/**
	 * Handler() binds to the looper of the thread that creates the fragment, so the messages from
	 * the PDF worker thread are handled there; 0 means the PDF was built and 1 means any stage
	 * failed.
	 */
	private Handler handler= new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			if(msg.what==0)
			{

				// kml was set by generateHtml before any success message can arrive, so both Uris
				// are built from files just written.
				ArrayList<Uri> urilist= new ArrayList<Uri>();
				urilist.add(Uri.fromFile(pdf));
				urilist.add(Uri.fromFile(kml));

				// Event 13 is reported with false on both outcomes, after generatePdf reported it
				// with true.
				callback.onEventGenerated(13, false);

				// Empty address and body; only the subject and the two attachments are filled.
				sendMail("","Dike Inspection Report","",urilist);

			}
			else if(msg.what==1)
			{
				callback.onEventGenerated(13, false);

				DialogClass.createAlertDialog(getActivity(), "Sorry!", "Couldn't create Pdf and Kml. Please try again", "OK");

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so layout params on the root of addrecord_fragment are not
		// applied.
		View v = inflater.inflate(R.layout.addrecord_fragment, null);

		// init must run first: the listeners attached in listener refer to views found in init.
		init(v);
		listener(v);
		return v;

	}

	private void init(View v) {
		// Makes sure the database exists before getCount queries it.
		openDatabase();
		// The counter is static and outlives a fragment instance, so it is reset to 1 each time
		// the view is built.
		intObservationCount = 1;
		// Only a new record takes a fresh baseline; otherwise the old baseline is kept, so later
		// saves keep updating the record already begun.
		if (AppData.isNewRecord)
		{
			intRecordRowCount = getCount("DikeRecord");
		}	
		Log.v("Record Count : ", intRecordRowCount + "");
		tvCountList = new ArrayList<TextView>();
		tvIntroductoryMessage = (TextView) v.findViewById(R.id.tvIntroduction);
		
		// Runs after tvIntroductoryMessage is found, because both branches write to it.
		setInspectorName();

		dikeAuthorityNames = new ArrayList<String>();
		dikeNames = new ArrayList<String>();
		observations = new ArrayList<String>();

		btnAddRecord = (Button) v.findViewById(R.id.fragmentaddrecord_btnAddRecord);
		btnAddObservations = (Button) v.findViewById(R.id.fragmentaddrecord_btnAddObservations);
		bsv =(BounceScrollView)v.findViewById(R.id.bsvAddRecordLayout);

		etDikeAuthority = (TextView) v.findViewById(R.id.fragmentaddrecord_etDikeAuthority);
		etDikeName = (TextView) v.findViewById(R.id.fragmentaddrecord_etDikeName);
		etObservations = (TextView) v.findViewById(R.id.fragmentaddrecord_etIssues);

		etComments = (EditText) v.findViewById(R.id.fragmentaddrecord_etComments);
		etComments.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		etRecommendations = (EditText) v.findViewById(R.id.fragmentaddrecord_etRecommendations);
		etRecommendations.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		viewmap=new HashMap<Integer,View>();
		viewlist=new ArrayList<View>();

		llCamera = (LinearLayout) v.findViewById(R.id.fragmentaddrecord_llCamera);
		llGps = (LinearLayout) v.findViewById(R.id.gps);
		llObservationsContainer = (LinearLayout) v.findViewById(R.id.observations_container);
		llTargetDate = (LinearLayout) v.findViewById(R.id.fragmentaddrecord_llTargetDate);
		rlPrelimLayout = (RelativeLayout) v.findViewById(R.id.rlPrelimLayout);
		spb= (SmoothProgressBar)v.findViewById(R.id.addrecord_spb);

		tvDate = (TextView) v.findViewById(R.id.fragmentaddrecord_tvDate);
		tvDate.setText(getCurrentDate());
		tvTargetDate = (TextView) v.findViewById(R.id.fragmentaddrecord_tvTargetDate);
		tvInspectorName = (TextView) v.findViewById(R.id.fragmentaddrecord_tvInspectorname);
		// Empty until the first-login dialog saves a name; that dialog's callback also sets this
		// view.
		tvInspectorName.setText(new SharedPreferenceUtility(getActivity()).getMyPreferenceValue().getString(SharedPreferenceKeys.INSPECTOR_NAME, ""));
		// A new map per view; entries "camera" + observation number hold "no" until a picture is
		// taken.
		AppData.IsPictureTaken = new HashMap<String, String>();


		obs_tvGps=(TextView)v.findViewById(R.id.tv_gps);
		// Shared by both GPS click handlers and their timeout tasks.
		manager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("Entered onResume for AddRecord_fragment_new");
		// Event 5 is reported to the host activity on every resume.
		callback.onEventGenerated(5, null);
		// Cleared on every resume, so only the email button's path, which sets it just before
		// leaving for sign-off, carries it as true.
		doWishToSendEmailReport=false;
		// Once a record is in progress, the form is shown straight away instead of the
		// introduction panel.
		if (!AppData.isNewRecord) {
			System.out.println("onResume called...");
			rlPrelimLayout.setVisibility(View.GONE);
			bsv.setVisibility(View.VISIBLE);
			System.out.println("viewmap on back--"+AppData.viewmapCount);
			if(AppData.viewmapCount>0)
			{
				for(int i=0;i<viewmap.size();i++)
				{
					System.out.println("inside for loop........");
				}
			}

		} else {
			// A new record shows the introduction panel again and drops the labels of blocks from
			// the previous form.
			rlPrelimLayout.setVisibility(View.VISIBLE);
			bsv.setVisibility(View.GONE);
			if (tvCountList != null) {
				tvCountList.clear();
			}

		}

	}

	private void listener(View v) {
		// Leaves the introduction panel for the form; clearing isNewRecord keeps the form on later
		// resumes and stops init from taking a new baseline.
		btnAddRecord.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				System.out.println("Button add record clicked");

				rlPrelimLayout.setVisibility(View.GONE);
				bsv.setVisibility(View.VISIBLE);
				AppData.isNewRecord = false;
			}
		});

		btnAddObservations.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Incremented before use, so the first press makes block 2; rows, camera flags and
				// recommendations are keyed by this number.
				intObservationCount++;
				intRemainingObservation = intObservationCount;
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				final View inflated_view = inflater.inflate(R.layout.observation_layout, null);
				inflated_view.requestFocus();

				// The block is kept in the container, the map and the list; the remove handler
				// takes it out of all three.
				llObservationsContainer.addView(inflated_view);
				viewmap.put(intObservationCount, inflated_view);
				viewlist.add(inflated_view);
				System.out.println("vmap size under add ----"+viewmap.size());
				AppData.viewmapCount= viewmap.size();
				System.out.println("camera open---"+ intObservationCount);
				// The key uses the block's row number, the same one
				// deletePicturesWithinObservation resets on removal.
				AppData.IsPictureTaken.put("camera"+ intObservationCount, "no");

				final TextView obs_etIssues = (TextView) inflated_view.findViewById(R.id.observation_etIssues);
				final EditText obs_etComments = (EditText) inflated_view.findViewById(R.id.observation_etComments);
				final EditText obs_etRecommendations = (EditText) inflated_view.findViewById(R.id.observation_etRecommendations);
				// The recommendation, camera, GPS and remove tags all hold this block's row
				// number; only the label's tag is renumbered later.
				obs_etRecommendations.setTag(intObservationCount);
				final LinearLayout llRemoveObservation = (LinearLayout) inflated_view.findViewById(R.id.remove_observation);
				final LinearLayout llCamera = (LinearLayout) inflated_view.findViewById(R.id.observation_llCamera);
				llCamera.setTag(intObservationCount);
				final LinearLayout llTargetDate = (LinearLayout) inflated_view.findViewById(R.id.observation_llTargetDate);
				final LinearLayout llGps = (LinearLayout) inflated_view.findViewById(R.id.obs_gps);
				llGps.setTag(intObservationCount);
				llRemoveObservation.setTag(intObservationCount);
				final TextView tvCount= (TextView) inflated_view.findViewById(R.id.observation_count);
				// The label follows the labels shown, which close up when a block is removed; the
				// other tags keep intObservationCount, the number of this block's rows.
				tvCount.setTag(tvCountList.size() + 2);
				tvCountList.add(tvCount);
				final TextView obs_tvTargetDate = (TextView)inflated_view.findViewById(R.id.observation_tvTargetDate);

				final TextView obs_tv_gps=(TextView)inflated_view.findViewById(R.id.obs_tv_gps);
				obs_tv_gps.setTag(intObservationCount);

				// The displayed number comes from the label tag; for example, with no earlier
				// blocks the tag is 0 + 2, so the label reads "Observation #2" and the button
				// offers #3.
				tvCount.setText("Observation #" + tvCount.getTag());

				btnAddObservations.setText("Add Observation #" + ((Integer) tvCount.getTag() + 1));


				llRemoveObservation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The number held in this view's tag picks the database rows to delete.
						// Only the labels and tvCount tags after this view's label are renumbered
						// below; the tags on the GPS, camera and recommendation views of other
						// observations keep their original numbers.
						int obstag= (Integer) tvCount.getTag();
						// The recommendation and the map entry are removed by the block's row
						// number, not by its displayed label.
						AppData.allRecommendations.remove(llRemoveObservation.getTag());

						viewmap.remove(llRemoveObservation.getTag());
						// Removed before its rows are deleted: a focused field of it saves its row
						// again when it loses focus.
						llObservationsContainer.removeView(inflated_view);
						deleteObservationRecord(String.valueOf(llRemoveObservation.getTag()));
						deletePicturesWithinObservation(String.valueOf(llRemoveObservation.getTag()));

						if (viewlist.contains(inflated_view)) {
							viewlist.remove(viewlist.indexOf(inflated_view));
						}

						// Every added block counts toward intRemainingObservation, and the first
						// observation keeps it at 1 or more.
						intRemainingObservation = intRemainingObservation - 1;

						// Numbers are reused only when every added block is gone: after adding 2
						// and 3 and removing 2, the count stays 3 and the next block is 4; after
						// removing both, the count drops to 1 and the next block is 2 again.
						if (intRemainingObservation == 1) {
							intObservationCount = intRemainingObservation;
						}					

						tvCountList.remove(tvCount);
						// Labels from the removed one onward move down by one: with labels 2, 3
						// and 4, removing 3 (obstag 3) leaves tags 2 and 4, and 4 becomes 3.
						for(int i=0;i<tvCountList.size(); i++)
						{
							TextView tv=tvCountList.get(i);
							int count=(Integer) tv.getTag();
							System.out.println("Count : "+count);
							if(count>=obstag)
							{
								tv.setText("Observation #"+(count-1));
								tvCountList.get(i).setTag((count-1));
								System.out.println("Count after change: "+tvCountList.get(i).getTag());
							}

						}

						// The button offers the number after the last label, or #2 when only the
						// first observation is left.
						if (tvCountList.isEmpty()) {
							btnAddObservations.setText("Add Observation #2");

						} else {
							int btnlabel=(Integer) tvCountList.get(tvCountList.size() - 1).getTag();
							btnAddObservations.setText("Add Observation #" + (btnlabel + 1));
						}

					}

				});

				llCamera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A picture needs an authority and a dike name; without them a snackbar is
						// shown and nothing is saved.
						if(doesDikeNameAndAuthorityExist())
						{
							// Saves the block's current fields first, then records its number in
							// AppData before event 6 is raised.
							insertValue();
							AppData.observation_number = (Integer) llCamera.getTag();
							System.out.println("CAMERA No----"+AppData.observation_number);
							callback.onEventGenerated(6, null);
						}
					}

					private void insertValue() {


						// Uses the GPS tag as the observation number; it holds the same row number
						// as the camera tag.
						insertValueIntoObservationRecordTable(String.valueOf(llGps.getTag()),
								obs_etIssues.getText().toString(), obs_etComments.getText()
								.toString(), obs_etRecommendations.getText().toString(),
								obs_tvTargetDate.getText().toString(),obs_tv_gps.getText().toString());

					}

				});

				obs_etIssues.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes this block's own fields, so the pick is saved with that block's
						// values and number.
						showObservationsListForDynamicLayout(obs_etIssues, obs_etComments,obs_etRecommendations,obs_tvTargetDate,obs_tv_gps, String.valueOf(llGps.getTag()));
					}
				});

				obs_etComments.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Uses the same resumed-only guard as the first observation's fields.
						if (!hasFocus && isResumed()) {
							insertValue();
						}
					}

					private void insertValue() {

						insertValueIntoObservationRecordTable(String.valueOf(llGps.getTag()),
								obs_etIssues.getText().toString(), obs_etComments.getText()
								.toString(), obs_etRecommendations.getText().toString(),
								obs_tvTargetDate.getText().toString(),obs_tv_gps.getText().toString());

					}

				});

				obs_etRecommendations.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus && isResumed()) {
							insertValue();
							// The recommendation is cached under the block's row number; the
							// remove handler drops that entry.
							AppData.allRecommendations.put((int) obs_etRecommendations.getTag(),obs_etRecommendations.getText().toString());
						}
					}

					private void insertValue() {



						insertValueIntoObservationRecordTable(String.valueOf(llGps.getTag()),
								obs_etIssues.getText().toString(), obs_etComments.getText()
								.toString(), obs_etRecommendations.getText().toString(),
								obs_tvTargetDate.getText().toString(),obs_tv_gps.getText().toString());



					}



				});

				llTargetDate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Log.v("Listener : ",
								"Date listening " + intObservationCount
								+ " observation");
						// Points the shared static at this block's target date view before the
						// picker opens.
						obs_tvTargetDates = obs_tvTargetDate;
						isTvDateClicked = false;
						DATE_TYPE = "target";
						showDatePickerDialog();
					}

				});

				llGps.setOnClickListener(new View.OnClickListener() {
					private void insertValue() {
						insertValueIntoObservationRecordTable(
								String.valueOf(llGps.getTag()), obs_etIssues.getText()
								.toString(), obs_etComments.getText()
								.toString(),obs_etRecommendations.getText().toString(), obs_tvTargetDate.getText()
								.toString(), obs_tv_gps.getText().toString());
					}

					@Override
					public void onClick(View arg0) {
						Log.v(" Save Listener : ","Entered for " + llGps.getTag() + " observation");

						// Saves the block before asking for a fix, so the row exists even if the
						// fix never arrives.
						insertValue();

						spb.setVisibility(View.VISIBLE);
						// A new Timer per click; either the fix or the timeout stops it.
						final Timer timer = new Timer();
						final LocationListener lis = new LocationListener() {

							@Override
							public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
							}

							@Override
							public void onProviderEnabled(String arg0) {
							}

							@Override
							public void onProviderDisabled(String arg0) {
							}

							@Override
							public void onLocationChanged(Location location) {
								// Both tags were set to the same row number when the block was
								// built.
								if(llGps.getTag()==obs_tv_gps.getTag())
								{
									// Coordinates are rounded to three decimals each, so a
									// latitude of 52.1234 is shown as 52.123.
									obs_tv_gps.setText(String.format("%.3f",location.getLatitude()) + " , " + String.format("%.3f",location.getLongitude()));
									System.out.println("LOCATION HAS CHANGED");
								}
								// After the first fix the row is saved with the coordinates,
								// updates are stopped and the timer is cancelled, so the timeout
								// alert does not appear as well.
								insertValue();
								spb.setVisibility(View.GONE);
								manager.removeUpdates(this);
								if (timer != null)
								{
									timer.cancel();
								}
							}

						};

						// Four seconds after the click, updates are removed; the alert is posted
						// with runOnUiThread because TimerTask runs on the Timer's own thread.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								manager.removeUpdates(lis);
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										System.out.println("Entered within Timer");
										spb.setVisibility(View.INVISIBLE);
										DialogClass.createAlertDialog(getActivity(), "Sorry!", "Please try again later", "OK");
									}
								});
							}
						}, 4000);



						if (manager
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

							// A minimum interval of 10 ms and distance of 0 asks for the first fix
							// as soon as possible; the listener removes itself after it.
							manager.requestLocationUpdates(
									LocationManager.NETWORK_PROVIDER, 10, 0, lis);
						} else {

							// No fix can come, so the timeout is stopped with no alert of its own.
							timer.cancel();
							showDialogAndOpenLocationSettings();
						}

					}
				});

			}

		});

		etDikeAuthority.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeSnackbar();

				// The first tap loads the authorities, and their callback then opens the list;
				// later taps show the cached list.
				if ((dikeAuthorityNames == null)
						|| (dikeAuthorityNames.isEmpty())) {
					loadDikeAuthorityNames();
				} else {
					showDikeAuthorityList(etDikeAuthority,etDikeName);
				}
			}
		});

		etDikeName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeSnackbar();

				// With no cached names, a tap loads them only when an authority has been picked;
				// before that the tap does nothing.
				if ((dikeNames == null) || (dikeNames.isEmpty())) {
					if (dikeauthoritymap != null && selectedAuthority != null) {
						String authorityid = dikeauthoritymap.get(selectedAuthority);
						loadDikeNames(authorityid);
					}
				} else {
					showDikeNamesList(etDikeName, etObservations);
				}
			}
		});

		etObservations.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The observation list is loaded once from the Observations table and then reused
				// by every later tap.
				if ((observations == null) || (observations.isEmpty()))
					loadValuesFromDatabase("Observations", "observation");
				else
					showObservationsList(etObservations, etComments);
			}
		});

		// The field listeners save only while the form is resumed: a focused field also loses its
		// focus when the form is torn down after sign-off, and must not write the record again.
		etComments.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The first observation is always saved as number 1, with the snapshot that
				// setRecordFieldValues has just refreshed.
				if(!hasFocus && isResumed())
				{
					Log.i("*******SETRECORDFIELDVALUES******","------Method setRecordFieldValues() is called from etComments------");

					setRecordFieldValues();

					insertValueIntoObservationRecordTable(String.valueOf(1),
							strObservation, strComment, strRecommend,
							tvTargetDate.getText().toString(),obs_tvGps.getText().toString());
				}
			}
		});

		etRecommendations.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus && isResumed())
				{
					Log.i("*******SETRECORDFIELDVALUES******","------Method setRecordFieldValues() is called from etRecommendations------");

					setRecordFieldValues();
					// Observation 1's recommendation is cached under key 1, alongside the added
					// blocks' keys.
					AppData.allRecommendations.put(1,etRecommendations.getText().toString());
					insertValueIntoObservationRecordTable(String.valueOf(1),
							strObservation, strComment, strRecommend,
							tvTargetDate.getText().toString(),obs_tvGps.getText().toString());
				}
			}
		});

		tvDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inspection date: onDateSetListener writes it to tvDate and saves the record.
				isTvDateClicked = true;
				DATE_TYPE = "present";
				showDatePickerDialog();
			}
		});

		llTargetDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Target date of the first observation: the result goes into tvTargetDate through
				// the shared static.
				obs_tvTargetDates = tvTargetDate;
				isTvDateClicked = false;
				DATE_TYPE = "target";
				showDatePickerDialog();
			}
		});

		// The first observation's camera always uses observation number 1.
		llCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(doesDikeNameAndAuthorityExist())
				{
					AppData.observation_number = 1;
					callback.onEventGenerated(6, null);
				}

			}
		});
		v.findViewById(R.id.fragmentaddrecord_btnInspectionSummarySignoff)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sign-off opens only when the authority and dike name are filled.
				if(doesDikeNameAndAuthorityExist())
				{
					callback.onEventGenerated(1, MainActivity.INSPECTIONSIGNOFF_FRAGMENT);
				}
			}
		});

		v.findViewById(R.id.fragmentaddrecord_btnEmailDikeInspectionReport).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// Sets the flag, then opens the same sign-off screen as the sign-off button.
				doWishToSendEmailReport=true;
				if(doesDikeNameAndAuthorityExist())
				{
					callback.onEventGenerated(1, MainActivity.INSPECTIONSIGNOFF_FRAGMENT);
				}

			}
		});
		llGps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// First-observation GPS: unlike an added block's, this handler saves nothing
				// before the fix arrives.
				spb.setVisibility(View.VISIBLE);
				final Timer tim= new Timer();
				final LocationListener loclis= new LocationListener() {

					@Override
					public void onStatusChanged(String arg0, int arg1,
							Bundle arg2) {

					}

					@Override
					public void onProviderEnabled(String arg0) {

					}

					@Override
					public void onProviderDisabled(String arg0) {

					}

					@Override
					public void onLocationChanged(Location location) {
						// The fix is shown and then saved as observation 1, with the snapshot
						// strings last captured by setRecordFieldValues and not re-read from the
						// fields.
						obs_tvGps.setText(String.format("%.3f",location.getLatitude()) + " , " + String.format("%.3f",location.getLongitude()));
						System.out.println("LOCATION HAS CHANGED");
						insertValueIntoObservationRecordTable(String.valueOf(1),
								strObservation, strComment, strRecommend,
								tvTargetDate.getText().toString(),obs_tvGps.getText().toString());
						spb.setVisibility(View.GONE);
						manager.removeUpdates(this);
						if(tim!=null)
						{
							tim.cancel();
						}


					}
				};

				tim.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						manager.removeUpdates(loclis);
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								System.out.println("Entered within Timer");
								spb.setVisibility(View.INVISIBLE);
								DialogClass.createAlertDialog(getActivity(), "Sorry!", "Please try again later", "OK");
							}
						});
					}
				}, 4000);

				// Same branch as an added block: with the network provider off, the timer is
				// cancelled and the settings dialog is shown instead.
				if(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				{

					manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 0, loclis);
				}
				else
				{
					tim.cancel();
					showDialogAndOpenLocationSettings();
				}

			}
		});
	}

	/**
	 * Builds one ACTION_SEND_MULTIPLE intent with every Uri as a stream extra and, if possible,
	 * aims it at one mail activity.
	 */
	protected void sendMail(String emailAddress, String subject, String text, ArrayList<Uri> urilist)
	{
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,urilist);

		PackageManager pm = getActivity().getPackageManager();
		// Each match is checked in turn and a later match replaces an earlier one, so the last
		// activity whose package ends in ".gm" or whose name contains "gmail" or "email" is used.
		List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
		ResolveInfo best = null;
		for(final ResolveInfo info : matches)
			if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
				best = info;
			else
				if(info.activityInfo.name.toLowerCase().contains("email"))
					best=info;

		// When nothing matches, the intent stays implicit and the system resolves it.
		if (best != null)
			emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		// Request code 8; onActivityResult reports event 12 for any returning request.
		startActivityForResult(emailIntent, 8);
	}

	private void setInspectorName() {
		// Missing preference defaults to "true", so a fresh install counts as a first login.
		if(new SharedPreferenceUtility(getActivity()).getMyPreferenceValue().getString(SharedPreferenceKeys.FIRST_TIME_LOGGED_IN,"true").equals("true"))
		{
			// Stored as "false" before the dialog is shown, so the name dialog appears only once
			// even if it is dismissed.
			new SharedPreferenceUtility(getActivity()).saveMyPreferences(SharedPreferenceKeys.FIRST_TIME_LOGGED_IN, "false");
			tvIntroductoryMessage.setVisibility(View.INVISIBLE);
			DialogClass.setDialogListener(new DialogCallback() {

				@Override
				public void onOkButtonClicked(String[] value) {
					// value[0] is the name and value[1] the email id entered in the dialog.
					new SharedPreferenceUtility(getActivity()).saveMyPreferences(SharedPreferenceKeys.INSPECTOR_NAME, value[0]);
					tvIntroductoryMessage.setText("Dear "+value[0]+", you can begin here by choosing to add record");
					tvIntroductoryMessage.setVisibility(View.VISIBLE);
					tvInspectorName.setText(value[0]);
					try {
						// Any exception from the insert is caught and printed, so the name stays
						// saved even if storing the credentials fails.
						storeInspectorCredentials(value[0], value[1]);
					} catch (Exception e) {
						System.out.println("Cant store similar email id");
					}
				}

				@Override
				public void onCancelButtonClicked() {						
				}
			});
			DialogClass.createCustomAlertDialog(getActivity(), "Inspector Name", null, null,  "Save",	getActivity());

			Log.i("LOGGED IN","logged in for first time");
		}
		else
		{
			String inspectorname=new SharedPreferenceUtility(getActivity()).getMyPreferenceValue().getString(SharedPreferenceKeys.INSPECTOR_NAME, "");
			tvIntroductoryMessage.setText("Dear "+inspectorname+", you can begin here by choosing to add record");
			tvIntroductoryMessage.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Adds one row to the inspector table on each call.
	 */
	protected void storeInspectorCredentials(String inspectorname, String inspectorEmailId) {
		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		dh.openDataBase();
		ContentValues cv= new ContentValues();
		cv.put("inspectorName", inspectorname);
		cv.put("inspectorEmailId", inspectorEmailId);
		dh.insert("inspector", cv);
	}

	private void showObservationsList(final TextView et, final EditText etComms) {

		if (observations != null) {
			String[] items = observations.toArray(new String[observations.size()]);
			new AlertDialog.Builder(getActivity())
					.setTitle("Observations")
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Fills the field first, so that setRecordFieldValues captures the new
							// observation before observation 1 is saved.
							et.setText(observations.get(which));

							setRecordFieldValues();

							insertValueIntoObservationRecordTable(
									String.valueOf(1), strObservation,
									strComment, strRecommend, tvTargetDate
											.getText().toString(), obs_tvGps.getText().toString());

							// Moving focus to comments leads on to the next input.
							etComms.requestFocus();
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			}).setCancelable(false).show();
		}
	}

	/**
	 * Saves under the given observation number with the block's own views and not the static
	 * snapshot.
	 */
	private void showObservationsListForDynamicLayout(final TextView et, final EditText etComms,final EditText obs_etRecommendations, final TextView obs_tvTargetDate, final TextView obs_tv_gps, final String observationNumber) {

		if (observations != null) {
			String[] items = observations.toArray(new String[observations.size()]);
			new AlertDialog.Builder(getActivity())
					.setTitle("Observations")
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							et.setText(observations.get(which));
							// Focus moves before the save, but the save reads each field's text
							// directly, so the new pick is included.
							etComms.requestFocus();
							insertValueIntoObservationRecordTable(
									observationNumber, et.getText()
											.toString(), etComms
											.getText().toString(), 
											obs_etRecommendations.getText().toString(),
											obs_tvTargetDate.getText().toString(),
											obs_tv_gps.getText().toString());

						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			}).setCancelable(false).show();
		}
	}

	private void showDikeAuthorityList(final TextView et, final TextView etfocus) {

		if (dikeAuthorityNames != null) 
		{
			// Sorted in place, so the index that setItems returns still matches
			// dikeAuthorityNames.get(which).
			Collections.sort(dikeAuthorityNames,new WordSorter());

			String[] items = dikeAuthorityNames.toArray(new String[dikeAuthorityNames.size()]);

			new AlertDialog.Builder(getActivity())
			.setTitle("Dike Authority")
			.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					et.setText(dikeAuthorityNames.get(which));
					selectedAuthority = dikeAuthorityNames.get(which);

					if(dikeNames !=null)
					{
						// The names belong to the previous authority; clearing them makes the next
						// dike name tap reload them for selectedAuthority.
						dikeNames.clear();
					}

					// Runs while the dike name still holds its old text; the next line clears it.
					setRecordFieldValues();
					etfocus.setText("");
					// The simulated tap finds the name list empty and loads names for the
					// authority just picked.
					etfocus.performClick();

				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			}).setCancelable(false).show();
		}
	}

	private void showDikeNamesList(final TextView et, final TextView etfocus) {

		if (dikeNames != null) 
		{
			// Same in-place sort as for authorities, keeping dialog indexes aligned with the list.
			Collections.sort(dikeNames,new WordSorter());

			String[] items = dikeNames.toArray(new String[dikeNames.size()]);
			new AlertDialog.Builder(getActivity())
			.setTitle("Dike Names")
			.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,int which) 
				{
					et.setText(dikeNames.get(which));
					// If no observation is chosen yet, its picker opens next; otherwise focus
					// moves to comments.
					if (etfocus.getText().toString().equals("")) 
					{
						etfocus.performClick();
					}

					else 
					{
						etComments.requestFocus();
					}

					// With both authority and name now filled, this can insert or update the
					// DikeRecord row.
					setRecordFieldValues();
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			}).setCancelable(false).show();
		}
	}

	private void loadValuesFromDatabase(String tablename, String columnname) {

		String sqlQuery = "";
		// With a column the query selects only that column; a null or empty column selects every
		// column.
		if ((columnname != null) && (!columnname.equals(""))) {
			sqlQuery = "SELECT " + columnname + " FROM " + tablename;
		} else {
			sqlQuery = "SELECT * FROM " + tablename;
		}

		// The listener is registered through the task class's static setter before execute, and
		// its success path always opens the observation dialog.
		LoadDatabaseValuesTask.setTaskCompleteListener(new AsyncTaskCallbacks() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(T result) {

				observations = (ArrayList<String>) result;
				showObservationsList(etObservations, etComments);
			}

			@Override
			public void onFailed() {
			}
		});

		new LoadDatabaseValuesTask(getActivity()).execute(new String[] { sqlQuery, columnname });
	}

	private void loadDikeAuthorityNames() {

		LoadDikeAuthorityValues.setTaskCompleteListener(new AsyncTaskCallbacks() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(T result) {

				// The map's keys become the list shown, and its values are the ids used to load
				// dike names.
				dikeauthoritymap = (HashMap<String,String>) result;

				// Appended, not replaced; this path runs only when the list is null or empty.
				dikeAuthorityNames.addAll(dikeauthoritymap.keySet());
				showDikeAuthorityList(etDikeAuthority,etDikeName);
			}

			@Override
			public void onFailed() {
			}
		});

		new LoadDikeAuthorityValues(getActivity()).execute();
	}

	private void loadDikeNames(String authorityid) {

		LoadDikeNames.setTaskCompleteListener(new AsyncTaskCallbacks() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(T result) {

				dikeNames = (ArrayList<String>) result;

				showDikeNamesList(etDikeName, etObservations);

			}

			@Override
			public void onFailed() {
			}
		});

		// Passes the authority id and the column to read.
		new LoadDikeNames(getActivity()).execute(new String[] { authorityid,"dikeName" });
	}

	private void showDatePickerDialog() {
		DatePickerFragment picker = new DatePickerFragment();
		// Setting this fragment as target lets the picker report back; it is added to the child
		// fragment manager.
		picker.setTargetFragment(AddRecord_fragment_new.this, 0);
		picker.show(getChildFragmentManager(), "datepicker");
	}

	@Override
	public void onDateSetListener(String date) {
		if (isTvDateClicked == true) {
			tvDate.setText(date);

			Log.i("*******SETRECORDFIELDVALUES******","------Method setRecordFieldValues() is called from onDateSetListener------");
			// A changed inspection date is written to the record at once.
			setRecordFieldValues();
		} else {
			// A target date only updates the view; it reaches the database on that observation's
			// next save.
			obs_tvTargetDates.setText(date);
		}
	}

	/**
	 * Open Device Camera
	 */
	protected void openDeviceCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	private void openDatabase() {
		DatabaseHelper myDbHelper = DatabaseHelper.getDataHelper(getActivity());
		try {
			// createDataBase is the setup step; an IOException here is rethrown as an Error and is
			// not recovered.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("Entered AddRecord_fragment_new onActivityResult");
		// Every activity result raises event 12, whatever the request or result code.
		callback.onEventGenerated(12, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FragmentCallbacks; otherwise the cast throws when the
		// fragment attaches.
		callback = (FragmentCallbacks) activity;
	}

	/**
	 * Example: with 5 rows at baseline, the first save sees 5 == 5 and inserts a row; later saves
	 * see 6 > 5 and update the row with the highest _id. Below the baseline, neither branch
	 * writes.
	 */
	private void insertValueIntoRecordTable(String dikeAuthority,
			String dikeName, String inspectorName, String date,
			String comments, String observation, String recommend,
			long timestamp) {
		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		dh.openDataBase();
		ContentValues cv = new ContentValues();
		// Signature starts as null, summary as empty and isSaved as "false" on every write,
		// including updates.
		byte[] bytearr = null;

		cv.put("dikeAuthority", dikeAuthority);
		cv.put("dikeName", dikeName);
		cv.put("inspectorName", inspectorName);
		cv.put("date", date);
		cv.put("inspectorComments", comments);
		cv.put("inspectorObservation", observation);
		cv.put("inspectorRecommendation", recommend);
		cv.put("timestamp", timestamp);
		cv.put("inspectionSummary", "");
		cv.put("signature", bytearr);
		cv.put("isSaved", "false");

		Log.v("DikeRecord Row Count  :  ", getCount("DikeRecord") + "");

		if (getCount("DikeRecord") > intRecordRowCount) {
			int record_id = 0;
			Cursor cur = dh.rawQuery(
					"SELECT _id FROM DikeRecord ORDER BY _id DESC LIMIT 1",
					null);
			if (cur != null) {
				cur.moveToFirst();
				// LIMIT 1 gives at most one row; on an empty table the loop does not run and
				// record_id stays 0.
				while (!cur.isAfterLast()) {
					record_id = cur.getInt(cur.getColumnIndex("_id"));
					AppData.currentRecordId = record_id;
					Log.v("Record Id of last recorded DikeRecord  :  ",
							record_id + "");
					cur.moveToNext();
				}
				cur.close();
			}
			String where = "_id = ?";
			String[] whereArgs = { String.valueOf(record_id) };
			dh.updateAll("DikeRecord", cv, where, whereArgs);
		} else if (getCount("DikeRecord") == intRecordRowCount) {

			// The new row's id becomes the current record id that generatePdf later loads.
			AppData.currentRecordId = (int) dh.insert("DikeRecord", cv);
		}
		// Set after any record save; observation writes are allowed only once this is true.
		AppData.allowUpdate = true;
	}

	private void insertValueIntoObservationRecordTable(
			String observation_number, String issue, String comment,
			String recommend, String targetdate,String latlng) {
		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		dh.openDataBase();

		int lastRecordId = 0;
		// Observations always attach to the newest DikeRecord row, found the same way as in the
		// record update path.
		Cursor cur = dh.rawQuery("SELECT _id FROM DikeRecord ORDER BY _id DESC LIMIT 1", null);
		if (cur != null) 
		{
			cur.moveToFirst();

			while (!cur.isAfterLast()) 
			{
				lastRecordId = cur.getInt(cur.getColumnIndex("_id"));

				Log.i("Record Id of last recorded DikeRecord  : insert value in observation table : ",lastRecordId + "");

				cur.moveToNext();
			}
			cur.close();
		}

		ContentValues cv = new ContentValues();
		cv.put("record_id", lastRecordId);
		cv.put("observation_number", observation_number);

		cv.put("issue", issue);
		cv.put("comment", comment);
		cv.put("recommend", recommend);
		cv.put("target_date", targetdate);
		cv.put("lat_lng", latlng);
		// Date and time are stamped again on every insert or update.
		cv.put("dateOfObs", getCurrentDate());
		cv.put("timeOfObs", getCurrentTime());


		// If the pair (record id, number) exists the row is updated, otherwise inserted; neither
		// happens while AppData.allowUpdate is false.
		if (ifObservationRecordExist(String.valueOf(lastRecordId),
				observation_number) && AppData.allowUpdate) {
			Log.v("Observation Records : ", "Updating observation records");
			String where = "record_id = ? AND observation_number=?";
			String[] whereArgs = { String.valueOf(lastRecordId),
					observation_number };
			dh.updateAll("Observation_records", cv, where, whereArgs);
		}

		else if (AppData.allowUpdate  ) {

			Log.v("Observation Records : ", "Inserting new values observation records");
			dh.insert("Observation_records", cv);
			// Only inserts add to the list; observation_number must be a decimal integer string
			// here.
			AppData.observationCountList.add(Integer.parseInt(observation_number));

		}

	}

	private String getCurrentTime() {
		long yourmilliseconds = System.currentTimeMillis();
		// Formats hours, minutes and seconds on the 24-hour clock, followed by the AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss a");

		Date resultdate = new Date(yourmilliseconds);
		System.out.println(sdf.format(resultdate));
		return sdf.format(resultdate);

	}

	private int getCount(String tablename) {
		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		// Counts by fetching every row of the table and reading the cursor's size.
		String countQuery = "SELECT  * FROM " + tablename;
		dh.openDataBase();
		Cursor cursor = dh.rawQuery(countQuery, null);
		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}

	private void setRecordFieldValues() {

		// Each field is trimmed, so whitespace-only text counts as empty in the save check below.
		strDikeAuthority = etDikeAuthority.getText().toString().trim();
		strDikeName = etDikeName.getText().toString().trim();
		strDate = tvDate.getText().toString().trim();
		strComment = etComments.getText().toString().trim();
		strObservation = etObservations.getText().toString().trim();
		strRecommend = etRecommendations.getText().toString().trim();
		strInspectorName = tvInspectorName.getText().toString().trim();

		DikeRecordModel model = new DikeRecordModel();

		model.setDate(strDate);
		model.setDikeAuthority(strDikeAuthority);
		model.setDikeName(strDikeName);
		model.setInspectorComments(strComment);
		model.setInspectorName(strInspectorName);
		model.setInspectorObservation(strObservation);
		model.setInspectorRecommendation(strRecommend);

		// The model is stored in AppData each time, whether or not the record is saved.
		AppData.getAppDataInstance().setDikeRecordModel(model);

		System.out.println("Date : " + strDate);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		try {
			// The date text is parsed as year-month-day; the lenient default parser also accepts
			// the unpadded values from getCurrentDate, and a ParseException skips the save.
			Date date = sdf.parse(strDate);
			System.out.println("Date : " + date.getTime());

			// A record row is written only when both authority and dike name are non-empty; the
			// timestamp is the parsed date at midnight in the default time zone.
			if (!strDikeAuthority.equals("") && !strDikeName.equals("")) {

				insertValueIntoRecordTable(
						strDikeAuthority,
						strDikeName,
						strInspectorName,
						strDate, 
						strComment,
						strObservation, 
						strRecommend, 
						date.getTime());

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}


	}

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
		Log.v("Does observation record exist : ", isExist + "");
		return isExist;
	}

	/**
	 * Deletes the row for this number under the newest record and drops one matching entry from
	 * AppData.observationCountList.
	 */
	private void deleteObservationRecord(String observation_number) {
		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		dh.openDataBase();
		int lastRecordId = 0;
		Cursor cur = dh.rawQuery(
				"SELECT _id FROM DikeRecord ORDER BY _id DESC LIMIT 1", null);
		if (cur != null) {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				lastRecordId = cur.getInt(cur.getColumnIndex("_id"));
				Log.v("Record Id of last recorded DikeRecord  : inside delete method : ",
						lastRecordId + " and Observation number ="
								+ observation_number);
				cur.moveToNext();
			}
			cur.close();
		}

		if (ifObservationRecordExist(String.valueOf(lastRecordId),
				observation_number)) {
			dh.deleteData(
					"Observation_records",
					"record_id=? AND observation_number=?",
					new String[] { String.valueOf(lastRecordId),
							observation_number });
			// indexOf finds the Integer's position and remove(int) removes the entry at that
			// index.
			AppData.observationCountList.remove(AppData.observationCountList.indexOf(Integer.parseInt(observation_number)));
		}
	}

	private String getCurrentDate() {
		// Builds year, month and day with no zero padding; the month is raised by 1 because
		// Calendar counts months from 0.
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String date = cal.get(Calendar.YEAR)
				+ "-"
				+ (cal.get(Calendar.MONTH) + 1)
				+ "-"
				+ day;
		return date;

	}

	/**
	 * Hides the soft keyboard with the window token of the view that currently has focus.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	private void showDialogAndOpenLocationSettings() {
		// Hides the progress bar, since no location request was made.
		spb.setVisibility(View.GONE);
		DialogClass.setDialogListener(new DialogCallback() {

			@Override
			public void onOkButtonClicked(String[] value) {
				// OK opens the system location settings; Cancel only closes the dialog.
				Intent callGPSSettingIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(callGPSSettingIntent);
			}

			@Override
			public void onCancelButtonClicked() {
			}
		});
		DialogClass
		.createAlertDialogWithCallback(
				getActivity(),
				" Sorry!",
				"We notice that you have switched off your location access. Please turn on the location from settings and try again.",
				"Cancel", "OK");
	}

	/**
	 * The snackbar stays until it is tapped or closeSnackbar clears it, because its duration is
	 * permanent.
	 */
	private void showSnackbar(String message, int bg_colorid, String actionmessage)
	{
		mSnackBar = new SnackBar.Builder(getActivity())
		.withOnClickListener(new SnackBar.OnMessageClickListener() {
			@Override
			public void onMessageClick(Parcelable token) {

				mSnackBar.clear();


			}
		})
		.withActionMessage(actionmessage)
		.withMessage(message)
		.withTextColorId(R.color.light_gray)
		.withSnackBarHeight(120)
		.withBackgroundColorId(bg_colorid)
		.withDuration(SnackBar.PERMANENT_SNACK).show();

	}

	private void closeSnackbar()
	{
		if(mSnackBar !=null)
		{
			mSnackBar.clear();
		}
	}

	private boolean doesDikeNameAndAuthorityExist()
	{
		boolean isValidationFailed = false;
		String strValidationMessage = null;

		// The authority is checked first, so only one message is shown even when both fields are
		// blank.
		if(etDikeAuthority.getText().toString().equals(""))	{
			isValidationFailed=true;
			strValidationMessage = "DikeAuthority cannot be blank";		
		}
		else if(etDikeName.getText().toString().equals(""))	{
			isValidationFailed=true;
			strValidationMessage = "DikeName cannot be blank";	
		}

		if(isValidationFailed)
		{
			showSnackbar(strValidationMessage, R.color.sb__snack_alert_bkgnd, "OK");
		}

		return (!isValidationFailed);
	}

	/**
	 * Chains the record load, the observation load and a worker thread; every failure path sends
	 * message 1, and only a built PDF sends 0.
	 */
	public void generatePdf()
	{
		// Event 13 with true opens the sequence; the Handler closes it with false.
		callback.onEventGenerated(13, true);
		LoadCurrentRecordDetail recorddetail=new LoadCurrentRecordDetail();
		recorddetail.setListener(new AsyncTaskCallbacks() {

			@Override
			public <T> void onSuccess(final T result) {

				final DikeRecordModel record = (DikeRecordModel) result;

				LoadObservationDetailsTask.setTaskCompleteListener(new AsyncTaskCallbacks() {

					@SuppressWarnings({ "unchecked" })
					@Override
					public <T1> void onSuccess(final T1 result) {

						// A separate thread keeps the network post and file writes off the UI
						// thread, where AsyncTask callbacks run.
						new Thread(new Runnable() {

							@Override
							public void run() 
							{
								pdf =constructPdf(record, (ArrayList<Observations_Model>) result);
								if(pdf!=null)
								{
									handler.sendEmptyMessage(0);
								}
								else
								{
									handler.sendEmptyMessage(1);
								}

							}
						}).start();

					}

					@Override
					public void onFailed() {
						handler.sendEmptyMessage(1);
					}
				});

				// Observations are loaded for the same current record id as the record itself.
				new LoadObservationDetailsTask(getActivity()).execute(new String[]{String.valueOf(AppData.currentRecordId)});


			}

			@Override
			public void onFailed() {
				handler.sendEmptyMessage(1);
			}
		});

		// Starts the chain; onPostExecute calls the listener set just above.
		recorddetail.execute(new String[]{String.valueOf(AppData.currentRecordId)});

	}

	/**
	 * Builds the KML file as a side effect of generateHtml, then posts the HTML and writes the
	 * returned PDF to a fixed path on external storage. Each run overwrites the file. Returns null
	 * when the KML cannot be built, and when the download gives no stream or cannot be written,
	 * after deleting both files.
	 */
	private File constructPdf(final DikeRecordModel record, final ArrayList<Observations_Model> observationList) 
	{
		String htmlraw=generateHtml(record,observationList);
		if(htmlraw==null)
		{
			return null;
		}
		// createNewFile failures are only printed; the FileOutputStream opened later still tries
		// to create or truncate the file.
		File f = new File(Environment.getExternalStorageDirectory().getPath() + "/DikeInspectionReport.pdf");

		if(!f.exists())
		{
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ArrayList<NameValuePair> namevaluepair= new ArrayList<NameValuePair>();
		// Form fields for the PDF service: the key, the HTML as "value", and left and right
		// margins of 10.
		namevaluepair.add(new BasicNameValuePair("apikey","YOUR_API_KEY"));
		namevaluepair.add(new BasicNameValuePair("value", htmlraw));
		namevaluepair.add(new BasicNameValuePair("MarginLeft", "10"));
		namevaluepair.add(new BasicNameValuePair("MarginRight", "10"));
		try 
		{
			// The endpoint can be overridden with the dikeinspection.pdf.url system property.
			InputStream is=HttpMethods.doPostAndDownload(new UrlEncodedFormEntity(namevaluepair), System.getProperty("dikeinspection.pdf.url", "https://api.html2pdfrocket.com/pdf"));
			if(is==null || !createFileFromInputStream(is, f))
			{
				if(f.exists())
				{
					f.delete();
					if(kml.exists())
					{
						kml.delete();
					}
				}
				f=null;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return f;
	}

	private String generateHtml(final DikeRecordModel record, final ArrayList<Observations_Model> observations)
	{
		// Both builders get the same record and observation list, so the PDF and the KML cover the
		// same data.
		String html= new RawHtmlNew().getDikeRecordDetails(getActivity(),record,observations);
		String strkml= new RawKml().getKml(getActivity(), record, observations);
		// The KML is written before the HTML is returned, so kml is set by the time constructPdf
		// may delete it. Without the whole KML no HTML is returned.
		kml= createEmptyFile("DikeInspection.kml");
		if(strkml==null || !createFileFromInputStream(convertFromStringToInputStream(strkml), kml))
		{
			return null;
		}
		return html;
	}



	/**
	 * Returns false when reading or writing fails; both streams are closed either way.
	 */
	private boolean createFileFromInputStream(InputStream is, File outputfile)
	{
		// try-with-resources closes the output stream and then the input stream, whether the copy
		// succeeds or throws.
		try (InputStream in = is; OutputStream os = new FileOutputStream(outputfile)) {
			byte[] buffer = new byte[1024]; 
			int bytesRead;

			// Copies in 1024-byte chunks; for example, 2500 bytes are written as 1024, 1024 and
			// 452 before read returns -1.
			while ((bytesRead = in.read(buffer))!=-1)
			{
				os.write(buffer, 0, bytesRead);

			}

			os.flush();
			return true;

		} catch (IOException e) {

			e.printStackTrace();
			return false;
		}
	}

	private File createEmptyFile(String filename)
	{
		// Files go in the root of external storage; an existing file is kept, and the copy then
		// overwrites its contents.
		File emptyfile= new File(Environment.getExternalStorageDirectory().getPath() + "/" + filename);
		if(!emptyfile.exists())
		{
			try {
				emptyfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return emptyfile;
	}

	private InputStream convertFromStringToInputStream(String str)
	{
		// Uses the platform's default charset to turn the KML text into bytes.
		return new ByteArrayInputStream(str.getBytes());
	}

	private void deletePicturesWithinObservation(String observation_number){
		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		dh.openDataBase();
		int record_id = 0;
		// Uses the same newest-record lookup as the observation writes, so the pictures deleted
		// belong to the record being edited.
		Cursor cur = dh.rawQuery(
				"SELECT _id FROM DikeRecord ORDER BY _id DESC LIMIT 1", null);
		if (cur != null) {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				record_id = cur.getInt(cur.getColumnIndex("_id"));
				Log.v("Record Id of last recorded DikeRecord  :  ",
						record_id + "");
				cur.moveToNext();
			}
			cur.close();
		}			

		dh.deleteData("Observation_pictures",
				"record_id=? AND observation_id=? ",
				new String[] { String.valueOf(record_id), observation_number });

		// The camera flag is reset so that a block reusing this number starts without a picture.
		AppData.IsPictureTaken.put("camera" + observation_number, "no");

	}
	/**
	 * Loads one DikeRecord by id in the background and reports success or failure to the listener
	 * given through setListener, which must be set before execute.
	 */
	private class LoadCurrentRecordDetail extends AsyncTask<String, Void, DikeRecordModel>
	{
		AsyncTaskCallbacks callback;
		@Override
		protected DikeRecordModel doInBackground(final String... params) {
			DatabaseHelper myDbHelper = DatabaseHelper.getDataHelper(getActivity());
			myDbHelper.openDataBase();

			final Cursor cur = myDbHelper.rawQuery("SELECT * FROM DikeRecord WHERE _id=?", new String[]{params[0]});
			DikeRecordModel model=null;
			if (cur != null)
			{
				cur.moveToFirst();
				// If several rows matched, the last one would win; with an _id match there is at
				// most one.
				while (!cur.isAfterLast()) {
					model= new DikeRecordModel();
					model.setId(String.valueOf(cur.getInt(cur.getColumnIndex("_id"))));
					model.setDate(cur.getString(cur.getColumnIndex("date")));
					model.setDikeAuthority(cur.getString(cur.getColumnIndex("dikeAuthority")));
					model.setDikeName(cur.getString(cur.getColumnIndex("dikeName")));
					model.setInspectorName(cur.getString(cur.getColumnIndex("inspectorName")));
					model.setInspectionSummary(cur.getString(cur.getColumnIndex("inspectionSummary")));
					// The signature comes from AppData in memory, not from the database row.
					model.setBmSignature(AppData.getAppDataInstance().getBmSignature());
					cur.moveToNext();
				}
				cur.close();
			}

			return model;
		}

		@Override
		protected void onPostExecute(DikeRecordModel result) {
			super.onPostExecute(result);
			// A null model, meaning no row with that id, is reported as failure.
			if(result!=null)
			{
				callback.onSuccess(result);	
			}
			else
			{
				callback.onFailed();
			}

		}

		public void setListener(AsyncTaskCallbacks listener)
		{
			this.callback= listener;
		}

	}
}
