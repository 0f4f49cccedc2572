/*
 * Covers the login screen and what follows it. The test types into the app's fields and clicks its
 * buttons, then checks which fragment fills the container, what snackbar or alert text appears and
 * which intents the activity starts. screen and assertMailChooser read that state. Several tests
 * build a fresh MainActivity with Robolectric as a later start of the app, showing what is kept
 * between starts: the remembered credentials and the inspector stored in the database.
 */
package com.belrinix.dikeinspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.fragments.Aboutus_fragment;
import com.gallarel.app.dikeinspection.fragments.Login_fragment;
import com.gallarel.app.dikeinspection.fragments.Viewpager_fragment;
import com.gallarel.app.dikeinspection.fragments.WebpageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class LoginTest extends AppDriver {

    /**
     * The fragment now in the container, or null when none is attached there.
     */
    private Object screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void assertMailChooser() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call checks a
        // different start. The intent must be a chooser whose EXTRA_INTENT is an ACTION_SEND mail.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
    }

    @Test
    public void theRightCredentialsOpenThePager() {
        start();
        // The username is accepted with spaces around it.
        login(" flood ", "safety");
        assertTrue(screen() instanceof Viewpager_fragment);
        assertTrue(view(R.id.tab_btnAddRecord).isShown());
        assertTrue(view(R.id.tab_btnInspectionArchive).isShown());
        assertEquals(View.VISIBLE, bar(R.id.overflow_menu).getVisibility());
    }

    @Test
    public void blankOrWrongCredentialsShowTheirMessage() {
        start();
        login("", "safety");
        assertEquals("Username cannot be left blank", snack());
        // A password made of one space counts as blank, not as a wrong password.
        login("flood", " ");
        assertEquals("Password cannot be left blank", snack());
        login("flood", "wrong");
        assertEquals("Sorry! Invalid login name or password", snack());
        assertTrue(screen() instanceof Login_fragment);
    }

    @Test
    public void rememberMeCrossesAndContactUs() {
        start();
        type(R.id.login_etEmail, "flood");
        type(R.id.login_etPassword, "wrong");
        click(R.id.login_password_cross);
        assertEquals("", text(R.id.login_etPassword));
        type(R.id.login_etPassword, "safety");
        // Remember me is switched on with the right pair typed but without logging in; the next
        // start finds both fields filled.
        click(R.id.tbRememberMe);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("flood", text(R.id.login_etEmail));
        assertEquals("safety", text(R.id.login_etPassword));

        // Switching it off again forgets them, so the following start shows an empty username.
        click(R.id.tbRememberMe);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("", text(R.id.login_etEmail));

        click(R.id.login_btnContactUs);
        assertMailChooser();
    }

    @Test
    public void theFirstLoginAsksTheInspectorName() {
        start();
        // No inspector is stored yet, so this first login opens the name dialog.
        login("flood", "safety");
        Dialog named = dialog();
        assertTrue(named.isShowing());
        TextView name = named.findViewById(R.id.inspectordialog_etName);
        TextView email = named.findViewById(R.id.inspectordialog_etEmail);
        View save = named.findViewById(R.id.inspectordialog_btnOk);

        save.performClick();
        assertEquals("Name cannot be blank", alertMessage());
        name.setText("Anna de Vries");
        save.performClick();
        assertEquals("Email Id cannot be blank", alertMessage());
        email.setText("anna@waterboard");
        save.performClick();
        assertEquals("Please enter a valid email id", alertMessage());
        assertTrue(named.isShowing());

        email.setText("anna@waterboard.example");
        save.performClick();
        settle();
        assertFalse(named.isShowing());
        assertEquals("Dear Anna de Vries, you can begin here by choosing to add record", text(R.id.tvIntroduction));
        assertEquals("Anna de Vries", text(R.id.fragmentaddrecord_tvInspectorname));
        // The accepted name and email are stored as a row of the inspector table, which is what a
        // later start reads.
        Cursor row = DatabaseHelper.getDataHelper(activity)
                .rawQuery("SELECT inspectorName, inspectorEmailId FROM inspector", null);
        assertTrue(row.moveToFirst());
        assertEquals("Anna de Vries", row.getString(0));
        assertEquals("anna@waterboard.example", row.getString(1));

        // a later start of the app does not ask again
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // dialog() returns the same object before and after logging in, so this login opened no
        // new dialog.
        Dialog before = dialog();
        login("flood", "safety");
        assertTrue(dialog() == before);
        assertEquals("Dear Anna de Vries, you can begin here by choosing to add record", text(R.id.tvIntroduction));
    }

    @Test
    public void theMenuOpensAboutItsPagesHelpAndSignOut() {
        start();
        loginAs("Anna", "anna@waterboard.example");
        click(bar(R.id.overflow_menu));
        assertTrue(view(R.id.menu).isShown());
        click(R.id.menu_btnAboutus);
        // Clicking About us hides the menu and its overlay only through queued main-looper work;
        // idling the looper for one second runs that work before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(view(R.id.menu).isShown());
        assertFalse(view(R.id.semitransparent_overlay).isShown());
        assertTrue(screen() instanceof Aboutus_fragment);
        assertEquals("About Dike Inspection", title());
        assertEquals("Terms of Service", text(R.id.about_tvTOS));

        click(R.id.about_tvPrivacyPolicy);
        assertTrue(screen() instanceof WebpageFragment);
        WebView page = (WebView) ((WebpageFragment) screen()).getView();
        assertEquals("http://www.inspection.example/private-policy/", shadowOf(page).getLastLoadedUrl());
        // Back leaves the web page for About, then About for the pager, which brings back its
        // title and the overflow menu.
        activity.onBackPressed();
        settle();
        assertTrue(screen() instanceof Aboutus_fragment);
        click(R.id.about_tvSendFeedback);
        assertMailChooser();
        activity.onBackPressed();
        settle();
        assertTrue(screen() instanceof Viewpager_fragment);
        assertEquals("Dike Inspection", title());
        assertEquals(View.VISIBLE, bar(R.id.overflow_menu).getVisibility());

        click(bar(R.id.overflow_menu));
        click(R.id.menu_btnHelp);
        assertMailChooser();

        click(bar(R.id.overflow_menu));
        click(R.id.menu_btnSignout);
        assertEquals("Do you want to Signout ?", alertMessage());
        // After a sign-out, the same credentials open a new name dialog, so the inspector is asked
        // for again.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen() instanceof Login_fragment);
        Dialog before = dialog();
        login("flood", "safety");
        assertTrue(dialog() != before && dialog().isShowing());
    }

    @Test
    public void backAsksToSignOutOnThePagerAndClosesTheLogin() {
        // On the pager, back asks to sign out. No keeps the pager and Yes returns to the login.
        // Back on the login then finishes the activity.
        start();
        loginAs("Anna", "anna@waterboard.example");
        activity.onBackPressed();
        settle();
        assertEquals("Do you want to Signout ?", alertMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen() instanceof Viewpager_fragment);
        activity.onBackPressed();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen() instanceof Login_fragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
