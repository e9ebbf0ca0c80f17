/*
 * Binds a list of string maps to list-view rows, one map per row, each showing packing, article,
 * weight, quantity and invoice number. getView inflates a row only when no recycled one is given,
 * caches its text views in a holder kept as the row's tag, then reads the row's map by key, blanks
 * missing values and fills the views. Rows are read from the shared list at draw time.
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

public class LR_Item_list_Adapter extends BaseAdapter {
	private Activity activity;
    /**
     * The list passed in is kept by reference, so getCount and getView always read its current
     * contents.
     */
    private ArrayList<HashMap<String, String>> data;
    
     
    /**
     * Inflater of the activity this adapter was built with.
     */
    private LayoutInflater inflater=null;
     
    
    public LR_Item_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
         
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          }
 
    public int getCount() {
        return data.size();
    }
 
    /**
     * Returns the position itself, boxed, not the row map; code needing the row reads it from the
     * list at that index.
     */
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
     
    public View getView(final int position, View convertView, ViewGroup parent) {
    	MyHolderView view;
         
        // A recycled row already carries its holder as tag, so the findViewById lookups run only
        // when a row is first inflated.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.lr_item_list_adapter, null);
            view = new MyHolderView(convertView);            
            convertView.setTag(view);
        }else{
            view=(MyHolderView) convertView.getTag();
        }
    	HashMap<String,String> items=new HashMap<>();
    	
    	items=data.get(position);
    	// Prefixing with "" makes a null map value a String, so the toLowerCase calls below cannot
    	// throw, and "NULL" in any letter case is blanked too.
    	String Article	=""+items.get(LRTrack.Key_Article);
    	String PackName	=""+items.get(LRTrack.Key_PackName);
    	String Description =""+items.get(LRTrack.Key_Description);
    	String Qty 		=""+items.get(LRTrack.Key_Qty);
    	String InvNo 	=""+items.get(LRTrack.Key_InvNo);
    	String Weight 	=""+items.get(LRTrack.Key_Weight);

    	// Missing values come through as the text "null"
    	if(Article.toLowerCase().equals("null")){
    		Article="";
    	}
    	if(PackName.toLowerCase().equals("null")){
    		PackName="";
    	}
    	if(Description.toLowerCase().equals("null")){
    		Description="";
    	}
    	if(Weight.toLowerCase().equals("null")){
    		Weight="";
    	}
    	if(Qty.toLowerCase().equals("null")){
    		Qty="";
    	}
    	if(InvNo.toLowerCase().equals("null")){
    		InvNo="";
    	}

    		 // PackName "Box" with Description "Glass" shows "Box - Glass"; with no description
    		 // just "Box", but an empty PackName with a description leaves a leading " - ".
    		 if(Description.equals("")){
    			 view.txtPacking.setText(PackName);   			
    		 }else{
    			 view.txtPacking.setText(PackName + " - " + Description);
    		 }
         
    	view.txtInvoiceNo.setText(""+InvNo);
    	// The label is written even when the value is blank, so a missing article shows as
    	// "Article: ".
    	view.txtArticle.setText("Article: "+Article);
    	view.txtWeight.setText("Weight: "+Weight);
    	view.txtQty.setText("Qty: "+Qty);
    	  	
    
        return convertView;
    }
    
    class MyHolderView {
    		
		TextView txtPacking,txtArticle,txtInvoiceNo,txtQty,txtWeight;

		MyHolderView(View row) {
			txtPacking  = row.findViewById(R.id.txtPacking);
			txtArticle  = row.findViewById(R.id.txtArticle);
			txtWeight   = row.findViewById(R.id.txtWeight);
			txtQty 		= row.findViewById(R.id.txtQty);
			txtInvoiceNo= row.findViewById(R.id.txtInvoiceNo);
		}
    }
}
