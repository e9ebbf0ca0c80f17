package com.norvaro.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.norvaro.utils.CustomEditText;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher on the activity itself so every user-defined field created in
 * DataAsync.onPostExecute can share one listener; any edit in any of them reruns callCalculation,
 * which copies all their texts into UFO_All_Array for the next save.
 */
public class Invoice_Page_Back extends AppCompatActivity implements TextWatcher {

    /**
     * Layout containers looked up in onCreate; layUFOCenter and layUFOBottom receive the inflated
     * user-defined field rows, and layItems is shown or hidden by the items header tap and by
     * addField.
     */
    LinearLayout layUFOCenter, layAddItems, layUFOBottom, laySave, laySavePreview, layDoc;
    RelativeLayout layAccountName, layItemsTap, layItems, layDocDate, layTransporterName, layBillSpinner, layLRDate;
    TextView txtDate, txtDocDate, txtLRDate, txtAccountName, txtSalesAC, txtRateT, txtQtyT, txtAmountT, txtTaxTT, txtGst, txtAddress, txtRateTT, txtQtyTT, txtAmountTT, txtTransporterName, txtACClosing;
    /**
     * txtTax1 to txtTax15 are the labels of the fifteen expense slots, paired by number with
     * layTaxN and edTaxN.
     */
    TextView txtTotalAmount, txtTopTotal, txtTax1, txtTax2, txtTax3, txtTax4, txtTax5, txtTax6, txtTax7, txtTax8, txtTax9, txtTax10, txtTax11, txtTax12, txtTax13, txtTax14, txtTax15;
    ExpandableHeightListView listViewItem;
    ImageView imgRight;

    EditText edBillNo;
    Spinner spnBillNo;

    /**
     * Request codes tell onActivityResult which picker returned: the customer list, the product
     * list started by AddItemDialog, or the transporter list; they must stay distinct or a result
     * would reach the wrong branch.
     */
    int RequestCodeAccount = 1, RequestCodeProduct = 2, RequestCodeTransport = 3;
    /**
     * Dates are kept in year-month-day form from ConvertDate.getDateToYMD for sending, while the
     * TextViews show the day-month-year form; sDocDate stays empty until the document date picker
     * is used.
     */
    String sOrderDate = "", sDocDate = "";
    /**
     * Customer details filled by onActivityResult or EditAsync; an empty sAccountId means no
     * customer is chosen, and callSave then refuses to save.
     */
    String sAccountId = "", sAccountName = "", sAddress = "", scity = "", sMobile = "", sGSTNo = "";
    /**
     * Closing balance of the chosen customer, set by ClosingBalAsync.onPostExecute and left at 0
     * when the reply does not parse; SaveAsynTask adds it to the grand total to build the balance
     * fields.
     */
    float fClosingBalanace = 0;
    /**
     * Transporter chosen through the transporter picker or loaded by EditAsync; sTransID is sent
     * as TransportId on save.
     */
    String sTransName = "", sTransID = "", sTransMobile = "";
    /**
     * Voucher id sent with every service call and used as the key for voucher setup values and for
     * Pagename lookups.
     */
    String Vch_id = "13";
    LinearLayout layDate, layLRNoDate;
    /**
     * Each constant is both the JSON field name read from the storeGetExpListOnInvoice reply and
     * the key of the map stored in Field_Array, because ExpenseAsync copies jObj.getString(Key_X)
     * into map.put(Key_X); changing a value changes which JSON field is read.
     */
    public static String Key_UniqId = "UniqId", Key_Exp_Name = "Exp_Name", Key_Eff_Type = "Eff_Type", Key_Eff_a_d = "Eff_a_d", Key_Based = "Based",
            Key_Based_calc = "Based_calc", Key_Rate = "Rate", Key_Calc_type = "Calc_type", Key_TaxType = "TaxType", Key_ExpAccountId = "AccountId",
            Key_ExpSaveColumnName = "SaveColumnName", Key_Position = "Position", Key_LRate = "LRate", Key_LDisc = "LDisc", Key_LRound = "LRound", Key_BaseId = "BaseId",
            Key_MannualChange = "MannualChange";
    /**
     * Formatted item totals written at the end of addField; only sTotalQty leaves the screen, as
     * TotalQuantity in SaveAsynTask.
     */
    String sTotalQty = "", sTotalAmount = "", sTotalRate = "";
    /**
     * Keys of rows from sqlspA_GetUFO; Key_My_Value is added on the client and holds the text last
     * typed into that field, kept current by callCalculation.
     */
    public static String Key_FieldName = "FieldName", Key_FieldType = "FieldType", Key_FieldTitle = "FieldTitle";
    public static String Key_My_Value = "Value";
    String sNarration = "";
    /**
     * UFO_Editext_Array and UFO_All_Array are parallel lists: DataAsync.onPostExecute appends to
     * both together, so index i of one matches index i of the other, which callCalculation and the
     * UfoName/UfoData numbering in SaveAsynTask depend on.
     */
    ArrayList<EditText> UFO_Editext_Array = new ArrayList<>();
    ArrayList<HashMap<String, String>> UFO_All_Array = new ArrayList<>();
    /**
     * Rows positioned "Only Equation" are collected here by DataAsync and get no input view.
     */
    ArrayList<HashMap<String, String>> UFO_Equation_Array = new ArrayList<>();
    /**
     * Rows from storeAutoVoucher giving a Vch_no per Book_code; setBillNo searches this list to
     * fill the bill number.
     */
    ArrayList<HashMap<String, String>> BookNoArray = new ArrayList<>();
    /**
     * BookCodeArray holds sqlspA_BookCodeList rows and BookCodeNameArray their Book_code values in
     * the same order, which is also the spinner order, so a spinner position indexes the name list
     * directly.
     */
    ArrayList<HashMap<String, String>> BookCodeArray = new ArrayList<>();
    ArrayList<String> BookCodeNameArray = new ArrayList<String>();
    /**
     * InvoiceTypeArray backs spnInvoiceType and is indexed by the selected position in callSave;
     * TaxTypeNameArray holds Inv_Name values in TaxTypeArray order for spnTaxType; CashDebitArray
     * backs spnCaseDebit.
     */
    ArrayList<String> InvoiceTypeArray = new ArrayList<>();
    ArrayList<String> TaxTypeNameArray = new ArrayList<String>();
    ArrayList<String> CashDebitArray = new ArrayList<String>();
    /**
     * Keys of sqlspA_InvoiceList rows held in TaxTypeArray; setTaxType reads InvoiceId, AccountId
     * and AccountName from the selected row.
     */
    public static String Key_T_InvoiceId = "InvoiceId", Key_T_Inv_Name = "Inv_Name", Key_T_AccountId = "AccountId", Key_T_AccountName = "AccountName";
    public static String Key_T_AccountFixed = "AccountFixed", Key_T_ITaxType = "ITaxType", Key_T_IsSaleInvoice = "IsSaleInvoice", Key_T_IsMultiTax = "IsMultiTax";
    /**
     * TaxTypeArray is indexed by spnTaxType position; TaxGroupArray holds tax group master rows
     * with EffDate, TaxGroupId, TaxPer, AdditionalPer, IGST and Tax_mstid, loaded by DataAsync or,
     * when still empty, parsed from the session copy.
     */
    ArrayList<HashMap<String, String>> TaxTypeArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> TaxGroupArray = new ArrayList<>();
    /**
     * The TaxTypeArray row last chosen; ExpenseAsync sends its InvoiceId, so setTaxType assigns it
     * before starting that task.
     */
    HashMap<String, String> selectedTaxType = new HashMap<>();
    /**
     * Account id of the chosen tax type, sent once per line as ItemAccountId and as the
     * sale/purchase account lists on save.
     */
    String sSalesAccountID = "";

    /**
     * Fifteen fixed expense slots; addField fills them in order with the displayable expense rows,
     * so at most fifteen charges can be shown.
     */
    CustomEditText edTax1, edTax2, edTax3, edTax4, edTax5, edTax6, edTax7, edTax8, edTax9, edTax10, edTax11, edTax12, edTax13, edTax14, edTax15;
    LinearLayout layTax1, layTax2, layTax3, layTax4, layTax5, layTax6, layTax7, layTax8, layTax9, layTax10, layTax11, layTax12, layTax13, layTax14, layTax15;
    /**
     * One map per invoice line with Product_List keys plus quantity, amount, share and tax values;
     * CalculateAsync and addField write computed values back into these same maps, and
     * SaveAsynTask reads them.
     */
    ArrayList<HashMap<String, String>> itemArray = new ArrayList<>();
    /**
     * Keys for values computed per line: Amount and ItemChargePer by CalculateAsync, and
     * NetAmount, ItemChargeAmount, ItemTaxAmount, ItemTaxPer and ItemAfterTaxAmount by addField.
     */
    public static String Key_Qty = "Qty", Key_Amount = "Amount", Key_NetAmount = "NetAmount", Key_ItemTaxAmount = "ItemTaxAmount", Key_ItemTaxPer = "ItemTaxPer", Key_ItemChargeAmount = "ItemChargeAmount",
            Key_ItemChargePer = "ItemChargePer", Key_ItemAfterTaxAmount = "ItemAfterTaxAmount";

    /**
     * Tax ledger ids copied onto every line by addField from the expense rows whose TaxType is
     * CGST, SGST or IGST.
     */
    public static String Key_SGSTAcountID = "SGSTAcountID", Key_IGSTAcountID = "IGSTAcountID", Key_CGSTAcountID = "CGSTAcountID";
    LinearLayout layTotalAmount;
    boolean isShowItem = false;
    /**
     * Pattern "##.##" keeps at most two decimals and drops trailing zeros, so 12.0f prints "12",
     * 12.5f prints "12.5" and 10.456f prints "10.46"; most stored amounts and the Tax_Array
     * percent strings go through it.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");
    /**
     * Flags from voucher setup read in onCreate, except isPreview, which the two save buttons set
     * to choose between the saved dialog and the print view.
     */
    boolean isPreview = false, isBookCodeRequired = false, isDoc = false, isTransName = false, isLRNoDate = false;
    /**
     * Static, so these outlive this instance; onCreate resets both to "0", a value other than "0"
     * in sTID makes onStart load that voucher for editing, and sRef goes out as Ref in several
     * service calls.
     */
    public static String sRef = "0", sTID = "0", Key_Vch_no = "Vch_no", Key_Book_code = "Book_code";
    /**
     * sLRDate is year-month-day from myDatePicker or the raw Lr_date from EditAsync; sBookCode is
     * the selected book and stays empty when books are not required.
     */
    String sLRNo = "", sLRDate = "", sBookCode = "";
    /**
     * Field_Array holds the expense rows for the selected tax type in reply order, and addField
     * depends on that order because everything before the first "tax" row is treated as a pre-tax
     * charge.
     */
    ArrayList<HashMap<String, String>> Field_Array = new ArrayList<>();
    /**
     * Maps an expense row's UniqId to the text the user typed into its slot; addField prefers it
     * over the row's Rate, and nothing here clears it.
     */
    HashMap<String, String> FieldData_Map = new HashMap<>();
    /**
     * Rebuilt by each CalculateAsync with three rows per line (CGST, SGST, IGST) holding TaxPer
     * and TaxAmount formatted by decimalFormat, which addField matches against percentage expense
     * rows.
     */
    ArrayList<HashMap<String, String>> Tax_Array = new ArrayList<>();
    /**
     * Holds "cash" or "debit" in whatever case it was set; SaveAsynTask lower-cases it to choose
     * which account becomes AccountId.
     */
    String sCashDebit = "";
    String sInvoiceId = "";
    /**
     * Result of the latest bill-number check; written from background threads by both
     * CheckBillNoAsync and SaveAsynTask and read by their onPostExecute methods.
     */
    boolean isValidBillNo = false;
    /**
     * Set by the list icon and cleared in onStart, so a voucher is loaded at most once per return
     * from the report list.
     */
    boolean isEdit = false;
    String sInvoiceType = "";
    /**
     * Rows loaded by EditAsync; the first supplies the header fields, and every row becomes a line
     * once the next ExpenseAsync finishes.
     */
    ArrayList<HashMap<String, String>> editArray = new ArrayList<>();
    /**
     * One-shot flag set near the end of EditAsync.onPostExecute; the next
     * ExpenseAsync.onPostExecute clears it and turns editArray into itemArray lines.
     */
    boolean isAddEditProduct = false;

    /**
     * Keys of Tax_Array rows; Key_TaxAmt is also put as "0" on every Field_Array row.
     */
    public static String Key_TaxPer = "TaxPer", Key_TaxAmt = "TaxAmt", Key_TaxAmount = "TaxAmount";
    public static String Key_EAmount = "EAmount", Key_ERate = "ERate";
    public static String Key_PreEquation = "PreEquation";

    /**
     * Together these allow at most one CheckBillNoAsync at a time: a change during a check only
     * marks it pending, and the finishing check starts one more with the latest text.
     */
    boolean isCheckPanding = false, isCheckProgress = false;
    /**
     * Filled by addField and sent on save: strRoundOff as RoundAmt, strEAmount as the '#'-joined
     * per-expense amounts, strCGST and strSGST as the last CGST and SGST amounts.
     */
    String strRoundOff = "", strEAmount = "", strCGST = "", strSGST = "";
    /**
     * False while addField rewrites the expense slots, so their watchers ignore those programmatic
     * setText calls; addField sets it true again at its end.
     */
    boolean isOnChange = false;
    /**
     * Totals from addField: fItemTotalAmount starts as the sum of line amounts and then has every
     * expense added or subtracted, fItemTotalNetAmount sums lines plus allocated pre-tax charges,
     * and fGrandTotalAmount is the rounded final total.
     */
    float fGrandTotalAmount = 0, fItemTotalNetAmount = 0, fItemTotalAmount = 0;

    /**
     * Time of the latest user edit in an expense slot; onChangeText compares it with the current
     * time to wait for a pause.
     */
    long lastMili = 0;
    /**
     * True while one delayed recheck is queued in onChangeText, so further keystrokes do not queue
     * more.
     */
    boolean isRunHandler = false;
    /**
     * Every watcher getTextWatcher creates is recorded against its field so addField can detach
     * all of them before adding fresh ones; without this each recalculation would stack another
     * watcher on the same slot.
     */
    HashMap<EditText, TextWatcher> expenseWatchers = new HashMap<>();

