/*
 * Holds inspection state shared across the app's screens, mostly as public static fields that
 * screens read and write directly. A lazily created single instance wraps some of this state in
 * getters and setters. The record list and signature bitmap are static, so their setters change
 * the value seen by every caller. The observation and record models are instance fields, so
 * callers share them only by going through getAppDataInstance.
 */
package com.belrinix.dikeinspection;

import android.graphics.Bitmap;

import com.gallarel.app.dikeinspection.model.DikeRecordModel;
import com.gallarel.app.dikeinspection.model.DikeRecord_Model;
import com.gallarel.app.dikeinspection.model.Observations_Model;

import java.util.ArrayList;
import java.util.HashMap;

public class AppData {

    private static AppData instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppData getAppDataInstance( ) {
        if( AppData.instance == null ) AppData.instance = new AppData( );
        return instance;
    }

    /**
     * When true and the add-picture screen is showing, MainActivity's back handling asks whether
     * to save the photos; both dialog answers reset it to false.
     */
    public static boolean isPictureTaken = false;
    /**
     * Set back to true when the user confirms sign-out in MainActivity.
     */
    public static boolean isNewRecord = true;
    public static boolean allowUpdate = true;
    public static int observation_number;
    public static int currentRecordId;
    public static String strInspectionSummary = "";
    public static String strUrl="";

    public static ArrayList<Integer> observationCountList = new ArrayList<Integer>();
    public static HashMap<Integer, ArrayList<Integer>> observationPictList = new HashMap<Integer, ArrayList<Integer>>();
    public static HashMap<Integer, String> allRecommendations = new HashMap<Integer, String>();

    public static int viewmapCount=0;

    // This Hashmap will contain information regarding image is taken or not by specific user
    public static HashMap<String, String> IsPictureTaken = new HashMap<String, String>();

    public static ArrayList<DikeRecord_Model> dikerecordlist;
    private Observations_Model observationModel;
    private DikeRecordModel dikeRecordModel;

    /**
     * Private, so getAppDataInstance is the only way to obtain an instance.
     */
    private AppData(){}

    public ArrayList<DikeRecord_Model> getDikerecordlist() {
        return dikerecordlist;
    }

    /**
     * Writes the static field, so the new list is visible to everyone even though it is set
     * through the instance.
     */
    public void setDikerecordlist(ArrayList<DikeRecord_Model> dikerecordlist) {
        AppData.dikerecordlist = dikerecordlist;
    }

    public DikeRecordModel getDikeRecordModel() {
        return dikeRecordModel;
    }

    public void setDikeRecordModel(DikeRecordModel dikeRecordModel) {
        this.dikeRecordModel = dikeRecordModel;
    }

    public  Observations_Model getObservationModel() {
        return observationModel;
    }

    public  void setObservationModel(Observations_Model observationModel) {
        this.observationModel = observationModel;
    }

    public static Bitmap bmSignature;

    public Bitmap getBmSignature() {
        return bmSignature;
    }

    public void setBmSignature(Bitmap bmSignature) {
        AppData.bmSignature = bmSignature;
    }
}
