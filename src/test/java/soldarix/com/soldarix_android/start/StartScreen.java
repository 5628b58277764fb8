/*
 * Starts the test server, opens the login activity and prints its visible text views as a flat
 * list, so the screen can be read without a device.
 */
package soldarix.com.soldarix_android.start;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soldarix.com.soldarix_android.TestServers;
import soldarix.com.soldarix_android.activity.LoginActivity;

/**
 * The start command (README, "Start"): starts the API stand-in, opens the launcher activity and
 * prints what its screen shows. Its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    /**
     * Prints only and asserts nothing, so it passes whenever the activity can be built.
     */
    @Test
    public void show() {
        System.out.println("API stand-in: " + TestServers.api().baseUrl());
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE returns at once, so its whole
     * subtree is left out.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Button and EditText both extend TextView, so they are tested before the plain "text"
            // label is used.
            String kind = view instanceof Button ? "button" : view instanceof EditText ? "field" : "text";
            // A view with empty text and no hint prints nothing. Otherwise the text wins, and the
            // hint is shown only in brackets; an empty field with hint "Email" prints "  field:
            // [Email]".
            if (text.getText().length() > 0 || text.getHint() != null) {
                System.out.println("  " + kind + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
