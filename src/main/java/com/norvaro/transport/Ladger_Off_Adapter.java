/*
 * Adapter for ledger account rows, each stored as a string map, showing the account name, a
 * combined city and mobile line, and the closing balance. Views are recycled through a holder
 * stored as the row view's tag. The balance is tinted red when the row is marked "Cr" and green
 * otherwise.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Ladger_Off_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per instance; each constructor sets it to the inflater of its own activity.
     */
    private LayoutInflater inflater = null;

    public Ladger_Off_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // The position itself is returned, not the row map, so callers must look up the data list
        // by index.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        MyHolderView holder;
        if ((convertView == null)) {

            convertView = inflater.inflate(R.layout.acledger_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);

        } else {
            // A recycled row view already carries its holder, so findViewById is not repeated on
            // scroll.
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> mapData = new HashMap<>();

        mapData = data.get(position);
        String city = "", mobile = "", sJoiningCharacter = " / ";
        //set
        holder.txt_NM.setText(mapData.get("AccountName"));

        // Appending to "" turns a missing value into the text "null", which the checks below treat
        // as empty. For example, city "Pune" with mobile "M" gives "Pune / M", and a missing city
        // with mobile "M" gives just "M".
        city = city + mapData.get("city");
        mobile = mobile + mapData.get("Mobile");

        if (!city.equals("") && !city.equals("null")) {
            if (!mobile.equals("") && !mobile.equals("null")) {
                city = city + sJoiningCharacter + mobile;
            }
        } else if (!mobile.equals("") && !mobile.equals("null")) {
            city = mobile;
        } else {
            city = "";
        }

        // When neither part is present, the line is hidden rather than left blank, so the row
        // takes less height.
        if (city.equals("") || city.equals("null")) {
            holder.txtMB.setText("");
            holder.txtMB.setVisibility(View.GONE);
        } else {
            holder.txtMB.setVisibility(View.VISIBLE);
            holder.txtMB.setText(city);
        }

        holder.txtCB.setText(mapData.get("ClosingBal"));
        // Each row must carry AcClCrDb, since equals is called on its value; every value other
        // than "Cr" counts as the green case.
        if (mapData.get("AcClCrDb").equals("Cr")) {
            holder.txtCB.setTextColor(activity.getResources()
                    .getColor(R.color.clrRed));
        } else {
            holder.txtCB.setTextColor(activity.getResources()
                    .getColor(R.color.clrGreen));
        }

        return convertView;
    }

    class MyHolderView {

        TextView txt_NM, txtMB, txtCB;

        MyHolderView(View v) {
            txt_NM = v.findViewById(R.id.txtAcName_Ledger);
            txtMB = v.findViewById(R.id.txtMobile_Ledger);
            txtCB = v.findViewById(R.id.txtCB_Ledger);
        }
    }
}
