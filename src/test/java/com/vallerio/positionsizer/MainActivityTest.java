/*
 * Checks MainActivity's frame: which tab opens from the saved "selectedtab", how the bottom bar
 * swaps fragment and toolbar title, the double-back exit, and the bottom bar's slide while content
 * scrolls. Tests read the outcome through the toolbar title, the fragment in frame_container and
 * the bar's selected item.
 */
package com.vallerio.positionsizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.View;

import com.vallerio.positionsizer.fragment.EquityFragment;
import com.vallerio.positionsizer.fragment.GannFragment;
import com.vallerio.positionsizer.fragment.InfoFragment;
import com.vallerio.positionsizer.fragment.OptionFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

public class MainActivityTest extends AppTest {

    private static int selectedItem(MainActivity activity) {
        return ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId();
    }

    @Test
    public void startOpensTheSavedTab() {
        MainActivity activity = start();
        assertEquals("Equity", title(activity));
        assertTrue(tab(activity) instanceof EquityFragment);
        // With nothing saved the app opens on Equity, whose bar item is navigation_shop.
        assertEquals(R.id.navigation_shop, selectedItem(activity));

        prefs().edit().putString("selectedtab", "gann").commit();
        activity = start();
        assertEquals("Gann", title(activity));
        assertTrue(tab(activity) instanceof GannFragment);
        assertEquals(R.id.navigation_gann, selectedItem(activity));

        // An unrecognised saved value falls through to the Option tab, item navigation_gifts.
        prefs().edit().putString("selectedtab", "anything").commit();
        activity = start();
        assertEquals("Option", title(activity));
        assertTrue(tab(activity) instanceof OptionFragment);
        assertEquals(R.id.navigation_gifts, selectedItem(activity));
    }

    @Test
    public void bottomBarSwitchesTabsAndTitle() {
        MainActivity activity = start();
        tap(activity, R.id.navigation_gifts);
        assertEquals("Option", title(activity));
        assertTrue(tab(activity) instanceof OptionFragment);
        tap(activity, R.id.navigation_gann);
        assertEquals("Gann", title(activity));
        assertTrue(tab(activity) instanceof GannFragment);
        tap(activity, R.id.navigation_info);
        assertEquals("About", title(activity));
        ArrayList<View> name = new ArrayList<>();
        // The About tab has no fragment class check, so it is recognised by the app name appearing
        // exactly once in its view.
        tab(activity).getView().findViewsWithText(name, "Position Sizer", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, name.size());
        tap(activity, R.id.navigation_shop);
        assertEquals("Equity", title(activity));
        assertTrue(tab(activity) instanceof EquityFragment);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = start();
        activity.onBackPressed();
        // The first back press only shows this toast and keeps the activity open.
        assertEquals("Please tap back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A second press within the window finishes the activity.
        assertTrue(activity.isFinishing());

        activity = start();
        activity.onBackPressed();
        // Moving the clock 2001 ms past the first press closes the window, so the next press
        // counts as a first press again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2001));
        idle();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void barSlidesOutWhileContentScrollsDownAndBackWhileUp() {
        MainActivity activity = start();
        View bar = activity.findViewById(R.id.navigation);
        View content = tab(activity).getView();
        long now = SystemClock.uptimeMillis();
        // Same timestamp for each event; only the y position changes between them.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 300, 0));
        // Moving the finger from 300 to 200 scrolls content down, and BottomNavigationBehavior
        // adds each pre-scroll dy to the bar's translation, capped at its height.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 200, 0));
        assertTrue(bar.getHeight() > 0);
        // Exactly the height, so the bar is fully out of view and the upper clamp held.
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0);
        // Moving back down to 400 gives a negative dy larger than the bar, clamped to 0 so the bar
        // sits fully back in view.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 400, 0));
        assertEquals(0, bar.getTranslationY(), 0);
    }
}
