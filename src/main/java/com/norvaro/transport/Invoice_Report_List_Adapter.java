/*
 * Binds each invoice row map to a list item and sends its edit, delete and print taps back to
 * Invoice_Report_List with the row's position. That position indexes the same list the activity
 * holds, and view holders are reused across recycled rows.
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

import com.norvaro.utils.ConvertDate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Invoice_Report_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    /**
     * Shows at most two decimals and drops trailing zeros: 12.0 shows as "12", 3.14159 as "3.14"
     * and 2.5 as "2.5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");

    public Invoice_Report_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
     * Recycled views keep their holder in the tag, so findViewById runs only when a view is first
     * inflated.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View vi;
        MyHolderView holder = null;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.invoice_report_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            vi = convertView;
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map = new HashMap<String, String>();

        map = data.get(position);

        holder.txtDate.setText(ConvertDate.yyTOdd2(getString(map, Invoice_Report_List.Key_Vch_date)));
        holder.txtName.setText(getString(map, Invoice_Report_List.Key_AccountName));
        holder.txtNumber.setText(getString(map, Invoice_Report_List.Key_BVch_no));

        double mAmount = 0;

        // An empty or non-numeric amount fails to parse and shows as "0".
        try {
            mAmount = Double.parseDouble(getString(map, Invoice_Report_List.Key_TotalAmount));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        holder.txtAmount.setText("" + decimalFormat.format(mAmount));

        // The listeners are set again on every bind, so a recycled view always reports its current
        // position.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Invoice_Report_List) activity).edit(position);
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Invoice_Report_List) activity).delete(position);
            }
        });

        holder.imgPrint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Invoice_Report_List) activity).print(position);
            }
        });

        return vi;
    }


    /**
     * Concatenation turns a missing key into "null", which becomes "". A stored value reading
     * "null" in any case also comes back as "".
     */
    public String getString(HashMap<String, String> map, String key_value) {
        String value = "" + map.get(key_value);
        if (value.toLowerCase().equals("null"))
            value = "";
        return value;
    }


    class MyHolderView {

        TextView txtDate, txtNumber, txtName, txtAmount;
        ImageView imgEdit, imgDelete,imgPrint;

        MyHolderView(View v) {
            txtDate = v.findViewById(R.id.txtDate);
            txtNumber = v.findViewById(R.id.txtNumber);
            txtName = v.findViewById(R.id.txtName);
            txtAmount = v.findViewById(R.id.txtAmount);

            imgEdit = v.findViewById(R.id.imgEdit);
            imgDelete = v.findViewById(R.id.imgDelete);
            imgPrint = v.findViewById(R.id.imgPrint);
        }

    }

}
