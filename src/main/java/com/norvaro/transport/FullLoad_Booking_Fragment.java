/*
 * Collects the entry fields of a full-load booking and prefills them from settings cached in the
 * session. The layout is inflated in onCreateView, but views are looked up and wired in callFirst,
 * which runs once after the page first becomes visible and then starts ViewAsync. ViewAsync reads
 * voucher setup key "46" and the cached center, city and client lists on a background thread, and
 * stores the matches in this fragment's fields. Its onPostExecute writes them into the views and
 * hides FullLoadMain.layProgress. Pickers are started through the host activity with FullLoadMain
 * request codes, and article edits update FullLoadMain.fArticle before calculate() runs, so the
 * host must be a FullLoadMain.
 */
package com.norvaro.transport;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyImagePicker;
import com.norvaro.utils.MySession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullLoad_Booking_Fragment extends Fragment{


	ImageView img;
	EditText edArtQty,edDescription;
	AppCompatEditText edInvoiceNo,edNarration;

	RelativeLayout layVehicleNo,layDriver,layTransporter,layConsiger,layConsignee,layFromCity,layToCity,layGoods,layCenter;
	TextView txtVehicleNo,txtDriver,txtTransporter,txtConsiger,txtConsignee,txtFromCity,txtToCity,txtGoods,txtCenter;
	LinearLayout layInvoiceNo;
	
	/**
	 * Consigner and consignee details. ViewAsync fills them from the client list when setup names
	 * default accounts, and a name is shown only when its id is not "", "0" or any case of "null".
	 */
	String  sCosignerAccountId="",sCosignerAccountName="",sCosignerAddress="",sCosignercity="",sCosignerMobile="",sCosignerGSTNo="";
	String  sConsigneeAccountId="",sConsigneeAccountName="",sConsigneeAddress="",sConsigneecity="",sConsigneeMobile="",sConsigneeGSTNo="";
	/**
	 * The from city is prefilled from the session's default city id, while the to city starts
	 * empty.
	 */
	String  sToCityID="",sToCity="",sFromCityID="",sFromCity="";
	String  sDriverID="",sDriverName="",sDriverMobile="",sTruckID="",sTruckNo="";
	String	sAAccountId="", sAAccountName="",sAAddress="", sAMobile="", sAcity="", sAGSTNO="",sAPANNO="";
	String   sPackagingID="",sPackagingName="",sPackagingDesc="",sPackagingWeight="",sPackagingRate="",sPackagingFreightOn="";
	/**
	 * ViewAsync sets this pair from the login center when the setup requires a center.
	 */
	String  sCenterId="",sCenterName="";
	/**
	 * These LR number flags are copied as raw strings from the matched center row. callLRDialog
	 * counts sManualLrNo as manual numbering when it is "1" or any case of "true".
	 */
	String sManualLrNo="",sDublicateLrNo="",sNonEditableLrNo="";
	
	/**
	 * This is the root from onCreateView. Every lookup in callFirst searches it, so callFirst is
	 * valid only after onCreateView has run.
	 */
	View v;
	/**
	 * A task is created unstarted in onCreateView, so callViewAsync can call isCancelled without a
	 * null check. onDestroy cancels the current task, and a cancelled AsyncTask does not get
	 * onPostExecute, so views are not touched after the fragment is gone.
	 */
	ViewAsync viewAsync;
	
	Spinner spnFreightBy;
	/**
	 * doInBackground appends six labels and onPostExecute binds them, so a spinner position
	 * indexes this list directly.
	 */
	ArrayList<String> FreightBy_Array=new ArrayList<String>();
	/**
	 * Holds the selected label. It is set from the setup default in onPostExecute and again on
	 * every spinner selection.
	 */
	String  sFreightBy="";
	
    /**
     * Views are bound only the first time the page becomes visible. isFirstView keeps callFirst
     * from running twice, and the delayed post runs it on the main thread after 200 ms, unless the
     * fragment has been removed by then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isFirstView) {
            isFirstView = false;
            new Handler().postDelayed(new Runnable() {
        		  @Override
        		  public void run() {
        			  if (!isAdded()) return;
        			  callFirst();
        		  }
        		}, 200);
        }
    }

    /**
     * Starts true so that only the first visible call binds the views.
     */
    boolean isFirstView=true;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		// The task is null only if onCreateView never ran.
		if(viewAsync!=null){
			viewAsync.cancel(true);
		}
		super.onDestroy();
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		v =  inflater.inflate(R.layout.fullload_booking_fragment, container, false);
		viewAsync=new ViewAsync();
		return v;
	}
	
	/**
	 * Every listener here starts its activity through getActivity(), so picker results reach the
	 * host activity's onActivityResult, not this fragment. The request code tells the host which
	 * field to fill.
	 */
	public void callFirst(){

		img=v.findViewById(R.id.img);
	  	
	  	layVehicleNo=v.findViewById(R.id.layVehicleNo);
	  	layDriver=v.findViewById(R.id.layDriver);
	  	layTransporter=v.findViewById(R.id.layTransporter);
	  	layConsiger=v.findViewById(R.id.layConsiger);
		layConsignee=v.findViewById(R.id.layConsignee);
		layFromCity=v.findViewById(R.id.layFromCity);
		layToCity=v.findViewById(R.id.layToCity);
		layGoods=v.findViewById(R.id.layGoods);
	  	edDescription=v.findViewById(R.id.edDescription);
	  	edArtQty=v.findViewById(R.id.edArtQty);
	  	layCenter=v.findViewById(R.id.layCenter);
	  	
	  	txtCenter=v.findViewById(R.id.txtCenter);
	  	txtVehicleNo=v.findViewById(R.id.txtVehicleNo);
	  	txtDriver=v.findViewById(R.id.txtDriver);
	  	txtTransporter=v.findViewById(R.id.txtTransporter);
	  	spnFreightBy=v.findViewById(R.id.spnFreightBy);
	  	txtConsiger=v.findViewById(R.id.txtConsiger);
	  	txtConsignee=v.findViewById(R.id.txtConsignee);
	 	txtFromCity=v.findViewById(R.id.txtFromCity);
	 	txtToCity=v.findViewById(R.id.txtToCity);
	 	txtGoods=v.findViewById(R.id.txtGoods);
	 	layInvoiceNo=v.findViewById(R.id.layInvoiceNo);
	 	
	 	edInvoiceNo=v.findViewById(R.id.edInvoiceNo);
		edNarration=v.findViewById(R.id.edNarration);
	 	
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				MyImagePicker.Pick(getActivity(), R.drawable.camera_icn, R.drawable.gallery_icn);
			}
		});
		
        edArtQty.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The count is reset first so that bad input leaves 0. For example "12.5" gives
				// 12.5, while "" or "abc" throws NumberFormatException and leaves 0. calculate()
				// then recomputes on the host with the new count.
				FullLoadMain.fArticle=0;
				try{
					FullLoadMain.fArticle=Float.parseFloat(edArtQty.getText().toString());
				}catch(NumberFormatException e){
					e.printStackTrace();
					FullLoadMain.fArticle=0;
				}
				((FullLoadMain) getActivity()).calculate();
			}
		});
        
        layConsignee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// SaveAccount.accountType and isAllAccount are static fields set before
				// Clients_List opens. Both parties use that same list screen, with 2 for the
				// consignee and 3 for the consigner.
				SaveAccount.accountType=2;
				SaveAccount.isAllAccount=false;
				Intent i=new Intent(getActivity(), Clients_List.class);
				getActivity().startActivityForResult(i, FullLoadMain.RequestCodeConsignee);
			}
		});
        
        layConsiger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SaveAccount.accountType=3;
				SaveAccount.isAllAccount=false;
				Intent i=new Intent(getActivity(), Clients_List.class);
				getActivity().startActivityForResult(i, FullLoadMain.RequestCodeCosigner);	
			}
		});
        
        layFromCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both city pickers open City_List, and only the request code separates from city
				// and to city.
				Intent i=new Intent(getActivity(), City_List.class);
				getActivity().startActivityForResult(i, FullLoadMain.RequestCodeFromCity);	
			}
		});
        
        layToCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(getActivity(), City_List.class);
				getActivity().startActivityForResult(i, FullLoadMain.RequestCodeToCity);
			}
		});
        
        layGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(getActivity(), Packaging_List.class);
				getActivity().startActivityForResult(i, FullLoadMain.RequestCodePacking);
			}
		});
        
        layTransporter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(), Agent_List.class);
				getActivity().startActivityForResult(i, FullLoadMain.RequestCodeAgent);
			}
		});
        
        layDriver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(), Driver_List.class);
				getActivity().startActivityForResult(i, FullLoadMain.RequestCodeDriver);
			}
		});
        
        layVehicleNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(), TruckList.class);
				getActivity().startActivityForResult(i, FullLoadMain.RequestCodeTruck);
			}
		});
        
        spnFreightBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// The position is read from the spinner rather than from arg2, and both index
				// FreightBy_Array.
				sFreightBy=FreightBy_Array.get(spnFreightBy.getSelectedItemPosition());				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	    
	  	// Loading starts only after every view above is bound, because onPostExecute writes into
	  	// them.
	  	callViewAsync();
	}
	
	public void callLRDialog(){
		// the LR dialog is only shown when the center does not use manual LR numbers
		if(!(sManualLrNo.toLowerCase().equals("true") || sManualLrNo.equals("1"))){
			 ((FullLoadMain)getActivity()).callLRDialog(false);
		}
	}
	
	public void callViewAsync() {
		// A task that is still running is cancelled before it is replaced, so it cannot also
		// deliver onPostExecute.
		if(!viewAsync.isCancelled()){
			viewAsync.cancel(true);
		}
		viewAsync=new ViewAsync();
		MyAsync.callAsync(viewAsync);
	}
	
	private class ViewAsync extends AsyncTask<Void, Void, Void>{

		/**
		 * These setup values are read in doInBackground and applied in onPostExecute. Each flag is
		 * on only for "1" or any case of "true", so an empty value means off.
		 */
		String defaultFreightBy="",isInvNoReq="",isPackagingReq="",isCenterRequired="",sCenter="";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			defaultFreightBy = MySession.getVouSetupResultKey(getActivity(),"46","FreightBy");
			Log.e("defaultFreightBy", "-"+defaultFreightBy);
			// The add order fixes spinner positions: "To Pay" is 0 and "FOC" is 5.
			FreightBy_Array.add("To Pay");
			FreightBy_Array.add("Paid");
			FreightBy_Array.add("TBB");
			FreightBy_Array.add("Cosigner");
			FreightBy_Array.add("Consignee");
			FreightBy_Array.add("FOC");
			
			isInvNoReq = MySession.getVouSetupResultKey(getActivity(), "46", "InvNoReq");
			isPackagingReq = MySession.getVouSetupResultKey(getActivity(), "46", "PackagingReq");
			
			// Each lookup has its own try, so bad center JSON does not stop the city or client
			// defaults. A key missing from a matched row throws part-way, leaving that row's
			// earlier fields set.
			try {
				// when a center is required and the user is logged in with a center, that center is preselected
				isCenterRequired = MySession.getVouSetupResultKey(getActivity(),"46","CenterRequired");
				if(isCenterRequired.equals("1") || isCenterRequired.toLowerCase().equals("true")){
					sCenter=MySession.getLoginResultKey(getActivity(),"CenterId");
					// "", "0" and any case of "null" all mean no center. The same test is used
					// below for the city and account ids.
					if(!(sCenter.equals("") || sCenter.toLowerCase().equals("0") || sCenter.toLowerCase().equals("null"))){
						JSONObject jOB = new JSONObject(MySession.getCenterList(getActivity()));  			
			    		if(jOB.has("ECOUNT")){
				    		JSONArray jres=jOB.getJSONArray("ECOUNT");
				    		for(int i=0;i<jres.length();i++){
				    			JSONObject jsonObject=jres.getJSONObject(i);			    				    			
				    			// The break keeps the first matching row.
				    			if(sCenter.equals(jsonObject.getString(CenterList.Key_CenterId))){// compare login CenterId to display CenterName
				    				sCenterId=jsonObject.getString(CenterList.Key_CenterId);
				    				sCenterName=jsonObject.getString(CenterList.Key_CenterName);
				    				sManualLrNo=jsonObject.getString(CenterList.Key_ManualLrNo);
				    				sDublicateLrNo=jsonObject.getString(CenterList.Key_DublicateLrNo);
				    				sNonEditableLrNo=jsonObject.getString(CenterList.Key_NonEditableLrNo);
				    				break;
								}	    			
				    		}
			    		}
					}				
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}	
			
			try {
				// If the default city id matches no row, sFromCityID stays "" and onPostExecute
				// leaves txtFromCity unchanged.
				String cityID=MySession.getCityID(getActivity());
				if(!(cityID.equals("") || cityID.toLowerCase().equals("0") || cityID.toLowerCase().equals("null"))){
					JSONObject jOB = new JSONObject(MySession.getCityList(getActivity()));  			
		    		if(jOB.has("ECOUNT")){
			    		JSONArray jres=jOB.getJSONArray("ECOUNT");
			    		for(int i=0;i<jres.length();i++){
			    			JSONObject jsonObject=jres.getJSONObject(i);			    				    			
			    			if(cityID.equals(jsonObject.getString(City_List.Key_cityid))){// compare default CityID to display City
			    				sFromCityID=jsonObject.getString(City_List.Key_cityid);
			    				sFromCity=jsonObject.getString(City_List.Key_city);
			    				break;
							}	    			
			    		}
		    		}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				// DiffAccountId gives the default consigner and DiffAccountId2 the default
				// consignee.
				String Default_consiger_AccountID = MySession.getVouSetupResultKey(getActivity(),"46","DiffAccountId");
				String Default_consignee_AccountID = MySession.getVouSetupResultKey(getActivity(),"46","DiffAccountId2");			
				
				JSONObject jOB = new JSONObject(MySession.getClientsList(getActivity()));  			
	    		if(jOB.has("ECOUNT")){
		    		// The two flags let the scan stop as soon as both defaults are found. One row
		    		// can set both when the ids are equal, and an id that matches nothing makes
		    		// the loop run to the end.
		    		boolean isConsiger=false,isConsignee=false;
		    		JSONArray jres=jOB.getJSONArray("ECOUNT");
		    		for(int i=0;i<jres.length();i++){
		    			JSONObject jsonObject=jres.getJSONObject(i);			    				    			
		    			if(Default_consiger_AccountID.equals(jsonObject.getString(Clients_List.Key_AccountId))){// compare Default AccountID To display AccountName
		    				isConsiger=true;
		    				sCosignerAccountId=jsonObject.getString(Clients_List.Key_AccountId);
		    				sCosignerAccountName=jsonObject.getString(Clients_List.Key_AccountName);
		    				sCosignerGSTNo=jsonObject.getString(Clients_List.Key_GSTNO);
		    				sCosignerAddress=jsonObject.getString(Clients_List.Key_Address);
		    				sCosignercity=jsonObject.getString(Clients_List.Key_city);
		    				sCosignerMobile=jsonObject.getString(Clients_List.Key_Mobile);
						}
		    			if(Default_consignee_AccountID.equals(jsonObject.getString(Clients_List.Key_AccountId))){//compare Default AccountID To display AccountName
		    				isConsignee=true;
		    				sConsigneeAccountId=jsonObject.getString(Clients_List.Key_AccountId);
		    				sConsigneeAccountName=jsonObject.getString(Clients_List.Key_AccountName);
		    				sConsigneeGSTNo=jsonObject.getString(Clients_List.Key_GSTNO);
		    				sConsigneeAddress=jsonObject.getString(Clients_List.Key_Address);
		    				sConsigneecity=jsonObject.getString(Clients_List.Key_city);
		    				sConsigneeMobile=jsonObject.getString(Clients_List.Key_Mobile);
						}	    			
		    			if(isConsignee && isConsiger){
		    				return null;
		    			}
		    		}
	    		}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the main thread after doInBackground, so it is the only place here that
			// touches views.
			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text,FreightBy_Array);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnFreightBy.setAdapter(adapter2);
			for(int i=0;i<FreightBy_Array.size();i++){
				// If the setup default matches no label, no selection is made here.
				if(defaultFreightBy.equals(FreightBy_Array.get(i))){
					spnFreightBy.setSelection(i);
					sFreightBy=FreightBy_Array.get(i);
					break;
				}
			}
			
			// The invoice number row is shown only when InvNoReq is on.
			if(isInvNoReq.equals("1") || isInvNoReq.toLowerCase().equals("true")){
				layInvoiceNo.setVisibility(View.VISIBLE);
			}else{
				layInvoiceNo.setVisibility(View.GONE);
			}
			// The goods picker is hidden unless PackagingReq is on.
			if(isPackagingReq.equals("1") || isPackagingReq.toLowerCase().equals("true")){
				layGoods.setVisibility(View.VISIBLE);
			}else{
				layGoods.setVisibility(View.GONE);
			}
			if(isCenterRequired.equals("1") || isCenterRequired.toLowerCase().equals("true")){
				layCenter.setVisibility(View.VISIBLE);
				// With a login center its name is shown and no click listener is set, so the
				// center cannot be changed. callLRDialog runs here because sManualLrNo is known
				// only after the background lookup.
				if(!(sCenter.equals("") || sCenter.toLowerCase().equals("0") || sCenter.toLowerCase().equals("null"))){
					callLRDialog();
					txtCenter.setText(sCenterName);
				}else
				layCenter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i=new Intent(getActivity(), CenterList.class);
						getActivity().startActivityForResult(i, FullLoadMain.RequestCodeCenter);
					}
				});		
			}else{
				layCenter.setVisibility(View.GONE);
			}
			
			// Each prefilled name is written only when its id passed the same empty, "0" and
			// "null" test.
			if(!(sFromCityID.equals("") || sFromCityID.toLowerCase().equals("0") || sFromCityID.toLowerCase().equals("null"))){
				txtFromCity.setText(sFromCity);
			}
			if(!(sCosignerAccountId.equals("") || sCosignerAccountId.toLowerCase().equals("0") || sCosignerAccountId.toLowerCase().equals("null"))){
				txtConsiger.setText(sCosignerAccountName);
			}
			if(!(sConsigneeAccountId.equals("") || sConsigneeAccountId.toLowerCase().equals("0") || sConsigneeAccountId.toLowerCase().equals("null"))){
				txtConsignee.setText(sConsigneeAccountName);
			}
			// This static view on FullLoadMain is hidden only after the defaults are applied.
			FullLoadMain.layProgress.setVisibility(View.GONE);
			
		}
	}
}
