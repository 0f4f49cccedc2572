/*
 * Runs a caller-supplied SQL query off the main thread and collects one named column from every
 * row into a list of strings. onPostExecute calls onFailed when no rows came back and onSuccess
 * with the list otherwise, through a callback that must be set statically beforehand.
 */
package com.gallarel.app.dikeinspection.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.interfaces.AsyncTaskCallbacks;

import java.util.ArrayList;

public class LoadDatabaseValuesTask extends AsyncTask<String, Void, ArrayList<String>> {
    private Context context;
    /**
     * Static, so one listener serves every instance and must be set before any task finishes.
     */
    private static AsyncTaskCallbacks callback;

    public LoadDatabaseValuesTask(Context context) {
        this.context = context;

    }

    /**
     * params[0] is the query text and params[1] the column read from each row; a query yielding
     * three rows gives a three-element list in cursor order.
     */
    @Override
    protected ArrayList<String> doInBackground(String... params) {
        DatabaseHelper myDbHelper = DatabaseHelper.getDataHelper(context);
        myDbHelper.openDataBase();
        ArrayList<String> names = new ArrayList<String>();

        Cursor cur = myDbHelper.rawQuery(params[0], null);
        if (cur != null) {
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                names.add(cur.getString(cur.getColumnIndex(params[1])));
            }
            cur.close();
        }
        // An empty list becomes null so that zero rows reaches onFailed rather than onSuccess.
        if (names.isEmpty()) names = null;
        return names;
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

    public static void setTaskCompleteListener(AsyncTaskCallbacks callbacks) {
        callback = callbacks;
    }


}
