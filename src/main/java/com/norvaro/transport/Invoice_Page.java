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
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.ExpandableHeightListView;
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
import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the TextWatcher attached to every UFO field EditText that DataAsync
 * inflates. Its afterTextChanged copies all of those fields into UFO_All_Array at once, so any
 * edit refreshes every stored value.
 */
public class Invoice_Page extends AppCompatActivity implements TextWatcher {
    LinearLayout laySave, laySavePreview, layTotalAmount, layBottom, layAddItems, layUFOCenter,
            layUFOBottom, layDoc, NoBillNumber, layDate, layLRNoDate;
    RelativeLayout layBillSpinner, layAccountName, layItems, layItemsTap, layTransporterName,
            layLRDate, layDocDate;
    ImageView imgRight;
    /**
     * Fifteen fixed charge/tax row slots (layTaxN, txtTaxN, edTaxN). addField fills them in
     * Field_Array order, counting only rows it decides to show, so the Nth visible slot is not
     * necessarily the Nth expense row.
     */
    LinearLayout laySalesAC, layTax1, layTax2, layTax3, layTax4, layTax5, layTax6, layTax7, layTax8,
            layTax9, layTax10, layTax11, layTax12, layTax13, layTax14, layTax15;
    ExpandableHeightListView listViewItem;
    TextView txtTax1, txtTax2, txtTax3, txtTax4, txtTax5, txtTax6, txtTax7, txtTax8, txtTax9,
            txtTax10, txtTax11, txtTax12, txtTax13, txtTax14, txtTax15, txtDate, txtAccountName,
            txtACClosing, txtSalesAC, txtTopTotal, txtQtyT, txtRateT, txtAmountT, txtQtyTT,
            txtTaxTT, txtAmountTT, txtGst, txtAddress, txtTransporterName, txtDocDate, txtLRDate;
    EditText edBillNo, edTax1, edTax2, edTax3, edTax4, edTax5, edTax6, edTax7, edTax8, edTax9,
            edTax10, edTax11, edTax12, edTax13, edTax14, edTax15;
    Spinner spnBillNo, spnInvoiceType, spnCaseDebit, spnTaxType;
    TextView txtRateTT;
    AppCompatEditText edNarration, edDocNo, edLRNo;
    /**
     * These keys are used both as HashMap keys and, in ExpenseAsync, as the JSON field names read
     * from the service reply. Key_ExpAccountId and Key_T_AccountId hold the same string
     * "AccountId", so they address the same entry in any map.
     */
    public static String Key_T_AccountId = "AccountId";
    public static String Key_T_InvoiceId = "InvoiceId";
    public static String Key_T_IsSaleInvoice = "IsSaleInvoice";
    public static String Key_T_AccountName = "AccountName";
    public static String Key_T_IsMultiTax = "IsMultiTax";
    public static String Key_T_Inv_Name = "Inv_Name";
    public static String Key_T_ITaxType = "ITaxType";
    public static String Key_T_AccountFixed = "AccountFixed";
    public static String Key_Position = "Position";
    public static String Key_FieldName = "FieldName";
    public static String Key_FieldType = "FieldType";
    public static String Key_FieldTitle = "FieldTitle";
    public static String Key_Book_code = "Book_code";
    public static String Key_Vch_no = "Vch_no";
    public static String Key_Amount = "Amount";
    public static String Key_Qty = "Qty";
    public static String Key_Rate = "Rate";
    public static String Key_Eff_a_d = "Eff_a_d";
    public static String Key_Eff_Type = "Eff_Type";
    public static String Key_Calc_type = "Calc_type";
    public static String Key_Based = "Based";
    public static String Key_Based_calc = "Based_calc";
    public static String Key_BaseId = "BaseId";
    public static String Key_Exp_Name = "Exp_Name";
    public static String Key_CGSTAcountID = "CGSTAcountID";
    public static String Key_SGSTAcountID = "SGSTAcountID";
    public static String Key_IGSTAcountID = "IGSTAcountID";
    public static String Key_UniqId = "UniqId";
    public static String Key_ExpAccountId = "AccountId";
    public static String Key_EAmount = "EAmount";
    public static String Key_ERate = "ERate";
    public static String Key_LRate = "LRate";
    public static String Key_LDisc = "LDisc";
    public static String Key_LRound = "LRound";
    public static String Key_ExpSaveColumnName = "SaveColumnName";
    public static String Key_TaxPer = "TaxPer";
    public static String Key_TaxAmount = "TaxAmount";
    public static String Key_TaxType = "TaxType";
    public static String Key_TaxAmt = "TaxAmt";
    public static String Key_MannualChange = "MannualChange";
    public static String Key_NetAmount = "NetAmount";
    public static String Key_PreEquation = "PreEquation";
    public static String Key_My_Value = "Value";
    public static String Key_ItemChargePer = "ItemChargePer";
    public static String Key_ItemChargeAmount = "ItemChargeAmount";
    public static String Key_ItemTaxAmount = "ItemTaxAmount";
    public static String Key_ItemTaxPer = "ItemTaxPer";
    public static String Key_ItemAfterTaxAmount = "ItemAfterTaxAmount";
    /**
     * Request codes that onActivityResult uses to tell the account, product and transporter
     * pickers apart.
     */
    int RequestCodeAccount = 1, RequestCodeProduct = 2, RequestCodeTransport = 3;

    /**
     * Both are static, so a value survives into the next instance of this activity. onCreate
     * overwrites them only when the launching intent has extras, then turns empty or "null" into
     * "0". sTID "0" means a new invoice, and onStart uses a non-zero sTID to load an existing one.
     */
    public static String sRef = "0", sTID = "0";
    String sOrderDate = "", sDocDate = "";
    String sAccountId = "", sAccountName = "", sAddress = "", scity = "", sMobile = "", sGSTNo = "";

    String sTransName = "", sTransID = "", sTransMobile = "";
    /**
     * Parsed from the closing-balance reply. ClosingBalAsync makes it negative for a credit
     * balance, and SaveAsynTask uses the sign to label PrevBal and CurrentBal as Cr or Db.
     */
    float fClosingBalanace = 0;

    /**
     * UFO_Editext_Array and UFO_All_Array are parallel lists: index i of one is the input for map
     * i of the other. DataAsync appends to both together and callCalculation depends on the
     * indexes matching. UFO_Equation_Array receives the rows whose Position is "Only Equation".
     */
    ArrayList<EditText> UFO_Editext_Array = new ArrayList<>();
    ArrayList<HashMap<String, String>> UFO_All_Array = new ArrayList<>();
    ArrayList<HashMap<String, String>> UFO_Equation_Array = new ArrayList<>();
    /**
     * Defaults to "13", which this class treats as a sales invoice for the title, the product rate
     * it picks and the IsForSales flag. The VCHID extra replaces it.
     */
    String Vch_id = "13", sBookCode = "";
    String sNarration = "";

    /**
     * BookNoArray holds the storeAutoVoucher rows (Book_code with its next Vch_no) that setBillNo
     * searches. BookCodeArray holds the book-code list rows, and BookCodeNameArray holds their
     * Book_code strings in the same order as the adapter items of spnBillNo.
     */
    ArrayList<HashMap<String, String>> BookNoArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> BookCodeArray = new ArrayList<>();

    ArrayList<String> BookCodeNameArray = new ArrayList<>();
    ArrayList<String> InvoiceTypeArray = new ArrayList<>();

    //Invoice Type
    ArrayList<String> TaxTypeNameArray = new ArrayList<>();
    /**
     * Fixed to "Cash" then "Debit", so spinner positions 0 and 1 map to those values. sCashDebit
     * stores the lowercase form once the spinner listener runs.
     */
    ArrayList<String> CashDebitArray = new ArrayList<>();
    /**
     * TaxTypeArray rows come from sqlspA_InvoiceList, and TaxTypeNameArray holds their Inv_Name
     * values in the same order as the adapter items of spnTaxType. TaxGroupArray holds tax-group
     * rows (TaxGroupId, EffDate, TaxPer, AdditionalPer, IGST, Tax_mstid) that item tax lookups
     * search.
     */
    ArrayList<HashMap<String, String>> TaxTypeArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> TaxGroupArray = new ArrayList<>();
    /**
     * The TaxTypeArray row last chosen in spnTaxType. ExpenseAsync sends its InvoiceId to fetch
     * the charge rows that belong to that invoice type.
     */
    HashMap<String, String> selectedTaxType = new HashMap<>();
    String sSalesAccountID = "";

    /**
     * One map per invoice line, filled in stages: AddItemDialog or ExpenseAsync create it,
     * CalculateAsync adds Amount and ItemChargePer, addField adds charge share, NetAmount, item
     * tax and tax account ids, and SaveAsynTask reads the result.
     */
    ArrayList<HashMap<String, String>> itemArray = new ArrayList<>();
    boolean isShowItem = false;
    /**
     * Formats to at most two decimals without trailing zeros, using a dot whatever the device
     * locale: 12.50f gives "12.5" and 3.456f gives "3.46". Amounts are stored as these strings and
     * later read back with Float.parseFloat, which needs the dot.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
    /**
     * isPreview decides whether a successful save opens the print view or the saved dialog.
     * isBookCodeRequired comes from the "bookcode" setup flag and controls whether spnBillNo is
     * populated.
     */
    boolean isPreview = false, isBookCodeRequired = false;
    boolean isDoc = false, isTransName = false, isLRNoDate = false;
    String sLRNo = "", sLRDate = "";

    /**
     * Field_Array holds the expense and tax rows of the selected invoice type in the order the
     * service returns them. FieldData_Map holds the values typed into the charge rows, keyed by
     * the row's UniqId, which addField prefers over the row's own Rate.
     */
    ArrayList<HashMap<String, String>> Field_Array = new ArrayList<>();
    HashMap<String, String> FieldData_Map = new HashMap<>();
    /**
     * Rebuilt on each addField call with three entries per item (CGST, SGST, IGST), each holding a
     * formatted percentage and amount. Percentage charges are found by matching against these
     * entries.
     */
    ArrayList<HashMap<String, String>> Tax_Array = new ArrayList<>();
    /**
     * Saved as Tr_type, and it decides which AccountId the save sends. Values from setup or from
     * an edited invoice keep their original case, so every comparison lowercases first.
     */
    String sCashDebit = "";
    String sInvoiceId = "";
    /**
     * Written by both CheckBillNoAsync and SaveAsynTask. It is true when the bill-number check
     * reply contains "false" in any case, meaning the number is free to use.
     */
    boolean isValidBillNo = false;
    boolean isEdit = false;

    TextView txtTotalAmount;
    String sInvoiceType = "";

