/*
 * Binds each row map of a list to a row view showing parties, cities, package, totals, LR number,
 * date, freight-by and delivery, reading the keys defined on LR_Delivery. getView reuses recycled
 * row views through a MyHolderView kept in the view tag. Missing values, which string
 * concatenation turns into "null", are shown as blank, and numeric totals are parsed as floats and
 * printed with at most two decimals.
 */
package com.norvaro.transport;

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

public class LR_Delivery_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    /**
     * The pattern "##.##" prints at most two decimals and drops trailing zeros, so 12.5 shows as
     * "12.5", 3.0 as "3" and 2.456 as "2.46".
     */
    DecimalFormat decimalFormat=new DecimalFormat("##.##");

    /**
     * Keeps the given list itself, not a copy, so the owner must call notifyDataSetChanged after
     * changing it.
     */
    public LR_Delivery_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView =  convertView;
        MyHolderView holder;
        String sFromName="",sToName="",sFromCity="",sToCity="",sArticle="",sWeight="",sQty="",sLRNumber="",sLRDate="",sFreightBy="",sDelivery="",sPackName="",sPackDescription="";
        // Child views are looked up once per newly inflated row; recycled rows reuse the holder
        // stored in their tag.
        if (rowView == null)
        {
            rowView = inflater.inflate(R.layout.lr_delivery_adapter, null);
            holder = new MyHolderView(rowView);
            rowView.setTag(holder);
        } else {
            holder = (MyHolderView) rowView.getTag();
        }
        HashMap < String, String > hm = new HashMap < String, String > ();
        hm = data.get(position);
        // Prefixing with "" turns a missing key into the text "null", which is then blanked, as is
        // a value that is literally null in any letter case.
        sFromName = "" + hm.get(LR_Delivery.Key_PartyAccountName);if(sFromName.toLowerCase().equals("null")) sFromName = "";
        holder.txtFromName.setText(sFromName);
        sFromCity = "" + hm.get(LR_Delivery.Key_city);if(sFromCity.toLowerCase().equals("null")) sFromCity = "";
        holder.txtFromCity.setText("From:"+sFromCity);
        sToName = "" + hm.get(LR_Delivery.Key_OppAccountName);if(sToName.toLowerCase().equals("null")) sToName = "";
        holder.txtToName.setText(sToName);
        sToCity = "" + hm.get(LR_Delivery.Key_Tocity);if(sToCity.toLowerCase().equals("null")) sToCity = "";
        holder.txtToCity.setText("To:"+sToCity);

        sPackName = "" + hm.get(LR_Delivery.Key_PackName);if(sPackName.toLowerCase().equals("null")) sPackName = "";
        holder.txtPackName.setText(sPackName);

        sPackDescription = "" + hm.get(LR_Delivery.Key_Description);if(sPackDescription.toLowerCase().equals("null")) sPackDescription = "";
        holder.txtPackDescription.setText(sPackDescription);


        sArticle = "" + hm.get(LR_Delivery.Key_TotalArticle);if(sArticle.toLowerCase().equals("null")) sArticle = "";
        // Blank or unparsable text leaves 0, so a missing total shows as "Article: 0"; the
        // exception is only printed. Weight and quantity below follow the same rule.
        float Article=0;try{Article=Float.parseFloat(sArticle);}catch (NumberFormatException nfe) {nfe.printStackTrace();}
        holder.txtArticle.setText("Article: "+decimalFormat.format(Article));

        sWeight = "" + hm.get(LR_Delivery.Key_TotalWeight);if(sWeight.toLowerCase().equals("null")) sWeight = "";
        float Weight=0;try{Weight=Float.parseFloat(sWeight);}catch (NumberFormatException nfe) {nfe.printStackTrace();}
        holder.txtWeight.setText("Weight: "+decimalFormat.format(Weight));

        sQty = "" + hm.get(LR_Delivery.Key_TotalQuantity);if(sQty.toLowerCase().equals("null")) sQty = "";
        float Quantity=0;try{Quantity=Float.parseFloat(sQty);}catch (NumberFormatException nfe){   nfe.printStackTrace();}
        holder.txtQty.setText("Qty: "+decimalFormat.format(Quantity));

        sLRNumber = "" + hm.get(LR_Delivery.Key_LrNo);if(sLRNumber.toLowerCase().equals("null")) sLRNumber = "";
        holder.txtLRNumber.setText(sLRNumber);
        sLRDate = "" + hm.get(LR_Delivery.Key_LrDate);if(sLRDate.toLowerCase().equals("null")) sLRDate = "";
        holder.txtLRDate.setText(sLRDate);
        sFreightBy = "" + hm.get(LR_Delivery.Key_FreightBy);if(sFreightBy.toLowerCase().equals("null")) sFreightBy = "";
        holder.txtFreightBy.setText(sFreightBy);
        sDelivery = "" + hm.get(LR_Delivery.Key_Delivery);if(sDelivery.toLowerCase().equals("null")) sDelivery = "";
        holder.txtDelivery.setText(sDelivery);

        return rowView;
    }

    class MyHolderView {

        /**
         * Created once per inflated row and kept in the row's tag to avoid repeated findViewById
         * calls.
         */
        TextView txtFromName,txtFromCity,txtToName,txtToCity,txtLRNumber,txtLRDate,txtFreightBy,txtDelivery,txtPackName,txtPackDescription,txtArticle,txtWeight,txtQty;
        MyHolderView(View view) {
            txtFromName=view.findViewById(R.id.txtFromName);
            txtFromCity=view.findViewById(R.id.txtFromCity);
            txtToName=view.findViewById(R.id.txtToName);
            txtToCity=view.findViewById(R.id.txtToCity);
            txtLRNumber=view.findViewById(R.id.txtLRNumber);
            txtLRDate=view.findViewById(R.id.txtLRDate);
            txtFreightBy=view.findViewById(R.id.txtFreightBy);
            txtDelivery=view.findViewById(R.id.txtDelivery);
            txtPackName=view.findViewById(R.id.txtPackName);
            txtPackDescription=view.findViewById(R.id.txtPackDescription);
            txtArticle=view.findViewById(R.id.txtArticle);
            txtWeight=view.findViewById(R.id.txtWeight);
            txtQty=view.findViewById(R.id.txtQty);
        }
    }
}
