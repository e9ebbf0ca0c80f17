/*
 * Binds each row map from Order_Report_List to a list item showing its Vch_date, AccountName and
 * TotalAmount values. Edit and delete icons call back into that activity with the row's position.
 * Recycled views keep their looked-up children in a holder stored in the view tag.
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

public class Order_Report_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    /**
     * Prints at most two decimals and drops trailing zeros: 12.5 prints "12.5", 3.456 prints
     * "3.46" and 7.0 prints "7".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");

    public Order_Report_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View vi, ViewGroup parent) {
        View view = vi;
        MyHolderView holder;

        if (view == null) {
            view = inflater.inflate(R.layout.order_report_list_adapter, null);

            holder = new MyHolderView(view);
            holder.txt1 = view.findViewById(R.id.txt1);
            holder.txt2 = view.findViewById(R.id.txt2);
            holder.txt3 = view.findViewById(R.id.txt3);
            holder.txtAmount = view.findViewById(R.id.txtAmount);
            holder.imgEdit = view.findViewById(R.id.imgEdit);
            holder.imgDelete = view.findViewById(R.id.imgDelete);

            view.setTag(holder);
        } else {
            holder = (MyHolderView) view.getTag();
        }

        HashMap<String, String> map = new HashMap<>();
        map = data.get(position);

        holder.txt1.setText("Vch Date: " + getString(map, Order_Report_List.Key_Vch_date));
        holder.txt2.setText("Account Name: " + getString(map, Order_Report_List.Key_AccountName));
        // txt3 is hidden on every bind.
        holder.txt3.setVisibility(View.GONE);

        // Stays 0 when TotalAmount is missing or not numeric: getString returns "", parseDouble
        // throws, and the row shows "0".
        double amtF = 0;
        try {
            amtF = Double.parseDouble(getString(map, Order_Report_List.Key_TotalAmount));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        holder.txtAmount.setText("" + decimalFormat.format(amtF));

        // Listeners are set again on every bind, so a recycled view calls back with its current
        // position. The cast requires the hosting activity to be Order_Report_List.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Order_Report_List) activity).edit(position);
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Order_Report_List) activity).delete(position);
            }
        });
        return view;
    }

    class MyHolderView {
        TextView txt1, txt2, txt3, txtAmount;
        ImageView imgEdit, imgDelete;

        MyHolderView(View item) {
            txt1 = item.findViewById(R.id.txt1);
            txt2 = item.findViewById(R.id.txt2);
            txt3 = item.findViewById(R.id.txt3);
            txtAmount = item.findViewById(R.id.txtAmount);
            imgEdit = item.findViewById(R.id.imgEdit);
            imgDelete = item.findViewById(R.id.imgDelete);
        }
    }

    /**
     * String concatenation turns a missing key into "null", so both absent keys and stored values
     * like "NULL" come back as "".
     */
    public String getString(HashMap<String, String> map, String key) {
        String str = "" + map.get(key);
        if (str.toLowerCase().equals("null")) {
            str = "";
        }
        return str;
    }
}
