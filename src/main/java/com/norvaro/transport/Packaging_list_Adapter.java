/*
 * Draws each packaging row map as a name line, an optional description line and an edit icon.
 * getView reuses row views through a MyHolderView kept in the view tag. The edit icon calls back
 * into the hosting activity with that row's map, so the adapter must be built with a
 * Packaging_List.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Packaging_list_Adapter extends BaseAdapter {

    private Activity activity;
    /**
     * Kept as passed. The activity builds a new adapter whenever it replaces its list.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of the activity this adapter was built with.
     */
    private LayoutInflater inflater = null;

    public Packaging_list_Adapter(Activity a, ArrayList<HashMap<String, String>> array) {
        activity = a;
        data = array;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map; the activity reads rows from its own list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder;
        if (convertView == null) {
            // A row view is inflated only when no recycled view is offered, and its holder caches
            // the child views.
            convertView = inflater.inflate(R.layout.packaging_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }
        final HashMap<String, String> mData = data.get(position);

        // Appending "" turns a missing value into the text null, which the checks below blank out.
        String spack = mData.get(Packaging_List.Key_PackName) + "";
        String sDesc = mData.get(Packaging_List.Key_Description) + "";
        if (spack.toLowerCase().equals("null")) {
            spack = "";
        }
        if (sDesc.toLowerCase().equals("null")) {
            sDesc = "";
        }
        holder.txt.setText(spack);
        holder.txt2.setText(sDesc);
        // Visibility is set in both branches because a recycled view keeps the state of the row it
        // showed before.
        if (holder.txt2.getText().toString().equals("")) {
            holder.txt2.setVisibility(View.GONE);
        } else {
            holder.txt2.setVisibility(View.VISIBLE);
        }
        // The listener captures this row's map, so a recycled view gets a new listener for its new
        // row.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Packaging_List) activity).editPack(mData);
            }
        });
        return convertView;
    }

    class MyHolderView {
        TextView txt, txt2;
        ImageView imgEdit;

        MyHolderView(View convertView) {
            txt = convertView.findViewById(R.id.txt);
            txt2 = convertView.findViewById(R.id.txt2);
            imgEdit = convertView.findViewById(R.id.imgEdit);
        }
    }
}
