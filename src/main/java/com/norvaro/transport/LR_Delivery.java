/*
 * Screen that collects LR records, by typed number or scanned barcode, into a list and totals
 * their freight, articles and weight. It works out the delivery charges and saves everything as
 * one delivery through a remote service. onCreate wires the views and, after a short delay, resets
 * the form and starts FirstAsync, which loads the charge labels and the configured equation and
 * extra fields; in edit or view mode FirstAsync then starts UpdateDataAsync to load the stored
 * delivery. LRAsync and UpdateDataAsync merge rows into LRArray by T_id and rebuild the totals,
 * then callUFOCalculation and callCalculation evaluate the configured equations. Every edit of a
 * watched amount field reruns callCalculation, and SaveAsync posts the computed values, then opens
 * a print preview or a saved dialog on success.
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
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.EncodeImage;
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
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TextWatcher, so the one afterTextChanged below serves all thirteen amount fields
 * registered in onCreate: GST, discount, the three other charges and the eight UFO fields.
 */
public class LR_Delivery extends AppCompatActivity implements TextWatcher {

    /**
     * Time of the previous back press in milliseconds. It is static, so it is shared by every
     * instance of this screen and survives a new instance; TIME_DELAY is the window, in
     * milliseconds, within which a second press exits.
     */
    private static long back_pressed;
    private static final int TIME_DELAY = 2000;


    /**
     * Entries of the delivery type and GST spinners. getSelectedItemPosition indexes straight into
     * these lists, and stored or configured values are matched to entries by string equality, so
     * the strings and their order matter.
     */
    ArrayList<String> CashDebit_Array = new ArrayList<>();
    ArrayList<String> GST_Array = new ArrayList<>();

    /**
     * Current instance of each background task. Every call site cancels the old instance and
     * builds a new one, and onDestroy reaches the progress dialogs through these fields.
     */
    LRAsync lrAsync;
    FirstAsync firstAsync;
    SaveAsync saveAsync;
    UploadAsync uploadAsync;
    UpdateDataAsync updateDataAsync;

    /**
     * LRArray holds one map per LR chosen for delivery and is the list the adapter shows.
     * UFO_Equation_Array holds configured entries whose Position is 'Only Equation', found by
     * FieldName in callOnlyEquation. UFO_ExtraField_Array holds the 'ExtraField' entries, whose
     * list index picks UFO row 1 to 8.
     */
    ArrayList<HashMap<String, String>> LRArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> UFO_Equation_Array = new ArrayList<>();
    ArrayList<HashMap<String, String>> UFO_ExtraField_Array = new ArrayList<>();
    ArrayList<HashMap<String, String>> ChargesArray = new ArrayList<>();


    /**
     * Keys for reading the row maps returned by the service; T_id drives de-duplication, and
     * TotalFreight, TotalArticle and TotalWeight feed the totals.
     */
    public static String Key_T_id = "T_id";
    public static String Key_BVch_no = "BVch_no";
    public static String Key_LrT_id = "LrT_id";
    public static String Key_CenterId = "CenterId";
    public static String Key_BC = "BC";
    public static String Key_LrDate = "LrDate";
    public static String Key_city = "city";
    public static String Key_LrNo = "LrNo";
    public static String Key_PartyAccountName = "PartyAccountName";
    public static String Key_PartyAddress = "PartyAddress";
    public static String Key_AccountId = "AccountId";
    public static String Key_Tocity = "Tocity";
    public static String Key_Address = "Address";
    public static String Key_FreightBy = "FreightBy";
    public static String Key_LrType = "LrType";
    public static String Key_LrStatus = "LrStatus";
    public static String Key_TruckNo = "TruckNo";
    public static String Key_MemoNo = "MemoNo";
    public static String Key_MemoDate = "MemoDate";
    public static String Key_Srno = "Srno";
    public static String Key_TotalItem = "TotalItem";
    public static String Key_TotalQuantity = "TotalQuantity";
    public static String Key_PackName = "PackName";
    public static String Key_Description = "Description";
    public static String Key_ActualWeight = "ActualWeight";
    public static String Key_Delivery = "Delivery";
    public static String Key_Freight = "Freight";
    public static String Key_TotalArticle = "TotalArticle";
    public static String Key_TotalWeight = "TotalWeight";
    public static String Key_TotalFreight = "TotalFreight";
    public static String Key_SubTotal = "SubTotal";
    public static String Key_FieldTitle = "FieldTitle";
    public static String Key_FieldName = "FieldName";
    public static String Key_FieldType = "FieldType";
    public static String Key_Position = "Position";
    public static String Key_PreEquation = "PreEquation";
    public static String Key_Charge = "Charge";
    public static String Key_OppAccountId = "OppAccountId";
    public static String Key_OppAccountName = "OppAccountName";
    public static String Key_OppPartyAccountName = "OppPartyAccountName";
    public static String Key_OppPartyAddress = "OppPartyAddress";


    /**
     * Formats with at most two decimals and no trailing zeros, so 1070f becomes '1070' and 53.456f
     * becomes '53.46'. The same format is used for display, for the equality check in
     * callCalculation and for every amount sent on save.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");
    /**
     * Working amounts. fTotalFreight, fTotalArticle and fTotalWeight are sums over LRArray. The
     * rest are refreshed from the edit fields or from equations on each callCalculation, and
     * callEquation and SaveAsync read them.
     */
    float fTotalFreight = 0, fTotalArticle = 0, fTotalWeight = 0, fSubTotal = 0, fGSTAmount = 0, fDeliveryFreight = 0, fDiscount = 0, fCharge1 = 0, fCharge2 = 0, fCharge3 = 0, fUFO8 = 0, fUFO1 = 0, fUFO2 = 0, fUFO3 = 0, fUFO4 = 0, fUFO5 = 0, fUFO6 = 0, fUFO7 = 0;

    /**
     * Request codes that onActivityResult uses to tell which picker returned.
     */
    int RequestCodeBarcode = 12;
    int RequestCodeLabour = 13;
    int RequestCodeAccount = 14;

    /**
     * sBarcode holds the last scanned code. findType, 'Lr' or 'Barcode', is sent as Type by
     * LRAsync and decides which value goes into its LrNo parameter.
     */
    String sBarcode = "";
    String strDate = "";

    int RequestCodeImagePicked = 777;
    /**
     * sImageEncoded is the picked image prepared for upload. sImagePath is the server path
     * returned by the upload or loaded in edit mode, and it is the value SaveAsync sends.
     */
    String sImageEncoded = "", sImagePath = "";
    String sLabourId = "", sLabourName = "";
    String sBCAccountId = "", sBCAccountName = "";
    String findType = "Lr";
    boolean isPreview = false;
    /**
     * Id of the delivery being edited or viewed, empty for a new one; SaveAsync sends it as T_id.
     */
    String strUpdateID = "";
    boolean isUpdate = false, isView = false;
    HashMap<String, String> MenuMap = new HashMap<>();
    String sDeliveryNo = "";
    String sDeliveryType = "";
    String sDeliveryAt = "";
    String sDeliveryMessage = "";
    String sGSTType = "";
    String sPartyName = "";
    String sPartyAddress = "";

    /**
     * T_id of every LR in LRArray joined with '#', built in saveAsync just before SaveAsync runs.
     */
    String LrT_id = "";


    ExpandableHeightListView heightListView;
    LR_Delivery_Adapter lr_delivery_adapter;
    ImageView imgBarcode, img;
    LinearLayout layDate, layTotal, laySave, layBottom, laySavePreview;
    Spinner spnDeliveryType, spnGST;
    TextView txtDate, txtLabour, txtTotalFreight, txtSubTotal, txtDeliveryFreight, txtCharge1, txtCharge2, txtCharge3, txtUFO1, txtUFO2, txtUFO3, txtUFO4, txtUFO5, txtUFO6, txtUFO7, txtUFO8, txtAccount, txtTotalWeight, txtTotalQty, txtTotalArticle;
    EditText edLRNumber, edPartyName, edPartyAddress, edCharge1, edCharge2, edCharge3, edUFO1, edUFO2, edUFO3, edUFO4, edUFO5, edUFO6, edUFO7, edUFO8, edDeliveryAt, edMessage, edGSTAmount, edDiscountKasar;


    ImageView imgLRAdd;

    RelativeLayout layUFO1, layUFO2, layUFO3, layUFO4, layUFO5, layUFO6, layUFO7, layUFO8;
    RelativeLayout layLabour, layAccount, layCharge1, layCharge2, layCharge3;


