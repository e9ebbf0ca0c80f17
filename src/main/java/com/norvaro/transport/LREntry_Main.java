/*
 * Runs a three-page booking form (route, material and charges pages in a ViewPager) and sends it
 * to the server to add a new record or to edit one. It can also open a stored record read-only.
 * Start-up is chained: onCreate waits 200 ms, then builds the adapter and calls firstCall, which
 * fetches the GST rate with GSTAsync; only when that task finishes does an edit or view load the
 * stored record with UpdateDataAsync. GSTCal runs GSTCalCulationAsync one at a time whenever a
 * party account is picked, choosing the GST-by option and filling the GST amount on the charges
 * page. callSave copies every page into the string fields at the end of the class, checks the
 * required route fields and passes them to SaveAsync, whose reply leads to a print preview or to
 * SavedDialog. The static flags and rates outlive any one instance, so onCreate sets them again
 * each time.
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
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewpager.widget.ViewPager;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.GetResources;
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

public class LREntry_Main extends AppCompatActivity {

    /**
     * Map keys used to read an LR type's name and id from rout_fragment.LR_Type_Array, both in
     * callSave when sending and in UpdateDataAsync when matching a loaded record to a spinner row.
     */
    public static final String Key_LrType = "LrType";
    public static final String Key_LrTypeId = "LrTypeId";
    public static final String Key_TaxGroupId = "TaxGroupId";

    /**
     * Window in milliseconds for the double back press on the first page. back_pressed is static,
     * so it keeps its value across instances; it starts at 0, so the first press can never exit.
     */
    private static final int TIME_DELAY = 2000;
    private static long back_pressed;

    TextView txtLRNumber, txtRout, txtMaterial, txtCharges, txtDate;
    public static RelativeLayout layProgress;
    LinearLayout layRout, layMaterial, layCharges, layLRNumber, layDate, laySave, laySavePreview, layBottom;
    View vDotRout, vDotMaterial, vDotCharges;
    View vRout, vMaterial, vCharges;
    /**
     * Formats amounts with at most two decimals and no forced trailing zeros, so 50.0 becomes "50"
     * and 61.75 stays "61.75". It is used for GST amounts, the LR type rate and the material
     * totals sent on save.
     */
    public static final DecimalFormat df = new DecimalFormat("##.##");
    ViewPager viewpager;

    /**
     * Sent as LrNo on save. It stays "0" unless LRNumberDialog or a loaded record sets it, and
     * callLRDialog puts "0" back when it is called outside add mode and the screen is not editing.
     */
    String strLRNumber = "0";
    /**
     * Set from the TYPE intent extra in onCreate and cleared at the end of UpdateDataAsync, so
     * they are true only while a stored record is being pushed into the fragments. They are public
     * static so they can be read without a reference to this activity.
     */
    public static boolean isUpdateParty = false, isViewParty = false;
    LREntry_Fragment_Adapter lrEntry_fragment_adapter;
    String sLrDate = "";
    /**
     * Rebuilt by callSave from the route fragment's extra edit texts. Each map holds the view's
     * tag under Key_UFO_Name and its text under Key_UFO_Data, and SaveAsync sends them in this
     * order.
     */
    ArrayList<HashMap<String, String>> UFO_String_Array = new ArrayList<>();
    /**
     * Filled from the server by GSTAsync and kept as text. sGSTPer sends mGSTPer as it is, unless
     * the LR type's own rate (fLRTypeIGST) was the one applied.
     */
    String mGSTPer = "", mGSTCalAmount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lrentry_main);
        SetStatusBar.set(LREntry_Main.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(LREntry_Main.this);
        MyAds.fullscreen(LREntry_Main.this, false);

        // These statics survive from any earlier instance, so without this reset a new booking
        // would start with the previous LR type's IGST rate or with automatic GST-by selection
        // turned off.
        fLRTypeIGST = 0;
        isAutoChange = true;

        TextView txtTitle = findViewById(R.id.txtTitle);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        ImageView imgRight = findViewById(R.id.imgRight);

        imgRight.setImageResource(R.drawable.report_icon);
        // Hands MenuMap to TempData and sets the report's branch and date range to this branch and
        // today before opening the report. MenuMap is still an empty map until GSTAsync has found
        // the menu entry.
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TempData.mapMenu = MenuMap;
                DrawerAction.BID = MySession.getBID(getApplicationContext());
                DrawerAction.BranchName = MySession.getBranchName(getApplicationContext());
                DrawerAction.startDate = new Date();
                DrawerAction.endDate = new Date();
                MyIntent.Goto(LREntry_Main.this, Report_Activity.class);
            }
        });

        txtTitle.setText("LR Booking");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // GSTCal starts no calculation while this is true, so picking accounts during setup does
        // not run the GST task until the flag is cleared.
        Charges_Fragment.isFirstView = true;

        isUpdateParty = false;
        isViewParty = false;
        layProgress = findViewById(R.id.layProgress);

        layRout = findViewById(R.id.layRout);
        layMaterial = findViewById(R.id.layMaterial);
        layCharges = findViewById(R.id.layCharges);
        layDate = findViewById(R.id.layDate);
        laySave = findViewById(R.id.laySave);
        laySavePreview = findViewById(R.id.laySavePreview);
        layBottom = findViewById(R.id.layBottom);
        layLRNumber = findViewById(R.id.layLRNumber);

        vDotRout = findViewById(R.id.vDotRout);
        vDotMaterial = findViewById(R.id.vDotMaterial);
        vDotCharges = findViewById(R.id.vDotCharges);

        vRout = findViewById(R.id.vRout);
        vMaterial = findViewById(R.id.vMaterial);
        vCharges = findViewById(R.id.vCharges);

        txtRout = findViewById(R.id.txtRout);
        txtMaterial = findViewById(R.id.txtMaterial);
        txtCharges = findViewById(R.id.txtCharges);
        txtLRNumber = findViewById(R.id.txtLRNumber);
        txtDate = findViewById(R.id.txtDate);

        viewpager = findViewById(R.id.viewpager);
        // A limit of 3 keeps all three page fragments alive. This is needed because callSave,
        // UpdateDataAsync and onActivityResult read and write views on any page directly,
        // whichever page is showing.
        viewpager.setOffscreenPageLimit(3);
        // Creating the task objects up front means onDestroy and the call* methods can always test
        // isCancelled and cancel them without a null check, even if a task never ran.
        saveAsync = new SaveAsync();
        gstAsync = new GSTAsync();
        updateDataAsync = new UpdateDataAsync();
        gstCalCulationAsync = new GSTCalCulationAsync();

        // In add mode this opens LRNumberDialog for a manual number. When editing it does nothing,
        // and in view mode it only sets strLRNumber back to "0".
        layLRNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callLRDialog(true);
            }
        });

        // Each tab tap highlights its tab and then moves the pager, which fires onPageSelected and
        // calls selectPage again with the same index.
        layRout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(0);
                viewpager.setCurrentItem(0);
            }
        });

        layMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(1);
                viewpager.setCurrentItem(1);
            }
        });

        layCharges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(2);
                viewpager.setCurrentItem(2);
            }
        });

        // sLrDate holds the value sent to the server, in Y-M-D form. txtDate shows the validated
        // date in D-M-Y form. myDatePicker and a loaded record change both together.
        sLrDate = ConvertDate.getDateToYMD(new Date());
        txtDate.setText(ConvertDate.getDateToDMY(ConvertDate.isValidDate(getApplicationContext(), new Date(), "")));
        layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker(txtDate);
            }
        });

        // Keeps the tab highlight in step when the user swipes between pages instead of tapping a
        // tab.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                selectPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // isPreview decides what SaveAsync does after a successful save: false shows SavedDialog,
        // and true opens the print view at once.
        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPreview = false;
                callSave();
            }
        });
        laySavePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPreview = true;
                callSave();
            }
        });

        // TYPE "1" loads record ID for editing, and TYPE "2" loads it read-only and hides the
        // bottom save bar. No extras, or any other TYPE, leaves add mode with strUpdateID empty.
        String strType = "0";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            strType = extras.getString("TYPE");
            if (strType.equals("1")) {
                strUpdateID = extras.getString("ID");
                isUpdate = true;
                isUpdateParty = true;
            } else if (strType.equals("2")) {
                strUpdateID = extras.getString("ID");
                isView = true;
                isViewParty = true;
                layBottom.setVisibility(View.GONE);
            }
        }

        // The title gets an Edit, View or Add prefix from the mode chosen above, for example "Edit
        // LR Booking".
        String title = txtTitle.getText().toString();
        if (isUpdate) {
            txtTitle.setText("Edit " + title);
        } else if (isView) {
            txtTitle.setText("View " + title);
        } else {
            txtTitle.setText("Add " + title);
        }

        // The setup value is prefixed with "" so a null reads as "null". The flag is on only if
        // the text contains "true" in any case, so "True" turns it on and "1" does not.
        // GSTCalCulationAsync reads this flag for GST-by position 1, and the next two flags for
        // positions 2 and 3.
        String strTrasnGST = "" + MySession.getSetupResultKey(getApplicationContext(), "AutoSTCalculate");
        Log.e("strTrasnGST", "-" + strTrasnGST);
        if (strTrasnGST.toLowerCase().contains("true")) {
            isTransporterGST = true;
        } else {
            isTransporterGST = false;
        }

        String ConsigernGST = "" + MySession.getSetupResultKey(getApplicationContext(), "AutoSROnConsigner");
        Log.e("ConsigernGST", "-" + ConsigernGST);
        if (ConsigernGST.toLowerCase().contains("true")) {
            isConsignerGST = true;
        } else {
            isConsignerGST = false;
        }

        String ConsigneeGST = "" + MySession.getSetupResultKey(getApplicationContext(), "AutoSROnConsignee");
        Log.e("ConsigneeGST", "-" + ConsigneeGST);
        if (ConsigneeGST.toLowerCase().contains("true")) {
            isConsigneeGST = true;
        } else {
            isConsigneeGST = false;
        }

        // After 200 ms the material totals are zeroed before the new adapter is built, because
        // those totals are static and would otherwise carry sums from an earlier booking. callSave
        // formats them and sends them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Material_Fragment.fTotalArticle = 0;
                Material_Fragment.fTotalWeight = 0;
                Material_Fragment.fTotalRate = 0;
                Material_Fragment.fTotalAmount = 0;

                lrEntry_fragment_adapter = new LREntry_Fragment_Adapter(getSupportFragmentManager());
                viewpager.setAdapter(lrEntry_fragment_adapter);

                firstCall();
            }
        }, 200);


    }

    /**
     * Assumes Fragment_Array already holds the route, material and charges fragments at positions
     * 0, 1 and 2, the same positions every cast in this class relies on. It prepares the material
     * and charges pages, highlights the first tab and starts GSTAsync, whose completion loads a
     * stored record when editing or viewing.
     */
    public void firstCall() {

        Rout_Fragment rout_fragment = (Rout_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(0);
        Material_Fragment material_fragment = (Material_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(1);
        Charges_Fragment charges_fragment = (Charges_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(2);

        rout_fragment.isFirstView = false;
        material_fragment.callFirst();
        charges_fragment.callFirst();

        selectPage(0);

        callGSTAsyncTask();
    }

    /**
     * Dismisses the two progress dialogs this window owns and cancels the four tasks. A cancelled
     * AsyncTask skips onPostExecute, so no result handler touches views of a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (saveAsync.pd != null && saveAsync.pd.isShowing()) {
            saveAsync.pd.dismiss();
        }
        if (updateDataAsync.pd != null && updateDataAsync.pd.isShowing()) {
            updateDataAsync.pd.dismiss();
        }
        if (saveAsync.isCancelled()) {
        } else {
            saveAsync.cancel(true);
        }
        if (gstAsync.isCancelled()) {
        } else {
            gstAsync.cancel(true);
        }
        if (gstCalCulationAsync.isCancelled()) {
        } else {
            gstCalCulationAsync.cancel(true);
        }

        if (updateDataAsync.isCancelled()) {
        } else {
            updateDataAsync.cancel(true);
        }
    }

    SaveAsync saveAsync;

    /**
     * An AsyncTask instance can run only once, so each save builds a new SaveAsync. The old one is
     * cancelled first; cancelling a task that has already finished has no effect.
     */
    public void callSaveAsyncTask() {
        if (saveAsync.isCancelled()) {
        } else {
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    GSTAsync gstAsync;

    /**
     * The same one-shot rule applies here: the old GSTAsync is cancelled and a new one starts, and
     * when it finishes it may go on to load the stored record.
     */
    public void callGSTAsyncTask() {
        if (gstAsync.isCancelled()) {
        } else {
            gstAsync.cancel(true);
        }
        gstAsync = new GSTAsync();
        MyAsync.callAsync(gstAsync);
    }

    /**
     * Request codes passed to the picker screens. Each one matches a branch of onActivityResult
     * that writes the picked values into the right fragment.
     */
    public static final int RequestCodeCosigner = 1, RequestCodeConsignee = 2, RequestCodeFromCity = 3, RequestCodeToCity = 4, RequestCodeCenter = 5, RequestCodePacking = 6;
    public static final int RequestCodeBillAccount = 7, RequestCodeTruck = 8;
    public static final String Key_UFO_Name = "UFO_Name";
    public static final String Key_UFO_Data = "UFO_Data";
    String strUpdateID = "";
    /**
     * isUpdate and isView come from the TYPE extra and stay fixed for the activity's life;
     * isPreview is set by the two save buttons just before callSave.
     */
    boolean isUpdate = false, isPreview = false, isView = false;
    /**
     * Filled by GSTAsync with the menu row whose PageName is "lrregister", then passed to the
     * report screen by the report icon.
     */
    HashMap<String, String> MenuMap = new HashMap<>();

    /**
     * Guard pair for GSTCal: isRunning is true while a calculation is in flight, and isPanding
     * records that another call arrived in the meantime.
     */
    boolean isRunning = false, isPanding = false;

    /**
     * Does two jobs off the UI thread: it finds this page's menu row, then asks "sqlspA_GSTPer"
     * for the GST rate and threshold valid on today's checked date. Only the first ECOUNT row is
     * read. If the reply has no rows, both strings stay "" and later parse to 0 in
     * GSTCalCulationAsync.
     */
    private class GSTAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The scan stops at the first row named "lrregister", so if several rows have that
            // name the first one is used.
            ArrayList<HashMap<String, String>> Menu_Array = GetJsonData.getData(MySession.getMenu(getApplicationContext()), "ECOUNT");
            for (int i = 0; i < Menu_Array.size(); i++) {
                HashMap<String, String> map = Menu_Array.get(i);
                if (map.get("PageName").equals("lrregister")) {
                    MenuMap = map;
                    break;
                }
            }

            List nameValuePairs = new ArrayList<>();
            // Uses the same ConvertDate.isValidDate adjustment as the date first shown on txtDate,
            // so the rate is asked for the date the form opens with.
            Date mDate = ConvertDate.isValidDate(getApplicationContext(), new Date(), "");
            nameValuePairs.add(OB.SetData("Date", ConvertDate.getDateToYMD(mDate)));
            Log.e("GST Result", "-" + nameValuePairs.toString());
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "sqlspA_GSTPer");
            Log.e("GST Result", "-" + Result);
            // A reply that is not JSON, or a row without GSTPer or GSTCalAmount, is printed and
            // skipped. The stored rates then keep their earlier values.
            try {
                JSONObject jobject = new JSONObject(Result);
                if (jobject.has("ECOUNT")) {
                    JSONArray jarray = jobject.getJSONArray("ECOUNT");
                    if (jarray.length() > 0) {
                        JSONObject jObj = jarray.getJSONObject(0);
                        mGSTPer = jObj.getString("GSTPer");
                        mGSTCalAmount = jObj.getString("GSTCalAmount");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Loading a stored record waits for the GST rates, so UpdateDataAsync runs only after
         * mGSTPer and mGSTCalAmount are known.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (isView || isUpdate) {
                callUpdateAsync();
            }
        }
    }

    /**
     * Sends the whole booking to "storetrSaveALRBook". The progress dialog cannot be cancelled,
     * which blocks further taps on the save buttons until the reply arrives.
     */
    private class SaveAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(LREntry_Main.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Every value comes from the string fields that callSave filled just before; nothing
            // is read from views on this background thread. TFyrid is added only when the session
            // has one.
            List nameValuePairs = new ArrayList<>();
            if (MySession.isTFyrid(getApplicationContext())) {
                nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

            // T_id is empty for a new booking and holds the record ID when editing. Modify and
            // creation times are both set to now.
            nameValuePairs.add(OB.SetData("T_id", strUpdateID));
            nameValuePairs.add(OB.SetData("ModifyDate", ConvertDate.getDateToYMD(new Date())));
            nameValuePairs.add(OB.SetData("ModifyUID", MySession.getUID(getApplicationContext())));
            nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

            nameValuePairs.add(OB.SetData("cityid", sFromCityID));
            nameValuePairs.add(OB.SetData("Tocityid", sToCityID));
            nameValuePairs.add(OB.SetData("AccountId", sCosignerAccountId));

            nameValuePairs.add(OB.SetData("OppAccountId", sConsigneeAccountId));
            nameValuePairs.add(OB.SetData("FreightBy", sFreightBy));
            // When no LR type was picked, or the value arrived as "null", the fields fall back to
            // "Truck" with id "0". The fallback is written back to the fields, so it stays for
            // later saves.
            if (sLrType.equals("") || sLrType.toLowerCase().equals("null")) {
                sLrType = "Truck";
                sLrTypeID = "0";
            }

            nameValuePairs.add(OB.SetData("LrType", sLrType));
            nameValuePairs.add(OB.SetData("LrTypeId", sLrTypeID));

            nameValuePairs.add(OB.SetData("CenterId", sCenterId));
            nameValuePairs.add(OB.SetData("LrNo", strLRNumber));
            nameValuePairs.add(OB.SetData("MainBID", MySession.getBID(getApplicationContext())));

            // The first item's invoice number is sent twice, as EWayInvNo and as InvNo. Like the
            // other per-item columns, it is a '#' joined list when there are several items.
            nameValuePairs.add(OB.SetData("EWayAmount", sEWayAmount));
            nameValuePairs.add(OB.SetData("EWayInvNo", sEWayInvNo));
            nameValuePairs.add(OB.SetData("InvNo", sEWayInvNo));
            nameValuePairs.add(OB.SetData("EWayBillNo", sEWayBillNo));
            nameValuePairs.add(OB.SetData("DCDate", sDCDate));
            nameValuePairs.add(OB.SetData("DeliveryAt", sDeliveryAt));
            nameValuePairs.add(OB.SetData("BillAccountId", sBillAccountId));

            nameValuePairs.add(OB.SetData("TotalArticle", sTotalArticle));
            nameValuePairs.add(OB.SetData("TotalWeight", sTotalWeight));
            nameValuePairs.add(OB.SetData("LrDate", sLrDate));
            nameValuePairs.add(OB.SetData("TruckId", sTruckID));
            nameValuePairs.add(OB.SetData("TotalItem", sTotalItem));

            nameValuePairs.add(OB.SetData("BC", sBCCharge));
            nameValuePairs.add(OB.SetData("OtherCharge1", sCharge1));
            nameValuePairs.add(OB.SetData("OtherCharge2", sCharge2));
            nameValuePairs.add(OB.SetData("OtherCharge3", sCharge3));
            nameValuePairs.add(OB.SetData("OtherCharge4", sCharge4));
            nameValuePairs.add(OB.SetData("OtherCharge5", ""));
            nameValuePairs.add(OB.SetData("OtherCharge6", ""));
            nameValuePairs.add(OB.SetData("OtherCharge7", ""));
            nameValuePairs.add(OB.SetData("SubTotal", sSubTotal));
            nameValuePairs.add(OB.SetData("Book_code", ""));
            nameValuePairs.add(OB.SetData("TotalFreight", sTotalAmountCharges));

            nameValuePairs.add(OB.SetData("STBy", sGSTBy));
            nameValuePairs.add(OB.SetData("STAmount", sGST));

            // A name typed into the party box takes priority. The picked account's name is used
            // only when the box is blank or holds "null", and the consignee below follows the same
            // rule.
            if (sCosignerPartyName.equals("") || sCosignerPartyName.equals("null")) {
                nameValuePairs.add(OB.SetData("PartyAccountName", sCosignerAccountName));
            } else {
                nameValuePairs.add(OB.SetData("PartyAccountName", sCosignerPartyName));
            }
            nameValuePairs.add(OB.SetData("PartyMobile", sCosignerMobile));
            nameValuePairs.add(OB.SetData("PartyAddress", sCosignerAddress));

            if (sConsigneePartyName.equals("") || sConsigneePartyName.equals("null")) {
                nameValuePairs.add(OB.SetData("OppPartyAccountName", sConsigneeAccountName));
            } else {
                nameValuePairs.add(OB.SetData("OppPartyAccountName", sConsigneePartyName));
            }

            nameValuePairs.add(OB.SetData("OppPartyMobile", sConsigneeMobile));
            nameValuePairs.add(OB.SetData("OppPartyAddress", sConsigneeAddress));

            nameValuePairs.add(OB.SetData("ActualWeight", sActualWeight));
            nameValuePairs.add(OB.SetData("AllInvNo", sAllInvoice));
            nameValuePairs.add(OB.SetData("Value", sTotalValue));
            nameValuePairs.add(OB.SetData("Freight", sTotalAmount));
            nameValuePairs.add(OB.SetData("Delivery", sDelivery));
            nameValuePairs.add(OB.SetData("TotalQuantity", "0"));
            nameValuePairs.add(OB.SetData("Narration", ""));

            nameValuePairs.add(OB.SetData("CGST", sCGST));
            nameValuePairs.add(OB.SetData("SGST", sSGST));
            nameValuePairs.add(OB.SetData("GSTType", sGSTType));
            nameValuePairs.add(OB.SetData("STPer", sGSTPer));
            nameValuePairs.add(OB.SetData("IGST", sIGST));
            nameValuePairs.add(OB.SetData("LrLocationId", "0"));
            nameValuePairs.add(OB.SetData("Vch_id", "19"));

            nameValuePairs.add(OB.SetData("LrFirstUID", MySession.getUID(getApplicationContext())));
            nameValuePairs.add(OB.SetData("LrModifyTime", ConvertDate.getDateToYMDHms(new Date())));
            nameValuePairs.add(OB.SetData("LrCreatedTime", ConvertDate.getDateToYMDHms(new Date())));

            nameValuePairs.add(OB.SetData("DuplicateNoAllowed", "false"));
            nameValuePairs.add(OB.SetData("CenterRequired", MySession.getVouSetupResultKey(getApplicationContext(), "19", "CenterRequired")));
            nameValuePairs.add(OB.SetData("AutoIncrement", "true"));

            nameValuePairs.add(OB.SetData("CompanyCode", MySession.getSetupResultKey(getApplicationContext(), "CompanyCode")));
            nameValuePairs.add(OB.SetData("CentralLrNoManual", sManualLrNo));
            nameValuePairs.add(OB.SetData("FStartDate", MySession.getFyrfrdt(getApplicationContext())));
            nameValuePairs.add(OB.SetData("FEndDate", MySession.getFyrtodt(getApplicationContext())));
            nameValuePairs.add(OB.SetData("InvDate", sInvDate));

            // These per-item columns are the '#' joined lists built in callSave, for example "5#3"
            // for two items. The weight list is sent both as Weight and as OrgWeight.
            nameValuePairs.add(OB.SetData("Article", sArticle));
            nameValuePairs.add(OB.SetData("PackId", sPackagingID));
            nameValuePairs.add(OB.SetData("Description", sGoodsContained));

            nameValuePairs.add(OB.SetData("Qty", sQty));
            nameValuePairs.add(OB.SetData("Weight", sWeight));
            nameValuePairs.add(OB.SetData("Rate", sRate));

            nameValuePairs.add(OB.SetData("FreightOn", sFreightOn));
            nameValuePairs.add(OB.SetData("Amount", sAmount));
            nameValuePairs.add(OB.SetData("OrgWeight", sWeight));
            nameValuePairs.add(OB.SetData("LocationId", sLocationID));
            nameValuePairs.add(OB.SetData("AutoIncremntOnSave", "true"));

            nameValuePairs.add(OB.SetData("MobileDevice", GetDetails.getMANUFACTURER1() + GetDetails.getDEVICE1()));

            // User defined fields are sent as numbered UfoName/UfoData pairs starting at 1
            int count = 0;
            // For example, two extra fields become UfoName1/UfoData1 and UfoName2/UfoData2. With
            // no fields, no Ufo keys are sent.
            for (int i = 0; i < UFO_String_Array.size(); i++) {
                count++;
                HashMap<String, String> map = UFO_String_Array.get(i);

                nameValuePairs.add(OB.SetData("UfoName" + count, map.get(Key_UFO_Name)));
                nameValuePairs.add(OB.SetData("UfoData" + count, map.get(Key_UFO_Data)));
            }

            Result = GetDataFromSVC.GetData(getApplicationContext(), "EN", nameValuePairs.toString(), "storetrSaveALRBook");

            return null;
        }

        /**
         * Success is any reply that contains "saved" in any case. Anything else, including an
         * empty reply, gives the try-again toast and leaves the form as it is.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (pd.isShowing() == true) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (Result.toLowerCase().contains("saved")) {
                // The "#saved#" marker and the line breaks are removed, and what remains is
                // treated as the new record's id; for example "#saved#57" leaves "57". That id
                // goes to the print view or to SavedDialog.
                Result = Result.replaceAll("#saved#", "").replaceAll("\n", "").replaceAll("\r", "");
                if (isPreview) {
                    TempData.setPrintData(Result, "lrentry", "LR Booking", "19");
                    MyIntent.Goto(LREntry_Main.this, PrintView_Activity.class);
                    finish();
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", Toast.LENGTH_LONG);
                } else {
                    // The dialog cannot be dismissed by tapping outside or pressing back, so the
                    // user has to choose either exit or preview.
                    SavedDialog savedDialog = new SavedDialog(LREntry_Main.this, Result, "19");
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

    GSTCalCulationAsync gstCalCulationAsync;

    /**
     * A positive fLRTypeIGST replaces the general rate in GSTCalCulationAsync and in the STPer
     * value sent on save. isAutoChange set to false stops the task from changing the GST-by
     * spinner and keeps the user's choice.
     */
    public static float fLRTypeIGST = 0;
    public static boolean isTransporterGST = false;
    public static boolean isConsigneeGST = false;
    public static boolean isConsignerGST = false;

    public static boolean isAutoChange = true;

    /**
     * Recomputes GST for the charges page: it compares the sub-total with the server threshold,
     * picks a GST-by position from the party GST numbers and freight side, and writes the amount
     * into edGST. GSTCal makes sure only one runs at a time.
     */
    private class GSTCalCulationAsync extends AsyncTask<Void, Void, Void> {
        Rout_Fragment rout_fragment;
        Charges_Fragment charges_fragment;

        /**
         * Parsed values shared between doInBackground and onPostExecute. Each stays 0 when its
         * text does not parse.
         */
        float mGSTAmount = 0, mGSTPer2 = 0, mSubTotal = 0;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Route values pass through checkString after a "" prefix, so both a null field
                // and the text "null" end up as "".
                rout_fragment = (Rout_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(0);

                sCosignerAccountId = checkString(""+rout_fragment.sCosignerAccountId);
                sCosignerAccountName = checkString(""+rout_fragment.sCosignerAccountName);
                sCosignerGSTNo = checkString(""+rout_fragment.sCosignerGSTNo);
                sCosignerMobile = checkString(""+rout_fragment.sCosignerMobile);
                sCosignercity = checkString(""+rout_fragment.sCosignercity);
                sCosignerAddress = checkString(""+rout_fragment.sCosignerAddress);

                sConsigneeAccountId = checkString(""+rout_fragment.sConsigneeAccountId);
                sConsigneeAccountName = checkString(""+rout_fragment.sConsigneeAccountName);
                sConsigneeGSTNo = checkString(""+rout_fragment.sConsigneeGSTNo);
                sConsigneeMobile = checkString(""+rout_fragment.sConsigneeMobile);
                sConsigneecity = checkString(""+rout_fragment.sConsigneecity);
                sConsigneeAddress = checkString(""+rout_fragment.sConsigneeAddress);

                sBillAccountId = checkString(""+rout_fragment.sBillAccountId);
                sBillAccountName = checkString(""+rout_fragment.sBillAccountName);
                sBillGSTNo = checkString(""+rout_fragment.sBillGSTNo);
                sBillMobile = checkString(""+rout_fragment.sBillMobile);
                sBillcity = checkString(""+rout_fragment.sBillcity);
                sBillAddress = checkString(""+rout_fragment.sBillAddress);

                sToCityID = checkString(""+rout_fragment.sToCityID);
                sFromCityID = checkString(""+rout_fragment.sFromCityID);

                sCenterId = checkString(""+rout_fragment.sCenterId);
                sManualLrNo = checkString(""+rout_fragment.sManualLrNo);
                sDublicateLrNo = checkString(""+rout_fragment.sDublicateLrNo);
                sNonEditableLrNo = checkString(""+rout_fragment.sNonEditableLrNo);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Spinner positions and the sub-total field are read on the UI thread through
            // runOnUiThread. The charges fragment reference is also fetched there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        sFreightBy = rout_fragment.FreightBy_Array.get(rout_fragment.spnFreightBy.getSelectedItemPosition());
                        sDelivery = rout_fragment.Delivery_Array.get(rout_fragment.spnDelivery.getSelectedItemPosition());

                        charges_fragment = (Charges_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        mSubTotal = Float.parseFloat(charges_fragment.edSubTotal.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The threshold and rate strings came from GSTAsync. An empty or non-numeric value
            // leaves the parsed number at 0.
            try {
                mGSTAmount = Float.parseFloat(mGSTCalAmount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                mGSTPer2 = Float.parseFloat(mGSTPer);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {

                // GST is worked out only when the sub-total is above the threshold. With a
                // threshold of "750", a sub-total of 1000 goes through, while 500 falls to the
                // else branch, which sets position 0 and GST "0". If the threshold did not parse,
                // any positive sub-total goes through.
                if (mGSTAmount < mSubTotal) {

                    if (isAutoChange) {

                        // Stored GST numbers can hold the text "null", so they are turned into ""
                        // before the emptiness checks below.
                        if (sCosignerGSTNo.toLowerCase().equals("null")) {
                            sCosignerGSTNo = "";
                        }

                        if (sConsigneeGSTNo.toLowerCase().equals("null")) {
                            sConsigneeGSTNo = "";
                        }

                        if (sBillGSTNo.toLowerCase().equals("null")) {
                            sBillGSTNo = "";
                        }

                        // Freight text is compared in lower case and the branches are tried in
                        // order: "to pay" or "consignee" first, then "paid" or "consignor", then
                        // "tbb". For example, "To Pay" chooses position 3 when the consignee has a
                        // GST number and 1 when it does not. Text that matches none of them leaves
                        // the spinner unchanged.
                        if (sFreightBy.toLowerCase().contains("to pay") || sFreightBy.toLowerCase().contains("consignee")) {
                            if (sConsigneeGSTNo.equals("")) {
                                charges_fragment.spnGSTBy.setSelection(1, true);
                            } else {
                                charges_fragment.spnGSTBy.setSelection(3, true);
                            }

                        } else if (sFreightBy.toLowerCase().contains("paid") || sFreightBy.toLowerCase().contains("consignor")) {
                            if (sCosignerGSTNo.equals("")) {
                                charges_fragment.spnGSTBy.setSelection(1, true);
                            } else {
                                charges_fragment.spnGSTBy.setSelection(2, true);
                            }

                        } else if (sFreightBy.toLowerCase().contains("tbb")) {

                            // Position 1 is chosen when none of the three parties has a GST
                            // number. Otherwise the consigner is checked first (position 2), then
                            // the consignee (position 3), and then the bill account.
                            if (sCosignerGSTNo.equals("") && sConsigneeGSTNo.equals("") && sBillGSTNo.equals("")) {
                                charges_fragment.spnGSTBy.setSelection(1, true);
                            } else {
                                if (sCosignerGSTNo.equals("") == false) {
                                    charges_fragment.spnGSTBy.setSelection(2, true);
                                } else if (sConsigneeGSTNo.equals("") == false) {
                                    charges_fragment.spnGSTBy.setSelection(3, true);
                                } else if (sBillGSTNo.equals("") == false) {
                                    charges_fragment.spnGSTBy.setSelection(2, true);
                                }
                            }

                        }

                    }

                    // The position is read after any automatic change above, or as the user left
                    // it when isAutoChange is false. GST is calculated only when that position's
                    // setup flag from onCreate is on; any other case sets edGST to "0".
                    int mSelection = charges_fragment.spnGSTBy.getSelectedItemPosition();
                    boolean isGstCal = false;
                    if (mSelection == 1 && isTransporterGST) {
                        isGstCal = true;
                    } else if (mSelection == 2 && isConsignerGST) {
                        isGstCal = true;
                    } else if (mSelection == 3 && isConsigneeGST) {
                        isGstCal = true;
                    } else {
                        if (charges_fragment.edGST != null) {
                            charges_fragment.edGST.setText("0");
                        }
                    }

                    // For example, a sub-total of 1000 at mGSTPer2 5 gives "50", and with an LR
                    // type rate of 12 it gives "120". The amount is then formatted with df.
                    if (isGstCal) {
                        String sGst = "";
                        Log.e("", "");
                        // The LR type's own IGST rate wins over the general GST rate when set
                        if (fLRTypeIGST > 0) {
                            sGst = df.format(mSubTotal * fLRTypeIGST / 100);
                        } else {
                            sGst = df.format(mSubTotal * mGSTPer2 / 100);
                        }

                        if (charges_fragment.edGST.getText().toString().equals(sGst)) {

                        } else {
                            charges_fragment.edGST.setText(sGst);
                        }
                        charges_fragment.edGST.setText(sGst);
                    }

                } else {
                    charges_fragment.spnGSTBy.setSelection(0, true);
                    if (charges_fragment.edGST.getText().toString().equals("0") || charges_fragment.edGST.getText().toString().equals("")) {

                    } else {
                        charges_fragment.edGST.setText("0");
                    }
                }

                // Once this run is done the guard is released. If GSTCal was called one or more
                // times during the run, exactly one more calculation starts now, using the latest
                // values.
                isRunning = false;
                if (isPanding) {
                    isPanding = false;
                    GSTCal();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Only one calculation runs at a time. A call made while one is running just marks it pending,
     * so three calls during one run lead to a single follow-up run. Nothing starts while
     * Charges_Fragment.isFirstView is true.
     */
    public void GSTCal() {
        if (isRunning == false) {
            if (Charges_Fragment.isFirstView == false) {
                isRunning = true;

                if (gstCalCulationAsync.isCancelled()) {
                } else {
                    gstCalCulationAsync.cancel(true);
                }

                gstCalCulationAsync = new GSTCalCulationAsync();
                MyAsync.callAsync(gstCalCulationAsync);
            }
        } else {
            isPanding = true;
        }
    }

    /**
     * Copies every page into the string fields, checks the required route choices and, if they are
     * set, starts SaveAsync. Each page is read in its own try block, so a failure on one page is
     * printed and the fields from that page keep their earlier values.
     */
    public void callSave() {

        try {
            Rout_Fragment rout_fragment = (Rout_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(0);

            sTruckID = rout_fragment.sTruckID;
            sTruckNo = rout_fragment.sTruckNo;

            sCosignerPartyName = rout_fragment.edConsigner.getText().toString();
            sConsigneePartyName = rout_fragment.edConsignee.getText().toString();

            sCosignerAccountId = rout_fragment.sCosignerAccountId;
            sCosignerAccountName = rout_fragment.sCosignerAccountName;
            sCosignerGSTNo = rout_fragment.sCosignerGSTNo;
            sCosignerMobile = rout_fragment.sCosignerMobile;
            sCosignercity = rout_fragment.sCosignercity;
            sCosignerAddress = rout_fragment.sCosignerAddress;

            sConsigneeAccountId = rout_fragment.sConsigneeAccountId;
            sConsigneeAccountName = rout_fragment.sConsigneeAccountName;
            sConsigneeGSTNo = rout_fragment.sConsigneeGSTNo;
            sConsigneeMobile = rout_fragment.sConsigneeMobile;
            sConsigneecity = rout_fragment.sConsigneecity;
            sConsigneeAddress = rout_fragment.sConsigneeAddress;

            sBillAccountId = rout_fragment.sBillAccountId;
            sBillAccountName = rout_fragment.sBillAccountName;
            sBillGSTNo = rout_fragment.sBillGSTNo;
            sBillMobile = rout_fragment.sBillMobile;
            sBillcity = rout_fragment.sBillcity;
            sBillAddress = rout_fragment.sBillAddress;

            sToCityID = rout_fragment.sToCityID;
            sFromCityID = rout_fragment.sFromCityID;

            sCenterId = rout_fragment.sCenterId;
            sManualLrNo = rout_fragment.sManualLrNo;
            sDublicateLrNo = rout_fragment.sDublicateLrNo;
            sNonEditableLrNo = rout_fragment.sNonEditableLrNo;

            // The LR type is read only when the route fragment has LR types. Otherwise the old
            // value is kept, and SaveAsync turns a blank one into "Truck".
            if (rout_fragment.LR_Type_Array.size() > 0) {
                sLrType = rout_fragment.LR_Type_Array.get(rout_fragment.spnLRType.getSelectedItemPosition()).get(Key_LrType);
                sLrTypeID = rout_fragment.LR_Type_Array.get(rout_fragment.spnLRType.getSelectedItemPosition()).get(Key_LrTypeId);
            }

            sFreightBy = rout_fragment.FreightBy_Array.get(rout_fragment.spnFreightBy.getSelectedItemPosition());
            sDelivery = rout_fragment.Delivery_Array.get(rout_fragment.spnDelivery.getSelectedItemPosition());

            // Built again on every save so that edits or removed fields do not leave stale entries
            // behind. The view tag becomes the field name.
            UFO_String_Array = new ArrayList<>();
            for (int i = 0; i < rout_fragment.UFO_EditTExt_Array.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put(Key_UFO_Name, rout_fragment.UFO_EditTExt_Array.get(i).getTag().toString());
                map.put(Key_UFO_Data, rout_fragment.UFO_EditTExt_Array.get(i).getText().toString());
                UFO_String_Array.add(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The checks run in this order: from city, to city, consigner, consignee. The first one
        // that fails moves to the route page, shows a toast and returns, so no save is sent.
        if (sFromCityID.equals("")) {
            viewpager.setCurrentItem(0, true);
            ToastMsg.mToastMsg(getApplicationContext(), "Please Select From City", Toast.LENGTH_LONG);
            return;
        }

        if (sToCityID.equals("")) {
            viewpager.setCurrentItem(0, true);
            ToastMsg.mToastMsg(getApplicationContext(), "Please Select To City", Toast.LENGTH_LONG);
            return;
        }

        if (sCosignerAccountId.equals("")) {
            viewpager.setCurrentItem(0, true);
            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Cosigner Account", Toast.LENGTH_LONG);
            return;
        }

        if (sConsigneeAccountId.equals("")) {
            viewpager.setCurrentItem(0, true);
            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Consignee Account", Toast.LENGTH_LONG);
            return;
        }

        try {
            Material_Fragment material_fragment = (Material_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(1);
            sActualWeight = material_fragment.edActualWeight.getText().toString();
            sAllInvoice = material_fragment.edAllInvoice.getText().toString();
            sTotalValue = material_fragment.edTotalValues.getText().toString();
            sDeliveryAt = material_fragment.edDeliveryAt.getText().toString();

            // Item values are sent as one '#' separated string per column
            for (int i = 0; i < material_fragment.itemsArray.size(); i++) {
                HashMap<String, String> map = material_fragment.itemsArray.get(i);

                if (i == 0) {
                    sArticle = map.get(Material_Fragment.Key_Article);
                    sAmount = map.get(Material_Fragment.Key_Amount);
                    sFreightOn = map.get(Material_Fragment.Key_FreightOn);
                    sGoodsContained = map.get(Material_Fragment.Key_GoodsContained);
                    sPackaging = map.get(Material_Fragment.Key_Packaging);
                    sPackagingID = map.get(Material_Fragment.Key_PackagingID);
                    sRate = map.get(Material_Fragment.Key_Rate);
                    sWeight = map.get(Material_Fragment.Key_Weight);
                    sDCDate = map.get(Material_Fragment.Key_DCDate);
                    sInvDate = map.get(Material_Fragment.Key_DCDate);
                    sEWayInvNo = map.get(Material_Fragment.Key_EWayInvNo);
                    sEWayAmount = map.get(Material_Fragment.Key_EWayAmount);
                    sEWayBillNo = map.get(Material_Fragment.Key_EWayBillNo);
                    sQty = "0";
                    sLocationID = "0";
                } else {
                    sArticle += "#" + map.get(Material_Fragment.Key_Article);
                    sAmount += "#" + map.get(Material_Fragment.Key_Amount);
                    sFreightOn += "#" + map.get(Material_Fragment.Key_FreightOn);
                    sGoodsContained += "#" + map.get(Material_Fragment.Key_GoodsContained);
                    sPackaging += "#" + map.get(Material_Fragment.Key_Packaging);
                    sPackagingID += "#" + map.get(Material_Fragment.Key_PackagingID);
                    sRate += "#" + map.get(Material_Fragment.Key_Rate);
                    sWeight += "#" + map.get(Material_Fragment.Key_Weight);
                    sDCDate += "#" + map.get(Material_Fragment.Key_DCDate);
                    sEWayInvNo += "#" + map.get(Material_Fragment.Key_EWayInvNo);
                    sEWayAmount += "#" + map.get(Material_Fragment.Key_EWayAmount);
                    sEWayBillNo += "#" + map.get(Material_Fragment.Key_EWayBillNo);
                    sQty += "#0";
                    sLocationID += "#0";
                }

            }

            // The item count is sent as TotalItem, and the static material totals are formatted
            // with df, so 12.5 becomes "12.5".
            sTotalItem = "" + material_fragment.itemsArray.size();

            try {
                sTotalAmount = df.format(Material_Fragment.fTotalAmount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sTotalArticle = df.format(Material_Fragment.fTotalArticle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sTotalRate = df.format(Material_Fragment.fTotalRate);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sTotalWeight = df.format(Material_Fragment.fTotalWeight);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            Charges_Fragment charges_fragment = (Charges_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(2);

            sBCCharge = charges_fragment.edBCCharge.getText().toString();
            sCharge1 = charges_fragment.edCharge1.getText().toString();
            sCharge2 = charges_fragment.edCharge2.getText().toString();
            sCharge3 = charges_fragment.edCharge3.getText().toString();
            sCharge4 = charges_fragment.edCharge4.getText().toString();
            sSubTotal = charges_fragment.edSubTotal.getText().toString();
            sTotalAmountCharges = charges_fragment.txtTotalAmount.getText().toString();
            sGST = charges_fragment.edGST.getText().toString();

            // A GST text that does not parse counts as 0. Halving "90" gives 45, so CGST and SGST
            // are each sent as "45" when the type is "GST".
            float gst = 0;
            try {
                gst = Float.parseFloat(sGST);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // GST is split equally into CGST and SGST
            gst = gst / 2;
            sGSTBy = charges_fragment.GSTBy_Array.get(charges_fragment.spnGSTBy.getSelectedItemPosition());
            sGSTType = charges_fragment.GSTType_Array.get(charges_fragment.spnGSTType.getSelectedItemPosition());
            // STPer is the LR type's own rate when one is set, formatted with df, and otherwise
            // the server rate text as it arrived from GSTAsync.
            sGSTPer = fLRTypeIGST > 0 ? df.format(fLRTypeIGST) : mGSTPer;
            // Only the exact text "GST" splits the amount. Any other GST type sends the whole
            // amount as IGST and sends CGST and SGST as empty strings.
            if (sGSTType.equals("GST")) {
                sIGST = "0";
                sSGST = df.format(gst);
                sCGST = df.format(gst);
            } else {
                sSGST = "";
                sCGST = "";
                sIGST = sGST;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        callSaveAsyncTask();

    }

    /**
     * Returns "" for null and for "null" in any case, and returns any other text unchanged; for
     * example "NULL" gives "" and "27AB" stays "27AB". Callers often add a "" prefix first, which
     * turns a null into "null" so it is caught here too.
     */
    public String checkString(String s) {
        String Result = "";
        if (s != null) {
            try {
                if (s.toLowerCase().equals("null")) {
                    s = "";
                }
            } catch (Exception e) {
                return Result;
            }
        } else {
            s = "";
        }
        Result = s;
        return Result;
    }

    /**
     * Shows a bare DatePicker in an alert. Only a date that ConvertDate.isValidDate accepts
     * changes sLrDate and the shown text; an invalid date leaves both as they were and shows a
     * toast.
     */
    public void myDatePicker(final TextView txt) {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);
        final DatePicker datePicker = new DatePicker(this);

        alertDialog2.setTitle("Set Date");
        alertDialog2.setView(datePicker);
        alertDialog2.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int day = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth();
                        int year = datePicker.getYear();

                        // DatePicker months count from 0, so day 5 with month index 0 builds
                        // "5-1-" followed by the year before it is parsed back as D-M-Y.
                        String sDate = day + "-" + (month + 1) + "-" + year;
                        Date mDte = ConvertDate.getDateFromDMY(sDate);
                        if (ConvertDate.isValidDate(getApplicationContext(), mDte)) {
                            sLrDate = ConvertDate.getDateToYMD(mDte);
                            txt.setText(ConvertDate.getDateToDMY(mDte));
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", Toast.LENGTH_LONG);
                        }
                    }
                });

        alertDialog2.show();
    }

    /**
     * Results that are not RESULT_OK are ignored. Each picker's extras are written into the
     * fragment fields that callSave later reads, and the matching label is updated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A change to any of the three accounts calls GSTCal, because their GST numbers decide the
        // GST-by choice. City, center, packing and truck picks do not start a new calculation.
        if (requestCode == RequestCodeCosigner && resultCode == RESULT_OK) {
            Rout_Fragment rout_fragment = (Rout_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(0);

            rout_fragment.sCosignerAccountId = data.getStringExtra(Clients_List.Key_AccountId);
            rout_fragment.sCosignerAccountName = data.getStringExtra(Clients_List.Key_AccountName);
            rout_fragment.sCosignerGSTNo = data.getStringExtra(Clients_List.Key_GSTNO);
            rout_fragment.sCosignerAddress = data.getStringExtra(Clients_List.Key_Address);
            rout_fragment.sCosignercity = data.getStringExtra(Clients_List.Key_city);
            rout_fragment.sCosignerMobile = data.getStringExtra(Clients_List.Key_Mobile);

            rout_fragment.txtConsigner.setText(rout_fragment.sCosignerAccountName);
            rout_fragment.checkAccount(1);
            GSTCal();

        } else if (requestCode == RequestCodeConsignee && resultCode == RESULT_OK) {
            Rout_Fragment rout_fragment = (Rout_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(0);

            rout_fragment.sConsigneeAccountId = data.getStringExtra(Clients_List.Key_AccountId);
            rout_fragment.sConsigneeAccountName = data.getStringExtra(Clients_List.Key_AccountName);
            rout_fragment.sConsigneeGSTNo = data.getStringExtra(Clients_List.Key_GSTNO);
            rout_fragment.sConsigneeAddress = data.getStringExtra(Clients_List.Key_Address);
            rout_fragment.sConsigneecity = data.getStringExtra(Clients_List.Key_city);
            rout_fragment.sConsigneeMobile = data.getStringExtra(Clients_List.Key_Mobile);

            rout_fragment.txtConsignee.setText(rout_fragment.sConsigneeAccountName);

            rout_fragment.checkAccount(2);

            GSTCal();

        } else if (requestCode == RequestCodeBillAccount && resultCode == RESULT_OK) {
            Rout_Fragment rout_fragment = (Rout_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(0);

            rout_fragment.sBillAccountId = data.getStringExtra(Clients_List.Key_AccountId);
            rout_fragment.sBillAccountName = data.getStringExtra(Clients_List.Key_AccountName);
            rout_fragment.sBillGSTNo = data.getStringExtra(Clients_List.Key_GSTNO);
            rout_fragment.sBillAddress = data.getStringExtra(Clients_List.Key_Address);
            rout_fragment.sBillcity = data.getStringExtra(Clients_List.Key_city);
            rout_fragment.sBillMobile = data.getStringExtra(Clients_List.Key_Mobile);

            rout_fragment.txtBillAccount.setText(rout_fragment.sBillAccountName);

            GSTCal();

        } else if (requestCode == RequestCodeFromCity && resultCode == RESULT_OK) {
            Rout_Fragment rout_fragment = (Rout_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(0);

            rout_fragment.sFromCityID = data.getStringExtra(City_List.Key_cityid);
            rout_fragment.sFromCity = data.getStringExtra(City_List.Key_city);

            rout_fragment.txtFromCity.setText(rout_fragment.sFromCity);

        } else if (requestCode == RequestCodeToCity && resultCode == RESULT_OK) {
            Rout_Fragment rout_fragment = (Rout_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(0);

            rout_fragment.sToCityID = data.getStringExtra(City_List.Key_cityid);
            rout_fragment.sToCity = data.getStringExtra(City_List.Key_city);

            rout_fragment.txtToCity.setText(rout_fragment.sToCity);

        } else if (requestCode == RequestCodeCenter && resultCode == RESULT_OK) {
            Rout_Fragment rout_fragment = (Rout_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(0);

            rout_fragment.sCenterId = data.getStringExtra(CenterList.Key_CenterId);
            rout_fragment.sCenterName = data.getStringExtra(CenterList.Key_CenterName);
            rout_fragment.sManualLrNo = data.getStringExtra(CenterList.Key_ManualLrNo);
            rout_fragment.sDublicateLrNo = data.getStringExtra(CenterList.Key_DublicateLrNo);
            rout_fragment.sNonEditableLrNo = data.getStringExtra(CenterList.Key_NonEditableLrNo);

            rout_fragment.txtCenter.setText(rout_fragment.sCenterName);

            rout_fragment.callLRDialog();

        } else if (requestCode == RequestCodePacking && resultCode == RESULT_OK) {
            Material_Fragment material_fragment = (Material_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(1);

            material_fragment.sPackagingID = data.getStringExtra(Packaging_List.Key_PackId);
            material_fragment.sPackagingName = data.getStringExtra(Packaging_List.Key_PackName);
            material_fragment.sPackagingDesc = data.getStringExtra(Packaging_List.Key_Description);
            material_fragment.sPackagingWeight = data.getStringExtra(Packaging_List.Key_Weight);
            material_fragment.sPackagingRate = data.getStringExtra(Packaging_List.Key_Rate);
            material_fragment.sPackagingFreightOn = data.getStringExtra(Packaging_List.Key_FreightPer);

            material_fragment.txtPacking.setText(material_fragment.sPackagingName);

            material_fragment.edWeight.setText(material_fragment.sPackagingWeight);
            material_fragment.edRate.setText(material_fragment.sPackagingRate);
            material_fragment.edGoodsContains.setText(material_fragment.sPackagingDesc);

            material_fragment.setFreightOn();

        } else if (requestCode == RequestCodeTruck && resultCode == RESULT_OK) {
            Rout_Fragment rout_fragment = (Rout_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(0);

            rout_fragment.sTruckID = data.getStringExtra(TruckList.Key_TruckId);
            rout_fragment.sTruckNo = data.getStringExtra(TruckList.Key_TruckNo);

            rout_fragment.txtVehicleNo.setText(rout_fragment.sTruckNo);
        }
    }


    /**
     * Starts a new load of the stored record, cancelling any earlier one, because an AsyncTask
     * object runs only once.
     */
    public void callUpdateAsync() {
        if (updateDataAsync.isCancelled()) {
        } else {
            updateDataAsync.cancel(true);
        }
        updateDataAsync = new UpdateDataAsync();
        MyAsync.callAsync(updateDataAsync);
    }

    /**
     * Asks the charges page to recompute its sub-total; it needs the adapter to be built already.
     */
    public void callChargesCalculation() {
        Charges_Fragment charges_fragment = (Charges_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(2);
        charges_fragment.callSubTotal();
    }


    /**
     * Highlights one of the three tabs (0 route, 1 material, 2 charges) and greys out the other
     * two. Any other index changes nothing.
     */
    public void selectPage(int pos) {
        if (pos == 0) {
            vDotRout.setBackgroundResource(R.drawable.round_yello);
            vRout.setVisibility(View.VISIBLE);
            txtRout.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_White));

            vDotMaterial.setBackgroundResource(R.drawable.round_main_trans);
            vMaterial.setVisibility(View.GONE);
            txtMaterial.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Text));

            vDotCharges.setBackgroundResource(R.drawable.round_main_trans);
            vCharges.setVisibility(View.GONE);
            txtCharges.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Text));

        } else if (pos == 1) {
            vDotRout.setBackgroundResource(R.drawable.round_main_trans);
            vRout.setVisibility(View.GONE);
            txtRout.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Text));

            vDotMaterial.setBackgroundResource(R.drawable.round_yello);
            vMaterial.setVisibility(View.VISIBLE);
            txtMaterial.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_White));

            vDotCharges.setBackgroundResource(R.drawable.round_main_trans);
            vCharges.setVisibility(View.GONE);
            txtCharges.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Text));


        } else if (pos == 2) {
            vDotRout.setBackgroundResource(R.drawable.round_main_trans);
            vRout.setVisibility(View.GONE);
            txtRout.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Text));

            vDotMaterial.setBackgroundResource(R.drawable.round_main_trans);
            vMaterial.setVisibility(View.GONE);
            txtMaterial.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Text));

            vDotCharges.setBackgroundResource(R.drawable.round_yello);
            vCharges.setVisibility(View.VISIBLE);
            txtCharges.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_White));

        }
    }

    UpdateDataAsync updateDataAsync;

    /**
     * Fetches the stored record from "storeExecuteRow" and fills all three pages. The first row
     * holds the record's fields, and every row with a usable PackId becomes a material item.
     */
    private class UpdateDataAsync extends AsyncTask<Void, Void, Void> {

        String Result = "";
        ProgressDialog pd;
        ArrayList<HashMap<String, String>> editArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(LREntry_Main.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Request fields: record id, branch, page name "lrentry", pointer "current" and the
            // session's year ids. Any failure is printed and leaves editArray empty.
            List nameValuePairs = new ArrayList<>();
            try {
                nameValuePairs.add(OB.SetData("Id", strUpdateID));
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("PageName", "lrentry"));
                nameValuePairs.add(OB.SetData("Pointer", "current"));

                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nameValuePairs.add(OB.SetData("Qtrid", "0"));
                nameValuePairs.add(OB.SetData("ExtraId", "0"));

                Log.e("Edit Para", "-" + nameValuePairs.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeExecuteRow");
                LogHelper.e("Edit Result", "-" + Result);
                editArray = GetJsonData.getData(Result, "ECOUNT");
                Log.e("editArray", "-" + editArray.size());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                if (pd.isShowing() == true) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no rows the route and charges pages stay empty, but setItems and
            // hideViewAnimAdd below still run on the material page.
            if (editArray.size() > 0) {
                HashMap<String, String> map = editArray.get(0);

                String IsAudit = "";
                try {
                    IsAudit = "" + map.get("IsAudit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An audited record, marked "true" in any case or "1", hides the save bar, so it
                // can be viewed but not saved again.
                if (IsAudit.toLowerCase().equals("true") || IsAudit.equals("1")) {
                    layBottom.setVisibility(View.GONE);
                    ToastMsg.mToastMsg(getApplicationContext(), "Audited Voucher Can't Modified", 2);
                }

                // The stored LR number replaces the default "0", so a later save sends the same
                // number back.
                strLRNumber = map.get("LrNo");
                txtLRNumber.setText("LR No.: " + strLRNumber);

                Rout_Fragment rout_fragment = (Rout_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(0);

                rout_fragment.sCosignerAccountId = map.get("AccountId");
                try {
                    // The server date is kept as it is for sending and converted only for display;
                    // if the conversion throws, the error is printed and txtDate keeps its old
                    // text.
                    sLrDate = map.get("LrDate");
                    txtDate.setText(ConvertDate.yyTOdd2(sLrDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                rout_fragment.sCosignerAccountName = map.get("AccountName");
                rout_fragment.sCosignerGSTNo = map.get("GSTNo");
                rout_fragment.sCosignerAddress = map.get("PartyAddress");
                rout_fragment.sCosignercity = map.get("PartyCity");
                rout_fragment.sCosignerMobile = map.get("PartyMobile");

                rout_fragment.txtConsigner.setText(rout_fragment.sCosignerAccountName);
                rout_fragment.edConsigner.setText(map.get("PartyAccountName"));

                rout_fragment.checkAccount(1);

                rout_fragment.sConsigneeAccountId = map.get("OppAccountId");
                rout_fragment.sConsigneeAccountName = map.get("OppAccountName");
                rout_fragment.sConsigneeGSTNo = map.get("OppAccountGSTNo");
                rout_fragment.sConsigneeAddress = map.get("OppPartyAddress");
                rout_fragment.sConsigneecity = map.get("OppPartyCity");
                rout_fragment.sConsigneeMobile = map.get("OppPartyMobile");

                rout_fragment.txtConsignee.setText(rout_fragment.sConsigneeAccountName);
                rout_fragment.edConsignee.setText(map.get("OppPartyAccountName"));

                rout_fragment.checkAccount(2);

                rout_fragment.sBillAccountId = map.get("BillAccountId");
                rout_fragment.sBillAccountName = map.get("BillAccountName");
                rout_fragment.sBillGSTNo = map.get("BillGSTNO");
                rout_fragment.sBillAddress = map.get("BillAddress");
                rout_fragment.sBillcity = map.get("BillCity");
                rout_fragment.sBillMobile = map.get("BillMobile");

                rout_fragment.txtBillAccount.setText(rout_fragment.sBillAccountName);

                rout_fragment.sFromCityID = map.get("cityid");
                rout_fragment.sFromCity = map.get("Fromcity");
                rout_fragment.txtFromCity.setText(rout_fragment.sFromCity);

                rout_fragment.sToCityID = map.get("Tocityid");
                rout_fragment.sToCity = map.get("Tocity");
                rout_fragment.txtToCity.setText(rout_fragment.sToCity);

                rout_fragment.sCenterId = map.get("CenterId");
                rout_fragment.sCenterName = map.get("CenterName");
                rout_fragment.sManualLrNo = map.get("Manual");

                rout_fragment.sDublicateLrNo = map.get("DuplicateLrNo");
                rout_fragment.sNonEditableLrNo = map.get("NonEditableLrNo");
                rout_fragment.txtCenter.setText(rout_fragment.sCenterName);

                rout_fragment.sTruckID = map.get("TruckId");
                rout_fragment.sTruckNo = map.get("TruckNo");
                rout_fragment.txtVehicleNo.setText(rout_fragment.sTruckNo);

                // Extra fields are filled by using each edit text's tag as the key into the record
                // row. A tag missing from the row gives null, which is passed to setText as it is.
                for (int i = 0; i < rout_fragment.UFO_EditTExt_Array.size(); i++) {
                    String id = map.get(rout_fragment.UFO_EditTExt_Array.get(i).getTag().toString());
                    rout_fragment.UFO_EditTExt_Array.get(i).setText(id);
                }

                try {
                    sLrType = map.get("LrType");
                    sLrTypeID = map.get("LrTypeId");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Selects the spinner row whose id matches the stored LR type and applies that
                // type's tax through getTax. If nothing matches, the spinner and rate stay as they
                // were.
                for (int i = 0; i < rout_fragment.LR_Type_Array.size(); i++) {
                    HashMap<String, String> map2 = rout_fragment.LR_Type_Array.get(i);

                    if (sLrTypeID.equals(map2.get(Key_LrTypeId))) {
                        rout_fragment.spnLRType.setSelection(i, true);
                        rout_fragment.getTax(rout_fragment.LR_Type_Array.get(i));
                        break;
                    }
                }

                // Delivery and freight-by are matched by exact text against the spinner arrays; no
                // match leaves the spinner unchanged.
                String Delivery = map.get("Delivery");
                for (int i = 0; i < rout_fragment.Delivery_Array.size(); i++) {
                    if (Delivery.equals(rout_fragment.Delivery_Array.get(i))) {
                        rout_fragment.spnDelivery.setSelection(i);
                        break;
                    }
                }
                String FreightBy = map.get("FreightBy");
                for (int i = 0; i < rout_fragment.FreightBy_Array.size(); i++) {
                    if (FreightBy.equals(rout_fragment.FreightBy_Array.get(i))) {
                        rout_fragment.spnFreightBy.setSelection(i);
                        break;
                    }
                }
            }

            // Rows whose PackId is "", "0" or "null" are skipped, so a PackId of "0" adds no item
            // while "14" does. Each kept row is passed to forUpdate as one material item.
            Material_Fragment material_fragment = (Material_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(1);

            for (int i = 0; i < editArray.size(); i++) {
                HashMap<String, String> map = editArray.get(i);

                String PackageID = "" + map.get("PackId");
                if (PackageID.equals("") == false && PackageID.equals("0") == false && PackageID.equals("null") == false) {
                    material_fragment.forUpdate(map.get("PackName"), map.get("PackId"),
                            map.get("Description"), map.get("FreightOn"), map.get("Article"),
                            map.get("Weight"), map.get("Rate"), map.get("Amount"),
                            map.get("InvNo"), map.get("DCDate"),
                            map.get("EWayAmount"), map.get("EWayBillNo"));

                }
            }

            material_fragment.setItems();
            material_fragment.hideViewAnimAdd();

            // Header fields for the material and charges pages come from the first row only.
            // Invoice date is shown converted and kept raw in strInvoiceDate.
            if (editArray.size() > 0) {
                HashMap<String, String> map = editArray.get(0);

                material_fragment.edInvoiceNo.setText(map.get("InvNo"));
                material_fragment.edActualWeight.setText(map.get("ActualWeight"));
                material_fragment.edAllInvoice.setText(map.get("AllInvNo"));
                material_fragment.edTotalValues.setText(map.get("Value"));
                material_fragment.edDeliveryAt.setText(map.get("DeliveryAt"));
                material_fragment.txtInvoiceDate.setText(ConvertDate.yyTOdd2(map.get("InvDate")));
                material_fragment.strInvoiceDate = map.get("InvDate");

                Charges_Fragment charges_fragment = (Charges_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(2);


                charges_fragment.edBCCharge.setText(map.get("BC"));
                charges_fragment.edCharge1.setText(map.get("OtherCharge1"));
                charges_fragment.edCharge2.setText(map.get("OtherCharge2"));
                charges_fragment.edCharge3.setText(map.get("OtherCharge3"));
                charges_fragment.edCharge4.setText(map.get("OtherCharge4"));

                // GST-by and GST type are matched by exact text. The stored GST amount is then
                // written straight into edGST, without running a new GST calculation.
                String GSTBy = map.get("STBy");
                for (int i = 0; i < charges_fragment.GSTBy_Array.size(); i++) {
                    if (GSTBy.equals(charges_fragment.GSTBy_Array.get(i))) {
                        charges_fragment.spnGSTBy.setSelection(i);
                        break;
                    }
                }

                String GSTType = map.get("GSTType");
                for (int i = 0; i < charges_fragment.GSTType_Array.size(); i++) {
                    if (GSTType.equals(charges_fragment.GSTType_Array.get(i))) {
                        charges_fragment.spnGSTType.setSelection(i);
                        break;
                    }
                }
                charges_fragment.edGST.setText(map.get("STAmount"));

                // Recomputes the sub-total and total from the charges just loaded, so the totals
                // on screen follow the stored charge fields.
                charges_fragment.callSubTotal();
                charges_fragment.callSubTotal();
                charges_fragment.callTotal();

                // Cleared only after every field is filled, so these flags stay true for the whole
                // time the loaded values are written into the fragments.
                isUpdateParty = false;
                isViewParty = false;

            }

        }
    }

    /**
     * Removes the material item at pos through the material page; pos is an index into that page's
     * item list.
     */
    public void callDeleteMaterial(int pos) {
        Material_Fragment material_fragment = (Material_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(1);
        material_fragment.deleteMaterialItem(pos);
    }

    /**
     * Back moves one page toward the first. On the material page it first closes an open add
     * panel, and on the first page it needs a second press within TIME_DELAY to exit.
     */
    @Override
    public void onBackPressed() {
        if (viewpager.getCurrentItem() == 0) {
            // Exit only on a second back press within TIME_DELAY
            if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
                super.onBackPressed();
                return;
            }
            ToastMsg.mToastMsg(getApplicationContext(), "Tap Again To Exit.", Toast.LENGTH_LONG);
            back_pressed = System.currentTimeMillis();
        } else if (viewpager.getCurrentItem() == 1) {
            Material_Fragment material_fragment = (Material_Fragment) lrEntry_fragment_adapter.Fragment_Array.get(1);
            if (material_fragment.isAddShow) {
                material_fragment.hideViewAnimAdd();
            } else {
                viewpager.setCurrentItem(0, true);
            }
        } else if (viewpager.getCurrentItem() == 2) {
            viewpager.setCurrentItem(1, true);
        }
    }

    /**
     * Shown after a save without preview, with the new record id in sTID and the voucher id passed
     * in by SaveAsync. On creation it fetches the voucher number and booking id to display.
     */
    public class SavedDialog extends Dialog {
        public Context c;
        LinearLayout layExit, layPreview;
        TextView txtDTitle, txtDTitle1, txtDText, txtBookingID;

        String sTID = "";
        String sVch_id = "";

        public SavedDialog(Activity a,String sTID,String sVch_id) {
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
            txtBookingID = findViewById(R.id.txtBookingID);

            txtDTitle1.setText("LR Number:");
            txtDText.setText("LR Successfully Saved");

            // Exit opens a fresh LREntry_Main with no transition and closes this one, so the next
            // booking starts from empty fields and reset statics.
            layExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();

                    MyIntent.Goto(LREntry_Main.this, LREntry_Main.class);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });

            // Preview hands the saved id to the print view and closes both this dialog and the
            // booking screen.
            layPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TempData.setPrintData(sTID, "lrentry", "LR Booking", sVch_id);
                    MyIntent.Goto(LREntry_Main.this, PrintView_Activity.class);
                    dismiss();
                    finish();
                }
            });

            new GetDetailsAsync().execute();
        }

        /**
         * Asks "sqlspA_GetVchNo" for the saved record's voucher number. If several rows come back,
         * the last row's values are the ones shown.
         */
        private class GetDetailsAsync extends AsyncTask<Void, Void, Void> {
            String Result = "";

            ProgressDialog pd;
            String VchNo = "", BookingId = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                pd = new ProgressDialog(LREntry_Main.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();

            }

            @Override
            protected Void doInBackground(Void... params) {
                List nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("T_id", sTID));
                nameValuePairs.add(OB.SetData("Vch_id", sVch_id));

                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(),
                        "sqlspA_GetVchNo");
                Log.e("VchNo Result", "-" + Result);

                try {
                    JSONObject jobject = new JSONObject(Result);
                    if (jobject.has("ECOUNT")) {
                        JSONArray jarray = jobject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jsonObj = jarray.getJSONObject(i);
                            VchNo = jsonObj.getString("VchNo");

                            // BookingId is optional in the reply, so a missing key is printed and
                            // the value stays "" without losing the voucher number.
                            try {
                                BookingId = "" + jsonObj.getString("BookingId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                try {
                    if (pd.isShowing() == true) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                txtDTitle.setText("" + VchNo);

                // The booking id line is hidden when the value is blank or "null", and shown with
                // a "Booking ID: " prefix otherwise.
                if (BookingId.equals("") || BookingId.toLowerCase().equals("null")) {
                    txtBookingID.setVisibility(View.GONE);
                } else {
                    txtBookingID.setText("Booking ID: " + BookingId);
                    txtBookingID.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Shared state between the form pages and the server. callSave and GSTCalCulationAsync write
     * these fields from the fragments, SaveAsync sends them, and a loaded record sets the LR type
     * fields. They keep their values between saves until they are copied again.
     */
    String sCosignerAccountId = "", sCosignerAccountName = "", sCosignerMobile = "", sCosignercity = "", sCosignerAddress = "", sCosignerGSTNo = "";
    String sConsigneeAccountId = "", sConsigneeAccountName = "", sConsigneeMobile = "", sConsigneecity = "", sConsigneeAddress = "", sConsigneeGSTNo = "";
    String sBillAccountId = "", sBillAccountName = "", sBillAddress = "", sBillcity = "", sBillMobile = "", sBillGSTNo = "";

    String sCosignerPartyName = "", sConsigneePartyName = "";

    String sToCityID = "", sFromCityID = "";
    String sCenterId = "", sManualLrNo = "", sDublicateLrNo = "", sNonEditableLrNo = "";
    String sTruckID = "", sTruckNo = "";

    String sFreightBy = "", sDelivery = "", sLrTypeID = "", sLrType = "";
    String sEWayInvNo = "", sDCDate = "", sInvDate = "", sEWayAmount = "", sEWayBillNo = "", sActualWeight = "", sAllInvoice = "", sTotalValue = "", sDeliveryAt = "";
    String sTotalArticle = "", sTotalWeight = "", sTotalRate = "", sTotalAmount = "", sTotalItem = "";
    String sArticle = "", sAmount = "", sFreightOn = "", sGoodsContained = "", sPackaging = "", sPackagingID = "", sRate = "", sWeight = "", sQty = "", sLocationID = "";
    String sBCCharge = "", sCharge1 = "", sCharge2 = "", sCharge3 = "", sCharge4 = "", sSubTotal = "", sTotalAmountCharges = "", sGST = "", sGSTBy = "", sGSTType = "", sGSTPer = "", sCGST = "", sSGST = "", sIGST = "";


    /**
     * The dialog opens only when asked for and in add mode. Otherwise, when the screen is not
     * editing, the number goes back to "0".
     */
    public void callLRDialog(boolean isShow) {
        if (isShow == true && isView == false && isUpdate == false) {
            LRNumberDialog dialog = new LRNumberDialog(LREntry_Main.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dialog.show();
        } else {
            if (isUpdate == false) {
                strLRNumber = "0";
            }
        }
    }

    /**
     * Lets the user type a manual LR number into strLRNumber. Tapping the dim outer area closes
     * it, and taps on the inner panel are consumed.
     */
    public class LRNumberDialog extends Dialog {
        public Context c;
        LinearLayout laySave;
        AppCompatEditText edYourLRNumber;
        TextView txtDTitle;

        public LRNumberDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_lrnumber_dialog);

            RelativeLayout layMain = findViewById(R.id.layMain);
            RelativeLayout layMainInner = findViewById(R.id.layMainInner);
            layMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // Consumes clicks so that tapping inside the dialog does not dismiss it
            layMainInner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            laySave = findViewById(R.id.laySave);
            txtDTitle = findViewById(R.id.txtDTitle);
            edYourLRNumber = findViewById(R.id.edYourLRNumber);

            edYourLRNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A single leading "0" is cleared as soon as it is typed, so the number cannot
                    // start with zero; typing "0" leaves the box empty while "10" is kept.
                    if (s.toString().length() == 1 && s.toString().startsWith("0")) {
                        s.clear();
                    }
                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty box shows an error and keeps the dialog open. Otherwise the number
                    // is stored for SaveAsync, shown on the header and the dialog closes.
                    if (edYourLRNumber.getText().toString().equals("")) {
                        edYourLRNumber.setError("Please Enter LR Number");
                        edYourLRNumber.requestFocus();
                    } else {
                        strLRNumber = edYourLRNumber.getText().toString();
                        txtLRNumber.setText("LR: " + edYourLRNumber.getText().toString());

                        dismiss();
                    }
                }
            });

        }
    }
}
