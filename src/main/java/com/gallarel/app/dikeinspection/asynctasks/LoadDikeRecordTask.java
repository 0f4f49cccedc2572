/*
 * Builds the archive list of saved inspection records in the background, newest first, and
 * delivers it to a statically registered callback. For each DikeRecord row it copies the id, date,
 * authority, dike name and inspector into a DikeRecordModel. It then runs a second query on
 * DikeName to attach that dike's GPS id. onPostExecute logs the outcome and calls onFailed only
 * for a null list.
 */
package com.gallarel.app.dikeinspection.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.interfaces.AsyncTaskCallbacks;
import com.gallarel.app.dikeinspection.model.DikeRecordModel;

import java.util.ArrayList;

public class LoadDikeRecordTask extends AsyncTask<String, Void, ArrayList<DikeRecordModel>> {
    private Context context;
    private static AsyncTaskCallbacks callback;

    public LoadDikeRecordTask(Context context) {
        this.context = context;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i("DikeRecord loading  : ", "ON PRE EXECUTE ENTERED");
    }

    @Override
    protected ArrayList<DikeRecordModel> doInBackground(String... params) {
        DatabaseHelper myDbHelper = DatabaseHelper.getDataHelper(context);
        myDbHelper.openDataBase();
        // Stays null only when the main query returns no cursor; a query with no matching rows
        // gives an empty list, which still goes to onSuccess.
        ArrayList<DikeRecordModel> dikerecordList = null;

        // isSaved is compared with the text "true", so only rows stored with that exact string are
        // listed, and timestamp DESC puts the latest inspection first.
        Cursor cur = myDbHelper.rawQuery("SELECT * FROM DikeRecord WHERE isSaved=? ORDER BY timestamp DESC", new String[]{"true"});
        if (cur != null) {
            dikerecordList = new ArrayList<DikeRecordModel>();

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                DikeRecordModel model = new DikeRecordModel();

                // The integer _id is turned into a string, so an id of 42 becomes "42".
                model.setId(String.valueOf(cur.getInt(cur.getColumnIndex("_id"))));
                model.setDate(cur.getString(cur.getColumnIndex("date")));
                model.setDikeAuthority(cur.getString(cur.getColumnIndex("dikeAuthority")));
                model.setDikeName(cur.getString(cur.getColumnIndex("dikeName")));
                model.setInspectorName(cur.getString(cur.getColumnIndex("inspectorName")));

                // There is one lookup per record, and this cursor is closed before the next
                // record, so at most two cursors are open at once.
                Cursor curnew = myDbHelper.rawQuery("SELECT dikeGPSId FROM DikeName where dikeName=?", new String[]{cur.getString(cur.getColumnIndex("dikeName"))});
                if (curnew != null) {
                    for (curnew.moveToFirst(); !curnew.isAfterLast(); curnew.moveToNext()) {
                        // If several DikeName rows share this name, each pass overwrites the GPS
                        // id and the last row's value stays; with no match, the model's GPS id is
                        // left unset.
                        model.setGpsid(curnew.getString(curnew.getColumnIndex("dikeGPSId")));
                    }
                    curnew.close();
                }
                dikerecordList.add(model);
            }
            cur.close();
        }

        return dikerecordList;
    }

    @Override
    protected void onPostExecute(ArrayList<DikeRecordModel> result) {
        super.onPostExecute(result);
        Log.i("DikeRecord loading  : ", "ON POST EXECUTE ENTERED");

        if (result == null) {
            Log.i("DikeRecord loading complete status : ", "FAILED");
            Log.i("DikeRecord list : ", "" + result);
            callback.onFailed();
        } else {
            Log.i("DikeRecord loading complete status : ", "SUCCESS");
            Log.i("DikeRecord list : ", "" + result);
            callback.onSuccess(result);
        }
    }

    public static void setTaskCompleteListener(AsyncTaskCallbacks callbacks) {
        callback = callbacks;
    }
}
