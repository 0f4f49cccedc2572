/*
 * Launches the app through AppDriver's start and checks the first screen: the title text, the back
 * button GONE (taking no space), the overflow menu INVISIBLE (still holding its space), and the
 * login fragment in the container with its submit button shown.
 */
package com.belrinix.dikeinspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gallarel.app.dikeinspection.fragments.Login_fragment;

import org.junit.Test;

public class StartTest extends AppDriver {

    @Test
    public void opensOnTheLoginScreenInTheCustomActionBar() {
        start();
        assertEquals("Dike Inspection", title());
        assertEquals(View.GONE, bar(R.id.back).getVisibility());
        assertEquals(View.INVISIBLE, bar(R.id.overflow_menu).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Login_fragment);
        assertTrue(view(R.id.login_btnSubmit).isShown());
    }
}
