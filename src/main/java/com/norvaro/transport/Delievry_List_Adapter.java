/*
 * Binds a list of string maps, one per LR delivery record, to delivery_list_adapter rows, reading
 * fields through the LR_Delivery key constants. Each of the twelve text views gets a fixed label
 * followed by its value, and missing or "null" values show as empty. Article count, weight and
 * total freight are parsed as doubles and printed through one shared DecimalFormat, so a value
 * that won't parse shows as 0. Row views are reused through a holder stored in each view's tag.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Delievry_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    /**
     * "##.##" prints at most two decimals and drops trailing zeros, so 12.5 prints as "12.5" and
     * 3.0 as "3". It uses the default locale, so the decimal separator may be a comma.
     */
    DecimalFormat decimalFormat=new DecimalFormat("##.##");

    public Delievry_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {

        activity = a;
        data = d;


        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position rather than the row's map.
     */
    public Object getItem(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyHolderView vHolder;

        // Inflate only when there is no recycled view; otherwise take the holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.delivery_list_adapter, null);


            vHolder = new MyHolderView(convertView);
            convertView.setTag(vHolder);


        } else vHolder = (MyHolderView) convertView.getTag();


        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);


        // Concatenation turns a missing key into "null", which is then cleared; the label still
        // shows, for example "LrNo.: " with nothing after it.
        String strLR_No = "" + map.get(LR_Delivery.Key_LrNo);
        if (strLR_No.toLowerCase().equals("null")) strLR_No = "" ;
        vHolder.txtLRNo.setText("LrNo.: " + strLR_No);

        String strLR_Date = "" + map.get(LR_Delivery.Key_LrDate);
        if (strLR_Date.toLowerCase().equals("null")) strLR_Date = "" ;
        vHolder.txtLrDate.setText("LrDate: " + strLR_Date);

        String strLR_Pack = "" + map.get(LR_Delivery.Key_PackName);
        if (strLR_Pack.toLowerCase().equals("null")) strLR_Pack = "" ;
        vHolder.txtPack.setText("Pack: " + strLR_Pack);

        String strLR_From = "" + map.get(LR_Delivery.Key_city);
        if (strLR_From.toLowerCase().equals("null")) strLR_From = "" ;
        vHolder.txtFrom.setText("From: " + strLR_From);

        String strLR_To = "" + map.get(LR_Delivery.Key_Tocity);
        if (strLR_To.toLowerCase().equals("null")) strLR_To = "" ;
        vHolder.txtTo.setText("To: " + strLR_To);

        String strLR_Consigner = "" + map.get(LR_Delivery.Key_PartyAccountName);
        if (strLR_Consigner.toLowerCase().equals("null")) strLR_Consigner = "" ;
        vHolder.txtConsigner.setText("Consigner: " + strLR_Consigner);

        String strLR_Consignee = "" + map.get(LR_Delivery.Key_OppPartyAccountName);
        if (strLR_Consignee.toLowerCase().equals("null")) strLR_Consignee = "" ;
        vHolder.txtConsignee.setText("Consignee: " + strLR_Consignee);

        // An empty or non-numeric value makes parseDouble throw NumberFormatException, which is
        // caught, so the row shows "Article: 0".
        String strTotalArticle = "" + map.get(LR_Delivery.Key_TotalArticle);
        if (strTotalArticle.toLowerCase().equals("null")) strTotalArticle = "" ;
        double strAtcl=0;
        try{
            strAtcl=Double.parseDouble(strTotalArticle);
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }
        vHolder.txtArticle.setText("Article: " + decimalFormat.format(strAtcl));

        // Same parse-or-zero pattern for weight: "12.50" shows as "Weight: 12.5".
        String strLR_TotalWeight = "" + map.get(LR_Delivery.Key_TotalWeight);
        if (strLR_TotalWeight.toLowerCase().equals("null")) strLR_TotalWeight = "" ;
        double strWet=0;
        try{
            strWet=Double.parseDouble(strLR_TotalWeight);
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }
        vHolder.txtWeight.setText("Weight: " + decimalFormat.format(strWet));

        String strLR_Description = "" + map.get(LR_Delivery.Key_Description);
        if (strLR_Description.toLowerCase().equals("null")) strLR_Description = "" ;
        vHolder.txtDescription.setText("Description: " + strLR_Description);

        String strLR_Freightby = "" + map.get(LR_Delivery.Key_FreightBy);
        if (strLR_Freightby.toLowerCase().equals("null")) strLR_Freightby = "" ;
        vHolder.txtFreightBy.setText("FreightBy: " + strLR_Freightby);

        // Same pattern for total freight: "1500.00" shows as "Total Freight: 1500", and an empty
        // value shows as 0.
        String strLR_TotalFreight = "" + map.get(LR_Delivery.Key_TotalFreight);
        if (strLR_TotalFreight.toLowerCase().equals("null")) strLR_TotalFreight = "" ;

        double strTot_F=0;

        try{
            strTot_F=Double.parseDouble(strLR_TotalFreight);
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }
        vHolder.txtTotalFreight.setText("Total Freight: " + decimalFormat.format(strTot_F));

        return convertView;
    }




    /**
     * The row id is simply the position.
     */
    public long getItemId(int position) {
        return position;
    }


    /**
     * Caches the twelve TextViews of one inflated row so that rebinding does no view lookups.
     */
    class MyHolderView {

        TextView txtLRNo,txtLrDate,txtPack,txtFrom,txtTo,txtConsigner,txtConsignee,txtDescription,txtArticle,txtWeight,txtFreightBy,txtTotalFreight;


        MyHolderView(View v) {

            txtLRNo = v.findViewById(R.id.txtLRNo);
            txtLrDate  = v.findViewById(R.id.txtLrDate);
            txtPack = v.findViewById(R.id.txtPack);
            txtFrom = v.findViewById(R.id.txtFrom);
            txtTo = v.findViewById(R.id.txtTo);
            txtConsigner = v.findViewById(R.id.txtConsigner);
            txtConsignee = v.findViewById(R.id.txtConsignee);
            txtDescription  = v.findViewById(R.id.txtDescription);
            txtArticle  = v.findViewById(R.id.txtArticle);
            txtWeight  = v.findViewById(R.id.txtWeight);
            txtFreightBy = v.findViewById(R.id.txtFreightBy);
            txtTotalFreight = v.findViewById(R.id.txtTotalFreight);



        }

    }
}
