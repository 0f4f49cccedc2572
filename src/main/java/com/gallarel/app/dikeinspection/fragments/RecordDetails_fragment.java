/*
 * Shows one dike record taken from AppData, with its name and authority plus date in the header.
 * Below that it lists the record's observations, loaded by LoadObservationDetailsTask using the
 * record id. Each observation row has a camera button that stores that observation back into
 * AppData and raises event 9 on the host. ObservationPictures_fragment reads that stored
 * observation when it loads its pictures.
 */
package com.gallarel.app.dikeinspection.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrinix.dikeinspection.AppData;
import com.belrinix.dikeinspection.R;
import com.gallarel.app.dikeinspection.asynctasks.LoadObservationDetailsTask;
import com.gallarel.app.dikeinspection.interfaces.AsyncTaskCallbacks;
import com.gallarel.app.dikeinspection.interfaces.FragmentCallbacks;
import com.gallarel.app.dikeinspection.model.DikeRecordModel;
import com.gallarel.app.dikeinspection.model.Observations_Model;

import java.util.ArrayList;

public class RecordDetails_fragment extends Fragment{
	private TextView tvDikeName,tvDate,tvDikeAuthority;
	private FragmentCallbacks callback;
	/**
	 * Saved in onCreateView for use by displayObservations, which runs later from the task
	 * callback.
	 */
	LayoutInflater mInflater;
	private LinearLayout llContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater=inflater;
		View view = inflater.inflate(R.layout.fragment_archive, null);
		this.init(view);
		return view;
	}
	
	private void init(View view){
		tvDikeName=(TextView)view.findViewById(R.id.recorddetails_tvDikename);		
		tvDate=(TextView)view.findViewById(R.id.recorddetails_tvDate);		
		tvDikeAuthority=(TextView)view.findViewById(R.id.recorddetails_tvDikeAuthorityAndDate);		
		llContainer=(LinearLayout)view.findViewById(R.id.recorddetails_llContainer);	
		final DikeRecordModel clickeditem=AppData.getAppDataInstance().getDikeRecordModel();
		System.out.println("Within RecordDetails : DikeRecordModel Details : "+clickeditem.toString());
		tvDikeName.setText(clickeditem.getDikeName());
		// The header joins authority and date with " @". For example, an authority A and a date D
		// read "A @D".
		tvDikeAuthority.setText(clickeditem.getDikeAuthority()+" @"+clickeditem.getDate());
		LoadObservationDetailsTask.setTaskCompleteListener(new AsyncTaskCallbacks() {
			
			public void onSuccess(Object result) {
				// Unchecked cast: the task must hand back an ArrayList of Observations_Model. The
				// list is passed on with its size.
				ArrayList<Observations_Model> observations = (ArrayList<Observations_Model>) result;
				displayObservations(observations.size(), observations);
			}
			
			public void onFailed() {
				
			}
		});
		new LoadObservationDetailsTask(getActivity()).execute(clickeditem.getId());
	}
	
	protected void displayObservations(int size, final ArrayList<Observations_Model> lists){
		for (int i = 0; i < size; i++) {
			View view=mInflater.inflate(R.layout.observation_records_layout, null);
			TextView tvObservationNumber=(TextView)view.findViewById(R.id.recorddetails_tvObservationNumber);
			TextView tvIssues=(TextView)view.findViewById(R.id.recorddetails_tvIssues);
			TextView tvComments=(TextView)view.findViewById(R.id.recorddetails_tvComments);
			TextView tvRecommendations=(TextView)view.findViewById(R.id.recorddetails_tvRecommendations);
			final TextView tvDate=(TextView)view.findViewById(R.id.recorddetails_tvDate);
			final TextView tvLatLng=(TextView)view.findViewById(R.id.recorddetails_tv_gps);
			final LinearLayout llCamera=(LinearLayout)view.findViewById(R.id.btnCameraPic);
			// The row index goes on the camera button, and the click handler reads it back to find
			// which observation was tapped.
			llCamera.setTag(i);
			
			// Rows are numbered from position, not from stored data, so index 0 shows "Observation
			// #1".
			tvObservationNumber.setText("Observation #"+(i+1));
			tvIssues.setText(lists.get(i).getIssue());
			tvComments.setText(lists.get(i).getComment());
			tvRecommendations.setText(lists.get(i).getRecommend());
			tvDate.setText(lists.get(i).getTarget_date());
			tvLatLng.setText(lists.get(i).getLatlng());
			// An empty coordinate string is replaced by the label "Gps". getLatlng must not return
			// null here, or equals throws.
			if(lists.get(i).getLatlng().equals("")){
				tvLatLng.setText("Gps");
			}
			llCamera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stores the tapped observation as the current one in AppData before notifying
					// the host with event 9.
					AppData.getAppDataInstance().setObservationModel(
							lists.get((Integer)llCamera.getTag()));
					callback.onEventGenerated(9, null);
				}
			});
			llContainer.addView(view);
		}
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (FragmentCallbacks) activity;
	}
	
	public void onResume() {
		super.onResume();
		// Passes event 14 with a title string each time this screen resumes.
		callback.onEventGenerated(14, "Inspection Archive");
	}
}
