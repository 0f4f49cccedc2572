/*
 * Hosts every inspection screen in one container and receives fragment events through
 * onEventGenerated. Each numbered event swaps or stacks a fragment and shows or hides the custom
 * action bar's back button, logo, title and overflow menu. The login screen is added first without
 * a back-stack entry. replaceFragment then keeps at most one back-stack entry per screen class,
 * while addFragment layers a screen on top. onBackPressed looks at the fragment currently in the
 * container to choose between finishing, asking to sign out, asking to save photos, or popping
 * normally. The overflow menu slides in over a semi-transparent overlay, and isMenuShown tracks
 * whether it is open.
 */
package com.belrinix.dikeinspection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.gallarel.app.dikeinspection.fragments.Aboutus_fragment;
import com.gallarel.app.dikeinspection.fragments.AddPicture_fragment_new;
import com.gallarel.app.dikeinspection.fragments.InspectionSignOff_fragment;
import com.gallarel.app.dikeinspection.fragments.Login_fragment;
import com.gallarel.app.dikeinspection.fragments.ObservationPictures_fragment;
import com.gallarel.app.dikeinspection.fragments.RecordDetails_fragment;
import com.gallarel.app.dikeinspection.fragments.Viewpager_fragment;
import com.gallarel.app.dikeinspection.fragments.WebpageFragment;
import com.gallarel.app.dikeinspection.interfaces.FragmentCallbacks;
import com.gallarel.app.dikeinspection.util.SharedPreferenceKeys;
import com.gallarel.app.dikeinspection.util.SharedPreferenceUtility;

public class MainActivity extends FragmentActivity implements FragmentCallbacks {

    /**
     * Payload strings for event 1; onEventGenerated compares val against them to choose the target
     * screen.
     */
    public static final String LOGIN_FRAGMENT = "login";
    public static final String VIEW_PAGER_FRAGMENT = "view_pager";
    public static final String INSPECTIONSIGNOFF_FRAGMENT = "InspectionSignOff_fragment";

    private Button btnAboutus, btnHelp, btnSignout;
    private LinearLayout llMenu, llOverflowMenu, llBack, llLogo, llSemiTransparentOverlay;
    /**
     * Set as soon as showMenu or hideMenu starts, not when its animation ends, so a second tap
     * during the slide-in already closes the menu.
     */
    private boolean isMenuShown;
    private ActionBar bar;
    private TextView tvActionBarTitle;
    private final String FRAGMENT_TAG = "fragment_tag";
    /**
     * Assigned only when event 1 asks for the view pager; event 11 and activity results on the
     * sign-off screen are forwarded to it.
     */
    private Viewpager_fragment vp_fragment;
    private ProgressDialog pd;
    /**
     * Assigned by event 6; receives activity results while the add-picture screen is showing.
     */
    private AddPicture_fragment_new apf_fragment;
    /**
     * Assigned by event 1 with the sign-off payload; event 12 calls finalSubmit on it.
     */
    private InspectionSignOff_fragment signoff;

