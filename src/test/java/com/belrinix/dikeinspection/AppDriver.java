package com.belrinix.dikeinspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.fragments.AddPicture_fragment_new;
import com.gallarel.app.dikeinspection.fragments.AddRecord_fragment_new;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Drives the app from MainActivity as a user would: taps, typing and dialog answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppDriver {

    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;
    protected MediaProvider media;
    /** Every AsyncTask the app starts waits here until settle() runs it. */
    private PausedExecutorService tasks;

    /** The app keeps its state in static fields: each test starts as a fresh process would. */
    @Before
    public void freshProcess() {
        AppData.isPictureTaken = false;
        AppData.isNewRecord = true;
        AppData.allowUpdate = true;
        AppData.observation_number = 0;
        AppData.currentRecordId = 0;
        AppData.strInspectionSummary = "";
        AppData.strUrl = "";
        AppData.observationCountList.clear();
        AppData.observationPictList.clear();
        AppData.allRecommendations.clear();
        AppData.viewmapCount = 0;
        AppData.IsPictureTaken = new HashMap<>();
        AppData.bmSignature = null;
        AddRecord_fragment_new.intRecordRowCount = 0;
        AddRecord_fragment_new.intObservationsRowCount = 0;
        AddRecord_fragment_new.DATE_TYPE = "";
        AddRecord_fragment_new.doWishToSendEmailReport = false;
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void endTasks() {
        tasks.shutdownNow();
    }

    /** A user taps the screen: the app runs in touch mode, as on a phone. */
    protected MainActivity start() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /**
     * The user's pause between two taps: half a second passes, so that animations end, then the
     * app's AsyncTasks run and deliver their results until none is left.
     */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        drain();
    }

    /** Runs the main looper and the AsyncTasks it starts until neither has work left. */
    private void drain() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            main.idle();
        } while (tasks.runAll() > 0);
    }

    /** Settles until the condition holds, for work on threads of its own. */
    protected void until(BooleanSupplier condition) {
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            sleep(10);
            drain();
        }
        settle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected void click(View v) {
        assertTrue("not shown: " + v, v.isShown());
        v.performClick();
        settle();
    }

    protected void click(int id) {
        click(view(id));
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Types into the field, then leaves it: it loses its focus. */
    protected void leave(View field, String text) {
        field.requestFocus();
        ((TextView) field).setText(text);
        field.clearFocus();
        settle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected String title() {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.tvActionBarText))
                .getText().toString();
    }

    protected View bar(int id) {
        return activity.getActionBar().getCustomView().findViewById(id);
    }

    /** The message of the SnackBar shown last, or null. */
    protected String snack() {
        return lastSnack(activity.getWindow().getDecorView(), null);
    }

    private static String lastSnack(View v, String found) {
        if (v.getId() == R.id.snackMessage && v.isShown()) {
            found = ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = lastSnack(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    protected AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected String alertMessage() {
        AlertDialog dialog = alert();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    protected void answer(int which) {
        alert().getButton(which).performClick();
        settle();
    }

    protected void pick(int item) {
        shadowOf(alert()).clickOnItem(item);
        settle();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected void login(String user, String password) {
        type(R.id.login_etEmail, user);
        type(R.id.login_etPassword, password);
        click(R.id.login_btnSubmit);
    }

    /** Logs in and, on the first login, names the inspector. */
    protected void loginAs(String name, String email) {
        login("flood", "safety");
        Dialog named = dialog();
        ((TextView) named.findViewById(R.id.inspectordialog_etName)).setText(name);
        ((TextView) named.findViewById(R.id.inspectordialog_etEmail)).setText(email);
        named.findViewById(R.id.inspectordialog_btnOk).performClick();
        settle();
    }

    /** Starts the app, logs in and opens the record form. */
    protected void openForm() {
        start();
        loginAs("Anna", "anna@waterboard.example");
        click(R.id.fragmentaddrecord_btnAddRecord);
    }

    /** Opens the form and fills a record: authority, dike and observation #1 from their lists. */
    protected void newRecord(int authority, int dike, int issue) {
        openForm();
        click(R.id.fragmentaddrecord_etDikeAuthority);
        pick(authority);
        pick(dike);
        pick(issue);
    }

    /** The first row the query answers, each column as text; null when there is none. */
    protected String[] row(String sql, String... args) {
        Cursor cur = DatabaseHelper.getDataHelper(RuntimeEnvironment.getApplication()).rawQuery(sql, args);
        try {
            if (!cur.moveToFirst()) {
                return null;
            }
            String[] values = new String[cur.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = cur.getType(i) == Cursor.FIELD_TYPE_BLOB ? "blob" : cur.getString(i);
            }
            return values;
        } finally {
            cur.close();
        }
    }

    protected int count(String sql, String... args) {
        return Integer.parseInt(row("SELECT COUNT(*) FROM " + sql, args)[0]);
    }

    /** Answers the activity the app started for a result, as that app would; returns its intent. */
    protected Intent reply(int resultCode, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        settle();
        controller.restart();
        shadowOf(activity).receiveResult(started, resultCode, data);
        controller.resume();
        settle();
        return started;
    }

    protected static Bitmap photo(int color) {
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        return photo;
    }

    protected View slot(int index) {
        return ((ViewGroup) view(R.id.picture_layout)).getChildAt(index);
    }

    /** Names the slot, taps it and chooses "Take Photo" (0) or "Choose from Gallery" (1). */
    protected void fillSlot(int index, String name, String description, int choice) {
        View slot = slot(index);
        ((TextView) slot.findViewById(R.id.picture_etName)).setText(name);
        ((TextView) slot.findViewById(R.id.picture_etDescription)).setText(description);
        click(slot.findViewById(R.id.llTakePicture));
        assertEquals("Add Photo!", shadowOf(alert()).getTitle().toString());
        pick(choice);
    }

    protected boolean onScreen(Class<?> screen) {
        return screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** Opens the pictures of the observation whose camera button this is, and takes one photo. */
    protected void takePhoto(View camera, String name, String description) {
        click(camera);
        fillSlot(0, name, description, 0);
        reply(Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.RED)));
    }

    protected void savePhoto(View camera, String name, String description) {
        takePhoto(camera, name, description);
        click(R.id.picture_save);
        until(() -> !onScreen(AddPicture_fragment_new.class));
    }
}
