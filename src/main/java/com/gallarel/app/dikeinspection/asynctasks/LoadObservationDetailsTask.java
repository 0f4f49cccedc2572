/*
 * Loads every observation stored for one inspection record from Observation_records in the
 * background and turns each row into an Observations_Model through a single reused builder. The
 * resulting list goes to a statically registered callback. Any list, including an empty one, goes
 * to onSuccess, and onFailed is called only when the query gave no cursor.
 */
package com.gallarel.app.dikeinspection.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.interfaces.AsyncTaskCallbacks;
import com.gallarel.app.dikeinspection.model.Observations_Model;

import java.util.ArrayList;

public class LoadObservationDetailsTask extends AsyncTask<String, Void, ArrayList<Observations_Model>> {
    private Context context;
    private static AsyncTaskCallbacks callback;

    public LoadObservationDetailsTask(Context context) {
        this.context = context;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i("LoadObservationDetailsTask loading  : ", "ON PRE EXECUTE ENTERED");
    }

    /**
     * params[0] is the record id matched against record_id; no ORDER BY is given, so rows come
     * back in whatever order the query yields.
     */
    @Override
    protected ArrayList<Observations_Model> doInBackground(String... params) {
        DatabaseHelper myDbHelper = DatabaseHelper.getDataHelper(context);
        myDbHelper.openDataBase();
        ArrayList<Observations_Model> observationList = null;

        Cursor cur = myDbHelper.rawQuery("SELECT * FROM Observation_records WHERE record_id=?", new String[]{params[0]});
        if (cur != null) {
            observationList = new ArrayList<Observations_Model>();

            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs and an empty list is returned.
            cur.moveToFirst();
            // Reusing one builder works because all nine fields are set again on every row, so no
            // value carries over from the previous observation; a new column read here must also
            // be set in this chain.
            Observations_Model.Builder builder = new Observations_Model.Builder();

            for (; !cur.isAfterLast(); cur.moveToNext()) {

                builder.setIntObservationNumber(cur.getInt(cur.getColumnIndex("observation_number")))
                        .setStrIssue(cur.getString(cur.getColumnIndex("issue")))
                        .setStrComment(cur.getString(cur.getColumnIndex("comment")))
                        .setStrRecommend(cur.getString(cur.getColumnIndex("recommend")))
                        .setStrTarget_date(cur.getString(cur.getColumnIndex("target_date")))
                        .setStrLat_lng(cur.getString(cur.getColumnIndex("lat_lng")))
                        .setStrRecord_id(cur.getString(cur.getColumnIndex("record_id")))
                        .setStrDateOfObs(cur.getString(cur.getColumnIndex("dateOfObs")))
                        .setStrTimeOfObs(cur.getString(cur.getColumnIndex("timeOfObs")));

                observationList.add(builder.build());
                // Logs the current builder state through a further build() call, after the entry
                // for this row has been added.
                Log.i("Observation Details", builder.build().toString());
            }
            cur.close();
        }

        return observationList;
    }

    @Override
    protected void onPostExecute(ArrayList<Observations_Model> result) {
        super.onPostExecute(result);
        Log.i("LoadObservationDetailsTask loading  : ", "ON POST EXECUTE ENTERED");

        if (result == null) {
            Log.i("Observations loading complete status : ", "FAILED");
            callback.onFailed();
        } else {
            Log.i("Observations loading complete status : ", "SUCCESS");
            callback.onSuccess(result);
        }
    }

    public static void setTaskCompleteListener(AsyncTaskCallbacks callbacks) {
        callback = callbacks;
    }
}
