/*
 * Immutable description of one observation picture: name, description, bitmap, base64 text, file
 * path and numeric id. The nested Builder collects these and build copies them into final fields.
 * Unset strings default to "", the id to 0 and the bitmap to null.
 */
package com.gallarel.app.dikeinspection.model;

import android.graphics.Bitmap;

public class ObservationPicturesModel {

	
    private final String name;
    private final String desc;
    private final Bitmap bm;
    /**
     * RawKml.getEachPicture puts this text straight into an image data URI, so it must already be
     * base64.
     */
    private final String pictureBase64;
    private final String pictureFilePath;
    
    public String getPictureFilePath() {
		return pictureFilePath;
	}

	private final int pictureId;

    private ObservationPicturesModel(Builder builder){
        this.name = builder.picName;
        this.desc = builder.picDesc;
        this.bm = builder.picbm;
        this.pictureBase64 = builder.picBase64;
        this.pictureFilePath = builder.picFilePath;
        this.pictureId = builder.picId;
    }

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Null unless setPicBm was called on the Builder.
	 */
	public Bitmap getBm() {
		return bm;
	}

	public String getPictureBase64() {
		return pictureBase64;
	}

	public int getPictureId() {
		return pictureId;
	}

	/**
	 * Leaves out the file path and id; the full base64 text is included, so the result can be very
	 * long.
	 */
	@Override
	public String toString() {
		return "Observation Picture Details : Pic Name:" + getName()
				+ " Pic Desc:" + getDesc() + " Pic base64:" + getPictureBase64()
				+ " Picture:" + getBm();
	}

	public static class Builder {
		  private String picName = "";
		  private String picDesc = "";
		  private String picBase64 = "";
		  private String picFilePath = "";
		  private int picId = 0;
		  private Bitmap picbm = null;
		  
		  
		  
		public Builder setPicName(String picName) {
			this.picName = picName;
			return this;
		}
		public Builder setPicDesc(String picDesc) {
			this.picDesc = picDesc;
			return this;
		}
		public Builder setPicBase64(String picBase64) {
			this.picBase64 = picBase64;
			return this;
		}
		public Builder setPicFilePath(String picFilePath) {
			this.picFilePath = picFilePath;
			return this;
		}
		public Builder setPicBm(Bitmap picbm) {
			this.picbm = picbm;
			return this;
		}
		public Builder setPicId(int picId) {
			this.picId = picId;
			return this;
		}
		/**
		 * Each call creates a new instance from the Builder's current values, so one Builder can
		 * produce several pictures.
		 */
		public ObservationPicturesModel build(){
			return new ObservationPicturesModel(this);
		}
		
	}
}
