/*
 * Builds and saves an order or challan voucher: the user picks a customer account, an optional
 * transporter and LR details, and adds product lines, which are totalled in the background and
 * sent to the server in one request. The account, product and transporter pickers are separate
 * activities, and their results return through onActivityResult, told apart by the request codes.
 * itemArray is the shared line list: ItemDialog and EditAsync add to it, deleteItem removes from
 * it, and every change runs callCalculate, whose CalculateAsync writes the formatted rate and
 * amount back into the rows and rebuilds the list adapter. Saving goes from callSave to
 * SaveAsynTask, which joins the lines with '#' and then opens the print preview or shows
 * SavedDialog. When sTID is not "0", onStart loads an existing voucher through EditAsync, so the
 * same screen also edits.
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
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.ExpandableHeightListView;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.GetResources;
import com.norvaro.utils.LogHelper;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialogs and AsyncTasks below are non-static inner classes, so they read and write this
 * activity's fields directly; most of the page state lives in those shared fields rather than in
 * parameters.
 */
public class Order_Page extends AppCompatActivity {

    RelativeLayout layAccountName,layItemsTap,layItems,layTransporterName,layLRDate;
    LinearLayout layDate,laySave,layBottom,layOrderNumber,layAddItems,laySavePreview,layLRNoDate;

    ExpandableHeightListView listViewItem;
    TextView txtOrderNumber, txtDate,txtAccountName,txtRateT,txtQtyT,txtAmountT,txtRateTT,txtQtyTT,txtAmountTT,txtTransporterName,
            txtGst,txtACClosing,txtAddress,txtLRDate;
    AppCompatEditText edNarration,edLRNo;

    /**
     * The three codes are distinct, so onActivityResult can tell which picker returned.
     */
    int RequestCodeAccount = 1,RequestCodeProduct=2,RequestCodeTransport =3;

    /**
     * All these strings start as "" so the equals checks in callSave and the dialogs run on a
     * fresh page. Values read through "" + getStringExtra turn a missing extra into the text
     * "null", which is why later checks also compare against "null".
     */
    String sOrderDate = "", sAccountId = "",sAccountName = "", sAddress = "",scity = "",sMobile = "",sGSTNo = "",
            sProductName ="",sProductCode ="",sProductId ="",sSale_rate = "",sTransName="",sTransID= "",sTransMobile = "",
            Vch_id = "",sTotalQty = "",sTotalAmount="",sTotalRate="",sNarration = "";

    /**
     * sTID and sRef are static, so they outlive one page instance; "0" in sTID means a new
     * voucher, and any other value makes onStart load that voucher and SaveAsynTask send it as
     * T_id.
     */
    public static String sTID = "0", sRef = "0";

    String sLRNo = "",sLRDate = "";
    boolean isPreview = false;


    /**
     * Keys for quantity and amount in each itemArray row; product id, name, code and rate use the
     * Product_List keys.
     */
    public static String Key_Qty = "Qty";
    public static String Key_Amount = "Amount";

    /**
     * One map per order line. Rate is kept under Product_List.Key_Sale_rate, and Key_Amount holds
     * "0" until CalculateAsync fills in quantity times rate.
     */
    ArrayList<HashMap<String,String>> itemArray = new ArrayList<>();

    /**
     * These two views live in ItemDialog's layout; they are fields here so that onActivityResult
     * can fill the chosen product name and rate into the open dialog.
     */
    AppCompatEditText edRate;
    TextView txtProductName;

    boolean isShowItem = false;

    /**
     * Uses at most two decimals and drops trailing zeros, e.g. 21.0 prints as "21" and 10.5 as
     * "10.5". The US symbols keep '.' as the separator whatever the device locale, so values
     * written into itemArray still parse with Float.parseFloat and go to the server in one form.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));

    /**
     * One live instance of each task; callCalculate, callSaveAsync and callClosing cancel the
     * current one and replace it with a new one, because an AsyncTask can be executed only once.
     */
    CalculateAsync calculateAsync;
    SaveAsynTask saveAsynTask;
    ClosingBalAsync closingBalAsync;


    ImageView imgRight;

