/*
 * Adapter that renders each map in a list as one row showing an account name, credit and debit
 * amounts, a line joining date, document number and voucher number, and a voucher field. Rows
 * reuse recycled views through a holder kept in each view's tag.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvaro.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class Zoom_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String,String>> data;
    private LayoutInflater inflater = null;

    public Zoom_Adapter(Activity a, ArrayList<HashMap<String,String>> d) {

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
    public Object getItem(int position) {
        // Returns the position itself rather than the row's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {

        MyHolderView holder;
        View vii = vi;
        // A new view is inflated only when no recycled view is offered; its holder is stored in
        // the tag so later binds skip the findViewById lookups.
        if (vii == null) {

            vii = inflater.inflate(R.layout.zooming_adapter, null);
            holder = new MyHolderView(vii);
            vii.setTag(holder);

        } else {

            holder=(MyHolderView)vii.getTag();

        }


       HashMap<String,String> obj=new HashMap<String, String>();
        obj=data.get(position);

        holder.txt_NM.setText(obj.get("OppAccountName"));


        // The zero test compares exact strings, so only "0", "0.0", "0.00" and "00.00" are
        // blanked; a value such as "0.000" is still displayed.
        String CR_Amt=obj.get("Cramt");
        String DB_Amt=obj.get("Dbamt");

        // Zero amounts are shown as blank
        if(CR_Amt.equals("0") || CR_Amt.equals("0.0") || CR_Amt.equals("0.00") || CR_Amt.equals("00.00"))

        {
            holder.txtCR.setText("");
        }
        else
        {
            holder.txtCR.setText(CR_Amt);
        }

        if(DB_Amt.equals("0") || DB_Amt.equals("0.0") || DB_Amt.equals("0.00") || DB_Amt.equals("00.00"))

        {
            holder.txtDB.setText("");
        }
        else
        {
            holder.txtDB.setText(DB_Amt);
        }

        try {

            String date=obj.get("Vch_date");


            try
            {
             // When conversion throws, the unconverted value from the map is displayed as it is.
             date =  ConvertDate.yyTOdd(date);
            }
            catch(Exception e)
            {
            }

            // Concatenating with "" turns a missing value into the text "null"; both that and an
            // empty value become a single space. With no Docno and a BVch_no of "15", the line
            // reads the date followed by " |   | 15".
            String docno = ""+obj.get("Docno");
            if(docno.equals("") || docno.equals("null") ){
                docno= " ";
            }
            holder.txtDT_No.setText(date+" | "+docno+" | "+obj.get("BVch_no"));
        } catch (Exception e) {


        }

        holder.txtVoucher.setText(obj.get("Voucher"));


        return vii;
    }

     /**
      * Caches the five TextViews of one inflated row layout so they are looked up once per view
      * rather than on every bind.
      */
     class MyHolderView{

         TextView txt_NM, txtCR,txtDB, txtDT_No, txtVoucher;
         MyHolderView(View vii)
         {
             txt_NM=vii.findViewById(R.id.txt_NM_ledger_Zoom_adptr);
             txtCR=vii.findViewById(R.id.txt_CR_Ledger_Zoom_Adptr);
             txtDB=vii.findViewById(R.id.txt_DB_Ledger_Zoom_Adptr);
             txtDT_No=vii.findViewById(R.id.txt_DATE_NO_ledger_zoom_adptr);
             txtVoucher=vii.findViewById(R.id.txt_VOVCHER_ledger_zoom_adptr);
         }
    }
}
