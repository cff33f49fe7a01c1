/*
 * Sizes an equity trade: from a budget, a margin multiplier and an entry price it derives a
 * whole-number quantity, then stop-loss and target distances, prices, loss and profit for a long
 * or short side. onCreateView restores inputs from SharedPreferences, runs operations() once, then
 * attaches listeners; each watcher saves its field where it does and calls operations(), which
 * computes the quantity and dispatches to one of six calculators chosen by input mode and side.
 * Each calculator reads the current mode's input and mirrors its results into the other modes'
 * inputs. Watchers on those inputs act only when focused, so such writes trigger nothing.
 */
package com.vallerio.positionsizer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vallerio.positionsizer.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields below are bound in onCreateView and read by every calculator; apart from pref, the
 * text held in these views is the only state carried from one call to the next.
 */
public class EquityFragment extends Fragment {

    /**
     * Inputs: price, budget and margin feed the quantity; slper/tarper, slvalinput/tarvalinput and
     * slpriceinput/tarpriceinput hold the stop and target as percentage, distance or price, with
     * one pair editable per mode.
     */
    EditText price, budget, margin, slper, tarper, tarvalinput, slvalinput, slpriceinput, tarpriceinput;
    /**
     * Outputs: qtytext, loss and profit, plus text views that show the stop and target figures of
     * the modes not being typed, such as slperview in value and price modes.
     */
    TextView qtytext, slval, tarval, slpric, tarpric, profit, loss, slperview, tarperview;

    /**
     * radiogrp picks the side, long or short; radiogrp2 picks which pair of stop and target inputs
     * is editable: percentage, value or price.
     */
    RadioGroup radiogrp, radiogrp2;

    /**
     * Opened from the "MyPref" file in onCreateView; every key used here starts with "equity"
     * except "selectedtab".
     */
    SharedPreferences pref;

    public static EquityFragment newInstance(String param1, String param2) {
        EquityFragment fragment = new EquityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Restores saved inputs and checks the radio buttons before any listener is attached, so
     * restoring neither saves again nor recalculates; operations() then runs once explicitly and
     * the listeners go on last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equity, container, false);

        pref = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Records this tab as the selected one; commit() writes synchronously before returning.
        editor.putString("selectedtab", "equity");
        editor.commit();

