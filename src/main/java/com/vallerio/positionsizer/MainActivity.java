/*
 * Hosts four tabbed screens behind a bottom navigation bar. Each tab sets a matching toolbar title
 * and replaces the content of frame_container with a newly built fragment. On creation the
 * activity reads "selectedtab" from the "MyPref" preferences, which GannFragment writes when its
 * view is built, so the app reopens on the last viewed tab. The back key follows a two-tap rule:
 * the first tap arms a flag and shows a toast, and a second tap within two seconds finishes the
 * activity.
 */
package com.vallerio.positionsizer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.vallerio.positionsizer.fragment.EquityFragment;
import com.vallerio.positionsizer.fragment.GannFragment;
import com.vallerio.positionsizer.fragment.InfoFragment;
import com.vallerio.positionsizer.fragment.OptionFragment;
import com.vallerio.positionsizer.helper.BottomNavigationBehavior;

public class MainActivity extends AppCompatActivity {
    SharedPreferences pref;

    TextView tv;
    /**
     * Set by the first back tap and cleared two seconds later by a posted runnable; while it is
     * true, the next back tap closes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    private Toolbar toolbar;

    /**
     * Builds a new fragment instance on every tap instead of reusing the one shown. Returning true
     * lets the bar mark the item as selected; an unknown id returns false and leaves the selection
     * unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_gann:
                    toolbar.setTitle(R.string.title_gann);
                    GannFragment gannFragment = new GannFragment();
                    loadFragment(gannFragment);
                    return true;
                case R.id.navigation_gifts:
                    toolbar.setTitle(R.string.title_option);

                    OptionFragment optionFragment = new OptionFragment();
                    loadFragment(optionFragment);
                    return true;
                case R.id.navigation_info:
                    toolbar.setTitle(R.string.title_about);
                    InfoFragment infoFragment = new InfoFragment();
                    loadFragment(infoFragment);

                    return true;
                case R.id.navigation_shop:
                    toolbar.setTitle(R.string.title_equity);
                    EquityFragment equityFragment = new EquityFragment();
                    loadFragment(equityFragment);
                    return true;
            }
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // attaching bottom navigation behaviour
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) navigation.getLayoutParams();
        // This behavior can only be attached because the cast above assumes a CoordinatorLayout
        // parent; any other parent would make that cast throw a ClassCastException.
        layoutParams.setBehavior(new BottomNavigationBehavior());

        // load the fragment of the last selected tab, equity by default
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // "equity" is the default when nothing is stored yet, so a first launch opens the equity
        // tab; any stored value other than "equity" or "gann" falls through to the option tab.
        String selectedtab = pref.getString("selectedtab", "equity");

        if (selectedtab.equals("equity")) {
            EquityFragment equityFragment = new EquityFragment();
            loadFragment(equityFragment);
            toolbar.setTitle(R.string.title_equity);
            // Highlights the bar item that matches the fragment just loaded, so the bar and the
            // content agree at startup.
            navigation.setSelectedItemId(R.id.navigation_shop);
            Log.e("inside 1", "inside 1" + toolbar.getTitle());
        } else if (selectedtab.equals("gann")) {
            GannFragment gannFragment = new GannFragment();
            loadFragment(gannFragment);
            toolbar.setTitle(R.string.title_gann);
            navigation.setSelectedItemId(R.id.navigation_gann);
        } else {
            Log.e("inside 2", "inside 2");

            toolbar.setTitle(R.string.title_option);

            OptionFragment optionFragment = new OptionFragment();
            loadFragment(optionFragment);

            navigation.setSelectedItemId(R.id.navigation_gifts);
        }

        toolbar.setTitleTextAppearance(this, R.style.ToolbarTheme);
        setSupportActionBar(toolbar);

    }


    /**
     * Records each swap on the back stack, but onBackPressed below never calls super, so the back
     * key does not pop these entries.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame_container, fragment);
        ft.addToBackStack(null);
        ft.commit();

    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please tap back again to exit", Toast.LENGTH_SHORT).show();

        // The runnable clears the flag 2000 ms later. For example, taps at 0 s and 1.5 s exit,
        // while taps at 0 s and 2.5 s show the toast twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

}
