package com.gallarel.app.dikeinspection.model;

import android.graphics.Bitmap;

/**
 * Immutable picture entry, created only through Builder.
 */
public class ObservationPicturesModel {

	
    private final String name;
    private final String desc;
    private final Bitmap bm;
    private final String picturePath;
    private final String pictureFilePath;
    
    public String getPictureFilePath() {
		return pictureFilePath;
	}

	/**
	 * Defaults to 0 when setPicId is never called.
	 */
	private final int pictureId;

    private ObservationPicturesModel(Builder builder){
        this.name = builder.picName;
        this.desc = builder.picDesc;
        this.bm = builder.picbm;
        this.picturePath = builder.picPath;
        this.pictureFilePath = builder.picFilePath;
        this.pictureId = builder.picId;
    }

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public Bitmap getBm() {
		return bm;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public int getPictureId() {
		return pictureId;
	}

	/**
	 * The file path and picture id are not printed.
	 */
	@Override
	public String toString() {
		return "Observation Picture Details : Pic Name:" + getName()
				+ " Pic Desc:" + getDesc() + " Pic path:" + getPicturePath()
				+ " Picture:" + getBm();
	}

	/**
	 * Strings default to empty, the id to 0 and the bitmap to null. Each build() takes a snapshot
	 * of the current values.
	 */
	public static class Builder {
		  private String picName = "";
		  private String picDesc = "";
		  private String picPath = "";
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
		public Builder setPicPath(String picPath) {
			this.picPath = picPath;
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
		public ObservationPicturesModel build(){
			return new ObservationPicturesModel(this);
		}
		
	}
}