    /**
     * Binds the views, hides the charge and UFO rows until FirstAsync knows how many exist, and
     * registers the listeners. A short delayed runnable at the end starts the data loading.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_delivery);
        SetStatusBar.set(LR_Delivery.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(LR_Delivery.this);
        MyAds.fullscreen(LR_Delivery.this, false);
        TextView txtTitle = findViewById(R.id.txtTitle);
        ImageView imgL = findViewById(R.id.imgLeft);
        txtTitle.setText("Delivery Of LR");
        imgL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        ImageView imgR = findViewById(R.id.imgRight);
        imgR.setImageResource(R.drawable.report_icon);
        imgR.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report button hands over the menu entry FirstAsync found, with today as both
                // ends of the range; before FirstAsync finishes MenuMap is still empty.
                TempData.mapMenu = MenuMap;
                DrawerAction.BID = MySession.getBID(getApplicationContext());
                DrawerAction.BranchName = MySession.getBranchName(getApplicationContext());
                DrawerAction.startDate = new Date();
                DrawerAction.endDate = new Date();
                MyIntent.Goto(LR_Delivery.this, Report_Activity.class);

            }
        });


        heightListView = findViewById(R.id.heightListView);
        heightListView.setExpanded(true);
        imgBarcode = findViewById(R.id.imgBarcode);
        layDate = findViewById(R.id.layDate);
        layTotal = findViewById(R.id.layTotal);
        layTotal.setVisibility(View.GONE);
        txtTotalArticle = findViewById(R.id.txtTotalArticle);
        txtTotalWeight = findViewById(R.id.txtTotalWeight);
        txtTotalQty = findViewById(R.id.txtTotalQty);
        laySave = findViewById(R.id.laySave);
        layBottom = findViewById(R.id.layBottom);
        laySavePreview = findViewById(R.id.laySavePreview);
        spnDeliveryType = findViewById(R.id.spnDeliveryType);
        spnGST = findViewById(R.id.spnGST);
        edLRNumber = findViewById(R.id.edLRNumber);
        edPartyName = findViewById(R.id.edPartyName);
        edPartyAddress = findViewById(R.id.edPartyAddress);
        edCharge1 = findViewById(R.id.edCharge1);
        edCharge2 = findViewById(R.id.edCharge2);
        edCharge3 = findViewById(R.id.edCharge3);
        txtSubTotal = findViewById(R.id.txtSubTotal);
        txtDeliveryFreight = findViewById(R.id.txtDeliveryFreight);
        edGSTAmount = findViewById(R.id.edGSTAmount);
        edDiscountKasar = findViewById(R.id.edDiscountKasar);
        edDeliveryAt = findViewById(R.id.edDeliveryAt);
        edMessage = findViewById(R.id.edMessage);
        txtLabour = findViewById(R.id.txtLabour);
        layLabour = findViewById(R.id.layLabour);
        txtDate = findViewById(R.id.txtDate);
        txtTotalFreight = findViewById(R.id.txtTotalFreight);
        txtCharge1 = findViewById(R.id.txtCharge1);
        txtCharge2 = findViewById(R.id.txtCharge2);
        txtCharge3 = findViewById(R.id.txtCharge3);
        txtAccount = findViewById(R.id.txtAccount);
        layAccount = findViewById(R.id.layAccount);
        layCharge1 = findViewById(R.id.layCharge1);
        layCharge2 = findViewById(R.id.layCharge2);
        layCharge3 = findViewById(R.id.layCharge3);

        imgLRAdd = findViewById(R.id.imgLRAdd);
        img = findViewById(R.id.img);


        layUFO1 = findViewById(R.id.layUFO1);
        txtUFO1 = findViewById(R.id.txtUFO1);
        edUFO1 = findViewById(R.id.edUFO1);
        layUFO2 = findViewById(R.id.layUFO2);
        txtUFO2 = findViewById(R.id.txtUFO2);
        edUFO2 = findViewById(R.id.edUFO2);
        layUFO3 = findViewById(R.id.layUFO3);
        txtUFO3 = findViewById(R.id.txtUFO3);
        edUFO3 = findViewById(R.id.edUFO3);
        layUFO4 = findViewById(R.id.layUFO4);
        txtUFO4 = findViewById(R.id.txtUFO4);
        edUFO4 = findViewById(R.id.edUFO4);
        layUFO5 = findViewById(R.id.layUFO5);
        txtUFO5 = findViewById(R.id.txtUFO5);
        edUFO5 = findViewById(R.id.edUFO5);
        layUFO6 = findViewById(R.id.layUFO6);
        txtUFO6 = findViewById(R.id.txtUFO6);
        edUFO6 = findViewById(R.id.edUFO6);
        layUFO7 = findViewById(R.id.layUFO7);
        txtUFO7 = findViewById(R.id.txtUFO7);
        edUFO7 = findViewById(R.id.edUFO7);
        layUFO8 = findViewById(R.id.layUFO8);
        txtUFO8 = findViewById(R.id.txtUFO8);
        edUFO8 = findViewById(R.id.edUFO8);


        // Charge and UFO rows start hidden; FirstAsync shows only as many as the configuration
        // defines.
        layCharge1.setVisibility(View.GONE);
        layCharge2.setVisibility(View.GONE);
        layCharge3.setVisibility(View.GONE);

        layUFO1.setVisibility(View.GONE);
        layUFO2.setVisibility(View.GONE);
        layUFO3.setVisibility(View.GONE);
        layUFO4.setVisibility(View.GONE);
        layUFO5.setVisibility(View.GONE);
        layUFO6.setVisibility(View.GONE);
        layUFO7.setVisibility(View.GONE);
        layUFO8.setVisibility(View.GONE);


        layDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                myDatePicker(txtDate);
            }
        });


        // Only amount fields are watched. Party name, address, message and delivery place are not,
        // so editing them never reruns the calculation.
        edGSTAmount.addTextChangedListener(LR_Delivery.this);
        edDiscountKasar.addTextChangedListener(LR_Delivery.this);

        edCharge1.addTextChangedListener(LR_Delivery.this);
        edCharge2.addTextChangedListener(LR_Delivery.this);
        edCharge3.addTextChangedListener(LR_Delivery.this);
        edUFO1.addTextChangedListener(LR_Delivery.this);
        edUFO2.addTextChangedListener(LR_Delivery.this);
        edUFO3.addTextChangedListener(LR_Delivery.this);
        edUFO4.addTextChangedListener(LR_Delivery.this);
        edUFO5.addTextChangedListener(LR_Delivery.this);
        edUFO6.addTextChangedListener(LR_Delivery.this);
        edUFO7.addTextChangedListener(LR_Delivery.this);
        edUFO8.addTextChangedListener(LR_Delivery.this);


        // Unstarted instances, so the cancel checks in the call methods and in onDestroy never
        // meet a null field.
        lrAsync = new LRAsync();
        firstAsync = new FirstAsync();
        saveAsync = new SaveAsync();
        uploadAsync = new UploadAsync();
        updateDataAsync = new UpdateDataAsync();


        // TYPE '1' opens an existing delivery for editing. TYPE '2' opens it read-only and hides
        // layBottom. No extras means a new delivery.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String sType = bundle.getString("TYPE");
            if (sType.equals("1")) {
                strUpdateID = bundle.getString("ID");
                isUpdate = true;
            } else if (sType.equals("2")) {
                strUpdateID = bundle.getString("ID");
                isView = true;
                layBottom.setVisibility(View.GONE);
            }
        }
        String sTitle = txtTitle.getText().toString();
        if (isUpdate || isView) {
            if (isUpdate) {
                txtTitle.setText("Edit " + sTitle);
            } else if (isView) {
                txtTitle.setText("View " + sTitle);
            }
        } else {
            txtTitle.setText("Add " + sTitle);
        }


        // These strings are compared in setDefaultBankCash, in the account picker and against
        // stored delivery types, so they must stay exactly as written.
        try {
            CashDebit_Array = new ArrayList<>();
            CashDebit_Array.add("Cash");
            CashDebit_Array.add("Bank");
            CashDebit_Array.add("Debit");
            CashDebit_Array.add("T.B.B.");

            ArrayAdapter<String> arrayAdapterItem = new ArrayAdapter<String>(LR_Delivery.this, R.layout.spinner_text, CashDebit_Array);
            arrayAdapterItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnDeliveryType.setAdapter(arrayAdapterItem);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            GST_Array = new ArrayList<>();
            GST_Array.add("GST");
            GST_Array.add("IGST");

            ArrayAdapter<String> arrayAdapterItem = new ArrayAdapter<String>(LR_Delivery.this, R.layout.spinner_text, GST_Array);
            arrayAdapterItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnGST.setAdapter(arrayAdapterItem);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Starts from today's date passed through ConvertDate.isValidDate; strDate keeps the form
        // sent as DeliveryDate and txtDate shows the display form.
        strDate = ConvertDate.getDateToYMD(ConvertDate.isValidDate(getApplicationContext(), new Date(), ""));
        txtDate.setText(ConvertDate.yyTOdd2(strDate));

        // Adding by typed number clears any earlier barcode and sets findType back to 'Lr', so
        // LRAsync sends the typed text.
        imgLRAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!edLRNumber.getText().toString().equals("")) {
                    findType = "Lr";
                    sBarcode = "";
                    callLRAddAsync();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Enter LR Number.", Toast.LENGTH_LONG);
                    edLRNumber.requestFocus();
                }
            }
        });

        // Enter or Search on key-up does the same as the add button; returning true consumes the
        // key so it is not handled further.
        edLRNumber.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    if (!edLRNumber.getText().toString().equals("")) {
                        findType = "Lr";
                        sBarcode = "";
                        callLRAddAsync();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter LR Number.", Toast.LENGTH_LONG);
                        edLRNumber.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        // The scanner result comes back through onActivityResult, which fills the number field and
        // starts the lookup with findType still 'Barcode'.
        imgBarcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                findType = "Barcode";
                startActivityForResult(new Intent(LR_Delivery.this, BarcodeScaner.class), RequestCodeBarcode);
            }
        });

        layLabour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(LR_Delivery.this, Labour_List.class), RequestCodeLabour);
            }
        });


        // Tells BankCash_List which accounts to list through its static typeBankCash: 1 for Bank,
        // 2 for Cash. For other types the row is hidden and the value is left as it was.
        layAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CashDebit_Array.get(spnDeliveryType.getSelectedItemPosition()).equals("Bank")) {
                    BankCash_List.typeBankCash = 1;
                } else if (CashDebit_Array.get(spnDeliveryType.getSelectedItemPosition()).equals("Cash")) {
                    BankCash_List.typeBankCash = 2;
                }
                startActivityForResult(new Intent(LR_Delivery.this, BankCash_List.class), RequestCodeAccount);
            }
        });


        // Any change of delivery type drops the chosen account and then refills the configured
        // default for Cash or Bank. For Debit and T.B.B. the account row is hidden and the account
        // stays empty.
        spnDeliveryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                sBCAccountId = "";
                sBCAccountName = "";
                if (CashDebit_Array.get(spnDeliveryType.getSelectedItemPosition()).equals("Bank")) {
                    layAccount.setVisibility(View.VISIBLE);
                    txtAccount.setText("Select Bank Account");
                } else if (CashDebit_Array.get(spnDeliveryType.getSelectedItemPosition()).equals("Cash")) {
                    layAccount.setVisibility(View.VISIBLE);
                    txtAccount.setText("Select Cash Account");
                } else {
                    layAccount.setVisibility(View.GONE);
                }
                setDefaultBankCash();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });

        // Both buttons run the same save; isPreview only decides whether SaveAsync opens the print
        // view or the saved dialog.
        laySave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPreview = false;
                saveAsync();
            }
        });
        laySavePreview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPreview = true;
                saveAsync();
            }
        });


        fTotalFreight = 0;
        fTotalArticle = 0;
        fTotalWeight = 0;

        // The adapter keeps this same LRArray object, so adding rows and calling
        // notifyDataSetChanged is enough to refresh the list.
        lr_delivery_adapter = new LR_Delivery_Adapter(LR_Delivery.this, LRArray);
        lr_delivery_adapter.notifyDataSetChanged();
        heightListView.setAdapter(lr_delivery_adapter);

        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePickDialog cdd = new ImagePickDialog(LR_Delivery.this, RequestCodeImagePicked);
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(false);
                cdd.setCancelable(false);
                cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                cdd.show();
            }
        });

        // After 200 ms the form is reset, the default cash or bank account is filled, and the
        // configuration load starts. FirstAsync starts UpdateDataAsync only when it finishes, so
        // stored values are applied after the charge and UFO rows exist.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callPrepare();
                setDefaultBankCash();
                callFirstAsync();
            }
        }, 200);

    }

    /**
     * Shows a DatePicker in a dialog. On Ok it builds a day-month-year string with the zero-based
     * month raised by one, so day 5 with month index 2 gives '5-3-' followed by the year. A date
     * that ConvertDate.isValidDate rejects leaves strDate and the label unchanged and shows a
     * toast.
     */
    public void myDatePicker(final TextView txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LR_Delivery.this);
        final DatePicker datePicker = new DatePicker(LR_Delivery.this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                final Date dt = ConvertDate.getDateFromDMY(day + "-" + (month + 1) + "-" + year);
                if (ConvertDate.isValidDate(LR_Delivery.this.getApplicationContext(), dt)) {
                    strDate = ConvertDate.getDateToYMD(dt);
                    txt.setText(ConvertDate.getDateToDMY(dt));
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", Toast.LENGTH_LONG);
                }

            }
        });
        builder.show();
    }

    /**
     * Finds the branch default account for the selected type in the cached bank and cash list, the
     * ECOUNT array of the session JSON, by AccountId, and shows it. Only Cash and Bank are
     * handled, and the first matching row wins. When nothing matches or the JSON fails to parse,
     * the account fields keep what they had.
     */
    public void setDefaultBankCash() {
        String sBankDef = MySession.getBranchSetupResultKey(getApplicationContext(), "DefaultBankAccountId");
        String sCashDef = MySession.getBranchSetupResultKey(getApplicationContext(), "DefaultCashAccount");

        String sCashDebit = CashDebit_Array.get(spnDeliveryType.getSelectedItemPosition());
        if (sCashDebit.equals("Cash") || sCashDebit.equals("Bank")) {
            try {
                JSONObject object = new JSONObject(MySession.getBankCash(getApplicationContext()));
                if (object.has("ECOUNT")) {
                    JSONArray jsonArray = object.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String strS = jsonObject.getString(BankCash_List.Key_AccountId);
                        Log.e("strS", "-" + strS);
                        if (sCashDebit.equals("Cash")) {
                            if (sCashDef.equals(strS)) {
                                sBCAccountId = jsonObject.getString(BankCash_List.Key_AccountId);
                                sBCAccountName = jsonObject.getString(BankCash_List.Key_AccountName);
                                txtAccount.setText(sBCAccountName);
                                break;
                            }
                        } else if (sCashDebit.equals("Bank")) {
                            if (sBankDef.equals(strS)) {
                                sBCAccountId = jsonObject.getString(BankCash_List.Key_AccountId);
                                sBCAccountName = jsonObject.getString(BankCash_List.Key_AccountName);
                                txtAccount.setText(sBCAccountName);
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Selects the delivery type configured under voucher setup '22', keeping the current selection
     * when nothing matches. It resets GST to its first entry and clears the party and amount
     * fields. Each cleared watched field fires afterTextChanged, so callCalculation runs several
     * times here; fTotalFreight is not touched.
     */
    public void callPrepare() {
        String sDeliveryType = MySession.getVouSetupResultKey(getApplicationContext(), "22", "DeliveryType");
        for (int i = 0; i < CashDebit_Array.size(); i++) {
            if (sDeliveryType.equals(CashDebit_Array.get(i))) {
                spnDeliveryType.setSelection(i);
                break;
            }
        }
        spnGST.setSelection(0);
        txtTotalFreight.setText("");
        txtSubTotal.setText("");
        edGSTAmount.setText("");
        txtDeliveryFreight.setText("");
        edPartyName.setText("");
        edPartyAddress.setText("");
        edCharge1.setText("");
        edCharge2.setText("");
        edCharge3.setText("");
        edUFO1.setText("");
        edUFO2.setText("");
        edUFO3.setText("");
        edUFO4.setText("");
        edUFO5.setText("");
        edUFO6.setText("");
        edUFO7.setText("");
        edUFO8.setText("");


    }

    /**
     * An AsyncTask can execute only once, so each lookup cancels the previous instance and runs a
     * fresh one through MyAsync.callAsync; callFirstAsync, callUpload and callUpdateAsync follow
     * the same pattern.
     */
    public void callLRAddAsync() {
        if (!lrAsync.isCancelled()) {
            lrAsync.cancel(true);
        }
        lrAsync = new LRAsync();
        MyAsync.callAsync(lrAsync);
    }


    public void callFirstAsync() {
        if (!firstAsync.isCancelled()) {
            firstAsync.cancel(true);
        }
        firstAsync = new FirstAsync();
        MyAsync.callAsync(firstAsync);
    }

    /**
     * Copies the form into fields that SaveAsync reads on its worker thread, so the background
     * code reads no views. It needs at least one LR. With no party name typed, it falls back to
     * the first LR's opposite party name and address. Three LRs give LrT_id '101#102#103', and
     * sDeliveryNo is always sent as '0'.
     */
    public void saveAsync() {
        if (LRArray.size() == 0) {
            ToastMsg.mToastMsg(getApplicationContext(), "No Data For Save", Toast.LENGTH_LONG);
            return;
        }
        sDeliveryNo = "0";
        sPartyName = edPartyName.getText().toString();
        sPartyAddress = edPartyAddress.getText().toString();
        sDeliveryAt = edDeliveryAt.getText().toString();
        sDeliveryMessage = edMessage.getText().toString();
        sDeliveryType = CashDebit_Array.get(spnDeliveryType.getSelectedItemPosition());
        sGSTType = GST_Array.get(spnGST.getSelectedItemPosition());

        if (sPartyName.equals("")) {
            sPartyName = LRArray.get(0).get(Key_OppPartyAccountName);
            sPartyAddress = LRArray.get(0).get(Key_OppPartyAddress);
        }
        for (int i = 0; i < LRArray.size(); i++) {
            if (i == 0) {
                LrT_id = LRArray.get(i).get(Key_LrT_id);
            } else {
                LrT_id += "#" + LRArray.get(i).get(Key_LrT_id);
            }
        }

        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    /**
     * Cancels every background task so none updates views after the activity is gone, and
     * dismisses their dialogs, which a cancelled task never dismisses.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lrAsync.pd != null && lrAsync.pd.isShowing()) {
            lrAsync.pd.dismiss();
        }
        if (firstAsync.pd != null && firstAsync.pd.isShowing()) {
            firstAsync.pd.dismiss();
        }
        if (saveAsync.pd != null && saveAsync.pd.isShowing()) {
            saveAsync.pd.dismiss();
        }
        if (uploadAsync.pd != null && uploadAsync.pd.isShowing()) {
            uploadAsync.pd.dismiss();
        }
        if (updateDataAsync.pd != null && updateDataAsync.pd.isShowing()) {
            updateDataAsync.pd.dismiss();
        }
        if (!lrAsync.isCancelled()) {
            lrAsync.cancel(true);
        }
        if (!firstAsync.isCancelled()) {
            firstAsync.cancel(true);
        }
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        if (!uploadAsync.isCancelled()) {
            uploadAsync.cancel(true);
        }
        if (!updateDataAsync.isCancelled()) {
            updateDataAsync.cancel(true);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }


    /**
     * Any change in the thirteen watched fields reruns the whole calculation, including setText
     * calls made by the code itself.
     */
    @Override
    public void afterTextChanged(Editable s) {
        callCalculation();
    }

    /**
     * Reads the watched fields into the working amounts, then works in a fixed order so each
     * equation sees values computed before it: other charges, then subtotal, then delivery
     * freight. Without configured equations, the subtotal is freight plus the three charges and
     * eight UFO amounts, and delivery freight is subtotal plus GST minus discount. For example,
     * freight 1000, charge 50 and UFO 20 give 1070; GST 53.5 and discount 3.5 then give 1120.
     */
    public void callCalculation() {
        fSubTotal = 0;
        fGSTAmount = 0;
        fDeliveryFreight = 0;
        fDiscount = 0;

        fCharge1 = 0;
        fCharge2 = 0;
        fCharge3 = 0;

        fUFO1 = 0;
        fUFO2 = 0;
        fUFO3 = 0;
        fUFO4 = 0;
        fUFO5 = 0;
        fUFO6 = 0;
        fUFO7 = 0;
        fUFO8 = 0;


        fCharge1 = getFloat(edCharge1);
        fCharge2 = getFloat(edCharge2);
        fCharge3 = getFloat(edCharge3);
        fDiscount = getFloat(edDiscountKasar);
        fGSTAmount = getFloat(edGSTAmount);

        fUFO1 = getFloat(edUFO1);
        fUFO2 = getFloat(edUFO2);
        fUFO3 = getFloat(edUFO3);
        fUFO4 = getFloat(edUFO4);
        fUFO5 = getFloat(edUFO5);
        fUFO6 = getFloat(edUFO6);
        fUFO7 = getFloat(edUFO7);
        fUFO8 = getFloat(edUFO8);


        txtTotalFreight.setText("" + decimalFormat.format(fTotalFreight));

        // Charges with a configured equation are recalculated; the field is only rewritten when the value changed
        String eOtherCharge1 = "DelOtherCharge1";
        // At this stage fSubTotal is still 0 from the reset above, so a charge equation that uses
        // #DeliverySubTotal@ sees 0.
        String strOtherCharge1 = callOnlyEquation(eOtherCharge1);
        if (!strOtherCharge1.equals("")) {
            fCharge1 = eVal(callEquation(strOtherCharge1));
            // Writing the field fires afterTextChanged and a nested callCalculation. On that pass
            // the formatted value already equals the text, so no further write happens and the
            // recursion stops.
            if (!decimalFormat.format(fCharge1).equals(edCharge1.getText().toString())) {
                edCharge1.setText("" + decimalFormat.format(fCharge1));
            }
        }
        String eOtherCharge2 = "DelOtherCharge2";
        String strOtherCharge2 = callOnlyEquation(eOtherCharge2);
        if (!strOtherCharge2.equals("")) {
            fCharge2 = eVal(callEquation(strOtherCharge2));
            if (!decimalFormat.format(fCharge2).equals(edCharge2.getText().toString())) {
                edCharge2.setText("" + decimalFormat.format(fCharge2));
            }
        }
        String eOtherCharge3 = "DelOtherCharge3";
        String strOtherCharge3 = callOnlyEquation(eOtherCharge3);
        if (!strOtherCharge3.equals("")) {
            fCharge3 = eVal(callEquation(strOtherCharge3));
            if (!decimalFormat.format(fCharge3).equals(edCharge3.getText().toString())) {
                edCharge3.setText("" + decimalFormat.format(fCharge3));
            }
        }


        String eSubTotal = "DeliverySubTotal";
        String strSubTotal = callOnlyEquation(eSubTotal);
        // A configured DeliverySubTotal equation replaces the built-in sum entirely, including the
        // UFO amounts.
        if (!strSubTotal.equals("")) {
            fSubTotal = eVal(callEquation(strSubTotal));
        } else {
            fSubTotal = fTotalFreight + fCharge1 + fCharge2 + fCharge3 + fUFO1 + fUFO2 + fUFO3 + fUFO4 + fUFO5 + fUFO6 + fUFO7 + fUFO8;
        }
        txtSubTotal.setText("" + decimalFormat.format(fSubTotal));


        String eFreight = "DeliveryFreight";
        String strFreight = callOnlyEquation(eFreight);
        // The DeliveryFreight equation runs after fSubTotal is set, so it can use
        // #DeliverySubTotal@.
        if (!strFreight.equals("")) {
            fDeliveryFreight = eVal(callEquation(strFreight));
        } else {
            fDeliveryFreight = fSubTotal + fGSTAmount;
            fDeliveryFreight = fDeliveryFreight - fDiscount;
        }
        txtDeliveryFreight.setText("" + decimalFormat.format(fDeliveryFreight));


    }


    /**
     * Returns the PreEquation of the first Only Equation entry whose FieldName equals the given
     * title, or '' when none does. Callers treat '' as the signal to use the built-in rule or keep
     * the typed value.
     */
    public String callOnlyEquation(String strCalTitle) {
        String strEquation = "";
        for (int i = 0; i < UFO_Equation_Array.size(); i++) {
            String strFieldName = UFO_Equation_Array.get(i).get(Key_FieldName);
            strEquation = UFO_Equation_Array.get(i).get(Key_PreEquation);
            if (strCalTitle.equals(strFieldName)) {
                return strEquation;
            }
        }
        return "";
    }

    /**
     * Evaluates each ExtraField equation into the UFO field with the same index, then the
     * DelSTAmount and Kasar equations into the GST and discount fields, but only when those are
     * configured. Entries past the eighth are skipped. Each setText fires callCalculation, and an
     * equation that refers to a later UFO field sees that field's old value.
     */
    public void callUFOCalculation() {

        for (int i = 0; i < UFO_ExtraField_Array.size(); i++) {
            String strEquation = UFO_ExtraField_Array.get(i).get(Key_PreEquation);
            if (i == 0) {
                fUFO1 = eVal(callEquation(strEquation));
                edUFO1.setText("" + decimalFormat.format(fUFO1));
            } else if (i == 1) {
                fUFO2 = eVal(callEquation(strEquation));
                edUFO2.setText("" + decimalFormat.format(fUFO2));
            } else if (i == 2) {
                fUFO3 = eVal(callEquation(strEquation));
                edUFO3.setText("" + decimalFormat.format(fUFO3));
            } else if (i == 3) {
                fUFO4 = eVal(callEquation(strEquation));
                edUFO4.setText("" + decimalFormat.format(fUFO4));
            } else if (i == 4) {
                fUFO5 = eVal(callEquation(strEquation));
                edUFO5.setText("" + decimalFormat.format(fUFO5));
            } else if (i == 5) {
                fUFO6 = eVal(callEquation(strEquation));
                edUFO6.setText("" + decimalFormat.format(fUFO6));
            } else if (i == 6) {
                fUFO7 = eVal(callEquation(strEquation));
                edUFO7.setText("" + decimalFormat.format(fUFO7));
            } else if (i == 7) {
                fUFO8 = eVal(callEquation(strEquation));
                edUFO8.setText("" + decimalFormat.format(fUFO8));
            }
        }

        String eGSTAmount = "DelSTAmount";
        String strGSTAmount = callOnlyEquation(eGSTAmount);
        if (!strGSTAmount.equals("")) {
            fGSTAmount = eVal(callEquation(strGSTAmount));
            edGSTAmount.setText("" + decimalFormat.format(fGSTAmount));
        }
        String eKasar = "Kasar";
        String strKasar = callOnlyEquation(eKasar);
        if (!strKasar.equals("")) {
            fDiscount = eVal(callEquation(strKasar));
            edDiscountKasar.setText("" + decimalFormat.format(fDiscount));
        }
    }

    // Replaces the #FieldName@ placeholders of an equation with the current values
    public String callEquation(String strEquation) {
        Log.e("strEquation", "=" + strEquation);
        // DelSubTotal is filled from fTotalFreight, the sum over the LRs, not from fSubTotal.
        // Values go in through float string conversion, so 1000f becomes '1000.0'.
        String s = strEquation.replaceAll("#DelSubTotal@", fTotalFreight + "");
        s = s.replaceAll("#DelSTAmount@", fGSTAmount + "");
        s = s.replaceAll("#DelOtherCharge1@", fCharge1 + "");
        s = s.replaceAll("#DelOtherCharge2@", fCharge2 + "");
        s = s.replaceAll("#DelOtherCharge3@", fCharge3 + "");
        s = s.replaceAll("#Kasar@", fDiscount + "");
        s = s.replaceAll("#DeliverySubTotal@", fSubTotal + "");

        // UFO placeholders use each ExtraField's own FieldName and are matched to fUFO1 to fUFO8
        // by list position; an entry past the eighth is replaced by 0 because fUFO stays 0.
        for (int i = 0; i < UFO_ExtraField_Array.size(); i++) {
            String strFieldName = UFO_ExtraField_Array.get(i).get(Key_FieldName);
            float fUFO = 0;
            if (i == 0) {
                fUFO = fUFO1;
            } else if (i == 1) {
                fUFO = fUFO2;
            } else if (i == 2) {
                fUFO = fUFO3;
            } else if (i == 3) {
                fUFO = fUFO4;
            } else if (i == 4) {
                fUFO = fUFO5;
            } else if (i == 5) {
                fUFO = fUFO6;
            } else if (i == 6) {
                fUFO = fUFO7;
            } else if (i == 7) {
                fUFO = fUFO8;
            }

            s = s.replaceAll("#" + strFieldName + "@", fUFO + "");

        }


        // Spaces are removed before the leftover scan and the evaluation. With freight 1000,
        // '#DelSubTotal@ * 5 / 100' becomes '1000.0*5/100', which eVal turns into 50.
        s = s.replaceAll(" ", "");

        Log.e("strEquation 2", "-" + s);

        // Remaining unknown placeholders become 0, at most 100 attempts
        int count = 0;
        // Each pass cuts from the first '#' to the first '@' and replaces every copy of that text
        // with 0, so '#Foo@+2' becomes '0+2'. When the '@' does not follow the '#', substring can
        // throw. The exception is logged, the pass still counts, and the cap ends the loop.
        while (count < 100 && s.contains("#")) {
            try {
                String newStr = s.substring(s.indexOf("#"), s.indexOf("@") + 1);
                Log.e("count s", "-" + newStr);
                s = s.replaceAll(newStr, "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            count++;
        }


        Log.e("strEquation 3", "-" + s);
        return s;


    }


    /**
     * Evaluates the arithmetic text with exp4j and narrows the result to float. Empty text, the
     * text 'null', or any parse or evaluation error gives 0, so a malformed equation shows as 0
     * instead of stopping the calculation.
     */
    public float eVal(String s) {
        if (s.equals("") || s.toLowerCase().equals("null")) {
            return 0;
        }

        double result;
        try {
            Expression expression = new ExpressionBuilder(s).build();
            result = expression.evaluate();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        Log.e("result", "-" + result);
        return (float) result;
    }

    /**
     * Empty or non-numeric text, such as '' or '12a', reads as 0, which is how blank amount fields
     * count in the sums.
     */
    public float getFloat(EditText ed) {
        String s = ed.getText().toString();
        float f = 0;
        try {
            f = Float.parseFloat(s);
        } catch (NumberFormatException e) {
            f = 0;
        }
        return f;
    }

    /**
     * Variant for row values such as TotalFreight; unparsable text counts as 0 after the exception
     * is logged.
     */
    public float getFloat(String s) {
        float f = 0;
        try {
            f = Float.parseFloat(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            f = 0;
        }
        return f;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", "-" + requestCode);
        // A scan puts the code into the number field and starts the lookup; findType was set to
        // 'Barcode' when the scanner opened, so LRAsync sends sBarcode.
        if (requestCode == RequestCodeBarcode && resultCode == RESULT_OK) {
            sBarcode = data.getStringExtra("barcode");
            edLRNumber.setText(sBarcode);
            callLRAddAsync();
        } else if (requestCode == RequestCodeLabour && resultCode == RESULT_OK) {
            sLabourId = data.getStringExtra(Labour_List.Key_LabourId);
            sLabourName = data.getStringExtra(Labour_List.Key_LabourName);
            txtLabour.setText(sLabourName);
        } else if (requestCode == RequestCodeAccount && resultCode == RESULT_OK) {
            sBCAccountId = data.getStringExtra(BankCash_List.Key_AccountId);
            sBCAccountName = data.getStringExtra(BankCash_List.Key_AccountName);
            txtAccount.setText(sBCAccountName);
        } else if (requestCode == RequestCodeImagePicked && resultCode == RESULT_OK) {
            // sImagePath is cleared before the upload, so if the upload returns nothing the
            // delivery is saved with an empty image path instead of an older one.
            String sImage = data.getStringExtra("path");
            Log.e("sImage", "sImage-" + sImage);
            sImagePath = "";
            sImageEncoded = EncodeImage.Encode(getApplicationContext(), sImage);
            if (sImage.equals("") || sImage.toLowerCase().equals("null")) {
                img.setImageResource(R.drawable.gallery);
            } else {
                Picasso
                        .get()
                        .load(new File(sImage))
                        .into(img);
            }
            // The upload starts straight after picking and fills sImagePath when the server
            // answers.
            callUpload();
        }
    }


    public void callUpload() {
        if (!uploadAsync.isCancelled()) {
            uploadAsync.cancel(true);
        }
        uploadAsync = new UploadAsync();
        MyAsync.callAsync(uploadAsync);
    }

    public void callUpdateAsync() {
        if (!updateDataAsync.isCancelled()) {
            updateDataAsync.cancel(true);
        }
        updateDataAsync = new UpdateDataAsync();
        com.norvaro.utils.MyAsync.callAsync(updateDataAsync);
    }

    @Override

    public void onBackPressed() {
        // detect if the user press BACK button twice.
        if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "Tap Again To Exit.", Toast.LENGTH_LONG);
        }
        // Recording the time after the toast starts a new 2000 ms window. A second press 1500 ms
        // later exits; one 2500 ms later only shows the toast again.
        back_pressed = System.currentTimeMillis();
    }

    /**
     * Confirmation shown after a plain save. It fetches and shows the saved voucher number. Exit
     * reopens an empty LR_Delivery and closes this one; Preview hands the ids to
     * PrintView_Activity.
     */
    public class SavedDialog extends Dialog {

        TextView txtDTitle,txtDTitle1, txtDText;
        LinearLayout layExit, layPreview;
        public Context c;
        String sTID = "";
        String sVch_id = "";

        /**
         * SaveAsync passes the new delivery id as sTID and '22' as sVch_id, the same key this
         * screen uses for its voucher setup.
         */
        public SavedDialog(final Activity activity, final String sTID, final String sVch_id) {
            super(activity, R.style.MYDIALOG);
            c = activity;
            this.sTID=sTID;
            this.sVch_id=sVch_id;
        }


        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.saved_dialog);

            layExit = findViewById(R.id.layExit);
            layPreview = findViewById(R.id.layPreview);
            txtDTitle = findViewById(R.id.txtDTitle);
            txtDTitle1 = findViewById(R.id.txtDTitle1);
            txtDText = findViewById(R.id.txtDText);
            txtDTitle1.setText("LR Delivery Number:");
            txtDText.setText("LR Delivery Successfully Saved");

            layExit.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    MyIntent.Goto(LR_Delivery.this, LR_Delivery.class);
                    finish();
                    // Turning off the transition means no animation plays when the fresh screen
                    // replaces this one.
                    overridePendingTransition(0, 0);
                }
            });

            layPreview.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TempData.setPrintData(sTID, "deliverylr", "LR Delivery", sVch_id);
                    MyIntent.Goto(LR_Delivery.this, PrintView_Activity.class);
                    dismiss();
                    finish();
                }
            });
            GetDetailsAsync getDetailsAsync = new GetDetailsAsync();
            getDetailsAsync.execute();
        }


        /**
         * Looks up the voucher number for sTID and sVch_id through sqlspA_GetVchNo and writes it
         * into the dialog title. With several rows the last VchNo wins; with none, or on a parse
         * failure, the title shows an empty string.
         */
        private class GetDetailsAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";
            String VchNo = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(LR_Delivery.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                List<Object> nameValuePairs1 = new ArrayList<>();
                nameValuePairs1.add(OB.SetData("T_id", sTID));
                nameValuePairs1.add(OB.SetData("Vch_id", sVch_id));

                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePairs1.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs1.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nameValuePairs1.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs1.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs1.toString(), "sqlspA_GetVchNo");
                Log.e("VchNo Result", "-" + Result);
                try {
                    JSONObject jsonObj = new JSONObject(Result);
                    if (jsonObj.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("ECOUNT");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            VchNo = object.getString("VchNo");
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

                txtDTitle.setText("" + VchNo);
            }
        }
    }


    /**
     * Loads the stored delivery named by strUpdateID through storeExecuteRow, with PageName
     * deliverylr and Pointer current. Its rows are the delivered LRs, merged into LRArray by T_id
     * like new lookups. The first row also carries the header values that are written back into
     * the form.
     */
    private class UpdateDataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        ArrayList<HashMap<String, String>> editArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(LR_Delivery.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            List<Object> nameValuePairs = new ArrayList<>();
            try {
                nameValuePairs.add(OB.SetData("Id", strUpdateID));
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("PageName", "deliverylr"));
                nameValuePairs.add(OB.SetData("Pointer", "current"));
                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nameValuePairs.add(OB.SetData("Qtrid", "0"));
                nameValuePairs.add(OB.SetData("ExtraId", "0"));
                Log.e("Edit Para", "-" + nameValuePairs.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeExecuteRow");
                LogHelper.e("Edit Para", "-" + Result);
                editArray = GetJsonData.getData(Result, "ECOUNT");
                Log.e("editArray", "-" + editArray.size());
            } catch (Exception e) {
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
            // When no rows come back, including after a failed request, the form is left
            // unchanged.
            if (editArray.size() > 0) {

                for (int i = 0; i < editArray.size(); i++) {
                    String sT_id = editArray.get(i).get(Key_T_id);
                    boolean isNew = true;
                    for (int j = 0; j < LRArray.size(); j++) {
                        if (sT_id.equals(LRArray.get(j).get(Key_T_id))) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew) {
                        LRArray.add(editArray.get(i));
                    }
                }

                // Totals are recomputed from zero over the whole list, so they always match
                // LRArray after the merge.
                fTotalFreight = 0;
                fTotalArticle = 0;
                fTotalWeight = 0;

                for (int i = 0; i < LRArray.size(); i++) {
                    String sFreight = LRArray.get(i).get(Key_TotalFreight);
                    String sArticle = LRArray.get(i).get(Key_TotalArticle);
                    String sWeight = LRArray.get(i).get(Key_TotalWeight);

                    float fFreight = getFloat(sFreight);
                    float fArticle = getFloat(sArticle);
                    float fWeight = getFloat(sWeight);

                    fTotalFreight += fFreight;
                    fTotalArticle += fArticle;
                    fTotalWeight += fWeight;

                }
                if (LRArray.size() > 0) {
                    sPartyName = LRArray.get(0).get(Key_OppPartyAccountName);
                    sPartyAddress = LRArray.get(0).get(Key_OppPartyAddress);
                    edPartyName.setText(sPartyName);
                    edPartyAddress.setText(sPartyAddress);
                }

                lr_delivery_adapter.notifyDataSetChanged();
                if (LRArray.size() > 0) {
                    txtTotalArticle.setText("Article: " + decimalFormat.format(fTotalArticle));
                    txtTotalWeight.setText("Weight: " + decimalFormat.format(fTotalWeight));
                    txtTotalQty.setText("Qty: " + decimalFormat.format(fTotalArticle));
                    layTotal.setVisibility(View.VISIBLE);
                } else {
                    layTotal.setVisibility(View.GONE);
                }
                // The equations run here first. The setText calls below for discount, GST and
                // charges then fire callCalculation again, so the final totals use the stored
                // values. The UFO fields keep their recalculated values, because none are read
                // from the row.
                callUFOCalculation();
                callCalculation();

                // Party, delivery type, labour, image, message and amounts are all taken from the
                // first row only.
                HashMap<String, String> map = editArray.get(0);

                String sAudit = "";
                try {
                    sAudit = map.get("IsAudit") + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // IsAudit of 'true' in any letter case, or '1', hides layBottom, so an audited
                // delivery cannot be saved from this screen.
                if (sAudit.toLowerCase().equals("true") || sAudit.equals("1")) {
                    layBottom.setVisibility(View.GONE);
                    ToastMsg.mToastMsg(getApplicationContext(), "Audited Voucher Can't Modified", 2);
                }
                edPartyName.setText(map.get("DelPartyAccountName"));
                edPartyAddress.setText(map.get("DelPartyAddress"));

                String sType = map.get("DeliveryType");
                for (int i = 0; i < CashDebit_Array.size(); i++) {
                    if (sType.equals(CashDebit_Array.get(i))) {
                        spnDeliveryType.setSelection(i);
                        break;
                    }
                }
                sLabourId = map.get("LabourId");
                sLabourName = map.get("LabourName");
                txtLabour.setText(sLabourName);

                // Keeping the stored path in sImagePath means a save without picking a new image
                // sends the same path again.
                sImagePath = map.get("ImagePath");
                if (!sImagePath.equals("null") && !sImagePath.equals("")) {
                    String sCode = MySession.getAccessCode(getApplicationContext());
                    String sDataCenter = MySession.getDataCenter(getApplicationContext());
                    String sImageURL = "http://" + (sCode.equals("") ? sCode : sCode + ".") + sDataCenter + sImagePath;
                    Picasso
                            .get()
                            .load(sImageURL)
                            .into(img);
                }
                edMessage.setText(map.get("DelMessage"));
                edDeliveryAt.setText(map.get("DeliveryAt"));
                edDiscountKasar.setText(map.get("Kasar"));

                String sGSTType = map.get("DelGSTType");
                String sGSTAmount = map.get("DelSTAmount");
                for (int i = 0; i < GST_Array.size(); i++) {
                    if (sGSTType.equals(GST_Array.get(i))) {
                        spnGST.setSelection(i);
                        break;
                    }
                }
                edGSTAmount.setText(sGSTAmount);

                edCharge1.setText(map.get("DelOtherCharge1"));
                edCharge2.setText(map.get("DelOtherCharge2"));
                edCharge3.setText(map.get("DelOtherCharge3"));

                // Delayed so the account set here is not cleared by the delivery type selection listener
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sBCAccountId = map.get("DelTypeAccountId");
                        sBCAccountName = map.get("DelTypeAccountName");
                        Log.e("sBCAccountName", "===========" + sBCAccountName);
                        txtAccount.setText(sBCAccountName);
                    }
                }, 1000);
            }
        }
    }



    /**
     * Posts the whole delivery to storetrSaveADeliveryLr. Amounts go out through decimalFormat.
     * T_id is empty for a new delivery and strUpdateID when editing, and FreightBy and
     * DelAccountId come from the first LR. The reply is read as the saved id.
     */
    private class SaveAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(LR_Delivery.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            List<Object> nameValuePairs1 = new ArrayList<>();
            nameValuePairs1.add(OB.SetData("LrT_id", LrT_id));
            nameValuePairs1.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));

            // Article and weight totals are the sums built when the LRs were merged, not values
            // typed on this screen.
            nameValuePairs1.add(OB.SetData("TotalDelArticle", decimalFormat.format(fTotalArticle)));
            nameValuePairs1.add(OB.SetData("TotalDelWeight", decimalFormat.format(fTotalWeight)));
            nameValuePairs1.add(OB.SetData("DelModDate", ConvertDate.getDateToYMD(ConvertDate.getCurrentDateFYR(getApplicationContext(), new Date()))));
            nameValuePairs1.add(OB.SetData("DeliveryUID", MySession.getUID(getApplicationContext())));

            if (MySession.isTFyrid(getApplicationContext())) {
                nameValuePairs1.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            nameValuePairs1.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            nameValuePairs1.add(OB.SetData("FreightBy", LRArray.get(0).get(Key_FreightBy)));
            nameValuePairs1.add(OB.SetData("T_id", strUpdateID));

            nameValuePairs1.add(OB.SetData("DelAccountId", LRArray.get(0).get(Key_OppAccountId)));
            nameValuePairs1.add(OB.SetData("DelPartyAccountName", sPartyName));
            nameValuePairs1.add(OB.SetData("DelPartyAddress", sPartyAddress));
            nameValuePairs1.add(OB.SetData("DeliveryDate", strDate));
            nameValuePairs1.add(OB.SetData("DeliveryNo", sDeliveryNo));
            nameValuePairs1.add(OB.SetData("DeliveryType", sDeliveryType));
            nameValuePairs1.add(OB.SetData("DeliveryAt", sDeliveryAt));
            nameValuePairs1.add(OB.SetData("DelMessage", sDeliveryMessage));

            // DelSubTotal is the freight total of the LRs, the same value the #DelSubTotal@
            // placeholder uses, while DeliverySubTotal is the computed subtotal.
            nameValuePairs1.add(OB.SetData("DelSubTotal", decimalFormat.format(fTotalFreight)));
            nameValuePairs1.add(OB.SetData("DelOtherCharge1", decimalFormat.format(fCharge1)));
            nameValuePairs1.add(OB.SetData("DelOtherCharge2", decimalFormat.format(fCharge2)));
            nameValuePairs1.add(OB.SetData("DelOtherCharge3", decimalFormat.format(fCharge3)));
            nameValuePairs1.add(OB.SetData("DelSTBy", ""));
            nameValuePairs1.add(OB.SetData("DelGSTType", sGSTType));
            nameValuePairs1.add(OB.SetData("DelSTAmount", decimalFormat.format(fGSTAmount)));
            nameValuePairs1.add(OB.SetData("Kasar", decimalFormat.format(fDiscount)));
            nameValuePairs1.add(OB.SetData("DeliverySubTotal", decimalFormat.format(fSubTotal)));
            nameValuePairs1.add(OB.SetData("DeliveryFreight", decimalFormat.format(fDeliveryFreight)));
            nameValuePairs1.add(OB.SetData("LabourId", sLabourId));
            nameValuePairs1.add(OB.SetData("ImagePath", sImagePath));
            nameValuePairs1.add(OB.SetData("DefaultDeliveryAccount", MySession.getSetupResultKey(getApplicationContext(), "DefaultDeliveryAccount")));
            nameValuePairs1.add(OB.SetData("DeliveryAccEffectReq", MySession.getVouSetupResultKey(getApplicationContext(), "22", "DeliveryAccEffectReq")));
            // An empty or 'null' account id is sent as '0', and sBCAccountId itself keeps that '0'
            // afterwards.
            if (sBCAccountId.equals("") || sBCAccountId.toLowerCase().equals("null")) {
                sBCAccountId = "0";
            }
            nameValuePairs1.add(OB.SetData("CashBankAccountId", sBCAccountId));
            nameValuePairs1.add(OB.SetData("MobileDevice", GetDetails.getMANUFACTURER1() + GetDetails.getDEVICE1()));
            Log.e("Deliver Save P", "-" + nameValuePairs1.toString());
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ES", nameValuePairs1.toString(), "storetrSaveADeliveryLr");
            Log.e("Deliver Save R", "-" + Result);
            // All whitespace, including line breaks, is stripped first, so a reply of digits
            // followed by a newline still parses.
            Result = Result.replaceAll("\\s+", "");
            Result = Result.replaceAll("[\n\r]", "");
            Result = Result.replaceAll(" ", "");
            Result = Result.replaceAll("\r", "");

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
            int Id = 0;
            try {
                Id = Integer.parseInt(Result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Id = 0;
            }
            // Any id above 0 counts as success. A non-numeric reply parses to 0 and shows the
            // error toast, and the form stays as it was so the save can be retried.
            if (Id>0){
                if (isPreview) {
                    // Preview mode opens the print view for the new id with page 'deliverylr' and
                    // voucher kind '22' and closes this screen; otherwise SavedDialog shows the
                    // voucher number.
                    TempData.setPrintData(Id + "", "deliverylr", "LR Delivery", "22");
                    MyIntent.Goto(LR_Delivery.this, PrintView_Activity.class);
                    finish();
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", Toast.LENGTH_LONG);
                } else {
                    SavedDialog cdd = new SavedDialog(LR_Delivery.this,Id+"","22");
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.setCanceledOnTouchOutside(false);
                    cdd.setCancelable(false);
                    cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    cdd.show();
                }
            }else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
            }
        }
    }


    /**
     * Uploads sImageEncoded and keeps the returned server path in sImagePath, ignoring an empty or
     * 'null' reply. A non-cancelable progress dialog blocks the screen meanwhile.
     */
    private class UploadAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            // Relaxes StrictMode's thread policy for the current thread, which is the main thread
            // in onPreExecute; the upload itself still runs in doInBackground.
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            pd = new ProgressDialog(LR_Delivery.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Result = GetDataFromSVC.UploadImage(getApplicationContext(), sImageEncoded);
                Log.e("Result Upload", " " + Result);
                if (!Result.equals("") && !Result.toLowerCase().equals("null")) {
                    sImagePath = Result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }


    /**
     * Loads what shapes the form: the report menu entry from the cached session menu, the names of
     * the other charges, and the equation and extra-field setup for page 'deliverylr'.
     * onPostExecute shows one row per charge, up to three, and one per extra field, up to eight.
     * In edit or view mode it then starts UpdateDataAsync.
     */
    private class FirstAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(LR_Delivery.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // ChargesArray is replaced here on the main thread before the worker fills it, so an
            // earlier list never shows up in the labels.
            ChargesArray = new ArrayList<>();

        }

        @Override
        protected Void doInBackground(Void... params) {
            String sMenu = MySession.getMenu(getApplicationContext());
            ArrayList<HashMap<String, String>> menuArray = GetJsonData.getData(sMenu, "ECOUNT");
            for (int i = 0; i < menuArray.size(); i++) {
                HashMap<String, String> map = menuArray.get(i);
                String sPageName = map.get("PageName");
                // The report button opens the register whose menu PageName is 'memodeliveredreg';
                // if none matches, MenuMap stays empty.
                if (sPageName.equals("memodeliveredreg")) {
                    MenuMap = map;
                    break;
                }
            }
            try {
                List<Object> nameValuePairs1 = new ArrayList<>();
                nameValuePairs1.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));

                Log.e("Deliver Charge P", "-" + nameValuePairs1.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs1.toString(), "sqlspA_GetDeliveryChargeName");
                Log.e("Deliver Charge R", "-" + Result);
                ChargesArray = GetJsonData.getData1(Result, "ECOUNT", Key_Charge);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                List<Object> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("PageName", "deliverylr"));

                Log.e("UFO  P", "-" + nameValuePairs.toString());
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "sqlspA_GetUFO");
                Log.e("UFO  R", "-" + Result);

                ArrayList<String> List = new ArrayList<>();
                ArrayList<HashMap<String, String>> arrayList = GetJsonData.getData(Result, "ECOUNT");
                // Only the Position values 'Only Equation' and 'ExtraField' are kept, and other
                // entries are ignored. Entries are appended in service order, and that order
                // decides which UFO row each extra field gets.
                for (int i = 0; i < arrayList.size(); i++) {
                    String sFieldTitle = arrayList.get(i).get(Key_FieldTitle);
                    String sPosition = arrayList.get(i).get(Key_Position);
                    if (sPosition.equals("Only Equation")) {
                        UFO_Equation_Array.add(arrayList.get(i));
                    } else if (sPosition.equals("ExtraField")) {
                        UFO_ExtraField_Array.add(arrayList.get(i));
                    }
                }
            } catch (Exception e) {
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

            Log.e("ChargesArray", "-" + ChargesArray.size());
            // Only the first three charge names get a visible row, labelled with the name followed
            // by ':-'.
            for (int i = 0; i < ChargesArray.size(); i++) {
                String s = ChargesArray.get(i).get(Key_Charge) + ":-";
                String sCharge = ChargesArray.get(i).get(Key_Charge);
                Log.e("s", "-" + s);
                if (i == 0) {
                    layCharge1.setVisibility(View.VISIBLE);
                    txtCharge1.setText(s);
                } else if (i == 1) {
                    layCharge2.setVisibility(View.VISIBLE);
                    txtCharge2.setText(s);
                } else if (i == 2) {
                    layCharge3.setVisibility(View.VISIBLE);
                    txtCharge3.setText(s);
                }
            }
            // Each extra field's title becomes its label, with ':-' appended, and also its input
            // hint.
            for (int i = 0; i < UFO_ExtraField_Array.size(); i++) {
                String s = UFO_ExtraField_Array.get(i).get(Key_FieldTitle) + ":-";
                String sCharge = UFO_ExtraField_Array.get(i).get(Key_FieldTitle);
                Log.e("s", "-" + s);
                if (i == 0) {
                    layUFO1.setVisibility(View.VISIBLE);
                    txtUFO1.setText(s);
                    edUFO1.setHint(sCharge);
                } else if (i == 1) {
                    layUFO2.setVisibility(View.VISIBLE);
                    txtUFO2.setText(s);
                    edUFO2.setHint(sCharge);
                } else if (i == 2) {
                    layUFO3.setVisibility(View.VISIBLE);
                    txtUFO3.setText(s);
                    edUFO3.setHint(sCharge);
                } else if (i == 3) {
                    layUFO4.setVisibility(View.VISIBLE);
                    txtUFO4.setText(s);
                    edUFO4.setHint(sCharge);
                } else if (i == 4) {
                    layUFO5.setVisibility(View.VISIBLE);
                    txtUFO5.setText(s);
                    edUFO5.setHint(sCharge);
                } else if (i == 5) {
                    layUFO6.setVisibility(View.VISIBLE);
                    txtUFO6.setText(s);
                    edUFO6.setHint(sCharge);
                } else if (i == 6) {
                    layUFO7.setVisibility(View.VISIBLE);
                    txtUFO7.setText(s);
                    edUFO7.setHint(sCharge);
                } else if (i == 7) {
                    layUFO8.setVisibility(View.VISIBLE);
                    txtUFO8.setText(s);
                    edUFO8.setHint(sCharge);
                }
            }
            // The stored delivery is loaded only now, so the rows, equations and labels it relies
            // on already exist.
            if (isView || isUpdate) {
                callUpdateAsync();
            }
        }
    }


    /**
     * Looks up one LR by number or barcode through sqlspA_GetLrForDelivery and adds the returned
     * rows to LRArray, skipping any whose T_id is already there. It then rebuilds the totals and
     * party details and reruns the equations.
     */
    private class LRAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        String strLRNumber = "";
        ArrayList<HashMap<String, String>> TempArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(LR_Delivery.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // The number is read, and the field cleared, on the main thread before the worker
            // starts. callPrepare then clears the party, GST and charge fields, so values typed
            // before adding another LR are lost and recomputed.
            strLRNumber = edLRNumber.getText().toString();
            edLRNumber.setText("");
            if (LRArray == null) {
                LRArray = new ArrayList<>();
            }
            callPrepare();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A number already in the list skips the request and leaves TempArray empty.
            // onPostExecute then shows 'No Data Found' and only recomputes.
            boolean isNew = true;
            for (int j = 0; j < LRArray.size(); j++) {
                if (LRArray.get(j).get(Key_LrNo).equals(strLRNumber)) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                List<Object> nameValuePairs2 = new ArrayList<>();
                if (findType.toLowerCase().equals("lr")) {
                    nameValuePairs2.add(OB.SetData("LrNo ", strLRNumber));
                } else {
                    nameValuePairs2.add(OB.SetData("LrNo ", sBarcode));
                }


                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePairs2.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs2.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nameValuePairs2.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs2.add(OB.SetData("Type", findType));
                Log.e("LRDeliver Para", "-" + nameValuePairs2.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs2.toString(), "sqlspA_GetLrForDelivery");
                Log.e("LRDeliver Result", "-" + Result);
                TempArray = GetJsonData.getData(Result, "ECOUNT");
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
            // A lookup can return several rows, and each is added only once, keyed by T_id.
            for (int i = 0; i < TempArray.size(); i++) {
                String sT_id = TempArray.get(i).get(Key_T_id);
                boolean isNew = true;
                for (int j = 0; j < LRArray.size(); j++) {
                    if (sT_id.equals(LRArray.get(j).get(Key_T_id))) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    LRArray.add(TempArray.get(i));
                }
            }

            // Rows with TotalFreight '500' and '300.5' give fTotalFreight 800.5, shown as '800.5';
            // a non-numeric value counts as 0.
            fTotalFreight = 0;
            fTotalArticle = 0;
            fTotalWeight = 0;

            for (int i = 0; i < LRArray.size(); i++) {
                String sFreight = LRArray.get(i).get(Key_TotalFreight);
                String sArticle = LRArray.get(i).get(Key_TotalArticle);
                String sWeight = LRArray.get(i).get(Key_TotalWeight);

                float fFreight = getFloat(sFreight);
                float fArticle = getFloat(sArticle);
                float fWeight = getFloat(sWeight);

                fTotalFreight += fFreight;
                fTotalArticle += fArticle;
                fTotalWeight += fWeight;

            }
            if (TempArray.size() == 0) {
                ToastMsg.mToastMsg(getApplicationContext(), "No Data Found", Toast.LENGTH_LONG);
            }
            // The first LR's opposite party fills the party fields, overwriting anything typed.
            if (LRArray.size() > 0) {
                sPartyName = LRArray.get(0).get(Key_OppPartyAccountName);
                sPartyAddress = LRArray.get(0).get(Key_OppPartyAddress);
                edPartyName.setText(sPartyName);
                edPartyAddress.setText(sPartyAddress);
            }

            lr_delivery_adapter.notifyDataSetChanged();
            if (LRArray.size() > 0) {
                txtTotalArticle.setText("Article: " + decimalFormat.format(fTotalArticle));
                txtTotalWeight.setText("Weight: " + decimalFormat.format(fTotalWeight));
                txtTotalQty.setText("Qty: " + decimalFormat.format(fTotalArticle));
                layTotal.setVisibility(View.VISIBLE);
            } else {
                layTotal.setVisibility(View.GONE);
            }
            // callUFOCalculation fills the extra-field, GST and discount equations first.
            // callCalculation then recomputes charges, subtotal and delivery freight from the new
            // freight total.
            callUFOCalculation();
            callCalculation();
        }
    }
}
