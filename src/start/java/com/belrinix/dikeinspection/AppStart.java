/*
 * Runs the app's main screen once inside a JUnit test, with a local HTML-to-PDF server whose
 * address is passed through a system property. It then walks the visible view tree of the action
 * bar and of the content and prints each text view's text.
 */
package com.belrinix.dikeinspection;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pdfservice.HtmlToPdfServer;

/**
 * Starts the app: launches MainActivity under Robolectric, with the HTML-to-PDF stand-in running,
 * and prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        HtmlToPdfServer pdfService = new HtmlToPdfServer(0);
        // Set before the activity is built, so the address is in place during its setup.
        System.setProperty("dikeinspection.pdf.url", pdfService.url());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            StringBuilder screen = new StringBuilder("\n=== Dike Inspection: the screen ===\n");
            print(activity.getActionBar().getCustomView(), "action bar", screen);
            print(activity.findViewById(android.R.id.content), "screen", screen);
            System.out.println(screen);
        } finally {
            // Runs even when building the activity throws, so the server never outlives the test.
            pdfService.stop();
        }
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped with all its children, and a text
     * view with empty text prints its hint in parentheses, so a null hint prints as "(null)".
     */
    private static void print(View view, String where, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().length() > 0 ? tv.getText().toString() : "(" + tv.getHint() + ")";
            out.append(where).append(" | ").append(view.getClass().getSimpleName()).append(": ").append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), where, out);
            }
        }
    }
}
