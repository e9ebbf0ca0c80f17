/*
 * Shows a list of bitmaps one per row, with a progress bar in place of any entry that is null. The
 * list is held by reference, so a later getView for a position shows whatever that entry holds by
 * then. The count follows the list size.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class Show_Book_Adapter extends BaseAdapter {

    private Activity activity;
    /**
     * Held by each adapter for its own activity.
     */
    private LayoutInflater inflater = null;

    /**
     * An entry may be null, and getView then shows the loading spinner for it.
     */
    ArrayList<Bitmap> _imagePaths;

    public Show_Book_Adapter(Activity a, ArrayList<Bitmap> imagePaths) {
        activity = a;
        _imagePaths = imagePaths;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position, not the bitmap.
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
            convertView = inflater.inflate(R.layout.show_pager_adapter, null);
            holderView = new MyHolderView(convertView);
            convertView.setTag(holderView);
        } else {
            holderView = (MyHolderView) convertView.getTag();
        }

        // A null bitmap means the page is still loading
        Bitmap myBitmap = _imagePaths.get(position);
        // Both views have their visibility set in each branch because a recycled row may come from
        // the other state.
        if (myBitmap == null) {
            holderView.progressBar.setVisibility(View.VISIBLE);
            holderView.img.setVisibility(View.GONE);

        } else {
            holderView.progressBar.setVisibility(View.GONE);
            holderView.img.setVisibility(View.VISIBLE);
            holderView.img.setImageBitmap(myBitmap);
        }

        return convertView;
    }

    class MyHolderView {
        ProgressBar progressBar;
        ImageView img;

        MyHolderView(View v) {
            img = v.findViewById(R.id.img);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }
}
