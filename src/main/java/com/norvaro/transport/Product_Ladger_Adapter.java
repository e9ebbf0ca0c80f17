/*
 * Draws one list row per row map from ProductLedger, showing item name, closing quantity, an
 * optional location and a combined rate and amount line. The constructor keeps the activity, the
 * row list and a layout inflater. getView reuses recycled rows through a holder kept in the view's
 * tag. Lines whose values are empty or the text "null" are hidden.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvaro.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class Product_Ladger_Adapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;

	public Product_Ladger_Adapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the row map; callers needing the data must index the list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the four text views so a recycled row skips the findViewById lookups.
	 */
	class MyHolderView {
		TextView txt_ItemNM, txtQty, txtLOC, txtRTAM;

		MyHolderView(View view) {
			txt_ItemNM = view.findViewById(R.id.txtItemName_PR_Ledger);
			txtQty = view.findViewById(R.id.txtClQty_PR_Ledger);
			txtLOC = view.findViewById(R.id.txtLocation_PR_Ledger);
			txtRTAM = view.findViewById(R.id.txtRateAmount_PR_Ledger);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolderView holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_ledger_adapter, null);
			holder = new MyHolderView(convertView);

			convertView.setTag(holder);
		} else {
			holder = (MyHolderView) convertView.getTag();
		}

		HashMap<String, String> columnArray = new HashMap<String, String>();
		columnArray = data.get(position);
		holder.txt_ItemNM.setText(columnArray.get(ProductLedger.KEY_ItemName));
		holder.txtQty.setText(columnArray.get(ProductLedger.KEY_ClQty));
		
		// Concatenating with "" turns a missing value into the text "null", which the checks below
		// treat like empty.
		String Loc = (""+columnArray.get(ProductLedger.KEY_LocationName));
		String Rate = (""+columnArray.get(ProductLedger.KEY_Rate));
		String Amt = (""+columnArray.get(ProductLedger.KEY_Amount));
		String RTAM = "";
		
		// A minus sign marks a negative quantity in red; both branches set the colour because a
		// recycled view keeps its previous one.
		if(columnArray.get(ProductLedger.KEY_ClQty).contains("-")){
			holder.txtQty.setTextColor(GetResources.getColor(activity,R.color.clrRed));
		}else{
			holder.txtQty.setTextColor(GetResources.getColor(activity,R.color.clrGreen));
		}

		if(!Loc.equals("") && !Loc.equals("null")){
			holder.txtLOC.setVisibility(View.VISIBLE);
			holder.txtLOC.setText(Loc);
		}else{
			holder.txtLOC.setVisibility(View.GONE);
		}
		// With a rate, "12.5" and "300.75" show as "R:12.5 A:300.75"; without one, only the amount
		// "300.75"; with neither, the line is hidden.
		if(!Rate.equals("") && !Rate.equals("null")){
			RTAM = "R:"+Rate + " A:"+Amt;
		}else{
			if(!Amt.equals("") && !Amt.equals("null")){
				RTAM = Amt;
			}
		}
		if(!RTAM.equals("") && !RTAM.equals("null")){
			holder.txtRTAM.setVisibility(View.VISIBLE);
			holder.txtRTAM.setText(RTAM);
		}else{
			holder.txtRTAM.setVisibility(View.GONE);
		}

		return convertView;
	}
}