    /**
     * The first three flags come from the voucher setup in onCreate and decide which fields are
     * shown and sent; isEdit asks onStart to load the voucher in sTID.
     */
    boolean isVisibleAmount = false,isTransName = false,isLRNoDate = false,isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_page);
        SetStatusBar.set(Order_Page.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Order_Page.this);
        MyAds.fullscreen(Order_Page.this, false);
        TextView txtTitle = findViewById(R.id.txtTitle);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        txtTitle.setText("Order");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { finish(); }
        });

        imgRight = findViewById(R.id.imgRight);
        imgRight.setPadding(2,2,2,2);
        imgRight.setImageResource(R.drawable.list_icon_yellow);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEdit is set before opening the report list, so that when this page starts
                // again and sTID is no longer "0", onStart reloads that voucher.
                isEdit = true;
                Intent intent = new Intent(Order_Page.this,Order_Report_List.class);
                intent.putExtra("PN",Pagename.getPageName(Vch_id));
                intent.putExtra("NM",Pagename.getPageTitle(Vch_id));
                startActivity(intent);
            }
        });

        layOrderNumber = findViewById(R.id.layOrderNumber);
        layDate = findViewById(R.id.layDate);
        layAddItems = findViewById(R.id.layAddItems);
        layLRNoDate = findViewById(R.id.layLRNoDate);

        txtOrderNumber = findViewById(R.id.txtOrderNumber);
        txtDate = findViewById(R.id.txtDate);
        txtAccountName = findViewById(R.id.txtAccountName);
        txtRateT = findViewById(R.id.txtRateT);
        txtQtyT = findViewById(R.id.txtQtyT);
        txtAmountT = findViewById(R.id.txtAmountT);
        txtRateTT = findViewById(R.id.txtRateTT);
        txtQtyTT = findViewById(R.id.txtQtyTT);
        txtAmountTT = findViewById(R.id.txtAmountTT);

        txtGst = findViewById(R.id.txtGst);
        txtAddress = findViewById(R.id.txtAddress);

        txtGst.setVisibility(View.GONE);
        txtAddress.setVisibility(View.GONE);

        layAccountName = findViewById(R.id.layAccountName);
        layItemsTap = findViewById(R.id.layItemsTap);
        layItems = findViewById(R.id.layItems);

        listViewItem = findViewById(R.id.listViewItem);
        listViewItem.setExpanded(true);

        edNarration = findViewById(R.id.edNarration);

        edLRNo = findViewById(R.id.edLRNo);
        txtLRDate = findViewById(R.id.txtLRDate);

        txtTransporterName = findViewById(R.id.txtTransporterName);
        layTransporterName = findViewById(R.id.layTransporterName);
        layLRDate = findViewById(R.id.layLRDate);

        txtACClosing = findViewById(R.id.txtACClosing);

        laySave = findViewById(R.id.laySave);
        laySavePreview = findViewById(R.id.laySavePreview);
        layBottom = findViewById(R.id.layBottom);

        calculateAsync = new CalculateAsync();
        closingBalAsync = new ClosingBalAsync();

        // sOrderDate keeps the form sent to the server as Vch_date and ModDate, while txtDate
        // shows the getDateToDMY form of the same date.
        sOrderDate = ConvertDate.getDateToYMD(ConvertDate.isValidDate(getApplicationContext(),new Date(),""));
        txtDate.setText(ConvertDate.getDateToDMY(ConvertDate.isValidDate(getApplicationContext(),new Date(),"")));

        layItems.setVisibility(View.GONE);

        layAddItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog is built on each tap, so the quantity, rate and product fields
                // always start empty.
                ItemDialog cdd = new ItemDialog(Order_Page.this);
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(true);
                cdd.setCancelable(true);
                cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                cdd.show();
            }
        });

        saveAsynTask = new SaveAsynTask();

        // Only a launch with extras sets Vch_id, sTID and sRef; without extras the static sTID and
        // sRef keep the values left by the previous page.
        Bundle bundle = getIntent().getExtras();
        if(bundle !=null)
        {
            Vch_id = bundle.getString("VCHID");
            String EDIT_TYPE = "";
            try {
                // "" + concatenation turns a missing key into the text "null" instead of throwing;
                // the checks below map that text back to "0".
                sTID = "" + bundle.getString("TID");
                sRef  = "" + bundle.getString("REF");
                EDIT_TYPE = "" + bundle.getString("ISEDIT");
            }
            catch (Exception e)
            {

            }

            // "1" and "0" both open the voucher for loading; "0" also hides layBottom, so the
            // loaded voucher is only viewed.
            if(EDIT_TYPE.equals("1") || EDIT_TYPE.equals("0"))
            {
                isEdit = true;
                if(EDIT_TYPE.equals("0"))
                {
                    layBottom.setVisibility(View.GONE);
                }
            }


        }
        // Example: the SavedDialog exit restarts this page with only VCHID, so getString("TID") is
        // null, sTID becomes "null" and is reset here to "0", which gives a new blank voucher.
        if(sTID.equals("") ||sTID.toLowerCase().equals("null"))
        {
            sTID = "0";
        }
        if(sRef.equals("") || sRef.toLowerCase().equals("null"))
        {
            sRef = "0";
        }

        // Vch_id "16" gets the order label; every other Vch_id gets the challan label.
        if(Vch_id.equals("16"))
        {
            txtOrderNumber.setText("Auto Order Number");
        }
        else
        {
            txtOrderNumber.setText("Auto Challan Number");
        }
        txtTitle.setText(Pagename.getPageTitle(Vch_id));

        layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               myDatePicker(txtDate,false);
            }
        });layLRDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               myDatePicker(txtLRDate,true);
            }
        });

        layAccountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account picker opens after SaveAccount's static selection fields are set;
                // the transporter picker below sets the same first two but leaves isAllAccount as
                // it stands.
                SaveAccount.sSelectedAccountName = "sundry debtors";
                SaveAccount.accountType = 1;
                SaveAccount.isAllAccount = false;
                Intent intent = new Intent(Order_Page.this,Clients_List.class);;
                startActivityForResult(intent, RequestCodeAccount);
            }
        });

        layTransporterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back under RequestCodeTransport and fills sTransID, which
                // SaveAsynTask sends only when isTransName is true.
                SaveAccount.sSelectedAccountName = "sundry debtors";
                SaveAccount.accountType = 1;
                Intent intent = new Intent(Order_Page.this,Transporter_list_ecount.class);;
                startActivityForResult(intent, RequestCodeTransport);
            }
        });

        layItemsTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual toggle of the item panel; CalculateAsync also sets isShowItem and the
                // panel's visibility after each recalculation, so a recalculation overrides this
                // choice.
                if (isShowItem){
                    isShowItem = false;
                    layItems.setVisibility(View.GONE);
                }
                else
                {
                    isShowItem = true;
                    layItems.setVisibility(View.VISIBLE);
                }
            }
        });

        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPreview is read in SaveAsynTask.onPostExecute to choose between the print
                // preview and SavedDialog.
                isPreview = false;
                callSave();
            }
        });
        laySavePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPreview = true;
                callSave();
            }
        });


        // Each setting is read per Vch_id; "" + turns a missing value into "null", which contains
        // no "true" and so leaves the feature off.
        String sAmountDisplay = "" + MySession.getVouSetupResultKey(getApplicationContext(),Vch_id,"ShowAmount");
        String sTransNameReq = "" + MySession.getVouSetupResultKey(getApplicationContext(),Vch_id,"transdetail");
        String sDateLRno = "" + MySession.getVouSetupResultKey(getApplicationContext(),Vch_id,"LrDetail");

        Log.e("Vch_id","-"+Vch_id);
        Log.e("TransNameReq","-"+sTransNameReq);
        Log.e("isAmountDisplay","-"+sAmountDisplay);
        Log.e("DateLRno","-"+sDateLRno);

        // The match is on lower-cased text containing "true", so "True", "TRUE" or any longer text
        // with it all switch the feature on.
        if(sAmountDisplay.toLowerCase().contains("true")){
            isVisibleAmount = true;
        }
        else{
            isVisibleAmount = false;
        }

        if(sTransNameReq.toLowerCase().contains("true")){
            isTransName = true;
        }
        else{
            isTransName = false;
        }

        if(sDateLRno.toLowerCase().contains("true")){
            isLRNoDate = true;
        }
        else{
            isLRNoDate = false;
        }

        // Applies the three flags to the views once they are known; CalculateAsync calls it again
        // after each recalculation.
        setVisibility();
        /// Hide Keyboard at starting of Activity
        EditText temp = findViewById(R.id.edTemp);
        temp.requestFocus();

    }

    @Override
    public void onStart()
    {
        super.onStart();

        // onStart also runs on each return from the account, product and transporter pickers.
        // isEdit is cleared before loading so the voucher loads once per request. EditAsync
        // replaces the rows in itemArray, so a second load would discard later changes.
        if(!sTID.equals("0"))
        {
            if(isEdit)
            {
                isEdit = false;
                imgRight.setVisibility(View.GONE);
                new EditAsync().execute();
            }
        }
    }
    /**
     * Shows or hides the rate and amount columns in both the header and total rows, the
     * transporter row and the LR number and date block, from isVisibleAmount, isTransName and
     * isLRNoDate.
     */
    public void setVisibility()
    {
        if(isVisibleAmount){
            txtRateTT.setVisibility(View.VISIBLE);
            txtAmountTT.setVisibility(View.VISIBLE);

            txtRateT.setVisibility(View.VISIBLE);
            txtAmountT.setVisibility(View.VISIBLE);

        }
        else{
            txtRateTT.setVisibility(View.GONE);
            txtAmountTT.setVisibility(View.GONE);

            txtRateT.setVisibility(View.GONE);
            txtAmountT.setVisibility(View.GONE);
        }

        if(isTransName){
            Log.e("isTransName","True");
            layTransporterName.setVisibility(View.VISIBLE);
        }
        else{
            Log.e("isTransName","False");
            layTransporterName.setVisibility(View.GONE);
        }


        if(isLRNoDate){
            Log.e("isLRNoDate","True");
            layLRNoDate.setVisibility(View.VISIBLE);
        }
        else{
            Log.e("isLRNoDate","False");
            layLRNoDate.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the narration and LR number from the fields before validating, so SaveAsynTask sends
     * what is on screen; the LR date comes only from the date picker or a loaded voucher.
     */
    public void callSave()
    {
        sNarration = edNarration.getText().toString();

        sLRNo = edLRNo.getText().toString();

        // The customer is checked before the items, so an empty page reports the missing account
        // first; only when both exist does the save start.
        if(!sAccountId.equals(""))
        {
            if(itemArray.size()!=0)
            {
                callSaveAsync();
            }
            else
            {
                ToastMsg.mToastMsg(getApplicationContext(),"Please add at least one item.",Toast.LENGTH_LONG);
            }

        }
        else
        {
            ToastMsg.mToastMsg(getApplicationContext(),"Please select Customer Acount",Toast.LENGTH_LONG);
        }

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        super.onActivityResult(reqCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled picker, leave every field as it was.
        if (( reqCode==RequestCodeAccount ) && ( resultCode== Activity.RESULT_OK )) {

            sAccountId = data.getStringExtra(Clients_List.Key_AccountId);
            sAccountName = data.getStringExtra(Clients_List.Key_AccountName);
            // "" + makes a missing GST number, address, city or mobile the text "null", which the
            // display logic below treats as empty.
            sGSTNo = ""+data.getStringExtra(Clients_List.Key_GSTNO);
            sAddress = ""+ data.getStringExtra(Clients_List.Key_Address);
            scity = ""+ data.getStringExtra(Clients_List.Key_city);
            sMobile = ""+data.getStringExtra(Clients_List.Key_Mobile);

            txtAccountName.setText(sAccountName);

            // Builds the GST and mobile line: with both present it reads "GSTNo.: <gst>,  Mobile:
            // <mobile>", with only the mobile it reads "Mobile: <mobile>", with only the GST
            // number it shows that number alone, and with neither the line is hidden.
            String sGSTNoMobile = ""+sGSTNo;
            if(!sMobile.equals("") && !sMobile.toLowerCase().equals("null")) {
                if(!sGSTNoMobile.equals("") && !sGSTNoMobile.toLowerCase().equals("null")){
                    sGSTNoMobile = "GSTNo.: "+sGSTNoMobile+",  Mobile: "+ sMobile;
                }
                else {
                    sGSTNoMobile = "Mobile: "+ sMobile;
                }
            }
            if(sGSTNoMobile.equals("") || sGSTNoMobile.toLowerCase().equals("null")){
                txtGst.setVisibility(View.GONE);
            }
            else{
                txtGst.setText(sGSTNoMobile);
                txtGst.setVisibility(View.VISIBLE);
            }

            // Adds the city only when the address does not already contain it, ignoring case.
            // Example: address "Station Road" and city "Surat" show "Station Road, Surat"; address
            // "Station Road, surat" stays as it is; an empty address shows just "Surat".
            String sAddCity = ""+sAddress;
            if (!scity.equals("") && !scity.toLowerCase().equals("null")){
                if(!sAddCity.toLowerCase().contains(scity.toLowerCase())){
                    if(!sAddCity.equals("") && !sAddCity.toLowerCase().equals("null")){
                        sAddCity = sAddCity+", "+scity;
                    }
                    else{
                        sAddCity = scity;
                    }
                }
            }

            if(sAddCity.equals("") || sAddCity.toLowerCase().equals("null")){
                txtAddress.setVisibility(View.GONE);
            }
            else{
                txtAddress.setText(sAddCity);
                txtAddress.setVisibility(View.VISIBLE);
            }

            // A new account means a new closing balance, so the balance fetch restarts for
            // sAccountId.
            callClosing();
        }
else if (( reqCode==RequestCodeProduct ) && ( resultCode== Activity.RESULT_OK )) {

            sProductName = data.getStringExtra(Product_List.Key_ProductName);
            sProductCode = data.getStringExtra(Product_List.Key_ProductCode);
            sProductId = data.getStringExtra(Product_List.Key_ProductId);
            sSale_rate = data.getStringExtra(Product_List.Key_Sale_rate);

            // txtProductName and edRate here are the views bound by the ItemDialog that started
            // this picker.
            txtProductName.setText(sProductName);
            float fsSale_rate = 0;
            try
            {
                fsSale_rate = Float.parseFloat(sSale_rate);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }

            // A positive sale rate is pre-filled; zero or text that does not parse leaves the rate
            // blank for the user. Setting edRate fires its TextWatcher, so the dialog amount
            // updates at once.
            if(fsSale_rate > 0)
            {
                edRate.setText(decimalFormat.format(fsSale_rate));
            }
            else
            {
                edRate.setText("");
            }
        }else if (( reqCode==RequestCodeTransport ) && ( resultCode== Activity.RESULT_OK )) {

            // Only the transporter label is updated here; the id is kept for SaveAsynTask.
            sTransName = data.getStringExtra(Transporter_list_ecount.Key_TransportName);
            sTransID = data.getStringExtra(Transporter_list_ecount.Key_TransportId);
            sTransMobile = data.getStringExtra(Transporter_list_ecount.Key_Mobile);

            txtTransporterName.setText(sTransName);
        }
    }
    // Select Date
    public void myDatePicker(final TextView txt,final Boolean isLR) {
        // Shows a DatePicker in an AlertDialog; on Ok the picked date is checked with
        // ConvertDate.isValidDate and, if accepted, stored in sLRDate or sOrderDate depending on
        // isLR and shown in the given TextView.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final DatePicker datePicker = new DatePicker(this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();

                // DatePicker months are zero-based, hence month + 1, giving text like "5-1-<year>"
                // for the fifth day of the first month, which getDateFromDMY parses back.
                String s = day + "-" + (month + 1) + "-" + year;
                Date date = ConvertDate.getDateFromDMY(s);
                // A date the validity check rejects changes nothing but shows a toast, so the
                // previous date stays in both the field and the text.
                if(ConvertDate.isValidDate(getApplicationContext(),date))
                {
                    // isLR picks which stored date to change; the shown text always goes to the
                    // TextView passed in.
                    if(isLR)
                    {
                        sLRDate = ConvertDate.getDateToYMD(date);
                    }
                    else
                    {
                        sOrderDate = ConvertDate.getDateToYMD(date);
                    }
                    txt.setText(ConvertDate.getDateToDMY(date));
                }
                else
                {
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Select Valid Date",Toast.LENGTH_LONG);
                }
            }
        });
        builder.show();
    }
    /**
     * Removes the line at pos and recalculates, which also rebuilds the adapter, so positions
     * shown in the list match itemArray again.
     */
    public void deleteItem(int pos){
        itemArray.remove(pos);
        callCalculate();
    }
    /**
     * Dialog that collects one order line: product from Product_List, quantity and, when amounts
     * are shown, a rate; on Add it appends a row to itemArray and recalculates the totals.
     */
    public class ItemDialog extends Dialog {

        public Context context;
        RelativeLayout layProductName;
        AppCompatEditText edQty;
        LinearLayout layAdd,layCancel;
        TextView txtAmountD;
        TextInputLayout edLayRate;

        /**
         * Hold the text of the quantity and rate fields at the moment Add is tapped.
         */
        String sQty = "",sRate ="";
        TextView txtDTitle;
        public ItemDialog(Activity a) {
            super(a,R.style.MYDIALOG);
            this.context = a;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_order_item_dialog);

            RelativeLayout layMain = findViewById(R.id.layMain);

            layProductName = findViewById(R.id.layProductName);
            layCancel = findViewById(R.id.layCancel);
            layAdd = findViewById(R.id.layAdd);
            edLayRate = findViewById(R.id.edLayRate);

            txtDTitle = findViewById(R.id.txtDTitle);

            txtAmountD = findViewById(R.id.txtAmountD);
            // These assignments point the activity's txtProductName and edRate at this dialog's
            // views, which onActivityResult then fills after a product pick.
            txtProductName = findViewById(R.id.txtProductName);

            edQty = findViewById(R.id.edQty);
            edRate = findViewById(R.id.edRate);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Clearing the selected product means Add is refused until a product is picked in this
            // dialog, even if one was picked before.
            sProductName = "";
            sProductCode = "";
            sProductId = "";
            sSale_rate = "";

            // Without amounts the rate field is hidden and Add accepts an empty rate.
            if(isVisibleAmount){
                edLayRate.setVisibility(View.VISIBLE);
            }
            else {
                edLayRate.setVisibility(View.GONE);
            }
            // Both watchers recompute the preview amount after every edit of rate or quantity.
            edRate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    callAmount();
                }
            });
            edQty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    callAmount();
                }
            });

            layProductName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Order_Page.this,Product_List.class);;
                    startActivityForResult(intent, RequestCodeProduct);
                }
            });

            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sQty = edQty.getText().toString();
                    sRate = edRate.getText().toString();
                    // Checks run in order product, quantity, rate; the rate is required only when
                    // isVisibleAmount is true. A hidden, empty rate is stored as "" and counts as
                    // 0 in CalculateAsync.
                    if(!sProductId.equals(""))
                    {
                        if(!sQty.equals(""))
                        {
                            if(sRate.equals("") && isVisibleAmount )
                            {
                                edRate.setError("Please Enter Rate");
                                edRate.requestFocus();
                            }
                            else
                            {
                                HashMap<String,String> map = new HashMap<>();
                                map.put(Product_List.Key_ProductId,sProductId);
                                map.put(Product_List.Key_ProductName,sProductName);
                                map.put(Product_List.Key_ProductCode,sProductCode);
                                map.put(Product_List.Key_Sale_rate,sRate);
                                map.put(Key_Qty,sQty);
                                // Amount starts as "0"; CalculateAsync replaces it with the
                                // formatted quantity times rate.
                                map.put(Key_Amount,"0");
                                itemArray.add(map);
                                // The row is already in itemArray when callCalculate runs, so the
                                // new CalculateAsync copies a list that includes it.
                                dismiss();
                                callCalculate();
                            }

                        }
                        else
                        {
                            edQty.setError("Please Enter Quantity");
                            edQty.requestFocus();
                        }
                    }
                    else
                    {
                        ToastMsg.mToastMsg(getApplicationContext(),"Please Select Product",Toast.LENGTH_LONG);
                    }
                }
            });
        }
        /**
         * Computes the preview amount as rate times quantity. Text that does not parse counts as
         * 0, so the label stays blank until both values parse and the product is positive.
         * Example: quantity 4 and rate 2.5 show "Amount: 10".
         */
        public void callAmount()
        {
            String qty = "",rate = "";
            float dqty = 0.0f,dRate = 0.0f,dAmt  = 0.0f;
            try
            {
                rate = edRate.getText().toString();
                qty = edQty.getText().toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Each parse is guarded on its own, so an empty rate still leaves a parsed quantity,
            // and the product then is 0.
            try {
                dRate = Float.parseFloat(rate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                dqty = Float.parseFloat(qty);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            dAmt = dRate * dqty;
            if(dAmt > 0)
            {
                txtAmountD.setText("Amount: "+decimalFormat.format(dAmt));
            }
            else
            {
                txtAmountD.setText("");
            }

        }
    }

    /**
     * Recomputes line amounts and the totals of quantity, rate and amount off the UI thread, then
     * updates the totals row, the item panel and the list adapter.
     */
    private class CalculateAsync extends AsyncTask<Void,Void,Void> {

        float fTotalQty = 0f,fTotalAmount =0f,fTotalRate=0f;
        ArrayList<HashMap<String,String>> items;

        public CalculateAsync() {
            // The copy is taken on the UI thread when the task is created. It is a new list, but
            // its maps are the same objects as in itemArray, so the values written in
            // doInBackground also appear in itemArray.
            items = new ArrayList<>(itemArray);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            for (int i = 0; i < items.size(); i++) {
                // A cancelled task, such as one replaced by callCalculate, stops early; its
                // onPostExecute does not run, so partial totals never reach the screen.
                if (isCancelled()) {
                    break;
                }

                HashMap<String, String> templist = items.get(i);
                String sQty = templist.get(Key_Qty);
                String sRate = templist.get(Product_List.Key_Sale_rate);

                float dqty = 0, fRate = 0, qtyRate = 0;

                // Missing or non-numeric quantity or rate counts as 0 and the line still adds to
                // the totals.
                try {
                    dqty = Float.parseFloat(sQty);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    fRate = Float.parseFloat(sRate);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fTotalQty = fTotalQty + dqty;
                fTotalRate = fTotalRate + fRate;
                qtyRate = dqty * fRate;
                fTotalAmount = fTotalAmount + qtyRate;

                // Example: two lines, quantity 2 at rate 10.5 and quantity 3 at rate 4, give
                // amounts "21" and "12", total quantity 5, total rate 14.5 and total amount 33.
                // The rate is stored back in its formatted form.
                templist.put(Product_List.Key_Sale_rate, decimalFormat.format(fRate));
                templist.put(Key_Amount, decimalFormat.format(qtyRate));

                items.set(i, templist);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Uses the live itemArray size; with no lines the panel hides and the totals row keeps
            // its previous text.
            if(itemArray.size() > 0)
            {
                isShowItem = true;
                layItems.setVisibility(View.VISIBLE);
                txtQtyTT.setText(decimalFormat.format(fTotalQty));
                txtRateTT.setText(decimalFormat.format(fTotalRate));
                txtAmountTT.setText(decimalFormat.format(fTotalAmount));

            }
            else
            {
                isShowItem = false;
                layItems.setVisibility(View.GONE);
            }
            // Re-applies the column visibility, which depends on isVisibleAmount.
            setVisibility();
             // These strings are what SaveAsynTask sends as TotalQty and TotalAmount, so a save
             // uses the totals from the last completed calculation.
             sTotalQty =""+decimalFormat.format(fTotalQty);
             sTotalAmount =""+decimalFormat.format(fTotalAmount);
             sTotalRate =""+decimalFormat.format(fTotalRate);

       // A new adapter over itemArray is set on each run, so the list always shows the current
       // rows, including the formatted rates and amounts.
       Order_Item_List_Adapter adapter = new Order_Item_List_Adapter(Order_Page.this,itemArray,isVisibleAmount);
            adapter.notifyDataSetChanged();
        listViewItem.setAdapter(adapter);

        }
    }

    /**
     * Fetches the closing balance of sAccountId and shows it with its Cr/Dr side, coloured by that
     * side.
     */
    private class ClosingBalAsync extends AsyncTask<Void,Void,Void> {
        ProgressDialog pd;
        String scAcClCrDb = "",scAcClBl ="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Order_Page.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Request built from the session's BID and financial-year values plus the selected
            // account.
            List list = new ArrayList<>();
            list.add(OB.SetData("BID", MySession.getBID(Order_Page.this.getApplicationContext())));
            list.add(OB.SetData("AccountId", sAccountId));
            // TFyrid is added only when the session reports one; the save, voucher-number and edit
            // requests follow the same rule.
            if (MySession.isTFyrid(getApplicationContext())) {
                list.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            list.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

            String sResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", list.toString(), "sqlspA_GetClosing");
            Log.e("Closing Result", "-" + sResult);

            ArrayList<HashMap<String, String>> arrayList = GetJsonData.getData(sResult, "ECOUNT");
            // When several rows come back, the last row's values win; with no rows both strings
            // stay "".
            for (int i = 0; i < arrayList.size(); i++) {
                scAcClCrDb = arrayList.get(i).get("AcClCrDb");
                scAcClBl = arrayList.get(i).get("AcClBl");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty or non-numeric balance shows as 0.
            float fcAcClBl = 0f;
            try {
                fcAcClBl = Float.parseFloat(scAcClBl);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // This local format uses the device locale's symbols, unlike the field decimalFormat,
            // so the decimal separator here may differ from the one in the item list.
            DecimalFormat decimalFormat = new DecimalFormat("##.##");
            txtACClosing.setText("Closing: " + decimalFormat.format(fcAcClBl) + " " + scAcClCrDb.toUpperCase());
            // Only "cr", in any case, is shown in red; "dr", an empty side or any other value is
            // shown in green.
            if (scAcClCrDb.toLowerCase().equals("cr")) {
                txtACClosing.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Red));
            } else {
                txtACClosing.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clrGreen));
            }

        }
    }

    /**
     * Sends the whole voucher in one request and, on a reply containing "saved", opens the print
     * preview or SavedDialog depending on isPreview.
     */
    private class SaveAsynTask extends AsyncTask<Void,Void,Void> {
        ProgressDialog pd;
        String Result ="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Order_Page.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String ProductId="",Quantity = "",Qty2 = "",Rate = "",Discrate = "",Amount ="",Remarks ="";
            // Joins each column of itemArray with '#', keeping one position per line. Example:
            // lines with product ids 5 and 9 and quantities 2 and 3 give ProductId "5#9", Quantity
            // "2#3", Qty2 "0#0" and Discrate "0#0".
            for(int i = 0; i < itemArray.size(); i++)
            {
                if(i == 0)
                {
                    ProductId = itemArray.get(i).get(Product_List.Key_ProductId);
                    Quantity = itemArray.get(i).get(Key_Qty);
                    Amount = itemArray.get(i).get(Key_Amount);
                    Rate = itemArray.get(i).get(Product_List.Key_Sale_rate);
                    Remarks = "";
                    Qty2 = "0";
                    Discrate = "0";
                }
                else
                {
                    ProductId = ProductId+"#"+itemArray.get(i).get(Product_List.Key_ProductId);
                    Quantity = Quantity+"#"+itemArray.get(i).get(Key_Qty);
                    Amount = Amount+"#"+itemArray.get(i).get(Key_Amount);
                    Rate = Rate+"#"+itemArray.get(i).get(Product_List.Key_Sale_rate);
                    Remarks = Remarks+"#";
                    Qty2 = Qty2+"#0";
                    Discrate = Discrate+"#0";

                }
            }
            // T_id and Ref carry sTID and sRef, so a loaded voucher is sent with its id and a new
            // one with "0"; Vch_date and ModDate both take sOrderDate.
            List list = new ArrayList<>();
            list.add(OB.SetData("T_id", sTID));
            list.add(OB.SetData("Ref", sRef));
            list.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            list.add(OB.SetData("UID",MySession.getUID(getApplicationContext())));
            if (MySession.isTFyrid(getApplicationContext())) {
                list.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            list.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            list.add(OB.SetData("Vch_id", Vch_id));
            list.add(OB.SetData("Book_code", ""));
            list.add(OB.SetData("Vch_no", "0"));
            list.add(OB.SetData("ModDate",sOrderDate));
            list.add(OB.SetData("Vch_date", sOrderDate));
            list.add(OB.SetData("AccountId", sAccountId));
            list.add(OB.SetData("Item_ParentId", "0"));
            list.add(OB.SetData("Narration", sNarration));
            list.add(OB.SetData("ProductId", ProductId));
            list.add(OB.SetData("Quantity",Quantity));
            list.add(OB.SetData("Rate", Rate));
            list.add(OB.SetData("Discrate", Discrate));
            list.add(OB.SetData("Amount", Amount));
            list.add(OB.SetData("Qty2", Qty2));
            list.add(OB.SetData("TotalQty", sTotalQty));


            // LR and transporter fields are sent only when the voucher setup turned those sections
            // on.
            if(isLRNoDate)
            {
                list.add(OB.SetData("Lr_no", sLRNo));
                list.add(OB.SetData("Lr_date", sLRDate));
            }
            if(isTransName){
                list.add(OB.SetData("TransportId", sTransID));
            }

            // With amounts hidden, the total amount is sent as "0" even though line amounts are
            // still computed.
            if(isVisibleAmount)
            {
                list.add(OB.SetData("TotalAmount", sTotalAmount));
            }
            else
            {
                list.add(OB.SetData("TotalAmount", "0"));
            }

            list.add(OB.SetData("LT", ""));
            list.add(OB.SetData("AT", ""));

            Log.e("Order Parameter","-"+list.toString());

            // Runs on the background thread; Result is read only in onPostExecute.
            Result = GetDataFromSVC.GetData(getApplicationContext(),"EN",list.toString(),"storeSaveOrder");
            Log.e("Order Save Result","-"+Result);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) { e.printStackTrace(); }

            // The "saved" test ignores case. The "#saved#" marker and any line breaks are then
            // stripped, and the rest is used as the saved id; for example a reply "123#saved#\r\n"
            // leaves "123".
            if(Result.toLowerCase().contains("saved")){
                Result = Result.replaceAll("#saved#","");
                Result = Result.replaceAll("\n","");
                Result = Result.replaceAll("\r","");

                // Preview hands the saved id to TempData and opens PrintView_Activity, closing
                // this page so Back does not return to the saved form.
                if(isPreview)
                {
                    TempData.setPrintData(Result,Pagename.getPageName(Vch_id),Pagename.getPageTitle(Vch_id),Vch_id);
                    MyIntent.Goto(Order_Page.this,PrintView_Activity.class);
                    finish();
                }
                else
                {
                    // The saved id goes to SavedDialog, which fetches and shows its voucher
                    // number.
                    String sLastTid = Result;
                    String sLastVCHID = Vch_id;
                    SavedDialog cdd = new SavedDialog(Order_Page.this, sLastTid, sLastVCHID);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.setCanceledOnTouchOutside(false);
                    cdd.setCancelable(false);
                    cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    cdd.show();
                }
                ToastMsg.mToastMsg(getApplicationContext(),"Successfully Saved",Toast.LENGTH_LONG);

            }
            else{
                ToastMsg.mToastMsg(getApplicationContext(),"!Oops something went wrong please try again.",Toast.LENGTH_LONG);}

        }
    }

    /**
     * Cancels any save still running before starting a new task, since one AsyncTask can be
     * executed only once.
     */
    public void callSaveAsync()
    {
        // The same cancel-then-replace pattern appears in callClosing and callCalculate.
        if(!saveAsynTask.isCancelled())
        {
            saveAsynTask.cancel(true);
        }
        MyAsync.callAsync(saveAsynTask = new SaveAsynTask());
    }
    /**
     * Shown after a save without preview: shows the new voucher number and offers either a fresh
     * page or the print preview of the saved voucher.
     */
    public class SavedDialog extends Dialog {

        public Context context;

        LinearLayout layExit,layPreview;
        TextView txtDTitle,txtDTitle1,txtDText;
         /**
          * This sTID is the saved id from the server reply and shadows the activity's static sTID
          * inside the dialog.
          */
         String sTID = "",sVch_id = "";

        public SavedDialog(Activity a, String sTID, String sVch_id) {
            super(a, R.style.MYDIALOG);
            this.context = a;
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
            // Both texts take the page title for the saved Vch_id, so orders and challans read
            // differently.
            txtDTitle1.setText(Pagename.getPageTitle(sVch_id)+" Number:");
            txtDText.setText(Pagename.getPageTitle(sVch_id)+" Successfully Saved");

            layExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit restarts this activity with only VCHID, which resets sTID and sRef to
                    // "0" in onCreate and gives a blank new voucher; the transition is suppressed
                    // so it looks like a reset.
                    dismiss();

                    Intent intent = new Intent(Order_Page.this, Order_Page.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("VCHID",Vch_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);

                }
            });
            layPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The preview uses the id of the voucher just saved, not the activity's static
                    // sTID.
                    TempData.setPrintData(sTID,Pagename.getPageName(sVch_id),Pagename.getPageTitle(Vch_id),sVch_id);
                    MyIntent.Goto(Order_Page.this,PrintView_Activity.class);
                    dismiss();
                    finish();
                }
            });
            // The voucher number is fetched as soon as the dialog is created; until it returns,
            // the title keeps its layout text.
            new GetDetailsAsync().execute();
        }

        /**
         * Asks the server for the voucher number of the saved id and puts it in the dialog title.
         */
        private class GetDetailsAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "",VchNo="";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(Order_Page.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();

            }

            @Override
            protected Void doInBackground(Void... params) {
                List list = new ArrayList<>();
                list.add(OB.SetData("T_id", sTID));
                list.add(OB.SetData("Vch_id", sVch_id));
                if (MySession.isTFyrid(getApplicationContext())) {
                    list.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                list.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                list.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                list.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                Result = GetDataFromSVC.GetData(Order_Page.this.getApplicationContext(), "ED", list.toString(), "sqlspA_GetVchNo");

                try
                {
                    JSONObject jsonObject = new JSONObject(Result);
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        // With several rows the last VchNo wins; bad JSON or no ECOUNT leaves
                        // VchNo as "".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject j2 = jsonArray.getJSONObject(i);
                            VchNo = j2.getString("VchNo");

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // "" + shows an empty title rather than failing if no number was found.
                txtDTitle.setText(""+VchNo);
            }
        }
    }

    /**
     * Loads the voucher named by sTID. Header fields come from the first row, and every row
     * becomes one item. When rows arrive, they replace the current contents of itemArray.
     */
    private class EditAsync extends AsyncTask<Void,Void,Void> {

        ProgressDialog pd;
        String Result ="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Order_Page.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The request identifies the voucher by sTID and names the page from Vch_id; the same
            // BID is sent as both CurrentBID and BID.
            List list1 = new ArrayList<>();
            list1.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
            list1.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            list1.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            list1.add(OB.SetData("Id", sTID));
            if (MySession.isTFyrid(getApplicationContext())) {
                list1.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            list1.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            list1.add(OB.SetData("Pointer", "current"));
            list1.add(OB.SetData("Qtrid", "0"));
            list1.add(OB.SetData("ExtraId", "0"));
            list1.add(OB.SetData("PageName", Pagename.getPageName(Vch_id)));
            Log.e("Edit Para","-"+list1.toString());

            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", list1.toString(), "storeExecuteRow");
          LogHelper.e("Edit Result","Edit Result-"+Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<HashMap<String,String>> tempArray = GetJsonData.getData(Result,"ECOUNT");


            // Header fields come only from the first row, so they are read only when at least one
            // row arrived.
            if(tempArray.size() > 0)
            {
                // itemArray is cleared only when rows arrived; an empty reply leaves the current
                // lines in place.
                itemArray.clear();
                HashMap<String,String> tempMap = tempArray.get(0);
                edLRNo.setText(tempMap.get("Lr_no"));
                edNarration.setText(tempMap.get("Narration"));
                // The stored date keeps the server's form for a later save, and yyTOdd2 makes the
                // shown text.
                sOrderDate = tempMap.get("Vch_date");
                txtDate.setText(ConvertDate.yyTOdd2(sOrderDate));

                sLRDate = tempMap.get("Lr_date");
                txtLRDate.setText(ConvertDate.yyTOdd2(sLRDate));

                sTransID = tempMap.get("TransportId");
                sTransName = tempMap.get("TransportName");
                sTransMobile = "";

                txtTransporterName.setText(sTransName);

                sAccountId = tempMap.get("AccountId");
                sAccountName = tempMap.get("AccountName");

                // GST, address, city and mobile are not read from the reply, so the blocks below
                // hide both the GST and address lines for a loaded voucher.
                sGSTNo = "";
                sAddress =  "";
                scity =  "";
                sMobile = "";

                txtAccountName.setText(sAccountName);

                String sGSTNoMobile = ""+sGSTNo;
                if(!sMobile.equals("") && !sMobile.toLowerCase().equals("null")) {
                    if(!sGSTNoMobile.equals("") && !sGSTNoMobile.toLowerCase().equals("null")){
                        sGSTNoMobile = "GSTNo.: "+sGSTNoMobile+",  Mobile: "+ sMobile;
                    }
                    else {
                        sGSTNoMobile = "Mobile: "+ sMobile;
                    }
                }
                if(sGSTNoMobile.equals("") || sGSTNoMobile.toLowerCase().equals("null")){
                    txtGst.setVisibility(View.GONE);
                }
                else{
                    txtGst.setText(sGSTNoMobile);
                    txtGst.setVisibility(View.VISIBLE);
                }


                String sAddCity = ""+sAddress;
                if (!scity.equals("") && !scity.toLowerCase().equals("null")){
                    if(!sAddCity.toLowerCase().contains(scity.toLowerCase())){
                        if(!sAddCity.equals("") && !sAddCity.toLowerCase().equals("null")){
                            sAddCity = sAddCity+", "+scity;
                        }
                        else{
                            sAddCity = scity;
                        }
                    }
                }

                if(sAddCity.equals("") || sAddCity.toLowerCase().equals("null")){
                    txtAddress.setVisibility(View.GONE);
                }
                else{
                    txtAddress.setText(sAddCity);
                    txtAddress.setVisibility(View.VISIBLE);
                }


                // The closing balance is fetched for the loaded account, as after a manual pick.
                callClosing();

            }
            else
            {
                // With no rows the page falls back to a new voucher, so the next save does not
                // reuse the missing id.
                sTID = "0";
                sRef = "0";
            }

            // Each row becomes one line; the amount is reset to "0" and filled by the
            // recalculation that follows.
            for(int i=0;i<tempArray.size(); i++)
            {
                HashMap<String,String> tempMap = tempArray.get(i);

                HashMap<String,String> tempMap1 = new HashMap<>();
                tempMap1.put(Product_List.Key_ProductId,tempMap.get("ProductId"));
                tempMap1.put(Product_List.Key_ProductName,tempMap.get("ProductName"));
                tempMap1.put(Product_List.Key_ProductCode,tempMap.get("CodeProductName"));
                tempMap1.put(Product_List.Key_Sale_rate,tempMap.get("Rate"));
                tempMap1.put(Key_Qty,tempMap.get("Quantity"));
                tempMap1.put(Key_Amount,"0");

                itemArray.add(tempMap1);
            }
            // Runs even when nothing arrived, so the totals and item panel match whatever
            // itemArray now holds.
            callCalculate();
        }
    }


    /**
     * Restarts the closing-balance fetch for the current sAccountId, cancelling a fetch that is
     * still running.
     */
    public void callClosing()
    {
        if(!closingBalAsync.isCancelled())
        {
            closingBalAsync.cancel(true);
        }
        MyAsync.callAsync(closingBalAsync = new ClosingBalAsync());
    }

    /**
     * Every change to itemArray goes through here, so a newer calculation replaces an older one.
     */
    public void callCalculate()
    {
        if(!calculateAsync.isCancelled())
        {
            calculateAsync.cancel(true);
        }
        MyAsync.callAsync(calculateAsync = new CalculateAsync());
    }

    /**
     * Cancels all three tasks when the page is destroyed; a cancelled task does not run
     * onPostExecute, so none updates views of a finished page.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(!calculateAsync.isCancelled())
        {
            calculateAsync.cancel(true);
        }
        if(!saveAsynTask.isCancelled())
        {
            saveAsynTask.cancel(true);
        }
        if(!closingBalAsync.isCancelled())
        {
            closingBalAsync.cancel(true);
        }
    }

}
