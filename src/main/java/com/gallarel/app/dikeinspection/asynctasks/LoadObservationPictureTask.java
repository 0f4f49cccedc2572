/*
 * Loads the pictures attached to one observation of one inspection record in the background. Each
 * stored image blob is decoded into a Bitmap and wrapped, with its id, name, description and path
 * text, in an ObservationPicturesModel. The list then goes to a statically registered callback,
 * with onFailed reserved for a null cursor and onSuccess for any list, even an empty one.
 */
package com.gallarel.app.dikeinspection.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.interfaces.AsyncTaskCallbacks;
import com.gallarel.app.dikeinspection.model.ObservationPicturesModel;

import java.util.ArrayList;

public class LoadObservationPictureTask extends AsyncTask<String, Void, ArrayList<ObservationPicturesModel>> {
    private Context context;
    private static AsyncTaskCallbacks callback;

    public LoadObservationPictureTask(Context context) {
        this.context = context;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i("LoadObservationPictureTask loading  : ", "ON Pre EXECUTE ENTERED");
    }

    /**
     * params[0] is the record id and params[1] the observation id. Both must be supplied, since
     * they are read for the log line and bound to the two placeholders in that order.
     */
    @Override
    protected ArrayList<ObservationPicturesModel> doInBackground(String... params) {
        DatabaseHelper myDbHelper = DatabaseHelper.getDataHelper(context);
        myDbHelper.openDataBase();
        ArrayList<ObservationPicturesModel> observationPictureList = null;
        System.out.println("Bind value at index 0 : "+params[0]+" and bind value at index 1 : "+params[1]);
        Cursor cur = myDbHelper.rawQuery("SELECT * FROM Observation_pictures WHERE record_id=? AND observation_id=?", new String[]{params[0], params[1]});
        if (cur != null) {
            observationPictureList = new ArrayList<ObservationPicturesModel>();

            cur.moveToFirst();
            // One builder is reused across rows, and all five fields are set again before each
            // build().
            ObservationPicturesModel.Builder builder = new ObservationPicturesModel.Builder();
            for (; !cur.isAfterLast(); cur.moveToNext()) {
                // The picture blob is fetched twice, once for its bytes and once for its length,
                // so the whole array is decoded; decodeByteArray returns null for bytes it cannot
                // decode, and that null is stored as the bitmap.
                builder.setPicId(cur.getInt(cur.getColumnIndex("picture_id")))
                        .setPicName(cur.getString(cur.getColumnIndex("picturename")))
                        .setPicDesc(cur.getString(cur.getColumnIndex("picturedesc")))
                        .setPicBase64(cur.getString(cur.getColumnIndex("picturePathOnDevice")))
                        .setPicBm(BitmapFactory.decodeByteArray(cur.getBlob(cur.getColumnIndex("picture")), 0, cur.getBlob(cur.getColumnIndex("picture")).length));
                observationPictureList.add(builder.build());
            }
            // The cursor is closed only after every row has been turned into a model with its
            // decoded image.
            cur.close();
        }
        return observationPictureList;
    }
    @Override
    protected void onPostExecute(ArrayList<ObservationPicturesModel> result) {
        super.onPostExecute(result);
        Log.i("LoadObservationPictureTask loading  : ", "ON POST EXECUTE ENTERED");
        if (result == null) {
            Log.i("Observation pictures loading complete status : ", "FAILED");
            callback.onFailed();
        } else {
            Log.i("Observation pictures loading complete status : ", "SUCCESS");
            callback.onSuccess(result);
        }
    }

    /**
     * One static listener covers every instance, so setting it again while two tasks are pending
     * makes both report to the newer listener.
     */
    public static void setTaskCompleteListener(AsyncTaskCallbacks callbacks) {
        callback = callbacks;
    }
}
