/*
 * Sizes an options position from a budget and a per-unit price, showing how many lots of two
 * contracts (25 and 50 units per lot) fit when rounded down and when rounded up. For each contract
 * it shows the lot count, the quantity, the investment, and the gap from the budget. The budget
 * and price are saved to the "MyPref" preferences on every edit, and the saved values are restored
 * when the view is built. onCreateView binds the views, restores the inputs, runs operations()
 * once and then attaches text watchers. The price and budget watchers save the input and run
 * operations() again. The watchers on the two ceil lot fields recompute only their own row from a
 * lot count the user types.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vallerio.positionsizer.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OptionFragment extends Fragment {


    /**
     * budget and price drive every result. bnklot2 and niflot2 are filled by operations() but also
     * accept edits, which their watchers turn into a new quantity, investment and difference.
     */
    EditText budget, price, bnklot2, niflot2;
    /**
     * Suffix 1 is the floor row (whole lots that fit within the budget) and suffix 2 is the ceil
     * row (lots rounded up). The bnk views use 25 units per lot and the nif views use 50.
     */
    TextView bnklot1, bnkqty1, bnkqty2, bnkinvst1, bnkinvst2, bnkdiff1, bnkdiff2, niflot1, nifqty1, nifqty2, nifinvst1, nifinvst2, nifdiff1, nifdiff2;
    /**
     * Set in onCreateView before any watcher can run, so every watcher can save through it.
     */
    SharedPreferences pref;


    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static OptionFragment newInstance(String param1, String param2) {
        OptionFragment fragment = new OptionFragment();
        Bundle args = new Bundle();


        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public OptionFragment(){}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_option, container, false);
        // Stores "option" under "selectedtab" each time the view is built. commit() writes
        // synchronously, before the method continues.
        pref= getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor setdata=pref.edit();
        setdata.putString("selectedtab","option");
        setdata.commit();


        bnklot1= view.findViewById(R.id.bnklot1);
        bnklot2= view.findViewById(R.id.bnklot2);
        bnkqty1=view.findViewById(R.id.bnkqty1);
        bnkqty2=view.findViewById(R.id.bnkqty2);
        bnkinvst1=view.findViewById(R.id.bnkinvst1);
        bnkinvst2= view.findViewById(R.id.bnkinvst2);
        bnkdiff1=view.findViewById(R.id.bnkdiff1);
        bnkdiff2= view.findViewById(R.id.bnkdiff2);
        niflot1= view.findViewById(R.id.niflot1);
        niflot2= view.findViewById(R.id.niflot2);
        nifqty1= view.findViewById(R.id.nifqty1);
        nifqty2= view.findViewById(R.id.nifqty2);
        nifinvst1= view.findViewById(R.id.nifinvst1);
        nifinvst2= view.findViewById(R.id.nifinvst2);
        nifdiff1= view.findViewById(R.id.nifdiff1);
        nifdiff2= view.findViewById(R.id.nifdiff2);
        price=view.findViewById(R.id.input_price);
        // The filter is installed before the saved price is put back, so restored text is checked
        // by the same pattern as typed text.
        price.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(6,2)});

        budget=view.findViewById(R.id.input_budget);
        // With nothing saved, both fields show "0". That value is not above zero, so operations()
        // leaves all result views untouched.
        budget.setText(pref.getString("budget","0"));
        price.setText(pref.getString("price","0"));



        // Runs before any watcher is attached, so the two setText calls above neither re-save
        // values nor recompute a second time.
        operations();


        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {



                // An empty price is neither saved nor used, so the last saved price stays in
                // preferences. A lone point is rewritten as "0." with the cursor after it. That
                // setText re-enters this watcher, which saves "0.", and operations() then does
                // nothing because 0.0 is not above zero.
                if(price.getText().toString().trim().equals(".") || price.getText().toString().trim().equals("") )
                {
                        if(price.getText().toString().trim().equals("."))
                        {
                            price.setText("0.");
                            price.setSelection(2);
                        }
                 }
                else {
                    SharedPreferences.Editor setdata=pref.edit();
                    setdata.putString("price",price.getText().toString());
                    setdata.commit();
                    operations();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        budget.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {



                // Any budget text is saved, including empty text. operations() itself skips the
                // computation unless the budget parses to a value above zero.
                SharedPreferences.Editor setdata=pref.edit();
                setdata.putString("budget",budget.getText().toString());
                setdata.commit();
                operations();
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // Applies only once price and budget are both above zero. operations() writes this field,
        // so the watcher also runs during that call, but operations() then overwrites the same
        // three views with its own values.
        bnklot2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!(price.getText().toString().trim().isEmpty())&& Double.parseDouble(price.getText().toString().trim())>0) {
                    if (!(budget.getText().toString().trim().isEmpty())&& Double.parseDouble(budget.getText().toString().trim())>0 ) {

                        if (!(bnklot2.getText().toString().trim().isEmpty()) ) {
                            // Example: 5 lots at price 120 give quantity 125 and investment 15000.
                            // Against a budget of 10000 this shows "+5000.00". A budget of 20000
                            // would instead show "-5000.00", the amount left over.
                            int Qty = ((Integer.parseInt(bnklot2.getText().toString().trim()))*25);
                            bnkqty2.setText(String.valueOf(Qty));
                            double Investment = Qty * Double.parseDouble(price.getText().toString().trim());
                            bnkinvst2.setText(String.format("%.2f", Investment));
                            if (Investment > Double.parseDouble((budget.getText().toString().trim()))) {
                                double diff = Investment-Double.parseDouble(budget.getText().toString().trim());
                                bnkdiff2.setText("+"+String.format("%.2f",diff));
                            } else {
                                double diff = Double.parseDouble(budget.getText().toString().trim())-Investment;
                                bnkdiff2.setText("-"+String.format("%.2f",diff));
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        niflot2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!(price.getText().toString().trim().isEmpty())&& Double.parseDouble(price.getText().toString().trim())>0) {
                    if (!(budget.getText().toString().trim().isEmpty())&& Double.parseDouble(budget.getText().toString().trim())>0) {

                        if (!(niflot2.getText().toString().trim().isEmpty()) ) {
                            // Same as the 25-unit row above, but with 50 units per lot. Example: 3
                            // lots at price 120 give quantity 150 and investment 18000.
                            int Qty = ((Integer.parseInt(niflot2.getText().toString().trim()))*50);
                            nifqty2.setText(String.valueOf(Qty));
                            double Investment = Qty * Double.parseDouble(price.getText().toString().trim());
                            nifinvst2.setText(String.format("%.2f", Investment));

                            if (Investment > Double.parseDouble((budget.getText().toString().trim()))) {
                                double diff = Investment-Double.parseDouble(budget.getText().toString().trim());
                                nifdiff2.setText("+"+String.format("%.2f",diff));
                            } else {
                                double diff = Double.parseDouble(budget.getText().toString().trim())-Investment;
                                nifdiff2.setText("-"+String.format("%.2f",diff));

                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });






        return view;

    }

    /**
     * Recomputes both rows for both contracts, but only when price and budget are non-empty and
     * above zero; otherwise every result view keeps its old text. Example: budget 10000 and price
     * 120 give 25-unit lots of 3 (floor) and 4 (ceil), and 50-unit lots of 1 (floor) and 2 (ceil).
     */
    void operations()
    {
        if (!(price.getText().toString().trim().isEmpty()) && Double.parseDouble(price.getText().toString().trim())>0) {
            if (!(budget.getText().toString().trim().isEmpty()) && Double.parseDouble(budget.getText().toString().trim())>0 ) {

                double niflotRA, nif, bnk, bnkfloor,bnkRA, nifFloor;
                long nifpp, bnkpp; // ceil lots for nifty and bank nifty
                long nifp, bnkp; // floor lots for nifty and bank nifty
                double nifpiv, nifqiv, bnkpiv, bnkqiv; // investment for the ceil and floor lots





                // Lots that fit is budget divided by the cost of one lot. For example, 10000 / (50
                // × 120) = 1.667, which gives a ceil of 2 and a floor of 1.
                niflotRA=(Double.parseDouble(budget.getText().toString().trim()))/(50 * (Double.parseDouble(price.getText().toString().trim()))); // for nifty
                nif = Math.ceil(niflotRA); // rounding mode to +infinity
                // The ceil result is already a whole number, so round only converts it to a long.
                nifpp= Math.round(nif); // rounding according to mathematics rules


                bnkRA= Double.parseDouble(budget.getText().toString().trim())/(25 * (Double.parseDouble(price.getText().toString().trim()))); // for bank nifty
                bnk = Math.ceil(bnkRA); // rounding mode to +infinity
                bnkpp= Math.round(bnk); // rounding according to mathematics rules





                // For 10000 / (25 × 120) = 3.333, the floor gives 3 lots and the ceil gives 4.
                bnkfloor = Math.floor(bnkRA); // rounding mode to -infinity
                bnkp=Math.round(bnkfloor); // rounding according to mathematics rules




                nifFloor= Math.floor(niflotRA); // rounding mode to -infinity
                nifp=Math.round(nifFloor); // rounding according to mathematics rules



                // Each investment is rounded to at most two decimals by formatting in Locale.US and
                // parsing back, before it is compared with 10 and displayed.
                DecimalFormat df= new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                // Locale.US guarantees a point as the decimal separator, which Double.valueOf
                // requires. Example: 2 × 120 × 50 = 12000 for the 50-unit ceil row, and 3 × 120 ×
                // 25 = 9000 for the 25-unit floor row.
                nifpiv=Double.valueOf(df.format((nifpp * Double.parseDouble(price.getText().toString().trim()) * 50)));
                nifqiv=Double.valueOf(df.format(nifp * Double.parseDouble(price.getText().toString().trim()) * 50));
                bnkpiv=Double.valueOf(df.format((bnkpp * Double.parseDouble(price.getText().toString().trim()) * 25)));
                bnkqiv=Double.valueOf(df.format(bnkp * Double.parseDouble(price.getText().toString().trim()) * 25));


                //bank nifty floor lots



                if(bnkp<10)
                {
                    // Counts below 10 are padded to two digits, so 3 shows as "03". A floor of
                    // zero lots, meaning not even one lot fits the budget, is shown in dark red.
                    bnklot1.setText("0"+String.valueOf(bnkp));
                    if(bnkp==0)
                        bnklot1.setTextColor(getResources().getColor(R.color.darkred));
                    else
                        bnklot1.setTextColor(getResources().getColor(R.color.lightgreen));

                }
                else
                {
                    bnklot1.setText(String.valueOf(bnkp));
                    bnklot1.setTextColor(getResources().getColor(R.color.lightgreen));

                }


                // Zero lots shows "00", matching the padding of the lot count.
                if(bnkp>0)
                    bnkqty1.setText(String.valueOf((bnkp*25)));
                else
                    bnkqty1.setText("0"+String.valueOf((bnkp*25)));


                // Investments of 10 or less get a leading "0", so 0.00 shows as "00.00".
                if(bnkqiv>10)
                    bnkinvst1.setText(String.format("%.2f", bnkqiv));
                else
                    bnkinvst1.setText("0"+String.format("%.2f", bnkqiv));
                // The floor investment never exceeds the budget, so this row always carries a
                // minus sign for the amount left over. Example: 10000 - 9000 shows "-1000.00", and
                // a gap of 5.5 would show "-05.50".
                bnkdiff1.setText(Integer.parseInt(budget.getText().toString().trim())-bnkqiv>10 ? "-" + String.format("%.2f",Integer.parseInt(budget.getText().toString().trim())-bnkqiv) : "-0" + String.format("%.2f",Integer.parseInt(budget.getText().toString().trim())-bnkqiv));



                //bank nifty ceil lots
                if (bnkpp < 10) {
                    // Writing this field also fires its watcher; the lines below then set the
                    // final quantity, investment and difference.
                    bnklot2.setText("0" + String.valueOf(bnkpp));
                } else {
                    bnklot2.setText(String.valueOf(bnkpp));
                }

                if(bnkpp>0)
                    bnkqty2.setText(String.valueOf((bnkpp * 25)));
                else
                    bnkqty2.setText("0"+String.valueOf((bnkpp*25)));


                if(bnkpiv>10)
                    bnkinvst2.setText(String.format("%.2f",bnkpiv));
                else
                    bnkinvst2.setText("0"+String.format("%.2f",bnkpiv));

                // The ceil investment is at least the budget, so this row shows the overspend with
                // a plus sign. Example: 12000 - 10000 shows "+2000.00". When the budget divides
                // exactly, floor equals ceil and the result is "+00.00".
                bnkdiff2.setText((bnkpiv - Integer.parseInt(budget.getText().toString().trim()))>10 ?   "+"+String.format("%.2f",bnkpiv - Integer.parseInt(budget.getText().toString().trim())) : "+0"+ String.format("%.2f",bnkpiv - Integer.parseInt(budget.getText().toString().trim())));



                //nifty floor lots



                if (nifp < 10) {
                    // Same padding and colour rule as the 25-unit floor row: 1 lot shows "01" in
                    // light green.
                    niflot1.setText("0" + String.valueOf(nifp));
                    if (nifp == 0)
                        niflot1.setTextColor(getResources().getColor(R.color.darkred));
                    else
                        niflot1.setTextColor(getResources().getColor(R.color.lightgreen));
                } else {
                    niflot1.setText(String.valueOf(nifp));
                    niflot1.setTextColor(getResources().getColor(R.color.lightgreen));

                }

                // Example: 1 lot shows quantity 50, and 0 lots shows "00".
                if (nifp > 0)
                    nifqty1.setText(String.valueOf(nifp * 50));
                else
                    nifqty1.setText("0"+String.valueOf(nifp * 50));

                if(nifqiv>10)
                    nifinvst1.setText(String.format("%.2f", nifqiv));
                else
                    nifinvst1.setText("0"+String.format("%.2f", nifqiv));



                // Example: 10000 - 6000 shows "-4000.00".
                nifdiff1.setText(Integer.parseInt(budget.getText().toString().trim())-nifqiv>10 ? "-" + String.format("%.2f",Integer.parseInt(budget.getText().toString().trim())-nifqiv) : "-0" + String.format("%.2f",Integer.parseInt(budget.getText().toString().trim())-nifqiv));



                // nifty ceil lots



                if (nifpp < 10) {
                    // Writing this field triggers the 50-unit watcher before the ceil values below
                    // are set.
                    niflot2.setText("0" + String.valueOf(nifpp));
                } else {
                    niflot2.setText(String.valueOf(nifpp));
                }

                if (nifpp > 0)
                    nifqty2.setText(String.valueOf(50* nifpp));
                else
                    nifqty2.setText("0"+String.valueOf(50* nifpp));

                if(nifpiv>10)
                    nifinvst2.setText(String.format("%.2f", nifpiv));
                else
                    nifinvst2.setText("0"+String.format("%.2f", nifpiv));

                // Example: 12000 - 10000 shows "+2000.00".
                nifdiff2.setText((nifpiv - Integer.parseInt(budget.getText().toString().trim()))>10 ?   "+"+String.format("%.2f",nifpiv - Integer.parseInt(budget.getText().toString().trim())) : "+0"+ String.format("%.2f",nifpiv - Integer.parseInt(budget.getText().toString().trim())));


            }



        }

    }




    /**
     * Restricts the price field to a bounded decimal format by checking each edit before it is
     * applied.
     */
    class DecimalDigitsInputFilter implements  InputFilter {
        private Pattern mPattern;

        DecimalDigitsInputFilter(int digitsBeforePoint,int digitsAfterPoint) {
            // With (6,2) this accepts up to six digits, optionally followed by a point and at
            // most two digits. It also accepts an empty string or a lone point.
            mPattern=Pattern.compile("[0-9]{0," + digitsBeforePoint + "}+((\\.[0-9]{0," + digitsAfterPoint +"})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The pattern is matched against the field's text as this edit would leave it.
            Matcher matcher = mPattern.matcher(dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend));
            // Returning "" rejects the edit by inserting nothing, and returning null keeps the
            // edit as typed. Example: typing "5" after "12.34" would give "12.345", which has
            // three decimals and is dropped.
            if(!matcher.matches())
                return "";
            return null;
        }
    }


}
