package com.gallarel.app.dikeinspection.util;

import android.content.Context;
import android.text.TextUtils;

import com.belrinix.dikeinspection.AppData;
import com.gallarel.app.dikeinspection.asynctasks.LoadObservationPictureTask;
import com.gallarel.app.dikeinspection.interfaces.AsyncTaskCallbacks;
import com.gallarel.app.dikeinspection.model.DikeRecordModel;
import com.gallarel.app.dikeinspection.model.ObservationPicturesModel;
import com.gallarel.app.dikeinspection.model.Observations_Model;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Builds one KML document holding a single placemark for a dike record. The observations go into
 * its HTML description.
 */
public class RawKml {

	private int index;

	private Context context;

	/**
	 * context is kept in a field because getKmlObservationDetails needs it to start the picture
	 * tasks. Returns null when the pictures of an observation cannot be loaded.
	 */
	public String getKml(Context context, DikeRecordModel record,
			final ArrayList<Observations_Model> observations) {

		this.context = context;

		// The placemark uses the first observation that has a location
		String lat_lng = "";
		for (Observations_Model obs_mod : observations) {
			if (!obs_mod.getLatlng().equals("")
					&& !obs_mod.getLatlng().equals("Gps")) {
				// KML writes coordinates longitude first, so the two stored parts are swapped:
				// "52.1,4.3" becomes "4.3,52.1". If no observation qualifies, the coordinates
				// element stays empty.
				String arr[] = obs_mod.getLatlng().split(",");
				lat_lng = arr[1] + "," + arr[0];
				break;
			}

		}

		// Without the pictures of every observation there is no KML.
		String observationDetails = getKmlObservationDetails(observations);
		if (observationDetails == null) {
			return null;
		}

		// The names are XML-escaped; the other text fields are concatenated as they are. The
		// observation tables are placed inside the CDATA description.
		return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><kml xmlns='http://www.opengis.net/kml/2.2' xmlns:gx='http://www.google.com/kml/ext/2.2' xmlns:kml='http://www.opengis.net/kml/2.2' xmlns:atom='http://www.w3.org/2005/Atom'><Document>"
				+ "<Folder>"
				+ "<name>"
				+ TextUtils.htmlEncode(record.getDikeAuthority())
				+ "</name>"
				+

				"<Folder>"
				+ "<name>"
				+ TextUtils.htmlEncode(record.getDikeName())
				+ "</name>"
				+

				"<Placemark>"
				+ "<name>"
				+ TextUtils.htmlEncode(record.getDikeAuthority())
				+ "</name>"

				+ "<description><![CDATA["
				+ "<div width = '400' height = '500'>"

				+ "<table style='width:100%' border = '1px'>"

				+ "<tr>"
				+ "<td>Dike Authority</td>"
				+ "<td>"
				+ record.getDikeAuthority()
				+ "</td>"
				+ "</tr>"

				+ "<tr>"
				+ "<td>Dike Name</td>"
				+ "<td>"
				+ record.getDikeName()
				+ "</td>"
				+ "</tr>"

				+ "<tr>"
				+ "<td>Date</td>"
				+ "<td>"
				+ record.getDate()
				+ "</td>"
				+ "</tr>"

				+ "</table>"

				+

				// Adds KML information iterating all observations

				observationDetails

				+ "</div>"
				+

				"]]></description>"
				+ "<Point>"
				+ "<coordinates>" + lat_lng + "</coordinates>" + "</Point>"
				+ "</Placemark>"
				+

				"</Folder>" + "</Folder>" + "</Document></kml>";
	}

	public String getKmlForEachObservation(
			final Observations_Model observation,
			ArrayList<ObservationPicturesModel> pictures) {

		return "<div><table style='width:100%' border = '1px'>"

		+ "<tr>"
				+ "<td>Observation</td>"
				+ "<td>"
				+ observation.getIssue()
				+ "</td>"
				+ "</tr>"

				+ "<tr>"
				+ "<td>Comments</td>"
				+ "<td>"
				+ observation.getComment()
				+ "</td>"
				+ "</tr>"

				+

				"<tr>"
				+ "<td>Recommendations</td>"
				+ "<td>"
				+ observation.getRecommend()
				+ "</td>"
				+ "</tr>"

				+ "<tr>"
				+ "<td>Completion Date</td>"
				+ "<td>"
				+ observation.getTarget_date()
				+ "</td>"
				+ "</tr>"

				+ "</table>"

				+

				"</div>" + "<br/>"

				+ getPictureKml(pictures) + "<br/>";
	}

	public String getPictureKml(ArrayList<ObservationPicturesModel> pictures) {

		StringBuilder picBuilder = new StringBuilder();
		for (int j = 0; j < pictures.size(); j++) {
			picBuilder.append(getEachPicture(pictures.get(j)));
		}

		return picBuilder.toString();
	}

	/**
	 * The picture's base64 copy is used directly as the payload of the data URI.
	 */
	public String getEachPicture(ObservationPicturesModel picture) {
		return "<img src=\"data:image/*;base64," + picture.getPictureBase64()
				+ "\"width='80' height='80'>";

	}

	/**
	 * Pictures are loaded one observation at a time, in list order. Returns null when the pictures
	 * of an observation cannot be loaded.
	 */
	public String getKmlObservationDetails(
			final ArrayList<Observations_Model> observations) {

		StringBuilder sb = new StringBuilder();

		for (index = 0; index < observations.size(); index++) {
			System.out.println("Index is : ...... " + index);

			LoadObservationPictureTask.setTaskCompleteListener(new AsyncTaskCallbacks() {
						@Override
						public <T> void onSuccess(T result) {
						}

						@Override
						public void onFailed() {

						}
					});

			LoadObservationPictureTask pictureTask = new LoadObservationPictureTask(
					context);
			// Every task uses AppData.currentRecordId, not an id taken from the record passed to
			// getKml.
			pictureTask.execute(String.valueOf(AppData.currentRecordId),
					String.valueOf(observations.get(index)
							.getObservation_number()));

			ArrayList<ObservationPicturesModel> pictures;

			// get() blocks the calling thread until this observation's pictures are loaded.
			try {
				// Waits for the pictures of this observation to be loaded
				pictures = pictureTask.get();

				sb.append(getKmlForEachObservation(
						observations.get(index), pictures));

			} catch (InterruptedException e) {

				e.printStackTrace();
				return null;
			} catch (ExecutionException e) {

				e.printStackTrace();
				return null;
			}

		}
		return sb.toString();

	}

}
