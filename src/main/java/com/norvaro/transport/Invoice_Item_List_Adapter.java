/*
 * Renders invoice line items, reading fields with key constants from Product_List, Order_Page and
 * Invoice_Page, and shows missing or "null" values as blank. Rows are recycled through a view
 * holder stored in the tag. Each row's delete icon calls Invoice_Page.deleteItem with the row's
 * position, so the activity passed in must be an Invoice_Page.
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

import java.util.ArrayList;
import java.util.HashMap;

public class Invoice_Item_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    public Invoice_Item_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position rather than the item map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder;
        // A new row is inflated only when there is no recycled view. Otherwise the holder kept in
        // its tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.invoice_item_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);
        String str;
        // Concatenating with "" makes a missing value the string "null", which is then blanked,
        // for example on a row without a product name.
        str = "" + map.get(Product_List.Key_ProductName);
        str = str.toLowerCase().equals("null") ? "" : str;
        holder.txtItemName.setText(str);

        str = "" + map.get(Order_Page.Key_Qty);
        str = str.toLowerCase().equals("null") ? "" : str;
        holder.txtQty.setText(str);

        str = "" + map.get(Product_List.Key_Sale_rate);
        str = str.toLowerCase().equals("null") ? "" : str;
        holder.txtRate.setText(str);

        str = "" + map.get(Invoice_Page.Key_Amount);
        str = str.toLowerCase().equals("null") ? "" : str;
        holder.txtAmount.setText(str);

        str = "" + map.get(Product_List.Key_IGST);
        str = str.toLowerCase().equals("null") ? "" : str;
        // The IGST value is shown with a percent sign. The sign is added even when the value is
        // blank, giving just "%".
        holder.txtTax.setText(str + "%");

        // The listener is set again on every bind, so a recycled row deletes the position it now
        // shows, not the one it was first built for.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the adapter was built with any activity
                // other than Invoice_Page.
                Invoice_Page fpl = (Invoice_Page) activity;
                fpl.deleteItem(position);
            }
        });

        return convertView;
    }

    class MyHolderView {
        TextView txtItemName, txtQty, txtRate, txtAmount, txtTax;
        ImageView imgDelete;

        /**
         * Looks up the six row views once per inflated row.
         */
        MyHolderView(View v) {
            txtTax = v.findViewById(R.id.txtTax);
            txtItemName = v.findViewById(R.id.txtItemName);
            txtQty = v.findViewById(R.id.txtQty);
            txtRate = v.findViewById(R.id.txtRate);
            txtAmount = v.findViewById(R.id.txtAmount);
            imgDelete = v.findViewById(R.id.imgDelete);
        }
    }
}
