/*
 * Looks up the dike names belonging to one dike authority in the background and hands them, as a
 * list of strings, to a statically registered callback. An authority with no dikes produces
 * onFailed instead of onSuccess.
 */
package com.gallarel.app.dikeinspection.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.interfaces.AsyncTaskCallbacks;

import java.util.ArrayList;

public class LoadDikeNames extends AsyncTask<String, Void, ArrayList<String>> {
    private Context context;
    private static AsyncTaskCallbacks callback;

    public LoadDikeNames(Context context) {
        this.context = context;

    }

    /**
     * params[0] is the authority id bound to the query's placeholder. params[1] is the column name
     * read from each row, so it must name the selected column, dikeName, or getColumnIndex returns
     * -1.
     */
    @Override
    protected ArrayList<String> doInBackground(String... params) {
        DatabaseHelper myDbHelper = DatabaseHelper.getDataHelper(context);
        myDbHelper.openDataBase();
        Cursor cur = myDbHelper.rawQuery("SELECT dikeName FROM DikeName WHERE dikeAuthorityId=?", new String[]{params[0]});
        ArrayList<String> dikeNames = new ArrayList<String>();
        if (cur != null) {

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                dikeNames.add(cur.getString(cur.getColumnIndex(params[1])));
            }
            cur.close();
        }
        // Turning an empty list into null routes the no-match case to onFailed.
        if (dikeNames.isEmpty()) dikeNames = null;
        return dikeNames;
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        super.onPostExecute(result);

        if (result == null) {
            Log.i("Processing complete status : ", "FAILED");
            callback.onFailed();
        } else {
            Log.i("Processing complete status : ", "SUCCESS");
            callback.onSuccess(result);
        }
    }

    /**
     * Replaces the single static listener shared by all instances of this class, so register it
     * before calling execute.
     */
    public static void setTaskCompleteListener(AsyncTaskCallbacks callbacks) {
        callback = callbacks;
    }
}
