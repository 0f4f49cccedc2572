/*
 * Builds one HTML string for a dike record: a header table of the record's fields, then for each
 * observation a table of its fields followed by every picture row stored for that record and
 * observation number, then the shared inspection summary and the signature. Pictures and signature
 * are embedded as base64 data URIs, so the page carries its images inside itself. The database is
 * opened through the shared helper before the per-observation queries run.
 */
package com.gallarel.app.dikeinspection.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.belrinix.dikeinspection.AppData;
import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.model.DikeRecordModel;
import com.gallarel.app.dikeinspection.model.Observations_Model;

import java.util.ArrayList;

/**
 * Builds the HTML of the inspection report that the HTML-to-PDF service turns into the PDF: the
 * record, each observation with its stored pictures, the inspection summary and the signature.
 */
public class RawHtmlNew {

	public String getDikeRecordDetails(Context context, DikeRecordModel record,
			ArrayList<Observations_Model> observations) {
		StringBuilder html = new StringBuilder();
		html.append("<html><head><style>")
				.append("body{font-family:sans-serif;font-size:12px}")
				.append("table{width:100%;border-collapse:collapse;margin-bottom:8px}")
				.append("td{border:1px solid #555;padding:4px}")
				.append("</style></head><body>")
				.append("<h1>Dike Inspection Report</h1><table>")
				.append(row("Dike Authority", record.getDikeAuthority()))
				.append(row("Dike Name", record.getDikeName()))
				.append(row("Date", record.getDate()))
				.append(row("Inspector", record.getInspectorName()))
				.append("</table>");

		DatabaseHelper dh = DatabaseHelper.getDataHelper(context);
		// rawQuery works on the helper's connection, which is null until opened, and openDataBase
		// only opens one when none is open.
		dh.openDataBase();
		for (Observations_Model observation : observations) {
			html.append("<h2>Observation #")
					.append(observation.getObservation_number())
					.append("</h2><table>")
					.append(row("Observation", observation.getIssue()))
					.append(row("Comments", observation.getComment()))
					.append(row("Recommendations", observation.getRecommend()))
					.append(row("Completion Date", observation.getTarget_date()))
					.append(row("GPS", observation.getLatlng()))
					.append("</table>");
			// Pictures are matched by the record's id and the observation number as text, so they
			// must be stored under the same numbering the form uses.
			Cursor cur = dh.rawQuery(
					"SELECT picturename, picturedesc, picturePathOnDevice FROM Observation_pictures WHERE record_id=? AND observation_id=?",
					new String[] { record.getId(),
							String.valueOf(observation.getObservation_number()) });
			// An empty cursor makes moveToFirst false and isAfterLast true, so an observation
			// without pictures adds no paragraph.
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				html.append("<p>").append(image("image/*", cur.getString(2)))
						.append("<br/><b>").append(TextUtils.htmlEncode(cur.getString(0)))
						.append("</b> ").append(TextUtils.htmlEncode(cur.getString(1)))
						.append("</p>");
			}
			cur.close();
		}

		html.append("<h2>Inspection Summary</h2><p>")
				.append(TextUtils.htmlEncode(AppData.strInspectionSummary))
				.append("</p><h2>Signature</h2>");
		// Without a drawn signature the Signature heading stands alone.
		if (record.getBmSignature() != null) {
			html.append(image("image/png", Base64Converter
					.convertBitmapToBase64(record.getBmSignature())));
		}
		return html.append("</body></html>").toString();
	}

	/**
	 * A null value becomes an empty cell; the label is written as given, while the value is
	 * HTML-escaped, so "<" or "&" in user text shows as text instead of markup.
	 */
	private String row(String label, String value) {
		return "<tr><td>" + label + "</td><td>"
				+ TextUtils.htmlEncode(value == null ? "" : value) + "</td></tr>";
	}

	/**
	 * base64 holds the image bytes with line breaks (Base64.DEFAULT), which a data URI may not
	 * carry.
	 */
	private String image(String type, String base64) {
		return "<img width='160' src='data:" + type + ";base64,"
				+ base64.replaceAll("\\s", "") + "'/>";
	}
}