    /**
     * Binds every view, reads the launch extras and voucher-setup flags, and creates one instance
     * of each AsyncTask so that the call* methods and onDestroy can test isCancelled on them
     * without null checks. It ends with callData, which starts the DataAsync load that most later
     * steps depend on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_page);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);
        MyAds.fullscreen(this, false);

        TextView txtTitle = findViewById(R.id.txtTitle);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        txtTitle.setText("Invoice");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imgRight = findViewById(R.id.imgRight);
        imgRight.setPadding(2, 2, 2, 2);

        imgRight.setImageResource(R.drawable.list_icon_yellow);
        // isEdit is set before leaving so that, when this activity starts again and sTID is not
        // "0", onStart reloads the invoice through EditAsync.
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEdit = true;
                Intent i = new Intent(Invoice_Page.this, Invoice_Report_List.class);
                i.putExtra("PN", Pagename.getPageName(Vch_id));
                i.putExtra("NM", Pagename.getPageTitle(Vch_id));
                i.putExtra("VCHID", Vch_id);
                startActivity(i);
            }
        });
        layBottom = findViewById(R.id.layBottom);

        // Any of TID, REF or ISEDIT that is missing reads as null, and "" + null gives the text
        // "null". The checks after this block turn that text into "0" for sTID and sRef.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Vch_id = extras.getString("VCHID");
            String sIsEdit = "";
            try {
                sTID = "" + extras.getString("TID");
                sRef = "" + extras.getString("REF");
                sIsEdit = "" + extras.getString("ISEDIT");
            } catch (Exception e) {
            }
            // Both "1" and "0" put the screen in edit mode. "0" also hides layBottom, which holds
            // the save controls, so the invoice can only be viewed.
            if (sIsEdit.equals("1") || sIsEdit.equals("0")) {
                isEdit = true;
                if (sIsEdit.equals("0")) {
                    layBottom.setVisibility(View.GONE);
                }
            }
        }
        if (sTID.equals("") || sTID.toLowerCase().equals("null")) {
            sTID = "0";
        }
        if (sRef.equals("") || sRef.toLowerCase().equals("null")) {
            sRef = "0";
        }
        // This title is temporary; a later line in onCreate replaces it with
        // Pagename.getPageTitle(Vch_id).
        if (Vch_id.equals("13")) {
            txtTitle.setText("Sales Invoice");
        } else {
            txtTitle.setText("Purchase Invoice");
        }

        layDate = findViewById(R.id.layDate);
        layAddItems = findViewById(R.id.layAddItems);
        layLRNoDate = findViewById(R.id.layLRNoDate);
        txtDate = findViewById(R.id.txtDate);
        txtAccountName = findViewById(R.id.txtAccountName);

        txtSalesAC = findViewById(R.id.txtSalesAC);

        txtRateT = findViewById(R.id.txtRateT);
        txtQtyT = findViewById(R.id.txtQtyT);
        txtAmountT = findViewById(R.id.txtAmountT);
        txtRateTT = findViewById(R.id.txtRateTT);
        txtQtyTT = findViewById(R.id.txtQtyTT);
        txtTaxTT = findViewById(R.id.txtTaxTT);
        txtAmountTT = findViewById(R.id.txtAmountTT);
        txtGst = findViewById(R.id.txtGst);
        txtAddress = findViewById(R.id.txtAddress);
        edBillNo = findViewById(R.id.edBillNo);
        spnBillNo = findViewById(R.id.spnBillNo);
        NoBillNumber = findViewById(R.id.NoBillNumber);
        txtGst.setVisibility(View.GONE);
        txtAddress.setVisibility(View.GONE);
        layAccountName = findViewById(R.id.layAccountName);

        laySalesAC = findViewById(R.id.laySalesAC);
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
        layBillSpinner = findViewById(R.id.layBillSpinner);
        layDoc = findViewById(R.id.layDoc);
        layDocDate = findViewById(R.id.layDocDate);
        txtDocDate = findViewById(R.id.txtDocDate);
        edDocNo = findViewById(R.id.edDocNo);
        spnInvoiceType = findViewById(R.id.spnInvoiceType);
        spnTaxType = findViewById(R.id.spnTaxType);
        spnCaseDebit = findViewById(R.id.spnCaseDebit);
        laySave = findViewById(R.id.laySave);
        laySavePreview = findViewById(R.id.laySavePreview);

        CashDebitArray.add("Cash");
        CashDebitArray.add("Debit");

        ArrayAdapter adapter4 = new ArrayAdapter(Invoice_Page.this, R.layout.spinner_text, CashDebitArray);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCaseDebit.setAdapter(adapter4);

        // The "crdb" setup value is matched without regard to case. When it is neither cash nor
        // debit, sCashDebit becomes "cash" and the spinner stays on position 0. In every case the
        // listener set next overwrites sCashDebit with the lowercase spinner text when a selection
        // is delivered.
        String sCashDebitKey = "" + MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "crdb");
        if (sCashDebitKey.toLowerCase().equals("cash")) {
            sCashDebit = sCashDebitKey;
            spnCaseDebit.setSelection(0, true);
        } else if (sCashDebitKey.toLowerCase().equals("debit")) {
            sCashDebit = sCashDebitKey;
            spnCaseDebit.setSelection(1, true);
        } else {
            sCashDebit = "cash";
        }
        spnCaseDebit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sCashDebit = CashDebitArray.get(i).toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        layTotalAmount = findViewById(R.id.layTotalAmount);

        txtTotalAmount = findViewById(R.id.txtTotalAmount);
        txtTopTotal = findViewById(R.id.txtTopTotal);
        layTax1 = findViewById(R.id.layTax1);
        txtTax1 = findViewById(R.id.txtTax1);
        edTax1 = findViewById(R.id.edTax1);
        layTax2 = findViewById(R.id.layTax2);
        txtTax2 = findViewById(R.id.txtTax2);
        edTax2 = findViewById(R.id.edTax2);
        layTax3 = findViewById(R.id.layTax3);
        txtTax3 = findViewById(R.id.txtTax3);
        edTax3 = findViewById(R.id.edTax3);
        layTax4 = findViewById(R.id.layTax4);
        txtTax4 = findViewById(R.id.txtTax4);
        edTax4 = findViewById(R.id.edTax4);
        layTax5 = findViewById(R.id.layTax5);
        txtTax5 = findViewById(R.id.txtTax5);
        edTax5 = findViewById(R.id.edTax5);
        layTax6 = findViewById(R.id.layTax6);
        txtTax6 = findViewById(R.id.txtTax6);
        edTax6 = findViewById(R.id.edTax6);
        layTax7 = findViewById(R.id.layTax7);
        txtTax7 = findViewById(R.id.txtTax7);
        edTax7 = findViewById(R.id.edTax7);
        layTax8 = findViewById(R.id.layTax8);
        txtTax8 = findViewById(R.id.txtTax8);
        edTax8 = findViewById(R.id.edTax8);
        layTax9 = findViewById(R.id.layTax9);
        txtTax9 = findViewById(R.id.txtTax9);
        edTax9 = findViewById(R.id.edTax9);
        layTax10 = findViewById(R.id.layTax10);
        txtTax10 = findViewById(R.id.txtTax10);
        edTax10 = findViewById(R.id.edTax10);
        layTax11 = findViewById(R.id.layTax11);
        txtTax11 = findViewById(R.id.txtTax11);
        edTax11 = findViewById(R.id.edTax11);
        layTax12 = findViewById(R.id.layTax12);
        txtTax12 = findViewById(R.id.txtTax12);
        edTax12 = findViewById(R.id.edTax12);
        layTax13 = findViewById(R.id.layTax13);
        txtTax13 = findViewById(R.id.txtTax13);
        edTax13 = findViewById(R.id.edTax13);
        layTax14 = findViewById(R.id.layTax14);
        txtTax14 = findViewById(R.id.txtTax14);
        edTax14 = findViewById(R.id.edTax14);
        layTax15 = findViewById(R.id.layTax15);
        txtTax15 = findViewById(R.id.txtTax15);
        edTax15 = findViewById(R.id.edTax15);
        // Each charge row input moves its caret to the end when it gains focus, through
        // onFocusChangeListener.
        edTax1.setOnFocusChangeListener(onFocusChangeListener);
        edTax2.setOnFocusChangeListener(onFocusChangeListener);
        edTax3.setOnFocusChangeListener(onFocusChangeListener);
        edTax4.setOnFocusChangeListener(onFocusChangeListener);
        edTax5.setOnFocusChangeListener(onFocusChangeListener);
        edTax6.setOnFocusChangeListener(onFocusChangeListener);
        edTax7.setOnFocusChangeListener(onFocusChangeListener);
        edTax8.setOnFocusChangeListener(onFocusChangeListener);
        edTax9.setOnFocusChangeListener(onFocusChangeListener);
        edTax10.setOnFocusChangeListener(onFocusChangeListener);
        edTax11.setOnFocusChangeListener(onFocusChangeListener);
        edTax12.setOnFocusChangeListener(onFocusChangeListener);
        edTax13.setOnFocusChangeListener(onFocusChangeListener);
        edTax14.setOnFocusChangeListener(onFocusChangeListener);
        edTax15.setOnFocusChangeListener(onFocusChangeListener);
        // The total and all fifteen charge rows start hidden; only addField makes them visible,
        // and only once items exist.
        layTotalAmount.setVisibility(View.GONE);

        layTax1.setVisibility(View.GONE);
        layTax2.setVisibility(View.GONE);
        layTax3.setVisibility(View.GONE);
        layTax4.setVisibility(View.GONE);
        layTax5.setVisibility(View.GONE);
        layTax6.setVisibility(View.GONE);
        layTax7.setVisibility(View.GONE);
        layTax8.setVisibility(View.GONE);
        layTax9.setVisibility(View.GONE);
        layTax10.setVisibility(View.GONE);
        layTax11.setVisibility(View.GONE);
        layTax12.setVisibility(View.GONE);
        layTax13.setVisibility(View.GONE);
        layTax14.setVisibility(View.GONE);
        layTax15.setVisibility(View.GONE);
        layUFOCenter = findViewById(R.id.layUFOCenter);
        layUFOBottom = findViewById(R.id.layUFOBottom);
        // Each AsyncTask instance can run once, so these first objects exist only to be tested and
        // cancelled. The call* methods replace each of them with a fresh instance whenever they
        // start a run.
        expenseAsync = new ExpenseAsync();
        calculateAsync = new CalculateAsync();

        closingBalAsync = new ClosingBalAsync();
        dataAsync = new DataAsync();
        checkBillNoAsync = new CheckBillNoAsync();
        // The invoice date is kept in two forms from the same Date: sOrderDate in year-month-day
        // form for the service and for tax-group date comparisons, and txtDate in day-month-year
        // form for display.
        sOrderDate = ConvertDate.getDateToYMD(ConvertDate.isValidDate(getApplicationContext(), new Date(), ""));
        txtDate.setText(ConvertDate.getDateToDMY(ConvertDate.isValidDate(getApplicationContext(), new Date(), "")));
        layItems.setVisibility(View.GONE);
        // A new AddItemDialog is made on each tap and stored in addItemDialog, because
        // onActivityResult sends the product picked in Product_List to whichever dialog that field
        // holds.
        layAddItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addItemDialog = new AddItemDialog(Invoice_Page.this);
                addItemDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addItemDialog.setCanceledOnTouchOutside(true);
                addItemDialog.setCancelable(true);
                addItemDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                addItemDialog.show();
            }
        });

        saveAsynTask = new SaveAsynTask();
        txtTitle.setText(Pagename.getPageTitle(Vch_id));
        layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker(txtDate, false);
            }
        });
        layLRDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker(txtLRDate, true);
            }
        });
        layDocDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePickerDoc(txtDocDate);
            }
        });
        // The SaveAccount static fields are set before launching Clients_List, which reads them.
        // The chosen customer returns to onActivityResult under RequestCodeAccount.
        layAccountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveAccount.sSelectedAccountName = "sundry debtors";
                SaveAccount.accountType = 1;
                SaveAccount.isAllAccount = false;
                Intent intent = new Intent(Invoice_Page.this, Clients_List.class);
                startActivityForResult(intent, RequestCodeAccount);

            }
        });
        // Opens the transporter list; the choice comes back under RequestCodeTransport and fills
        // sTransName, sTransID and sTransMobile.
        layTransporterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveAccount.sSelectedAccountName = "sundry debtors";
                SaveAccount.accountType = 1;
                Intent intent = new Intent(Invoice_Page.this, Transporter_list_ecount.class);
                startActivityForResult(intent, RequestCodeTransport);

            }
        });
        layItemsTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowItem) {
                    isShowItem = false;
                    layItems.setVisibility(View.GONE);
                } else {
                    isShowItem = true;
                    layItems.setVisibility(View.VISIBLE);
                }
            }
        });
        // isPreview is set before callSave because SaveAsynTask.onPostExecute reads it to choose
        // between the print view and SavedDialog.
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
        NoBillNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastMsg.mToastMsg(getApplicationContext(), "You can add only from the WebApp accounts.example", Toast.LENGTH_LONG);
            }
        });
        // Changing the book code looks up its next number through setBillNo. The setText there
        // fires the edBillNo watcher, so the new number is checked with the service as well.
        spnBillNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sBookCode = BookCodeNameArray.get(i);
                setBillNo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Each text change asks for a bill-number check. callCheckBillNo lets only one request run
        // at a time and reruns once afterwards with the latest text if more typing arrived
        // meanwhile.
        edBillNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                callCheckBillNo();
            }
        });
        // All flags are read as text (a missing key gives "null"). "bookcode" and "docno" count as
        // on when they contain "true" or "1" in any case, while "transdetail" and "LrDetail" count
        // only on "true".
        String sDocNoFlag = "" + MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "docno");
        String sBookCodeFlag = "" + MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "bookcode");
        String sLedgerBalanceFlag = "" + MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "ShowAmount");
        String sTransDetailFlag = "" + MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "transdetail");
        String sLrDetailFlag = "" + MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "LrDetail");
        if (sBookCodeFlag.toLowerCase().contains("true") || sBookCodeFlag.toLowerCase().contains("1")) {
            isBookCodeRequired = true;
            layBillSpinner.setVisibility(View.VISIBLE);
        } else {
            isBookCodeRequired = false;
            layBillSpinner.setVisibility(View.GONE);
        }
        if (sDocNoFlag.toLowerCase().contains("true") || sDocNoFlag.toLowerCase().contains("1")) {
            isDoc = true;
            layDoc.setVisibility(View.VISIBLE);
        } else {
            isDoc = false;
            layDoc.setVisibility(View.GONE);
        }
        if (sTransDetailFlag.toLowerCase().contains("true")) {
            isTransName = true;
        } else {
            isTransName = false;
        }
        if (sLrDetailFlag.toLowerCase().contains("true")) {
            isLRNoDate = true;
        } else {
            isLRNoDate = false;
        }
        // DataAsync sets this spinner's adapter; the first selection that follows, and any later
        // user choice, reaches setTaxType, which reloads the charge rows for that invoice type.
        spnTaxType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setTaxType(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // setVisibility must run after the transport and LR flags above are set, since it reads
        // isTransName and isLRNoDate. callData comes last so the load starts once every listener
        // is in place.
        setFirstData();
        setVisibility();
        EditText edTemp = findViewById(R.id.edTemp);
        edTemp.requestFocus();
        callData();
    }

    /**
     * Runs after onCreate and again whenever the activity comes back to the front, for example
     * after a picker closes. Clearing isEdit first means one load per time isEdit is set.
     * EditAsync's results are matched against BookNoArray and TaxTypeArray, which DataAsync fills.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!sTID.equals("0") &&isEdit) {
            // get Edit Data
            isEdit=false;
            imgRight.setVisibility(View.GONE);
            new EditAsync().execute();

        }
    }
    /**
     * The labels added here are saved as Vchtype, and EditAsync selects the spinner by comparing
     * the saved vchtype with them exactly.
     */
    public void setFirstData() {
        InvoiceTypeArray.add("Tax Invoice");
        InvoiceTypeArray.add("Bill Of Supply");
        InvoiceTypeArray.add("Other");
        ArrayAdapter adapter3 = new ArrayAdapter(Invoice_Page.this, R.layout.spinner_text, InvoiceTypeArray);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnInvoiceType.setAdapter(adapter3);
    }

    /**
     * position indexes TaxTypeArray because the spinner's names were added in the same order. The
     * sales or purchase account row is shown only when the name is neither empty nor the text
     * "null". ExpenseAsync is then restarted so Field_Array matches the new invoice type.
     */
    public void setTaxType(int position) {
        selectedTaxType = TaxTypeArray.get(position);
        String sAccountNameText = "" + selectedTaxType.get(Key_T_AccountName);
        sSalesAccountID = selectedTaxType.get(Key_T_AccountId);
        sInvoiceId = selectedTaxType.get(Key_T_InvoiceId);
        if (!sAccountNameText.equals("") && !sAccountNameText.equals("null")) {
            laySalesAC.setVisibility(View.VISIBLE);
            txtSalesAC.setText(sAccountNameText);
        } else {
            laySalesAC.setVisibility(View.GONE);
        }
        callExpenseAsync();

    }

