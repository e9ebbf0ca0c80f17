/*
 * Shows each row map as date, account name, notes and a formatted amount, with edit and delete
 * icons that call back into BankCash_Report_List using the row's position. Row views are reused
 * through a holder stored in the view's tag. The adapter reads the list it was given, and the
 * activity builds a new adapter after every search.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class BankCash_Report_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of the activity this adapter was built with.
     */
    private LayoutInflater inflater = null;
    /**
     * Prints at most two decimals and no forced zeros: 7.0 shows as "7" and 1234.5 as "1234.5",
     * without grouping.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");

    public BankCash_Report_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row's holder when there is one, and inflates a new row otherwise.
     */
    public View getView(final int position, View view, ViewGroup parent) {

        MyHolderView holder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.bankcash_report_list_adapter, null);
            holder = new MyHolderView(view);
            view.setTag(holder);
        } else {
            holder = (MyHolderView) view.getTag();
        }

        HashMap<String, String> hashMap = data.get(position);

        holder.txt1.setText("Vch Date: " + getString(hashMap, BankCash_Report_List.Key_Vch_date));
        holder.txt2.setText("Account Name: " + getString(hashMap, BankCash_Report_List.Key_AccountName));
        holder.txt3.setText("Notes: " + getString(hashMap, BankCash_Report_List.Key_Narration));

        // A missing or non-numeric Balamt shows as 0.
        double mybal = 0;
        try {
            // An empty string from getString throws NumberFormatException, so the amount stays 0.
            mybal = Double.parseDouble(getString(hashMap, BankCash_Report_List.Key_Balamt));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        holder.txtAmount.setText("" + decimalFormat.format(mybal));

        // Listeners are set again on each bind so a reused row reports its current position; the
        // cast requires the adapter to have been built by BankCash_Report_List.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BankCash_Report_List) activity).edit(position);
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BankCash_Report_List) activity).delete(position);
            }
        });

        return view;
    }

    /**
     * A missing key becomes "null" through the concatenation and is then turned into "", as is a
     * stored value "NULL" in any letter case.
     */
    public String getString(HashMap<String, String> hashMap, String key) {
        String s = "" + hashMap.get(key);
        if (s.toLowerCase().equals("null")) {
            s = "";
        }
        return s;
    }

    class MyHolderView {

        TextView txt1, txt2, txt3, txtAmount;
        ImageView imgEdit, imgDelete;

        MyHolderView(View v) {
            txt1 = v.findViewById(R.id.txt1);
            txt2 = v.findViewById(R.id.txt2);
            txt3 = v.findViewById(R.id.txt3);
            txtAmount = v.findViewById(R.id.txtAmount);
            imgEdit = v.findViewById(R.id.imgEdit);
            imgDelete = v.findViewById(R.id.imgDelete);
        }
    }
}
