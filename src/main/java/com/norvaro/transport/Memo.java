/*
 * Builds a transport memo on one screen from a list of LR rows and sends it to the server, either
 * as a new memo, as an edit of a stored one (extra TYPE "1") or read-only (TYPE "2"). LR rows
 * arrive from a typed LR number through LRAsync, from the LRMemoList screen, or from a stored memo
 * through UpdateDataAsync, and all of them land in the static LRArray. calculateLR then rebuilds
 * every total, the '#'-joined LR ids and the ','-joined LR numbers from that list. Picker screens
 * return branch, vehicle, driver, agent and cash/bank choices through onActivityResult into plain
 * string fields. save() checks the input and starts SaveAsync, which reads those activity fields
 * on a background thread. calculateLR and the field reads in save() must therefore run before the
 * task starts.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.ExpandableHeightListView;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.LogHelper;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each picker choice is held as strings, with an empty string meaning not yet chosen. Sums are
 * kept as floats and rebuilt as a whole, never changed row by row.
 */
public class Memo extends AppCompatActivity {
    ExpandableHeightListView heightListView;
    LRAsync lrAsync;
    SaveAsync saveAsync;
    ImageView imgLRAdd;
    LinearLayout layGetLR, layLRList, laySave, laySavePreview, layBottom;
    TextView txtMemoDate,
            txtToBranch,
            txtVehicle,
            txtDriver,
            txtAdvanceDriver,
            txtAgent,
            txtCashBank,

            txtItem,
            txtTotalArticle,
            txtTotalWeight,
            txtTotalFreight,
            txtToPay,
            txtPaid,
            txtTBB,
            txtBalance;
    EditText edLRNumber,
            edMemoNumber,
            edAdvanceDriver,
            edTruckKm,
            edWeight,
            edNotes,
            edHire,
            edAdvanced
    ;
    RelativeLayout layMemoDate,
            layVehicle,
            layToBranch,
            layDriver,
            layAgent,
            layCashBank;

    /**
     * Copies of the edit-field text, taken in save() and calculate() so the background save task
     * reads fixed values rather than the views.
     */
    String sMemoNumber = "", sAdvanceDriver = "", sTruckKm = "", sWeight = "", sNotes = "", sHire = "", strMemoDate = "";
    /**
     * Distinct request codes, matched in onActivityResult to tell which picker screen returned.
     * RequestCodeGetLR has no branch there; that screen's result reaches this one through onStart
     * instead.
     */
    int RequestCodeBranch = 1, RequestCodeTruck = 2, RequestCodeAgent = 3, RequestCodeDriver = 4, RequestCodeGetLR = 5, RequestBankCash = 6;
    /**
     * Filled by onActivityResult or by UpdateDataAsync. save() insists only on sBranchID; the
     * others may still be empty when sent.
     */
    String sBranchName = "", sBranchID = "", sCityID = "",
            sDriverID = "", sDriverName = "", sDriverMobile = "",
            sTruckID = "", sTruckNo = "",
            sAAccountId = "", sAAccountName = "", sAAddress = "", sAMobile = "", sAcity = "", sAGSTNO = "", sAPANNO = "",
            sBCAccountId = "", sBCAccountName = "";

    /**
     * Every map is one LR row keyed by the LRMemoList.Key_* constants. The list is static, so it
     * outlives any one screen; onCreate replaces it with a new empty list.
     */
    public static ArrayList<HashMap<String, String>> LRArray = new ArrayList<HashMap<String, String>>();

    /**
     * Prints at most two fraction digits and drops trailing zeros, so 12.50f shows as "12.5" and
     * 3.0f as "3".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");
    /**
     * Every total except fBalance is reset to zero and summed again in each calculateLR call.
     * fBalance comes only from calculate().
     */
    float fTotalFreight = 0, fTotalArticle = 0, fTotalWeight = 0, fTotalQuantity = 0,
            fTotalActualWeight = 0, fOtherCharge1 = 0, fOtherCharge2 = 0, fOtherCharge3 = 0,
            fOtherCharge4 = 0, fOtherCharge5 = 0, fOtherCharge6 = 0, fOtherCharge7 = 0,
            fOtherCharge8 = 0, fBalance = 0, fToPay = 0, fPaid = 0, fConsigner = 0, fConsignee = 0, fTBB = 0;
    /**
     * sTID holds the row ids joined with '#', and sLRMemoNo holds the LR numbers joined with ','.
     * Both are set in calculateLR and sent by SaveAsync.
     */
    String sTID = "", sLRMemoNo = "", sAdvanced = "";

    /**
     * Chosen by which save button was tapped, and read after a successful save to pick between the
     * print view and SavedDialog.
     */
    boolean isPreview = false;
    /**
     * Taken from the "ID" extra when editing or viewing. It stays empty for a new memo and is sent
     * as T_id on save.
     */
    String strUpdateID = "";
    boolean isUpdate = false, isView = false;
    /**
     * The menu row whose PageName is "memoregister". It stays empty when no such row exists, and
     * it is handed to the report screen.
     */
    HashMap<String, String> MenuMap = new HashMap<String, String>();

