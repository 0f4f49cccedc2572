/*
 * Loads every row of the DikeAuthority table in the background and builds a map from each
 * authority's name to its _id. The map is then reported on the main thread to a statically
 * registered callback. Any params passed to execute are not read.
 */
package com.gallarel.app.dikeinspection.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.interfaces.AsyncTaskCallbacks;

import java.util.HashMap;

public class LoadDikeAuthorityValues extends AsyncTask<String, Void, HashMap<String, String>> {
    private Context context;
    private static AsyncTaskCallbacks callback;

    public LoadDikeAuthorityValues(Context context) {
        this.context = context;

    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        DatabaseHelper myDbHelper = DatabaseHelper.getDataHelper(context);
        myDbHelper.openDataBase();
        HashMap<String, String> authorityIds = new HashMap<String, String>();

        Cursor cur = myDbHelper.rawQuery("SELECT * FROM DikeAuthority", null);
        if (cur != null) {
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                // If two rows share a name, the later row's _id replaces the earlier one in the
                // map.
                authorityIds.put(cur.getString(cur.getColumnIndex("dikeAuthorityName")), cur.getString(cur.getColumnIndex("_id")));
            }
            cur.close();
            // An empty table still yields an empty, non-null map, which reaches onSuccess; only a
            // null cursor leads to onFailed.
            return authorityIds;
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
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
