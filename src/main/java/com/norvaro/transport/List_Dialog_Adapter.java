/*
 * Renders each row of a list of string maps as one line of text, the value under
 * ListDialog.Key_Name. Views are recycled through a MyHolderView stored in each row's tag, so
 * findViewById runs only when a row is first inflated.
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

public class List_Dialog_Adapter extends BaseAdapter {

    class MyHolderView {
        TextView txt;

        MyHolderView(View v) {
            txt = v.findViewById(R.id.txt);
        }
    }

    private Activity activity;
    /**
     * Kept by reference; ListDialog shows new data by building a new adapter.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of the activity this adapter was built with.
     */
    private LayoutInflater inflater = null;

    public List_Dialog_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        this.activity = a;
        this.data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, not the row map.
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
            convertView = inflater.inflate(R.layout.list_dialog_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> map = new HashMap<>();
        map = data.get(position);


        // A missing key becomes the text "null" after concatenation; that, and the word null in
        // any case, is shown as blank.
        String strCode = "" + map.get(ListDialog.Key_Name);
        if (strCode.toLowerCase().equals("null")) {
            strCode = "";
        }
        holder.txt.setText(strCode);

        return convertView;
    }
}
