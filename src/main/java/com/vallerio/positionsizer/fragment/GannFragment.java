/*
 * Builds a 7x7 grid of prices around a price the user enters and hands it to GannAdapter for
 * display. The price is kept in "MyPref" under "gannprice"; it is restored and drawn when the view
 * is created, and every edit recomputes the grid through calculateGann and replaces the adapter.
 * Creating the view also stores "gann" as the selected tab, which MainActivity reads when it is
 * next created.
 */
package com.vallerio.positionsizer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.vallerio.positionsizer.R;
import com.vallerio.positionsizer.adapter.GannAdapter;

import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class GannFragment extends Fragment {

    GridView gridview;
    EditText price;
    TextView clear;
    SharedPreferences pref;

    public GannFragment() {
        // Required empty public constructor
    }

    public static GannFragment newInstance(String param1, String param2) {
        GannFragment fragment = new GannFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_gann, container, false);

        // Storing "gann" here is what makes MainActivity reopen this tab. commit writes
        // synchronously before the view finishes building.
        pref = this.getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("selectedtab", "gann");
        editor.commit();
        gridview = v.findViewById(R.id.gridview);
        price = v.findViewById(R.id.input_price);
        clear = v.findViewById(R.id.clear);

        // The stored text is put back before the TextWatcher is attached below, so onTextChanged
        // does not fire for it. That is why the grid for the restored price is built explicitly in
        // the block that follows.
        price.setText(pref.getString("gannprice", ""));

        if (!pref.getString("gannprice", "").trim().equals("")) {
            Double gannprice = Double.parseDouble(pref.getString("gannprice", "").trim());
            String[] value = calculateGann(gannprice);

            gridview.setAdapter(new GannAdapter(getActivity(), value, gannprice));

        }

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field fires onTextChanged, whose else branch clears the grid. The
                // saved "gannprice" is left as it was, so the old price comes back the next time
                // the view is created.
                price.setText("");

            }
        });

        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A lone "." is skipped because Double.parseDouble rejects it, so typing ".5" only
                // starts computing at the second character.
                if (!(price.getText().toString().trim().equals(".")) && !(price.getText().toString().trim().equals(""))) {

                    double user_price = Double.parseDouble(price.getText().toString().trim());
                    SharedPreferences.Editor editor = pref.edit();
                    // The parsed double is saved rather than the typed text, so typing "12" stores
                    // "12.0", which the field shows when it is restored.
                    editor.putString("gannprice", String.valueOf(user_price));
                    editor.commit();
                    String[] gannvalue = calculateGann(user_price);

                    gridview.setAdapter(new GannAdapter(getActivity(), gannvalue, user_price));
                } else {
                    String[] gannvalue = new String[0];
                    gridview.setAdapter(new GannAdapter(getActivity(), gannvalue, 0.00));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return v;
    }

    public String[] calculateGann(double input_num_pos) {

        String[] s = new String[49];

        // Cells that no step below assigns stay null and are written as "-1.00", which GannAdapter
        // leaves blank.
        Double[][] output = new Double[7][7];

        Double num = Math.sqrt(input_num_pos);
        // With base = floor(sqrt(price) - 1), any non-negative price satisfies (base + 1)^2 <=
        // price < (base + 2)^2. The price therefore always falls in the second ring, between
        // output[4][2] and output[5][1], so only that ring's gaps are tested. For example, a price
        // of 101 gives a root of 10.05 and a base of 9, so the grid runs from 81 at the centre to
        // 144 at output[6][0].
        Double base = Math.floor(num - 1);

        // square of nine: each cell steps the root by 1/8 of a turn (0.125) and squares it;
        // the input price is placed between the two cells it falls between
        output[3][3] = base * base;
        // The inner ring starts left of the centre and goes clockwise at distance 1, stepping the
        // root from 0.125 to 1.
        output[3][2] = (base + 0.125) * (base + 0.125);
        output[2][2] = (base + 0.25) * (base + 0.25);
        output[2][3] = (base + 0.375) * (base + 0.375);
        output[2][4] = (base + 0.5) * (base + 0.5);
        output[3][4] = (base + 0.625) * (base + 0.625);
        output[4][4] = (base + 0.75) * (base + 0.75);
        output[4][3] = (base + 0.875) * (base + 0.875);
        output[4][2] = (base + 1) * (base + 1);
        output[3][1] = (base + 1.125) * (base + 1.125);
        // Continuing the example, 100 < 101 < 102.52 (10.125 squared), so 101 lands in
        // output[4][1], grid index 29. Because the tests are strict, a price equal to a computed
        // value, such as 100, is not added at all.
        if ((output[4][2] < input_num_pos) && output[3][1] > input_num_pos) {
            output[4][1] = input_num_pos;
        }
        output[1][1] = (base + 1.25) * (base + 1.25);
        if ((output[3][1] < input_num_pos) && output[1][1] > input_num_pos) {
            output[2][1] = input_num_pos;
        }
        output[1][3] = (base + 1.375) * (base + 1.375);
        if ((output[1][1] < input_num_pos) && output[1][3] > input_num_pos) {
            output[1][2] = input_num_pos;
        }
        output[1][5] = (base + 1.5) * (base + 1.5);
        if ((output[1][3] < input_num_pos) && output[1][5] > input_num_pos) {
            output[1][4] = input_num_pos;
        }
        output[3][5] = (base + 1.625) * (base + 1.625);
        if ((output[1][5] < input_num_pos) && output[3][5] > input_num_pos) {
            output[2][5] = input_num_pos;
        }
        output[5][5] = (base + 1.75) * (base + 1.75);
        if ((output[3][5] < input_num_pos) && output[5][5] > input_num_pos) {
            output[4][5] = input_num_pos;
        }
        output[5][3] = (base + 1.875) * (base + 1.875);
        if ((output[5][5] < input_num_pos) && output[5][3] > input_num_pos) {
            output[5][4] = input_num_pos;
        }
        output[5][1] = (base + 2) * (base + 2);
        if ((output[5][3] < input_num_pos) && output[5][1] > input_num_pos) {
            output[5][2] = input_num_pos;
        }
        // The outer ring, at distance 3, repeats the eight directions with steps from 2.125 to 3
        // and never receives the price.
        output[3][0] = (base + 2.125) * (base + 2.125);
        output[0][0] = (base + 2.25) * (base + 2.25);
        output[0][3] = (base + 2.375) * (base + 2.375);
        output[0][6] = (base + 2.5) * (base + 2.5);
        output[3][6] = (base + 2.625) * (base + 2.625);
        output[6][6] = (base + 2.75) * (base + 2.75);
        output[6][3] = (base + 2.875) * (base + 2.875);
        output[6][0] = (base + 3) * (base + 3);

        // Locale.US keeps "." as the decimal point, so GannAdapter's Double.parseDouble can read
        // each cell back whatever the device locale.
        for (int i = 0; i < output.length; ++i) {

            for (int j = 0; j < output[i].length; ++j) {
                int index = output.length * i + j;
                if (output[i][j] != null) {
                    s[index] = String.format(Locale.US, "%.2f", output[i][j]);
                } else {
                    s[index] = String.format(Locale.US, "%.2f", -1.00);
                }

            }
        }
        return s;
    }
}
