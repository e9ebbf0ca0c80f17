/*
 * Binds each map's "AccountName" value to the single text view of a customer_lay_adapter row,
 * reusing row views through a holder stored in each view's tag.
 */
package com.norvaro.transport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerName_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of the activity this adapter was built with.
     */
    private LayoutInflater inflater = null;

    public CustomerName_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {

        activity = a;
        data = d;


        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the map.
     */
    public Object getItem(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyHolderView vHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.customer_lay_adapter, null);


            vHolder = new MyHolderView(convertView);
            convertView.setTag(vHolder);


        } else vHolder = (MyHolderView) convertView.getTag();


        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);


        // The value goes to setText as is, with no concatenation, so a missing key gives null
        // rather than the text "null"; TextView shows null as empty.
        vHolder.txtCustomerName.setText(map.get("AccountName"));


        return convertView;
    }


    public long getItemId(int position) {
        return position;
    }


    /**
     * Caches the row's one TextView; it is created once per inflation and kept in the view's tag.
     */
    class MyHolderView {

        TextView txtCustomerName;


        MyHolderView(View v) {

            txtCustomerName = v.findViewById(R.id.txtCusNameAdptr);

        }

    }
}
