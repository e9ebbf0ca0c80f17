/*
 * Drives a two-level expandable menu built from plain string maps. Each group row comes from a
 * HeaderListArray map, which supplies its "Header" text and its "MainId". That MainId is the key
 * into ChildListArray for the group's child rows. Group views pick an icon by keyword and show an
 * arrow that follows the expanded state, while child views show only the child's "Header".
 */
package com.norvaro.transport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Each map needs "MainId" and "Header", and the list order is the group order on screen.
     */
    ArrayList<HashMap<String, String>> HeaderListArray = new ArrayList<HashMap<String, String>>();
    /**
     * Keyed by a group's MainId, and every header's MainId needs an entry here, even an empty
     * list. getChild, getChildView and getChildrenCount use the lookup result directly, so a
     * missing key ends in a NullPointerException.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> ChildListArray = new HashMap<String, ArrayList<HashMap<String, String>>>();

    public MenuExpandableListAdapter(Context context, ArrayList<HashMap<String, String>> _HeaderListArray,
                                     HashMap<String,
                                             ArrayList<HashMap<String, String>>> _ChildListArray) {
        this._context = context;
        this.HeaderListArray = _HeaderListArray;
        this.ChildListArray = _ChildListArray;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns the child's "MainId" string, not its map, so callers of getChild get an id.
        return ChildListArray.get(HeaderListArray.get(groupPosition).get("MainId")).get(childPosititon).get("MainId")
                ;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        String childText = ChildListArray.get(HeaderListArray.get(groupPosition).get("MainId")).get(childPosition)
                .get("Header");

        // Only a fresh row is inflated, because a recycled one already holds txtChild.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.menu_list_item, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.txtChild);

        txtListChild.setText(childText);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ChildListArray.get(HeaderListArray.get(groupPosition).get("MainId")).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return HeaderListArray.get(groupPosition).get("MainId");
    }

    @Override
    public int getGroupCount() {
        return HeaderListArray.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String headerTitle = HeaderListArray.get(groupPosition).get("Header");
        String MainId = HeaderListArray.get(groupPosition).get("MainId");
        // Lowercased so the keyword checks below ignore case.
        String headerName = headerTitle.toLowerCase();

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.menu_list_group, null);
        }

        ImageView imgMenu = convertView.findViewById(R.id.img);
        ImageView imgAerrow = convertView.findViewById(R.id.imgAerrow);
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.txtHeader);
        lblListHeader.setText(headerTitle);

        // The first matching keyword wins, in this order. For example, "Master Setting" becomes
        // "master setting" and takes the master icon, because "master" is tested before "setting".
        // A header with none of the keywords falls back to the outstanding icon.
        if (headerName.contains("registers")) {
            imgMenu.setImageResource(R.drawable.registers);
        } else if (headerName.contains("godown stock")) {
            imgMenu.setImageResource(R.drawable.godown_stock);
        } else if (headerName.contains("statement reports")) {
            imgMenu.setImageResource(R.drawable.statement_reports);
        } else if (headerName.contains("outstanding")) {
            imgMenu.setImageResource(R.drawable.outstanding);
        } else if (headerName.contains("account book")) {
            imgMenu.setImageResource(R.drawable.account_book);
        } else if (headerName.contains("master")) {
            imgMenu.setImageResource(R.drawable.master);
        } else if (headerName.contains("setting")) {
            imgMenu.setImageResource(R.drawable.setting);
        } else {
            imgMenu.setImageResource(R.drawable.outstanding);
        }

        // A group whose MainId is "00" shows no arrow. The else branch sets VISIBLE again because
        // a recycled row may still have its arrow hidden from an earlier "00" group.
        if (MainId.equals("00")) {
            imgAerrow.setVisibility(View.GONE);
        } else {
            imgAerrow.setVisibility(View.VISIBLE);
            if (isExpanded) {
                imgAerrow.setImageResource(R.drawable.aerrow_up);
            } else {
                imgAerrow.setImageResource(R.drawable.aerrow_bottom);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because the ids from getGroupId and getChildId are positions, which shift when the
        // lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
