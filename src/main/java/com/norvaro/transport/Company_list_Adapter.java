/*
 * Binds a list of string maps, one per company, to rows inflated from company_list_adapter, and
 * reuses each row's views through a holder kept in the view's tag. Each row shows the company
 * name, the access code joined to the data center, a round-rect badge with a letter and a colour
 * taken from the name, and a demo marker. The edit and delete icons call back into the host
 * activity, which must be an AddCompany. The first row and rows flagged as auto-added hide both
 * icons.
 */
package com.norvaro.transport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.HashMap;

public class Company_list_Adapter extends BaseAdapter {

    /**
     * The row click handlers cast this to AddCompany, so any other activity type throws
     * ClassCastException on the first tap.
     */
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of the activity this adapter was built with.
     */
    private LayoutInflater inflater = null;

    /**
     * Package-visible and false by default; when true, getView replaces a subtitle that contains
     * one particular host with a fixed label.
     */
    boolean isEcount=false;

    public Company_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {

        activity = a;
        data = d;


        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the map, so callers that need row data must index
     * data directly.
     */
    public Object getItem(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyHolderView vHolder;

        // Inflate only when no recycled view is passed in; otherwise reuse the holder stored in
        // the tag, which avoids repeating the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.company_list_adapter, null);


            vHolder = new MyHolderView(convertView);
            convertView.setTag(vHolder);


        } else vHolder = (MyHolderView) convertView.getTag();


        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);

        // Concatenation turns a missing key's null into the text "null", and the check below maps
        // that, or any value spelled "null" in any case, to empty.
        String strCompanyName = "" + map.get(AddCompany.Key_CompanyName);
        if (strCompanyName.toLowerCase().equals("null")) strCompanyName = "" + "";

        String strAccessCode = "" + map.get(AddCompany.Key_AccessCode);
        if (strAccessCode.toLowerCase().equals("null")) strAccessCode = "" + "";

        String strDataCenter = "" + map.get(AddCompany.Key_DataCenter);
        if (strDataCenter.toLowerCase().equals("null")) strDataCenter = "" + "";

        // The auto-added flag hides the edit and delete icons further down when it equals "1".
        String strResult="";
        try {
            strResult=""+ map.get(AddCompany.Key_isAutoAdded);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (strResult.toLowerCase().equals("null")) strResult = "" + "";

        String strDemo="";
        try {
            strDemo=""+ map.get(AddCompany.Key_isDemo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (strDemo.toLowerCase().equals("null")) strDemo = "" + "";


        vHolder.txt1.setText(strCompanyName);

        // With access code "abc" and data center "x.example", the subtitle reads "abc.x.example".
        // The no-dot branch below is never displayed, because the visibility check that follows
        // needs both parts.
        if(strAccessCode.equals(""))
            vHolder.txt2.setText("" + strAccessCode+""+strDataCenter);
        else
            vHolder.txt2.setText("" + strAccessCode+"."+strDataCenter);

         if(!strAccessCode.equals("") && !strDataCenter.equals("")){
             vHolder.txt2.setVisibility(View.VISIBLE);

             if(isEcount){
                 if(vHolder.txt2.getText().toString().toLowerCase().contains("xuv4.secondary.example")){
                     vHolder.txt2.setText("bookportal.example");
                 }
             }

         }else {
                 vHolder.txt2.setVisibility(View.GONE);
         }


        // Listeners are set again on every bind so that the captured position matches the current
        // row and not the row this recycled view showed before.
        vHolder.imgDeleteCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddCompany)activity).callDelete(position);

            }
        });
        vHolder.imgEditCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddCompany)activity).callEdit(position);
            }
        });

        vHolder.img.setImageDrawable(getDrawable(strCompanyName));








        // Row 0 never gets edit or delete icons; any other row gets them unless its auto-added
        // value is exactly "1".
        if(position!=0) {
            vHolder.imgDeleteCompany.setVisibility(View.VISIBLE);
            vHolder.imgEditCompany.setVisibility(View.VISIBLE);

            if(strResult.equals("1")){
                vHolder.imgDeleteCompany.setVisibility(View.GONE);
                vHolder.imgEditCompany.setVisibility(View.GONE);
            }else{
                vHolder.imgDeleteCompany.setVisibility(View.VISIBLE);
                vHolder.imgEditCompany.setVisibility(View.VISIBLE);
            }


        } else {
            vHolder.imgDeleteCompany.setVisibility(View.GONE);
            vHolder.imgEditCompany.setVisibility(View.GONE);

        }



        // txt3 appears only when the demo value is exactly "1"; anything else, including missing,
        // hides it.
        if(strDemo.equals("1")) {
            vHolder.txt3.setVisibility(View.VISIBLE);
        } else {
            vHolder.txt3.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * The badge letter is the upper-cased first character, or empty for an empty name. The colour
     * is keyed on the whole name, so equal names always get the same colour.
     */
    public TextDrawable getDrawable(String strFirst_name) {

        String n = "";
        try {
            if (strFirst_name.length() > 0)
                n = strFirst_name.substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }


        int color = ColorGenerator.MATERIAL.getColor(strFirst_name);

        TextDrawable TDrawable = TextDrawable.builder().buildRoundRect(n.toUpperCase(), color, 100);

        return TDrawable;
    }

    public long getItemId(int position) {
        return position;
    }


    /**
     * Caches the six child views of one inflated row; it is created once per inflation and stored
     * as that view's tag.
     */
    class MyHolderView {

        TextView txt1, txt2, txt3;
        ImageView imgEditCompany, imgDeleteCompany, img;


        MyHolderView(View v) {

            txt1 = v.findViewById(R.id.txt1);
            txt2 = v.findViewById(R.id.txt2);
            txt3 = v.findViewById(R.id.txt3);

            imgEditCompany = v.findViewById(R.id.imgEditCompany);
            imgDeleteCompany = v.findViewById(R.id.imgDeleteCompany);
            img = v.findViewById(R.id.img);
        }

    }
}
