/*
 * Draws report rows whose cells are defined at run time by a column list. Each column map gives a
 * ColumnName (the key into the row map), a ColumnWidth and a ColumnType. A width of "0", "" or
 * "null" hides the column. getView reuses the row view through a holder, rebuilds its cells with
 * setRow on every bind and stripes alternate rows. hasVisibleColumnAfter decides where separator
 * lines go.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvaro.utils.ConverPIXtoDPI;
import com.norvaro.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class Report_list_Adapter extends BaseAdapter {
    private Activity activity;
    /**
     * The inflater belongs to this adapter and its activity.
     */
    private LayoutInflater inflater = null;
    /**
     * column holds one map per column, in display order. data holds one map per row, keyed by the
     * column names.
     */
    private ArrayList<HashMap<String, String>> column;
    private ArrayList<HashMap<String, String>> data;

    public Report_list_Adapter(Activity a, ArrayList<HashMap<String, String>> aColumn, ArrayList<HashMap<String, String>> aList) {
        activity = a;
        column = aColumn;
        data = aList;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position itself, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holderView = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.report_list_adapter, null);
            holderView = new MyHolderView(convertView);
            convertView.setTag(holderView);
        } else {
            holderView = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> mData = new HashMap<String, String>();
        mData = data.get(position);

        // setRow clears and rebuilds every cell on each bind, so a recycled row keeps no cells
        // from its earlier position.
        setRow(holderView.lay, mData);

        // Even positions get colorAccent_Trans2 and odd positions get colorAccent_Trans. The
        // colour is set on every bind so that a recycled view takes the right stripe.
        if (position % 2 == 0) {
            holderView.lay.setBackgroundColor(GetResources.getColor(activity, R.color.colorAccent_Trans2));
        } else {
            holderView.lay.setBackgroundColor(GetResources.getColor(activity, R.color.colorAccent_Trans));
        }
        return convertView;
    }

    public void setRow(LinearLayout lay, HashMap<String, String> mData) {
        lay.removeAllViews();
        for (int i = 0; i < column.size(); i++) {
            String cWidth = column.get(i).get("ColumnWidth");
            String cType = column.get(i).get("ColumnType");
            // Hidden columns add neither a cell nor a separator.
            if (!cWidth.equals("0") && !cWidth.equals("") && !cWidth.equals("null")) {
                // A width that does not parse as an integer falls back to 100.
                // ConverPIXtoDPI.getDPToPXType then converts it using the column type.
                int w = 100;
                try {
                    w = Integer.parseInt(cWidth);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                LinearLayout innerLay = new LinearLayout(activity);
                LinearLayout.LayoutParams aParam = new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(activity, w, cType), LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLay.setLayoutParams(aParam);
                innerLay.setOrientation(LinearLayout.HORIZONTAL);

                // Date types are centred and the three numeric types are right-aligned. Any other
                // type keeps the layout's default gravity.
                if (cType.equals("date") || cType.equals("datetime")) {
                    innerLay.setGravity(Gravity.CENTER);
                } else if (cType.equals("int")) {
                    innerLay.setGravity(Gravity.RIGHT);
                } else if (cType.equals("decimal")) {
                    innerLay.setGravity(Gravity.RIGHT);
                } else if (cType.equals("unitdecimal")) {
                    innerLay.setGravity(Gravity.RIGHT);
                }

                TextView txt = new TextView(activity);
                txt.setTextColor(GetResources.getColor(activity, R.color.clr_Black));
                txt.setTextSize(16);
                LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margins are raw pixels, not dp.
                par.setMargins(10, 10, 10, 10);
                txt.setLayoutParams(par);
                innerLay.addView(txt);
                lay.addView(innerLay);

                //Add Line To Inside LinearLayout
                if (hasVisibleColumnAfter(i)) {
                    View v = new View(activity);
                    LinearLayout.LayoutParams vpar = new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(activity, 2, ""), ViewGroup.LayoutParams.MATCH_PARENT);
                    v.setLayoutParams(vpar);
                    v.setBackgroundColor(GetResources.getColor(activity, R.color.clr_White));
                    lay.addView(v);
                }

                try {
                    txt.setText(mData.get(column.get(i).get("ColumnName")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * hasVisibleColumnAfter applies the same visibility test as setRow to every column after index
     * i.
     */
    private boolean hasVisibleColumnAfter(int i) {
        for (int j = i + 1; j < column.size(); j++) {
            String cWidth = column.get(j).get("ColumnWidth");
            if (!cWidth.equals("0") && !cWidth.equals("") && !cWidth.equals("null")) {
                return true;
            }
        }
        return false;
    }

    class MyHolderView {
        LinearLayout lay;

        MyHolderView(View itemView) {
            lay = itemView.findViewById(R.id.lay);
        }
    }
}
