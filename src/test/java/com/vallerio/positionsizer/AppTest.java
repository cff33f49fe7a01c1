/*
 * Shared base for the Robolectric app tests, which reach the running MainActivity only through its
 * views, the fragment in frame_container and the "MyPref" preferences. launch resolves the
 * package's launch intent and brings MainActivity up to visible; start, startOn and tap build on
 * it, and tap idles the main looper so posted work has run before anything is asserted. text,
 * texts and type all look inside the current tab's view, so they need a tab showing and act on
 * whichever fragment was placed last.
 */
package com.vallerio.positionsizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The preference file the app keeps its inputs and chosen tab in; tests read it, or write it
     * before start to choose what the app restores.
     */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** The launcher intent that the manifest declares, started through to a visible activity. */
    protected static ActivityController<MainActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the launcher entry names another activity, so every test drives the
        // activity users actually open.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume until its views are visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    protected static MainActivity start() {
        // Each call builds a new activity on the same preferences, which is how tests check that
        // values come back at the next start.
        return launch().get();
    }

    /** Starts the app and taps a bottom-bar item. */
    protected static MainActivity startOn(int itemId) {
        MainActivity activity = start();
        tap(activity, itemId);
        return activity;
    }

    /** Taps a bottom-bar item. */
    protected static void tap(MainActivity activity, int itemId) {
        activity.findViewById(itemId).performClick();
        // Idling runs the work the tap posts, so tab() and title() see the new tab afterwards.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    protected static Fragment tab(MainActivity activity) {
        // Whatever fragment frame_container holds now, so the helpers below follow tab switches.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    protected static String text(MainActivity activity, int id) {
        return ((TextView) tab(activity).getView().findViewById(id)).getText().toString();
    }

    /** The texts of the given views, joined by spaces. */
    protected static String texts(MainActivity activity, int... ids) {
        StringBuilder joined = new StringBuilder();
        for (int id : ids) {
            // A space goes in only once something is joined: "1" and "2" give "1 2", but an empty
            // first text lets the second start with no space.
            joined.append(joined.length() == 0 ? "" : " ").append(text(activity, id));
        }
        return joined.toString();
    }

    protected static void type(MainActivity activity, int id, String value) {
        TextView field = tab(activity).getView().findViewById(id);
        // Focus comes before setText so the field is focused when its text changes, as when a user
        // types.
        field.requestFocus();
        field.setText(value);
    }
}