    /**
     * Finds the first BookNoArray row whose Book_code equals sBookCode and shows its Vch_no. For
     * example, a row {Book_code "A", Vch_no "57"} with sBookCode "A" gives "57". No match, a
     * non-numeric value or a number of zero or less gives "1". Setting the text also starts a
     * bill-number check.
     */
    public void setBillNo() {
        String vch_no = "0";
        for (int i = 0; i < BookNoArray.size(); i++) {
            if (BookNoArray.get(i).get(Key_Book_code).equals(sBookCode)) {
                vch_no = BookNoArray.get(i).get(Key_Vch_no);
                break;
            }
        }
        int lastInvoiceNo = 0;
        try {
            lastInvoiceNo = Integer.parseInt(vch_no);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (lastInvoiceNo > 0) {
            edBillNo.setText(vch_no);
        } else {
            edBillNo.setText("1");
        }
    }

    /**
     * addField calls this again at its end, so the rate and amount columns and the transport and
     * LR sections are re-applied after each recalculation.
     */
    public void setVisibility() {
        txtRateTT.setVisibility(View.VISIBLE);
        txtAmountTT.setVisibility(View.VISIBLE);
        txtRateT.setVisibility(View.VISIBLE);
        txtAmountT.setVisibility(View.VISIBLE);
        if (isTransName) {
            layTransporterName.setVisibility(View.VISIBLE);
        } else {
            layTransporterName.setVisibility(View.GONE);
        }
        if (isLRNoDate) {
            layLRNoDate.setVisibility(View.VISIBLE);
        } else {
            layLRNoDate.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the invoice type label, narration and LR number into fields that SaveAsynTask reads.
     * A customer account is required even for a cash invoice, and at least one line must exist
     * before the save task starts.
     */
    public void callSave() {
        sInvoiceType = InvoiceTypeArray.get(spnInvoiceType.getSelectedItemPosition());
        sNarration = edNarration.getText().toString();
        sLRNo = edLRNo.getText().toString();
        if (!sAccountId.equals("")) {
            if (itemArray.size() != 0) {
                callSaveAsync();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "Please add at least one item.", Toast.LENGTH_LONG);
            }
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "Please select Customer Acount", Toast.LENGTH_LONG);
        }

    }

    /**
     * Handles the three pickers. String extras joined to "" turn a missing value into the text
     * "null", which is why each display check compares against both "" and "null".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodeAccount && resultCode == RESULT_OK) {
            sAccountId = data.getStringExtra(Clients_List.Key_AccountId);
            sAccountName = data.getStringExtra(Clients_List.Key_AccountName);
            sGSTNo = "" + data.getStringExtra(Clients_List.Key_GSTNO);
            sAddress = "" + data.getStringExtra(Clients_List.Key_Address);
            scity = "" + data.getStringExtra(Clients_List.Key_city);
            sMobile = "" + data.getStringExtra(Clients_List.Key_Mobile);
            txtAccountName.setText(sAccountName);
            String sGST = "" + sGSTNo;
            // Builds the line under the account name: with GST "X" and mobile "98" it shows
            // "GSTNo.: X,  Mobile: 98", with only a mobile it shows "Mobile: 98", and with only a
            // GST number that number is shown without a prefix.
            if (!sMobile.equals("") && !sMobile.toLowerCase().equals("null")) {
                if (!sGST.equals("") && !sGST.toLowerCase().equals("null")) {
                    sGST = "GSTNo.: " + sGST + ",  Mobile: " + sMobile;
                } else {
                    sGST = "Mobile: " + sMobile;
                }
            }
            if (!sGST.equals("") && !sGST.toLowerCase().equals("null")) {
                txtGst.setText(sGST);
                txtGst.setVisibility(View.VISIBLE);
            } else {
                txtGst.setVisibility(View.GONE);
            }
            // Appends the city unless the address already contains it (ignoring case): "12 Main
            // Rd" with city "Northfield" becomes "12 Main Rd, Northfield", while "Northfield Road"
            // with city "northfield" is left as it is.
            String sAddressTemp = "" + sAddress;
            if (!scity.equals("") && !scity.toLowerCase().equals("null")) {
                if (!sAddressTemp.toLowerCase().contains(scity.toLowerCase())) {
                    if (!sAddressTemp.equals("") && !sAddressTemp.toLowerCase().equals("null")) {
                        sAddressTemp = sAddressTemp + ", " + scity;
                    } else {
                        sAddressTemp = scity;
                    }
                }
            }
            if (!sAddressTemp.equals("") && !sAddressTemp.toLowerCase().equals("null")) {
                txtAddress.setText(sAddressTemp);
                txtAddress.setVisibility(View.VISIBLE);
            } else {
                txtAddress.setVisibility(View.GONE);
            }
            // A new customer needs a new closing balance, which ClosingBalAsync fetches and
            // SaveAsynTask uses for the balance fields.
            callClosing();
        } else if (requestCode == RequestCodeProduct && resultCode == RESULT_OK) {
            String mProductName = data.getStringExtra(Product_List.Key_ProductName);
            String mProductCode = data.getStringExtra(Product_List.Key_ProductCode);
            String mProductId = data.getStringExtra(Product_List.Key_ProductId);
            String msale_rate = "";
            // Sales invoices take the product's sale rate and any other voucher type takes its
            // purchase rate. Either one is passed to setProduct as the starting rate.
            if (Vch_id.equals("13")) {
                msale_rate = data.getStringExtra(Product_List.Key_Sale_rate);
            } else {
                msale_rate = data.getStringExtra(Product_List.Key_Pur_rate);
            }
            String munt_id = data.getStringExtra(Product_List.Key_unt_id);
            String sTaxGroupIdTemp = data.getStringExtra(Product_List.Key_TaxGroupId);
            Log.e("sTaxGroupIdTemp", "-" + sTaxGroupIdTemp);
            String sConversionUnit = data.getStringExtra(Product_List.Key_ConversionUnit);
            String sConRatio = data.getStringExtra(Product_List.Key_ConRatio);
            // addItemDialog is the dialog that launched Product_List, so it exists whenever this
            // request code comes back.
            addItemDialog.setProduct(mProductName, mProductCode, mProductId, msale_rate, munt_id, sTaxGroupIdTemp, sConversionUnit, sConRatio);
        } else if (requestCode == RequestCodeTransport && resultCode == RESULT_OK) {
            sTransName = data.getStringExtra(Transporter_list_ecount.Key_TransportName);
            sTransID = data.getStringExtra(Transporter_list_ecount.Key_TransportId);
            sTransMobile = data.getStringExtra(Transporter_list_ecount.Key_Mobile);
            txtTransporterName.setText(sTransName);
        }
    }

    /**
     * DatePicker.getMonth is zero-based, hence month + 1: day 5 in month index 2 becomes
     * "5-3-<year>". isLR chooses between the LR date and the invoice date. A date rejected by
     * ConvertDate.isValidDate changes neither the stored value nor the label. Items already in
     * itemArray keep their tax rates; only tax-group lookups made later use a changed sOrderDate.
     */
    public void myDatePicker(final TextView txt, final Boolean isLR) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DatePicker datePicker = new DatePicker(this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                Date date = ConvertDate.getDateFromDMY((day) + "-" + (month + 1) + "-" + year);
                if (ConvertDate.isValidDate(getApplicationContext(), date)) {
                    if (isLR) {
                        sLRDate = ConvertDate.getDateToYMD(date);
                    } else {
                        sOrderDate = ConvertDate.getDateToYMD(date);
                    }
                    txt.setText(ConvertDate.getDateToDMY(date));
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", Toast.LENGTH_LONG);
                }
            }
        });
        builder.show();
    }

    /**
     * Same flow as myDatePicker, but the accepted date is stored only in sDocDate, which the save
     * sends as Docdate.
     */
    public void myDatePickerDoc(final TextView txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DatePicker datePicker = new DatePicker(this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                Date date = ConvertDate.getDateFromDMY((day) + "-" + (month + 1) + "-" + year);
                if (ConvertDate.isValidDate(getApplicationContext(), date)) {
                    sDocDate = ConvertDate.getDateToYMD(date);
                    txt.setText(ConvertDate.getDateToDMY(date));
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", Toast.LENGTH_LONG);
                }
            }
        });
        builder.show();
    }

    /**
     * Set by the layAddItems click listener and read by onActivityResult to pass the picked
     * product to the open dialog.
     */
    AddItemDialog addItemDialog;

    /**
     * Shown after a save without preview. It displays the voucher number fetched by its
     * GetDetailsAsync and offers either a fresh blank invoice or the print view of the saved one.
     */
    public class SavedDialog extends Dialog {

        public Context c;
        String sTID = "", sVch_id = "";
        LinearLayout layExit, layPreview;
        TextView txtDTitle, txtDTitle1, txtDText;

        /**
         * sTID here is the id parsed from the save reply and hides the outer static sTID within
         * this dialog, so the print view and the number lookup use the newly saved invoice.
         */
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
            txtDTitle1.setText(Pagename.getPageTitle(sVch_id) + " Number:");
            txtDText.setText(Pagename.getPageTitle(sVch_id) + " Successfully Saved");
            // The new Invoice_Page receives only VCHID, so TID, REF and ISEDIT read as "null"
            // there and become "0", which opens a blank invoice of the same type.
            // overridePendingTransition(0, 0) makes the swap without animation.
            layExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    Intent i = new Intent(Invoice_Page.this, Invoice_Page.class);
                    Bundle extras = new Bundle();
                    extras.putString("VCHID", Vch_id);
                    i.putExtras(extras);
                    startActivity(i);

                    finish();
                    overridePendingTransition(0, 0);
                }
            });
            // Passes the saved id, page name and title through TempData before opening
            // PrintView_Activity, then closes both the dialog and this activity.
            layPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TempData.setPrintData(sTID, Pagename.getPageName(sVch_id), Pagename.getPageTitle(Vch_id), sVch_id);
                    MyIntent.Goto(Invoice_Page.this, PrintView_Activity.class);
                    dismiss();
                    finish();
                }
            });
            new GetDetailsAsync().execute();
        }

        /**
         * Asks sqlspA_GetVchNo for the voucher number of the saved id and shows it in txtDTitle.
         * If the reply has several ECOUNT rows the last one wins; if it cannot be parsed, VchNo
         * stays "" and the title is blank.
         */
        private class GetDetailsAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "", VchNo = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(Invoice_Page.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                List nameValuePairs = new ArrayList();
                nameValuePairs.add(OB.SetData("T_id", sTID));
                nameValuePairs.add(OB.SetData("Vch_id", sVch_id));
                // TFyrid is sent only when the session reports one; Fyrid, BID and UID are always
                // added. The same pattern is repeated in every request in this class.
                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "sqlspA_GetVchNo");
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(Result);
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray array = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            VchNo = object.getString("VchNo");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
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
     * Collects one line: product, quantity and rate. Its onCreate opens Product_List straight
     * away, setProduct takes the result and starts TaxPerAsync to find the tax group, callAmount
     * keeps sFinalRate and the preview current, and Add copies everything into itemArray.
     */
    public class AddItemDialog extends Dialog {

        public Context c;
        LinearLayout layAdd, layCancel;
        RelativeLayout layProductName;
        TextView txtDTitle, txtProductName, txtAmountD, txtTotalAmountD;
        AppCompatEditText edRate, edQty;
        CheckBox chkTaxIncluded;
        TextInputLayout edLayRate;
        /**
         * sTaxPer, sAdditionalPer, sIGST, sTaxGroupId and sTax_mstid are filled by TaxPerAsync
         * from the matched tax group and copied into the item map when Add is tapped.
         */
        String sTax_mstid = "", sTaxGroupId = "", sTaxPer = "", sAdditionalPer = "", sIGST = "",
                sProductName = "", sProductCode = "", sProductId = "", sunt_id = "";
        String sFinalRate = "", sTaxGroupIdTemp = "";

        String sConversionUnit = "", sConRatio = "";

        public AddItemDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;

        }

        /**
         * A rate that is missing, unparsable or zero or less leaves the rate field empty, and
         * callAmount then clears sFinalRate, so Add asks for a rate. Setting edRate fires its
         * watcher, which calls callAmount before TaxPerAsync has finished; TaxPerAsync calls it
         * again once the IGST rate is known.
         */
        public void setProduct(String mProductName, String mProductCode, String mProductId, String msale_rate,
                               String munt_id, String sTaxGroupIdTemp, String Mconversion, String MconRatio) {
            sProductName = mProductName;
            sProductCode = mProductCode;
            sProductId = mProductId;
            sunt_id = munt_id;
            this.sTaxGroupIdTemp = sTaxGroupIdTemp;
            sConversionUnit = Mconversion;
            sConRatio = MconRatio;
            txtProductName.setText(mProductName);
            float Rate = 0;
            try {
                Rate = Float.parseFloat(msale_rate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (Rate > 0) {
                edRate.setText(decimalFormat.format(Rate));
            } else {
                edRate.setText("");
            }
            new TaxPerAsync().execute();

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_order_item_invoice_dialog);

            RelativeLayout layMain = findViewById(R.id.layMain);
            layProductName = findViewById(R.id.layProductName);
            layCancel = findViewById(R.id.layCancel);
            layAdd = findViewById(R.id.layAdd);
            edLayRate = findViewById(R.id.edLayRate);
            txtDTitle = findViewById(R.id.txtDTitle);
            txtAmountD = findViewById(R.id.txtAmountD);
            txtTotalAmountD = findViewById(R.id.txtTotalAmountD);
            txtProductName = findViewById(R.id.txtProductName);
            edQty = findViewById(R.id.edQty);
            edRate = findViewById(R.id.edRate);
            chkTaxIncluded = findViewById(R.id.chkTaxIncluded);
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            edLayRate.setVisibility(View.VISIBLE);
            // Toggling the box only changes how callAmount reads the typed rate, so it
            // recalculates straight away.
            chkTaxIncluded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    callAmount();
                }
            });
            edRate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    callAmount();
                }
            });
            edQty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    callAmount();
                }
            });
            layProductName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Invoice_Page.this, Product_List.class);
                    startActivityForResult(intent, RequestCodeProduct);
                }
            });
            // Checks the product, then the quantity, then sFinalRate, in that order. The stored
            // Sale_rate is sFinalRate, not the raw field text, so with the box checked the line
            // keeps the tax-excluded rate. Amount and the tax fields start at "0"; callCalculate
            // fills Amount and ItemChargePer before addField reads them.
            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String sQty = edQty.getText().toString();

                    if (!sProductId.equals("")) {
                        if (!sQty.equals("")) {
                            if (!sFinalRate.equals("")) {
                                hideKeyboard(Invoice_Page.this);
                                HashMap<String, String> NewHashMap = new HashMap<>();
                                NewHashMap.put(Product_List.Key_ProductId, sProductId);
                                NewHashMap.put(Product_List.Key_ProductName, sProductName);
                                NewHashMap.put(Product_List.Key_ProductCode, sProductCode);
                                NewHashMap.put(Product_List.Key_AdditionalPer, sAdditionalPer);
                                NewHashMap.put(Product_List.Key_Tax_mstid, sTax_mstid);
                                NewHashMap.put(Product_List.Key_TaxGroupId, sTaxGroupId);
                                NewHashMap.put(Product_List.Key_Sale_rate, sFinalRate);
                                NewHashMap.put(Product_List.Key_TaxPer, sTaxPer);
                                NewHashMap.put(Product_List.Key_IGST, sIGST);
                                NewHashMap.put(Product_List.Key_unt_id, sunt_id);
                                NewHashMap.put(Product_List.Key_ConversionUnit, sConversionUnit);
                                NewHashMap.put(Product_List.Key_ConRatio, sConRatio);
                                NewHashMap.put(Key_Qty, sQty);
                                NewHashMap.put(Key_Amount, "0");
                                NewHashMap.put(Key_NetAmount, "0");
                                NewHashMap.put(Key_ItemTaxAmount, "0");
                                NewHashMap.put(Key_ItemTaxPer, "0");
                                itemArray.add(NewHashMap);
                                dismiss();
                                callCalculate();
                            } else {
                                edRate.setError("Please Enter Rate");
                                edRate.requestFocus();
                            }
                        } else {
                            edQty.setError("Please Enter Quantity");
                            edQty.requestFocus();
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Product", Toast.LENGTH_LONG);
                    }
                }
            });
            // The picker opens as soon as the dialog is created, so the first thing the user sees
            // is the product list; tapping the product row opens it again.
            layProductName.requestFocus();
            Intent intent = new Intent(Invoice_Page.this, Product_List.class);
            startActivityForResult(intent, RequestCodeProduct);
        }

        /**
         * With the box unchecked, the typed rate is used as it is. With it checked, IGST is taken
         * out: rate 118 with IGST 18 gives 118 * 100 / 118 = 100. The amount is the chosen rate
         * times the quantity, so quantity 3 gives 300. Blank or unparsable fields count as 0, and
         * a zero rate leaves sFinalRate empty.
         */
        public void callAmount() {
            float fRate = 0;
            try {
                fRate = Float.parseFloat(edRate.getText().toString());
            } catch (NumberFormatException e) {
            }
            float fIgst = 0;
            try {
                fIgst = Float.parseFloat(sIGST);
            } catch (NumberFormatException e) {
            }
            float finalRate = fRate * 100 / (100 + fIgst);
            Log.e("afterText", "=" + finalRate);
            String sQty = "";
            try {
                sQty = edQty.getText().toString();
            } catch (Exception e) {
            }
            float fQty = 0;
            try {
                fQty = Float.parseFloat(sQty);
            } catch (NumberFormatException e) {
            }
            float fTotalAmount = 0;
            if (!chkTaxIncluded.isChecked()) {
                txtAmountD.setText("Tax Included Rate: " + decimalFormat.format(fRate));
                if (fRate != 0) {
                    sFinalRate = decimalFormat.format(fRate);
                } else {
                    sFinalRate = "";
                }
                fTotalAmount = fRate * fQty;
            } else {
                txtAmountD.setText("Tax Excluded Rate: " + decimalFormat.format(finalRate));
                if (finalRate != 0) {
                    sFinalRate = decimalFormat.format(finalRate);
                } else {
                    sFinalRate = "";
                }
                fTotalAmount = finalRate * fQty;
            }
            if (fTotalAmount > 0) {
                txtTotalAmountD.setText("Amount: " + decimalFormat.format(fTotalAmount));
            } else {
                txtTotalAmountD.setText("");
            }

        }

        /**
         * Finds the tax rates for the picked product's tax group as of the invoice date. The
         * result goes into the dialog fields, then onPostExecute reruns callAmount with the new
         * IGST.
         */
        private class TaxPerAsync extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * If DataAsync has not filled TaxGroupArray yet, it is loaded from the session's
             * cached tax-group master. The first row in array order whose TaxGroupId matches and
             * whose EffDate is on or before sOrderDate wins, so with two qualifying rows the
             * earlier-listed one is used even if the other is more recent. With no match, the
             * fields keep their earlier values.
             */
            @Override
            protected Void doInBackground(Void... voids) {

                if (TaxGroupArray.size() == 0) {
                    try {
                        String TaxGroupMSTData = MySession.getTaxGroupMaster(getApplicationContext());
                        TaxGroupArray = GetJsonData.getData(TaxGroupMSTData, "ECOUNT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                for (int i = 0; i < TaxGroupArray.size(); i++) {
                    HashMap<String, String> TempHashMap = TaxGroupArray.get(i);
                    String sEffDate = TempHashMap.get("EffDate");
                    String mmTaxGroupId = TempHashMap.get("TaxGroupId");
                    Log.e("mmTaxGroupId", "mmTaxGroupId:-" + mmTaxGroupId);
                    Log.e("sTaxGroupIdTemp", "sTaxGroupIdTemp:-" + mmTaxGroupId);
                    if (mmTaxGroupId.equals(sTaxGroupIdTemp)) {
                        Date EffDate = ConvertDate.getDateFromYMD(sEffDate);
                        Date sDocumentDate = ConvertDate.getDateFromYMD(sOrderDate);
                        if (EffDate.equals(sDocumentDate) || EffDate.getTime() <= sDocumentDate.getTime()) {
                            sTaxPer = TempHashMap.get("TaxPer");
                            sAdditionalPer = TempHashMap.get("AdditionalPer");
                            sIGST = TempHashMap.get("IGST");
                            sTaxGroupId = TempHashMap.get("TaxGroupId");
                            sTax_mstid = TempHashMap.get("Tax_mstid");
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                callAmount();
            }
        }
    }

    /**
     * Removes the line at position and recalculates, which rebuilds the list adapter from the
     * shorter itemArray.
     */
    public void deleteItem(int position) {
        itemArray.remove(position);
        callCalculate();
    }

    CalculateAsync calculateAsync;
    ClosingBalAsync closingBalAsync;
    DataAsync dataAsync;
    CheckBillNoAsync checkBillNoAsync;

    /**
     * Cancels every task this activity may still have running so none of them touches the views
     * after the activity is gone. Cancelled AsyncTasks skip onPostExecute.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!calculateAsync.isCancelled()) {
            calculateAsync.cancel(true);
        }
        if (!saveAsynTask.isCancelled()) {
            saveAsynTask.cancel(true);
        }
        if (!closingBalAsync.isCancelled()) {
            closingBalAsync.cancel(true);
        }
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!checkBillNoAsync.isCancelled()) {
            checkBillNoAsync.cancel(true);
        }
        if (!expenseAsync.isCancelled()) {
            expenseAsync.cancel(true);
        }

    }

    /**
     * A finished AsyncTask cannot be rerun, so each call cancels the current instance and starts a
     * new one through MyAsync. callData, callCalculate, callSaveAsync and callExpenseAsync follow
     * the same pattern.
     */
    public void callClosing() {
        if (!closingBalAsync.isCancelled()) {
            closingBalAsync.cancel(true);
        }
        MyAsync.callAsync(closingBalAsync = new ClosingBalAsync());
    }

    /**
     * isCheckProgress marks a bill-number check in flight, and isCheckPanding records that the
     * text changed meanwhile. For example, typing "1", "12", "123" quickly sends "1", marks the
     * next two as pending, and once the first finishes sends a single extra request with the
     * current text "123".
     */
    boolean isCheckPanding = false, isCheckProgress = false;

    /**
     * When no check is running, it clears the pending flag and starts one. Otherwise it only sets
     * the pending flag, and CheckBillNoAsync.onPostExecute calls back here when it finishes.
     */
    public void callCheckBillNo() {
        if (!isCheckProgress) {
            isCheckPanding = false;
            isCheckProgress = true;
            if (!checkBillNoAsync.isCancelled()) {
                checkBillNoAsync.cancel(true);
            }
            MyAsync.callAsync(checkBillNoAsync = new CheckBillNoAsync());
        } else {
            isCheckPanding = true;
        }
    }

    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        MyAsync.callAsync(dataAsync = new DataAsync());
    }

    public void callCalculate() {
        if (!calculateAsync.isCancelled()) {
            calculateAsync.cancel(true);
        }
        MyAsync.callAsync(calculateAsync = new CalculateAsync());
    }

    SaveAsynTask saveAsynTask;

    public void callSaveAsync() {
        if (!saveAsynTask.isCancelled()) {
            saveAsynTask.cancel(true);
        }
        MyAsync.callAsync(saveAsynTask = new SaveAsynTask());
    }

    /**
     * Loads the data the form needs in five requests, each in its own try block, so one failed
     * request leaves its list empty without stopping the others. onPostExecute then fills the
     * spinners, builds the UFO inputs and sets the first bill number.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> UFO_ExtraField_Array = new ArrayList<>();
        ProgressDialog pd1;

        /**
         * The lists are replaced here on the UI thread before the background work appends to them,
         * so a repeated load does not add to old rows. TaxTypeNameArray is not replaced here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd1 = new ProgressDialog(Invoice_Page.this);
            pd1.setMessage("Please Wait...");
            pd1.setCancelable(false);
            pd1.setCanceledOnTouchOutside(false);
            pd1.show();
            BookNoArray = new ArrayList<>();
            BookCodeArray = new ArrayList<>();
            BookCodeNameArray = new ArrayList<>();
            UFO_All_Array = new ArrayList<>();
            UFO_Editext_Array = new ArrayList<>();
            UFO_Equation_Array = new ArrayList<>();
            UFO_ExtraField_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List nameValuePairs = new ArrayList();
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("Vch_id", Vch_id));
                nameValuePairs.add(OB.SetData("Ref", sRef));
                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                // storeAutoVoucher returns the next voucher number for each book code under this
                // Ref; setBillNo reads it from BookNoArray.
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeAutoVoucher");
                BookNoArray = GetJsonData.getData(Result, "ECOUNT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                List nameValuePairs = new ArrayList();
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("Vch_id", Vch_id));
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "sqlspA_BookCodeList");
                BookCodeArray = GetJsonData.getData(Result, "ECOUNT");
                for (int i = 0; i < BookCodeArray.size(); i++) {
                    String sInvType = BookCodeArray.get(i).get(Key_Book_code);
                    BookCodeNameArray.add(sInvType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                List nameValuePairs = new ArrayList();
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                // The invoice-type list is filtered by whether this is a sales voucher ("13") or
                // not.
                if (Vch_id.equals("13")) {
                    nameValuePairs.add(OB.SetData("IsForSales", "true"));
                } else {
                    nameValuePairs.add(OB.SetData("IsForSales", "false"));
                }
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "sqlspA_InvoiceList");
                TaxTypeArray = GetJsonData.getData(Result, "ECOUNT");
                for (int i = 0; i < TaxTypeArray.size(); i++) {
                    String sInvType = TaxTypeArray.get(i).get(Key_T_Inv_Name);
                    TaxTypeNameArray.add(sInvType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                List nameValuePairs = new ArrayList();
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "sqlspA_LoadTaxGroupMaster");
                Log.e("TaxGroup Result", "-" + Result);
                // Refreshes TaxGroupArray from the service. TaxPerAsync and the edit path in
                // ExpenseAsync fall back to the session cache only while this list is empty.
                TaxGroupArray = GetJsonData.getData(Result, "ECOUNT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                List nameValuePairs = new ArrayList();
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("PageName", Pagename.getPageName(Vch_id)));
                String Result2 = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "sqlspA_GetUFO");
                ArrayList<HashMap<String, String>> UFO_Array = new ArrayList<>();
                UFO_Array = GetJsonData.getData(Result2, "ECOUNT");
                // Rows whose Position is "Only Equation" go to UFO_Equation_Array. All others go
                // to UFO_ExtraField_Array, which onPostExecute turns into input rows.
                for (int i = 0; i < UFO_Array.size(); i++) {
                    String mFieldName = UFO_Array.get(i).get(Key_FieldTitle);
                    if (UFO_Array.get(i).get(Key_Position).equals("Only Equation")) {
                        UFO_Equation_Array.add(UFO_Array.get(i));
                    } else {
                        UFO_ExtraField_Array.add(UFO_Array.get(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (pd1.isShowing()) {
                    pd1.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Setting the book-code adapter also makes the spinner deliver its first selection,
            // which runs setBillNo again. Without the bookcode flag, sBookCode stays "" and
            // setBillNo looks for a row with an empty Book_code. NoBillNumber is shown whenever no
            // book codes came back, whatever the flag says.
            if (isBookCodeRequired) {
                ArrayAdapter adapter2 = new ArrayAdapter(Invoice_Page.this, R.layout.spinner_text, BookCodeNameArray);
                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnBillNo.setAdapter(adapter2);
                if (BookCodeNameArray.size() != 0) {
                    sBookCode = BookCodeNameArray.get(0);
                } else {
                    sBookCode = "";
                }
            } else {
                sBookCode = "";
            }
            if (BookCodeNameArray.size() == 0) {
                NoBillNumber.setVisibility(View.VISIBLE);
            } else {
                NoBillNumber.setVisibility(View.GONE);
            }
            // Setting this adapter makes the spinner select its first invoice type, which calls
            // setTaxType(0) and loads its charge rows. With an empty list nothing is selected and
            // Field_Array stays empty.
            try {
                ArrayAdapter adapter4 = new ArrayAdapter(Invoice_Page.this, R.layout.spinner_text, TaxTypeNameArray);
                adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTaxType.setAdapter(adapter4);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only "middle" and "footer" positions (ignoring case) produce an input; other
            // positions are dropped. Each input gets the activity as its TextWatcher, and its map
            // and EditText are added to the two parallel lists at the same index, so the save's
            // UfoName/UfoData numbering follows this order.
            for (int i = 0; i < UFO_ExtraField_Array.size(); i++) {
                HashMap<String, String> TempHashMap = UFO_ExtraField_Array.get(i);
                TempHashMap.put(Key_My_Value, "");
                String sFieldLabel = TempHashMap.get(Key_FieldTitle);
                String sFieldHint = TempHashMap.get(Key_FieldTitle);
                String Position = TempHashMap.get(Key_Position);
                if (Position.toLowerCase().equals("middle") || Position.toLowerCase().equals("footer")) {
                    if (Position.toLowerCase().equals("middle")) {
                        View view0 = getLayoutInflater().inflate(R.layout.ufo_layout, null);
                        TextView txtUFO = view0.findViewById(R.id.txtUFO);
                        EditText edUFO = view0.findViewById(R.id.edUFO);
                        txtUFO.setText(sFieldLabel);
                        edUFO.setHint(sFieldHint);
                        edUFO.addTextChangedListener(Invoice_Page.this);
                        UFO_All_Array.add(TempHashMap);
                        UFO_Editext_Array.add(edUFO);
                        layUFOCenter.addView(view0);
                    }
                    if (Position.toLowerCase().equals("footer")) {
                        View view0 = getLayoutInflater().inflate(R.layout.ufo_layout, null);
                        TextView txtUFO = view0.findViewById(R.id.txtUFO);
                        EditText edUFO = view0.findViewById(R.id.edUFO);
                        txtUFO.setText(sFieldLabel);
                        edUFO.setHint(sFieldHint);
                        edUFO.addTextChangedListener(Invoice_Page.this);
                        UFO_All_Array.add(TempHashMap);
                        UFO_Editext_Array.add(edUFO);
                        layUFOBottom.addView(view0);

                    }

                }
            }
            // Fills edBillNo with the next number for sBookCode, even when the book-code spinner
            // is hidden.
            setBillNo();
        }
    }

    /**
     * Asks storeCheckVoucherNoValid whether the typed number is free for this book code, voucher
     * type and Ref. The reply only drives the warning toast; the save runs its own check.
     */
    private class CheckBillNoAsync extends AsyncTask<Void, Void, Void> {
        String ResultCheck = "";
        String mVCHNo = "";

        /**
         * The bill number is read here on the UI thread, so the request checks the text as it was
         * when the task started.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mVCHNo = edBillNo.getText().toString();

        }

        /**
         * If the request throws, isValidBillNo keeps its previous value.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {

                List nameValuePairs = new ArrayList();
                nameValuePairs.add(OB.SetData("Book_code", sBookCode));
                nameValuePairs.add(OB.SetData("CurrentValue", mVCHNo));
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("Vch_id", Vch_id));
                nameValuePairs.add(OB.SetData("Ref", sRef));
                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                ResultCheck = GetDataFromSVC.GetData(getApplicationContext(), "ES", nameValuePairs.toString(), "storeCheckVoucherNoValid");
                if (ResultCheck.toLowerCase().contains("false")) {
                    isValidBillNo = true;
                } else {
                    isValidBillNo = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Clears the in-progress flag first so that callCheckBillNo can start the pending rerun.
         * The duplicate warning is shown only for a result with no newer text waiting.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            isCheckProgress = false;
            if (isCheckPanding) {
                callCheckBillNo();
            } else {
                if (!isValidBillNo) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Bill number already exist, please enter different", Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Fetches the selected account's closing balance and shows it coloured by side.
     * fClosingBalanace keeps the signed value for the save.
     */
    private class ClosingBalAsync extends AsyncTask<Void, Void, Void> {
        String scAcClCrDb = "", scAcClBl = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Invoice_Page.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        /**
         * If several ECOUNT rows come back, the last row's AcClCrDb and AcClBl are kept.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            {
                List nameValuePairs = new ArrayList();

                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("AccountId", sAccountId));
                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "sqlspA_GetClosing");

                ArrayList<HashMap<String, String>> closingArray = GetJsonData.getData(Result, "ECOUNT");
                for (int i = 0; i < closingArray.size(); i++) {

                    scAcClCrDb = closingArray.get(i).get("AcClCrDb");
                    scAcClBl = closingArray.get(i).get("AcClBl");

                }
            }
            return null;
        }

        /**
         * An unparsable balance shows as 0. For example, AcClBl "250.5" with AcClCrDb "cr" shows
         * "250.5 CR" in red and stores -250.5. Any other side, including an empty one, shows in
         * green and stays positive. The DecimalFormat here uses the device locale, which only
         * affects the display.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fClosingBalanace = 0;
            try {
                fClosingBalanace = Float.parseFloat(scAcClBl);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            DecimalFormat df = new DecimalFormat("##.##");
            txtACClosing.setText(df.format(fClosingBalanace) + " " + scAcClCrDb.toUpperCase());
            if (scAcClCrDb.toLowerCase().equals("cr")) {
                fClosingBalanace = -Math.abs(fClosingBalanace);
                txtACClosing.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Red));
            } else {
                txtACClosing.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clrGreen));
            }
        }
    }

    /**
     * Hides the soft keyboard before a new line is added to the list, using the focused view's
     * window token.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
//Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
//If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Computes each line's amount and its share of the total, then runs addField on the UI thread
     * half a second later.
     */
    private class CalculateAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * First pass: Amount = Sale_rate * Qty, rounded to two places, with the rate rewritten in
         * the same format. Second pass: ItemChargePer = amount * 100 / total. For lines at 100 x 2
         * and 50 x 4 both amounts are 200, the total is 400 and each share is 50. A zero total
         * gives 0% instead of dividing by zero.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            float fTotalAmount = 0;
            for (int i = 0; i < itemArray.size(); i++) {
                HashMap<String, String> TempHashMap = itemArray.get(i);
                String sQty = TempHashMap.get(Key_Qty);
                String sRate = TempHashMap.get(Product_List.Key_Sale_rate);
                float fQty = 0;
                try {
                    fQty = Float.parseFloat(sQty);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                float fRate = 0;
                try {
                    fRate = Float.parseFloat(sRate);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                float fAmount = fRate * fQty;
                fTotalAmount = fTotalAmount + fAmount;
                TempHashMap.put(Key_Amount, decimalFormat.format(fAmount));
                TempHashMap.put(Product_List.Key_Sale_rate, decimalFormat.format(fRate));
                itemArray.set(i, TempHashMap);
            }
            for (int i = 0; i < itemArray.size(); i++) {
                HashMap<String, String> TempHashMap = itemArray.get(i);
                float fAmount = Float.parseFloat(TempHashMap.get(Key_Amount));
                // These percentages are how addField spreads the non-tax charges over the lines:
                // each line's NetAmount gains ItemChargePer percent of the summed charge.
                float fChargeAmount = fTotalAmount != 0 ? (fAmount * 100 / fTotalAmount) : 0;
                TempHashMap.put(Key_ItemChargePer, (decimalFormat.format(fChargeAmount)));
                itemArray.set(i, TempHashMap);

            }
            return null;
        }

        /**
         * Waits 500 ms and then calls addField on the main thread.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            addField();
                        }
                    });
                }
            }, 500);

        }
    }

    /**
     * Besides cancelling the earlier task, it dismisses that task's progress dialog, because a
     * cancelled AsyncTask never reaches the onPostExecute that would close it.
     */
    public void callExpenseAsync() {
        if (!expenseAsync.isCancelled()) {
            expenseAsync.cancel(true);
            if (expenseAsync.pd != null && expenseAsync.pd.isShowing()) {
                expenseAsync.pd.dismiss();
            }
        }
        MyAsync.callAsync(expenseAsync = new ExpenseAsync());
    }

    ExpenseAsync expenseAsync;

    /**
     * Loads the charge and tax rows for the selected invoice type into Field_Array. onPostExecute
     * recalculates the form and, right after an edit load, rebuilds itemArray from the loaded
     * invoice rows.
     */
    private class ExpenseAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Invoice_Page.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Field_Array is replaced on the UI thread before the load, so addField never mixes
            // rows from two invoice types.
            Field_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {


                List nameValuePairs = new ArrayList();
                nameValuePairs.add(OB.SetData("InvoiceId ", selectedTaxType.get((Key_T_InvoiceId))));
                if (Vch_id.equals("13")) {
                    nameValuePairs.add(OB.SetData("IsForSales", "true"));
                } else {
                    nameValuePairs.add(OB.SetData("IsForSales", "false"));
                }
                nameValuePairs.add(OB.SetData("Ref ", sRef));
                nameValuePairs.add(OB.SetData("Vch_id ", Vch_id));
                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid ", MySession.getFyrid(getApplicationContext())));
                Log.e("Tax Para", "-" + nameValuePairs.toString());
                String ResultExp = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeGetExpListOnInvoice");
                Log.e("Tax Result", "-" + ResultExp);
                try {
                    JSONObject jsonObject1 = new JSONObject(ResultExp);
                    if (jsonObject1.has("ECOUNT")) {
                        JSONArray array = jsonObject1.getJSONArray("ECOUNT");
                        // Each row is copied field by field. A missing field makes getString
                        // throw, and the inner catch then ends parsing with only the rows read so
                        // far. EAmount and TaxAmt start at "0", ERate copies Rate, and an empty or
                        // "null" MannualChange is stored as "false".
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            HashMap<String, String> NewHashMap = new HashMap<>();
                            NewHashMap.put(Key_UniqId, object.getString(Key_UniqId));
                            NewHashMap.put(Key_Exp_Name, object.getString(Key_Exp_Name));
                            NewHashMap.put(Key_Rate, object.getString(Key_Rate));
                            Log.e("Rate","-"+object.getString(Key_Rate));
                            NewHashMap.put(Key_Eff_Type, object.getString(Key_Eff_Type));
                            NewHashMap.put(Key_Eff_a_d, object.getString(Key_Eff_a_d));
                            NewHashMap.put(Key_Calc_type, object.getString(Key_Calc_type));
                            NewHashMap.put(Key_Based, object.getString(Key_Based));
                            NewHashMap.put(Key_Based_calc, object.getString(Key_Based_calc));

                            NewHashMap.put(Key_TaxType, object.getString(Key_TaxType));
                            NewHashMap.put(Key_ExpAccountId, object.getString(Key_ExpAccountId));
                            NewHashMap.put(Key_EAmount, "0");
                            NewHashMap.put(Key_ERate, object.getString(Key_Rate));
                            NewHashMap.put(Key_LRate, object.getString(Key_LRate));
                            NewHashMap.put(Key_LDisc, object.getString(Key_LDisc));
                            NewHashMap.put(Key_LRound, object.getString(Key_LRound));
                            NewHashMap.put(Key_BaseId, object.getString(Key_BaseId));
                            NewHashMap.put(Key_ExpSaveColumnName, object.getString(Key_ExpSaveColumnName));

                            String sMannualChange = "" + object.getString(Key_MannualChange);
                            if (sMannualChange.equals("") || sMannualChange.equals("null")) {
                                NewHashMap.put(Key_MannualChange, "false");
                            } else {
                                NewHashMap.put(Key_MannualChange, object.getString(Key_MannualChange));
                            }

                            NewHashMap.put(Key_TaxAmt, "0");

                            Field_Array.add(NewHashMap);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * addField runs first so the new charges apply to any lines already present.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

            if (pd.isShowing()) {
                pd.dismiss();
            }
            addField();
            // isAddEditProduct is set only by EditAsync, and it is cleared here, so the loaded
            // lines are added once rather than on each later change of invoice type. Each edit
            // row's tax group is resolved with the same earliest-listed, not-after-sOrderDate rule
            // as TaxPerAsync, and Rate and Quantity become the line's rate and quantity before
            // callCalculate.
            if (isAddEditProduct) {
                isAddEditProduct = false;
                if (TaxGroupArray.size() == 0) {
                    try {
                        String TaxGroupMSTData = MySession.getTaxGroupMaster(getApplicationContext());
                        TaxGroupArray = GetJsonData.getData(TaxGroupMSTData, "ECOUNT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                for (int ia = 0; ia < editArray.size(); ia++) {
                    HashMap<String, String> HashMap1 = editArray.get(ia);
                    String sEditUnt_id = HashMap1.get("unt_id");
                    String sTaxGroupId = HashMap1.get("TaxGroupId");
                    String sEditunt_id = HashMap1.get("ConversionUnit");
                    String sEditConRatio = HashMap1.get("ConRatio");

                    String sEditIGST = "";
                    String sEditTax_mstid = "";
                    String sEditAdditionalPer = "";
                    String sEditTaxGroupId = "";
                    String sEditTaxPer = "";


                    for (int i = 0; i < TaxGroupArray.size(); i++) {
                        HashMap<String, String> TempHashMap = TaxGroupArray.get(i);
                        String sEffDate = TempHashMap.get("EffDate");

                        String mmTaxGroupId = TempHashMap.get("TaxGroupId");
                        Log.e("mmTaxGroupId", "mmTaxGroupId:-" + mmTaxGroupId);
                        Log.e("sTaxGroupIdTemp", "sTaxGroupIdTemp:-" + mmTaxGroupId);
                        if (mmTaxGroupId.equals(sTaxGroupId)) {
                            Date EffDate = ConvertDate.getDateFromYMD(sEffDate);
                            Date sDocumentDate = ConvertDate.getDateFromYMD(sOrderDate);
                            if (EffDate.equals(sDocumentDate) || EffDate.getTime() <= sDocumentDate.getTime()) {
                                sEditTaxPer = TempHashMap.get("TaxPer");
                                sEditAdditionalPer = TempHashMap.get("AdditionalPer");
                                sEditIGST = TempHashMap.get("IGST");
                                sEditTaxGroupId = TempHashMap.get("TaxGroupId");
                                sEditTax_mstid = TempHashMap.get("Tax_mstid");
                                break;
                            }
                        }
                    }


                    HashMap<String, String> NewHashMap = new HashMap<>();
                    NewHashMap.put(Product_List.Key_ProductId, HashMap1.get("ProductId"));
                    NewHashMap.put(Product_List.Key_ProductName, HashMap1.get("ProductName"));
                    NewHashMap.put(Product_List.Key_ProductCode, HashMap1.get("CodeProductName"));
                    NewHashMap.put(Product_List.Key_AdditionalPer, sEditAdditionalPer);
                    NewHashMap.put(Product_List.Key_Tax_mstid, sEditTax_mstid);
                    NewHashMap.put(Product_List.Key_TaxGroupId, sEditTaxGroupId);
                    NewHashMap.put(Product_List.Key_Sale_rate, HashMap1.get("Rate"));
                    NewHashMap.put(Product_List.Key_TaxPer, sEditTaxPer);
                    NewHashMap.put(Product_List.Key_IGST, sEditIGST);
                    NewHashMap.put(Product_List.Key_unt_id, sEditUnt_id);
                    NewHashMap.put(Product_List.Key_ConversionUnit, sEditunt_id);
                    NewHashMap.put(Product_List.Key_ConRatio, sEditConRatio);
                    NewHashMap.put(Key_Qty, HashMap1.get("Quantity"));
                    NewHashMap.put(Key_Amount, "0");
                    NewHashMap.put(Key_ItemTaxAmount, "0");
                    NewHashMap.put(Key_ItemTaxPer, "0");
                    itemArray.add(NewHashMap);
                }

                callCalculate();
            }

        }
    }

    /**
     * fItemTotalNetAmount is the running total inside addField, and fGrandTotalAmount is its
     * rounded result, which the save sends. lastMili and isRunHandler debounce typing in the
     * charge rows.
     */
    float fGrandTotalAmount = 0, fItemTotalNetAmount = 0;
    long lastMili = 0;
    boolean isRunHandler = false;

    /**
     * Debounces typing in a charge row. If the last keystroke was under 1500 ms ago, it schedules
     * one recheck 500 ms later (isRunHandler stops a second one from being scheduled) and keeps
     * rechecking until the field has been quiet for 1500 ms. It then stores the value under the
     * row's UniqId tag and reruns addField.
     */
    public void onChangeText(EditText editText) {
        if (System.currentTimeMillis() - lastMili < 1500) {
            if (!isRunHandler) {
                isRunHandler = true;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRunHandler = false;
                        handler.removeCallbacks(this);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                onChangeText(editText);
                            }
                        });
                    }
                }, 500);
            }
        } else {
            String sTag = "";
            try {
                sTag = "" + editText.getTag().toString();
            } catch (Exception e) {
                e.printStackTrace();
                sTag = "";
            }
            if (!sTag.equals("") && !sTag.toLowerCase().equals("null")) {
                Log.e("OnChangeee ", "=" + editText.getText().toString());
                String sValue = editText.getText().toString();
                // Any minus sign is moved to the front so the value parses: "10-" becomes "-10",
                // and "-05" loses "-0" and becomes "-5". Only the text stored in FieldData_Map
                // changes; the field keeps what was typed.
                if (sValue.contains("-")) {
                    sValue = "-" + sValue.replaceAll("-00", "").replaceAll("-0", "").replaceAll("-", "");
                }
                FieldData_Map.put(sTag, sValue);

                addField();
            }
        }
    }

    /**
     * Copies each UFO input's current text into the Value of the map at the same index of
     * UFO_All_Array. The save reads these values as UfoData entries.
     */
    public void callCalculation() {
        for (int i = 0; i < UFO_Editext_Array.size(); i++) {
            String sMyValue = UFO_Editext_Array.get(i).getText().toString();
            HashMap<String, String> mHashMap = UFO_All_Array.get(i);
            mHashMap.put(Key_My_Value, sMyValue);
            UFO_All_Array.set(i, mHashMap);
        }
    }

    /**
     * Rounds to two decimals by formatting and parsing back, for example 7.456f gives 7.46 and
     * 100f gives 100. The US symbols keep the formatted text parseable on any locale, and a parse
     * failure returns 0.
     */
    public float floatFormat(float value) {
        DecimalFormat df = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
        float f = 0;
        try {
            f = Float.parseFloat(df.format(value));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Moves the caret to the end 50 ms after an input gains focus, so the move happens after the
     * focus change has been dispatched rather than during it.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            if (hasFocus) {
                final Handler handler = new Handler(
                        Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((EditText) v).setSelection(((EditText) v).getText().length());
                        handler.removeCallbacks(this);
                    }
                }, 50);
            }
        }
    };

    /**
     * Recomputes all charges, item taxes, totals and visible charge rows from itemArray,
     * Field_Array and FieldData_Map, then rebinds the item list. isOnChange stays false while it
     * runs, so the setText calls on the charge rows do not feed back through their watchers into
     * onChangeText.
     */
    public void addField() {
        Tax_Array = new ArrayList<>();
        isOnChange = false;
        fGrandTotalAmount = 0;
        fItemTotalNetAmount = 0;
        strRoundOff = "";
        strEAmount = "";
        layTotalAmount.setVisibility(View.GONE);

        layTax1.setVisibility(View.GONE);
        layTax2.setVisibility(View.GONE);
        layTax3.setVisibility(View.GONE);
        layTax4.setVisibility(View.GONE);
        layTax5.setVisibility(View.GONE);
        layTax6.setVisibility(View.GONE);
        layTax7.setVisibility(View.GONE);
        layTax8.setVisibility(View.GONE);
        layTax9.setVisibility(View.GONE);
        layTax10.setVisibility(View.GONE);
        layTax11.setVisibility(View.GONE);
        layTax12.setVisibility(View.GONE);
        layTax13.setVisibility(View.GONE);
        layTax14.setVisibility(View.GONE);
        layTax15.setVisibility(View.GONE);
        float fOtherCharge = 0;
        String sCGSTAcountID = "", sSGSTAcountID = "", sIGSTAcountID = "";
        // With no lines, the whole charge and tax section is skipped: the rows and total stay
        // hidden, fGrandTotalAmount stays 0 and strEAmount stays "".
        if (itemArray.size() != 0) {
            // First pass over Field_Array: sums the non-tax charges into fOtherCharge and stops at
            // the first row whose Eff_Type is "tax". A typed value in FieldData_Map wins over the
            // row's Rate. "Fixed" uses the value as it is, "Percentage" sums the matching
            // Tax_Array amounts, and any other type counts as 0.
            for (int i = 0; i < Field_Array.size(); i++) {
                HashMap<String, String> expenses = Field_Array.get(i);
                String mUniqueId = expenses.get(Key_UniqId);

                String sExp_Name = expenses.get(Key_Exp_Name);
                String sRate = expenses.get(Key_Rate);

                String sCalc_Type = expenses.get(Key_Calc_type);
                String sEff_a_d = expenses.get(Key_Eff_a_d);

                String sTaxType = expenses.get(Key_TaxType);
                String mEff_type = expenses.get(Key_Eff_Type);

                if (mEff_type.toLowerCase().equals("tax")) {
                    break;
                }
                String sMSGExpValue = "";
                try {
                    sMSGExpValue = "" + FieldData_Map.get(mUniqueId);
                } catch (Exception e) {
                }
                if (sMSGExpValue.equals("") || sMSGExpValue.toLowerCase().equals("null")) {
                    sMSGExpValue = sRate;
                }
                float fExpRate = 0;
                try {
                    fExpRate = Float.parseFloat(sMSGExpValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (sCalc_Type.equals("Percentage")) {
                    String sExpRate = decimalFormat.format(fExpRate);
                    fExpRate = 0;
                    for (int k = 0; k < Tax_Array.size(); k++) {
                        HashMap<String, String> TempHashMap1 = Tax_Array.get(k);
                        if (sExpRate.equals(TempHashMap1.get(Key_TaxPer)) &&
                                sTaxType.toLowerCase().equals(TempHashMap1.get(Key_TaxType).toLowerCase())) {
                            float fTaxAmount = 0;
                            try {
                                fTaxAmount = Float.parseFloat(TempHashMap1.get(Key_TaxAmount));
                            } catch (NumberFormatException e) {
                            }
                            fExpRate = fExpRate + fTaxAmount;
                        }
                    }

                } else if (!sCalc_Type.equals("Fixed")) {
                    fExpRate = 0;
                }

                // The sign typed by the user is stripped, so only Eff_a_d decides it: "1" adds,
                // "-1" subtracts, and any other value gives an empty string that fails to parse
                // and counts as 0. For example, Fixed 50 with "1" and Fixed 20 with "-1" give
                // fOtherCharge 30.
                String sCharge = ("" + fExpRate).replaceAll("-", "");
                if (!sEff_a_d.equals("1")) {
                    if (sEff_a_d.equals("-1")) {
                        sCharge = "-" + sCharge;
                    } else {
                        sCharge = "";
                    }
                }
                float f_sCharge = 0;
                try {
                    f_sCharge = Float.parseFloat(sCharge);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Log.e("sCharge", "=" + sCharge);
                fOtherCharge = fOtherCharge + f_sCharge;
            }
            Log.e("fOtherCharge", "=" + fOtherCharge);
            // Spreads fOtherCharge over the lines by their CalculateAsync share: amounts 200 and
            // 200 at 50% each with a charge of 30 get 15 each, so their NetAmounts are 215 and
            // fItemTotalNetAmount is 430.
            for (int i = 0; i < itemArray.size(); i++) {
                HashMap<String, String> TempHashMap = itemArray.get(i);
                String sItemRate = TempHashMap.get(Product_List.Key_Sale_rate);
                String sItemQty = TempHashMap.get(Key_Qty);
                String sItemAmount = TempHashMap.get(Key_Amount);
                String sItemChargePer = TempHashMap.get(Key_ItemChargePer);
                float fAmount = (Float.parseFloat(sItemAmount));
                float fItemChargeAmount = fOtherCharge * (Float.parseFloat(sItemChargePer)) / 100;
                float fNetAmount = fAmount + fItemChargeAmount;
                Log.e("fItemChargeAmount", "=" + fItemChargeAmount);
                Log.e("fNetAmount", "=" + fNetAmount);
                TempHashMap.put(Key_ItemChargeAmount, decimalFormat.format(fItemChargeAmount));
                TempHashMap.put(Key_NetAmount, decimalFormat.format(fNetAmount));
                itemArray.set(i, TempHashMap);
                fItemTotalNetAmount = fItemTotalNetAmount + fNetAmount;
            }
            // Per line, CGST = NetAmount * TaxPer / 100, SGST = NetAmount * AdditionalPer / 100
            // and IGST = NetAmount * IGST / 100. With NetAmount 215 and rates 9, 9 and 18 that is
            // 19.35, 19.35 and 38.7. All three go into Tax_Array and into this line's own mArray.
            for (int i = 0; i < itemArray.size(); i++) {
                HashMap<String, String> TempHashMap = itemArray.get(i);
                float fNetAmount = Float.parseFloat(TempHashMap.get(Key_NetAmount));
                String sTaxPer = TempHashMap.get(Product_List.Key_TaxPer);
                String sAdditionalPer = TempHashMap.get(Product_List.Key_AdditionalPer);
                String sIGST = TempHashMap.get(Product_List.Key_IGST);
                float fTaxPer = 0;
                try {
                    fTaxPer = Float.parseFloat(sTaxPer);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                float fAdditionalPer = 0;
                try {
                    fAdditionalPer = Float.parseFloat(sAdditionalPer);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                float fIGST = 0;
                try {
                    fIGST = Float.parseFloat(sIGST);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                float mCGST = (fNetAmount * fTaxPer / 100);
                float mIGST = (fNetAmount * fIGST / 100);
                HashMap<String, String> CGST_HashMap = new HashMap<>();
                CGST_HashMap.put(Key_TaxType, "CGST");
                CGST_HashMap.put(Key_TaxAmount, decimalFormat.format(mCGST));
                CGST_HashMap.put(Key_TaxPer, decimalFormat.format(fTaxPer));
                Tax_Array.add(CGST_HashMap);
                //sadditionalper as sgst
                HashMap<String, String> SGST_HashMap = new HashMap<>();
                SGST_HashMap.put(Key_TaxType, "SGST");
                float mSGST = ((fNetAmount * fAdditionalPer / 100));
                SGST_HashMap.put(Key_TaxAmount, decimalFormat.format(mSGST));
                SGST_HashMap.put(Key_TaxPer, decimalFormat.format(fAdditionalPer));
                Tax_Array.add(SGST_HashMap);
                HashMap<String, String> IGST_HashMap = new HashMap<>();
                IGST_HashMap.put(Key_TaxType, "IGST");
                IGST_HashMap.put(Key_TaxAmount, decimalFormat.format(mIGST));
                IGST_HashMap.put(Key_TaxPer, decimalFormat.format(fIGST));
                Tax_Array.add(IGST_HashMap);
                ArrayList<HashMap<String, String>> mArray = new ArrayList<>();
                mArray.add(CGST_HashMap);
                mArray.add(SGST_HashMap);
                mArray.add(IGST_HashMap);
                float fItemTaxableAmount = 0;
                float fTaxablePer = 0;
                // The line's tax is the sum of the entries in its own mArray matched by the
                // "Percentage" expense rows, compared by formatted percentage and tax type, at
                // most one match per row. This pass uses each row's own Rate, not a value typed
                // into FieldData_Map. With CGST 9% and SGST 9% rows and NetAmount 215,
                // ItemTaxAmount is 38.7, ItemTaxPer 18 and ItemAfterTaxAmount 253.7.
                for (int j = 0; j < Field_Array.size(); j++) {
                    HashMap<String, String> expenses = Field_Array.get(j);
                    String sExpRate = expenses.get(Key_Rate);
                    String sCalc_type = expenses.get(Key_Calc_type);
                    String sTaxType = expenses.get(Key_TaxType);
                    float fExpRate = 0;
                    try {
                        fExpRate = Float.parseFloat(sExpRate);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (sCalc_type.equals("Percentage")) {
                        // Both sides go through decimalFormat so a rate of 9.0 reads "9" and
                        // matches the stored TaxPer "9"; comparing raw strings such as "9.00"
                        // would not match.
                        String srExpRate = decimalFormat.format(fExpRate);
                        for (int k = 0; k < mArray.size(); k++) {
                            HashMap<String, String> TempHashMap1 = mArray.get(k);
                            if (srExpRate.equals(TempHashMap1.get(Key_TaxPer)) &&
                                    sTaxType.toLowerCase().equals(TempHashMap1.get(Key_TaxType).toLowerCase())) {
                                float fTaxAmount = 0;
                                try {
                                    fTaxAmount = Float.parseFloat(TempHashMap1.get(Key_TaxAmount));
                                } catch (NumberFormatException e) {
                                }
                                float fTPer = 0;
                                try {
                                    fTPer = Float.parseFloat(TempHashMap1.get(Key_TaxPer));
                                } catch (NumberFormatException e) {
                                }
                                fItemTaxableAmount = fItemTaxableAmount + fTaxAmount;
                                fTaxablePer = fTaxablePer + fTPer;
                                break;
                            }
                        }
                    }
                }
                TempHashMap.put(Key_ItemTaxAmount, decimalFormat.format(fItemTaxableAmount));
                TempHashMap.put(Key_ItemTaxPer, decimalFormat.format(fTaxablePer));
                TempHashMap.put(Key_ItemAfterTaxAmount, decimalFormat.format(fItemTaxableAmount + fNetAmount));
                Log.e("fAmount", "=========" + fNetAmount);
                Log.e("fTaxCharge", "=========" + fItemTaxableAmount);
                Log.e("fTaxablePer", "=========" + fTaxablePer);
                itemArray.set(i, TempHashMap);
            }
            // Final pass: works out the display amount of each Field_Array row and builds the
            // running total. isMultiTax turns on at the first "tax" row and stays on, so only rows
            // from there onward change fItemTotalNetAmount. Non-tax charges listed before it
            // already reached the total through the line shares from the first pass.
            boolean isMultiTax = false;
            int k = 0;
            for (int i = 0; i < Field_Array.size(); i++) {
                Log.e("sCharge", "+++++++++++++++++++++++++++++++++");
                HashMap<String, String> expenses = Field_Array.get(i);

                String sExp_Name = expenses.get(Key_Exp_Name);
                String sRate = expenses.get(Key_Rate);

                String sUniqueId = expenses.get(Key_UniqId);
                String sMSGExpValue = "";
                try {
                    sMSGExpValue = "" + FieldData_Map.get(sUniqueId);
                } catch (Exception e) {
                }
                // A typed override replaces sRate here, unlike the per-line tax pass above.
                if (sMSGExpValue.equals("") || sMSGExpValue.toLowerCase().equals("null")) {
                    sMSGExpValue = sRate;
                } else {
                    sRate = sMSGExpValue;
                }

                String sCalc_type = expenses.get(Key_Calc_type);
                String sEff_a_d = expenses.get(Key_Eff_a_d);
                String sTaxType = expenses.get(Key_TaxType);
                String mEff_type = expenses.get(Key_Eff_Type);
                if (mEff_type.toLowerCase().equals("tax")) {
                    isMultiTax = true;
                }
                // The last row seen for each of CGST, SGST and IGST supplies that tax's account
                // id, which is later copied into every line.
                if (sTaxType.toLowerCase().equals("cgst")) {
                    sCGSTAcountID = expenses.get(Key_ExpAccountId);
                } else if (sTaxType.toLowerCase().equals("sgst")) {
                    sSGSTAcountID = expenses.get(Key_ExpAccountId);
                } else if (sTaxType.toLowerCase().equals("igst")) {
                    sIGSTAcountID = expenses.get(Key_ExpAccountId);
                }

                float fTaxRate = 0;
                try {
                    fTaxRate = Float.parseFloat(sRate);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Log.e("fTaxRate", "Before=" + fTaxRate);
                Log.e("sCalc_type", "=" + sCalc_type);
                // A "Percentage" row's amount is the sum over all lines of the Tax_Array entries
                // with the same formatted rate and type: with two lines paying 19.35 CGST each, a
                // CGST 9% row gives 38.7.
                if (sCalc_type.equals("Percentage")) {
                    String sExpRate = decimalFormat.format(fTaxRate);
                    fTaxRate = 0;
                    for (int j = 0; j < Tax_Array.size(); j++) {
                        HashMap<String, String> TempHashMap1 = Tax_Array.get(j);
                        if (sExpRate.equals(TempHashMap1.get(Key_TaxPer)) &&
                                sTaxType.toLowerCase().equals(TempHashMap1.get(Key_TaxType).toLowerCase())) {
                            float fTaxAmount = 0;
                            try {
                                fTaxAmount = Float.parseFloat(TempHashMap1.get(Key_TaxAmount));
                            } catch (NumberFormatException e) {
                            }
                            fTaxRate = fTaxRate + fTaxAmount;
                        }
                    }

                } else if (!sCalc_type.equals("Fixed")) {
                    fTaxRate = 0;
                }
                String sCharge = "";
                Log.e("fItemTotalNetAmount", "Before=" + fItemTotalNetAmount);
                // Both round-off types show the gap between the running total and its nearest
                // whole number and leave the running total as it is; the rounding itself happens
                // when fGrandTotalAmount is set below. For example, 507.4 gives a charge of
                // "-0.4". strRoundOff keeps the last round-off row's value.
                if (sCalc_type.equals("Item Round Off")) {

                    float fTempTotal = fItemTotalNetAmount;
                    float fCurrentTotal = floatFormat(Math.round(fTempTotal));
                    float fDiffAmount = fCurrentTotal - fTempTotal;
                    fDiffAmount = floatFormat(fDiffAmount);
                    sCharge = "" + decimalFormat.format(fDiffAmount);
                    strRoundOff = sCharge;
                } else if (sCalc_type.equals("Round Off")) {

                    float fTempTotal = fItemTotalNetAmount;
                    float fCurrentTotal = floatFormat(Math.round(fTempTotal));
                    float fDiffAmount = fCurrentTotal - fTempTotal;
                    fDiffAmount = floatFormat(fDiffAmount);
                    sCharge = "" + decimalFormat.format(fDiffAmount);
                    strRoundOff = sCharge;
                } else if (sEff_a_d.equals("1")) {
                    if (isMultiTax) {
                        fItemTotalNetAmount = fItemTotalNetAmount + fTaxRate;
                    }
                    fItemTotalNetAmount = floatFormat(fItemTotalNetAmount);
                    sCharge = "" + decimalFormat.format(fTaxRate);

                } else {
                    float f_sCharge = Float.parseFloat(("" + fTaxRate).replaceAll("-", ""));
                    if (isMultiTax) {
                        fItemTotalNetAmount = fItemTotalNetAmount - f_sCharge;
                    }
                    fItemTotalNetAmount = floatFormat(fItemTotalNetAmount);
                    sCharge = "-" + decimalFormat.format((f_sCharge));
                }
                Log.e("sCharge", "=" + sCharge);
                Log.e("fItemTotalNetAmount", "After=" + fItemTotalNetAmount);
                Log.e("sCharge", "+++++++++++++++++++++++++++++++++");
                // strEAmount gets one '#'-separated amount for every Field_Array row in order,
                // including rows that are not shown, so the save's EAmount lines up with the other
                // merged expense columns.
                try {
                    if (i == 0) {
                        strEAmount = sCharge;
                    } else {
                        strEAmount = strEAmount + "#" + sCharge;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Tax rows are shown only when their amount is not zero-like ("-0", "0", "00", ""
                // or "null"); other rows are always shown. Only non-tax rows get an edit watcher,
                // so only their typed values reach FieldData_Map.
                boolean isAddL = false;
                boolean isMultiColoumData = false;
                if (mEff_type.toLowerCase().equals("tax")) {
                    isMultiColoumData = true;
                    if (!sCharge.equals("-0") && !sCharge.equals("0") && !sCharge.equals("00") && !sCharge.equals("") && !sCharge.equals("null")) {
                        isAddL = true;
                    }
                } else {
                    isAddL = true;
                }


                // k counts only shown rows and picks the slot; a sixteenth shown row has no slot
                // and is not displayed, though its amount is still in the totals and strEAmount.
                // The tag holds the row's UniqId, which onChangeText uses as the FieldData_Map
                // key.
                if (isAddL) {
                    if (k == 0) {
                        layTax1.setVisibility(View.VISIBLE);
                        txtTax1.setText(expenses.get(Key_Exp_Name));
                        edTax1.setText(sCharge);
                        edTax1.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax1.addTextChangedListener(getTextWatcher(edTax1));
                        }

                    } else if (k == 1) {
                        layTax2.setVisibility(View.VISIBLE);
                        txtTax2.setText(expenses.get(Key_Exp_Name));
                        edTax2.setText(sCharge);
                        edTax2.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax2.addTextChangedListener(getTextWatcher(edTax2));
                        }

                    } else if (k == 2) {
                        layTax3.setVisibility(View.VISIBLE);
                        txtTax3.setText(expenses.get(Key_Exp_Name));
                        edTax3.setText(sCharge);
                        edTax3.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax3.addTextChangedListener(getTextWatcher(edTax3));
                        }

                    } else if (k == 3) {
                        layTax4.setVisibility(View.VISIBLE);
                        txtTax4.setText(expenses.get(Key_Exp_Name));
                        edTax4.setText(sCharge);
                        edTax4.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax4.addTextChangedListener(getTextWatcher(edTax4));
                        }

                    } else if (k == 4) {
                        layTax5.setVisibility(View.VISIBLE);
                        txtTax5.setText(expenses.get(Key_Exp_Name));
                        edTax5.setText(sCharge);
                        edTax5.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax5.addTextChangedListener(getTextWatcher(edTax5));
                        }

                    } else if (k == 5) {
                        layTax6.setVisibility(View.VISIBLE);
                        txtTax6.setText(expenses.get(Key_Exp_Name));
                        edTax6.setText(sCharge);
                        edTax6.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax6.addTextChangedListener(getTextWatcher(edTax6));
                        }

                    } else if (k == 6) {
                        layTax7.setVisibility(View.VISIBLE);
                        txtTax7.setText(expenses.get(Key_Exp_Name));
                        edTax7.setText(sCharge);
                        edTax7.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax7.addTextChangedListener(getTextWatcher(edTax7));
                        }

                    } else if (k == 7) {
                        layTax8.setVisibility(View.VISIBLE);
                        txtTax8.setText(expenses.get(Key_Exp_Name));
                        edTax8.setText(sCharge);
                        edTax8.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax8.addTextChangedListener(getTextWatcher(edTax8));
                        }

                    } else if (k == 8) {
                        layTax9.setVisibility(View.VISIBLE);
                        txtTax9.setText(expenses.get(Key_Exp_Name));
                        edTax9.setText(sCharge);
                        edTax9.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax9.addTextChangedListener(getTextWatcher(edTax9));
                        }

                    } else if (k == 9) {
                        layTax10.setVisibility(View.VISIBLE);
                        txtTax10.setText(expenses.get(Key_Exp_Name));
                        edTax10.setText(sCharge);
                        edTax10.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax10.addTextChangedListener(getTextWatcher(edTax10));
                        }

                    } else if (k == 10) {
                        layTax11.setVisibility(View.VISIBLE);
                        txtTax11.setText(expenses.get(Key_Exp_Name));
                        edTax11.setText(sCharge);
                        edTax11.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax11.addTextChangedListener(getTextWatcher(edTax11));
                        }

                    } else if (k == 11) {
                        layTax12.setVisibility(View.VISIBLE);
                        txtTax12.setText(expenses.get(Key_Exp_Name));
                        edTax12.setText(sCharge);
                        edTax12.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax12.addTextChangedListener(getTextWatcher(edTax12));
                        }

                    } else if (k == 12) {
                        layTax13.setVisibility(View.VISIBLE);
                        txtTax13.setText(expenses.get(Key_Exp_Name));
                        edTax13.setText(sCharge);
                        edTax13.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax13.addTextChangedListener(getTextWatcher(edTax13));
                        }

                    } else if (k == 13) {
                        layTax14.setVisibility(View.VISIBLE);
                        txtTax14.setText(expenses.get(Key_Exp_Name));
                        edTax14.setText(sCharge);
                        edTax14.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax14.addTextChangedListener(getTextWatcher(edTax14));
                        }

                    } else if (k == 14) {
                        layTax15.setVisibility(View.VISIBLE);
                        txtTax15.setText(expenses.get(Key_Exp_Name));
                        edTax15.setText(sCharge);
                        edTax15.setTag(sUniqueId);
                        if (!isMultiColoumData) {
                            edTax15.addTextChangedListener(getTextWatcher(edTax15));
                        }
                    }
                    k++;
                }
            }
            // The grand total is the running total rounded to a whole number: 507.4 gives 507.
            // When that result is zero or less the unrounded total is kept, so 0.4 stays 0.4 and
            // -3.2 stays -3.2.
            fGrandTotalAmount = floatFormat(Math.round(fItemTotalNetAmount));

            if (fGrandTotalAmount <= 0) {
                fGrandTotalAmount = fItemTotalNetAmount;
            }
            txtTotalAmount.setText(decimalFormat.format(fGrandTotalAmount));
            layTotalAmount.setVisibility(View.VISIBLE);
            if (fGrandTotalAmount != 0) {
                txtTopTotal.setText("Total: " + decimalFormat.format(fGrandTotalAmount));
                txtTopTotal.setVisibility(View.VISIBLE);
            } else {
                txtTopTotal.setVisibility(View.GONE);
            }
        }

        // Footer totals: quantities and amounts are summed, and so are the line rates (a sum, not
        // an average). The tax account ids found above are written into every line here, even when
        // the charge section was skipped and they are still "".
        float fTotalAmount = 0;
        float fTotalQty = 0;
        float fTotalRate = 0;
        for (int i = 0; i < itemArray.size(); i++) {

            HashMap<String, String> TempHashMap = itemArray.get(i);
            float fRate = 0;
            try {
                fRate = Float.parseFloat(TempHashMap.get(Product_List.Key_Sale_rate));
            } catch (NumberFormatException e) {
            }
            float fAmount = 0;
            try {
                fAmount = Float.parseFloat(TempHashMap.get(Key_Amount));
            } catch (NumberFormatException e) {
            }

            float fItemQty = 0;
            try {
                fItemQty = Float.parseFloat(TempHashMap.get(Key_Qty));
            } catch (NumberFormatException e) {
            }

            fTotalAmount = fTotalAmount + fAmount;
            fTotalQty = fTotalQty + fItemQty;
            fTotalRate = fTotalRate + fRate;
            TempHashMap.put(Key_CGSTAcountID, sCGSTAcountID);
            TempHashMap.put(Key_SGSTAcountID, sSGSTAcountID);
            TempHashMap.put(Key_IGSTAcountID, sIGSTAcountID);
            itemArray.set(i, TempHashMap);
        }
        // The item panel opens as soon as a line exists and closes when the last one is removed,
        // which also resets the toggle state in isShowItem.
        if (itemArray.size() > 0) {
            isShowItem = true;
            layItems.setVisibility(View.VISIBLE);
            txtQtyTT.setText(decimalFormat.format(fTotalQty));
            txtRateTT.setText(decimalFormat.format(fTotalRate));
            txtTaxTT.setText("");
            txtAmountTT.setText(decimalFormat.format(fTotalAmount));
        } else {
            isShowItem = false;
            layItems.setVisibility(View.GONE);
        }
        setVisibility();
        // A new adapter is built on each run so the list shows the maps as addField just updated
        // them.
        Invoice_Item_List_Adapter invoice_item_list_adapter = new Invoice_Item_List_Adapter(Invoice_Page.this, itemArray);
        listViewItem.setAdapter(invoice_item_list_adapter);
        // Watchers start reacting to edits again only after all programmatic setText calls above
        // have finished.
        isOnChange = true;
    }

    /**
     * isOnChange is false while addField writes to the charge rows. rowWatchers keeps the one
     * watcher attached by this class to each charge-row EditText so it can be replaced rather than
     * added again.
     */
    boolean isOnChange = false;
    HashMap<EditText, TextWatcher> rowWatchers = new HashMap<>();

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


    }

    /**
     * Called for edits in any UFO input; it refreshes the stored values of all of them.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        callCalculation();
    }

    /**
     * Removes the watcher attached on a previous addField run before attaching a new one, so
     * rerunning addField does not stack watchers on the same field and fire onChangeText several
     * times per keystroke.
     */
    private TextWatcher getTextWatcher(final EditText editText) {
        TextWatcher oldWatcher = rowWatchers.get(editText);
        if (oldWatcher != null) {
            editText.removeTextChangedListener(oldWatcher);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Records the keystroke time that onChangeText's 1500 ms quiet-period check
                // compares against.
                if (isOnChange) {
                    lastMili = System.currentTimeMillis();
                    onChangeText(editText);

                }
            }
        };
        rowWatchers.put(editText, watcher);
        return watcher;
    }

    /**
     * Loads a saved invoice by sTID through storeExecuteRow. onPostExecute fills the header from
     * the first row and keeps every row in editArray, which ExpenseAsync later turns into lines.
     */
    private class EditAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Invoice_Page.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List nameValuePairs = new ArrayList();

            nameValuePairs.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
            nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            nameValuePairs.add(OB.SetData("Id", sTID));
            if (MySession.isTFyrid(getApplicationContext())) {
                nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            nameValuePairs.add(OB.SetData("Pointer", "current"));
            nameValuePairs.add(OB.SetData("Qtrid", "0"));
            nameValuePairs.add(OB.SetData("ExtraId", "0"));
            nameValuePairs.add(OB.SetData("PageName", Pagename.getPageName(Vch_id)));
            Log.e("Edit Para", "-" + nameValuePairs.toString());
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeExecuteRow");

            LogHelper.e("Edit Result", "Edit Result-" + Result);

            return null;
        }

        /**
         * The GST and address fields are cleared because the loaded row does not carry them, so
         * those lines end up hidden. Dates are shown through ConvertDate.yyTOdd2, and sOrderDate
         * and sLRDate keep the row's values as they came.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            editArray = GetJsonData.getData(Result, "ECOUNT");
            if (editArray.size() > 0) {
                HashMap<String, String> editRow = editArray.get(0);
                edLRNo.setText(editRow.get("Lr_no"));
                edNarration.setText(editRow.get("Narration"));

                sOrderDate = editRow.get("Vch_date");
                txtDate.setText(ConvertDate.yyTOdd2(sOrderDate));
                sLRDate = editRow.get("Lr_date");
                txtLRDate.setText(ConvertDate.yyTOdd2(sLRDate));

                sTransID = editRow.get("TransportId");
                sTransName = editRow.get("TransportName");
                sTransMobile = "";
                txtTransporterName.setText(sTransName);

                sAccountId = editRow.get("AccountId");
                sAccountName = editRow.get("AccountName");
                sGSTNo = "";
                sAddress = "";
                scity = "";
                sMobile = "";
                txtAccountName.setText(sAccountName);
                String sGST = "" + sGSTNo;
                if (!sMobile.equals("") && !sMobile.toLowerCase().equals("null")) {
                    if (!sGST.equals("") && !sGST.toLowerCase().equals("null")) {
                        sGST = "GSTNo.: " + sGST + ",  Mobile: " + sMobile;
                    } else {
                        sGST = "Mobile: " + sMobile;
                    }
                }
                if (!sGST.equals("") && !sGST.toLowerCase().equals("null")) {
                    txtGst.setText(sGST);
                    txtGst.setVisibility(View.VISIBLE);
                } else {
                    txtGst.setVisibility(View.GONE);
                }
                String sAddressTemp = "" + sAddress;
                if (!scity.equals("") && !scity.toLowerCase().equals("null")) {
                    if (!sAddressTemp.toLowerCase().contains(scity.toLowerCase())) {
                        if (!sAddressTemp.equals("") && !sAddressTemp.toLowerCase().equals("null")) {
                            sAddressTemp = sAddressTemp + ", " + scity;
                        } else {
                            sAddressTemp = scity;
                        }
                    }
                }
                if (!sAddressTemp.equals("") && !sAddressTemp.toLowerCase().equals("null")) {
                    txtAddress.setText(sAddressTemp);
                    txtAddress.setVisibility(View.VISIBLE);
                } else {
                    txtAddress.setVisibility(View.GONE);
                }

                // Selects the saved book code if it is in the spinner's list. setBillNo after the
                // loop then shows the saved number, which the loop has written into BookNoArray.
                sBookCode = editRow.get("Book_code");
                for (int i = 0; i < BookNoArray.size(); i++) {
                    if (BookNoArray.get(i).get(Key_Book_code).equals(sBookCode)) {
                        // The invoice keeps its own number in its book, as storeAutoVoucher gives it for its Ref.
                        BookNoArray.get(i).put(Key_Vch_no, editRow.get(Key_Vch_no));
                        if (BookCodeNameArray.indexOf(sBookCode) >= 0) {
                            spnBillNo.setSelection(BookCodeNameArray.indexOf(sBookCode));
                        }
                        break;
                    }
                }
                setBillNo();
                // Cash/Debit and the invoice type are selected only on an exact, case-sensitive
                // match with the spinner labels; otherwise the spinner keeps its current choice,
                // although sCashDebit and sInvoiceType keep the loaded values.
                sCashDebit = editRow.get("Tr_type");
                for (int i = 0; i < CashDebitArray.size(); i++) {
                    if (CashDebitArray.get(i).equals(sCashDebit)) {
                        spnCaseDebit.setSelection(i);
                        break;
                    }
                }
                sInvoiceType = editRow.get("vchtype");
                for (int i = 0; i < InvoiceTypeArray.size(); i++) {
                    if (InvoiceTypeArray.get(i).equals(sInvoiceType)) {
                        spnInvoiceType.setSelection(i);
                        break;
                    }
                }
                callClosing();

                // If the saved invoice type is already selected, setSelection would not fire the
                // listener, so setTaxType is called directly. Either path starts ExpenseAsync.
                // With no matching type, no ExpenseAsync is started here and the lines are added
                // only when a later ExpenseAsync completes.
                String Invtype1 = editRow.get("Invtype1");
                for (int i = 0; i < TaxTypeArray.size(); i++) {
                    if (TaxTypeArray.get(i).get(Key_T_InvoiceId).equals(Invtype1)) {
                        if (spnTaxType.getSelectedItemPosition() == i) {
                            setTaxType(i);
                        } else {
                            spnTaxType.setSelection(i);
                        }
                        break;
                    }
                }

                // Set after the tax-type call above, which only posts ExpenseAsync, so the flag is
                // already true when that task's onPostExecute runs on the UI thread.
                isAddEditProduct = true;

            } else {
                // When nothing comes back, both ids drop to "0" so a later save sends T_id and Ref
                // "0".
                sTID = "0";
                sRef = "0";
            }
        }
    }

    boolean isAddEditProduct = false;
    ArrayList<HashMap<String, String>> editArray = new ArrayList<>();

    /**
     * Produced by addField and sent by the save as RoundAmt and EAmount.
     */
    String strRoundOff = "", strEAmount = "";


    /**
     * Saves the invoice in two requests: a fresh bill-number check, then, only if the number is
     * free, the storeSaveInvoice call with every item and expense value joined into '#'-separated
     * lists.
     */
    private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String ResultCheck = "";
        String Result = "";
        String mVCHNo = "", str_Note = "", str_DocNo = "";
        boolean isCheckFailed = false;

        /**
         * The bill number, narration and document number are read here on the UI thread, so the
         * request uses the text as it was when Save was tapped.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Invoice_Page.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            mVCHNo = edBillNo.getText().toString();
            str_Note = edNarration.getText().toString();
            str_DocNo = edDocNo.getText().toString();


        }

        /**
         * A check that throws sets isCheckFailed, so onPostExecute shows the general error rather
         * than the duplicate-number message.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {

                List nameValuePairs = new ArrayList();
                nameValuePairs.add(OB.SetData("Book_code", sBookCode));
                nameValuePairs.add(OB.SetData("CurrentValue", mVCHNo));
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("Vch_id", Vch_id));
                nameValuePairs.add(OB.SetData("Ref", sRef));
                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Log.e("Check Para", "-" + nameValuePairs.toString());
                ResultCheck = GetDataFromSVC.GetData(getApplicationContext(), "ES", nameValuePairs.toString(), "storeCheckVoucherNoValid");
                Log.e("Check Result", "-" + ResultCheck);
                if (ResultCheck.toLowerCase().contains("false")) {
                    isValidBillNo = true;
                } else {
                    isValidBillNo = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isValidBillNo = false;
                isCheckFailed = true;
            }
            if (isValidBillNo) {
                DecimalFormat df = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
                try {
                    //======================ITEM================
                    String sConRatio = "", sSrNos = "", sunt_id = "", sConversionUnit = "",
                            sProductId = "", sSale_rate = "", sparentid = "",
                            sAmount = "", sCGSTAcountId = "", sSGSTAcountId = "", sTax_mstid = "", sTaxGroupId = "",
                            sSalePrchAccountId = "", sIGSTAcountId = "", sQty = "",
                            sItemAfterTaxAmount = "", sItemNetAmount = "", sItemTaxAmount = "", sItemTaxPer = "", sTaxPer = "", sTaxAmount = "", sAdditionalPer = "", sAddTaxAmount = "", sTaxableRate = "";
                    float fTotalItemTaxAmount = 0, fTotalItemQty = 0, fItemTotalAmount = 0, fTotalItemNetAmount = 0;
                    // k is the 1-based serial sent in IGSRNO and ISRNO. Per line, ItemTaxPer and
                    // ItemTaxAmount are halved for TaxPer and TaxAmount: 18% and 38.7 become 9 and
                    // 19.35. TaxableRate = rate * (1 + ItemTaxPer / 100), so 100 at 18% becomes
                    // 118, and AddTaxAmount = NetAmount * AdditionalPer / 100.
                    for (int j = 0; j < itemArray.size(); j++) {
                        int k = (j + 1);
                        HashMap<String, String> hashMap2 = itemArray.get(j);
                        float fQty = 0;
                        try {
                            fQty = Float.parseFloat(hashMap2.get(Key_Qty));
                        } catch (NumberFormatException e) {
                        }
                        fTotalItemQty = fTotalItemQty + fQty;
                        float fAmount = 0;
                        try {
                            fAmount = Float.parseFloat(hashMap2.get(Key_Amount));
                        } catch (NumberFormatException e) {
                        }
                        fItemTotalAmount = fItemTotalAmount + fAmount;
                        float fNetAmount = 0;
                        try {
                            fNetAmount = Float.parseFloat(hashMap2.get(Key_NetAmount));
                        } catch (NumberFormatException e) {
                        }
                        fTotalItemNetAmount = fTotalItemNetAmount + fNetAmount;
                        float fAddPer = 0;
                        try {
                            fAddPer = Float.parseFloat(hashMap2.get(Product_List.Key_AdditionalPer));
                        } catch (NumberFormatException e) {
                        }
                        float fAddTaxAmount = fNetAmount * fAddPer / 100;
                        float fTPer = 0;
                        try {
                            fTPer = Float.parseFloat(hashMap2.get(Key_ItemTaxPer));
                        } catch (NumberFormatException e) {
                        }
                        float fHTaxPer = fTPer / 2;
                        float fTaxAmt = 0;
                        try {
                            fTaxAmt = Float.parseFloat(hashMap2.get(Key_ItemTaxAmount));
                        } catch (NumberFormatException e) {
                        }
                        fTotalItemTaxAmount = fTotalItemTaxAmount + fTaxAmt;
                        float fHTaxAmt = fTaxAmt / 2;
                        float fItemSalerate = 0;
                        try {
                            fItemSalerate = Float.parseFloat(hashMap2.get(Product_List.Key_Sale_rate));
                        } catch (NumberFormatException e) {
                        }

                        float fRate = 0;
                        fRate = fItemSalerate + (fItemSalerate * fTPer / 100);

                        String cGST = hashMap2.get(Key_CGSTAcountID);
                        String sGST = hashMap2.get(Key_SGSTAcountID);
                        String iGST = "" + hashMap2.get(Key_IGSTAcountID);
                        // When the line has a non-empty IGST account id, it replaces both the CGST
                        // and the SGST id. The SGST-side value is what the AddTaxAccountId list
                        // carries.
                        if (!iGST.equals("") && !iGST.toLowerCase().equals("null")) {
                            cGST = iGST;
                            sGST = iGST;
                        }
                        // The first line starts each list and later lines append "#" plus their
                        // value, so two lines with ids 11 and 12 give ProductId "11#12". Every
                        // list keeps the same item order, so the service can pair values by
                        // position.
                        if (j == 0) {
                            sSrNos = k + "";
                            sProductId = hashMap2.get(Product_List.Key_ProductId);
                            sSale_rate = hashMap2.get(Product_List.Key_Sale_rate);
                            sAmount = hashMap2.get(Key_Amount);
                            sItemNetAmount = hashMap2.get(Key_NetAmount);
                            sQty = hashMap2.get(Key_Qty);
                            sItemAfterTaxAmount = hashMap2.get(Key_ItemAfterTaxAmount);
                            sTax_mstid = hashMap2.get(Product_List.Key_Tax_mstid);
                            sTaxGroupId = hashMap2.get(Product_List.Key_TaxGroupId);
                            sItemTaxPer = df.format(fTPer);
                            sItemTaxAmount = df.format(fTaxAmt);
                            sTaxPer = df.format(fHTaxPer);
                            sTaxAmount = df.format(fHTaxAmt);
                            sTaxableRate = df.format(fRate);
                            sAdditionalPer = hashMap2.get(Product_List.Key_AdditionalPer);

                            sunt_id = hashMap2.get(Product_List.Key_unt_id);
                            sConversionUnit = hashMap2.get(Product_List.Key_ConversionUnit);
                            sConRatio = hashMap2.get(Product_List.Key_ConRatio);
                            sSalePrchAccountId = sSalesAccountID;
                            sAddTaxAmount = df.format(fAddTaxAmount);
                            sIGSTAcountId = sGST;
                            sparentid = "0";
                            sCGSTAcountId = cGST;

                        } else {
                            sSrNos = sSrNos + "#" + k;
                            sparentid = sparentid + "#0";
                            sProductId = sProductId + "#" + hashMap2.get(Product_List.Key_ProductId);
                            sSale_rate = sSale_rate + "#" + hashMap2.get(Product_List.Key_Sale_rate);
                            sAmount = sAmount + "#" + hashMap2.get(Key_Amount);
                            sItemNetAmount = sItemNetAmount + "#" + hashMap2.get(Key_NetAmount);
                            sQty = sQty + "#" + hashMap2.get(Key_Qty);
                            sItemAfterTaxAmount = sItemAfterTaxAmount + "#" + hashMap2.get(Key_ItemAfterTaxAmount);
                            sTax_mstid = sTax_mstid + "#" + hashMap2.get(Product_List.Key_Tax_mstid);
                            sTaxGroupId = sTaxGroupId + "#" + hashMap2.get(Product_List.Key_TaxGroupId);
                            sItemTaxPer = sItemTaxPer + "#" + df.format(fTPer);
                            sItemTaxAmount = sItemTaxAmount + "#" + df.format(fTaxAmt);
                            sTaxPer = sTaxPer + "#" + df.format(fHTaxPer);
                            sTaxAmount = sTaxAmount + "#" + df.format(fHTaxAmt);
                            sTaxableRate = sTaxableRate + "#" + df.format(fRate);
                            sAdditionalPer = sAdditionalPer + "#" + hashMap2.get(Product_List.Key_AdditionalPer);

                            sunt_id = sunt_id + "#" + hashMap2.get(Product_List.Key_unt_id);
                            sConversionUnit = sConversionUnit + "#" + hashMap2.get(Product_List.Key_ConversionUnit);
                            sConRatio = sConRatio + "#" + hashMap2.get(Product_List.Key_ConRatio);
                            sSalePrchAccountId = sSalePrchAccountId + "#" + sSalesAccountID;
                            sAddTaxAmount = sAddTaxAmount + "#" + df.format(fAddTaxAmount);
                            sIGSTAcountId = sIGSTAcountId + "#" + sGST;
                            sCGSTAcountId = sCGSTAcountId + "#" + cGST;
                        }


                    }

                    //======================ITEM==================
                    List nameValuePairs2 = new ArrayList();
                    nameValuePairs2.add(OB.SetData("T_id", sTID));
                    nameValuePairs2.add(OB.SetData("Ref", sRef));
                    nameValuePairs2.add(OB.SetData("Item_ParentId", sparentid));
                    nameValuePairs2.add(OB.SetData("ProductId", sProductId));
                    nameValuePairs2.add(OB.SetData("Rate", sSale_rate));
                    nameValuePairs2.add(OB.SetData("Tax_mstid", sTax_mstid));
                    nameValuePairs2.add(OB.SetData("TaxGroupId", sTaxGroupId));
                    nameValuePairs2.add(OB.SetData("ItemAccountId", sSalePrchAccountId));

                    nameValuePairs2.add(OB.SetData("TaxAccountId", sCGSTAcountId));
                    nameValuePairs2.add(OB.SetData("AddTaxAccountId", sIGSTAcountId));
                    nameValuePairs2.add(OB.SetData("TaxPer", sTaxPer));
                    // The halved percentage is sent under TaxPer, TaxPer1 and TaxPer2 alike.
                    nameValuePairs2.add(OB.SetData("TaxPer1", sTaxPer));
                    nameValuePairs2.add(OB.SetData("TaxPer2", sTaxPer));
                    nameValuePairs2.add(OB.SetData("TaxAmount", sTaxAmount));
                    nameValuePairs2.add(OB.SetData("AdditionalPer", sAdditionalPer));
                    nameValuePairs2.add(OB.SetData("AddTaxAmount", sAddTaxAmount));
                    nameValuePairs2.add(OB.SetData("ITMTaxableAmount", sItemAfterTaxAmount));
                    Log.e("ITMTaxableAmount", "=" + sItemAfterTaxAmount);
                    nameValuePairs2.add(OB.SetData("ITMTaxAmount", sItemTaxAmount));
                    Log.e("ITMTaxAmount", "=" + sItemTaxAmount);
                    nameValuePairs2.add(OB.SetData("TaxableRate", sTaxableRate));
                    nameValuePairs2.add(OB.SetData("SalePrchAccountIdList", sSalesAccountID));
                    nameValuePairs2.add(OB.SetData("ProductTotalAmountList", df.format(fItemTotalAmount)));
                    nameValuePairs2.add(OB.SetData("InvoiceId", sInvoiceId));
                    nameValuePairs2.add(OB.SetData("SalePrchAccountId", sSalesAccountID));
                    nameValuePairs2.add(OB.SetData("unt_id", sunt_id));

                    nameValuePairs2.add(OB.SetData("ConversionUnit", sConversionUnit));
                    nameValuePairs2.add(OB.SetData("ConRatio", sConRatio));
                    // UFO fields are numbered from 1 in UFO_All_Array order: UfoName1/UfoData1
                    // carry the first field's FieldName and its Value as last copied by
                    // callCalculation.
                    int k1 = 0;
                    for (int l = 0; l < UFO_All_Array.size(); l++) {
                        HashMap<String, String> ufoRow = UFO_All_Array.get(l);
                        k1 = k1 + 1;
                        String oFiledName = "UfoName" + k1;
                        String oMyValueName = "UfoData" + k1;
                        nameValuePairs2.add(OB.SetData(oFiledName, ufoRow.get(Key_FieldName)));
                        nameValuePairs2.add(OB.SetData(oMyValueName, ufoRow.get(Key_My_Value)));
                    }
                    nameValuePairs2.add(OB.SetData("ConQty", sQty));
                    nameValuePairs2.add(OB.SetData("Quantity", sQty));
                    nameValuePairs2.add(OB.SetData("Amount", sAmount));

                    nameValuePairs2.add(OB.SetData("BroAccountId", "0"));
                    nameValuePairs2.add(OB.SetData("CommProductId", "0"));
                    // Cash sends the branch's DefaultCashAccount as AccountId and debit sends the
                    // chosen customer. Any other value adds no AccountId pair at all; the customer
                    // still goes in dispacid.
                    nameValuePairs2.add(OB.SetData("Tr_type", sCashDebit));
                    if (sCashDebit.toLowerCase().equals("cash")) {
                        nameValuePairs2.add(OB.SetData("AccountId", MySession.getBranchSetupResultKey(getApplicationContext(), "DefaultCashAccount")));
                    } else if (sCashDebit.toLowerCase().equals("debit")) {
                        nameValuePairs2.add(OB.SetData("AccountId", sAccountId));
                    }
                    // TaxableAmount is the sum of the lines' NetAmount (amount plus charge share),
                    // while TotalAmount, FTotalAmount, BCAmount and CAmount all carry the rounded
                    // grand total from addField.
                    nameValuePairs2.add(OB.SetData("TaxableAmount", df.format(fTotalItemNetAmount)));
                    nameValuePairs2.add(OB.SetData("FTotalAmount", df.format(fGrandTotalAmount)));
                    nameValuePairs2.add(OB.SetData("TotalAmount", df.format(fGrandTotalAmount)));
                    nameValuePairs2.add(OB.SetData("ProductTotalAmount", df.format(fItemTotalAmount)));
                    nameValuePairs2.add(OB.SetData("dispacid", sAccountId));

                    nameValuePairs2.add(OB.SetData("IGSTAccountId", "0"));
                    nameValuePairs2.add(OB.SetData("RoundOff", "0"));
                    nameValuePairs2.add(OB.SetData("RoundAmt", strRoundOff));

                    nameValuePairs2.add(OB.SetData("FAmount", "0"));
                    nameValuePairs2.add(OB.SetData("FRate", "0"));

                    nameValuePairs2.add(OB.SetData("Discrate", "0"));

                    nameValuePairs2.add(OB.SetData("Discount1", "0"));
                    nameValuePairs2.add(OB.SetData("Discount2", "0"));
                    nameValuePairs2.add(OB.SetData("Discrate2", "0"));

                    nameValuePairs2.add(OB.SetData("Height", "0"));
                    nameValuePairs2.add(OB.SetData("Width", "0"));
                    nameValuePairs2.add(OB.SetData("SqFt", "0"));
                    nameValuePairs2.add(OB.SetData("Piece", "0"));
                    nameValuePairs2.add(OB.SetData("DescriptionId", "0"));
                    nameValuePairs2.add(OB.SetData("CalculationRatio", "0"));
                    nameValuePairs2.add(OB.SetData("Color", ""));
                    nameValuePairs2.add(OB.SetData("DiscType", "0"));
                    nameValuePairs2.add(OB.SetData("NetRate", "0"));
                    nameValuePairs2.add(OB.SetData("ChargedQty", "0"));
                    nameValuePairs2.add(OB.SetData("DGCharge", "0"));
                    nameValuePairs2.add(OB.SetData("BrokerageRate", "0"));
                    nameValuePairs2.add(OB.SetData("BrokerageAmount", "0"));
                    nameValuePairs2.add(OB.SetData("ExtraId", "0"));
                    nameValuePairs2.add(OB.SetData("SizeId", "0"));
                    nameValuePairs2.add(OB.SetData("ThiknessId", "0"));
                    nameValuePairs2.add(OB.SetData("DesignId", "0"));
                    nameValuePairs2.add(OB.SetData("HasLocation", ""));
                    nameValuePairs2.add(OB.SetData("HasThickness", ""));
                    nameValuePairs2.add(OB.SetData("HasSize", ""));
                    nameValuePairs2.add(OB.SetData("HasDesc", ""));
                    nameValuePairs2.add(OB.SetData("HasDesign", ""));
                    nameValuePairs2.add(OB.SetData("HasRateThickness", ""));
                    nameValuePairs2.add(OB.SetData("HasRateSize", ""));
                    nameValuePairs2.add(OB.SetData("HasRateDesign", ""));
                    nameValuePairs2.add(OB.SetData("FormulaId", "0"));
                    nameValuePairs2.add(OB.SetData("FormulaExpr", ""));
                    nameValuePairs2.add(OB.SetData("ThiknessNum", "0"));
                    nameValuePairs2.add(OB.SetData("FeetX", "0"));
                    nameValuePairs2.add(OB.SetData("FeetY", "0"));
                    nameValuePairs2.add(OB.SetData("MeterX", "0"));
                    nameValuePairs2.add(OB.SetData("MeterY", "0"));
                    nameValuePairs2.add(OB.SetData("InchesX", "0"));
                    nameValuePairs2.add(OB.SetData("InchesY", "0"));
                    nameValuePairs2.add(OB.SetData("MMX", "0"));
                    nameValuePairs2.add(OB.SetData("MMY", "0"));
                    nameValuePairs2.add(OB.SetData("MML", "0"));
                    nameValuePairs2.add(OB.SetData("MeterL", "0"));
                    nameValuePairs2.add(OB.SetData("InchesL", "0"));
                    nameValuePairs2.add(OB.SetData("FeetL", "0"));
                    nameValuePairs2.add(OB.SetData("LocationId", "0"));
                    nameValuePairs2.add(OB.SetData("OppLocationId", "0"));
                    nameValuePairs2.add(OB.SetData("HWReq", "False"));
                    nameValuePairs2.add(OB.SetData("Qty2", "0"));
                    nameValuePairs2.add(OB.SetData("ProductRate", "0"));
                    nameValuePairs2.add(OB.SetData("SrNoReq", "False"));
                    nameValuePairs2.add(OB.SetData("SeleSrNo", ""));
                    nameValuePairs2.add(OB.SetData("SeleAllSrNo", ""));
                    nameValuePairs2.add(OB.SetData("SrGUID", ""));
                    nameValuePairs2.add(OB.SetData("ExAmount", "0"));
                    nameValuePairs2.add(OB.SetData("ETax", "0"));
                    nameValuePairs2.add(OB.SetData("EAddTax", "0"));
                    nameValuePairs2.add(OB.SetData("PartyCodeName", ""));
                    nameValuePairs2.add(OB.SetData("PartyCodeId", "0"));
                    nameValuePairs2.add(OB.SetData("Uniq_ID", "0"));
                    nameValuePairs2.add(OB.SetData("IGSRNO", sSrNos));
                    nameValuePairs2.add(OB.SetData("ISRNO", sSrNos));
                    nameValuePairs2.add(OB.SetData("FinishId", "0"));
                    nameValuePairs2.add(OB.SetData("QuantityInM", "0"));
                    nameValuePairs2.add(OB.SetData("RateInM", "0"));
                    nameValuePairs2.add(OB.SetData("BatchId", "0"));
                    nameValuePairs2.add(OB.SetData("BatchWise", "False"));
                    nameValuePairs2.add(OB.SetData("BatchNo", ""));
                    nameValuePairs2.add(OB.SetData("MfgDate", ""));
                    nameValuePairs2.add(OB.SetData("ExpDate", ""));
                    nameValuePairs2.add(OB.SetData("Detail", ""));
                    nameValuePairs2.add(OB.SetData("IsSkimProduct", "False"));
                    nameValuePairs2.add(OB.SetData("SkimGiven", "False"));
                    nameValuePairs2.add(OB.SetData("AdvtId", "0"));
                    nameValuePairs2.add(OB.SetData("EditionId", "0"));
                    nameValuePairs2.add(OB.SetData("PositionId", "0"));
                    nameValuePairs2.add(OB.SetData("Sharing", "0"));
                    nameValuePairs2.add(OB.SetData("EQuantity", "1"));

                    // Expense
                    //START EXPENSES

                    HashMap<String, String> mExpenseHashMap = null;
                    // Merges Field_Array column by column: for each key, the values of all rows
                    // are joined with "#" in row order, so rows named "Freight" and "CGST" give
                    // Exp_Name "Freight#CGST". Rows built by ExpenseAsync share the same keys, so
                    // positions line up. With no rows the map stays empty and each get below
                    // yields null.
                    try {
                        mExpenseHashMap = new HashMap<>();

                        for (int i = 0; i < Field_Array.size(); i++) {
                            HashMap<String, String> expenses = Field_Array.get(i);
                            for (Map.Entry<String, String> entry : expenses.entrySet()) {
                                String key = entry.getKey();
                                String oldValue = "" + mExpenseHashMap.get(key);
                                if (i == 0) {
                                    mExpenseHashMap.put(key, entry.getValue());
                                } else {
                                    mExpenseHashMap.put(key, oldValue + "#" + entry.getValue());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("E", "-" + e.toString());
                    }

                    // The new balance is the grand total plus the signed closing balance, and each
                    // value is labelled Cr when negative and Db otherwise, keeping its minus sign.
                    // A closing balance of -250.5 and a total of 507 give PrevBal "-250.5 Cr",
                    // TranscationBal "507 Db" and CurrentBal "256.5 Db".
                    float fFinalBalance = (fGrandTotalAmount + fClosingBalanace);
                    if (fClosingBalanace < 0) {
                        nameValuePairs2.add(OB.SetData("PrevBal", df.format(fClosingBalanace) + " Cr"));
                    } else {
                        nameValuePairs2.add(OB.SetData("PrevBal", df.format(fClosingBalanace) + " Db"));
                    }
                    if (fGrandTotalAmount < 0) {
                        nameValuePairs2.add(OB.SetData("TranscationBal", df.format(fGrandTotalAmount) + " Cr"));
                    } else {
                        nameValuePairs2.add(OB.SetData("TranscationBal", df.format(fGrandTotalAmount) + " Db"));
                    }
                    if (fFinalBalance < 0) {
                        nameValuePairs2.add(OB.SetData("CurrentBal", df.format(fFinalBalance) + " Cr"));
                    } else {
                        nameValuePairs2.add(OB.SetData("CurrentBal", df.format(fFinalBalance) + " Db"));
                    }


                    nameValuePairs2.add(OB.SetData("UniqId", mExpenseHashMap.get(Key_UniqId)));
                    nameValuePairs2.add(OB.SetData("Exp_Name", mExpenseHashMap.get(Key_Exp_Name)));
                    nameValuePairs2.add(OB.SetData("Eff_Type", mExpenseHashMap.get(Key_Eff_Type)));
                    nameValuePairs2.add(OB.SetData("ExpAccountId", mExpenseHashMap.get(Key_ExpAccountId)));
                    nameValuePairs2.add(OB.SetData("EAmount", strEAmount));
                    nameValuePairs2.add(OB.SetData("ERate", mExpenseHashMap.get(Key_ERate)));
                    nameValuePairs2.add(OB.SetData("LRate", mExpenseHashMap.get(Key_LRate)));
                    nameValuePairs2.add(OB.SetData("LDisc", mExpenseHashMap.get(Key_LDisc)));
                    nameValuePairs2.add(OB.SetData("LRound", mExpenseHashMap.get(Key_LRound)));
                    nameValuePairs2.add(OB.SetData("BaseId", mExpenseHashMap.get(Key_BaseId)));
                    nameValuePairs2.add(OB.SetData("Eff_a_d", mExpenseHashMap.get(Key_Eff_a_d)));
                    nameValuePairs2.add(OB.SetData("Based_calc", mExpenseHashMap.get(Key_Based_calc)));
                    nameValuePairs2.add(OB.SetData("Based", mExpenseHashMap.get(Key_Based)));
                    nameValuePairs2.add(OB.SetData("ExpSaveColumnName", mExpenseHashMap.get(Key_ExpSaveColumnName)));
                    // TotalCGST and TotalSGST are each half of the summed line tax, TaxAmt is the
                    // full sum, and TotalIGST is sent as "0".
                    nameValuePairs2.add(OB.SetData("TotalCGST", df.format((fTotalItemTaxAmount / 2))));
                    nameValuePairs2.add(OB.SetData("TotalSGST", df.format((fTotalItemTaxAmount / 2))));
                    nameValuePairs2.add(OB.SetData("MannualChange", mExpenseHashMap.get(Key_MannualChange)));

                    nameValuePairs2.add(OB.SetData("TaxAmt", df.format((fTotalItemTaxAmount))));
                    nameValuePairs2.add(OB.SetData("TotalIGST", "0"));
                    //END EXPENSES

                    if (Vch_id.equals("13")) {
                        nameValuePairs2.add(OB.SetData("IsForSales", "true"));
                    } else {
                        nameValuePairs2.add(OB.SetData("IsForSales", "false"));
                    }
                    nameValuePairs2.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    nameValuePairs2.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    nameValuePairs2.add(OB.SetData("Vch_id", Vch_id));

                    if (MySession.isTFyrid(getApplicationContext())) {
                        nameValuePairs2.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    nameValuePairs2.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                    nameValuePairs2.add(OB.SetData("Order", ""));
                    nameValuePairs2.add(OB.SetData("O_date", ""));
                    nameValuePairs2.add(OB.SetData("Trans", ""));
                    nameValuePairs2.add(OB.SetData("Trno", ""));
                    nameValuePairs2.add(OB.SetData("Id", ""));
                    nameValuePairs2.add(OB.SetData("SrPrefix", ""));
                    nameValuePairs2.add(OB.SetData("SrSuffix", ""));
                    nameValuePairs2.add(OB.SetData("SrNum", ""));
                    nameValuePairs2.add(OB.SetData("IsUsed", ""));
                    nameValuePairs2.add(OB.SetData("SrGUIDF", ""));
                    nameValuePairs2.add(OB.SetData("SrRef", ""));
                    nameValuePairs2.add(OB.SetData("SrVch_id", ""));
                    nameValuePairs2.add(OB.SetData("SrProductId", ""));
                    nameValuePairs2.add(OB.SetData("UsedGUID", ""));
                    nameValuePairs2.add(OB.SetData("UsedRef", ""));
                    nameValuePairs2.add(OB.SetData("UsedVch_id", ""));
                    nameValuePairs2.add(OB.SetData("IssueDate", ""));
                    nameValuePairs2.add(OB.SetData("ProdGUID", ""));

                    nameValuePairs2.add(OB.SetData("IGST", "0"));
                    nameValuePairs2.add(OB.SetData("IGSTAmount", "0"));
                    nameValuePairs2.add(OB.SetData("ItemAmount", df.format(fItemTotalAmount)));
                    Log.e("ItemAmount", "=" + df.format(fItemTotalAmount));
                    nameValuePairs2.add(OB.SetData("TotalQuantity", df.format(fTotalItemQty)));
                    nameValuePairs2.add(OB.SetData("ModDate", ConvertDate.getCurrendDateYMD2()));

                    nameValuePairs2.add(OB.SetData("PChallanNo", ""));
                    nameValuePairs2.add(OB.SetData("PChallanDate", ""));
                    nameValuePairs2.add(OB.SetData("TotalColumnName", ""));
                    nameValuePairs2.add(OB.SetData("TotalColumnData", ""));
                    nameValuePairs2.add(OB.SetData("TotalQty2", "0"));
                    nameValuePairs2.add(OB.SetData("CommQty", "1"));
                    nameValuePairs2.add(OB.SetData("CommRate", "0"));
                    nameValuePairs2.add(OB.SetData("CommAmount", "0"));
                    nameValuePairs2.add(OB.SetData("CommRateOn", "Quantity"));
                    nameValuePairs2.add(OB.SetData("CommTotalAmt", "0"));
                    nameValuePairs2.add(OB.SetData("TotalCommision", "0"));
                    nameValuePairs2.add(OB.SetData("CommAccountId", "0"));
                    nameValuePairs2.add(OB.SetData("PriceId", "1"));
                    nameValuePairs2.add(OB.SetData("ChangedDate", ConvertDate.getCurrendDateYMD2()));

                    nameValuePairs2.add(OB.SetData("ContactId", "0"));
                    nameValuePairs2.add(OB.SetData("SupContactId", "0"));
                    nameValuePairs2.add(OB.SetData("Book_code", sBookCode));
                    nameValuePairs2.add(OB.SetData("QuotType", ""));

                    nameValuePairs2.add(OB.SetData("Vch_date", sOrderDate));
                    nameValuePairs2.add(OB.SetData("Vch_no", mVCHNo));
                    nameValuePairs2.add(OB.SetData("Vchtype", sInvoiceType));

                    nameValuePairs2.add(OB.SetData("EXRate", "0.0000"));
                    nameValuePairs2.add(OB.SetData("TransportId", sTransID));
                    nameValuePairs2.add(OB.SetData("Lr_no", sLRNo));
                    nameValuePairs2.add(OB.SetData("Lr_date", sLRDate));

                    nameValuePairs2.add(OB.SetData("RateId", "0"));

                    nameValuePairs2.add(OB.SetData("Docno", str_DocNo));
                    nameValuePairs2.add(OB.SetData("Docdate", sDocDate));
                    nameValuePairs2.add(OB.SetData("MistryId", "0"));
                    nameValuePairs2.add(OB.SetData("RepresentativeId", "0"));
                    nameValuePairs2.add(OB.SetData("SchemeId", ""));

                    nameValuePairs2.add(OB.SetData("BillTime", "2017-01-01 00:00:00"));
                    nameValuePairs2.add(OB.SetData("DispTime", "2017-01-01 00:00:00"));
                    nameValuePairs2.add(OB.SetData("BCAmount", df.format(fGrandTotalAmount)));
                    nameValuePairs2.add(OB.SetData("CAmount", df.format(fGrandTotalAmount)));
                    nameValuePairs2.add(OB.SetData("Narration", str_Note));
                    nameValuePairs2.add(OB.SetData("ImagePath", ""));
                    nameValuePairs2.add(OB.SetData("MobileDevice", GetDetails.getAllDetails()));
                    nameValuePairs2.add(OB.SetData("IsForLog", "true"));
                    LogHelper.e("Save Para", "-" + nameValuePairs2.toString());
                    // Joining the reply to "" turns a null into the text "null", so the
                    // contains("saved") test in onPostExecute does not throw.
                    Result = GetDataFromSVC.GetData(getApplicationContext(), "EN", nameValuePairs2.toString(), "storeSaveInvoice") + "";

                    Log.e("Save Result", "-" + Result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * A reply containing "saved" in any case counts as success; the saved id is the reply with
         * "#saved#" and line breaks removed, so "#saved#742\r\n" gives "742". Preview mode opens
         * the print view and closes this screen; otherwise SavedDialog, which cannot be dismissed
         * by touching outside it, shows the voucher number. Failures show the general error, or
         * the duplicate-number message when the check itself reported a clash.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isValidBillNo) {
                if (Result.toLowerCase().contains("saved")) {
                    String sSaveVchNo = Result.replaceAll("#saved#", "");
                    sSaveVchNo = sSaveVchNo.replaceAll("\n", "");
                    sSaveVchNo = sSaveVchNo.replaceAll("\r", "");
                    if (isPreview) {
                        TempData.setPrintData(sSaveVchNo, Pagename.getPageName(Vch_id), Pagename.getPageTitle(Vch_id), Vch_id);
                        MyIntent.Goto(Invoice_Page.this, PrintView_Activity.class);
                        finish();
                    } else {
                        SavedDialog dialog = new SavedDialog(Invoice_Page.this, sSaveVchNo, Vch_id);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.show();
                    }
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", Toast.LENGTH_LONG);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
                }
            } else if (isCheckFailed) {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "Bill number already exist, please enter different ", Toast.LENGTH_LONG);
            }
        }
    }
}
