/*
 * Binds a list of string maps to list-view rows, each showing branch name, date, origin city and
 * destination city. getView inflates a row only when no recycled one is passed, keeps the
 * looked-up text views in a holder set as the row's tag, blanks values that are missing or read as
 * "null" in any letter case, and converts the date through ConvertDate before showing it.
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

public class LR_Track_List_Adapter extends BaseAdapter {
    private Activity activity;
    /**
     * Held by reference, so getCount and getView see later changes made to this list.
     */
    private ArrayList<HashMap<String, String>> data;

     
    /**
     * Inflater of the activity this adapter was built with.
     */
    private LayoutInflater inflater=null;
     
    
    public LR_Track_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
         
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          }
 
    public int getCount() {
        return data.size();
    }
 
    /**
     * Returns the boxed position, not the row map; read the map from the list by that index.
     */
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
     
    public View getView(final int position, View convertView, ViewGroup parent) {
    	MyHolderView view;
         
        // Lookups by id happen once per inflated row; recycled rows reuse the holder found in
        // their tag.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.lr_track_list_adapter, null);
            view = new MyHolderView(convertView);            
            convertView.setTag(view);
        }else{
            view=(MyHolderView) convertView.getTag();
        }
    	HashMap<String,String> items=new HashMap<>();
    	
    	items=data.get(position);
    	// Adding "" turns a null map value into the text "null", so the toLowerCase checks below
    	// never see a null reference.
    	String BranchName =""+items.get(LRTrack.Key_BranchName);
    	String LrDate 	  =""+items.get(LRTrack.Key_LrDate);
    	String ToCity 	  =""+items.get(LRTrack.Key_ToCity);
    	String FromCity	  =""+items.get(LRTrack.Key_FromCity);
    	   	
		// Missing values come through as the text "null"
		BranchName 		=BranchName.toLowerCase().equals("null") ? "" : BranchName;
		LrDate 			=LrDate.toLowerCase().equals("null") ? "" : LrDate;
		ToCity 			=ToCity.toLowerCase().equals("null") ? "" : ToCity;
		FromCity 		=FromCity.toLowerCase().equals("null") ? "" : FromCity;
		
		view.txtBranch.setText(BranchName);
		// The date is converted after blanking, so a missing date reaches yyTOdd2 as an empty
		// string.
		LrDate =ConvertDate.yyTOdd2(LrDate);
		view.txtLRDate.setText(LrDate);
		view.txtTo.setText(ToCity);
		view.txtFrom.setText(FromCity);
		
     
        return convertView;
    }
    
    class MyHolderView {
    		
		TextView txtBranch,txtLRDate,txtFrom,txtTo;

		MyHolderView(View row) {
			txtBranch 	= row.findViewById(R.id.txtBranch);
			txtFrom  	= row.findViewById(R.id.txtFrom);
			txtLRDate  	= row.findViewById(R.id.txtLRDate);
			txtTo 		=   row.findViewById(R.id.txtTo);
			
		}
    }
}