    /**
     * Reads voucher setup, looks up views, hides every expense slot until addField fills them,
     * wires the listeners and then starts DataAsync; the static ids are reset here so a fresh
     * screen always begins as a new voucher.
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
            public void onClick(View v) {
                finish();
            }
        });
        imgRight = findViewById(R.id.imgRight);
        imgRight.setPadding(2, 2, 2, 2);
        imgRight.setImageResource(R.drawable.list_icon_yellow);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that the user went to the report list, so onStart loads a voucher when
                // this screen comes back with sTID set to something other than "0".
                isEdit = true;
                Intent intent = new Intent(Invoice_Page_Back.this, Invoice_Report_List.class);
                intent.putExtra("PN", Pagename.getPageName(Vch_id));
                intent.putExtra("NM", Pagename.getPageTitle(Vch_id));
                startActivity(intent);
            }
        });
        // sTID and sRef are static and may still hold an earlier voucher's ids, so they are
        // cleared before any task reads them.
        sTID = "0";
        sRef = "0";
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

        // Cash is position 0 and Debit position 1; the setup branch below selects by these
        // positions and EditAsync by these exact names.
        CashDebitArray.add("Cash");
        CashDebitArray.add("Debit");
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, R.layout.spinner_text, CashDebitArray);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCaseDebit.setAdapter(dataAdapter1);

        // Concatenating "" turns a null setup value into the text "null", so the toLowerCase calls
        // below cannot fail on null. Example: "Debit" selects position 1, while a missing value
        // falls to the else branch, which sets "cash" and leaves the spinner on its first entry,
        // also Cash.
        String sCrdb = MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "crdb") + "";

        if (sCrdb.toLowerCase().equals("cash")) {
            sCashDebit = sCrdb;
            spnCaseDebit.setSelection(0, true);
        } else if (sCrdb.toLowerCase().equals("debit")) {
            sCashDebit = sCrdb;
            spnCaseDebit.setSelection(1, true);
        } else {
            sCashDebit = "cash";
        }


        // Every selection, including one caused by setSelection, stores the lower-cased entry, so
        // sCashDebit becomes "cash" or "debit".
        spnCaseDebit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sCashDebit = CashDebitArray.get(position).toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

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

        // The slots stay hidden until addField decides which expense rows to show.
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
        // Each task field gets an instance that is never run, so the cancel checks in the call
        // methods and onDestroy never see null; the call methods replace them with fresh tasks,
        // since one AsyncTask can be executed only once.
        expenseAsync = new ExpenseAsync();
        calculateAsync = new CalculateAsync();
        closingBalAsync = new ClosingBalAsync();
        dataAsync = new DataAsync();
        checkBillNoAsync = new CheckBillNoAsync();
        // The order date is held twice, year-month-day for sending and day-month-year for display,
        // both from the same checked date.
        sOrderDate = ConvertDate.getDateToYMD(ConvertDate.isValidDate(getApplicationContext(), new Date(), ""));
        txtDate.setText(ConvertDate.getDateToDMY(ConvertDate.isValidDate(getApplicationContext(), new Date(), "")));
        layItems.setVisibility(View.GONE);
        // Each tap creates a new dialog and stores it in addItemDialog; its onCreate opens the
        // product list at once, and onActivityResult hands the picked product to whichever dialog
        // this field then holds.
        layAddItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemDialog = new AddItemDialog(Invoice_Page_Back.this);
                addItemDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                addItemDialog.setCanceledOnTouchOutside(true);
                addItemDialog.setCancelable(true);
                addItemDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                addItemDialog.show();
            }
        });

        // Placeholder for the save task, replaced by callSaveAsync before each run.
        saveAsynTask = new SaveAsynTask();
        txtTitle.setText(Pagename.getPageTitle(Vch_id));
        // The same picker serves the order date and the LR date; the Boolean chooses which string
        // field receives the result.
        layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtDate, false);
            }
        });

        layLRDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtLRDate, true);
            }
        });

        layDocDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePickerDoc(txtDocDate);
            }
        });
        // Sets static SaveAccount fields, then starts Clients_List for a result; the chosen
        // customer arrives in onActivityResult under RequestCodeAccount.
        layAccountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveAccount.sSelectedAccountName = "sundry debtors";
                SaveAccount.accountType = 1;
                SaveAccount.isAllAccount = false;
                Intent intent = new Intent(Invoice_Page_Back.this, Clients_List.class);
                startActivityForResult(intent, RequestCodeAccount);
            }
        });
        // Starts the transporter picker; its result sets sTransName, sTransID and sTransMobile in
        // onActivityResult.
        layTransporterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveAccount.sSelectedAccountName = "sundry debtors";
                SaveAccount.accountType = 1;

                Intent intent = new Intent(Invoice_Page_Back.this, Transporter_list_ecount.class);
                startActivityForResult(intent, RequestCodeTransport);
            }
        });
        // Toggles the item list by hand; addField later forces it visible whenever at least one
        // item exists.
        layItemsTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowItem) {
                    isShowItem = false;
                    layItems.setVisibility(View.GONE);
                } else {
                    isShowItem = true;
                    layItems.setVisibility(View.VISIBLE);
                }
            }
        });

        // Both save buttons share callSave and differ only in isPreview, which
        // SaveAsynTask.onPostExecute reads after a successful save.
        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Selecting a book stores its name and refills the bill number from BookNoArray, which in
        // turn starts a bill-number check through edBillNo's watcher.
        spnBillNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sBookCode = BookCodeNameArray.get(position);
                setBillNo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Fires for every change, including setText from setBillNo; callCheckBillNo merges rapid
        // changes so at most one check runs at once.
        edBillNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                callCheckBillNo();
            }
        });

        // Setup values get "" appended so null reads as "null". Book code and document number are
        // enabled by any value containing "true" or "1", transport and LR details only by "true",
        // so a value of "1" shows the document section but not the transporter.
        String sDocSetting = MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "docno") + "";
        String sBookCodeSetting = MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "bookcode") + "";
        MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "ShowAmount");
        String sTransSetting = MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "transdetail") + "";
        String sLrSetting = MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "LrDetail") + "";

        if (sBookCodeSetting.toLowerCase().contains("true") || sBookCodeSetting.toLowerCase().contains("1")) {
            isBookCodeRequired = true;
            layBillSpinner.setVisibility(View.VISIBLE);
        } else {
            isBookCodeRequired = false;
            layBillSpinner.setVisibility(View.GONE);
        }

        if (sDocSetting.toLowerCase().contains("true") || sDocSetting.toLowerCase().contains("1")) {
            isDoc = true;
            layDoc.setVisibility(View.VISIBLE);
        } else {
            isDoc = false;
            layDoc.setVisibility(View.GONE);
        }

        if (sTransSetting.toLowerCase().contains("true")) {
            isTransName = true;
        } else {
            isTransName = false;
        }

        if (sLrSetting.toLowerCase().contains("true")) {
            isLRNoDate = true;
        } else {
            isLRNoDate = false;
        }

        // Choosing a tax type reloads the expense rows for it; setting the adapter in DataAsync
        // normally reports position 0 here, which is how the first expense list gets loaded.
        spnTaxType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setTaxType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The invoice types and visibility flags are in place before DataAsync starts, and focus
        // is parked on the edTemp field before loading begins.
        setFirstData();
        setVisibility();

        EditText edTemp = findViewById(R.id.edTemp);
        edTemp.requestFocus();
        callData();
    }

    /**
     * Loads the voucher only when the static sTID is not "0" and the list icon set isEdit; isEdit
     * is cleared first so later restarts do not reload, and the list icon is hidden while editing.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!sTID.equals("0")) {
            if (isEdit) {
                isEdit = false;
                imgRight.setVisibility(View.GONE);
                new EditAsync().execute();
            }
        }
    }

    /**
     * The three labels must match the vchtype values EditAsync compares against, since it selects
     * the spinner by exact string equality.
     */
    public void setFirstData() {
        InvoiceTypeArray.add("Tax Invoice");
        InvoiceTypeArray.add("Bill Of Supply");
        InvoiceTypeArray.add("Other");

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, R.layout.spinner_text, InvoiceTypeArray);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnInvoiceType.setAdapter(dataAdapter1);
    }

    TextView txtSalesAC;
    LinearLayout laySalesAC;
    Spinner spnInvoiceType, spnTaxType, spnCaseDebit;
    AddItemDialog addItemDialog;

    /**
     * position must be a valid index into TaxTypeArray, as spnTaxType is built from
     * TaxTypeNameArray in the same order. A missing AccountName reads as "null" after
     * concatenation and hides the sales account row. The method ends by reloading expenses, so
     * sInvoiceId and selectedTaxType are set first.
     */
    public void setTaxType(int position) {
        selectedTaxType = TaxTypeArray.get(position);
        String sAccountName = selectedTaxType.get(Key_T_AccountName) + "";
        sSalesAccountID = selectedTaxType.get(Key_T_AccountId);
        sInvoiceId = selectedTaxType.get(Key_T_InvoiceId);

        if (!sAccountName.equals("") && !sAccountName.equals("null")) {
            laySalesAC.setVisibility(View.VISIBLE);
            txtSalesAC.setText(sAccountName);
        } else {
            laySalesAC.setVisibility(View.GONE);
        }
        callExpenseAsync();
    }

    /**
     * Finds the first BookNoArray row whose Book_code equals sBookCode and shows its Vch_no, or
     * "0" when none matches. Example: sBookCode "A" with a row {Book_code "A", Vch_no "15"} shows
     * "15". The setText also starts a bill-number check.
     */
    public void setBillNo() {
        String sVch_no = "0";

        for (int i = 0; i < BookNoArray.size(); i++) {
            if (BookNoArray.get(i).get(Key_Book_code).equals(sBookCode)) {
                sVch_no = BookNoArray.get(i).get(Key_Vch_no);
                break;
            }
        }
        edBillNo.setText(sVch_no);
    }

    /**
     * Rate and amount columns are always shown; the transporter and LR sections follow the setup
     * flags. addField calls this again after each recalculation.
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

    AppCompatEditText edLRNo, edNarration, edDocNo;

    /**
     * Reads the spinner and text values the save needs, then requires a customer and at least one
     * item; the bill number itself is validated inside SaveAsynTask, not here.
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
     * Each request code is handled only with RESULT_OK, so a cancelled picker leaves the current
     * values untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestCodeAccount) {
            if (resultCode == RESULT_OK) {
                // The extras after the first two get "" appended, so a missing value becomes
                // "null" and is treated below like an empty one.
                sAccountId = data.getStringExtra(Clients_List.Key_AccountId);
                sAccountName = data.getStringExtra(Clients_List.Key_AccountName);
                sGSTNo = data.getStringExtra(Clients_List.Key_GSTNO) + "";
                sAddress = data.getStringExtra(Clients_List.Key_Address) + "";
                scity = data.getStringExtra(Clients_List.Key_city) + "";
                sMobile = data.getStringExtra(Clients_List.Key_Mobile) + "";
                txtAccountName.setText(sAccountName);
                // Builds the contact line: with GST "G1" and mobile "M1" it reads "GSTNo.: G1,
                // Mobile: M1", with no mobile it is just the GST number, and with neither the line
                // is hidden.
                String sTemp = "" + sGSTNo;
                if (!sMobile.equals("") && !sMobile.toLowerCase().equals("null")) {
                    if (!sTemp.equals("") && !sTemp.toLowerCase().equals("null")) {
                        sTemp = "GSTNo.: " + sTemp + ",  Mobile: " + sMobile;
                    } else {
                        sTemp = "Mobile: " + sMobile;
                    }
                }
                if (!sTemp.equals("") && !sTemp.toLowerCase().equals("null")) {
                    txtGst.setText(sTemp);
                    txtGst.setVisibility(View.VISIBLE);
                } else {
                    txtGst.setVisibility(View.GONE);
                }

                // Appends the city unless the address already contains it, ignoring case. Example:
                // address "Main Rd" and city "Town" give "Main Rd, Town"; "Main Rd, Town" stays as
                // it is; an empty or "null" address shows only the city.
                sTemp = "" + sAddress;
                if (!scity.equals("") && !scity.toLowerCase().equals("null")) {
                    if (!sTemp.toLowerCase().contains(scity.toLowerCase())) {
                        if (!sTemp.equals("") && !sTemp.toLowerCase().equals("null")) {
                            sTemp = sTemp + ", " + scity;
                        } else {
                            sTemp = scity;
                        }
                    }
                }
                if (!sTemp.equals("") && !sTemp.toLowerCase().equals("null")) {
                    txtAddress.setText(sTemp);
                    txtAddress.setVisibility(View.VISIBLE);
                } else {
                    txtAddress.setVisibility(View.GONE);
                }
                // Refreshes the closing balance for the new customer; SaveAsynTask uses it for the
                // balance fields.
                callClosing();
            }
        } else if (requestCode == RequestCodeProduct) {
            if (resultCode == RESULT_OK) {
                // Forwards the picked product to the open AddItemDialog, which then resolves its
                // tax rates; this relies on the dialog that started the picker still being held in
                // addItemDialog.
                String sProductName = data.getStringExtra(Product_List.Key_ProductName);
                String sProductCode = data.getStringExtra(Product_List.Key_ProductCode);
                String sProductId = data.getStringExtra(Product_List.Key_ProductId);
                String sSale_rate = data.getStringExtra(Product_List.Key_Sale_rate);
                String sunt_id = data.getStringExtra(Product_List.Key_unt_id);
                String sTaxGroupIdTemp = data.getStringExtra(Product_List.Key_TaxGroupId);
                Log.e("sTaxGroupIdTemp", "-" + sTaxGroupIdTemp);
                String sConversionUnit = data.getStringExtra(Product_List.Key_ConversionUnit);
                String sConRatio = data.getStringExtra(Product_List.Key_ConRatio);

                addItemDialog.setProduct(sProductName, sProductCode, sProductId, sSale_rate, sunt_id,sTaxGroupIdTemp,sConversionUnit,sConRatio);
            }
        } else if (requestCode == RequestCodeTransport) {
            // Stores the chosen transporter; its id is sent as TransportId on save.
            if (resultCode == RESULT_OK) {
                sTransName = data.getStringExtra(Transporter_list_ecount.Key_TransportName);
                sTransID = data.getStringExtra(Transporter_list_ecount.Key_TransportId);
                sTransMobile = data.getStringExtra(Transporter_list_ecount.Key_Mobile);
                txtTransporterName.setText(sTransName);
            }
        }
    }

    /**
     * Shows a DatePicker in an AlertDialog; on Ok it formats the choice, checks it with
     * ConvertDate.isValidDate, stores year-month-day in sLRDate or sOrderDate and shows
     * day-month-year in txt.
     */
    public void myDatePicker(final TextView txt, final Boolean isLR) {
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

                // DatePicker months count from 0, hence month + 1: day 5 with month index 2 gives
                // a string starting "5-3-".
                String strDate = "" + day + "-" + (month + 1) + "-" + year;
                Date date = ConvertDate.getDateFromDMY(strDate);
                // An invalid date leaves both the stored string and the label unchanged and only
                // shows a toast.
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
     * Same flow as myDatePicker but always writes sDocDate.
     */
    public void myDatePickerDoc(final TextView txt) {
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

                String strDate = "" + day + "-" + (month + 1) + "-" + year;
                Date date = ConvertDate.getDateFromDMY(strDate);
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
     * poss must be a valid index; the recalculation rebuilds Tax_Array and all totals without the
     * removed line.
     */
    public void deleteItem(int poss) {
        itemArray.remove(poss);
        callCalculate();
    }

    /**
     * Cancels the six tracked tasks; cancel(true) may interrupt a running background call, and a
     * cancelled AsyncTask runs onCancelled instead of onPostExecute, so its UI updates are
     * skipped.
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

    ClosingBalAsync closingBalAsync;

    /**
     * Cancels any earlier run and starts a fresh task, since an AsyncTask instance can execute
     * only once; callData, callCalculate, callSaveAsync and callExpenseAsync follow the same
     * pattern.
     */
    public void callClosing() {
        if (!closingBalAsync.isCancelled()) {
            closingBalAsync.cancel(true);
        }
        closingBalAsync = new ClosingBalAsync();
        MyAsync.callAsync(closingBalAsync);
    }

    CheckBillNoAsync checkBillNoAsync;

    public void callCheckBillNo() {
        // When no check is running, start one and clear the pending mark; otherwise only remember
        // that the text changed again.
        if (!isCheckProgress) {   //  Not Progress Then Check Progress
            isCheckPanding = false;
            isCheckProgress = true;
            if (!checkBillNoAsync.isCancelled()) {
                checkBillNoAsync.cancel(true);
            }
            checkBillNoAsync = new CheckBillNoAsync();
            MyAsync.callAsync(checkBillNoAsync);
        } else {
            isCheckPanding = true;
        }
    }

    DataAsync dataAsync;

    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    CalculateAsync calculateAsync;

    public void callCalculate() {
        if (!calculateAsync.isCancelled()) {
            calculateAsync.cancel(true);
        }
        calculateAsync = new CalculateAsync();
        MyAsync.callAsync(calculateAsync);
    }

    SaveAsynTask saveAsynTask;

    public void callSaveAsync() {
        if (!saveAsynTask.isCancelled()) {
            saveAsynTask.cancel(true);
        }
        saveAsynTask = new SaveAsynTask();
        MyAsync.callAsync(saveAsynTask);
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();


        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    ExpenseAsync expenseAsync;

    public void callExpenseAsync() {
        if (!expenseAsync.isCancelled()) {
            expenseAsync.cancel(true);
        }
        expenseAsync = new ExpenseAsync();
        MyAsync.callAsync(expenseAsync);
    }

    /**
     * Rounds to two decimals by formatting with "##.##" and parsing back, so 10.456f becomes
     * 10.46f; when the formatted text is not a parseable float it returns 0.
     */
    public float floatFormat(float a) {
        DecimalFormat decimalFormat1 = new DecimalFormat("##.##");
        float b;

        try {
            b = Float.parseFloat(decimalFormat1.format(a));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            b = 0;
        }
        return b;
    }

    /**
     * Reads text written by decimalFormat back into a float with the same format; null or
     * unparsable text gives 0 instead of an exception.
     */
    private float parseFormatted(String s) {
        try {
            return decimalFormat.parse(s).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Loads the expense rows for the selected tax type into Field_Array, then recalculates; after
     * an edit load it also rebuilds the invoice lines from editArray.
     */
    private class ExpenseAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so the screen stays blocked until
            // onPostExecute dismisses it.
            pd = new ProgressDialog(Invoice_Page_Back.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Field_Array is replaced before the background call, so an addField run in the
            // meantime sees no expense rows.
            Field_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List callPara = new ArrayList<>();
                // InvoiceId comes from selectedTaxType, so setTaxType must have run first.
                callPara.add(OB.SetData("InvoiceId ", selectedTaxType.get(Key_T_InvoiceId)));
                callPara.add(OB.SetData("IsForSale ", "True"));
                callPara.add(OB.SetData("Ref ", sRef));
                callPara.add(OB.SetData("Vch_id ", Vch_id));

                // TFyrid is added only when the session has one; every service call in this class
                // follows this pattern before adding Fyrid.
                if (MySession.isTFyrid(getApplicationContext())) {
                    callPara.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                callPara.add(OB.SetData("Fyrid ", MySession.getFyrid(getApplicationContext())));
                Log.e("Tax Para", "-" + callPara.toString());
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", callPara.toString(), "storeGetExpListOnInvoice");
                Log.e("Tax Result", "-" + Result);
                try {
                    // Each ECOUNT row becomes one Field_Array map in reply order; getString throws
                    // for a missing field, which ends the loop in the inner catch and keeps the
                    // rows already added.
                    JSONObject eCountObj = new JSONObject(Result);
                    if (eCountObj.has("ECOUNT")) {
                        JSONArray ja_eCountData = eCountObj.getJSONArray("ECOUNT");
                        for (int i = 0; i < ja_eCountData.length(); i++) {
                            JSONObject jObj = ja_eCountData.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put(Key_UniqId, jObj.getString(Key_UniqId));
                            map.put(Key_Exp_Name, jObj.getString(Key_Exp_Name));
                            map.put(Key_Rate, jObj.getString(Key_Rate));
                            Log.e("Rate", "-" + jObj.getString(Key_Rate));
                            map.put(Key_Eff_Type, jObj.getString(Key_Eff_Type));
                            map.put(Key_Eff_a_d, jObj.getString(Key_Eff_a_d));
                            map.put(Key_Calc_type, jObj.getString(Key_Calc_type));
                            map.put(Key_Based, jObj.getString(Key_Based));
                            map.put(Key_Based_calc, jObj.getString(Key_Based_calc));
                            map.put(Key_TaxType, jObj.getString(Key_TaxType));
                            map.put(Key_ExpAccountId, jObj.getString(Key_ExpAccountId));

                            // EAmount starts at "0" and ERate copies Rate; the amounts actually
                            // sent come from strEAmount computed in addField.
                            map.put(Key_EAmount, "0");
                            map.put(Key_ERate, jObj.getString(Key_Rate));
                            map.put(Key_LRate, jObj.getString(Key_LRate));
                            map.put(Key_LDisc, jObj.getString(Key_LDisc));
                            map.put(Key_LRound, jObj.getString(Key_LRound));
                            map.put(Key_BaseId, jObj.getString(Key_BaseId));
                            map.put(Key_ExpSaveColumnName, jObj.getString(Key_ExpSaveColumnName));

                            // An empty or "null" MannualChange is stored as "false".
                            String sMannualChange = jObj.getString(Key_MannualChange) + "";
                            map.put(Key_MannualChange, jObj.getString(Key_MannualChange) + "");
                            if (sMannualChange.equals("") || sMannualChange.equals("null")) {
                                map.put(Key_MannualChange, "false");
                            }
                            map.put(Key_TaxAmt, "0");
                            Field_Array.add(map);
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
         * addField runs first so the totals reflect the new expense rows even with no lines; the
         * edit branch then adds lines and calls callCalculate, which runs addField again.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            addField();
            if (isAddEditProduct) {
                isAddEditProduct = false;
                String sTaxGroupIdTemp, sTaxPer, sAdditionalPer, sunt_id, sIGST, sTAX_mstid, sRate;
                // TaxGroupArray may still be empty if DataAsync's load failed, so the session copy
                // is parsed instead.
                if (TaxGroupArray.size() == 0) {
                    try {
                        String sAllCatData = MySession.getTaxGroupMaster(getApplicationContext());
                        TaxGroupArray = GetJsonData.getData(sAllCatData, "ECOUNT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each loaded row becomes a line with the same keys the Add button in
                // AddItemDialog produces; its Amount and tax fields start at "0" and are filled by
                // CalculateAsync and addField.
                for (int i = 0; i < editArray.size(); i++) {
                    HashMap<String, String> hashMap = editArray.get(i);

                    // The tax fields are reset per row, so a line whose group has no effective
                    // entry gets empty strings, which CalculateAsync parses as 0.
                    sTaxPer = "";
                    sAdditionalPer = "";
                    sIGST = "";
                    sTaxGroupIdTemp = "";
                    sTAX_mstid = "";
                    sunt_id = hashMap.get("unt_id");
                    String sTaxGroupId = hashMap.get("TaxGroupId");
                    String sConversionUnit = hashMap.get("ConversionUnit");
                    String sConRatio = hashMap.get("ConRatio");
                    String sToday = sOrderDate;
                    String sExpDate = "";
                    // Takes the first TaxGroupArray row of the line's group whose EffDate is on or
                    // before the order date; the loop breaks there, so with several effective rows
                    // the one earlier in the list wins regardless of which date is later.
                    for (int j = 0; j < TaxGroupArray.size(); j++) {
                        HashMap<String, String> mapTax = TaxGroupArray.get(j);
                        sExpDate = mapTax.get("EffDate");
                        String sTaxGroupIdTemp1 = mapTax.get("TaxGroupId");
                        Log.e("mmTaxGroupId", "mmTaxGroupId:-" + sTaxGroupIdTemp1);
                        Log.e("sTaxGroupIdTemp", "sTaxGroupIdTemp:-" + sTaxGroupIdTemp1);
                        if (sTaxGroupIdTemp1.equals(sTaxGroupId)) {
                            Date date1 = ConvertDate.getDateFromYMD(sExpDate);
                            Date date2 = ConvertDate.getDateFromYMD(sToday);
                            // Together the two tests accept an EffDate on or before the order
                            // date.
                            if (date1.equals(date2) || date1.getTime() <= date2.getTime()) {
                                sTaxPer = mapTax.get("TaxPer");
                                sAdditionalPer = mapTax.get("AdditionalPer");
                                sIGST = mapTax.get("IGST");
                                sTaxGroupIdTemp = mapTax.get("TaxGroupId");
                                sTAX_mstid = mapTax.get("Tax_mstid");
                                break;
                            }
                        }
                    }
                    HashMap<String, String> map = new HashMap<>();
                    sRate = hashMap.get("Rate");
                    map.put(Product_List.Key_ProductId, hashMap.get("ProductId"));
                    map.put(Product_List.Key_ProductName, hashMap.get("ProductName"));
                    // The product code is taken from the loaded row's CodeProductName field.
                    map.put(Product_List.Key_ProductCode, hashMap.get("CodeProductName"));
                    map.put(Product_List.Key_AdditionalPer, sAdditionalPer);
                    map.put(Product_List.Key_Tax_mstid, sTAX_mstid);
                    map.put(Product_List.Key_TaxGroupId, sTaxGroupIdTemp);
                    map.put(Product_List.Key_Sale_rate, sRate);
                    map.put(Product_List.Key_TaxPer, sTaxPer);
                    map.put(Product_List.Key_IGST, sIGST);
                    map.put(Product_List.Key_unt_id, sunt_id);

                    map.put(Product_List.Key_ConversionUnit, sConversionUnit);
                    map.put(Product_List.Key_ConRatio, sConRatio);
                    map.put(Key_Qty, hashMap.get("Quantity"));
                    map.put(Key_Amount, "0");
                    map.put(Key_ItemTaxAmount, "0");
                    map.put(Key_ItemTaxPer, "0");
                    itemArray.add(map);
                }
                // Recomputes amounts and taxes for the rebuilt lines; addField then shows them.
                callCalculate();
            }
        }
    }

    /**
     * Recomputes line amounts and per-line tax rows in the background, then redraws the totals
     * through addField.
     */
    private class CalculateAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Tax_Array is replaced before the background loops append to it, so addField never
            // mixes rows from two runs.
            Tax_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int i;
            float fTemp = 0;
            String sQty, sRate;
            Float fQty, fRate;
            // Amount is quantity × rate, with unparsable values counted as 0, and fTemp sums all
            // amounts. Example: quantity "2" at rate "50.5" stores Amount "101" and rate "50.5".
            for (i = 0; i < itemArray.size(); i++) {
                HashMap<String, String> hashMap = itemArray.get(i);
                sQty = hashMap.get(Key_Qty);
                sRate = hashMap.get(Product_List.Key_Sale_rate);

                try {
                    fQty = Float.parseFloat(sQty);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fQty = (float) 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    fQty = (float) 0;
                }
                try {
                    fRate = Float.parseFloat(sRate);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fRate = (float) 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    fRate = (float) 0;
                }
                Float fTotalA = fQty * fRate;
                fTemp = fTemp + fTotalA;
                hashMap.put(Key_Amount, decimalFormat.format(fTotalA));
                hashMap.put(Product_List.Key_Sale_rate, decimalFormat.format(fRate));
                itemArray.set(i, hashMap);
            }
            // The second pass gives each line its share of the total in percent and its three tax
            // rows.
            for (i = 0; i < itemArray.size(); i++) {
                HashMap<String, String> hashMap = itemArray.get(i);
                String sAmount = hashMap.get(Key_Amount);
                Float fAmount = Float.parseFloat(sAmount);

                // Share is amount × 100 ÷ total: lines of 100 and 300 get 25 and 75. addField uses
                // this share to spread the pre-tax charges over the lines.
                Float fPer = (fAmount * 100) / fTemp;
                hashMap.put(Key_ItemChargePer, decimalFormat.format(fPer));
                itemArray.set(i, hashMap);

                String sTaxPer = hashMap.get(Product_List.Key_TaxPer);
                String sAdditionalPer = hashMap.get(Product_List.Key_AdditionalPer);
                String sIGST = hashMap.get(Product_List.Key_IGST);
                Float fTaxPer, fAdditionalPer, fIGST;

                try {
                    fTaxPer = Float.parseFloat(sTaxPer);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fTaxPer = (float) 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    fTaxPer = (float) 0;
                }
                try {
                    fAdditionalPer = Float.parseFloat(sAdditionalPer);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fAdditionalPer = (float) 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    fAdditionalPer = (float) 0;
                }
                try {
                    fIGST = Float.parseFloat(sIGST);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fIGST = (float) 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    fIGST = (float) 0;
                }

                // Each rate applies to the line amount: with amount 100, TaxPer 9, AdditionalPer 9
                // and IGST 0 the rows are CGST 9, SGST 9 and IGST 0.
                Float fItemTaxCGST = (fAmount * fTaxPer) / 100;
                Float fItemTaxSGST = (fAmount * fAdditionalPer) / 100;
                Float fItemTaxIGST = (fAmount * fIGST) / 100;

                // Rows are tagged "CGST", "SGST" and "IGST"; addField matches these against an
                // expense row's TaxType ignoring case, and its rate against TaxPer as text.
                HashMap<String, String> map = new HashMap<>();
                map.put(Key_TaxType, "CGST");
                map.put(Key_TaxAmount, decimalFormat.format(fItemTaxCGST));
                map.put(Key_TaxPer, decimalFormat.format(fTaxPer));
                Tax_Array.add(map);
                map = new HashMap<>();
                map.put(Key_TaxType, "SGST");
                map.put(Key_TaxAmount, decimalFormat.format(fItemTaxSGST));
                map.put(Key_TaxPer, decimalFormat.format(fAdditionalPer));
                Tax_Array.add(map);
                map = new HashMap<>();
                map.put(Key_TaxType, "IGST");
                map.put(Key_TaxAmount, decimalFormat.format(fItemTaxIGST));
                map.put(Key_TaxPer, decimalFormat.format(fIGST));
                Tax_Array.add(map);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // After 500 ms addField runs on the main thread; runOnUiThread called from the main
            // thread runs the Runnable at once.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addField();
                        }
                    });
                }
            }, 500);
        }
    }

    /**
     * Dialog for adding one line: it opens the product list, looks up the product's effective tax
     * rates, shows the rate and amount as they are typed and appends a map to itemArray on Add. As
     * an inner class it reads and writes the activity's fields directly.
     */
    public class AddItemDialog extends Dialog {
        LinearLayout layAdd, layCancel;
        RelativeLayout layProductName;
        /**
         * The tax fields are set by TaxPerAsync; sFinalRate is set by callAmount and stays empty
         * while the rate is zero or missing, which blocks Add.
         */
        String sTax_mstid = "", sTaxGroupId = "", sTaxPer = "", sAdditionalPer = "", sIGST = "", sProductName = "", sProductCode = "", sProductId = "", sunt_id = "", sFinalRate = "";
        /**
         * sTaxGroupIdTemp is the product's tax group from the picker and is the key TaxPerAsync
         * searches for; sTaxGroupId is set only when an effective row is found.
         */
        String sTaxGroupIdTemp = "", sConversionUnit = "", sConRatio = "";
        TextInputLayout edLayRate;
        TextView txtDTitle, txtAmountD, txtTotalAmountD;
        TextView txtProductName;
        AppCompatEditText edQty, edRate;
        /**
         * Bound to R.id.chkTaxIncluded; when checked the typed rate is kept, when unchecked the
         * IGST part is taken out of it.
         */
        CheckBox chkTaxExcluded;
        public Context c;

        /**
         * Recomputes the stored rate and the amount shown whenever rate, quantity or the checkbox
         * changes, and after the tax lookup finishes.
         */
        public void callAmount() {
            Float fQty;
            Float fRate;
            Float fRateTT, fIGST;
            String sRate, sQty;
            try {
                sRate = edRate.getText().toString();
                fRate = Float.parseFloat(sRate);
            } catch (NumberFormatException e) {
                fRate = (float) 0;
            }
            try {
                fIGST = Float.parseFloat(sIGST);
            } catch (NumberFormatException e) {
                fIGST = (float) 0;
            }
            // Takes IGST out of a rate that includes it: rate 118 with IGST 18 gives 118 × 100 ÷
            // 118 = 100.
            fRateTT = fRate * 100;
            fRateTT = fRateTT / (fIGST + 100);

            Log.e("afterText", "=" + fRateTT);

            try {
                sQty = edQty.getText().toString();
                fQty = Float.parseFloat(sQty);
            } catch (Exception e) {
                sQty = "";
                fQty = (float) 0;
            }
            // Checked uses the entered rate as is, unchecked the IGST-removed rate. Example with
            // rate 118, IGST 18 and quantity 2: checked gives Amount 236, unchecked 200.
            if (chkTaxExcluded.isChecked()) {
                txtAmountD.setText("Tax Included Rate: " + decimalFormat.format(fRate));
                if (fRate != 0) {
                    sFinalRate = decimalFormat.format(fRate);
                } else {
                    sFinalRate = "";
                }
                fRate = fRate * fQty; //Amount
            } else {
                txtAmountD.setText("Tax Excluded Rate: " + decimalFormat.format(fRateTT));
                if (fRateTT != 0) {
                    sFinalRate = decimalFormat.format(fRateTT);
                } else {
                    sFinalRate = "";
                }
                fRate = fRateTT * fQty; // Amount
            }
            // The amount line is cleared instead of showing zero or a negative value.
            if (fRate > 0) {
                txtTotalAmountD.setText("Amount: " + decimalFormat.format(fRate));
            } else {
                txtTotalAmountD.setText("");
            }
        }

        /**
         * Records the picked product and prefills the rate when the sale rate is positive, leaving
         * it empty otherwise so the user must type one; TaxPerAsync then finds the tax rates and
         * recalculates.
         */
        public void setProduct(String mProductName, String mProductCode, String mProductId, String mSale_rate,
                               String munt_id, String mTaxGroupIdTemp, String mConversionUnit, String mConRatio) {
            sProductName = mProductName;
            sProductCode = mProductCode;
            sProductId = mProductId;
            sunt_id = munt_id;
            sTaxGroupIdTemp = mTaxGroupIdTemp;
            sConversionUnit = mConversionUnit;
            sConRatio = mConRatio;
            txtProductName.setText(sProductName);
            Float fTemp;
            try {
                fTemp = Float.parseFloat(mSale_rate);
            } catch (NumberFormatException em) {
                em.printStackTrace();
                fTemp = (float) 0;
            }
            if (fTemp > 0) {
                edRate.setText(decimalFormat.format(fTemp));
            } else {
                edRate.setText("");
            }
            // Setting edRate above already ran callAmount with the old tax values; this task
            // reruns it with the product's own rates.
            new TaxPerAsync().execute();
        }

        public AddItemDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        /**
         * Inflates the dialog, makes every input change recompute the amount, and ends by opening
         * the product list right away so a product is chosen first.
         */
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
            chkTaxExcluded = findViewById(R.id.chkTaxIncluded);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            edLayRate.setVisibility(View.VISIBLE);


            chkTaxExcluded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
                public void onClick(View v) {
                    Intent intent = new Intent(Invoice_Page_Back.this, Product_List.class);
                    startActivityForResult(intent, RequestCodeProduct);
                }
            });

            // Checks in order that a product was picked, a quantity typed and a rate resolved,
            // stopping at the first failure with a message; on success it appends the line and
            // recalculates all totals.
            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sQty = edQty.getText().toString();
                    if (!sProductId.equals("")) {
                        if (!sQty.equals("")) {
                            if (!sFinalRate.equals("")) {
                                // The new map copies the dialog's current product and tax fields;
                                // Amount and the tax fields start at "0" for CalculateAsync and
                                // addField to fill.
                                hideKeyboard(Invoice_Page_Back.this);
                                HashMap<String, String> map = new HashMap<>();
                                map.put(Product_List.Key_ProductId, sProductId);
                                map.put(Product_List.Key_ProductName, sProductName);
                                map.put(Product_List.Key_ProductCode, sProductCode);
                                map.put(Product_List.Key_AdditionalPer, sAdditionalPer);
                                map.put(Product_List.Key_Tax_mstid, sTax_mstid);
                                map.put(Product_List.Key_TaxGroupId, sTaxGroupId);
                                map.put(Product_List.Key_Sale_rate, sFinalRate);
                                map.put(Product_List.Key_TaxPer, sTaxPer);
                                map.put(Product_List.Key_IGST, sIGST);
                                map.put(Product_List.Key_unt_id, sunt_id);
                                map.put(Product_List.Key_ConversionUnit, sConversionUnit);
                                map.put(Product_List.Key_ConRatio, sConRatio);
                                map.put(Key_Qty, sQty);
                                map.put(Key_Amount, "0");
                                map.put(Key_ItemTaxAmount, "0");
                                map.put(Key_ItemTaxPer, "0");
                                // The quantity is stored as typed; text that is not a number
                                // counts as 0 in CalculateAsync.
                                itemArray.add(map);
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


            // The product list opens as soon as the dialog is created; its result comes back
            // through the activity's onActivityResult.
            layProductName.requestFocus();
            Intent intent = new Intent(Invoice_Page_Back.this, Product_List.class);
            startActivityForResult(intent, RequestCodeProduct);
        }

        /**
         * Finds the tax rates for the picked product's group in the background, then refreshes the
         * amount.
         */
        private class TaxPerAsync extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Falls back to the session copy of the tax group master when DataAsync left the
                // list empty.
                if (TaxGroupArray.size() == 0) {
                    try {
                        String sAllCatData = MySession.getTaxGroupMaster(getApplicationContext());
                        TaxGroupArray = GetJsonData.getData(sAllCatData, "ECOUNT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Takes the first row of the product's group whose EffDate is on or before the
                // order date and copies its rates into the dialog; when none match, the earlier
                // values stay.
                for (int i = 0; i < TaxGroupArray.size(); i++) {
                    HashMap<String, String> map = TaxGroupArray.get(i);
                    String sExpDate = map.get("EffDate");
                    String sTaxGroupIdTemp = map.get("TaxGroupId");
                    Log.e("mmTaxGroupId","mmTaxGroupId:-"+sTaxGroupIdTemp);
                    Log.e("sTaxGroupIdTemp","sTaxGroupIdTemp:-"+sTaxGroupIdTemp);
                    // AddItemDialog.this reaches the dialog field, which the local variable of the
                    // same name would otherwise hide.
                    if (sTaxGroupIdTemp.equals(AddItemDialog.this.sTaxGroupIdTemp)) {
                        Date date1 = ConvertDate.getDateFromYMD(sExpDate);
                        Date date2 = ConvertDate.getDateFromYMD(sOrderDate);
                        if (date1.equals(date2) || date1.getTime() <= date2.getTime()) {
                            sTaxPer = map.get("TaxPer");
                            sAdditionalPer = map.get("AdditionalPer");
                            sIGST = map.get("IGST");
                            sTaxGroupId = map.get("TaxGroupId");
                            sTax_mstid = map.get("Tax_mstid");
                            Log.e("sTaxPer", "sTaxPer:-" + sTaxPer);
                            Log.e("sAdditionalPer", "sAdditionalPer:-" + sAdditionalPer);
                            Log.e("sIGST", "sIGST:-" + sIGST);
                            Log.e("sTaxGroupId", "sTaxGroupId:-" + sTaxGroupId);
                            Log.e("sTax_mstid", "sTax_mstid:-" + sTax_mstid);
                            Log.e("sTax_mstid", "=========");
                            break;
                        }
                    }
                }
                return null;
            }

            /**
             * Runs callAmount again so the tax-excluded rate uses the IGST just found.
             */
            @Override
            protected void onPostExecute(Void aVoid) {
                callAmount();
            }
        }
    }

    /**
     * Fetches the chosen customer's closing balance and shows it with its Cr/Db side in red or
     * green.
     */
    private class ClosingBalAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String scAcClBl = "";
        String scAcClCrDb = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Invoice_Page_Back.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List callPara = new ArrayList<>();
            callPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            callPara.add(OB.SetData("AccountId", sAccountId));

            if (MySession.isTFyrid(getApplicationContext())) {
                callPara.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            callPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", callPara.toString(), "sqlspA_GetClosing");
            ArrayList<HashMap<String, String>> ledgerArray = GetJsonData.getData(Result, "ECOUNT");
            // Only the last row's values are kept.
            for (int i = 0; i < ledgerArray.size(); i++) {
                scAcClCrDb = ledgerArray.get(i).get("AcClCrDb");
                scAcClBl = ledgerArray.get(i).get("AcClBl");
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
            // Reset before parsing so a failed or empty reply leaves 0 instead of the previous
            // customer's balance.
            fClosingBalanace = 0;
            try {
                fClosingBalanace = Float.parseFloat(scAcClBl);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            DecimalFormat decimalFormat = new DecimalFormat("##.##");
            // Example: AcClBl "1500.5" with AcClCrDb "cr" shows "1500.5 CR" in red; any other side
            // is shown in green.
            txtACClosing.setText(decimalFormat.format(fClosingBalanace) + " " + scAcClCrDb.toUpperCase());
            if (scAcClCrDb.toLowerCase().equals("cr")) {
                txtACClosing.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Red));
            } else {
                txtACClosing.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clrGreen));
            }
        }
    }

    /**
     * Shown after a normal save: it fetches the saved voucher number for display and offers to
     * start a new invoice or open the print preview.
     */
    public class SavedDialog extends Dialog {
        LinearLayout layExit, layPreview;
        TextView txtDText, txtDTitle, txtDTitle1;
        /**
         * sTID shadows the activity's static sTID inside this dialog, so here it holds the id just
         * saved, not the screen's edit id.
         */
        String sTID = "", sVch_id = "";
        public Context c;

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

            // Exit restarts this activity with a VCHID extra and no transition, so the user gets a
            // blank form while this instance finishes.
            layExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Intent intent = new Intent(Invoice_Page_Back.this, Invoice_Page_Back.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("VCHID", Vch_id);
                    intent.putExtras(bundle);
                    Invoice_Page_Back.this.startActivity(intent);
                    Invoice_Page_Back.this.finish();
                    Invoice_Page_Back.this.overridePendingTransition(0, 0);
                }
            });

            // Preview stores the saved id and page details in TempData, opens PrintView_Activity
            // and closes this screen.
            layPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TempData.setPrintData(sTID, Pagename.getPageName(sVch_id), Pagename.getPageTitle(Vch_id), sVch_id);
                    MyIntent.Goto(Invoice_Page_Back.this, PrintView_Activity.class);
                    dismiss();
                    Invoice_Page_Back.this.finish();
                }
            });

            // Fills the voucher number title once the dialog is created.
            new GetDetailsAsync().execute();
        }

        private class GetDetailsAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "", VchNo = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(Invoice_Page_Back.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            /**
             * Asks sqlspA_GetVchNo for the number given to the saved id; if several rows come back
             * the last VchNo is shown, and a parse failure leaves it empty.
             */
            @Override
            protected Void doInBackground(Void... voids) {
                List callPara = new ArrayList<>();
                callPara.add(OB.SetData("T_id", sTID));
                callPara.add(OB.SetData("Vch_id", sVch_id));
                if (MySession.isTFyrid(getApplicationContext())) {
                    callPara.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                callPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                callPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                callPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", callPara.toString(), "sqlspA_GetVchNo");
                try {
                    JSONObject eCountObj = new JSONObject(Result);
                    if (eCountObj.has("ECOUNT")) {
                        JSONArray ja_eCountData = eCountObj.getJSONArray("ECOUNT");
                        for (int i = 0; i < ja_eCountData.length(); i++) {
                            VchNo = ja_eCountData.getJSONObject(i).getString("VchNo");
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
     * Checks the bill number again, then sends the whole invoice in one call and, on success,
     * shows the saved dialog or the print view.
     */
    private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String ResultCheck = "", Result = "", mVCHNo = "", str_Qty = "", str_Note = "", str_DocNo = "";

        /**
         * Input text is captured here on the main thread because doInBackground must not read
         * views.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Invoice_Page_Back.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            mVCHNo = edBillNo.getText().toString();
            str_Qty = sTotalQty;
            str_Note = edNarration.getText().toString();
            str_DocNo = edDocNo.getText().toString();
        }

        /**
         * The first call repeats the bill-number check; a reply containing "false" marks it valid,
         * and if the call throws, isValidBillNo keeps the value from the last check.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List callPara = new ArrayList<>();
                callPara.add(OB.SetData("Book_code", sBookCode));
                callPara.add(OB.SetData("CurrentValue", mVCHNo));
                callPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                callPara.add(OB.SetData("Vch_id", Vch_id));
                callPara.add(OB.SetData("Ref", sRef));

                if (MySession.isTFyrid(getApplicationContext())) {
                    callPara.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                callPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                ResultCheck = GetDataFromSVC.GetData(getApplicationContext(), "ES", callPara.toString(), "storeCheckVoucherNoValid");
                if (ResultCheck.toLowerCase().contains("false")) {
                    isValidBillNo = true;
                } else {
                    isValidBillNo = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isValidBillNo) {
                DecimalFormat decimalFormat = new DecimalFormat("##.##");
                try {
                    String str_ProductId = "", str_Rate = "", str_Amount = "", str_Quantity = "",
                            str_TaxableAmount = "", str_SrNo = "", str_Tax_mstid = "",
                            str_TaxGroupId = "", str_ParentId = "", str_TaxAccountID = "", str_AddTaxAccountID = "", str_ItemAccountId = "",
                            str_AdditionalPer = "", str_AddTaxAmt = "", str_TaxPer = "", str_TaxAmount = "", str_unt_id = "", str_ConversionUnit = "", str_ConRatio = "";

                    // fItemTaxAmount sums ItemTaxAmount over all lines and is sent as TaxAmt.
                    Float fItemTaxAmount = (float) 0;
                    int x;
                    // Every per-line value is joined with '#' in line order, so the lists line up
                    // by position. Example with two lines P1 and P2: ProductId "P1#P2", SrNo
                    // "1#2", Item_ParentId "0#0".
                    for (x = 0; x < itemArray.size(); x++) {
                        HashMap<String, String> map = itemArray.get(x);
                        String sAmount = map.get(Key_Amount);
                        Float fAmount = 0f;
                        try {
                            fAmount = Float.parseFloat(sAmount);
                        } catch (NumberFormatException e) {
                        }
                        String sItemTaxAmount = map.get(Key_ItemTaxAmount);
                        Float fItemTAX = 0f;

                        try {
                            fItemTAX = Float.parseFloat(sItemTaxAmount);
                        } catch (NumberFormatException e) {
                        }
                        fItemTaxAmount = fItemTaxAmount + fItemTAX;

                        String sAdditionalPer = map.get(Product_List.Key_AdditionalPer);
                        Float fAdditionalPer = 0f;
                        try {
                            fAdditionalPer = Float.parseFloat(sAdditionalPer);
                        } catch (NumberFormatException e) {
                        }
                        // Additional tax is amount × AdditionalPer ÷ 100 and the after-tax amount
                        // is amount + ItemTaxAmount: amount 100 with AdditionalPer 9 and
                        // ItemTaxAmount 18 gives 9 and 118.
                        Float fItemAddTAxAmount = (fAmount * fAdditionalPer) / 100;
                        Float fItemAfterTaxAmount = fAmount + fItemTAX;

                        String sTaxAccountId = map.get(Key_CGSTAcountID);
                        String sAddTaxAccountId =map.get(Key_SGSTAcountID);
                        // "" is prepended so a missing IGST account id reads "null" and the line
                        // keeps its CGST and SGST accounts.
                        String t = "" + map.get(Key_IGSTAcountID);
                        // An IGST account replaces both the tax and the additional tax account
                        if (!t.equals("") && !t.toLowerCase().equals("null")) {
                            sTaxAccountId = t;
                            sAddTaxAccountId=t;
                        }
                        // The first line starts each list without a separator; later lines append
                        // '#' and their value.
                        if (x == 0) {
                            str_SrNo = (x + 1) + "";
                            str_ProductId = map.get(Product_List.Key_ProductId);
                            str_Rate = map.get(Product_List.Key_Sale_rate);
                            str_Amount = map.get(Key_Amount);
                            str_Quantity = map.get(Key_Qty);
                            str_TaxableAmount = decimalFormat.format(fItemAfterTaxAmount);
                            str_Tax_mstid = map.get(Product_List.Key_Tax_mstid);
                            str_TaxGroupId = map.get(Product_List.Key_TaxGroupId);
                            str_TaxPer = map.get(Key_ItemTaxPer);
                            str_TaxAmount = map.get(Key_ItemTaxAmount);
                            str_AdditionalPer = map.get(Product_List.Key_AdditionalPer);
                            str_unt_id = map.get(Product_List.Key_unt_id);
                            str_ConversionUnit = map.get(Product_List.Key_ConversionUnit);
                            str_ConRatio = map.get(Product_List.Key_ConRatio);
                            // Every line gets the same sales account, the one from the chosen tax
                            // type.
                            str_ItemAccountId=sSalesAccountID;

                            str_AddTaxAmt = decimalFormat.format(fItemAddTAxAmount);
                            str_TaxAccountID = sTaxAccountId;
                            str_AddTaxAccountID=sAddTaxAccountId;
                            str_ParentId = "0";
                        } else {
                            str_SrNo = str_SrNo + "#" + (x + 1);
                            str_ParentId = str_ParentId + "#0";
                            str_ProductId = str_ProductId + "#" + map.get(Product_List.Key_ProductId);
                            str_Rate = str_Rate + "#" + map.get(Product_List.Key_Sale_rate);
                            str_Amount = str_Amount + "#" + map.get(Key_Amount);
                            str_Quantity = str_Quantity + "#" + map.get(Key_Qty);
                            str_TaxableAmount = str_TaxableAmount + "#" + decimalFormat.format(fItemAfterTaxAmount);
                            str_Tax_mstid = str_Tax_mstid + "#" + map.get(Product_List.Key_Tax_mstid);
                            str_TaxGroupId = str_TaxGroupId + "#" + map.get(Product_List.Key_TaxGroupId);
                            str_TaxPer = str_TaxPer + "#" + map.get(Key_ItemTaxPer);
                            str_TaxAmount = str_TaxAmount + "#" + map.get(Key_ItemTaxAmount);
                            str_AdditionalPer = str_AdditionalPer + "#" + map.get(Product_List.Key_AdditionalPer);
                            str_unt_id = str_unt_id + "#" + map.get(Product_List.Key_unt_id);
                            str_ConversionUnit = str_ConversionUnit + "#" + map.get(Product_List.Key_ConversionUnit);
                            str_ConRatio = str_ConRatio + "#" + map.get(Product_List.Key_ConRatio);
                            str_ItemAccountId=str_ItemAccountId + "#" + sSalesAccountID;

                            str_AddTaxAmt = str_AddTaxAmt + "#" + decimalFormat.format(fItemAddTAxAmount);
                            str_AddTaxAccountID = str_AddTaxAccountID + "#" + sAddTaxAccountId;
                            str_TaxAccountID = str_TaxAccountID + "#" + sTaxAccountId;
                        }
                    }
                    // Parameter list for storeSaveInvoice: the '#'-joined line lists first, then
                    // user-defined fields, header values and the many fields this screen leaves at
                    // fixed values.
                    List callPara = new ArrayList<>();
                    callPara.add(OB.SetData("T_id", sTID));
                    callPara.add(OB.SetData("Ref", sRef));
                    callPara.add(OB.SetData("Item_ParentId", str_ParentId));
                    callPara.add(OB.SetData("ProductId", str_ProductId));
                    callPara.add(OB.SetData("Rate", str_Rate));
                    callPara.add(OB.SetData("Tax_mstid", str_Tax_mstid));
                    callPara.add(OB.SetData("TaxGroupId", str_TaxGroupId));
                    callPara.add(OB.SetData("ItemAccountId",  str_ItemAccountId));
                    callPara.add(OB.SetData("TaxAccountId", str_TaxAccountID));
                    callPara.add(OB.SetData("AddTaxAccountId", str_AddTaxAccountID));
                    callPara.add(OB.SetData("TaxPer", str_TaxPer));
                    callPara.add(OB.SetData("TaxAmount", str_TaxAmount));
                    callPara.add(OB.SetData("AdditionalPer", str_AdditionalPer));
                    callPara.add(OB.SetData("AddTaxAmount", str_AddTaxAmt));
                    callPara.add(OB.SetData("ITMTaxableAmount", str_TaxableAmount));
                    // TaxableRate is sent the same after-tax amounts list as ITMTaxableAmount.
                    callPara.add(OB.SetData("TaxableRate", str_TaxableAmount));
                    callPara.add(OB.SetData("SalePrchAccountIdList", str_ItemAccountId));
                    callPara.add(OB.SetData("ProductTotalAmountList", decimalFormat.format(fItemTotalAmount)));
                    callPara.add(OB.SetData("InvoiceId", sInvoiceId));
                    callPara.add(OB.SetData("SalePrchAccountId", str_ItemAccountId));
                    callPara.add(OB.SetData("unt_id", str_unt_id));
                    callPara.add(OB.SetData("ConversionUnit", str_ConversionUnit));
                    callPara.add(OB.SetData("ConRatio", str_ConRatio));

                    // User-defined fields are numbered from 1 in UFO_All_Array order:
                    // UfoName1/UfoData1, UfoName2/UfoData2 and so on.
                    int index = 0;
                    for (int i = 0; i < UFO_All_Array.size(); i++) {
                        HashMap<String, String> map = UFO_All_Array.get(i);
                        index++;
                        String sUfoName = "UfoName" + index,
                                sUfoData = "UfoData" + index;
                        callPara.add(OB.SetData(sUfoName, map.get(Key_FieldName)));
                        callPara.add(OB.SetData(sUfoData, map.get(Key_My_Value)));
                    }

                    callPara.add(OB.SetData("ConQty", str_Quantity));
                    callPara.add(OB.SetData("Quantity", str_Quantity));
                    callPara.add(OB.SetData("Amount", str_Amount));
                    // Fields this screen has no input for are sent as fixed zeros, "False" or
                    // empty strings.
                    callPara.add(OB.SetData("BroAccountId", "0"));
                    callPara.add(OB.SetData("CommProductId", "0"));
                    // For "cash" the branch setup value DefaultCaseAccount is sent as AccountId,
                    // for "debit" the customer; any other value sends no AccountId.
                    callPara.add(OB.SetData("Tr_type", sCashDebit));
                    if (sCashDebit.toLowerCase().equals("cash")) {
                        callPara.add(OB.SetData("AccountId", MySession.getBranchSetupResultKey(getApplicationContext(), "DefaultCaseAccount")));
                    } else if (sCashDebit.toLowerCase().equals("debit")) {
                        callPara.add(OB.SetData("AccountId", sAccountId));
                    }
                    callPara.add(OB.SetData("TaxableAmount", decimalFormat.format(fItemTotalAmount)));
                    callPara.add(OB.SetData("FTotalAmount", decimalFormat.format(fGrandTotalAmount)));
                    callPara.add(OB.SetData("TotalAmount", decimalFormat.format(fGrandTotalAmount)));
                    callPara.add(OB.SetData("ProductTotalAmount", decimalFormat.format(fItemTotalAmount)));
                    callPara.add(OB.SetData("dispacid", sAccountId));
                    callPara.add(OB.SetData("IGSTAccountId", "0"));
                    callPara.add(OB.SetData("RoundOff", "0"));
                    callPara.add(OB.SetData("RoundAmt", strRoundOff));
                    callPara.add(OB.SetData("FAmount", "0"));
                    callPara.add(OB.SetData("FRate", "0"));
                    callPara.add(OB.SetData("Discrate", "0"));
                    callPara.add(OB.SetData("Discount1", "0"));
                    callPara.add(OB.SetData("Discount2", "0"));
                    callPara.add(OB.SetData("Discrate2", "0"));
                    callPara.add(OB.SetData("Height", "0"));
                    callPara.add(OB.SetData("Width", "0"));
                    callPara.add(OB.SetData("SqFt", "0"));
                    callPara.add(OB.SetData("Piece", "0"));
                    callPara.add(OB.SetData("DescriptionId", "0"));
                    callPara.add(OB.SetData("CalculationRatio", "0"));
                    callPara.add(OB.SetData("Color", ""));
                    callPara.add(OB.SetData("DiscType", "0"));
                    callPara.add(OB.SetData("NetRate", "0"));
                    callPara.add(OB.SetData("ChargedQty", "0"));
                    callPara.add(OB.SetData("DGCharge", "0"));
                    callPara.add(OB.SetData("BrokerageRate", "0"));
                    callPara.add(OB.SetData("BrokerageAmount", "0"));
                    callPara.add(OB.SetData("ExtraId", "0"));
                    callPara.add(OB.SetData("SizeId", "0"));
                    callPara.add(OB.SetData("ThiknessId", "0"));
                    callPara.add(OB.SetData("DesignId", "0"));
                    callPara.add(OB.SetData("HasLocation", ""));
                    callPara.add(OB.SetData("HasThickness", ""));
                    callPara.add(OB.SetData("HasSize", ""));
                    callPara.add(OB.SetData("HasDesc", ""));
                    callPara.add(OB.SetData("HasDesign", ""));
                    callPara.add(OB.SetData("HasRateThickness", ""));
                    callPara.add(OB.SetData("HasRateSize", ""));
                    callPara.add(OB.SetData("HasRateDesign", ""));
                    callPara.add(OB.SetData("FormulaId", "0"));
                    callPara.add(OB.SetData("FormulaExpr", ""));
                    callPara.add(OB.SetData("ThiknessNum", "0"));
                    callPara.add(OB.SetData("FeetX", "0"));
                    callPara.add(OB.SetData("FeetY", "0"));
                    callPara.add(OB.SetData("MeterX", "0"));
                    callPara.add(OB.SetData("MeterY", "0"));
                    callPara.add(OB.SetData("InchesX", "0"));
                    callPara.add(OB.SetData("InchesY", "0"));
                    callPara.add(OB.SetData("MMX", "0"));
                    callPara.add(OB.SetData("MMY", "0"));
                    callPara.add(OB.SetData("MML", "0"));
                    callPara.add(OB.SetData("MeterL", "0"));
                    callPara.add(OB.SetData("InchesL", "0"));
                    callPara.add(OB.SetData("FeetL", "0"));
                    callPara.add(OB.SetData("LocationId", "0"));
                    callPara.add(OB.SetData("OppLocationId", "0"));
                    callPara.add(OB.SetData("HWReq", "False"));
                    callPara.add(OB.SetData("Qty2", "0"));
                    callPara.add(OB.SetData("ProductRate", "0"));
                    callPara.add(OB.SetData("SrNoReq", "False"));
                    callPara.add(OB.SetData("SeleSrNo", ""));
                    callPara.add(OB.SetData("SeleAllSrNo", ""));
                    callPara.add(OB.SetData("SrGUID", ""));
                    callPara.add(OB.SetData("ExAmount", "0"));
                    callPara.add(OB.SetData("ETax", "0"));
                    callPara.add(OB.SetData("EAddTax", "0"));
                    callPara.add(OB.SetData("PartyCodeName", ""));
                    callPara.add(OB.SetData("PartyCodeId", "0"));
                    callPara.add(OB.SetData("Uniq_ID", "0"));
                    // IGSRNO and ISRNO both carry the '#'-joined serial numbers.
                    callPara.add(OB.SetData("IGSRNO", str_SrNo));
                    callPara.add(OB.SetData("ISRNO", str_SrNo));
                    callPara.add(OB.SetData("ITMTaxAmount", "0"));
                    callPara.add(OB.SetData("FinishId", "0"));
                    callPara.add(OB.SetData("QuantityInM", "0"));
                    callPara.add(OB.SetData("RateInM", "0"));
                    callPara.add(OB.SetData("BatchId", "0"));
                    callPara.add(OB.SetData("BatchWise", "False"));
                    callPara.add(OB.SetData("BatchNo", ""));
                    callPara.add(OB.SetData("MfgDate", ""));
                    callPara.add(OB.SetData("ExpDate", ""));
                    callPara.add(OB.SetData("Detail", ""));
                    callPara.add(OB.SetData("IsSkimProduct", "False"));
                    callPara.add(OB.SetData("SkimGiven", "False"));
                    callPara.add(OB.SetData("AdvtId", "0"));
                    callPara.add(OB.SetData("EditionId", "0"));
                    callPara.add(OB.SetData("PositionId", "0"));
                    callPara.add(OB.SetData("Sharing", "0"));
                    callPara.add(OB.SetData("EQuantity", "1"));

                    // Join every expense column across all expense rows with "#"
                    HashMap<String, String> mapE = new HashMap<>();
                    try {
                        for (int i = 0; i < Field_Array.size(); i++) {
                            for (Map.Entry<String, String> entry : Field_Array.get(i).entrySet()) {
                                // For two rows with UniqId U1 and U2 the entry becomes "U1#U2";
                                // the first row's value is stored as is and later rows append to
                                // it.
                                String s = mapE.get(entry.getKey()) + "";
                                if (i == 0) {
                                    mapE.put(entry.getKey(), entry.getValue());
                                } else {
                                    mapE.put(entry.getKey(), s + "#" + entry.getValue());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("E", "-" + e.toString());
                    }
                    // The sign picks the suffix: closing −200 and grand total 500 send PrevBal
                    // "-200 Cr", TranscationBal "500 Db" and CurrentBal "300 Db".
                    Float fBal = fGrandTotalAmount + fClosingBalanace;
                    if (fClosingBalanace < 0) {
                        callPara.add(OB.SetData("PrevBal", decimalFormat.format(fClosingBalanace) + " Cr"));
                    } else {
                        callPara.add(OB.SetData("PrevBal", decimalFormat.format(fClosingBalanace) + " Db"));
                    }
                    if (fGrandTotalAmount < 0) {
                        callPara.add(OB.SetData("TranscationBal", decimalFormat.format(fGrandTotalAmount) + " Cr"));
                    } else {
                        callPara.add(OB.SetData("TranscationBal", decimalFormat.format(fGrandTotalAmount) + " Db"));
                    }
                    if (fBal < 0) {
                        callPara.add(OB.SetData("CurrentBal", decimalFormat.format(fBal) + " Cr"));
                    } else {
                        callPara.add(OB.SetData("CurrentBal", decimalFormat.format(fBal) + " Db"));
                    }

                    callPara.add(OB.SetData("UniqId", mapE.get(Key_UniqId)));
                    callPara.add(OB.SetData("Exp_Name", mapE.get(Key_Exp_Name)));
                    callPara.add(OB.SetData("Eff_Type", mapE.get(Key_Eff_Type)));
                    callPara.add(OB.SetData("ExpAccountId", mapE.get(Key_ExpAccountId)));
                    // EAmount uses the amounts addField computed, not the "0" values stored on
                    // each expense row.
                    callPara.add(OB.SetData("EAmount", strEAmount + ""));
                    callPara.add(OB.SetData("ERate", mapE.get(Key_ERate)));
                    callPara.add(OB.SetData("LRate", mapE.get(Key_LRate)));

                    callPara.add(OB.SetData("LDisc", mapE.get(Key_LDisc)));
                    callPara.add(OB.SetData("LRound", mapE.get(Key_LRound)));
                    callPara.add(OB.SetData("BaseId", mapE.get(Key_BaseId)));
                    callPara.add(OB.SetData("Eff_a_d", mapE.get(Key_Eff_a_d)));
                    callPara.add(OB.SetData("Based_calc", mapE.get(Key_Based_calc)));
                    callPara.add(OB.SetData("Based", mapE.get(Key_Based)));
                    callPara.add(OB.SetData("ExpSaveColumnName", mapE.get(Key_ExpSaveColumnName)));
                    callPara.add(OB.SetData("TotalCGST", strCGST + ""));
                    callPara.add(OB.SetData("TotalSGST", strSGST + ""));
                    callPara.add(OB.SetData("MannualChange", mapE.get(Key_MannualChange)));
                    callPara.add(OB.SetData("TaxAmt", decimalFormat.format(fItemTaxAmount)));
                    callPara.add(OB.SetData("TotalIGST","0"));
                    callPara.add(OB.SetData("IsForSale", "True"));

                    callPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    callPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    callPara.add(OB.SetData("Vch_id", Vch_id));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        callPara.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    callPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    callPara.add(OB.SetData("Order", ""));
                    callPara.add(OB.SetData("O_date", ""));
                    callPara.add(OB.SetData("Trans", ""));
                    callPara.add(OB.SetData("Trno", ""));
                    callPara.add(OB.SetData("Id", ""));
                    callPara.add(OB.SetData("SrPrefix", ""));
                    callPara.add(OB.SetData("SrSuffix", ""));
                    callPara.add(OB.SetData("SrNum", ""));
                    callPara.add(OB.SetData("IsUsed", ""));
                    callPara.add(OB.SetData("SrGUIDF", ""));
                    callPara.add(OB.SetData("SrRef", ""));
                    callPara.add(OB.SetData("SrVch_id", ""));
                    callPara.add(OB.SetData("SrProductId", ""));
                    callPara.add(OB.SetData("UsedGUID", ""));
                    callPara.add(OB.SetData("UsedRef", ""));
                    callPara.add(OB.SetData("UsedVch_id", ""));
                    callPara.add(OB.SetData("IssueDate", ""));
                    callPara.add(OB.SetData("ProdGUID", ""));
                    callPara.add(OB.SetData("IGST", "0"));
                    callPara.add(OB.SetData("IGSTAmount", "0"));
                    callPara.add(OB.SetData("ItemAmount", "0"));
                    // TotalQuantity is the formatted quantity sum captured from sTotalQty in
                    // onPreExecute.
                    callPara.add(OB.SetData("TotalQuantity", str_Qty));
                    callPara.add(OB.SetData("ModDate", ConvertDate.getCurrendDateYMD2()));
                    callPara.add(OB.SetData("PChallanNo", ""));
                    callPara.add(OB.SetData("PChallanDate", ""));
                    callPara.add(OB.SetData("TotalColumnName", ""));
                    callPara.add(OB.SetData("TotalColumnData", ""));
                    callPara.add(OB.SetData("TotalQty2", "0"));
                    callPara.add(OB.SetData("CommQty", "1"));
                    callPara.add(OB.SetData("CommRate", "0"));
                    callPara.add(OB.SetData("CommAmount", "0"));
                    callPara.add(OB.SetData("CommRateOn", "Quantity"));
                    callPara.add(OB.SetData("CommTotalAmt", "0"));
                    callPara.add(OB.SetData("TotalCommision", "0"));
                    callPara.add(OB.SetData("CommAccountId", "0"));

                    callPara.add(OB.SetData("PriceId", "1"));
                    callPara.add(OB.SetData("ChangedDate", ConvertDate.getCurrendDateYMD2()));
                    callPara.add(OB.SetData("ContactId", "0"));
                    callPara.add(OB.SetData("SupContactId", "0"));
                    callPara.add(OB.SetData("Book_code", sBookCode));
                    callPara.add(OB.SetData("QuotType", ""));
                    callPara.add(OB.SetData("Vch_date", sOrderDate));
                    // Vch_no goes as "0"; the typed bill number was sent only as CurrentValue to
                    // the check call above.
                    callPara.add(OB.SetData("Vch_no", "0"));
                    callPara.add(OB.SetData("Vchtype", sInvoiceType));
                    callPara.add(OB.SetData("EXRate", "0.0000"));
                    // Transport and LR fields are sent even when their sections are hidden, with
                    // whatever values they hold.
                    callPara.add(OB.SetData("TransportId", sTransID));
                    callPara.add(OB.SetData("Lr_no", sLRNo));
                    callPara.add(OB.SetData("Lr_date", sLRDate));
                    callPara.add(OB.SetData("RateId", "0"));
                    callPara.add(OB.SetData("Docno", str_DocNo));
                    callPara.add(OB.SetData("Docdate", sDocDate));
                    callPara.add(OB.SetData("MistryId", "0"));
                    callPara.add(OB.SetData("RepresentativeId", "0"));
                    callPara.add(OB.SetData("SchemeId", ""));
                    callPara.add(OB.SetData("BillTime", "2017-01-01 00:00:00"));
                    callPara.add(OB.SetData("DispTime", "2017-01-01 00:00:00"));
                    callPara.add(OB.SetData("BCAmount", "0"));
                    callPara.add(OB.SetData("CAmount", decimalFormat.format(fGrandTotalAmount)));
                    callPara.add(OB.SetData("Narration", str_Note));
                    callPara.add(OB.SetData("ImagePath", ""));
                    LogHelper.e("Save Para", "-" + callPara.toString());
                    // "" is prepended so a null reply becomes "null" and the contains check in
                    // onPostExecute cannot fail.
                    Result = GetDataFromSVC.GetData(getApplicationContext(), "EN", callPara.toString(), "storeSaveInvoice");
                    Result = "" + Result;
                    Log.e("Save Result", "-" + Result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
            // Three outcomes: bill number rejected, a reply containing "saved" in any case, or any
            // other reply treated as a failure.
            if (isValidBillNo) {
                String sSavedId = "0";
                if (Result.toLowerCase().contains("saved")) {
                    // The saved id is the reply with "#saved#" and line breaks removed:
                    // "#saved#57\r\n" gives "57".
                    sSavedId = Result.replaceAll("#saved#", "");
                    sSavedId = sSavedId.replaceAll("\n", "");
                    sSavedId = sSavedId.replaceAll("\r", "");
                    // Preview opens the print view for the saved id and closes this screen;
                    // otherwise the saved dialog is shown and cannot be dismissed by touch or
                    // back.
                    if (isPreview) {
                        TempData.setPrintData(sSavedId, Pagename.getPageName(Vch_id), Pagename.getPageTitle(Vch_id), Vch_id);
                        MyIntent.Goto(Invoice_Page_Back.this, PrintView_Activity.class);
                        finish();
                    } else {
                        SavedDialog savedDialog = new SavedDialog(Invoice_Page_Back.this, sSavedId, Vch_id);
                        savedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        savedDialog.setCanceledOnTouchOutside(false);
                        savedDialog.setCancelable(false);
                        savedDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        savedDialog.show();
                    }
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", Toast.LENGTH_LONG);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
                }
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "Bill number already exist, please enter different ", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Checks in the background whether the typed bill number is accepted for the selected book and
     * warns when it is not.
     */
    private class CheckBillNoAsync extends AsyncTask<Void, Void, Void> {
        String mVCHNo = "", Result = "";

        /**
         * Reads the bill number on the main thread; the check uses the text as it was when this
         * task started.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mVCHNo = edBillNo.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List callPara = new ArrayList<>();
                callPara.add(OB.SetData("Book_code", sBookCode));
                callPara.add(OB.SetData("CurrentValue", mVCHNo));
                callPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                callPara.add(OB.SetData("Vch_id", Vch_id));
                callPara.add(OB.SetData("Ref", sRef));
                if (MySession.isTFyrid(getApplicationContext())) {
                    callPara.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                callPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ES", callPara.toString(), "storeCheckVoucherNoValid");
                // As in the save path, a reply containing "false" means the number may be used.
                if (Result.toLowerCase().contains("false")) {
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
         * Clears the running flag first so the pending check can start; the warning appears only
         * for the latest text, not for superseded ones.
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
     * Loads a saved voucher by sTID and fills the header; the lines themselves are rebuilt after
     * the tax type's expense rows arrive.
     */
    private class EditAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Invoice_Page_Back.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List callPara = new ArrayList<>();
            callPara.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
            callPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            callPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // storeExecuteRow is asked for the row with Id sTID at Pointer "current" for this
            // page.
            callPara.add(OB.SetData("Id", sTID));

            if (MySession.isTFyrid(getApplicationContext())) {
                callPara.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            callPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            callPara.add(OB.SetData("Pointer", "current"));
            callPara.add(OB.SetData("Qtrid", "0"));
            callPara.add(OB.SetData("ExtraId", "0"));
            callPara.add(OB.SetData("PageName", Pagename.getPageName(Vch_id)));
            Log.e("Edit Para", "-" + callPara.toString());
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", callPara.toString(), "storeExecuteRow");
            LogHelper.e("Edit Result", "Edit Result-" + Result);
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
            // An empty reply means no voucher: the ids go back to "0" and the screen stays a new
            // invoice.
            editArray = GetJsonData.getData(Result, "ECOUNT");
            if (editArray.size() > 0) {
                // Header values come from the first row; every row describes one line.
                HashMap<String, String> map = editArray.get(0);
                edLRNo.setText(map.get("Lr_no"));
                edNarration.setText(map.get("Narration"));
                sOrderDate = map.get("Vch_date");
                txtDate.setText(ConvertDate.yyTOdd2(sOrderDate));
                sLRDate = map.get("Lr_date");
                txtLRDate.setText(ConvertDate.yyTOdd2(sLRDate));
                sTransID = map.get("TransportId");
                sTransName = map.get("TransportName");
                sTransMobile = "";
                txtTransporterName.setText(sTransName);
                sAccountId = map.get("AccountId");
                sAccountName = map.get("AccountName");
                // The loaded row supplies no GST, address or mobile here, so these are cleared and
                // the display checks below hide both extra lines.
                sGSTNo = "";
                sAddress = "";
                scity = "";
                sMobile = "";
                txtAccountName.setText(sAccountName);
                String sTemp = "" + sGSTNo;
                if (!sMobile.equals("") && !sMobile.toLowerCase().equals("null")) {
                    if (!sTemp.equals("") && !sTemp.toLowerCase().equals("null")) {
                        sTemp = "GSTNo.: " + sTemp + ",  Mobile: " + sMobile;
                    } else {
                        sTemp = "Mobile: " + sMobile;
                    }
                }
                if (!sTemp.equals("") && !sTemp.toLowerCase().equals("null")) {
                    txtGst.setText(sTemp);
                    txtGst.setVisibility(View.VISIBLE);
                } else {
                    txtGst.setVisibility(View.GONE);
                }

                sTemp = "" + sAddress;
                if (!scity.equals("") && !scity.toLowerCase().equals("null")) {
                    if (!sTemp.toLowerCase().contains(scity.toLowerCase())) {
                        if (!sTemp.equals("") && !sTemp.toLowerCase().equals("null")) {
                            sTemp = sTemp + ", " + scity;
                        } else {
                            sTemp = scity;
                        }
                    }
                }
                if (!sTemp.equals("") && !sTemp.toLowerCase().equals("null")) {
                    txtAddress.setText(sTemp);
                    txtAddress.setVisibility(View.VISIBLE);
                } else {
                    txtAddress.setVisibility(View.GONE);
                }

                // The book spinner is selected at the index where BookNoArray holds the loaded
                // book code.
                sBookCode = map.get("Book_code");
                for (int i = 0; i < BookNoArray.size(); i++) {
                    if (BookNoArray.get(i).get(Key_Book_code).equals(sBookCode)) {
                        spnBillNo.setSelection(i);
                        break;
                    }
                }

                // Cash/Debit is matched by exact text against "Cash" and "Debit"; sCashDebit keeps
                // the loaded value as is, and SaveAsynTask lower-cases it.
                sCashDebit = map.get("Tr_type");
                for (int i = 0; i < CashDebitArray.size(); i++) {
                    if (CashDebitArray.get(i).equals(sCashDebit)) {
                        spnCaseDebit.setSelection(i);
                        break;
                    }
                }
                sInvoiceType = map.get("vchtype");
                for (int i = 0; i < InvoiceTypeArray.size(); i++) {
                    if (InvoiceTypeArray.get(i).equals(sInvoiceType)) {
                        spnInvoiceType.setSelection(i);
                        break;
                    }
                }

                // Refreshes the closing balance for the loaded account.
                callClosing();
                String sInvtype1 = map.get("Invtype1");
                for (int i = 0; i < TaxTypeArray.size(); i++) {
                    if (TaxTypeArray.get(i).get(Key_T_InvoiceId).equals(sInvtype1)) {
                        // setSelection to the position already selected does not fire
                        // onItemSelected, so setTaxType is called directly in that case; either
                        // path starts ExpenseAsync.
                        if (spnTaxType.getSelectedItemPosition() == i) {
                            setTaxType(i);
                        } else {
                            spnTaxType.setSelection(i);
                        }
                        break;
                    }
                }
                // When a tax type matched, ExpenseAsync has already been started, but its
                // onPostExecute runs later on this same thread, so it sees this flag.
                isAddEditProduct = true;
            } else {
                sTID = "0";
                sRef = "0";
            }
        }
    }

    /**
     * Loads everything the form needs at start in one background pass: voucher numbers per book,
     * book codes, sales tax types, the tax group master and user-defined fields, then builds the
     * spinners and field rows.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        ArrayList<HashMap<String, String>> UFO_ExtraField_Array = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Invoice_Page_Back.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // The lists are replaced before loading so the run starts from empty collections.
            BookNoArray = new ArrayList<>();
            BookCodeArray = new ArrayList<>();
            BookCodeNameArray = new ArrayList<>();
            UFO_All_Array = new ArrayList<>();
            UFO_Editext_Array = new ArrayList<>();
            UFO_Equation_Array = new ArrayList<>();
            UFO_ExtraField_Array = new ArrayList<>();
        }

        /**
         * Each service call has its own try, so one failing call leaves its list empty without
         * stopping the others.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                List callPara = new ArrayList<>();
                callPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                callPara.add(OB.SetData("Vch_id", Vch_id));
                callPara.add(OB.SetData("Ref", sRef));
                if (MySession.isTFyrid(getApplicationContext())) {
                    callPara.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                callPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                // storeAutoVoucher returns the next Vch_no per Book_code for this voucher type.
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", callPara.toString(), "storeAutoVoucher");
                BookNoArray = GetJsonData.getData(Result, "ECOUNT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                List callPara = new ArrayList<>();
                callPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                callPara.add(OB.SetData("Vch_id", Vch_id));
                String Result1 = GetDataFromSVC.GetData(getApplicationContext(), "ED", callPara.toString(), "sqlspA_BookCodeList");

                BookCodeArray = GetJsonData.getData(Result1, "ECOUNT");
                for (int i = 0; i < BookCodeArray.size(); i++) {
                    String sBookCode = BookCodeArray.get(i).get(Key_Book_code);
                    BookCodeNameArray.add(sBookCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Requests invoice types with IsForSales "true"; their Inv_Name values fill the tax
            // type spinner in TaxTypeArray order.
            try {
                List callPara = new ArrayList<>();
                callPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                callPara.add(OB.SetData("IsForSales", "true"));
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", callPara.toString(), "sqlspA_InvoiceList");
                TaxTypeArray = GetJsonData.getData(Result, "ECOUNT");
                for (int i = 0; i < TaxTypeArray.size(); i++) {
                    String sInv_Name = TaxTypeArray.get(i).get(Key_T_Inv_Name);
                    TaxTypeNameArray.add(sInv_Name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The tax group master loaded here is what AddItemDialog and the edit rebuild search
            // by TaxGroupId and EffDate.
            try {
                List callPara = new ArrayList<>();
                callPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                callPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                callPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", callPara.toString(), "sqlspA_LoadTaxGroupMaster");
                Log.e("TaxGroup Result", "-" + Result);
                TaxGroupArray = GetJsonData.getData(Result, "ECOUNT");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                List callPara = new ArrayList<>();
                callPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                callPara.add(OB.SetData("PageName", Pagename.getPageName(Vch_id)));
                String Result1 = GetDataFromSVC.GetData(getApplicationContext(), "ED", callPara.toString(), "sqlspA_GetUFO");
                ArrayList<HashMap<String, String>> ufoArray = new ArrayList<>();
                ufoArray = GetJsonData.getData(Result1, "ECOUNT");
                for (int i = 0; i < ufoArray.size(); i++) {
                    String sFieldTitle = ufoArray.get(i).get(Key_FieldTitle);
                    // Rows whose Position is exactly "Only Equation" go to UFO_Equation_Array; all
                    // others are kept for layout below.
                    if (ufoArray.get(i).get(Key_Position).equals("Only Equation")) {
                        UFO_Equation_Array.add(ufoArray.get(i));
                    } else {

                        UFO_ExtraField_Array.add(ufoArray.get(i));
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
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Without book codes sBookCode stays "", which setBillNo then looks up; with them, the
            // first book is preselected to match the spinner's first entry.
            if (isBookCodeRequired) {
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Invoice_Page_Back.this, R.layout.spinner_text, BookCodeNameArray);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnBillNo.setAdapter(dataAdapter);
                if (BookCodeNameArray.size() != 0) {
                    sBookCode = BookCodeNameArray.get(0);
                } else {
                    sBookCode = "";
                }
            } else {
                sBookCode = "";
            }

            // Setting this adapter usually triggers onItemSelected for position 0, which loads the
            // first tax type's expense rows.
            try {
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Invoice_Page_Back.this, R.layout.spinner_text, TaxTypeNameArray);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTaxType.setAdapter(dataAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only rows positioned "middle" or "footer", in any case, become input rows in
            // layUFOCenter or layUFOBottom; other positions are skipped and never sent on save.
            for (int i = 0; i < UFO_ExtraField_Array.size(); i++) {
                HashMap<String, String> hashMap = UFO_ExtraField_Array.get(i);
                // The value starts empty so a field the user never touches is sent as "".
                hashMap.put(Key_My_Value, "");
                String sFieldTitle = hashMap.get(Key_FieldTitle);
                String sFieldType = hashMap.get(Key_FieldTitle);
                String sPosition = hashMap.get(Key_Position);
                if (sPosition.toLowerCase().equals("middle") || sPosition.toLowerCase().equals("footer")) {
                    if (sPosition.toLowerCase().equals("middle")) {
                        View layUFO = getLayoutInflater().inflate(R.layout.ufo_layout, null);
                        TextView txtUFO = layUFO.findViewById(R.id.txtUFO);
                        EditText edUFO = layUFO.findViewById(R.id.edUFO);


                        txtUFO.setText(sFieldTitle);
                        edUFO.setHint(sFieldType);

                        // The activity is the watcher, so any edit copies all field texts through
                        // callCalculation.
                        edUFO.addTextChangedListener(Invoice_Page_Back.this);

                        // Map and EditText are appended together to keep the two lists parallel.
                        UFO_All_Array.add(hashMap);
                        UFO_Editext_Array.add(edUFO);
                        layUFOCenter.addView(layUFO);
                    }


                    if (sPosition.toLowerCase().equals("footer")) {
                        View layUFO = getLayoutInflater().inflate(R.layout.ufo_layout, null);
                        TextView txtUFO = layUFO.findViewById(R.id.txtUFO);
                        EditText edUFO = layUFO.findViewById(R.id.edUFO);
                        txtUFO.setText(sFieldTitle);
                        edUFO.setHint(sFieldType);

                        edUFO.addTextChangedListener(Invoice_Page_Back.this);

                        UFO_All_Array.add(hashMap);
                        UFO_Editext_Array.add(edUFO);
                        layUFOBottom.addView(layUFO);
                    }
                }
            }

            // Fills the bill number for the chosen book, which also starts the first bill-number
            // check.
            setBillNo();
        }
    }

    /**
     * Shared by every user-defined field; any edit refreshes all of their stored values.
     */
    @Override
    public void afterTextChanged(Editable s) {
        callCalculation();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Copies the text of each user-defined field into its map in UFO_All_Array at the same index;
     * the two lists must stay the same length.
     */
    public void callCalculation() {
        EditText editText;
        String sTemp;
        HashMap<String, String> hashMap;
        for (int i = 0; i < UFO_Editext_Array.size(); i++) {
            editText = UFO_Editext_Array.get(i);
            sTemp = editText.getText().toString();
            hashMap = UFO_All_Array.get(i);
            hashMap.put(Key_My_Value, sTemp);
            UFO_All_Array.set(i, hashMap);
        }
    }

    /**
     * Rebuilds all totals and the expense slots from itemArray, Field_Array, Tax_Array and
     * FieldData_Map, then redraws the item list; it runs after every recalculation and after each
     * edit to an expense slot.
     */
    public void addField() {
        // Watchers are muted and then detached before the slots are rewritten, so the setText
        // calls below cannot start another recalculation.
        isOnChange = false;
        for (Map.Entry<EditText, TextWatcher> entry : expenseWatchers.entrySet()) {
            entry.getKey().removeTextChangedListener(entry.getValue());
        }
        expenseWatchers.clear();
        // Totals and sent strings start from zero each run; with no items they stay zero and the
        // total row stays hidden.
        fGrandTotalAmount = 0;
        fItemTotalNetAmount = 0;
        fItemTotalAmount = 0;
        strRoundOff = "";
        strEAmount = "";
        strCGST = "";
        strSGST = "";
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
        // Tax ledger ids found among the expense rows; the last row of each type wins.
        String sCGSTACCOUNTID = "", sSGSTACCOUNTID = "", sIGSTACCOUNTID = "";
        // fTax sums the rates of percentage rows at or after the first tax row that matched some
        // tax amount, giving the tax percent applied to every line below.
        Float fTax = 0f;
        Float fTotalQty = 0f, fTotalRate = 0f;
        if (itemArray.size() != 0) {
            for (int i = 0; i < itemArray.size(); i++) {
                HashMap<String, String> hashMap = itemArray.get(i);
                String sTemp = hashMap.get(Key_Amount);
                Float.parseFloat(sTemp);
            }

            // Sum of the non-tax charges that come before the first tax row
            String sFieldType, sEffAD, sTaxType;
            HashMap<String, String> mMap;
            int k;
            Float fResultAmount, fRate;
            String sRate;
            float fAmo;
            float fOtherCharge = 0;
            // An amount typed into an expense slot, kept in FieldData_Map by UniqId, overrides the
            // row's Rate; "" appended to a missing entry reads "null" and falls back to Rate.
            for (int j = 0; j < Field_Array.size(); j++) {
                mMap = Field_Array.get(j);
                String sUniqId = mMap.get(Key_UniqId);
                String sExpName = mMap.get(Key_Exp_Name);
                String sRate2 = mMap.get(Key_Rate);
                sFieldType = mMap.get(Key_Calc_type);
                sEffAD = mMap.get(Key_Eff_a_d);
                sTaxType = mMap.get(Key_TaxType);
                String sEff = mMap.get(Key_Eff_Type);

                if (sEff.toLowerCase().equals("tax")) {
                    break;
                }
                try {
                    sRate2 = FieldData_Map.get(sUniqId) + "";
                } catch (Exception e) {
                }
                if (sRate2.equals("") || sRate2.toLowerCase().equals("null")) {
                    sRate2 = mMap.get(Key_Rate);
                }
                try {
                    fRate = Float.parseFloat(sRate2);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fRate = 0f;
                }

                k = 0;
                // A percentage row's amount is the sum of Tax_Array amounts whose formatted TaxPer
                // equals the formatted rate and whose type matches. Example: lines of 100 and 50
                // with TaxPer 9 give CGST amounts 9 and 4.5, so a CGST row at 9 totals 13.5; a
                // fixed row's amount is its rate.
                if (sFieldType.equals("Percentage")) {
                    fResultAmount = fRate;
                    String s1 = decimalFormat.format(fResultAmount);

                    fResultAmount = 0f;
                    for (int i = k; i < Tax_Array.size(); i++) {
                        HashMap<String, String> mapTax = Tax_Array.get(i);
                        String s2 = mapTax.get(Key_TaxPer);

                        if (s1.equals(s2) && sTaxType.toLowerCase().equals(mapTax.get(Key_TaxType).toLowerCase())) {
                            Float f;
                            try {
                                f = Float.parseFloat(mapTax.get(Key_TaxAmount));
                            } catch (NumberFormatException e) {
                                f = 0f;
                            }
                            fResultAmount += f;
                        }
                    }
                } else if (sFieldType.equals("Fixed")) {
                    fResultAmount = fRate;
                } else {
                    fResultAmount = 0f;
                }
                // Signs are stripped and then set by Eff_a_d: "1" adds, "-1" subtracts, any other
                // value empties the text so it parses to 0 and adds nothing.
                sRate = "" + fResultAmount.toString();
                sRate = sRate.replaceAll("-", "");
                if (sEffAD.equals("1")) {
                } else if (sEffAD.equals("-1")) {
                    sRate = "-" + sRate;
                } else {
                    sRate = "";
                }
                try {
                    fAmo = Float.parseFloat(sRate);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fAmo = 0;
                }
                Log.e("sCharge", "=" + sRate);
                fOtherCharge = fOtherCharge + fAmo;
            }
            Log.e("fOtherCharge", "=" + fOtherCharge);
            String sTemp;
            // Spreads the pre-tax charges over the lines by their share: a line at 25% of a charge
            // total of 40 gets ItemChargeAmount 10 and NetAmount equal to its amount plus 10.
            for (int i = 0; i < itemArray.size(); i++) {
                HashMap<String, String> hashMap = itemArray.get(i);
                String sRate1 = hashMap.get(Product_List.Key_Sale_rate);
                String sQty = hashMap.get(Key_Qty);
                String sAmount = hashMap.get(Key_Amount);
                Float fAmount1 = parseFormatted(sAmount);

                String sChPer = hashMap.get(Key_ItemChargePer);
                Float fChPer = parseFormatted(sChPer);
                Float fItemChargeAmount = (fChPer * fOtherCharge) / 100;
                Float fItemNetAmount = fAmount1 + fItemChargeAmount;
                Log.e("fItemChargeAmount", "=" + fItemChargeAmount);
                hashMap.put(Key_ItemChargeAmount, decimalFormat.format(fItemChargeAmount));
                hashMap.put(Key_NetAmount, decimalFormat.format(fItemNetAmount));
                itemArray.set(i, hashMap);
                // fItemTotalNetAmount collects amounts plus charges and fItemTotalAmount plain
                // amounts; the quantity and rate sums feed the footer.
                fItemTotalNetAmount += fItemNetAmount;
                fItemTotalAmount += fAmount1;
                Float fQty = Float.parseFloat(sQty);
                Float fItemRate = Float.parseFloat(sRate1);

                fTotalQty += fQty;
                fTotalRate += fItemRate;
            }
            DecimalFormat decimalFormat = new DecimalFormat("##.##");

            String sHide = "";
            int y = 0;
            // Every expense row is applied in order to the running fItemTotalAmount, its amount
            // text is recorded for sending, and displayable rows are placed in the slots.
            for (int j = 0; j < Field_Array.size(); j++) {
                mMap = Field_Array.get(j);
                String sExpName = mMap.get(Key_Exp_Name);

                String sUniqId = mMap.get(Key_UniqId);
                String sRate1;
                try {
                    sRate1 = FieldData_Map.get(sUniqId) + "";
                } catch (Exception e) {
                    sRate1 = "";
                }
                if (sRate1.equals("") || sRate1.toLowerCase().equals("null")) {
                    sRate1 = mMap.get(Key_Rate);
                }

                sFieldType = mMap.get(Key_Calc_type);
                sEffAD = mMap.get(Key_Eff_a_d);
                sTaxType = mMap.get(Key_TaxType);

                String sEff = mMap.get(Key_Eff_Type);

                // Once the first tax row is reached, sHide stays "yes" for all later rows, so only
                // percentage rows from there on count toward fTax.
                if (sEff.toLowerCase().equals("tax")) {
                    sHide = "yes";
                }

                if(sTaxType.toLowerCase().equals("cgst")){
                    sCGSTACCOUNTID=mMap.get(Key_ExpAccountId);
                }
                else if(sTaxType.toLowerCase().equals("sgst")){
                    sSGSTACCOUNTID=mMap.get(Key_ExpAccountId);
                }
                else if(sTaxType.toLowerCase().equals("igst")){
                    sIGSTACCOUNTID=mMap.get(Key_ExpAccountId);
                }

                try {
                    fRate = Float.parseFloat(sRate1);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fRate = 0f;
                }

                k = 0;
                if (sFieldType.equals("Percentage")) {
                    fResultAmount = fRate;
                    String s1 = decimalFormat.format(fResultAmount);
                    fResultAmount = 0f;
                    for (int i = k; i < Tax_Array.size(); i++) {
                        HashMap<String, String> mapTax = Tax_Array.get(i);
                        String s2 = mapTax.get(Key_TaxPer);
                        if (s1.equals(s2) && sTaxType.toLowerCase().equals(mapTax.get(Key_TaxType).toLowerCase())) {
                            Float f;
                            try {
                                f = Float.parseFloat(mapTax.get(Key_TaxAmount));
                            } catch (NumberFormatException e) {
                                f = 0f;
                            }
                            fResultAmount += f;
                        }
                    }
                    // Example: CGST 9 and SGST 9 rows that both matched amounts give fTax 18, so
                    // each line later gets a tax of its amount × 18 ÷ 100.
                    if (sHide.equals("yes")) {
                        if (fResultAmount > 0) {
                            fTax = fTax + fRate;
                        } else {
                            fTax += 0;
                        }
                    }
                } else if (sFieldType.equals("Fixed")) {
                    fResultAmount = fRate;
                } else {
                    fResultAmount = 0f;
                }

                // Both round-off kinds compute the gap from the running total to its nearest whole
                // number, so 1234.56 gives 0.44; the gap is only recorded in strRoundOff, as the
                // total itself is rounded after the loop.
                if (sFieldType.equals("Item Round Off")) {
                    Float fA = (float) Math.round(fItemTotalAmount);
                    Float fResult = floatFormat(fA - fItemTotalAmount);

                    sTemp = "" + decimalFormat.format(fResult);
                    strRoundOff = sTemp;
                } else if (sFieldType.equals("Round Off")) {
                    Float fA = (float) Math.round(fItemTotalAmount);
                    Float fResult = floatFormat(fA - fItemTotalAmount);
                    sTemp = "" + decimalFormat.format(fResult);
                    strRoundOff = sTemp;
                } else {
                    // Other rows change the running total: "1" adds the amount, any other Eff_a_d
                    // subtracts its absolute value and shows it with a minus, so a row of −5 gives
                    // "-5"; each step is cut to two decimals by floatFormat.
                    if (sEffAD.equals("1")) {
                        fItemTotalAmount += fResultAmount;
                        fItemTotalAmount = floatFormat(fItemTotalAmount);
                        sTemp = "" + decimalFormat.format(fResultAmount);
                    } else {
                        String sT = fResultAmount.toString();
                        sT = sT.replaceAll("-", "");
                        fResultAmount = Float.parseFloat(sT);

                        fItemTotalAmount -= fResultAmount;
                        fItemTotalAmount = floatFormat(fItemTotalAmount);
                        sTemp = "-" + decimalFormat.format(fResultAmount);
                    }
                }
                // Amounts are joined with '#' in Field_Array order, one entry per row, matching
                // the other '#'-joined expense fields sent on save.
                try {
                    if (j == 0) {
                        strEAmount = sTemp;
                    } else {
                        strEAmount = strEAmount + "#" + sTemp;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Exact upper-case match here, unlike the lower-case match for the account ids;
                // the last matching row wins.
                if(sTaxType.equals("SGST")){
                    strSGST=sTemp;
                }
                else if(sTaxType.equals("CGST")){
                    strCGST=sTemp;
                }

                // Tax rows with a zero amount are not shown
                boolean isDisplay = true;
                if (sEff.toLowerCase().equals("tax")) {
                    if (sTemp.equals("-0") || sTemp.equals("0") || sTemp.equals("00")
                            || sTemp.equals("") || sTemp.equals("null")) {
                        isDisplay = false;
                    }
                }

                // y counts only rows actually shown, so slots fill from the first without gaps;
                // rows past the fifteenth shown slot still change the totals but get no slot.
                if (isDisplay) {
                    if (y == 0) {
                        layTax1.setVisibility(View.VISIBLE);
                        txtTax1.setText(mMap.get(Key_Exp_Name));
                        edTax1.setText(sTemp);
                        // The tag carries the row's UniqId, which onChangeText uses as the
                        // FieldData_Map key; non-tax slots get a recorded watcher so edits
                        // recalculate, while tax slots get none.
                        edTax1.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax1.addTextChangedListener(getTextWatcher(edTax1));
                        }
                    } else if (y == 1) {
                        layTax2.setVisibility(View.VISIBLE);
                        txtTax2.setText(mMap.get(Key_Exp_Name));
                        edTax2.setText(sTemp);
                        edTax2.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax2.addTextChangedListener(getTextWatcher(edTax2));
                        }
                    } else if (y == 2) {
                        layTax3.setVisibility(View.VISIBLE);
                        txtTax3.setText(mMap.get(Key_Exp_Name));
                        edTax3.setText(sTemp);
                        edTax3.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax3.addTextChangedListener(getTextWatcher(edTax3));
                        }
                    } else if (y == 3) {
                        layTax4.setVisibility(View.VISIBLE);
                        txtTax4.setText(mMap.get(Key_Exp_Name));
                        edTax4.setText(sTemp);
                        edTax4.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax4.addTextChangedListener(getTextWatcher(edTax4));
                        }
                    } else if (y == 4) {
                        layTax5.setVisibility(View.VISIBLE);
                        txtTax5.setText(mMap.get(Key_Exp_Name));
                        edTax5.setText(sTemp);
                        edTax5.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax5.addTextChangedListener(getTextWatcher(edTax5));
                        }
                    } else if (y == 5) {
                        layTax6.setVisibility(View.VISIBLE);
                        txtTax6.setText(mMap.get(Key_Exp_Name));
                        edTax6.setText(sTemp);
                        edTax6.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax6.addTextChangedListener(getTextWatcher(edTax6));
                        }
                    } else if (y == 6) {
                        layTax7.setVisibility(View.VISIBLE);
                        txtTax7.setText(mMap.get(Key_Exp_Name));
                        edTax7.setText(sTemp);
                        edTax7.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax7.addTextChangedListener(getTextWatcher(edTax7));
                        }
                    } else if (y == 7) {
                        layTax8.setVisibility(View.VISIBLE);
                        txtTax8.setText(mMap.get(Key_Exp_Name));
                        edTax8.setText(sTemp);
                        edTax8.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax8.addTextChangedListener(getTextWatcher(edTax8));
                        }
                    } else if (y == 8) {
                        layTax9.setVisibility(View.VISIBLE);
                        txtTax9.setText(mMap.get(Key_Exp_Name));
                        edTax9.setText(sTemp);
                        edTax9.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax9.addTextChangedListener(getTextWatcher(edTax9));
                        }
                    } else if (y == 9) {
                        layTax10.setVisibility(View.VISIBLE);
                        txtTax10.setText(mMap.get(Key_Exp_Name));
                        edTax10.setText(sTemp);
                        edTax10.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax10.addTextChangedListener(getTextWatcher(edTax10));
                        }
                    } else if (y == 10) {
                        layTax11.setVisibility(View.VISIBLE);
                        txtTax11.setText(mMap.get(Key_Exp_Name));
                        edTax11.setText(sTemp);
                        edTax11.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax11.addTextChangedListener(getTextWatcher(edTax11));
                        }
                    } else if (y == 11) {
                        layTax12.setVisibility(View.VISIBLE);
                        txtTax12.setText(mMap.get(Key_Exp_Name));
                        edTax12.setText(sTemp);
                        edTax12.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax12.addTextChangedListener(getTextWatcher(edTax12));
                        }
                    } else if (y == 12) {
                        layTax13.setVisibility(View.VISIBLE);
                        txtTax13.setText(mMap.get(Key_Exp_Name));
                        edTax13.setText(sTemp);
                        edTax13.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax13.addTextChangedListener(getTextWatcher(edTax13));
                        }
                    } else if (y == 13) {
                        layTax14.setVisibility(View.VISIBLE);
                        txtTax14.setText(mMap.get(Key_Exp_Name));
                        edTax14.setText(sTemp);
                        edTax14.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax14.addTextChangedListener(getTextWatcher(edTax14));
                        }
                    } else if (y == 14) {
                        layTax15.setVisibility(View.VISIBLE);
                        txtTax15.setText(mMap.get(Key_Exp_Name));
                        edTax15.setText(sTemp);
                        edTax15.setTag(sUniqId);

                        if (sEff.toLowerCase().equals("tax")) {
                        } else {
                            edTax15.addTextChangedListener(getTextWatcher(edTax15));
                        }
                    }
                    y++;
                }
            }
            // ====Total Amount
            float fTotal = floatFormat(Math.round(fItemTotalAmount));
            // Rounds the total to a whole number but keeps the unrounded value when that result is
            // not positive: 1234.56 gives 1235, while 0.4 rounds to 0 and so stays 0.4.
            if (fTotal <= 0) {
                fTotal = fItemTotalAmount;
            }
            fGrandTotalAmount = fTotal;

            sTemp = "" + decimalFormat.format(fTotal);
            txtTotalAmount.setText(sTemp);
            layTotalAmount.setVisibility(View.VISIBLE);

            // The top total is hidden when it is exactly 0.
            if (fTotal != 0) {
                txtTopTotal.setText("Total: " + sTemp);
                txtTopTotal.setVisibility(View.VISIBLE);
            } else {
                txtTopTotal.setVisibility(View.GONE);
            }
        }

        //===================================Update Item Tax Amount=============
        for (int i = 0; i < itemArray.size(); i++) {
            // Runs even without items; each line gets tax = amount × fTax ÷ 100 plus the tax
            // ledger ids found above. Example: amount 200 with fTax 18 gives ItemTaxAmount 36 and
            // ItemAfterTaxAmount 236.
            HashMap<String, String> hashMap = itemArray.get(i);
            String sAmount = hashMap.get(Key_Amount);
            Float fAmount;
            try {
                fAmount = Float.parseFloat(sAmount);
            } catch (NumberFormatException e) {
                fAmount = 0f;
            }
            Float fCharge = fAmount * fTax / 100;
            Float fItemAmount = fAmount + fCharge;
            Log.e("fItemAmount", "-" + fAmount);
            Log.e("fCharge1", "-" + fCharge);
            Log.e("itemTaxPer", "-" + fTax);

            hashMap.put(Key_ItemTaxAmount, decimalFormat.format(fCharge));
            hashMap.put(Key_ItemTaxPer, decimalFormat.format(fTax));
            hashMap.put(Key_ItemAfterTaxAmount, decimalFormat.format(fItemAmount));

            hashMap.put(Key_CGSTAcountID,sCGSTACCOUNTID);
            hashMap.put(Key_SGSTAcountID,sSGSTACCOUNTID);
            hashMap.put(Key_IGSTAcountID,sIGSTACCOUNTID);

            itemArray.set(i, hashMap);
        }
        // The footer shows the quantity and rate sums and the net total; the tax column is left
        // blank.
        if (itemArray.size() > 0) {
            isShowItem = true;
            layItems.setVisibility(View.VISIBLE);
            txtQtyTT.setText(decimalFormat.format(fTotalQty));
            txtRateTT.setText(decimalFormat.format(fTotalRate));
            txtTaxTT.setText("");
            txtAmountTT.setText(decimalFormat.format(fItemTotalNetAmount));
        } else {
            isShowItem = false;
            layItems.setVisibility(View.GONE);
        }
        setVisibility();
        // A new adapter is set each run so the list reflects the rewritten maps.
        Invoice_Item_List_Adapter listAdapter = new Invoice_Item_List_Adapter(this, itemArray);
        listViewItem.setAdapter(listAdapter);

        sTotalQty = "" + decimalFormat.format(fTotalQty);
        sTotalAmount = "" + decimalFormat.format(fItemTotalNetAmount);
        sTotalRate = "" + decimalFormat.format(fTotalRate);
        // Re-enabled only after every slot has its final text, so the next user edit is the first
        // to count.
        isOnChange = true;
    }

    /**
     * Creates a watcher for one expense slot and records it for removal by the next addField; it
     * reacts only while isOnChange is true, stamping lastMili and starting the pause check.
     */
    private TextWatcher getTextWatcher(final EditText editText) {
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("onChangeText", "afterTextChanged");
                if (isOnChange) {
                    lastMili = System.currentTimeMillis();
                    onChangeText(editText);
                }
            }
        };
        expenseWatchers.put(editText, textWatcher);
        return textWatcher;
    }

    // Waits until typing has paused for 1.5 seconds before recalculating
    public void onChangeText(final EditText editText) {
        Log.e("onChangeText", "Call");
        // lastMili was just set by the watcher, so the first call always finds less than 1500 ms
        // and queues a recheck after 500 ms. With one keystroke at time 0 and no more, rechecks
        // run near 500, 1000 and 1500 ms and the last one proceeds; further typing moves lastMili
        // and postpones it again.
        long currentTime = System.currentTimeMillis();
        long diffMili = currentTime - lastMili;

        if (diffMili < 1500) {
            Log.e("onChangeText", "diffMili");
            // Only one recheck is queued at a time; extra keystrokes only update lastMili.
            if (!isRunHandler) {
                Log.e("onChangeText", "isRunHandler");
                isRunHandler = true;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRunHandler = false;
                        handler.removeCallbacks(this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onChangeText(editText);
                            }
                        });
                    }
                }, 500);
            }
        } else {
            Log.e("onChangeText", "isChange");
            Log.e("onChangeText", "isChange 2");
            // The slot's tag is the expense UniqId set in addField; an empty or "null" tag skips
            // the update.
            String sTag;
            try {
                sTag = editText.getTag().toString() + "";
            } catch (Exception e) {
                e.printStackTrace();
                sTag = "";
            }
            if (!sTag.equals("") && !sTag.toLowerCase().equals("null")) {
                String sData = editText.getText().toString();
                // The typed text replaces that row's rate for all later runs, then the totals are
                // rebuilt. Example: typing 50 in a Fixed row makes its amount 50.
                FieldData_Map.put(sTag, sData);
                addField();
            }
        }
    }
}
