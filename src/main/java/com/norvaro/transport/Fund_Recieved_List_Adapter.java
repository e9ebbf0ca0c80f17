/*
 * Renders each row map of the fund-received list as one list item, reusing inflated rows through a
 * view holder kept in the view's tag. Fields are read with FundRecieved_List's Key_ constants, and
 * missing or "null" values are shown blank. The voucher date passes through ConvertDate.yyTOdd2
 * before display.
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

public class Fund_Recieved_List_Adapter extends BaseAdapter {

    private Activity activity;
    /**
     * The caller's list itself, read by index on every getCount and getView call.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of the activity this adapter was built with.
     */
    private LayoutInflater inflater = null;

    public Fund_Recieved_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the row map. FundRecieved_List reads the row from its own
     * dataArray instead.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder;
        // A new row is inflated only when there is no recycled view. Otherwise the cached holder
        // is reused, so findViewById runs once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fund_recieved_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);
        String str;
        // Concatenating with "" turns a missing value into "null", which the next line blanks. The
        // lowercase test also blanks a stored "NULL".
        str = "" + map.get(FundRecieved_List.Key_TransStatus);
        str = str.toLowerCase().equals("null") ? "" : str;
        holder.txtStatus.setText(str);

        str = "" + map.get(FundRecieved_List.Key_Vch_date);
        str = str.toLowerCase().equals("null") ? "" : str;
        // The blanked or raw date string is reformatted by ConvertDate.yyTOdd2 before it is shown.
        holder.txtDate.setText(ConvertDate.yyTOdd2(str));

        str = "" + map.get(FundRecieved_List.Key_Vch_no);
        str = str.toLowerCase().equals("null") ? "" : str;
        holder.txtNo.setText(str);

        str = "" + map.get(FundRecieved_List.Key_Balamt);
        str = str.toLowerCase().equals("null") ? "" : str;
        holder.txtAmount.setText(str);

        str = "" + map.get(FundRecieved_List.Key_Narration);
        str = str.toLowerCase().equals("null") ? "" : str;
        holder.txtNotes.setText(str);

        str = "" + map.get(FundRecieved_List.Key_FirstName);
        str = str.toLowerCase().equals("null") ? "" : str;
        holder.txtSendBy.setText(str);

        return convertView;
    }

    /**
     * Caches the six TextViews of one row so recycled views skip the lookups.
     */
    class MyHolderView {
        TextView txtStatus, txtDate, txtNo, txtAmount, txtNotes, txtSendBy;

        MyHolderView(View v) {
            txtStatus = v.findViewById(R.id.txtStatus);
            txtDate = v.findViewById(R.id.txtDate);
            txtNo = v.findViewById(R.id.txtNo);
            txtAmount = v.findViewById(R.id.txtAmount);
            txtNotes = v.findViewById(R.id.txtNotes);
            txtSendBy = v.findViewById(R.id.txtSendBy);
        }
    }
}