        price = view.findViewById(R.id.input_price);
        // Only the price field is filtered, to at most six digits before the point and two after.
        // Budget and margin accept free decimal text, which operations() has to guard.
        price.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(6,2)});
        budget = view.findViewById(R.id.input_budget);
        margin = view.findViewById(R.id.input_margin);
        slper = view.findViewById(R.id.input_slper);
        tarper = view.findViewById(R.id.input_tarper);
        slvalinput = view.findViewById(R.id.input_slval);
        slpriceinput = view.findViewById(R.id.input_slprice);
        tarvalinput = view.findViewById(R.id.input_tarval);
        tarpriceinput = view.findViewById(R.id.input_tarprice);

        qtytext = view.findViewById(R.id.qty_val);
        slperview = view.findViewById(R.id.slper);
        slval = view.findViewById(R.id.slval);
        slpric = view.findViewById(R.id.slprice);
        loss = view.findViewById(R.id.loss);
        tarperview = view.findViewById(R.id.tarper);
        tarval = view.findViewById(R.id.tarval);
        tarpric = view.findViewById(R.id.tarprice);
        profit = view.findViewById(R.id.profit);

        radiogrp = view.findViewById(R.id.radiogrp);
        radiogrp2 = view.findViewById(R.id.radiogrp2);
        // The mode is checked before its listener is attached below, so this does not run the
        // visibility switch. The mode always starts as percentage; it is never saved.
        radiogrp2.check(R.id.radio_percentage);
        // Defaults when nothing is saved are budget 1000, price 100 and margin 1, which give
        // floor(1000 * 1 / 100) = 10, matching the default quantity below.
        budget.setText(pref.getString("equitybudget", "1000"));
        price.setText(pref.getString("equityprice", "100"));

        margin.setText(pref.getString("equitymargin", "1"));
        // The saved quantity shows only until operations() below recomputes it. If price, budget
        // or margin is not positive, the saved number stays.
        qtytext.setText(pref.getString("equityqty", "10"));
        // The percentages default to 1, so a fresh start on the long side shows distances 1.00,
        // stop 99.00, target 101.00, and loss and profit of 10.00 each.
        tarper.setText(pref.getString("equitytarper", "1"));
        slper.setText(pref.getString("equityslper", "1"));

        // "equityradio" holds the checked button id written by its listener. "default" appears only
        // when nothing was saved, and then the long side is selected.
        String type = pref.getString("equityradio", "default");
        if(type.equals("default"))
            radiogrp.check(R.id.radio_long);
        else
            radiogrp.check(Integer.parseInt(type));

        // Runs in percentage mode, so longcal or shortcal fills every stop and target view and the
        // mirrored value and price inputs from the restored percentages.
        operations();

        // Fires when the side changes after setup; the restored side was checked before this
        // listener existed.
        radiogrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                SharedPreferences.Editor editor2 = pref.edit();
                // Saves the direction as the checked id, which is read back when the view is built.
                editor2.putString("equityradio", String.valueOf(i));
                editor2.commit();

                // in price mode, recalculate from the percentages and then restore the mode
                int checkvalue = radiogrp2.getCheckedRadioButtonId();
                // Price mode alone would reuse the typed prices on the new side: a long stop of 99
                // against entry 100 would give a short distance of 99 - 100 = -1.00. Percentage
                // mode rebuilds the short stop at 101.00 from the stored 1.00%. In value mode the
                // typed distances still fit the new side, so no switch is made. Each check() also
                // runs the visibility listener.
                if(checkvalue == R.id.radio_price){
                    radiogrp2.check(R.id.radio_percentage);
                }
                operations();
                // Restoring price mode only swaps visibility; the stop and target price inputs
                // already hold the new prices mirrored by the percentage calculator.
                if(checkvalue == R.id.radio_price){
                    radiogrp2.check(checkvalue);
                }
            }
        });

        // Swaps which view of each stop and target row is shown: the typed figure appears as an
        // EditText and the two derived figures as TextViews. It only changes visibility; it
        // neither recalculates nor saves the mode.
        radiogrp2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i == R.id.radio_percentage){

                    slper.setVisibility(View.VISIBLE);
                    slperview.setVisibility(View.GONE);
                    slvalinput.setVisibility(View.GONE);
                    slval.setVisibility(View.VISIBLE);
                    slpriceinput.setVisibility(View.GONE);
                    slpric.setVisibility(View.VISIBLE);

                    tarper.setVisibility(View.VISIBLE);
                    tarperview.setVisibility(View.GONE);
                    tarvalinput.setVisibility(View.GONE);
                    tarval.setVisibility(View.VISIBLE);
                    tarpriceinput.setVisibility(View.GONE);
                    tarpric.setVisibility(View.VISIBLE);


                }else if (i == R.id.radio_value){
                    // Value mode: distances are typed; percentages and prices are shown as text.
                    slvalinput.setVisibility(View.VISIBLE);
                    slval.setVisibility(View.GONE);
                    slper.setVisibility(View.GONE);
                    slperview.setVisibility(View.VISIBLE);
                    slpriceinput.setVisibility(View.GONE);
                    slpric.setVisibility(View.VISIBLE);

                    tarvalinput.setVisibility(View.VISIBLE);
                    tarval.setVisibility(View.GONE);
                    tarper.setVisibility(View.GONE);
                    tarperview.setVisibility(View.VISIBLE);
                    tarpriceinput.setVisibility(View.GONE);
                    tarpric.setVisibility(View.VISIBLE);
                }else if (i == R.id.radio_price){
                    // Price mode: stop and target prices are typed; percentages and distances are
                    // shown as text.
                    slvalinput.setVisibility(View.GONE);
                    slval.setVisibility(View.VISIBLE);
                    slper.setVisibility(View.GONE);
                    slperview.setVisibility(View.VISIBLE);
                    slpriceinput.setVisibility(View.VISIBLE);
                    slpric.setVisibility(View.GONE);

                    tarvalinput.setVisibility(View.GONE);
                    tarval.setVisibility(View.VISIBLE);
                    tarper.setVisibility(View.GONE);
                    tarperview.setVisibility(View.VISIBLE);
                    tarpriceinput.setVisibility(View.VISIBLE);
                    tarpric.setVisibility(View.GONE);
                }
            }
        });

        // Unlike the mode inputs, this watcher has no focus check, so it acts on every change to
        // the price text, including its own "0." rewrite.
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The raw text is saved before any check, so an empty field is saved as empty and
                // restored that way.
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("equityprice", price.getText().toString());
                editor.commit();

                // Empty text recalculates nothing; the outputs keep their last values.
                if(price.getText().toString().trim().equals(".")||price.getText().toString().trim().equals("")) {
                    if (price.getText().toString().trim().equals(".")) {
                        // setText re-enters this watcher with "0.", which is saved and passed to
                        // operations(), where a zero price fails the positive test.
                        // setSelection(2) then puts the cursor after the point.
                        price.setText("0.");
                        price.setSelection(2);
                    }
                }
                else
                {
                    // In value or price mode, a new entry price resets both percentages to 1.0 and
                    // recalculates in percentage mode, so the stop and target become 1% of the new
                    // price. Price 250 on the long side gives distances 2.50, stop 247.50 and
                    // target 252.50, mirrored into the value and price inputs that show once the
                    // mode is restored.
                    int checkvalue = radiogrp2.getCheckedRadioButtonId();
                    if (checkvalue == R.id.radio_price || checkvalue == R.id.radio_value) {
                        radiogrp2.check(R.id.radio_percentage);
                        tarper.setText("1.0");
                        slper.setText("1.0");
                    }
                    operations();
                    if (checkvalue == R.id.radio_price || checkvalue == R.id.radio_value) {
                        radiogrp2.check(checkvalue);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Budget changes move only the quantity, and with it loss and profit; the distances depend
        // on the price and the mode inputs alone. The text is saved as typed before operations()
        // validates it.
        budget.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                SharedPreferences.Editor editor = pref.edit();
                editor.putString("equitybudget", budget.getText().toString());
                editor.commit();

                operations();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Margin multiplies the budget in the quantity: margin 5 with budget 1000 and price 100
        // gives qty 50, and loss and profit scale by five.
        margin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("equitymargin", margin.getText().toString());
                editor.commit();

                operations();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The focus check separates typing from the calculators' writes: the value- and price-mode
        // calculators set tarper without focus, and without this check each such write would save
        // the derived percentage and run operations() from inside itself.
        tarper.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(tarper.isFocused()) {

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("equitytarper", tarper.getText().toString());
                    editor.commit();

                    operations();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same focus rule as tarper: typed percentages are saved and recalculated, while
        // percentages written by the value- and price-mode calculators are not.
        slper.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (slper.isFocused()){
                    Log.e("asas", "ASsasa");
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("equityslper", slper.getText().toString());
                    editor.commit();

                    operations();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Typed distances are not saved to pref; only the recalculation runs, and only while this
        // field has focus, since the percentage and price calculators write it too.
        slvalinput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(slvalinput.isFocused()){
                    Log.e("testing", "inputtest");
                    operations();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same rule as slvalinput, for the target distance.
        tarvalinput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(tarvalinput.isFocused()){
                    Log.e("testing", "inputtest");
                    operations();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Typed stop prices are likewise not saved; the focus check ignores the mirrored writes
        // from the percentage and value calculators.
        slpriceinput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(slpriceinput.isFocused()){
                    Log.e("testing", "inputtest");
                    operations();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same rule as slpriceinput, for the target price.
        tarpriceinput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(tarpriceinput.isFocused()){
                    Log.e("testing", "inputtest");
                    operations();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    /**
     * Recalculates everything from the current view text: first the quantity, then the stop and
     * target figures through the calculator matching the checked mode and side. Called from
     * onCreateView, the side listener and the text watchers.
     */
    void operations(){

        // All three of price, budget and margin must be non-empty and above zero, or nothing is
        // recalculated or saved. The && order ensures parseDouble runs only on non-empty text;
        // a lone "." in budget or margin counts as empty (the price watcher makes its own "0.").
        if(!price.getText().toString().trim().isEmpty() && Double.parseDouble(price.getText().toString().trim())>0 && !budget.getText().toString().trim().matches("\\.?") && Double.parseDouble(budget.getText().toString().trim())>0 && !margin.getText().toString().trim().matches("\\.?") && Double.parseDouble(margin.getText().toString().trim())>0) {

            // floor(budget * margin / price), turned into a long by Math.round on the already
            // whole value. Budget 1000, margin 5 and price 333 give 5000 / 333, about 15.02, so
            // qty 15.
            long qty = Math.round(Math.floor(Double.parseDouble(budget.getText().toString().trim()) * Double.parseDouble(margin.getText().toString().trim()) / Double.parseDouble(price.getText().toString().trim())));
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("equityqty", String.valueOf(qty));
            editor.commit();
            qtytext.setText(String.valueOf(qty));

            // Only one side button is checked at a time, so at most one of each pair of calls
            // runs; with no side checked only the quantity updates.
            if (radiogrp2.getCheckedRadioButtonId() == R.id.radio_percentage) {

                if(radiogrp.getCheckedRadioButtonId()==R.id.radio_long){
                    longcal(qty);
                }
                if(radiogrp.getCheckedRadioButtonId()==R.id.radio_short){
                    shortcal(qty);
                }
            }
            else if (radiogrp2.getCheckedRadioButtonId() == R.id.radio_value) {

                if(radiogrp.getCheckedRadioButtonId()==R.id.radio_long){
                    longcalval(qty);
                }
                if(radiogrp.getCheckedRadioButtonId()==R.id.radio_short){
                    shortcalval(qty);
                }
            }
            else if (radiogrp2.getCheckedRadioButtonId() == R.id.radio_price) {

                if(radiogrp.getCheckedRadioButtonId()==R.id.radio_long){
                    longcalprice(qty);
                }
                if(radiogrp.getCheckedRadioButtonId()==R.id.radio_short){
                    shortcalprice(qty);
                }
            }
        }
    }

    /**
     * Percentage mode, long side: each distance is price times percentage, rounded up to a 0.05
     * step; the stop sits that far below the entry and the target that far above. Results are
     * mirrored into the value and price inputs.
     */
    void longcal(long qty){
        // Repeats the three-input test from operations(), using isEmpty instead of the lone-point
        // pattern; operations() has already rejected those cases before calling.
        if(!price.getText().toString().trim().isEmpty() && Double.parseDouble(price.getText().toString().trim())>0 && !budget.getText().toString().trim().isEmpty() && Double.parseDouble(budget.getText().toString().trim())>0 && !margin.getText().toString().trim().isEmpty() && Double.parseDouble(margin.getText().toString().trim())>0) {

            // The stop and target rows are handled independently: an empty, "." or non-positive
            // percentage leaves that row's outputs at their last values while the other row still
            // updates.
            if (!slper.getText().toString().trim().matches("\\.?") && Double.parseDouble(slper.getText().toString().trim())>0) {

                slperview.setText(slper.getText().toString());
                Log.e("in1", "in");
                // The distance is price times percentage over 100.
                Double sl = Double.parseDouble(price.getText().toString().trim()) * Double.parseDouble(slper.getText().toString().trim()) / 100;
                // Rounds the stop distance up to whole paise before the 0.05 step. With price 100
                // and 1.234%, sl = 1.234, which gives 1.24. The step adds about 0.01 to show 1.25,
                // so the stop price is 98.75 and the loss with qty 10 is 12.50. The product's binary
                // error is rounded off first, at 1e-8, so that 1% of 110 stays 1.10 and not 1.11.
                Double slvalue = Math.ceil(Math.round(sl*1e8)/1e6)/100;
                // round up to a multiple of 0.05; a distance already on one stays
                Double roundSlValue = Math.ceil(Math.round(slvalue * 100) / 5.0) * 0.05;
                slval.setText(String.format(Locale.US, "%.2f",roundSlValue));
                // Mirrors each result into the input of the other modes, so switching mode shows
                // current numbers. Those inputs' watchers ignore the write because they are not
                // focused. Such results are formatted in Locale.US, as parseDouble reads them back.
                slvalinput.setText(slval.getText().toString().trim());
                Double slprice = Double.parseDouble(price.getText().toString().trim()) - roundSlValue;
                slpric.setText(String.format(Locale.US, "%.2f", slprice));
                slpriceinput.setText(slpric.getText().toString().trim());
                Double lossvalue = roundSlValue*qty;
                // Loss and profit use the default locale, not Locale.US, since these texts are
                // only displayed and never parsed back; the R.string.ruppee resource is appended.
                loss.setText(String.format("%.2f",lossvalue) + getResources().getString(R.string.ruppee));
            }

            // The target repeats the stop steps with tarper. With price 100 and 2.5% the distance
            // is 2.50 and the target price 102.50; with qty 10 the profit is 25.00.
            if (!tarper.getText().toString().trim().matches("\\.?") && Double.parseDouble(tarper.getText().toString().trim())>0) {

                tarperview.setText(tarper.getText().toString().trim());
                Double tar = Double.parseDouble(price.getText().toString().trim()) * Double.parseDouble(tarper.getText().toString().trim()) / 100;
                Double tarvalue = Math.ceil(Math.round(tar*1e8)/1e6)/100;
                // A distance of 1.02 becomes 102 / 5 = 20.4, ceiled to 21, so 21 * 0.05 = 1.05.
                Double roundTarValue = Math.ceil(Math.round(tarvalue * 100) / 5.0) * 0.05;
                tarval.setText(String.format(Locale.US, "%.2f", roundTarValue));
                tarvalinput.setText(tarval.getText().toString().trim());
                Double prof = roundTarValue*qty;
                // The long target sits above the entry.
                Double tarprice = Double.parseDouble(price.getText().toString().trim()) + roundTarValue;
                tarpric.setText(String.format(Locale.US, "%.2f", tarprice));
                tarpriceinput.setText(tarpric.getText().toString().trim());
                profit.setText(String.format("%.2f", prof) + getResources().getString(R.string.ruppee));
            }
        }
    }

    /**
     * Percentage mode, short side: the same rounded distances as longcal, with the stop above and
     * the target below the entry. Price 100 and 1% give a stop of 101.00 and a target of 99.00.
     */
    void shortcal(long qty){
        if(!price.getText().toString().trim().isEmpty() && Double.parseDouble(price.getText().toString().trim())>0 && !budget.getText().toString().trim().isEmpty() && Double.parseDouble(budget.getText().toString().trim())>0 && !margin.getText().toString().trim().isEmpty() && Double.parseDouble(margin.getText().toString().trim())>0) {

            if (!slper.getText().toString().trim().matches("\\.?") && Double.parseDouble(slper.getText().toString().trim())>0) {

                slperview.setText(slper.getText().toString().trim());
                Log.e("in2", "in");
                Double sl = Double.parseDouble(price.getText().toString().trim()) * Double.parseDouble(slper.getText().toString().trim()) / 100;
                Double slvalue = Math.ceil(Math.round(sl*1e8)/1e6)/100;
                // round up to a multiple of 0.05; a distance already on one stays
                Double roundSlValue = Math.ceil(Math.round(slvalue * 100) / 5.0) * 0.05;
                slval.setText(String.format(Locale.US, "%.2f", roundSlValue));
                slvalinput.setText(slval.getText().toString().trim());
                // For a short, the stop sits above the entry and the target below it. The
                // loss and profit are still the positive distances times qty.
                Double slprice = Double.parseDouble(price.getText().toString().trim()) + roundSlValue;
                slpric.setText(String.format(Locale.US, "%.2f", slprice));
                slpriceinput.setText(slpric.getText().toString().trim());
                Double lossvalue = roundSlValue*qty;
                loss.setText(String.format("%.2f",lossvalue) + getResources().getString(R.string.ruppee));
            }

            if (!tarper.getText().toString().trim().matches("\\.?") && Double.parseDouble(tarper.getText().toString().trim())>0) {

                tarperview.setText(tarper.getText().toString().trim());
                Double tar = Double.parseDouble(price.getText().toString().trim()) * Double.parseDouble(tarper.getText().toString().trim()) / 100;
                Double tarvalue = Math.ceil(Math.round(tar*1e8)/1e6)/100;
                Double roundTarValue = Math.ceil(Math.round(tarvalue * 100) / 5.0) * 0.05;
                tarval.setText(String.format(Locale.US, "%.2f", roundTarValue));
                tarvalinput.setText(tarval.getText().toString().trim());
                Double prof = roundTarValue*qty;
                // Short target is entry minus distance, so a larger target percentage moves the
                // target price down.
                Double tarprice = Double.parseDouble(price.getText().toString().trim()) - roundTarValue;
                tarpric.setText(String.format(Locale.US, "%.2f", tarprice));
                tarpriceinput.setText(tarpric.getText().toString().trim());
                profit.setText(String.format("%.2f", prof) + getResources().getString(R.string.ruppee));
            }
        }
    }

    /**
     * Value mode, long side: the typed distances are used as entered, with no 0.05 rounding, and
     * the percentages are derived from them. A stop distance of 2.5 at price 200 gives 2.5 / 200 *
     * 100 = 1.25%, stop price 197.50 and, with qty 10, a loss of 25.00.
     */
    void longcalval(long qty){
        if(!price.getText().toString().trim().isEmpty() && Double.parseDouble(price.getText().toString().trim())>0 && !budget.getText().toString().trim().isEmpty() && Double.parseDouble(budget.getText().toString().trim())>0 && !margin.getText().toString().trim().isEmpty() && Double.parseDouble(margin.getText().toString().trim())>0) {

            if (!slvalinput.getText().toString().trim().matches("\\.?") && Double.parseDouble(slvalinput.getText().toString().trim())>0) {

                // The typed text is copied into slval unformatted, so the value view shows exactly
                // what was typed.
                slval.setText(slvalinput.getText().toString().trim());
                Log.e("in1", "in");
                Double slpercent = Double.parseDouble(slvalinput.getText().toString().trim()) / Double.parseDouble(price.getText().toString().trim())*100;
                Double slvalue = Double.parseDouble(slvalinput.getText().toString().trim());
                slperview.setText(String.format(Locale.US, "%.2f", slpercent));
                // The percentage is written back unfocused, so the slper watcher neither saves it
                // nor recalculates.
                slper.setText(slperview.getText().toString().trim());
                // The long stop sits below the entry.
                Double slprice = Double.parseDouble(price.getText().toString().trim()) - slvalue;
                slpric.setText(String.format(Locale.US, "%.2f", slprice));
                slpriceinput.setText(slpric.getText().toString().trim());
                Double lossvalue = slvalue*qty;
                loss.setText(String.format("%.2f",lossvalue) + getResources().getString(R.string.ruppee));
            }

            if (!tarvalinput.getText().toString().trim().matches("\\.?") && Double.parseDouble(tarvalinput.getText().toString().trim())>0) {

                tarval.setText(tarvalinput.getText().toString().trim());
                // The target percentage follows the same way: distance 3 at price 120 is 2.50%.
                Double tarpercent = Double.parseDouble(tarvalinput.getText().toString().trim()) / Double.parseDouble(price.getText().toString().trim())*100;
                Double tarvalue = Double.parseDouble(tarvalinput.getText().toString().trim());
                tarperview.setText(String.format(Locale.US, "%.2f", tarpercent));
                tarper.setText(tarperview.getText().toString().trim());
                // The long target sits above the entry.
                Double tarprice = Double.parseDouble(price.getText().toString().trim()) + tarvalue;
                tarpric.setText(String.format(Locale.US, "%.2f", tarprice));
                tarpriceinput.setText(tarpric.getText().toString().trim());
                Double prof = tarvalue*qty;
                profit.setText(String.format("%.2f", prof) + getResources().getString(R.string.ruppee));
            }
        }
    }

    /**
     * Value mode, short side: as longcalval, but the stop price is entry plus distance and the
     * target price entry minus distance. Distance 2.5 at price 200 puts the stop at 202.50.
     */
    void shortcalval(long qty){
        if(!price.getText().toString().trim().isEmpty() && Double.parseDouble(price.getText().toString().trim())>0 && !budget.getText().toString().trim().isEmpty() && Double.parseDouble(budget.getText().toString().trim())>0 && !margin.getText().toString().trim().isEmpty() && Double.parseDouble(margin.getText().toString().trim())>0) {

            if (!slvalinput.getText().toString().trim().matches("\\.?") && Double.parseDouble(slvalinput.getText().toString().trim())>0) {

                slval.setText(slvalinput.getText().toString().trim());
                Log.e("in1", "in");
                Double slpercent = Double.parseDouble(slvalinput.getText().toString().trim()) / Double.parseDouble(price.getText().toString().trim())*100;
                Double slvalue = Double.parseDouble(slvalinput.getText().toString().trim());
                slperview.setText(String.format(Locale.US, "%.2f", slpercent));
                slper.setText(slperview.getText().toString().trim());
                Double slprice = Double.parseDouble(price.getText().toString().trim()) + slvalue;
                slpric.setText(String.format(Locale.US, "%.2f", slprice));
                slpriceinput.setText(slpric.getText().toString().trim());
                Double lossvalue = slvalue*qty;
                loss.setText(String.format("%.2f",lossvalue) + getResources().getString(R.string.ruppee));
            }

            if (!tarvalinput.getText().toString().trim().matches("\\.?") && Double.parseDouble(tarvalinput.getText().toString().trim())>0) {

                tarval.setText(tarvalinput.getText().toString().trim());
                Double tarpercent = Double.parseDouble(tarvalinput.getText().toString().trim()) / Double.parseDouble(price.getText().toString().trim())*100;
                Double tarvalue = Double.parseDouble(tarvalinput.getText().toString().trim());
                tarperview.setText(String.format(Locale.US, "%.2f", tarpercent));
                tarper.setText(tarperview.getText().toString().trim());
                Double tarprice = Double.parseDouble(price.getText().toString().trim()) - tarvalue;
                tarpric.setText(String.format(Locale.US, "%.2f", tarprice));
                tarpriceinput.setText(tarpric.getText().toString().trim());
                Double prof = tarvalue*qty;
                profit.setText(String.format("%.2f", prof) + getResources().getString(R.string.ruppee));
            }
        }
    }

    /**
     * Price mode, long side: the typed prices fix the distances as entry minus stop and target
     * minus entry, and the percentages follow from them. Entry 100 with stop 97.5 gives 2.50 and
     * 2.50%; with qty 10 the loss is 25.00.
     */
    void longcalprice(long qty){
        if(!price.getText().toString().trim().isEmpty() && Double.parseDouble(price.getText().toString().trim())>0 && !budget.getText().toString().trim().isEmpty() && Double.parseDouble(budget.getText().toString().trim())>0 && !margin.getText().toString().trim().isEmpty() && Double.parseDouble(margin.getText().toString().trim())>0) {

            if (!slpriceinput.getText().toString().trim().matches("\\.?") && Double.parseDouble(slpriceinput.getText().toString().trim())>0) {

                slpric.setText(slpriceinput.getText().toString().trim());
                Log.e("in1", "in");
                Double slpercent = (Double.parseDouble(price.getText().toString().trim())-Double.parseDouble(slpriceinput.getText().toString().trim())) / Double.parseDouble(price.getText().toString().trim())*100;
                slperview.setText(String.format(Locale.US, "%.2f", slpercent));
                slper.setText(slperview.getText().toString().trim());
                // The distance is recomputed from the raw inputs, not from the rounded percentage
                // text, so it keeps full precision until formatted.
                Double slvalue = Double.parseDouble(price.getText().toString().trim())-Double.parseDouble(slpriceinput.getText().toString().trim());
                slval.setText(String.format(Locale.US, "%.2f", slvalue));
                slvalinput.setText(slval.getText().toString().trim());
                Double lossvalue = slvalue*qty;
                loss.setText(String.format("%.2f",lossvalue) + getResources().getString(R.string.ruppee));
            }

            if (!tarpriceinput.getText().toString().trim().matches("\\.?") && Double.parseDouble(tarpriceinput.getText().toString().trim())>0) {

                tarpric.setText(tarpriceinput.getText().toString().trim());
                Log.e("in1", "in");
                // A target of 104 against entry 100 gives (104 - 100) / 100 * 100 = 4.00%,
                // distance 4.00 and, with qty 10, a profit of 40.00.
                Double tarpercent = (Double.parseDouble(tarpriceinput.getText().toString().trim())-Double.parseDouble(price.getText().toString().trim())) / Double.parseDouble(price.getText().toString().trim())*100;
                tarperview.setText(String.format(Locale.US, "%.2f",tarpercent));
                tarper.setText(tarperview.getText().toString().trim());
                Double tarvalue = Double.parseDouble(tarpriceinput.getText().toString().trim())-Double.parseDouble(price.getText().toString().trim());
                tarval.setText(String.format(Locale.US, "%.2f", tarvalue));
                tarvalinput.setText(tarval.getText().toString().trim());
                Double prof = tarvalue*qty;
                profit.setText(String.format("%.2f",prof) + getResources().getString(R.string.ruppee));
            }
        }
    }

    /**
     * Price mode, short side: the subtractions are reversed, the stop distance being stop minus
     * entry and the target distance entry minus target. Entry 100 with stop 102 and target 95
     * gives 2.00 (2.00%) and 5.00 (5.00%).
     */
    void shortcalprice(long qty){
        if(!price.getText().toString().trim().isEmpty() && Double.parseDouble(price.getText().toString().trim())>0 && !budget.getText().toString().trim().isEmpty() && Double.parseDouble(budget.getText().toString().trim())>0 && !margin.getText().toString().trim().isEmpty() && Double.parseDouble(margin.getText().toString().trim())>0) {

            if (!slpriceinput.getText().toString().trim().matches("\\.?") && Double.parseDouble(slpriceinput.getText().toString().trim())>0) {

                slpric.setText(slpriceinput.getText().toString().trim());
                Log.e("in1", "in");
                Double slpercent = (Double.parseDouble(slpriceinput.getText().toString().trim())-Double.parseDouble(price.getText().toString().trim())) / Double.parseDouble(price.getText().toString().trim())*100;
                slperview.setText(String.format(Locale.US, "%.2f", slpercent));
                slper.setText(slperview.getText().toString().trim());
                Double slvalue = Double.parseDouble(slpriceinput.getText().toString().trim())-Double.parseDouble(price.getText().toString().trim());
                slval.setText(String.format(Locale.US, "%.2f", slvalue));
                slvalinput.setText(slval.getText().toString().trim());
                // Loss is the stop distance times qty, as on the long side.
                Double lossvalue = slvalue*qty;
                loss.setText(String.format("%.2f",lossvalue) + getResources().getString(R.string.ruppee));
            }

            if (!tarpriceinput.getText().toString().trim().matches("\\.?") && Double.parseDouble(tarpriceinput.getText().toString().trim())>0) {

                tarpric.setText(tarpriceinput.getText().toString().trim());
                Log.e("in1", "in");
                Double tarpercent = (Double.parseDouble(price.getText().toString().trim())-Double.parseDouble(tarpriceinput.getText().toString().trim())) / Double.parseDouble(price.getText().toString().trim())*100;
                tarperview.setText(String.format(Locale.US, "%.2f",tarpercent));
                tarper.setText(tarperview.getText().toString().trim());
                Double tarvalue = Double.parseDouble(price.getText().toString().trim())-Double.parseDouble(tarpriceinput.getText().toString().trim());
                tarval.setText(String.format(Locale.US, "%.2f", tarvalue));
                tarvalinput.setText(tarval.getText().toString().trim());
                Double prof = tarvalue*qty;
                profit.setText(String.format("%.2f",prof) + getResources().getString(R.string.ruppee));
            }
        }
    }

    /**
     * Limits entry-price input by testing the text as each edit would leave it against a pattern
     * built from the allowed digit counts.
     */
    class DecimalDigitsInputFilter implements InputFilter {

        /**
         * Compiled once in the constructor and reused for every edit.
         */
        private Pattern mPattern;

        DecimalDigitsInputFilter(int digitsBeforePoint,int digitsAfterPoint) {
            // For (6,2) the pattern is "[0-9]{0,6}+((\.[0-9]{0,2})?)||(\.)?": up to six digits,
            // then optionally a point and up to two digits. An empty text or a lone point matches.
            mPattern=Pattern.compile("[0-9]{0," + digitsBeforePoint + "}+((\\.[0-9]{0," + digitsAfterPoint + "})?)||(\\.)?");
        }


        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The text after the change, dest with dstart..dend replaced by source, is tested.
            // Returning "" drops the inserted characters but still applies the replacement of
            // dstart..dend, so deletions always go through. Returning null keeps the edit as typed.
            Matcher matcher=mPattern.matcher(dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend));
            // Typing "5" after "12.34" tests "12.345"; its third decimal fails, so the key is
            // dropped and "12.34" stays. A seventh digit before the point is refused the same way.
            if(!matcher.matches())
                return "";
            return null;
        }

    }
}