    LR_Memo_View_List_Adapter lr_memo_view_list_adapter;
    UpdateDataAsync updateDataAsync;
    /**
     * Set just before LRMemoList opens and cleared in onStart, so totals are rebuilt only after
     * that screen and not on every return.
     */
    boolean isRefreshLR=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memo);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);
        MyAds.fullscreen(this, false);
        TextView title = findViewById(R.id.txtTitle);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        title.setText("Memo/LHC");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imgRight = findViewById(R.id.imgRight);
        imgRight.setImageResource(R.drawable.report_icon);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills shared report state before the report screen opens, using the session
                // branch and a start and end date that are both the current moment.
                TempData.mapMenu = MenuMap;
                DrawerAction.BID = MySession.getBID(getApplicationContext());
                DrawerAction.BranchName = MySession.getBranchName(getApplicationContext());
                DrawerAction.startDate = new Date();
                DrawerAction.endDate = new Date();
                MyIntent.Goto(Memo.this, Report_Activity.class);
            }
        });

        // Starts each new memo screen with an empty list, so rows kept in the static field by an
        // earlier screen do not carry into this one.
        LRArray = new ArrayList<HashMap<String, String>>();

        edLRNumber = findViewById(R.id.edLRNumber);
        edMemoNumber = findViewById(R.id.edMemoNumber);
        edAdvanceDriver = findViewById(R.id.edAdvanceDriver);
        edTruckKm = findViewById(R.id.edTruckKm);
        edWeight = findViewById(R.id.edWeight);
        edNotes = findViewById(R.id.edNotes);
        edHire = findViewById(R.id.edHire);
        edAdvanced = findViewById(R.id.edAdvanced);

        imgLRAdd = findViewById(R.id.imgLRAdd);

        layGetLR = findViewById(R.id.layGetLR);
        layLRList = findViewById(R.id.layLRList);
        laySave = findViewById(R.id.laySave);
        laySavePreview = findViewById(R.id.laySavePreview);
        layBottom = findViewById(R.id.layBottom);
        layMemoDate = findViewById(R.id.layMemoDate);
        layVehicle = findViewById(R.id.layVehicle);
        layToBranch = findViewById(R.id.layToBranch);
        layDriver = findViewById(R.id.layDriver);
        layAgent = findViewById(R.id.layAgent);
        layCashBank = findViewById(R.id.layCashBank);

        heightListView = findViewById(R.id.heightListView);
        heightListView.setExpanded(true);
        txtMemoDate = findViewById(R.id.txtMemoDate);
        txtToBranch = findViewById(R.id.txtToBranch);
        txtVehicle = findViewById(R.id.txtVehicle);
        txtDriver = findViewById(R.id.txtDriver);
        txtAdvanceDriver = findViewById(R.id.txtAdvanceDriver);
        txtAgent = findViewById(R.id.txtAgent);
        txtCashBank = findViewById(R.id.txtCashBank);

        txtItem = findViewById(R.id.txtItem);
        txtTotalArticle = findViewById(R.id.txtTotalArticle);
        txtTotalWeight = findViewById(R.id.txtTotalWeight);
        txtTotalFreight = findViewById(R.id.txtTotalFreight);
        txtToPay = findViewById(R.id.txtToPay);
        txtPaid = findViewById(R.id.txtPaid);
        txtTBB = findViewById(R.id.txtTBB);
        txtBalance = findViewById(R.id.txtBalance);


        layLRList.setVisibility(View.GONE);

        // Placeholder tasks that are never executed. They exist so onDestroy and the call* methods
        // can call isCancelled and cancel without null checks.
        lrAsync = new LRAsync();
        saveAsync = new SaveAsync();
        updateDataAsync = new UpdateDataAsync();

        // Both values come from the same ConvertDate.isValidDate result for today. strMemoDate
        // keeps year-month-day for the server, and the label shows day-month-year.
        strMemoDate = ConvertDate.getDateToYMD(ConvertDate.isValidDate(getApplicationContext(), new Date(), ""));
        txtMemoDate.setText(ConvertDate.getDateToDMY(ConvertDate.isValidDate(getApplicationContext(), new Date(), "")));

        edLRNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter and the search key act only on key release. Returning true consumes the
                // key so the field does not handle it as well.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    // gotoLR checks that the field is not empty.
                    gotoLR();
                    return true;
                }

                return false;
            }
        });

        layMemoDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtMemoDate);
            }
        });
        layToBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker opens under its own request code. Its result is copied into fields
                // in onActivityResult, and only when it returns RESULT_OK.
                Intent i = new Intent(Memo.this, BranchList.class);
                startActivityForResult(i, RequestCodeBranch);
            }
        });
        layAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Memo.this, Agent_List.class);
                startActivityForResult(i, RequestCodeAgent);
            }
        });
        layDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Memo.this, Driver_List.class);
                startActivityForResult(i, RequestCodeDriver);
            }
        });
        layCashBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set to 0 just before the list opens, since the field is static and keeps
                // whatever value was last given to it.
                BankCash_List.typeBankCash = 0;
                Intent i = new Intent(Memo.this, BankCash_List.class);
                startActivityForResult(i, RequestBankCash);
            }
        });
        layVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Memo.this, TruckList.class);
                startActivityForResult(i, RequestCodeTruck);
            }
        });
        layGetLR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag first, so that onStart, which runs as this screen becomes visible again
                // after LRMemoList, rebuilds the totals from LRArray.
                isRefreshLR=true;
                Intent i = new Intent(Memo.this, LRMemoList.class);
                startActivityForResult(i, RequestCodeGetLR);
            }
        });
        imgLRAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLR();
            }
        });
        // Balance is recomputed after every edit of hire or advance. Calls to setText from
        // UpdateDataAsync fire these same watchers, so a loaded memo shows its balance too.
        edHire.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calculate();
            }
        });
        edAdvanced.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calculate();
            }
        });

        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPreview has to be set before save(), because SaveAsync.onPostExecute reads it
                // to choose where to go after a successful save.
                isPreview = false;
                save();

            }
        });
        laySavePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPreview = true;
                save();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // TYPE "1" loads the memo for editing, and TYPE "2" loads it read-only with the bottom
            // bar and its save buttons hidden. With no extras, a new memo is started.
            String TYPE = bundle.getString("TYPE");
            if (TYPE.equals("1")) {
                strUpdateID = bundle.getString("ID");
                isUpdate = true;
                callUpdateAsync();
            } else if (TYPE.equals("2")) {
                strUpdateID = bundle.getString("ID");
                isView = true;
                layBottom.setVisibility(View.GONE);
                callUpdateAsync();
            }
        }
        // Adds a mode prefix to the base title, giving for example "Edit Memo/LHC" when isUpdate
        // is set.
        String strMET = title.getText().toString();
        if (!isUpdate && !isView) {
            title.setText("Add " + strMET);
        } else {
            if (isUpdate) {
                title.setText("Edit " + strMET);

            } else if (isView) {
                title.setText("View " + strMET);

            }
        }

        // Scans the session menu rows and keeps the first one whose PageName is "memoregister",
        // then stops looking.
        ArrayList<HashMap<String, String>> MenuArray = GetJsonData.getData(MySession.getMenu(getApplicationContext()), "ECOUNT");
        for (int i = 0; i < MenuArray.size(); i++) {
            HashMap<String, String> MenuMap1 = MenuArray.get(i);
            if (MenuMap1.get("PageName").equals("memoregister")) {
                MenuMap = MenuMap1;
                break;
            }
        }

    }

    /**
     * "0" and an empty string are rejected with a field error. Otherwise LRAsync reads and clears
     * the field itself on the UI thread.
     */
    public void gotoLR() {
        String strLRNo = edLRNumber.getText().toString();
        if (strLRNo.equals("0") || strLRNo.equals("")) {
            edLRNumber.setError("Please LR Number");
            edLRNumber.requestFocus();
        } else {
            callLRAsync();
        }
    }

    /**
     * Balance is hire minus advance, with empty or non-numeric text counting as 0. For example,
     * hire "5000" with advance "1500.5" shows "Balance: 3499.5", and hire "5000" with advance ""
     * shows "Balance: 5000".
     */
    public void calculate() {
        sHire = edHire.getText().toString();
        sAdvanced = edAdvanced.getText().toString();
        fBalance = getFloat(sHire) - getFloat(sAdvanced);
        txtBalance.setText("Balance: " + decimalFormat.format(fBalance));
    }

    /**
     * All edit fields are read into strings here, so the background task sends the values as they
     * were at the moment of the tap. An empty memo number is sent as "0".
     */
    public void save() {
        sMemoNumber = edMemoNumber.getText().toString();
        sAdvanceDriver = edAdvanceDriver.getText().toString();
        sTruckKm = edTruckKm.getText().toString();
        sWeight = edWeight.getText().toString();
        sNotes = edNotes.getText().toString();
        sHire = edHire.getText().toString();
        sAdvanced = edAdvanced.getText().toString();
        if (sMemoNumber.equals("")) {
            sMemoNumber = "0";
        }

        // An empty LR list is checked first and the branch second. Vehicle, driver, agent and
        // cash/bank are not required for the save to start.
        if (LRArray.size() == 0) {
            ToastMsg.mToastMsg(getApplicationContext(), "!Oops no memo selected, please select a memo.", Toast.LENGTH_LONG);
        } else if (sBranchID.equals("")) {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Branch", Toast.LENGTH_LONG);
        } else {
            callSaveAsync();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Recalculate totals after returning from the LR selection list
        if(isRefreshLR){
            isRefreshLR=false;
            calculateLR();
        }

    }

    /**
     * Empty or non-numeric text gives 0 instead of an exception. For example, "12.5" gives 12.5f
     * and "abc" gives 0f.
     */
    public float getFloat(String strFloat) {
        float TempFloat = 0;
        try {
            TempFloat = Float.parseFloat(strFloat);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return TempFloat;
    }

    /**
     * Every total is zeroed first, so repeated calls over the same list give the same result
     * rather than adding up again.
     */
    public void calculateLR() {
        fTotalFreight = 0;
        fTotalArticle = 0;
        fTotalWeight = 0;
        fTotalQuantity = 0;
        fTotalActualWeight = 0;
        fToPay = 0;
        fPaid = 0;
        fConsigner = 0;
        fConsignee = 0;
        fTBB = 0;
        fOtherCharge1 = 0;
        fOtherCharge2 = 0;
        fOtherCharge3 = 0;
        fOtherCharge4 = 0;
        fOtherCharge5 = 0;
        fOtherCharge6 = 0;
        fOtherCharge7 = 0;
        fOtherCharge8 = 0;

        for (int i = 0; i < LRArray.size(); i++) {
            // Reads every numeric value of the row as text. getFloat turns any empty or
            // non-numeric text into 0.
            String sTotalFreight = LRArray.get(i).get(LRMemoList.Key_TotalFreight),
                    sTotalArticle = LRArray.get(i).get(LRMemoList.Key_TotalArticle),
                    sTotalWeight = LRArray.get(i).get(LRMemoList.Key_TotalWeight),
                    sTotalQuantity = LRArray.get(i).get(LRMemoList.Key_TotalQuantity),
                    sActualWeight = LRArray.get(i).get(LRMemoList.Key_ActualWeight),
                    sFreightBy = LRArray.get(i).get(LRMemoList.Key_FreightBy),
                    sOtherCharge1 = LRArray.get(i).get(LRMemoList.Key_OtherCharge1),
                    sOtherCharge2 = LRArray.get(i).get(LRMemoList.Key_OtherCharge2),
                    sOtherCharge3 = LRArray.get(i).get(LRMemoList.Key_OtherCharge3),
                    sOtherCharge4 = LRArray.get(i).get(LRMemoList.Key_OtherCharge4),
                    sOtherCharge5 = LRArray.get(i).get(LRMemoList.Key_OtherCharge5),
                    sOtherCharge6 = LRArray.get(i).get(LRMemoList.Key_OtherCharge6),
                    sOtherCharge7 = LRArray.get(i).get(LRMemoList.Key_OtherCharge7),
                    sOtherCharge8 = LRArray.get(i).get(LRMemoList.Key_OtherCharge8);
            Log.e("sFreightBy", "-" + sFreightBy);
            // The first row starts the joined strings and later rows append with a separator. For
            // example, rows with ids 11 and 12 and LR numbers A1 and A2 give sTID "11#12" and
            // sLRMemoNo "A1,A2".
            if (i == 0) {
                sTID = LRArray.get(i).get(LRMemoList.Key_T_id);
                sLRMemoNo = LRArray.get(i).get(LRMemoList.Key_LrNo);
            } else {
                sTID = sTID + "#" + LRArray.get(i).get(LRMemoList.Key_T_id);
                sLRMemoNo = sLRMemoNo + "," + LRArray.get(i).get(LRMemoList.Key_LrNo);
            }
            float fTempFreight = getFloat(sTotalFreight),
                    fTempArticle = getFloat(sTotalArticle),
                    fTempWeight = getFloat(sTotalWeight),
                    fTempQuantity = getFloat(sTotalQuantity),
                    fTempActualWeight = getFloat(sActualWeight),
                    fTempOtherCharge1 = getFloat(sOtherCharge1),
                    fTempOtherCharge2 = getFloat(sOtherCharge2),
                    fTempOtherCharge3 = getFloat(sOtherCharge3),
                    fTempOtherCharge4 = getFloat(sOtherCharge4),
                    fTempOtherCharge5 = getFloat(sOtherCharge5),
                    fTempOtherCharge6 = getFloat(sOtherCharge6),
                    fTempOtherCharge7 = getFloat(sOtherCharge7),
                    fTempOtherCharge8 = getFloat(sOtherCharge8);
            // Quantity, actual weight and the eight other charges are summed but never shown on
            // screen. They are only sent by SaveAsync.
            fTotalFreight = fTotalFreight + fTempFreight;
            fTotalArticle = fTotalArticle + fTempArticle;
            fTotalWeight = fTotalWeight + fTempWeight;
            fTotalQuantity = fTotalQuantity + fTempQuantity;
            fTotalActualWeight = fTotalActualWeight + fTempActualWeight;
            fOtherCharge1 = fOtherCharge1 + fTempOtherCharge1;
            fOtherCharge2 = fOtherCharge2 + fTempOtherCharge2;
            fOtherCharge3 = fOtherCharge3 + fTempOtherCharge3;
            fOtherCharge4 = fOtherCharge4 + fTempOtherCharge4;
            fOtherCharge5 = fOtherCharge5 + fTempOtherCharge5;
            fOtherCharge6 = fOtherCharge6 + fTempOtherCharge6;
            fOtherCharge7 = fOtherCharge7 + fTempOtherCharge7;
            fOtherCharge8 = fOtherCharge8 + fTempOtherCharge8;
            // The first matching phrase in the lower-cased FreightBy decides where the row's
            // freight goes. Consignee and consigner rows also count toward TBB. For example, 100
            // "To Pay", 250 "Consignee" and 50 "Paid" give total 400, to-pay 100, TBB 250 and paid
            // 50.
            if (sFreightBy.toLowerCase().contains("to pay")) {
                fToPay = fToPay + fTempFreight;
            } else if (sFreightBy.toLowerCase().contains("paid")) {
                fPaid = fPaid + fTempFreight;
            } else if (sFreightBy.toLowerCase().contains("consignee")) {
                fConsignee = fConsignee + fTempFreight;
                fTBB = fTBB + fTempFreight;
            } else if (sFreightBy.toLowerCase().contains("consigner")) {
                fConsigner = fConsigner + fTempFreight;
                fTBB = fTBB + fTempFreight;
            } else if (sFreightBy.toLowerCase().contains("tbb")) {
                fTBB = fTBB + fTempFreight;
            }
        }
        // The summary labels change only when rows exist. With an empty list the whole LR section
        // is hidden, so stale labels are not seen.
        if (LRArray.size() > 0) {
            txtTotalArticle.setText(decimalFormat.format(fTotalArticle));
            txtTotalWeight.setText(decimalFormat.format(fTotalWeight));
            txtTotalFreight.setText(decimalFormat.format(fTotalFreight));
            txtToPay.setText(decimalFormat.format(fToPay));
            txtTBB.setText(decimalFormat.format(fTBB));
            txtPaid.setText(decimalFormat.format(fPaid));
            txtItem.setText("" + LRArray.size());
            layLRList.setVisibility(View.VISIBLE);
        } else {
            layLRList.setVisibility(View.GONE);
        }

        // A new adapter is built on each call over the same LRArray, so the list view always
        // reflects the current rows.
        lr_memo_view_list_adapter = new LR_Memo_View_List_Adapter(this, LRArray);
        lr_memo_view_list_adapter.notifyDataSetChanged();
        heightListView.setAdapter(lr_memo_view_list_adapter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each task is cancelled and its progress dialog dismissed, so no task goes on to update,
        // and no dialog stays attached to, a destroyed screen.
        if (!lrAsync.isCancelled())
            lrAsync.cancel(true);
        if (!saveAsync.isCancelled())
            saveAsync.cancel(true);
        if(!updateDataAsync.isCancelled())
            updateDataAsync.cancel(true);

        if (lrAsync.pd != null && lrAsync.pd.isShowing()) {
            lrAsync.pd.dismiss();
        }
        if (saveAsync.pd != null && saveAsync.pd.isShowing()) {
            saveAsync.pd.dismiss();
        }
        if (updateDataAsync.pd != null && updateDataAsync.pd.isShowing()) {
            updateDataAsync.pd.dismiss();
        }

    }

    /**
     * A running lookup is cancelled and a new task is created, because an AsyncTask instance can
     * be executed only once.
     */
    public void callLRAsync() {
        if (!lrAsync.isCancelled())
            lrAsync.cancel(true);
        lrAsync = new LRAsync();
        MyAsync.callAsync(lrAsync);
    }

    public void callSaveAsync() {
        if (!saveAsync.isCancelled())
            saveAsync.cancel(true);
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    /**
     * The month from DatePicker counts from 0, so 1 is added before the day-month-year string is
     * parsed. A date that ConvertDate.isValidDate rejects leaves the previous date in place and
     * shows a toast.
     */
    public void myDatePicker(final TextView txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final DatePicker datePicker = new DatePicker(this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                String strSelDate = datePicker.getDayOfMonth() + "-" + (month + 1) + "-" + year;
                Date dateChange = ConvertDate.getDateFromDMY(strSelDate);
                if (ConvertDate.isValidDate(getApplicationContext(), dateChange)) {
                    // strMemoDate is updated here whichever TextView was passed in; only the
                    // displayed text goes to txt.
                    strMemoDate = ConvertDate.getDateToYMD(dateChange);
                    txt.setText(ConvertDate.getDateToDMY(dateChange));
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", Toast.LENGTH_LONG);
                }
            }
        });
        builder.show();
        laySave.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker (any result other than RESULT_OK) leaves the earlier choice and its
        // label unchanged.
        if (requestCode == RequestCodeBranch) {
            if (resultCode == RESULT_OK) {
                sBranchName = data.getStringExtra(BranchList.Key_BranchName);
                sBranchID = data.getStringExtra(BranchList.Key_BID);
                sCityID = data.getStringExtra(BranchList.Key_CityId);
                txtToBranch.setText(sBranchName);
            }
        } else if (requestCode == RequestCodeAgent) {
            if (resultCode == RESULT_OK) {
                // Address, mobile, city, GST and PAN are kept in fields but not sent by SaveAsync.
                // Only sAAccountId goes out, as OppAccountId.
                sAAccountId = data.getStringExtra(Agent_List.Key_AccountId);
                sAAccountName = data.getStringExtra(Agent_List.Key_AccountName);
                sAAddress = data.getStringExtra(Agent_List.Key_Address);
                sAMobile = data.getStringExtra(Agent_List.Key_Mobile);
                sAcity = data.getStringExtra(Agent_List.Key_city);
                sAGSTNO = data.getStringExtra(Agent_List.Key_GSTNO);
                sAPANNO = data.getStringExtra(Agent_List.Key_PANNO);
                txtAgent.setText(sAAccountName);
            }
        } else if (requestCode == RequestCodeDriver) {
            if (resultCode == RESULT_OK) {
                sDriverID = data.getStringExtra(Driver_List.Key_TDid);
                sDriverName = data.getStringExtra(Driver_List.Key_Name);
                sDriverMobile = data.getStringExtra(Driver_List.Key_Mobile);
                txtDriver.setText(sDriverName);
            }
        } else if (requestCode == RequestCodeTruck) {
            if (resultCode == RESULT_OK) {
                sTruckID = data.getStringExtra(TruckList.Key_TruckId);
                sTruckNo = data.getStringExtra(TruckList.Key_TruckNo);
                txtVehicle.setText(sTruckNo);
            }
        } else if (requestCode == RequestBankCash) {
            if (resultCode == RESULT_OK) {
                sBCAccountId = data.getStringExtra(BankCash_List.Key_AccountId);
                sBCAccountName = data.getStringExtra(BankCash_List.Key_AccountName);
                txtCashBank.setText(sBCAccountName);
            }
        }
    }

    /**
     * Shown after a plain save. It holds the new record id and the voucher type value, and loads
     * the voucher number for its title. Its sTID is the saved record id and hides the activity's
     * joined LR ids.
     */
    public class SavedDialog extends Dialog {
        public Context c;
        TextView txtDTitle, txtDTitle1, txtDText;
        LinearLayout layExit, layPreview;
        String sTID = "", sVch_id = "";

        public SavedDialog(Activity a, String sTID, String sVch_id) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            this.sTID = sTID;
            this.sVch_id = sVch_id;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.saved_dialog);
            layExit = findViewById(R.id.layExit);
            layPreview = findViewById(R.id.layPreview);
            txtDTitle = findViewById(R.id.txtDTitle);
            txtDTitle1 = findViewById(R.id.txtDTitle1);
            txtDText = findViewById(R.id.txtDText);
            txtDTitle1.setText("Memo Number:");
            txtDText.setText("Memo Successfully Saved");
            layExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens a fresh Memo screen and closes this one, and passing 0 to
                    // overridePendingTransition suppresses the switch animation.
                    dismiss();
                    MyIntent.Goto(Memo.this, Memo.class);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
            layPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preview hands the saved id to the print screen through TempData and then
                    // closes both the dialog and this screen.
                    TempData.setPrintData(sTID, "memo", "Memo", sVch_id);
                    MyIntent.Goto(Memo.this, PrintView_Activity.class);
                    dismiss();
                    finish();
                }
            });
            // This task is started with execute() directly and not through MyAsync, and it is not
            // cancelled in onDestroy.
            GetDetailsAsync getDetailsAsync = new GetDetailsAsync();
            getDetailsAsync.execute();
        }

        /**
         * Asks the server for the voucher number of the saved record. If the call or JSON parsing
         * fails, VchNo stays "" and the title is blank.
         */
        private class GetDetailsAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";
            String VchNo = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(Memo.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                List<String> ODB = new ArrayList<String>();
                ODB.add(OB.SetData("T_id", sTID));
                ODB.add(OB.SetData("Vch_id", sVch_id));
                if (MySession.isTFyrid(getApplicationContext()))
                    ODB.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                ODB.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                ODB.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                ODB.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                        ODB.toString(), "sqlspA_GetVchNo");
                Log.e("VchNo Result", "-" + Result);

                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        // Every row overwrites VchNo, so with several rows the title shows the
                        // last one.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject JO = jsonArray.getJSONObject(i);
                            VchNo = JO.getString("VchNo");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void args) {
                // Dismissal is wrapped in try because the dialog's window may already be gone by
                // the time the task finishes.
                try {
                    if (pd.isShowing())
                        pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                txtDTitle.setText("" + VchNo);
            }
        }
    }

    /**
     * The background step reads activity fields directly, so the values that save() and
     * calculateLR set must already be in place when the task starts.
     */
    private class SaveAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Memo.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<String> ODB = new ArrayList<String>();

            // The joined row ids and the LR count both come from the list as calculateLR last saw
            // it.
            ODB.add(OB.SetData("LrId ", sTID));
            ODB.add(OB.SetData("TotalLr", "" + LRArray.size()));
            ODB.add(OB.SetData("TotalOCharge1", "" + fOtherCharge1));
            ODB.add(OB.SetData("TotalOCharge2", "" + fOtherCharge2));
            ODB.add(OB.SetData("TotalOCharge3", "" + fOtherCharge3));
            ODB.add(OB.SetData("TotalOCharge4", "" + fOtherCharge4));
            ODB.add(OB.SetData("TotalOCharge5", "" + fOtherCharge5));
            ODB.add(OB.SetData("TotalOCharge6", "" + fOtherCharge6));
            ODB.add(OB.SetData("TotalOCharge7", "" + fOtherCharge7));
            ODB.add(OB.SetData("TotalOCharge8", "" + fOtherCharge8));
            ODB.add(OB.SetData("MemoLrNo", sLRMemoNo));
            ODB.add(OB.SetData("MainBID", MySession.getBID(getApplicationContext())));
            ODB.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // The same "20" is passed later to the print data and to SavedDialog, so the voucher
            // type stays consistent across all three.
            ODB.add(OB.SetData("Vch_id", "20"));
            if (MySession.isTFyrid(getApplicationContext()))
                ODB.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            ODB.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            ODB.add(OB.SetData("MemoArticle", "" + fTotalArticle));
            ODB.add(OB.SetData("MemoWeight", "" + fTotalWeight));
            ODB.add(OB.SetData("ModifyUID", MySession.getUID(getApplicationContext())));
            // ModifyDate is always today's date, separate from the memo date the user picked,
            // which goes out as MemoDate.
            ODB.add(OB.SetData("ModifyDate", ConvertDate.getDateToYMD(new Date())));
            ODB.add(OB.SetData("ExtraLrId", ""));
            ODB.add(OB.SetData("MemoEffectReq", "false"));
            // Holds the stored record's id when editing, and an empty string for a new memo.
            ODB.add(OB.SetData("T_id", strUpdateID));
            ODB.add(OB.SetData("MemoDate", strMemoDate));
            ODB.add(OB.SetData("MemoNo", sMemoNumber));
            ODB.add(OB.SetData("Silak", sAdvanceDriver));
            ODB.add(OB.SetData("BID", sBranchID));
            ODB.add(OB.SetData("TruckId", sTruckID));
            ODB.add(OB.SetData("TDid", sDriverID));
            ODB.add(OB.SetData("cityid", sCityID));
            ODB.add(OB.SetData("Miter", sTruckKm));
            ODB.add(OB.SetData("TOWT", sWeight));
            ODB.add(OB.SetData("OppAccountId", sAAccountId));
            ODB.add(OB.SetData("Rent", sHire));
            ODB.add(OB.SetData("CashBankAccountId", sBCAccountId));
            ODB.add(OB.SetData("Advanced", sAdvanced));
            ODB.add(OB.SetData("Advanced2", "0"));
            ODB.add(OB.SetData("UnUsed", "false"));

            // fBalance is the value last computed by calculate(), that is hire minus advance as
            // they stood at the last edit.
            ODB.add(OB.SetData("Balance", "" + fBalance));
            ODB.add(OB.SetData("MemoAcWeight", "" + fTotalActualWeight));
            ODB.add(OB.SetData("MemoSubTotal", "" + fTotalFreight));
            ODB.add(OB.SetData("ToPayAmount", "" + fToPay));
            ODB.add(OB.SetData("PaidAmount", "" + fPaid));
            ODB.add(OB.SetData("ConsingeeAmount", "" + fConsignee));
            ODB.add(OB.SetData("ConsingerAmount", "" + fConsigner));
            ODB.add(OB.SetData("TBBAmount", "" + fTBB));
            ODB.add(OB.SetData("MemoNarration", sNotes));
            ODB.add(OB.SetData("MemoFreight", "" + fTotalFreight));
            ODB.add(OB.SetData("MobileDevice", GetDetails.getMANUFACTURER1() + GetDetails.getDEVICE1()));
            Log.e("Memo Save P", "-" + ODB.toString());
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ES",
                    ODB.toString(), "storetrSaveAMemo");
            Log.e("Memo Save R", "-" + Result);

            // All whitespace is removed so the reply can parse as an integer. For example, "
            // 57\r\n" becomes "57".
            Result = Result.replaceAll("\\s+", "");
            Result = Result.replaceAll("[\n\r]", "");
            Result = Result.replaceAll(" ", "");
            Result = Result.replaceAll("\r", "");
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            try {
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A reply that is not an integer leaves 0. Only a positive number counts as success
            // and is used as the new record id.
            int sTTID = 0;
            try {
                sTTID = Integer.parseInt(Result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (sTTID > 0) {
                // Preview goes straight to the print view with the new id. Otherwise SavedDialog
                // shows the saved voucher and offers exit or preview.
                if (isPreview) {
                    TempData.setPrintData(sTTID + "", "memo", "Memo", "20");
                    MyIntent.Goto(Memo.this, PrintView_Activity.class);
                    finish();
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", Toast.LENGTH_LONG);
                } else {
                    SavedDialog savedDialog = new SavedDialog(Memo.this, sTTID + "", "20");
                    // A transparent window background lets the dialog layout draw its own shape.
                    // Touches outside and the back key cannot close it, and the keyboard stays
                    // hidden.
                    savedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    savedDialog.setCanceledOnTouchOutside(false);
                    savedDialog.setCancelable(false);
                    savedDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    savedDialog.show();
                }

            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Same single-use pattern as callLRAsync: cancel the old task, then run a new instance.
     */
    public void callUpdateAsync() {
        if (!updateDataAsync.isCancelled())
            updateDataAsync.cancel(true);
        updateDataAsync = new UpdateDataAsync();
        MyAsync.callAsync(updateDataAsync);
    }

    /**
     * Loads a stored memo. Each returned row is one LR of that memo, and the header fields are
     * read from the first row. Any exception in the background step sets isLoadFailed.
     */
    private class UpdateDataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        ArrayList<HashMap<String, String>> editArray = new ArrayList<HashMap<String, String>>();
        boolean isLoadFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Memo.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<String> ODB = new ArrayList<String>();
            try {
                ODB.add(OB.SetData("Id", strUpdateID));
                ODB.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                ODB.add(OB.SetData("PageName", "memo"));
                ODB.add(OB.SetData("Pointer", "current"));
                if (MySession.isTFyrid(getApplicationContext()))
                    ODB.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                ODB.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                ODB.add(OB.SetData("Qtrid", "0"));
                ODB.add(OB.SetData("ExtraId", "0"));

                Log.e("Edit Para", "-" + ODB.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                        ODB.toString(), "storeExecuteRow");

                LogHelper.e("Edit Para", "-" + Result);
                editArray = GetJsonData.getData(Result, "ECOUNT");
                Log.e("editArray", "-" + editArray.size());
            } catch (Exception e) {
                isLoadFailed = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            try {
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // No rows also means a failed load: GetData gives "" then, and a stored memo has an LR.
            if (isLoadFailed || editArray.size() == 0) {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
            }
            // Appending the rows and then running calculateLR rebuilds the totals and joined ids,
            // so a later save sends the same LRs again.
            for (int i = 0; i < editArray.size(); i++) {
                LRArray.add(editArray.get(i));
            }
            calculateLR();
            if (editArray.size() > 0) {
                HashMap<String, String> hashMap = editArray.get(0);
                String strIsAudit = "";
                try {
                    // String concatenation turns a missing IsAudit into "null", which matches
                    // neither "true" nor "1", so the memo stays editable.
                    strIsAudit = "" + hashMap.get("IsAudit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An audited memo is shown like view mode: the bottom bar is hidden, so no save
                // can be started.
                if (strIsAudit.toLowerCase().equals("true") || strIsAudit.equals("1")) {
                    layBottom.setVisibility(View.GONE);
                    ToastMsg.mToastMsg(getApplicationContext(), "Audited Voucher Can't Modified", 2);
                }
                sBranchName = hashMap.get("BranchName");
                sBranchID = hashMap.get("BID");
                sCityID = hashMap.get("cityid");

                txtToBranch.setText(sBranchName);

                sTruckID = hashMap.get("TruckId");
                sTruckNo = hashMap.get("TruckNo");
                txtVehicle.setText(sTruckNo);

                sDriverID = hashMap.get("TDid");
                sDriverName = hashMap.get("TruckDriver");
                sDriverMobile = hashMap.get("DriverMobile");
                txtDriver.setText(sDriverName);

                sAAccountId = hashMap.get("AgentAccountId");
                sAAccountName = hashMap.get("AgentAccountName");
                sAAddress = hashMap.get("AgentAddress");
                sAMobile = hashMap.get("AgentMobile");
                sAGSTNO = hashMap.get("AgentGSTNO");
                txtAgent.setText(sAAccountName);

                sBCAccountId = hashMap.get("CashBankAccountId");
                sBCAccountName = hashMap.get("CashBankAccountName");
                txtCashBank.setText(sBCAccountName);

                // strMemoDate keeps the date exactly as the server sent it, while the label and
                // the edit fields get values passed through ConvertDate.yyTOdd2.
                strMemoDate = hashMap.get("MemoDate");
                txtMemoDate.setText(ConvertDate.yyTOdd2(hashMap.get("MemoDate")));
                edMemoNumber.setText(ConvertDate.yyTOdd2(hashMap.get("MemoNo")));
                edAdvanceDriver.setText(ConvertDate.yyTOdd2(hashMap.get("Silak")));
                edTruckKm.setText(ConvertDate.yyTOdd2(hashMap.get("Miter")));
                edWeight.setText(ConvertDate.yyTOdd2(hashMap.get("TOWT")));
                edNotes.setText(ConvertDate.yyTOdd2(hashMap.get("MemoNarration")));
                // Setting advance and hire fires their TextWatchers, so the balance is recomputed
                // from the loaded values.
                edAdvanced.setText(ConvertDate.yyTOdd2(hashMap.get("Advanced")));
                edHire.setText(ConvertDate.yyTOdd2(hashMap.get("Rent")));
            }

        }
    }

    /**
     * Time window in milliseconds within which a second back press closes the screen.
     */
    private static final int TIME_DELAY = 2000;
    /**
     * Static, so the last press time is shared by every Memo instance. It starts at 0, so the very
     * first press only shows the toast.
     */
    private static long back_pressed;

    @Override
    public void onBackPressed() {
        // Exits only if this press comes within 2000 ms of the recorded one. For example, a press
        // at t+1500 exits, while a press at t+2500 shows the toast again and records the new time.
        if (back_pressed + TIME_DELAY > System.currentTimeMillis())
            super.onBackPressed();
        else {
            ToastMsg.mToastMsg(getApplicationContext(), "Tap Again To Exit.", Toast.LENGTH_LONG);
            back_pressed = System.currentTimeMillis();
        }
    }

    /**
     * Fetches the rows for one typed LR number and appends them to LRArray. A number already in
     * the list causes no request.
     */
    private class LRAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String Result = "";
        String strLRNumber = "";
        ArrayList<HashMap<String, String>> TempArray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Memo.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // The number is read and the field cleared on the UI thread before the background
            // step, which must not touch views.
            strLRNumber = edLRNumber.getText().toString();
            edLRNumber.setText("");
            if (LRArray == null)
                LRArray = new ArrayList<HashMap<String, String>>();
            TempArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean isAdded = false;
            // Duplicate check by exact string match on the LR number. When it is found, TempArray
            // stays empty and the post step shows "No Data Found".
            for (int i = 0; i < LRArray.size(); i++) {
                if (LRArray.get(i).get(LRMemoList.Key_LrNo).equals(strLRNumber)) {
                    isAdded = true;
                    break;
                }
            }
            if (!isAdded) {
                List<String> ODB = new ArrayList<String>();
                ODB.add(OB.SetData("LrNo ", strLRNumber));
                if (MySession.isTFyrid(getApplicationContext()))
                    ODB.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                ODB.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                ODB.add(OB.SetData("MainBID", MySession.getBID(getApplicationContext())));
                ODB.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                Log.e("LRMemo Para", "-" + ODB.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                        ODB.toString(), "sqlspA_GetLrForMemo");

                Log.e("LRMemo Result", "-" + Result);
                TempArray = GetJsonData.getData(Result, "ECOUNT");

                // The fetched rows are appended in onPostExecute on the UI thread, where
                // calculateLR then shows them.
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            try {
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty result still leads to calculateLR, which only redraws the unchanged list.
            if (TempArray.size() == 0) {
                ToastMsg.mToastMsg(getApplicationContext(), "No Data Found", Toast.LENGTH_LONG);
            }
            for (int k = 0; k < TempArray.size(); k++) {
                LRArray.add(TempArray.get(k));
            }
            calculateLR();
        }
    }

}
