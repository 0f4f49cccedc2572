/*
 * Immutable observation tied to a record: issue, comment, recommendation, target date, location
 * text, time, date and a number. The nested Builder holds defaults ("" for text, 0 for the
 * number), and build copies them into final fields through the private constructor. RawKml writes
 * the issue, comment, recommendation and target date into HTML tables, and passes the observation
 * number with the current record id to load that observation's pictures.
 */
package com.gallarel.app.dikeinspection.model;

public class Observations_Model {

	private final String record_id;
	private final int observation_number;
	private final String issue;
	private final String comment;
	private final String recommend;
	private final String target_date;
	private final String latlng;
	private final String timeOfObs;
	private final String dateOfObs;

	private Observations_Model(Builder builder) {
		this.issue = builder.strIssue;
		this.comment = builder.strComment;
		this.recommend = builder.strRecommend;
		this.target_date = builder.strTarget_date;
		// The Builder calls this field strLat_lng; it is stored as latlng.
		this.latlng = builder.strLat_lng;
		this.observation_number = builder.intObservationNumber;
		this.record_id = builder.strRecord_id;
		this.timeOfObs = builder.strTimeOfObs;
		this.dateOfObs = builder.strDateOfObs;
	}

	public String getIssue() {
		return issue;
	}

	public String getComment() {
		return comment;
	}

	public String getRecommend() {
		return recommend;
	}

	public String getTarget_date() {
		return target_date;
	}

	/**
	 * RawKml.getKml skips "" and "Gps"; for any other value it splits on the comma and swaps the
	 * two parts for KML, so "52.1,4.3" becomes "4.3,52.1". Such a value must therefore contain a
	 * comma.
	 */
	public String getLatlng() {
		return latlng;
	}

	public int getObservation_number() {
		return observation_number;
	}

	/**
	 * Prints only the record id, number and issue.
	 */
	@Override
	public String toString() {

		return "Observations_Model values : " + "Record_id : " + record_id
				+ " Observation number : " + observation_number + " Issue : "
				+ issue;
	}

	public String getRecord_id() {
		return record_id;
	}

	public String getTimeOfObs() {
		return timeOfObs;
	}

	public String getDateOfObs() {
		return dateOfObs;
	}

	public static class Builder {
		/**
		 * Stays 0 when setIntObservationNumber is never called.
		 */
		private int intObservationNumber = 0;
		private String strTimeOfObs = "";
		private String strDateOfObs = "";
		private String strIssue = "";
		private String strComment = "";
		private String strRecommend = "";
		private String strTarget_date = "";
		private String strLat_lng = "";
		private String strRecord_id = "";

		public Builder setIntObservationNumber(int intObservationNumber) {
			this.intObservationNumber = intObservationNumber;
			return this;
		}

		public Builder setStrIssue(String strIssue) {
			this.strIssue = strIssue;
			return this;
		}

		public Builder setStrComment(String strComment) {
			this.strComment = strComment;
			return this;
		}

		public Builder setStrRecommend(String strRecommend) {
			this.strRecommend = strRecommend;
			return this;
		}

		public Builder setStrTarget_date(String strTarget_date) {
			this.strTarget_date = strTarget_date;
			return this;
		}

		public Builder setStrLat_lng(String strLat_lng) {
			this.strLat_lng = strLat_lng;
			return this;
		}

		public Observations_Model build() {
			return new Observations_Model(this);
		}

		public Builder setStrRecord_id(String strRecord_id) {
			this.strRecord_id = strRecord_id;
			return this;
		}

		public Builder setStrTimeOfObs(String strTimeOfObs) {
			this.strTimeOfObs = strTimeOfObs;
			return this;
		}

		public Builder setStrDateOfObs(String strDateOfObs) {
			this.strDateOfObs = strDateOfObs;
			return this;
		}
	}
}
