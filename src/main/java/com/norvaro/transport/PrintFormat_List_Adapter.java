/*
 * Binds a list of print format maps to rows of the print_format_list_adapter layout, showing each
 * format's PrintingName and PageSize read with PrintView_Activity's key constants. Rows are
 * recycled through a MyHolderView kept in the view tag, and values that are absent or read as
 * "null" show as empty.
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

public class PrintFormat_List_Adapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of the activity this adapter was built with.
     */
    private LayoutInflater inflater = null;
    private Activity activity;

    public PrintFormat_List_Adapter(Activity act, ArrayList<HashMap<String, String>> list) {
        activity = act;
        data = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position rather than the map; PrintView_Activity's item click reads its own
     * printTypeArray by the same index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView mHolder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.print_format_list_adapter, null);
            mHolder = new MyHolderView(vi);
            vi.setTag(mHolder);
        } else {
            mHolder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);

        String PrintingName, PageSize;

        // A missing key becomes the text "null" here, and the checks below blank it.
        PrintingName = "" + map.get(PrintView_Activity.Key_PrintingName);
        PageSize = "" + map.get(PrintView_Activity.Key_PageSize);

        PrintingName = PrintingName.toLowerCase().equals("null") ? "" : PrintingName;
        mHolder.txtTitle.setText(PrintingName);

        PageSize = PageSize.toLowerCase().equals("null") ? "" : PageSize;
        // The label is joined with no space, so a size of A4 shows as "SizeA4" and a blank size
        // shows as "Size".
        mHolder.txtSize.setText("Size" + PageSize);

        return vi;
    }

    class MyHolderView {
        TextView txtTitle, txtSize;

        MyHolderView(View view) {
            txtTitle = view.findViewById(R.id.txtTitle);
            txtSize = view.findViewById(R.id.txtSize);
        }
    }
}
