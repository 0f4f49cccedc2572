/*
 * Lists the pictures saved for the observation currently held in AppData: it starts
 * LoadObservationPictureTask with the dike record id and the observation number as a string. The
 * listener is registered on the task class before the task runs. On success, the listener either
 * shows the no-image label for an empty list or adds one inflated row per picture. A failed load
 * leaves the screen unchanged.
 */
package com.gallarel.app.dikeinspection.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrinix.dikeinspection.AppData;
import com.belrinix.dikeinspection.R;
import com.gallarel.app.dikeinspection.asynctasks.LoadObservationPictureTask;
import com.gallarel.app.dikeinspection.interfaces.AsyncTaskCallbacks;
import com.gallarel.app.dikeinspection.model.ObservationPicturesModel;

import java.util.ArrayList;

public class ObservationPictures_fragment extends Fragment {
	private TextView tvNoImageLabel ;
	private LinearLayout llContainer;
	/**
	 * Kept from onCreateView because displayPictures runs later, from the task callback, and needs
	 * an inflater to build rows.
	 */
	LayoutInflater mInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater=inflater;
		View view = inflater.inflate(R.layout.fragment_observationpictures, null);
		init(view);
		return view;
	}
	
	private void init(View view) {
		llContainer=(LinearLayout)view.findViewById(R.id.observationpicture_layout);
		tvNoImageLabel=(TextView)view.findViewById(R.id.tvNoImageLabel);
		// Registered through a static setter before execute, so it has to be in place before the
		// task can report.
		LoadObservationPictureTask.setTaskCompleteListener(new AsyncTaskCallbacks() {
			
			public void onSuccess(Object result) {
				// The result is cast without checks, so the task must deliver an ArrayList of
				// ObservationPicturesModel.
				ArrayList<ObservationPicturesModel> pictures = (ArrayList<ObservationPicturesModel>) result;
				if(pictures.size()>0){
					tvNoImageLabel.setVisibility(View.INVISIBLE);
					displayPictures(pictures.size(), pictures);
				}
				else
					tvNoImageLabel.setVisibility(View.VISIBLE);
			}

			public void onFailed() {
			}
		});
		new LoadObservationPictureTask(getActivity())
				.execute(AppData.getAppDataInstance().getDikeRecordModel()
						.getId(), String.valueOf(AppData
						.getAppDataInstance().getObservationModel()
						.getObservation_number()));
	}
	
	protected void displayPictures(int size, ArrayList<ObservationPicturesModel> arrayList){
		// Each picture gets its own inflated row with name, description and bitmap, appended in
		// list order. Three pictures give three rows under any rows already in the container.
		for (int i = 0; i < size; i++) {
			View view=mInflater.inflate(R.layout.observationpic_childlayout, null);
			TextView tvPicName=(TextView)view.findViewById(R.id.observationpicture_tvName);
			TextView tvPicDescription=(TextView)view.findViewById(R.id.observationpicture_tvDescription);
			ImageView ivPic=(ImageView)view.findViewById(R.id.observation_image);
			tvPicName.setText(arrayList.get(i).getName());
			tvPicDescription.setText(arrayList.get(i).getDesc());
			ivPic.setImageBitmap(arrayList.get(i).getBm());
			llContainer.addView(view);	
		}
	}
}
