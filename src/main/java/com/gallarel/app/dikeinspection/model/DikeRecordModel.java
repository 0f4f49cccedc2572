/*
 * Mutable holder for one dike inspection record: its text fields, two ids and a signature bitmap,
 * each set and read through plain accessors. It implements Item and reports itself as an ordinary
 * entry, never a section. No field has an initial value, so any field that is not set stays null.
 */
package com.gallarel.app.dikeinspection.model;

import android.graphics.Bitmap;

import com.gallarel.app.dikeinspection.interfaces.Item;

public class DikeRecordModel implements Item {

	private String date;
	private String inspectorName;
	private String inspectorComments;
	private String inspectorObservation;
	private String inspectorRecommendation;
	private String dikeAuthority;
	private String dikeName;
	private String inspectionSummary;
	private String id;
	private String gpsid;
	/**
	 * The setter stores the Bitmap reference it is given, not a copy.
	 */
	private Bitmap bmSignature;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGpsid() {
		return gpsid;
	}

	public void setGpsid(String gpsid) {
		this.gpsid = gpsid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getInspectorName() {
		return inspectorName;
	}

	public void setInspectorName(String inspectorName) {
		this.inspectorName = inspectorName;
	}

	public String getInspectorComments() {
		return inspectorComments;
	}

	public void setInspectorComments(String inspectorComments) {
		this.inspectorComments = inspectorComments;
	}

	public String getInspectorObservation() {
		return inspectorObservation;
	}

	public void setInspectorObservation(String inspectorObservation) {
		this.inspectorObservation = inspectorObservation;
	}

	public String getInspectorRecommendation() {
		return inspectorRecommendation;
	}

	public void setInspectorRecommendation(String inspectorRecommendation) {
		this.inspectorRecommendation = inspectorRecommendation;
	}

	public String getDikeAuthority() {
		return dikeAuthority;
	}

	public void setDikeAuthority(String dikeAuthority) {
		this.dikeAuthority = dikeAuthority;
	}

	public String getDikeName() {
		return dikeName;
	}

	public void setDikeName(String dikeName) {
		this.dikeName = dikeName;
	}

	/**
	 * Fixed to false, so lists that branch on isSection treat every record as a normal row.
	 */
	@Override
	public boolean isSection() {
		return false;
	}

	public String getInspectionSummary() {
		return inspectionSummary;
	}

	public void setInspectionSummary(String inspectionSummary) {
		this.inspectionSummary = inspectionSummary;
	}

	public Bitmap getBmSignature() {
		return bmSignature;
	}

	public void setBmSignature(Bitmap bmSignature) {
		this.bmSignature = bmSignature;
	}

	/**
	 * Only date, authority, name and id appear, and unset fields print as "null", e.g. "Values :
	 * null : A : B Id :7".
	 */
	@Override
	public String toString() {

		return "Values : " + date + " : " + dikeAuthority + " : " + dikeName + " Id :" + id;
	}
}
