/*
 * Shows table-style rows for a list of data maps, with one text cell per entry of a column
 * definition list that gives ColumnName, ColumnWidth and ColumnType. For each row, getView
 * inflates a fresh layout and builds a MyHolderView, whose constructor creates the cells and
 * replaces the shared txtArray. getView then fills txtArray from the row's map, so the holder must
 * be built before the fill loop. Rows alternate between two background colors.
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

public class Summery_Zoom_list_Adapter extends BaseAdapter {
    private Activity activity;
    /**
     * Holds the text views of the most recently built row; each MyHolderView constructor replaces
     * it.
     */
    private ArrayList<TextView> txtArray = new ArrayList<>();

    private ArrayList<HashMap<String, String>> data;
    private ArrayList<HashMap<String, String>> column;
    private LayoutInflater inflater = null;

    public Summery_Zoom_list_Adapter(Activity a, ArrayList<HashMap<String, String>> dataColumnList, ArrayList<HashMap<String, String>> dataList) {

        activity = a;
        column = dataColumnList;
        data = dataList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the row map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // convertView is never reused; every call inflates and rebuilds the row, and txtArray
        // depends on that.
        vi = inflater.inflate(R.layout.summery_zoom_list_adapter, null);
        MyHolderView holder = new MyHolderView(vi);


        vi.setTag(holder);

        HashMap<String, String> map = new HashMap<>();
        map = data.get(position);

        // Cell i shows the row value under column i's ColumnName. A failure in one cell is caught
        // so later cells still fill.
        for(int i=0; i<column.size(); i++){
            try {
                txtArray.get(i).setText(data.get(position).get(column.get(i).get("ColumnName")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Even positions get colorAccent_Trans2 and odd ones colorAccent_Trans, so rows 0, 2 and 4
        // share one shade.
        if(position%2 == 0){
            holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.colorAccent_Trans2));
        }else{
            holder.lay.setBackgroundColor(GetResources.getColor(activity, R.color.colorAccent_Trans));
        }

        return vi;
    }

    class MyHolderView {

        LinearLayout lay;

        MyHolderView(View v) {
            lay = v.findViewById(R.id.lay);
            // Clears the inflated layout so only the generated cells remain.
            lay.removeAllViews();

            txtArray = new ArrayList<>();

            for(int i=0; i<column.size(); i++){

                String strWidth = "100";
                String strType = "";
                strWidth = column.get(i).get("ColumnWidth");
                strType = column.get(i).get("ColumnType");
                if (strType == null) strType = "";

                // Width falls back to 100 when ColumnWidth is missing or not a number, since
                // parseInt throws NumberFormatException in both cases.
                int iWidth = 100;
                try {
                    iWidth = Integer.parseInt(strWidth);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                LinearLayout linearLayout2 = new LinearLayout(activity);
                linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(activity, iWidth, strType), LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

                // Alignment depends on the column type: date and datetime are centered, int,
                // decimal and unitdecimal are right-aligned and vertically centered, and any other
                // type keeps the default.
                if(strType.equals("date") || strType.equals("datetime")){
                    linearLayout2.setGravity(Gravity.CENTER);
                }
                else if(strType.equals("int")){
                    linearLayout2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                else if(strType.equals("decimal")){
                    linearLayout2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                else if(strType.equals("unitdecimal")){
                    linearLayout2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }

                // ########### LinearLayout2 ########### //
                TextView txt = new TextView(activity);
                txt.setTextColor(GetResources.getColor(activity, R.color.clr_Black));
                txt.setTextSize(16f);
                LinearLayout.LayoutParams paramsTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margins are raw pixels.
                paramsTxt.setMargins(10, 10, 10, 10);
                txt.setLayoutParams(paramsTxt);
                linearLayout2.addView(txt);

                lay.addView(linearLayout2);

                // A thin white divider goes between cells but not after the last, so n columns get
                // n-1 dividers.
                if(column.size()-1 != i) {
                    View vLine = new View(activity);
                    vLine.setLayoutParams(new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(activity, 2, ""), LinearLayout.LayoutParams.MATCH_PARENT));
                    vLine.setBackgroundColor(GetResources.getColor(activity, R.color.clr_White));
                    lay.addView(vLine);
                }

                // Added in column order so index i matches column i in getView.
                txtArray.add(txt);
            }
        }
    }
}
