/*
 * Immutable inspection record built through its nested Builder: callers set fields on a Builder,
 * then call build, which copies the current values into a new instance through the private
 * constructor. Unlike DikeRecordModel it has no ids, summary or signature. Every field starts as
 * an empty string in the Builder, so fields left unset come out as "" rather than null; a null
 * passed to a setter is kept as null.
 */
package com.gallarel.app.dikeinspection.model;

import com.gallarel.app.dikeinspection.interfaces.Item;

public class DikeRecord_Model implements Item {

	private final String date;
	private final String inspectorName;
	private final String inspectorComments;
	private final String inspectorObservation;
	private final String inspectorRecommendation;
	private final String dikeAuthority;
	private final String dikeName;

	/**
	 * Private, so build is the only way in; values are read from the Builder once, and later
	 * setter calls on that Builder do not change this instance.
	 */
	private DikeRecord_Model(Builder builder) {
		this.date = builder.strDate;
		this.inspectorName = builder.strInspectorName;
		this.inspectorComments = builder.strInspectorComments;
		this.inspectorObservation = builder.strInspectorObservation;
		this.inspectorRecommendation = builder.strInspectorRecommendation;
		this.dikeAuthority = builder.strDikeAuthority;
		this.dikeName = builder.strDikeName;
	}

	public String getDate() {
		return date;
	}

	public String getInspectorName() {
		return inspectorName;
	}

	public String getInspectorComments() {
		return inspectorComments;
	}

	public String getInspectorObservation() {
		return inspectorObservation;
	}

	public String getInspectorRecommendation() {
		return inspectorRecommendation;
	}

	public String getDikeAuthority() {
		return dikeAuthority;
	}

	public String getDikeName() {
		return dikeName;
	}

	/**
	 * Always false: a record is a normal row, never a section header.
	 */
	@Override
	public boolean isSection() {
		return false;
	}

	public static class Builder {
		private String strDate = "";
		private String strInspectorName = "";
		private String strInspectorComments = "";
		private String strInspectorObservation = "";
		private String strInspectorRecommendation = "";
		private String strDikeAuthority = "";
		private String strDikeName = "";

		/**
		 * The only getter on the Builder; it lets a caller check the date before building.
		 */
		public String getStrDate() {
			return strDate;
		}

		/**
		 * Each setter returns the same Builder, so calls can be chained, and the last value set
		 * for a field wins.
		 */
		public Builder setStrDate(String strDate) {
			this.strDate = strDate;
			return this;
		}

		public Builder setStrInspectorName(String strInspectorName) {
			this.strInspectorName = strInspectorName;
			return this;
		}

		public Builder setStrInspectorComments(String strInspectorComments) {
			this.strInspectorComments = strInspectorComments;
			return this;
		}

		public Builder setStrInspectorObservation(
				String strInspectorObservation) {
			this.strInspectorObservation = strInspectorObservation;
			return this;
		}

		public Builder setStrInspectorRecommendation(
				String strInspectorRecommendation) {
			this.strInspectorRecommendation = strInspectorRecommendation;
			return this;
		}

		public Builder setStrDikeAuthority(String strDikeAuthority) {
			this.strDikeAuthority = strDikeAuthority;
			return this;
		}

		public Builder setStrDikeName(String strDikeName) {
			this.strDikeName = strDikeName;
			return this;
		}

		public DikeRecord_Model build() {
			return new DikeRecord_Model(this);
		}
	}
}
