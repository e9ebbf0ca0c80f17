/*
 * Builds one tab of the LR entry screen and fills it once, the first time the tab becomes visible.
 * The visibility callback runs callFirst a little later, and callFirst then does three things in
 * order. It binds every view from the inflated root and wires the pickers and spinners. It calls
 * setData, which fills the spinners and preselects center, from city and default parties from JSON
 * lists cached in the session. Last, it starts FirstAsync, which fetches user-defined fields from
 * a service and shows up to eight of them. Pickers run as activities through the host
 * LREntry_Main, and tax results go into that activity's static fields before its GSTCal runs.
 */
package com.norvaro.transport;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rout_Fragment extends Fragment implements TextWatcher {


    /**
     * Root view set in onCreateView; callFirst finds every child through it, so callFirst must not
     * run before onCreateView has returned.
     */
    View v;

    /**
     * Spinner labels rebuilt by setData on each call; a spinner position indexes straight into
     * these lists.
     */
    ArrayList<String> FreightBy_Array = new ArrayList<>();
    ArrayList<String> Delivery_Array = new ArrayList<>();

    /**
     * Row containers for the form. The eight layUFO rows start hidden in callFirst, and FirstAsync
     * shows one row for each extra field it receives.
     */
    RelativeLayout layCenter,layVehicleNo,layFromCity,layToCity,layConsigner,layConsignee,layBillAccount,layUFO1,layUFO2,layUFO3,layUFO4,layUFO5,layUFO6,layUFO7,layUFO8;
    TextView txtCenter,txtVehicleNo,txtFromCity,txtToCity,txtConsigner,txtConsignee,txtBillAccount,txtUFO1,txtUFO2,txtUFO3,txtUFO4,txtUFO5,txtUFO6,txtUFO7,txtUFO8;
    /**
     * Free-text name entries, shown by checkAccount only when the chosen party is the self account
     * from setup.
     */
    AppCompatEditText edConsigner,edConsignee;
    EditText edUFO1,edUFO2,edUFO3,edUFO4,edUFO5,edUFO6,edUFO7,edUFO8;

    /**
     * Consigner details filled by setData from the default account; checkAccount compares
     * sCosignerAccountId with the self account to choose between the picked name and free text.
     */
    String sCosignerAccountId = "",sCosignerAccountName = "",sCosignerAddress = "",sCosignercity = "",sCosignerMobile = "",sCosignerGSTNo = "";
    /**
     * Consignee details, filled and checked the same way as the consigner set above, from the
     * second default account ID.
     */
    String sConsigneeAccountId = "",sConsigneeAccountName = "",sConsigneeAddress = "",sConsigneecity = "",sConsigneeMobile = "",sConsigneeGSTNo = "";
    String sBillAccountId = "",sBillAccountName = "",sBillAddress = "",sBillcity = "",sBillMobile = "",sBillGSTNo = "";
    String sToCityID = "",sToCity = "";
    /**
     * From-city selection, preset by setData from the session city ID when that ID is set and
     * found in the cached city list.
     */
    String sFromCityID = "",sFromCity = "";

    /**
     * Containers wrapping edConsigner and edConsignee; checkAccount toggles their visibility.
     */
    LinearLayout layedConsigner,layedConsignee;

    /**
     * Formats with at most two decimals and no padding, for example 3.14159 gives "3.14" and 5.0
     * gives "5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");

    Spinner spnFreightBy,spnDelivery,spnLRType;

    /**
     * Center details copied from the center list entry that matches the login center; sManualLrNo
     * decides the flag passed by callLRDialog.
     */
    String sCenterId = "",sCenterName = "",sManualLrNo = "",sDublicateLrNo = "",sNonEditableLrNo = "",sTruckID = "",sTruckNo = "";

    /**
     * Makes the delayed setup in setUserVisibleHint run only once, even if the tab is hidden and
     * shown again.
     */
    boolean isFirstView = true;

    /**
     * LR type records and their names, kept in the same order so that spinner position k maps to
     * record k for getTax.
     */
    ArrayList<HashMap<String, String>> LR_Type_Array = new ArrayList<>();
    ArrayList<String> LR_Type_Name_Array = new ArrayList<>();

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        // The flag is cleared before posting, so a second visibility change during the 100 ms
        // delay does not schedule a second setup. The isAdded check skips setup if the fragment
        // was detached while waiting. The host's progress overlay is hidden only after callFirst
        // finishes.
        super.setUserVisibleHint(isFragmentVisible_);
        if (isFragmentVisible_ && isFirstView) {
            isFirstView = false;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isAdded()) return;
                    callFirst();
                    LREntry_Main.layProgress.setVisibility(View.GONE);
                }
            }, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_rout, container, false);


        return v;
    }

    /**
     * Cancels the current task unless it is already cancelled, then hands a new FirstAsync to
     * MyAsync.callAsync. It reads firstAsync, so callFirst must have created one first.
     */
    public void callFirstAsync()
    {
        if (!firstAsync.isCancelled()) {
            firstAsync.cancel(true);
        }
        firstAsync = (FirstAsync) new FirstAsync();
        MyAsync.callAsync(firstAsync);
    }
    public void callLRDialog()
    {
        // The manual LR flag counts as set for "true" in any letter case or for "1"; for example
        // "True" passes true to the activity's dialog, while "0" or "" passes false.
        if (sManualLrNo.toLowerCase().equals("true") || sManualLrNo.equals("1")) {

            ((LREntry_Main) getActivity()).callLRDialog(true);
        } else {
            ((LREntry_Main) getActivity()).callLRDialog(false);


        }
    }
    /**
     * Resets the IGST rate for the LR type, then takes it from the first tax group whose
     * TaxGroupId matches. The map must contain TaxGroupId or the comparison throws. With no match,
     * an unparsable or missing value, or a value of 0 or less, the rate stays 0.
     */
    public void getTax(HashMap<String,String> hashMap) {
        // Cleared first, so the rate of the previously selected LR type never carries over when
        // the new type has no matching group.
        LREntry_Main.fLRTypeIGST = 0;
        Log.e("Tax Map 1","-"+hashMap.toString());

        Log.e("Tax ID1","-"+hashMap.get("TaxGroupId"));

        // Tax groups come from the session JSON under the "ECOUNT" array. Only the first group
        // whose ID matches is used, because of the break below.
        ArrayList<HashMap<String, String>> TaxArray = GetJsonData.getData(MySession.getTaxGroupMaster(getActivity()), "ECOUNT");
        for (int k = 0; k < TaxArray.size(); k++) {
            HashMap<String, String> map = TaxArray.get(k);

            Log.e("Tax ID2","-"+map.get("TaxGroupId"));

            if (hashMap.get("TaxGroupId").equals(map.get("TaxGroupId"))) {
                float igst = 0;

                Log.e("Tax Map 2","-"+map.toString());

                try {
                    igst = Float.parseFloat(map.get("IGST"));

                } catch (NumberFormatException | NullPointerException e) {
                    e.printStackTrace();
                }

                if (igst > 0) {
                    LREntry_Main.fLRTypeIGST = igst;

                }
                break;
            }

        }

        // The activity flag is set before GSTCal, so that the recalculation runs with the new IGST
        // rate and the flag both in place.
        LREntry_Main.isAutoChange = true;
        ((LREntry_Main)getActivity()).GSTCal();
    }

    /**
     * iType 0 checks both parties, 1 only the consigner, 2 only the consignee, and any other value
     * does nothing. A party whose account ID equals a non-empty, non-"null" self account gets its
     * free-text entry shown. That entry is cleared unless a party is being viewed or updated.
     * Otherwise the entry is hidden and set to the picked account's name. The case-insensitive
     * check means "NULL" also counts as unset.
     */
    public void checkAccount(int iType) {

        String sSelfAccountId = MySession.getSetupResultKey(getActivity(), "SelfAccountId");

        Log.e("sSelfAccount", "-" + sSelfAccountId);

        Log.e("sCosignerAccountId", "-" + sCosignerAccountId);
        Log.e("sConsigneeAccountId", "-" + sConsigneeAccountId);


        if(iType==0)
        {
            if (sSelfAccountId.equals(sCosignerAccountId) && !sSelfAccountId.equals("") && !sSelfAccountId.toLowerCase().equals("null")) {
                layedConsigner.setVisibility(View.VISIBLE);

                if (!LREntry_Main.isViewParty && !LREntry_Main.isUpdateParty) {
                    edConsigner.setText("");
                }

            } else {
                layedConsigner.setVisibility(View.GONE);

                  edConsigner.setText(sCosignerAccountName);
            }

            if (sSelfAccountId.equals(sConsigneeAccountId) && !sSelfAccountId.equals("") && !sSelfAccountId.toLowerCase().equals("null")) {
                layedConsignee.setVisibility(View.VISIBLE);

                if (!LREntry_Main.isViewParty && !LREntry_Main.isUpdateParty) {
                    edConsignee.setText("");
                }

            } else {
                layedConsignee.setVisibility(View.GONE);

                edConsignee.setText(sConsigneeAccountName);

            }
        }
        else if(iType==1)
        {
            // Same test as iType 0 for the consigner alone, with focus moved into the shown entry
            // so the user can type the name at once.
            if (sSelfAccountId.equals(sCosignerAccountId) && !sSelfAccountId.equals("") && !sSelfAccountId.toLowerCase().equals("null")) {
                layedConsigner.setVisibility(View.VISIBLE);

                if (!LREntry_Main.isViewParty && !LREntry_Main.isUpdateParty) {
                    edConsigner.setText("");
                    edConsigner.requestFocus();
                }

            } else {
                layedConsigner.setVisibility(View.GONE);

                edConsigner.setText(sCosignerAccountName);
            }
        }
        else if(iType==2)
        {
            // Consignee-only variant of the iType 1 branch, with the same focus request.
            if (sSelfAccountId.equals(sConsigneeAccountId) && !sSelfAccountId.equals("") && !sSelfAccountId.toLowerCase().equals("null")) {
                layedConsignee.setVisibility(View.VISIBLE);

                if (!LREntry_Main.isViewParty && !LREntry_Main.isUpdateParty) {
                    edConsignee.setText("");
                    edConsignee.requestFocus();
                }

            } else {
                layedConsignee.setVisibility(View.GONE);

                edConsignee.setText(sConsigneeAccountName);

            }
        }
    }


    public void setData() {

        // All eight extra-field entries are emptied before setup, so values typed during an
        // earlier run do not stay.
        edUFO1.setText("");
        edUFO2.setText("");
        edUFO3.setText("");
        edUFO4.setText("");
        edUFO5.setText("");
        edUFO6.setText("");
        edUFO7.setText("");
        edUFO8.setText("");

        try {

            // A new name list is built and handed to a new adapter. Any exception here is caught
            // below, so the rest of setData still runs.
            LR_Type_Name_Array = new ArrayList<>();
            LR_Type_Array = GetJsonData.getData(MySession.getLRTypeResult(getActivity()), "ECOUNT");

            for (int k = 0; k < LR_Type_Array.size(); k++) {
                HashMap<String, String> map = LR_Type_Array.get(k);
                LR_Type_Name_Array.add(map.get("LrType"));

            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, LR_Type_Name_Array);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnLRType.setAdapter(adapter);

            // Tax for the first LR type is applied right away, matching the spinner's initial
            // first item; with no LR types the IGST rate is left unchanged.
            if(LR_Type_Array.size()>0) {
                HashMap<String, String> map = LR_Type_Array.get(0);
                getTax(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("SetData", "-Call");
        Log.e("SetData", "-0---" + ConvertDate.getCurrendDateTime());

        String defaultFreightBy = MySession.getVouSetupResultKey(getActivity(),"19","FreightBy");
        String defaultDelivery = MySession.getVouSetupResultKey(getActivity(),"19","Delivery");

        String isVehicleNoRequired = MySession.getVouSetupResultKey(getActivity(),"19","VehicleRequired");

        // The vehicle row is shown for "1" or for "true" in any case, and hidden for anything
        // else, including an empty value.
        if(isVehicleNoRequired.equals("1") || isVehicleNoRequired.toLowerCase().equals("true")) {
            layVehicleNo.setVisibility(View.VISIBLE);
        }
        else
        {
            layVehicleNo.setVisibility(View.GONE);
        }

        Log.e("SetData", "-1---" + ConvertDate.getCurrendDateTime());
        Log.e("defaultFreightBy", "-" + defaultFreightBy);
        Log.e("defaultDelivery", "-" + defaultDelivery);

        // The order is fixed; the spinner reports positions into this list.
        FreightBy_Array = new ArrayList<>();
        FreightBy_Array.add("To Pay");
        FreightBy_Array.add("Paid");
        FreightBy_Array.add("TBB");
        FreightBy_Array.add("Consignor");
        FreightBy_Array.add("Consignee");
        FreightBy_Array.add("FOC");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, FreightBy_Array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnFreightBy.setAdapter(adapter);

        // The default is matched exactly and case-sensitively. For example, a default of "Paid"
        // selects position 1; "paid" matches nothing, and the spinner stays on its first item.
        for (int k = 0; k < FreightBy_Array.size(); k++) {

            if (defaultFreightBy.equals(FreightBy_Array.get(k))) {
                spnFreightBy.setSelection(k);
                break;
            }
        }


        Log.e("SetData", "-2---" + ConvertDate.getCurrendDateTime());

        Delivery_Array = new ArrayList<>();
        Delivery_Array.add("Godown");
        Delivery_Array.add("DOOR");


        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, Delivery_Array);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDelivery.setAdapter(adapter2);

        for (int k = 0; k < Delivery_Array.size(); k++) {

            // The same exact match as for freight-by: "DOOR" selects position 1, but "Door" leaves
            // the spinner on "Godown".
            if (defaultDelivery.equals(Delivery_Array.get(k))) {
                spnDelivery.setSelection(k);
                break;
            }
        }

        Log.e("SetData", "-3---" + ConvertDate.getCurrendDateTime());

        try {

            String isCenterRequired = MySession.getVouSetupResultKey(getActivity(), "19", "CenterRequired");
            Log.e("isCenterRequired", "-" + isCenterRequired);

            if(isCenterRequired.equals("1") || isCenterRequired.toLowerCase().equals("true")) {

                layCenter.setVisibility(View.VISIBLE);

                String sCenter = MySession.getLoginResultKey(getActivity(), "CenterId");
                Log.e("sCenter", "-" + sCenter);

                // A login center of "", "0" or "null" means no fixed center. When a center is set,
                // the lookup fills the center fields from the matching entry. callLRDialog and the
                // label update run even if no entry matched, and then they use whatever the fields
                // held before.
                if (!sCenter.equals("") && !sCenter.toLowerCase().equals("0") && !sCenter.toLowerCase().equals("null")) {

                    JSONObject mainObject = new JSONObject(MySession.getCenterList(getActivity()));
                    if (mainObject.has("ECOUNT")) {
                        JSONArray jsonArray = mainObject.getJSONArray("ECOUNT");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (sCenter.equals(jsonObject.getString(CenterList.Key_CenterId))) {
                                sCenterId = jsonObject.getString(CenterList.Key_CenterId);
                                sCenterName = jsonObject.getString(CenterList.Key_CenterName);
                                sManualLrNo = jsonObject.getString(CenterList.Key_ManualLrNo);
                                sDublicateLrNo = jsonObject.getString(CenterList.Key_DublicateLrNo);
                                sNonEditableLrNo = jsonObject.getString(CenterList.Key_NonEditableLrNo);
                                break;
                            }
                        }
                    }

                    callLRDialog();
                    txtCenter.setText(sCenterName);

                } else {

                    // Without a fixed center the row becomes a picker; CenterList returns through
                    // the activity's result handling with RequestCodeCenter.
                    layCenter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent mainIntent = new Intent(getActivity(), CenterList.class);
                            getActivity().startActivityForResult(mainIntent, LREntry_Main.RequestCodeCenter);
                        }
                    });

                }
            }
            else
            {
                layCenter.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("SetData", "-4---" + ConvertDate.getCurrendDateTime());

        try {

            String sCity = MySession.getCityID(getActivity());
            Log.e("sCity", "-" + sCity);

            // Same pattern as the center: a session city of "", "0" or "null" leaves the from-city
            // empty, and otherwise it is looked up by ID in the cached city list.
            if (!sCity.equals("") && !sCity.toLowerCase().equals("0") && !sCity.toLowerCase().equals("null")) {

                JSONObject mainObject = new JSONObject(MySession.getCityList(getActivity()));
                if (mainObject.has("ECOUNT")) {
                    JSONArray jsonArray = mainObject.getJSONArray("ECOUNT");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (sCity.equals(jsonObject.getString(City_List.Key_cityid))) {
                            sFromCityID = jsonObject.getString(City_List.Key_cityid);
                            sFromCity = jsonObject.getString(City_List.Key_city);
                            break;
                        }
                    }
                }
                txtFromCity.setText(sFromCity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Log.e("SetData", "-5---" + ConvertDate.getCurrendDateTime());

        try {

            // The "" + prefix turns a null setup value into the string "null", which the checks
            // below then treat as not configured.
            String sDiffAccountId = "" + MySession.getVouSetupResultKey(getActivity(), "19", "DiffAccountId");
            String sDiffAccountId2 = "" + MySession.getVouSetupResultKey(getActivity(), "19", "DiffAccountId2");

            String isBillAccount = "" + MySession.getVouSetupResultKey(getActivity(), "19", "BillAccountReq");


            if (isBillAccount.toLowerCase().equals("true") || isBillAccount.equals("1")) {
                layBillAccount.setVisibility(View.VISIBLE);
            } else {
                layBillAccount.setVisibility(View.GONE);
            }


            Log.e("sDiffAccountId", "-" + sDiffAccountId);
            Log.e("sDiffAccountId2", "-" + sDiffAccountId2);

            // A party counts as already resolved when no default account is configured for it
            boolean isConsigner = false, isConsignee = false;
            boolean isFetchAccountDetail=false;

            // A party with no default account ID counts as already resolved. For example, if only
            // the consigner ID is set, isConsignee starts true, and the loop below stops as soon
            // as the consigner entry is found.
            if (!sDiffAccountId.equals("") && !sDiffAccountId.equals("0") && !sDiffAccountId.equals("null")) {
                isFetchAccountDetail = true;
            }else{
                isConsigner = true;
            }
            if (!sDiffAccountId2.equals("") && !sDiffAccountId2.equals("0") && !sDiffAccountId2.equals("null")) {
                isFetchAccountDetail = true;
            }else{
                isConsignee = true;
            }

            if (isFetchAccountDetail) {
                JSONObject mainObject = new JSONObject(MySession.getClientsList(getActivity()));

                if (mainObject.has("ECOUNT")) {
                    JSONArray jsonArray = mainObject.getJSONArray("ECOUNT");

                    // One pass over the client list fills both parties; the loop ends early once
                    // each configured ID has been matched.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        if ((sDiffAccountId.equals(jsonObject.getString(Clients_List.Key_AccountId)))) {
                            sCosignerAccountId = jsonObject.getString(Clients_List.Key_AccountId);
                            sCosignerAccountName = jsonObject.getString(Clients_List.Key_AccountName);
                            sCosignerGSTNo = jsonObject.getString(Clients_List.Key_GSTNO);

                            sCosignerAddress = jsonObject.getString(Clients_List.Key_Address);
                            sCosignercity = jsonObject.getString(Clients_List.Key_city);
                            sCosignerMobile = jsonObject.getString(Clients_List.Key_Mobile);

                            txtConsigner.setText(sCosignerAccountName);

                            isConsigner = true;
                        }

                        if ((sDiffAccountId2.equals(jsonObject.getString(Clients_List.Key_AccountId)))) {
                            sConsigneeAccountId = jsonObject.getString(Clients_List.Key_AccountId);
                            sConsigneeAccountName = jsonObject.getString(Clients_List.Key_AccountName);
                            sConsigneeGSTNo = jsonObject.getString(Clients_List.Key_GSTNO);

                            sConsigneeAddress = jsonObject.getString(Clients_List.Key_Address);
                            sConsigneecity = jsonObject.getString(Clients_List.Key_city);
                            sConsigneeMobile = jsonObject.getString(Clients_List.Key_Mobile);

                            txtConsignee.setText(sConsigneeAccountName);

                            isConsignee = true;
                        }
                        if (isConsigner && isConsignee) {
                            break;
                        }
                    }
                    // Runs whenever the list has an "ECOUNT" array, even if neither ID matched, so
                    // the free-text rows reflect the current account IDs.
                    checkAccount(0);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("SetData", "-6---" + ConvertDate.getCurrendDateTime());
        Log.e("SetData", "-Finish");

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Fetches the user-defined field rows off the main thread and sorts them by Position.
     * onPostExecute then fills the eight fixed UFO slots on the main thread.
     */
    private class FirstAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the list of shown entries is
            // reset before onPostExecute adds to it again.
            UFO_EditTExt_Array = new ArrayList<>();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // The request holds the BID from the session and the page name "lrentry". The
                // list's string form is sent to procedure sqlspA_GetUFO through GetDataFromSVC.
                List p = new ArrayList<>();
                p.add(OB.SetData("BID", MySession.getBID(getActivity())));
                p.add(OB.SetData("PageName","lrentry"));

                Log.e("UFO  P","-"+p.toString());

                String sResult = GetDataFromSVC.GetData(getActivity(), "ED", p.toString(), "sqlspA_GetUFO");
                Log.e("UFO  R", "-" + sResult);

                ArrayList<HashMap<String, String>> UFOArray = new ArrayList<>();
                UFOArray = GetJsonData.getData(sResult,"ECOUNT");

                for (int k = 0; k < UFOArray.size(); k++) {

                    String s = UFOArray.get(k).get(Key_FieldTitle);
                    String s2 = UFOArray.get(k).get(Key_Position);
                    String s3 = "";
                    try {
                        // The "" + prefix turns a missing ColumnFor into "null", which never
                        // equals "Auto Selection", so such rows go to the extra fields.
                        s3 = "" + UFOArray.get(k).get(Key_ColumnFor);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    Log.e("UFO  s","-"+s);
                    Log.e("UFO  s2","-"+s2);

                    // "Only Equation" rows go to the equation list. "Middle" rows become extra
                    // fields unless marked "Auto Selection". Rows with any other Position are
                    // dropped. A row without Position throws, and the outer catch then skips the
                    // rows after it.
                    if (s2.equals("Only Equation")) {

                        UFO_Equation_Array.add(UFOArray.get(k));

                    } else if (s2.equals("Middle")) {
                        if (s3.equals("Auto Selection")) {

                        } else {
                            UFO_ExtraField_Array.add(UFOArray.get(k));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {

            for(int k=0;k<UFO_ExtraField_Array.size();k++)
            {
                // Row k fills slot k+1, so only the first eight extra fields get a slot. For a
                // title "Weight", the label reads "Weight:-" and the hint reads "Weight". The
                // field name is stored as the entry's tag so that its value can be matched to its
                // column later.
                String FieldTitleTag =  UFO_ExtraField_Array.get(k).get(Key_FieldTitle)+":-";
                String HintText =  UFO_ExtraField_Array.get(k).get(Key_FieldTitle);
                String sFieldType =  UFO_ExtraField_Array.get(k).get(Key_FieldType);
                String UFONameTag =  UFO_ExtraField_Array.get(k).get(Key_FieldName);

                if(k==0)
                {
                    layUFO1.setVisibility(View.VISIBLE);
                    txtUFO1.setText(FieldTitleTag);
                    edUFO1.setHint(HintText);
                    edUFO1.setTag(UFONameTag);


                    // "numeric" in any case switches to the phone keypad and accepts only digits
                    // and a dot; other field types keep the layout's input type.
                    if (sFieldType.toLowerCase().equals("numeric")) {

                        edUFO1.setInputType(InputType.TYPE_CLASS_PHONE);
                        edUFO1.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

                    }

                    // Entries are appended in slot order, so UFO_EditTExt_Array index k lines up
                    // with UFO_ExtraField_Array index k.
                    UFO_EditTExt_Array.add(edUFO1);
                }
                else if(k==1) {
                    layUFO2.setVisibility(View.VISIBLE);
                    txtUFO2.setText(FieldTitleTag);
                    edUFO2.setHint(HintText);
                    edUFO2.setTag(UFONameTag);

                    if (sFieldType.toLowerCase().equals("numeric")) {

                        edUFO2.setInputType(InputType.TYPE_CLASS_PHONE);
                        edUFO2.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

                    }
                    UFO_EditTExt_Array.add(edUFO2);
                }
                else if(k==2)
                {
                    layUFO3.setVisibility(View.VISIBLE);
                    txtUFO3.setText(FieldTitleTag);
                    edUFO3.setHint(HintText);
                    edUFO3.setTag(UFONameTag);

                    if (sFieldType.toLowerCase().equals("numeric")) {

                        edUFO3.setInputType(InputType.TYPE_CLASS_PHONE);
                        edUFO3.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

                    }
                    UFO_EditTExt_Array.add(edUFO3);
                }
                else if(k==3)
                {
                    layUFO4.setVisibility(View.VISIBLE);
                    txtUFO4.setText(FieldTitleTag);
                    edUFO4.setHint(HintText);
                    edUFO4.setTag(UFONameTag);

                    if (sFieldType.toLowerCase().equals("numeric")) {

                        edUFO4.setInputType(InputType.TYPE_CLASS_PHONE);
                        edUFO4.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

                    }
                    UFO_EditTExt_Array.add(edUFO4);
                }
                else if(k==4)
                {
                    layUFO5.setVisibility(View.VISIBLE);
                    txtUFO5.setText(FieldTitleTag);
                    edUFO5.setHint(HintText);
                    edUFO5.setTag(UFONameTag);

                    if (sFieldType.toLowerCase().equals("numeric")) {

                        edUFO5.setInputType(InputType.TYPE_CLASS_PHONE);
                        edUFO5.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

                    }
                    UFO_EditTExt_Array.add(edUFO5);
                }
                else if(k==5)
                {
                    layUFO6.setVisibility(View.VISIBLE);
                    txtUFO6.setText(FieldTitleTag);
                    edUFO6.setHint(HintText);
                    edUFO6.setTag(UFONameTag);

                    if (sFieldType.toLowerCase().equals("numeric")) {

                        edUFO6.setInputType(InputType.TYPE_CLASS_PHONE);
                        edUFO6.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

                    }
                    UFO_EditTExt_Array.add(edUFO6);
                }
                else if(k==6)
                {
                    layUFO7.setVisibility(View.VISIBLE);
                    txtUFO7.setText(FieldTitleTag);
                    edUFO7.setHint(HintText);
                    edUFO7.setTag(UFONameTag);

                    if (sFieldType.toLowerCase().equals("numeric")) {

                        edUFO7.setInputType(InputType.TYPE_CLASS_PHONE);
                        edUFO7.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

                    }
                    UFO_EditTExt_Array.add(edUFO7);
                }
                else if(k==7)
                {
                    layUFO8.setVisibility(View.VISIBLE);
                    txtUFO8.setText(FieldTitleTag);
                    edUFO8.setHint(HintText);
                    edUFO8.setTag(UFONameTag);

                    if (sFieldType.toLowerCase().equals("numeric")) {

                        edUFO8.setInputType(InputType.TYPE_CLASS_PHONE);
                        edUFO8.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

                    }
                    UFO_EditTExt_Array.add(edUFO8);
                }
            }
        }
    }
    /**
     * Created in callFirst and replaced by callFirstAsync whenever the fetch is restarted.
     */
    FirstAsync firstAsync;

    /**
     * Views are bound and the optional rows hidden before anything reads them. Listeners are
     * attached before setData sets the adapters. setData runs before the async fetch, because it
     * clears the UFO entries that the fetch later labels.
     */
    public void callFirst() {
        firstAsync = new FirstAsync();
        spnLRType = v.findViewById(R.id.spnLRType);
        spnFreightBy = v.findViewById(R.id.spnFreightBy);
        spnDelivery = v.findViewById(R.id.spnDelivery);

        layCenter = v.findViewById(R.id.layCenter);
        layVehicleNo = v.findViewById(R.id.layVehicleNo);
        layFromCity = v.findViewById(R.id.layFromCity);
        layToCity = v.findViewById(R.id.layToCity);
        layConsigner = v.findViewById(R.id.layConsigner);
        layConsignee = v.findViewById(R.id.layConsignee);
        layBillAccount = v.findViewById(R.id.layBillAccount);

        txtCenter = v.findViewById(R.id.txtCenter);
        txtVehicleNo = v.findViewById(R.id.txtVehicleNo);
        txtFromCity = v.findViewById(R.id.txtFromCity);
        txtToCity = v.findViewById(R.id.txtToCity);
        txtConsigner = v.findViewById(R.id.txtConsigner);
        txtConsignee = v.findViewById(R.id.txtConsignee);
        txtBillAccount = v.findViewById(R.id.txtBillAccount);

        edConsigner = v.findViewById(R.id.edConsigner);
        edConsignee = v.findViewById(R.id.edConsignee);

        layedConsigner = v.findViewById(R.id.layedConsigner);
        layedConsignee = v.findViewById(R.id.layedConsignee);

        // The free-text party rows start hidden; checkAccount decides later whether to show them.
        layedConsigner.setVisibility(View.GONE);
        layedConsignee.setVisibility(View.GONE);


        layVehicleNo.setVisibility(View.GONE);

        layUFO1 = v.findViewById(R.id.layUFO1);
        txtUFO1 = v.findViewById(R.id.txtUFO1);
        edUFO1 = v.findViewById(R.id.edUFO1);

        layUFO2 = v.findViewById(R.id.layUFO2);
        txtUFO2 = v.findViewById(R.id.txtUFO2);
        edUFO2 = v.findViewById(R.id.edUFO2);

        layUFO3 = v.findViewById(R.id.layUFO3);
        txtUFO3 = v.findViewById(R.id.txtUFO3);
        edUFO3 = v.findViewById(R.id.edUFO3);

        layUFO4 = v.findViewById(R.id.layUFO4);
        txtUFO4 = v.findViewById(R.id.txtUFO4);
        edUFO4 = v.findViewById(R.id.edUFO4);

        layUFO5 = v.findViewById(R.id.layUFO5);
        txtUFO5 = v.findViewById(R.id.txtUFO5);
        edUFO5 = v.findViewById(R.id.edUFO5);

        layUFO6 = v.findViewById(R.id.layUFO6);
        txtUFO6 = v.findViewById(R.id.txtUFO6);
        edUFO6 = v.findViewById(R.id.edUFO6);

        layUFO7 = v.findViewById(R.id.layUFO7);
        txtUFO7 = v.findViewById(R.id.txtUFO7);
        edUFO7 = v.findViewById(R.id.edUFO7);

        layUFO8 = v.findViewById(R.id.layUFO8);
        txtUFO8 = v.findViewById(R.id.txtUFO8);
        edUFO8 = v.findViewById(R.id.edUFO8);

        // All eight extra-field rows start hidden; FirstAsync shows only as many as the service
        // returns, up to eight.
        layUFO1.setVisibility(View.GONE);
        layUFO2.setVisibility(View.GONE);
        layUFO3.setVisibility(View.GONE);
        layUFO4.setVisibility(View.GONE);
        layUFO5.setVisibility(View.GONE);
        layUFO6.setVisibility(View.GONE);
        layUFO7.setVisibility(View.GONE);
        layUFO8.setVisibility(View.GONE);

        // The fragment listens to every extra-field entry through its own TextWatcher methods.
        edUFO1.addTextChangedListener(this);
        edUFO2.addTextChangedListener(this);
        edUFO3.addTextChangedListener(this);
        edUFO4.addTextChangedListener(this);
        edUFO5.addTextChangedListener(this);
        edUFO6.addTextChangedListener(this);
        edUFO7.addTextChangedListener(this);
        edUFO8.addTextChangedListener(this);

        layConsignee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static SaveAccount fields configure Clients_List before it starts:
                // accountType 2 with RequestCodeConsignee here, 3 with RequestCodeCosigner and 1
                // with RequestCodeBillAccount below.
                SaveAccount.sSelectedAccountName = "sundry debtors";
                SaveAccount.accountType = 2;
                SaveAccount.isAllAccount = false;
                Intent mainIntent = new Intent(getActivity(), Clients_List.class);
                getActivity().startActivityForResult(mainIntent, LREntry_Main.RequestCodeConsignee);
            }
        });
        layConsigner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveAccount.sSelectedAccountName = "sundry debtors";
                SaveAccount.accountType = 3;
                SaveAccount.isAllAccount = false;
                Intent mainIntent = new Intent(getActivity(), Clients_List.class);
                getActivity().startActivityForResult(mainIntent, LREntry_Main.RequestCodeCosigner);
            }
        });
        layBillAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveAccount.sSelectedAccountName = "sundry debtors";
                SaveAccount.accountType = 1;
                SaveAccount.isAllAccount = false;
                Intent mainIntent = new Intent(getActivity(), Clients_List.class);
                getActivity().startActivityForResult(mainIntent, LREntry_Main.RequestCodeBillAccount);
            }
        });

        // Truck and city pickers return through the host activity's result handling, each told
        // apart by its own request code.
        layVehicleNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(getActivity(), TruckList.class);
                getActivity().startActivityForResult(mainIntent, LREntry_Main.RequestCodeTruck);
            }
        });

        layFromCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(getActivity(), City_List.class);
                getActivity().startActivityForResult(mainIntent, LREntry_Main.RequestCodeFromCity);
            }
        });
        layToCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From city and to city share City_List; only the request code tells the activity
                // which field to fill.
                Intent mainIntent = new Intent(getActivity(), City_List.class);
                getActivity().startActivityForResult(mainIntent, LREntry_Main.RequestCodeToCity);
            }
        });

        spnFreightBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Any freight-by change reruns the activity's GST calculation.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((LREntry_Main)getActivity()).GSTCal();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnLRType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The position indexes LR_Type_Array directly, which relies on the names list having
            // been built in the same order in setData.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                HashMap<String,String>map = LR_Type_Array.get(position);
                getTax(map);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setData();

        // Focus goes to the edTemp view, so none of the visible inputs above start out focused.
        EditText edChecker = v.findViewById(R.id.edTemp);
        edChecker.requestFocus();


        // Started last, after setData has cleared the UFO entries and the layout rows are bound.
        callFirstAsync();

    }

    /**
     * Rows with Position "Only Equation", collected by FirstAsync.
     */
    ArrayList<HashMap<String,String>> UFO_Equation_Array = new ArrayList<>();

    // Column keys of the sqlspA_GetUFO result
    public static String Key_FieldTitle="FieldTitle",Key_Position="Position",Key_PreEquation="PreEquation",Key_FieldName="FieldName",Key_ColumnFor="ColumnFor",Key_FieldType="FieldType";
    /**
     * Extra-field entries that are shown, in slot order, filled in onPostExecute.
     */
    ArrayList<EditText> UFO_EditTExt_Array = new ArrayList<>();
    /**
     * "Middle" rows not marked "Auto Selection", in server order; only the first eight get a slot
     * on screen.
     */
    ArrayList<HashMap<String,String>> UFO_ExtraField_Array = new ArrayList<>();



}
