/*
 * Binds a list of string maps to list-view rows, one map per row, showing number, date, freight
 * terms, destination city, three totals and two account names. getView reuses rows through a
 * holder stored as the row's tag, blanks values that are missing, passes the date through
 * ConvertDate and parses the totals into numbers formatted with at most two decimals. Rows
 * alternate between two background colours by position, and an icon shows whether the row's map
 * holds "1" under the selection key, so changing that value in the shared list and redrawing
 * switches the icon.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetResources;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class LR_Memo_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

     
    /**
     * Inflater of the activity this adapter was built with.
     */
    private LayoutInflater inflater=null;
    /**
     * Shared by every row; the pattern has no grouping and keeps at most two fraction digits with
     * no forced integer digit, so 1500.0 shows as "1500", 12.5 as "12.5" and 0.5 as ".5".
     */
    public static final DecimalFormat df = new DecimalFormat("##.##");
     
    public LR_Memo_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
         
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data.size();
    }
 
    /**
     * Returns the boxed position rather than the row map; the map is read from the list by that
     * index.
     */
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
     
    public View getView(final int position, View convertView, ViewGroup parent) {
    	MyHolderView view;
         
        // Only a freshly inflated row needs its child views looked up; a recycled row hands back
        // the holder it was tagged with.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.lr_memo_list_adapter, null);
            view = new MyHolderView(convertView);            
            convertView.setTag(view);
        }else{
            view=(MyHolderView) convertView.getTag();
        }
    	HashMap<String,String> items=new HashMap<>();
    	
    	items=data.get(position);
    	// Concatenating with "" makes a null map value the String "null", so the toLowerCase
    	// checks below never meet a null reference.
    	String LrNo					=""+items.get(LRMemoList.Key_LrNo);
    	String LrDate 				=""+items.get(LRMemoList.Key_LrDate);
    	String FreightBy 			=""+items.get(LRMemoList.Key_FreightBy);
    	String Tocity 				=""+items.get(LRMemoList.Key_Tocity);
    	String TotalArticle			=""+items.get(LRMemoList.Key_TotalArticle);
    	String TotalWeight 			=""+items.get(LRMemoList.Key_TotalWeight);
    	String TotalFreight			=""+items.get(LRMemoList.Key_TotalFreight);
		String PartyAccountName 	=""+items.get(LRMemoList.Key_PartyAccountName);
		String OppAccountName		=""+items.get(LRMemoList.Key_OppAccountName);
		
		// Missing values come through as the text "null"
		LrNo					=LrNo.toLowerCase().equals("null") ? "" : LrNo;
		LrDate 					=LrDate.toLowerCase().equals("null") ? "" : LrDate;
		FreightBy 				=FreightBy.toLowerCase().equals("null") ? "" : FreightBy;
		Tocity 					=Tocity.toLowerCase().equals("null") ? "" : Tocity;
		TotalArticle 			=TotalArticle.toLowerCase().equals("null") ? "" : TotalArticle;
		TotalWeight 			=TotalWeight.toLowerCase().equals("null") ? "" : TotalWeight;
		TotalFreight 			=TotalFreight.toLowerCase().equals("null") ? "" : TotalFreight;
		PartyAccountName 		=PartyAccountName.toLowerCase().equals("null") ? "" : PartyAccountName;
		OppAccountName 			=OppAccountName.toLowerCase().equals("null") ? "" : OppAccountName;
		
		view.txtLRNo.setText(LrNo);
		// Runs after the blanking step, so a missing date reaches yyTOdd2 as an empty string
		// rather than the text "null".
		LrDate =ConvertDate.yyTOdd2(LrDate);
		view.txtLRDate.setText(LrDate);
		view.txtFreightBy.setText(FreightBy);
		view.txtToCity.setText(Tocity);

		// Empty or non-numeric totals fail to parse and show as "0".
		double famount=0;
	    	
	    	// Double.parseDouble ignores surrounding whitespace, but a comma-grouped value such as
	    	// "1,200" also throws and is shown as 0.
	    	try {
	    		famount=Double.parseDouble(TotalArticle);
	    	} catch (NumberFormatException e) {
	    		famount=0;
	    		e.printStackTrace();
	    	}
	    	view.txtArticle.setText(""+df.format(famount));   	
	    	
	    	//TotalWeight
	    	 famount=0;
	    	
	    	try {
	    		famount=Double.parseDouble(TotalWeight);
	    	} catch (NumberFormatException e) {
	    		famount=0;
	    		e.printStackTrace();
	    	}
	    	view.txtWeight.setText(""+df.format(famount));   
	    	
	    	//TotalFreight
	    	 famount=0;
		    	
		    	try {
		    		famount=Double.parseDouble(TotalFreight);
		    	} catch (NumberFormatException e) {
		    		famount=0;
		    		e.printStackTrace();
		    	}
		    	view.txtFreight.setText(""+df.format(famount));  
		    	
		view.txtConsignor.setText(PartyAccountName);
		view.txtConsignee.setText(OppAccountName);
		
		
			// Both branches set a colour because rows are recycled; even positions get
			// colorAccent_Trans2 and odd ones colorAccent_Trans, so rows 0 and 2 match and row 1
			// differs.
			if(position%2==0){	 
	   		    	view.lay.setBackgroundColor(GetResources.getColor(activity, R.color.colorAccent_Trans2));
			}else{
	    	       view.lay.setBackgroundColor(GetResources.getColor(activity,R.color.colorAccent_Trans));
			}
			String IsSelected =""+items.get(LRMemoList.Key_IsSelected);
			// Only the exact text "1" counts as selected; a missing value, which arrives as
			// "null", or "true" shows the unselected icon, and setting the image in both branches
			// stops a recycled row keeping an earlier icon.
			if(IsSelected.equals("1")){
				view.img.setImageResource(R.drawable.selectround2);
			}else{
				view.img.setImageResource(R.drawable.raoundicon);
			}
		return convertView;
    }
    
    /**
     * Holds the row's child views, found once per inflated row and reached afterwards through the
     * row's tag.
     */
    class MyHolderView {
    		
		TextView txtLRNo,txtLRDate,txtFreightBy,txtToCity,txtArticle
				,txtWeight,txtFreight,txtConsignor,txtConsignee;
		LinearLayout lay;
		ImageView img;
		MyHolderView(View row) {
			lay  =  row.findViewById(R.id.lay);
			img  =  row.findViewById(R.id.img);
			txtLRNo 	= row.findViewById(R.id.txtLRNo);
			txtLRDate  	= row.findViewById(R.id.txtLRDate);
			txtFreightBy  	= row.findViewById(R.id.txtFreightBy);
			txtToCity 	=   row.findViewById(R.id.txtToCity);
			txtArticle 	=   row.findViewById(R.id.txtArticle);
			txtWeight   =   row.findViewById(R.id.txtWeight);
			txtFreight  =   row.findViewById(R.id.txtFreight);
			txtConsignor =   row.findViewById(R.id.txtConsignor);
			txtConsignee =   row.findViewById(R.id.txtConsignee);
			
		}
    }
}