    @SuppressLint("NewApi")
    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init must run first because listener attaches handlers to the views that init looks up.
        init();
        listener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void listener() {

        // The action bar back arrow goes through onBackPressed, so it shows the same sign-out and
        // save-photo prompts as the hardware back key.
        llBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        llOverflowMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMenuShown)
                    showMenu();
                else
                    hideMenu();
            }
        });

        // Closes the menu first, then asks for confirmation before signing out.
        btnSignout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenu();
                showDialogBeforeExit();
            }
        });

        btnAboutus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenu();
                llOverflowMenu.setVisibility(View.GONE);
                tvActionBarTitle.setText("About Dike Inspection");
                replaceFragment(new Aboutus_fragment());
            }
        });

        btnHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
                // Opens an email app chooser with the support address and subject filled in and an
                // empty body.
                sendMail("support@company.example", "Dike Inspection - Help/Feedback", "");
            }
        });

        // A tap on the overlay outside the menu closes the menu.
        llSemiTransparentOverlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

    }

    private void init() {

        bar = getActionBar();
        // Shows only the custom view, so the title, logo, back button and overflow come from
        // custom_actionbar.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.custom_actionbar);
        // The overflow starts hidden for the login screen; replaceFragment reveals it for every
        // other screen, and event 5 reveals it too.
        bar.getCustomView().findViewById(R.id.overflow_menu).setVisibility(View.INVISIBLE);

        btnAboutus = (Button) findViewById(R.id.menu_btnAboutus);
        btnHelp = (Button) findViewById(R.id.menu_btnHelp);
        btnSignout = (Button) findViewById(R.id.menu_btnSignout);

        llMenu = (LinearLayout) findViewById(R.id.menu);
        llOverflowMenu = (LinearLayout) bar.getCustomView().findViewById(R.id.overflow_menu);

        llBack = (LinearLayout) bar.getCustomView().findViewById(R.id.back);
        llLogo = (LinearLayout) bar.getCustomView().findViewById(R.id.logo);
        tvActionBarTitle = (TextView) bar.getCustomView().findViewById(R.id.tvActionBarText);
        llSemiTransparentOverlay = (LinearLayout) findViewById(R.id.semitransparent_overlay);

        // Added without a back-stack entry, so back on the login screen reaches onBackPressed's
        // finish branch instead of popping to an empty container.
        showInitialFragment(new Login_fragment());


    }

    private void replaceFragment(Fragment fragment) {

        if (fragment.getClass().getSimpleName().equals("Viewpager_fragment")) {
            Log.i(FRAGMENT_TAG, fragment.getClass().getName());
        }

        // Every screen except login makes the overflow visible.
        if (!fragment.getClass().getSimpleName().equals("Login_fragment")) {
            System.out.println("This is not a login_fragment");
            llOverflowMenu.setVisibility(View.VISIBLE);
        }

        // Back-stack entries are named by class name, so an inclusive pop by that name removes an
        // earlier instance of the same screen and everything above it. For example, with
        // [Viewpager, RecordDetails] on the stack, replacing with Viewpager pops both and pushes
        // one fresh Viewpager.
        boolean fragmentPopped = getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        System.out.println("The fragment already exists in the backstack : " + fragmentPopped);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first two animations play when moving forward and the last two when popping back.
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();

    }

    private void addFragment(Fragment fragment) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
        transaction.add(R.id.container, fragment);
        // The entry has no name, so replaceFragment's pop by class name never matches it. Back
        // removes only this fragment and reveals the one it was added over.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showInitialFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();

    }

    @Override
    public <T> void onEventGenerated(int eventid, T val) {


        System.out.println("Within onEventGenerated callback with event id : " + eventid);

        if (eventid == 1) {

            // A null payload for event 1 throws NullPointerException here.
            if (val.equals(LOGIN_FRAGMENT)) {
                llBack.setVisibility(View.GONE);
                replaceFragment(new Login_fragment());
            } else if (val.equals(VIEW_PAGER_FRAGMENT)) {
                llBack.setVisibility(View.GONE);
                llLogo.setVisibility(View.VISIBLE);
                vp_fragment = new Viewpager_fragment();
                replaceFragment(vp_fragment);
            } else if (val.equals(INSPECTIONSIGNOFF_FRAGMENT)) {
                tvActionBarTitle.setText("Inspection SignOff");
                llOverflowMenu.setVisibility(View.GONE);
                llBack.setVisibility(View.VISIBLE);
                signoff = new InspectionSignOff_fragment();
                addFragment(signoff);
            }
        } else if (eventid == 2) {
            llBack.setVisibility(View.GONE);
            llLogo.setVisibility(View.GONE);
            llOverflowMenu.setVisibility(View.INVISIBLE);

        } else if (eventid == 3) {
            // The payload must be an Integer; any other type throws ClassCastException.
            bar.setSelectedNavigationItem((Integer) val);

        } else if (eventid == 4) {

            llBack.setVisibility(View.VISIBLE);
            replaceFragment(new WebpageFragment());
        } else if (eventid == 5) {
            llOverflowMenu.setVisibility(View.VISIBLE);
            llLogo.setVisibility(View.VISIBLE);
            llBack.setVisibility(View.GONE);

        } else if (eventid == 6) {
            apf_fragment = new AddPicture_fragment_new();
            llBack.setVisibility(View.VISIBLE);
            llOverflowMenu.setVisibility(View.GONE);
            addFragment(apf_fragment);
        } else if (eventid == 7) {
            onBackPressed();
        } else if (eventid == 8) {
            llBack.setVisibility(View.VISIBLE);
            tvActionBarTitle.setText("Inspection Archive");
            replaceFragment(new RecordDetails_fragment());
        } else if (eventid == 9) {
            llBack.setVisibility(View.VISIBLE);
            replaceFragment(new ObservationPictures_fragment());
        } else if (eventid == 10) {
            llBack.setVisibility(View.VISIBLE);
            llOverflowMenu.setVisibility(View.GONE);
        } else if (eventid == 11) // generate pdf event created. Call to vp_fragment method
        {
            // Requires that event 1 has already created vp_fragment.
            vp_fragment.callGeneratePdfMethod();
        }
        // final submit of the sign-off
        else if (eventid == 12) {
            // Requires that event 1 has already created signoff.
            signoff.finalSubmit();
        } else if (eventid == 13) {
            // true shows the progress dialog and false dismisses it; a null payload throws on
            // unboxing.
            if ((Boolean) val) {
                showProgressDialog();
            } else {
                dismissProgressDialog();
            }
        } else if (eventid == 14) {
            llBack.setVisibility(View.VISIBLE);
            changeActionBarTitleText((String) val);
        }

    }


    private void showDialogBeforeExit() {


        // "No" has no listener, so it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("Do you want to Signout ?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {


                                SharedPreferenceUtility spu = new SharedPreferenceUtility(MainActivity.this);
                                // Stores the string "true" under FIRST_TIME_LOGGED_IN, then
                                // returns to login and resets isNewRecord.
                                spu.saveMyPreferences(SharedPreferenceKeys.FIRST_TIME_LOGGED_IN, "true");

                                replaceFragment(new Login_fragment());
                                AppData.isNewRecord = true;
                            }
                        });

        builder.show();
    }

    @Override
    public void onBackPressed() {

        // Closing the menu does not consume the press; back handling continues below in the same
        // call.
        if (isMenuShown)
            hideMenu();

        // The decision depends on the fragment currently shown in the container, which is the
        // topmost one added or replaced.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);

        // On the main view pager, back asks to sign out instead of popping.
        if (frag instanceof Viewpager_fragment) {
            showDialogBeforeExit();
        } else if (frag instanceof Login_fragment) {
            finish();
        } else if (AppData.isPictureTaken && frag instanceof AddPicture_fragment_new) {

            // Nothing is popped here. "No" clears the flag and calls onBackPressed again, which
            // then falls through to a normal pop.
            showDialogForSavingImages();
        } else {

            // These screens return to the main screen, so the chrome is restored to its main state
            // before popping.
            if (frag instanceof AddPicture_fragment_new || frag instanceof InspectionSignOff_fragment || frag instanceof Aboutus_fragment || frag instanceof RecordDetails_fragment) {
                llBack.setVisibility(View.GONE);
                llOverflowMenu.setVisibility(View.VISIBLE);
                tvActionBarTitle.setText("Dike Inspection");
            }
            super.onBackPressed();
        }

    }

    private void showMenu() {
        llSemiTransparentOverlay.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(200).playOn(llSemiTransparentOverlay);

        llMenu.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInDown).duration(200).playOn(llMenu);

        isMenuShown = true;
    }

    private void hideMenu() {

        // The menu is set to GONE only when the slide-out ends, so the animation stays visible
        // while it plays.
        YoYo.with(Techniques.SlideOutUp).duration(200).withListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator anim) {

            }

            @Override
            public void onAnimationRepeat(Animator anim) {

            }

            @Override
            public void onAnimationEnd(Animator anim) {

                llMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator anim) {

            }
        }).playOn(llMenu);

        YoYo.with(Techniques.FadeOut).duration(200).withListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator anim) {

            }

            @Override
            public void onAnimationRepeat(Animator anim) {

            }

            @Override
            public void onAnimationEnd(Animator anim) {

                llSemiTransparentOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator anim) {

            }
        }).playOn(llSemiTransparentOverlay);

        isMenuShown = false;
    }

    protected void sendMail(String emailAddress, String subject, String text) {

        // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any mail app;
        // EXTRA_EMAIL takes an array of addresses.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] {
                        emailAddress
                });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    private void showDialogForSavingImages() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("You have not saved the photos to your observation. Would you like to save the photos to the record?").setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The flag is cleared before calling onBackPressed, so the repeated back press
                // pops instead of reopening this dialog.
                AppData.isPictureTaken = false;
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
                ((AddPicture_fragment_new) frag).clearAllImages();
                onBackPressed();

            }
        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // "Yes" saves the images and stays on the current screen.
                AppData.isPictureTaken = false;
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
                ((AddPicture_fragment_new) frag).save();
            }
        });

        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The keyboard is hidden on every activity result, whichever screen requested it.
        hideKeyboard();

        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);

        // Results are passed explicitly to the stored fragment instance that matches the fragment
        // currently shown.
        if (frag instanceof AddPicture_fragment_new) {
            apf_fragment.onActivityResult(requestCode, resultCode, data);
        }

        else if(frag instanceof InspectionSignOff_fragment)
        {
            System.out.println("MainActivity onActivityyResult entered");
            vp_fragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void showProgressDialog() {
        // The dialog is kept so that event 13 with false can dismiss it.
        pd = ProgressDialog.show(this, "", "Generating Pdf and Kml...");

    }

    private void dismissProgressDialog() {
        // The null check covers a dismiss that arrives before any dialog was ever shown.
        if (pd != null)
            pd.dismiss();
    }

    private void changeActionBarTitleText(String val) {
        tvActionBarTitle.setText(val);
    }

    private void hideKeyboard() {

        View view = getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is no keyboard to
        // hide.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
