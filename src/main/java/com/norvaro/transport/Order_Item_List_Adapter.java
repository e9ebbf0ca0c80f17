/*
 * Binds order line maps to order_item_list_adapter rows, each showing product name, quantity,
 * rate, amount and a delete icon. Whether rate and amount show is fixed for the whole adapter by
 * isAmountVisible. Deletion goes back to the hosting Order_Page through deleteItem with the row's
 * position, so the activity owns the data list.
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

public class Order_Item_List_Adapter extends BaseAdapter {

    private Activity activity;

    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per adapter, created from its own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Read only when a holder is built, so changing it later affects only newly inflated rows.
     */
    boolean isAmountVisible = false;

    public Order_Item_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d, boolean isAmountVisible) {
        activity = a;
        data = d;
        this.isAmountVisible = isAmountVisible;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the row's map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views in its tag, so recycled rows skip findViewById.
     */
    class MyHolderView {

        TextView
                txtItemName,
                txtQty,
                txtRate,
                txtAmount
                ;
        ImageView imgDelete;

        MyHolderView(View view) {

            txtItemName = view.findViewById(R.id.txtItemName);
            txtQty = view.findViewById(R.id.txtQty);
            txtRate = view.findViewById(R.id.txtRate);
            txtAmount = view.findViewById(R.id.txtAmount);

            imgDelete = view.findViewById(R.id.imgDelete);

            // Set once per inflated row, which is enough because the flag comes from the
            // constructor.
            if (isAmountVisible) {

                txtRate.setVisibility(View.VISIBLE);
                txtAmount.setVisibility(View.VISIBLE);

            } else {

                txtRate.setVisibility(View.GONE);
                txtAmount.setVisibility(View.GONE);

            }

        }

    };

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder = null;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.order_item_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> item = new HashMap<String, String>();
        item = data.get(position);

        // "" + null gives the text "null". So a missing key, or a stored value spelled null in any
        // case, shows as an empty cell.
        String name = "" + item.get(Product_List.Key_ProductName);
        if (name.toLowerCase().equals("null")) name = "";

        String qty = "" + item.get(Order_Page.Key_Qty);
        if (qty.toLowerCase().equals("null")) qty = "";

        String rate = "" + item.get(Product_List.Key_Sale_rate);
        if (rate.toLowerCase().equals("null")) rate = "";

        String amount = "" + item.get(Order_Page.Key_Amount);
        if (amount.toLowerCase().equals("null")) amount = "";

        holder.txtItemName.setText(name);
        holder.txtQty.setText(qty);
        holder.txtRate.setText(rate);
        holder.txtAmount.setText(amount);

        // Reassigned on every bind so a recycled row deletes its current position, not the one it
        // was first built for. The host activity must be an Order_Page, or the cast throws
        // ClassCastException.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Order_Page) activity).deleteItem(position);
            }
        });

        return convertView;
    }
}
