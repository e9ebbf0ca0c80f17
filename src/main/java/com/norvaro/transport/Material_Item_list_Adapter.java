/*
 * Renders each material line of a list as a row with packing, goods, e-way numbers, a freight
 * calculation and the amount, in alternating row colours. Values are read from each map with
 * Material_Fragment's keys, turned into strings, and blanked when missing. Each row's delete area
 * calls back into the hosting LREntry_Main with the row position, so the adapter must be built
 * with that activity. Views are recycled through a MyHolderView kept in each row's tag.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvaro.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class Material_Item_list_Adapter extends BaseAdapter {


    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    public Material_Item_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position, not the row map.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.material_item_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> map = new HashMap<>();
        map = data.get(position);

        // Concatenating with "" turns a missing key into the text "null", which the checks below
        // replace with a blank.
        String strArticle = "" + map.get(Material_Fragment.Key_Article);
        String strPacking = "" + map.get(Material_Fragment.Key_Packaging);
        String strGoodsContained = "" + map.get(Material_Fragment.Key_GoodsContained);
        String strWeight = "" + map.get(Material_Fragment.Key_Weight);
        String strRate = "" + map.get(Material_Fragment.Key_Rate);
        String strFreightOn = "" + map.get(Material_Fragment.Key_FreightOn);
        String strAmount = "" + map.get(Material_Fragment.Key_Amount);
        String strEWayInvNo = "" + map.get(Material_Fragment.Key_EWayInvNo);
        String strEWayBillNo = "" + map.get(Material_Fragment.Key_EWayBillNo);

        if (strEWayInvNo.toLowerCase().equals("null")) {
            strEWayInvNo = "";
        }

        if (strEWayBillNo.toLowerCase().equals("null")) {
            strEWayBillNo = "";
        }

        if (strArticle.toLowerCase().equals("null")) {
            strArticle = "";
        }

        if (strPacking.toLowerCase().equals("null")) {
            strPacking = "";
        }

        if (strGoodsContained.toLowerCase().equals("null")) {
            strGoodsContained = "";
        }

        if (strWeight.toLowerCase().equals("null")) {
            strWeight = "";
        }

        if (strRate.toLowerCase().equals("null")) {
            strRate = "";
        }

        if (strFreightOn.toLowerCase().equals("null")) {
            strFreightOn = "";
        }
        if (strAmount.toLowerCase().equals("null")) {
            strAmount = "";
        }

        holder.txtPacking.setText(strPacking);
        holder.txtGoodContains.setText(strGoodsContained);
        // Both labels always show; with no numbers the line reads "EWayBill:   Invoice: ".
        holder.txtEway.setText("EWayBill: " + strEWayBillNo + "  Invoice: " + strEWayInvNo);
        // When freight is on "Weight" the row shows weight times rate; any other value, including
        // blank, uses the article count. For example, weight 120, rate 5 and amount 600 give
        // "120*5 = 600". The amount is shown as stored, not computed here.
        if (strFreightOn.equals("Weight")) {
            holder.txCal.setText(strWeight + "*" + strRate + " = " + strAmount);
        } else {
            holder.txCal.setText(strArticle + "*" + strRate + " = " + strAmount);
        }
        holder.txtAmount.setText(strAmount);


        // Even positions get clr_even and odd ones clr_odd, so the colour follows the position,
        // not the data.
        if (position % 2 == 0) {
            holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_even));

        } else {
            holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.clr_odd));
        }

        // The listener is set on every bind so that a recycled row reports its current position,
        // not the one it was inflated for; the cast throws if the activity is not an LREntry_Main.
        holder.layDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LREntry_Main) activity).callDeleteMaterial(position);
            }
        });

        return convertView;
    }

    class MyHolderView {
        LinearLayout lay, layDelete;
        TextView txtPacking, txtGoodContains, txCal, txtAmount, txtEway;

        MyHolderView(View v) {
            lay = v.findViewById(R.id.lay);
            layDelete = v.findViewById(R.id.layDelete);
            txtPacking = v.findViewById(R.id.txtPacking);
            txtGoodContains = v.findViewById(R.id.txtGoodContains);
            txCal = v.findViewById(R.id.txCal);
            txtAmount = v.findViewById(R.id.txtAmount);
            txtEway = v.findViewById(R.id.txtEway);
        }
    }
}
