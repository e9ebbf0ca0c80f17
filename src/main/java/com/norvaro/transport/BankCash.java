/*
 * Lets the user enter one voucher (bank or cash payment or receipt, contra or journal) and post it
 * to a remote service, with extra modes for sending a fund transfer to another branch and for
 * accepting or declining a received fund. The type spinner sets the page name, voucher id and the
 * debit/credit labels of the two account sides. Picks from the account screens come back through
 * onActivityResult, and each pick starts a closing-balance lookup. A number typed in the finder
 * can fetch a referenced entry that fills the opposite account and the amount. Saving runs
 * checkSave, then SaveLocalData, then SaveOnlineAsynTask; opening with a transaction id reloads
 * that voucher through EditAsync in onStart. The lookup, closing, fund and save tasks are each
 * held in a field, replaced on each call and cancelled in onDestroy.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

import com.norvaro.utils.ConnectionDetector;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.GetResources;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick switch handles the date, account, branch, save
 * and accept/deny rows that onCreate registers.
 */
public class BankCash extends AppCompatActivity implements OnClickListener{


	// view EditText
	EditText edAmount, edDocNo, edNotes,edNumber;

	/**
	 * imgNumberAdd runs the same finder lookup as pressing Enter in edNumber; imgRight opens the
	 * voucher list for the current PageName.
	 */
	ImageView imgNumberAdd,imgRight;

	// View TextView
	TextView txtAC, txtACName, txtACDBCR, txtBC, txtBCName, txtBCDBCR, txtUserName,txtDetails, txtInfo1,txtInfo2;

	/**
	 * The type spinner sets Vch_ID, PageTitle and PageName, and saving, editing and printing send
	 * them. Vch_no stays "0" for a new voucher and is replaced only when EditAsync loads an
	 * existing one.
	 */
	String Vch_ID = "", Vch_no = "0",PageTitle = "",PageName="";

	/**
	 * DataAsync rebuilds ACNameArray (id, name, mobile per account) and SearchList (names only) on
	 * each lookup; onPostExecute scans ACNameArray by account id to name the opposite side.
	 */
	ArrayList<HashMap<String, String>> ACNameArray;
	List<String> SearchList;

	// Sapinner Bankpayment
	Spinner spType,spBankCashType;

	/**
	 * Raw text of the amount field. checkSave only tests that it is non-empty, and the save
	 * request sends it unchanged.
	 */
	String Amount = "";
	
	/**
	 * Order matters: the spinner position becomes SelectedType, and every branch on SelectedType
	 * assumes 0 Bank Payment, 1 Bank Receipt, 2 Cash Payment, 3 Cash Receipt, 4 Contra, 5 Journal.
	 */
	ArrayList<String> BankCashTypeArray = new ArrayList<>();

	/**
	 * Finder type labels. gotoLR and SaveOnlineAsynTask read the entry at the spinner's position,
	 * so this list must stay in step with the spType adapter.
	 */
	ArrayList<String> Type_Array = new ArrayList<>();
	
	/**
	 * Chooses which date the shared date dialog writes: true for the voucher date (Vch_Date),
	 * false for the document date (Doc_date).
	 */
	boolean isMDate = true;
	
	/**
	 * Index of the selected voucher type, from 0 to 5. callSelectAccount and DataAsync pick their
	 * account lists by it.
	 */
	int SelectedType=0;
	
	/**
	 * Marks which side the last pick or lookup concerns: true for the first (AC) side, false for
	 * the opposite (BC) side. onActivityResult and ClosingBalAsync read it after the picker
	 * returns, so it must be set before the picker starts.
	 */
	boolean isAC = false;

	/**
	 * Names of the two sides. They mirror Accountid and OppAccountid, which checkSave requires and
	 * the save request sends.
	 */
	String ACNAME = "",OppACNAME = "";
	/**
	 * GUIDF is the save time in milliseconds, sent with journal and contra saves; IsSync and
	 * CreatesDate are stamped by SaveLocalData.
	 */
	String Accountid = "", OppAccountid = "",GUIDF = "",IsSync = "",CreatesDate="";
	String Narration = "",Doc_no = "", Doc_date ="";
	/**
	 * Static, so they outlive this instance. onCreate overwrites them only when the intent has
	 * extras, then maps "" or "null" to "0"; a non-zero sTID turns saves into updates of that
	 * transaction and lets onStart reload it.
	 */
	public static String sTID = "0",sRef = "0";

	ConnectionDetector cd;
	/**
	 * Refreshed by SaveLocalData just before saving; saving goes ahead only when this is true.
	 */
	Boolean isInternetPresent = false;
	
	/**
	 * Window for the double back press: a second press within 2000 ms of the first closes the
	 * screen.
	 */
	private static final int TIME_DELAY = 2000;
	private static long back_pressed;
	
	/**
	 * Mobile number of the opposite account, shown in txtDetails; the details row is hidden when
	 * this text is empty or the word null.
	 */
	String MobileCus="";

	/**
	 * Set when the session allows users; onCreate then prefixes the user name in the header.
	 */
	boolean IsAllowUser = false;
	DataAsync dataAsync;
	ClosingBalAsync closingBalAsync;
	RelativeLayout layBottom;
	// Date
	private int year, month, day;
	private Calendar calendar;
	TextView txtmDate,txtDocDate,txtBCClosing,txtACClosing;

	/**
	 * Column names shared between JSON rows, the lookup map onlineDataMap and the save parameters.
	 * The same constant is used to read and to write a value, so renaming one changes both the
	 * parsing and the request.
	 */
	public static final String Key_BID = "BID", Key_AccountId = "AccountId",Key_AccountMobile = "Mobile", Key_UniqId = "UniqId",
			Key_ET_id = "ET_id", Key_T_id = "T_id", Key_RefType = "RefType",
			Key_Ref = "Ref", Key_RefGUID = "RefGUID",
			Key_BillDate = "BillDate",Key_Vch_id = "Vch_id",Key_Vch_no = "Vch_no",
			Key_Amount = "Amount",Key_BTBAmount = "BTBAmount",Key_AgainstAmount="AgainstAmount",
			Key_Particular = "Particular",Key_Particular2 = "Particular2",Key_Notes = "Notes",Key_BTBAmount1 = "BTBAmount1",
			Key_AccountName = "AccountName",Key_BTBCrDb = "BTBCrDb",Key_CrDb = "CrDb",Key_Vch_type="Vch_type";

	String Key_GUIDF = "GUIDF";

	ProgressDialog proggressDialog;
	SaveOnlineAsynTask saveOnlineAsynTask;
	
	/**
	 * Target branch picked for a fund transfer. sFundAccountID is the account FundAutoDataAsynTask
	 * searches for among branch accounts; checkSave refuses a transfer while sFundBranchID is
	 * empty.
	 */
	String sFundBranchName = "", sFundBranchID="", sFundCityID="",sFundAccountID="", Vch_Date = "";

	/**
	 * Static mode flags read while the screen is created. They pick the fund-transfer layout, the
	 * fund-received accept/deny layout, or the regular layout, so they must be set before this
	 * activity starts.
	 */
	public static boolean isFundTransfer = false , isFundReceived = false;

	FundAutoDataAsynTask fundAutoDataAsynTask;
	
	FundReceivedDataAsynTask fundReceivedDataAsynTask;

	LinearLayout layToBranchFund, layFinder,layFundView,laymDateFund, layBankCashTypeDate;

	TextView txtMDateFund,txtToBranchFund;

	/**
	 * Request codes that let onActivityResult tell branch, client-account and bank/cash picks
	 * apart.
	 */
	int RequestCodeBranch = 111,RequestCodeAccount = 333,RequestCodeBankCash = 444;
	
	/**
	 * isBank is set by FundAutoDataAsynTask from the received fund's account and decides the
	 * voucher id of a fund-received save. isAccept tells FundReceivedDataAsynTask whether to
	 * accept or decline. isPreview makes a successful save open the print view.
	 */
	boolean isBank = false;
	boolean isAccept = true;
	boolean isPreview = false;
	
	/**
	 * Formats loaded amounts with at most two decimals and no forced zeros: 100.0 shows as "100",
	 * 99.456 as "99.46".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("##.##");
	
	LinearLayout laymDate, layACName, layBCName, layDocName, layAccept, layDeny, laySave, laySavePreview;
	
	View vBankCashType;
	
	/**
	 * Set by the edit extras or the list button. onStart clears it after scheduling a reload, so
	 * later restarts do not reload again.
	 */
	boolean isEdit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_cash);
		SetStatusBar.set(BankCash.this,R.color.colorPrimaryDark);
		TempData.Activity_Array.add(BankCash.this);
		MyAds.fullscreen(BankCash.this, false);
		ImageView imgLeft = findViewById(R.id.imgLeft);
		TextView txtTitle= findViewById(R.id.txtTitle);
		imgLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		txtTitle.setText("Transaction");
		imgRight = findViewById(R.id.imgRight);
		imgRight.setPadding(2, 2, 2, 2);
		imgRight.setImageResource(R.drawable.list_icon_yellow);
		// Opens the report list for the current voucher type and marks isEdit, so that when this
		// screen restarts with a non-zero sTID, onStart reloads that voucher.
		imgRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isEdit = true;
				Intent intent=new Intent(BankCash.this,BankCash_Report_List.class);
				intent.putExtra("PN", PageName);
				startActivity(intent);
			}
		});

		// Placeholder dialog and idle task objects created up front, so the isCancelled checks in
		// the call methods and in onDestroy never meet a null field.
		proggressDialog = new ProgressDialog(this);
		
		dataAsync = new DataAsync();
		closingBalAsync=new ClosingBalAsync();
		
		fundReceivedDataAsynTask = new FundReceivedDataAsynTask();
		fundAutoDataAsynTask = new FundAutoDataAsynTask();
		
		spBankCashType = findViewById(R.id.spBankCashType);
		
		vBankCashType=findViewById(R.id.vBankCashType);
		// Hidden until EditAsync loads an existing voucher.
		vBankCashType.setVisibility(View.GONE);
		
		spType = findViewById(R.id.spType);
	
		laymDate = findViewById(R.id.laymDate);
		layACName = findViewById(R.id.layAC);
		layBCName = findViewById(R.id.layBC);
		layDocName = findViewById(R.id.layDocDate);

		layFinder = findViewById(R.id.layFinder);
		layBankCashTypeDate =findViewById(R.id.layBankCashTypeDate);
		layFundView = findViewById(R.id.layFundView);
		laymDateFund = findViewById(R.id.laymDateFund);
		layToBranchFund = findViewById(R.id.layToBranchFund);
		txtMDateFund = findViewById(R.id.txtMDateFund);
		txtToBranchFund = findViewById(R.id.txtToBranchFund);
		txtACClosing=findViewById(R.id.txtACClosing);
		txtBCClosing=findViewById(R.id.txtBCClosing);

		layFundView.setVisibility(View.GONE);
		
		edNumber = findViewById(R.id.edNumber);
		imgNumberAdd = findViewById(R.id.imgNumberAdd);
		
		cd = new ConnectionDetector(getApplicationContext());

		txtmDate = findViewById(R.id.txtMDate);
		txtAC = findViewById(R.id.txtAC);
		txtACName = findViewById(R.id.txtACName);
		txtACDBCR=findViewById(R.id.txtACdbcr);
		txtBCDBCR=findViewById(R.id.txtBCdbcr);
		txtDocDate = findViewById(R.id.txtDocDate);
		txtUserName = findViewById(R.id.txtUserName);
		txtDetails = findViewById(R.id.txtDetails);
		txtDetails.setVisibility(View.GONE);
		txtInfo1 = findViewById(R.id.txtInfo1);
		txtInfo2 = findViewById(R.id.txtInfo2);
		txtInfo1.setVisibility(View.GONE);
		txtInfo2.setVisibility(View.GONE);
		txtBC = findViewById(R.id.txtBC);
		txtBCName = findViewById(R.id.txtBCName);

		edAmount = findViewById(R.id.edAmountBC);
		edDocNo = findViewById(R.id.edDocNoBC);
		edNotes = findViewById(R.id.edNotesBC);
		laySave = findViewById(R.id.laySave);
		laySavePreview = findViewById(R.id.laySavePreview);
		layBottom = findViewById(R.id.layBottom);
		layAccept = findViewById(R.id.layAccept);
		layDeny = findViewById(R.id.layDeny);

		imgNumberAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				gotoLR();
			}
		});

		edNumber.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter and the search key act only on key release.
				if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_SEARCH)) {
					gotoLR();
					return true;
				}
				return false;
			}
		});
		
		// Setting a listener makes the view clickable, so it takes taps on its own area while
		// visible; the handler does nothing with them.
		vBankCashType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				
			}
		});

		// In fund-received mode the amount and document number are locked and only Accept and Deny
		// respond; the account sides are filled by FundAutoDataAsynTask rather than picked. In all
		// other modes the pickers and both save buttons are active and Accept/Deny are hidden.
		if (!isFundReceived) {
			laymDate.setOnClickListener(this);
			laymDateFund.setOnClickListener(this);
			layACName.setOnClickListener(this);
			layBCName.setOnClickListener(this);
			layDocName.setOnClickListener(this);
			layToBranchFund.setOnClickListener(this);
			laySave.setOnClickListener(this);
			laySavePreview.setOnClickListener(this);
			layAccept.setVisibility(View.GONE);
			layDeny.setVisibility(View.GONE);
		}else {
			edDocNo.setEnabled(false);
			edAmount.setEnabled(false);
			layAccept.setOnClickListener(this);
			layDeny.setOnClickListener(this);
			laySave.setVisibility(View.GONE);
			laySavePreview.setVisibility(View.GONE);
		}

		
		// With user mode on, the header shows the session user name followed by a slash.
		if (MySession.getLoginResultKeyB(getApplicationContext(),"AllowUser")){
			IsAllowUser=true;
			txtUserName.setText(MySession.getUserName(getApplicationContext())+"/");
		}
		
		saveOnlineAsynTask = new SaveOnlineAsynTask();
		
		// Positions in this list are the SelectedType values the rest of the class branches on.
		try {
			BankCashTypeArray = new ArrayList<>();
			BankCashTypeArray.add("Bank Payment");
			BankCashTypeArray.add("Bank Receipt");
			BankCashTypeArray.add("Cash Payment");
			BankCashTypeArray.add("Cash Receipt");
			BankCashTypeArray.add("Contra");
			BankCashTypeArray.add("Journal");
			ArrayAdapter<String> adapterType;
			adapterType = new ArrayAdapter<>(this,R.layout.spinner_text,BankCashTypeArray);
			adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spBankCashType.setAdapter(adapterType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Type_Array = new ArrayList<>();
			Type_Array.add("Delivery");
			Type_Array.add("LR");
			Type_Array.add("Sales Bill");
			Type_Array.add("Memo");
			ArrayAdapter<String> adapterType;
			adapterType = new ArrayAdapter<>(this,R.layout.spinner_text,Type_Array);
			adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spType.setAdapter(adapterType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Changing the finder type clears the typed number, so a number entered for one type is
		// never looked up as another.
		spType.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
				edNumber.setText("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Each type change clears both selected account ids, so accounts picked under one type are
		// never saved under another; the user has to pick them again.
		spBankCashType.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
				
				SelectedType = pos;
				
				switch (SelectedType) {
					case 0:
						
						// Bank Payment credits the bank side (red CR) and debits the account side
						// (green DB); in fund-transfer mode the finder is hidden and the sides are
						// relabelled for a branch account.
						PageName = "bankpayment";
						PageTitle = "Bank Payment";
						Vch_ID = "1";
						Accountid = "";
						OppAccountid = "";
						txtAC.setText("Bank Name:");
						txtACDBCR.setText(" CR ");
						txtACDBCR.setBackgroundColor(Color.RED);
						txtBC.setText("Account Name:");
						txtBCDBCR.setText(" DB ");
						txtBCDBCR.setBackgroundColor(getResources().getColor(R.color.clrGreen));
						txtACName.setText("Bank Name");
						txtBCName.setText("Account Name");
						if (isFundTransfer){
							layFinder.setVisibility(View.GONE);
							layBankCashTypeDate.setVisibility(View.GONE);
							layFundView.setVisibility(View.VISIBLE);
							txtAC.setText("Bank/Cash Name:");
							txtACName.setText("Bank/Cash Name");
							txtBC.setText("Branch Account:");
							txtBCName.setText("Branch Account");
						}else {
							layFinder.setVisibility(View.VISIBLE);
						}
						
					break;
					
					case 1:
						
						// Bank Receipt reverses the badges of Bank Payment: the bank is debited
						// and the account credited. In fund-received mode this type switches to
						// the fund view and hides the branch row.
						PageName = "bankreceipt";
						PageTitle = "Bank Receipt";
						Accountid = "";
						OppAccountid = "";
						Vch_ID = "2";
						txtAC.setText("Bank Name:");
						txtACDBCR.setText(" DB ");
						txtACDBCR.setBackgroundColor(getResources().getColor(R.color.clrGreen));
						txtBC.setText("Account Name:");
						txtBCDBCR.setText(" CR ");
						txtBCDBCR.setBackgroundColor(Color.RED);
						txtACName.setText("Bank Name");
						txtBCName.setText("Account Name");
						
						if (isFundReceived){
							layFinder.setVisibility(View.GONE);
							layBankCashTypeDate.setVisibility(View.GONE);
							layToBranchFund.setVisibility(View.GONE);
							layFundView.setVisibility(View.VISIBLE);
							txtAC.setText("Bank/Cash Name:");
							txtACName.setText("Bank/Cash Name");
							txtBC.setText("Account Name:");
							txtBCName.setText("Account Name");
						}else {
							layFinder.setVisibility(View.VISIBLE);
						}
						
					break;
					
					case 2:
						
						// Cash Payment and Cash Receipt use the same badge layout as the bank
						// types, with cash as the first side, and always show the finder.
						PageName = "cashpayment";
						PageTitle = "Cash Payment";
						Accountid = "";
						OppAccountid = "";
						Vch_ID = "3";
						txtAC.setText("Cash:");
						txtACDBCR.setText(" CR ");
						txtACDBCR.setBackgroundColor(Color.RED);
						txtBC.setText("Account Name:");
						txtBCDBCR.setText(" DB ");
						txtBCDBCR.setBackgroundColor(getResources().getColor(R.color.clrGreen));
						txtACName.setText("Cash Name");
						txtBCName.setText("Account Name");
						layFinder.setVisibility(View.VISIBLE);
					break;
					
					case 3:
						
						PageName = "cashreceipt";
						PageTitle = "Cash Receipt";
						Accountid = "";
						OppAccountid = "";
						Vch_ID = "4";
						txtAC.setText("Cash:");
						txtACDBCR.setText(" DB ");
						txtACDBCR.setBackgroundColor(getResources().getColor(R.color.clrGreen));
						txtBC.setText("Account Name:");
						txtBCDBCR.setText(" CR ");
						txtBCDBCR.setBackgroundColor(Color.RED);
						txtACName.setText("Cash Name");
						txtBCName.setText("Account Name");
						layFinder.setVisibility(View.VISIBLE);
					break;
	
					case 4:
	
						// Contra and Journal label both sides as accounts (first DB, second CR)
						// and hide the finder. Their voucher ids, "6" and "5", are the ones
						// SaveOnlineAsynTask sends to the journal service.
						PageName = "contra";
						PageTitle = "Contra";
						Accountid = "";
						OppAccountid = "";
						Vch_ID = "6";
						txtAC.setText("Account Name:");
						txtACDBCR.setText(" DB ");
						txtACDBCR.setBackgroundColor(getResources().getColor(R.color.clrGreen));
						txtBC.setText("Opp. Account Name:");
						txtBCDBCR.setText(" CR ");
						txtBCDBCR.setBackgroundColor(Color.RED);
						txtACName.setText("Account Name");
						txtBCName.setText("Opp. Account Name");
						layFinder.setVisibility(View.GONE);
						
						break;
						
					case 5:
						
						PageName = "journalvou";
						PageTitle = "Journal";
						Accountid = "";
						OppAccountid = "";
						Vch_ID = "5";
						txtAC.setText("Account Name:");
						txtACDBCR.setText(" DB ");
						txtACDBCR.setBackgroundColor(getResources().getColor(R.color.clrGreen));
						txtBC.setText("Opp. Account Name:");
						txtBCDBCR.setText(" CR ");
						txtBCDBCR.setBackgroundColor(Color.RED);
						txtACName.setText("Account Name");
						txtBCName.setText("Opp. Account Name");
						layFinder.setVisibility(View.GONE);
						
						break;
						
					default:
						break;
				}
				Log.e("SelectedType","="+SelectedType);
				Log.e("PageName Select","="+PageName);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// The "T" extra picks the voucher type by spinner position. The listener then resets the
		// accounts and labels for that type.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			spBankCashType.setSelection(extras.getInt("T"));
			
			String sIsEdit="";
			try {
				// String concatenation turns a missing extra into the text "null"; the checks
				// below map that back to "0".
				sTID = ""+extras.getString("TID");
				sRef = ""+extras.getString("REF");
				sIsEdit = ""+extras.getString("ISEDIT");
			} catch (Exception e) {
				
			}
				
			// ISEDIT "1" opens an existing voucher for editing. "0" opens it read-only by hiding
			// the bottom action bar. Any other value leaves a new entry.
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

		// The document date starts as today. It is built as day-month-year without padding and
		// reparsed with dd-MM-yyyy so Doc_date is yyyy-MM-dd: day 5, month index 2 gives
		// "5-3-<year>" and then "<year>-03-05".
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		String sDate = day + "-" + (month + 1) + "-" + year;
		// The voucher date starts from today as checked by ConvertDate.isValidDate, and both date
		// labels show it.
		Vch_Date = ConvertDate.getDateToYMD(ConvertDate.isValidDate(getApplicationContext(),new Date(),""));
		txtmDate.setText(ConvertDate.yyTOdd2(Vch_Date));
		txtMDateFund.setText(ConvertDate.yyTOdd2(Vch_Date));
		txtDocDate.setText(sDate);
		SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
		DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = inputFormat.parse(sDate);
			Doc_date = outputFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A received fund overrides the dates, document number, amount and notes from
		// TempData.mapFund, then resolves its accounts in the background.
		if (isFundReceived) {
			setFundReceivedData();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloads a stored voucher once, only when a transaction id is present and isEdit is set.
		// The load is posted 1000 ms later and skipped if the screen is closing by then.
		if (!sTID.equals("0")) {
			if (isEdit) {
				Log.e("onStart Select", "=" + PageName);
				isEdit = false;
				imgRight.setVisibility(View.GONE);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					public void run() {
						if (isFinishing() || isDestroyed()) return;
						EditAsync editAsync = new EditAsync();
						editAsync.execute();
					}
				}, 1000);
			}
		}
	}

	String strNumber = "";
	/**
	 * Builds the lookup key from the finder number and its type, then runs DataAsync. Type LR with
	 * "512" gives "Lr - 512"; Sales Bill numbers are sent as typed. An empty field shows an error
	 * instead.
	 */
	public void gotoLR() {
		strNumber = edNumber.getText().toString();
		if (!strNumber.equals("")) {
			String type = Type_Array.get(spType.getSelectedItemPosition());
			if (type.equals("Delivery")) {
				strNumber = "Delivery - " + strNumber;
			}else if (type.equals("LR")) {
				strNumber = "Lr - " + strNumber;
			}else if (type.equals("Memo")) {
				strNumber = "Memo - " + strNumber;
			}else if (type.equals("Sales Bill")) {
				// Sales Bill numbers are looked up as entered
			}
			// The lookup fills the opposite account, so it searches that side's account list.
			isAC = false;
			callData();
		} else {
			edNumber.setError("Please Enter Number");
			edNumber.requestFocus();
		}
	}

	/**
	 * Copies the received fund's fields into the form; the values are shown as stored and
	 * converted with ConvertDate.yyTOdd2 for display.
	 */
	public void setFundReceivedData() {
		Vch_Date = TempData.mapFund.get(FundRecieved_List.Key_Vch_date);
		Doc_date=TempData.mapFund.get(FundRecieved_List.Key_Docdate);
		txtmDate.setText(ConvertDate.yyTOdd2(Vch_Date));
		txtMDateFund.setText(ConvertDate.yyTOdd2(Vch_Date));
		txtDocDate.setText(ConvertDate.yyTOdd2(Doc_date));

		edDocNo.setText(TempData.mapFund.get(FundRecieved_List.Key_Docno));
		edAmount.setText(TempData.mapFund.get(FundRecieved_List.Key_Balamt));
		edNotes.setText(TempData.mapFund.get(FundRecieved_List.Key_Narration));

		callFundAutoData();
	}

	/**
	 * Cancels any earlier lookup before starting a fresh DataAsync, because an AsyncTask instance
	 * can run only once and two lookups would race to fill the form. callClosing,
	 * callFundReceivedDataAsynTask and callFundAutoData follow the same pattern.
	 */
	public void callData() {
		if (!dataAsync.isCancelled()) {
			dataAsync.cancel(true);
		}
		dataAsync = new DataAsync();
		MyAsync.callAsync(dataAsync);
	}

	public void callClosing() {
		if (!closingBalAsync.isCancelled()) {
			closingBalAsync.cancel(true);
		}
		closingBalAsync = new ClosingBalAsync();
		MyAsync.callAsync(closingBalAsync);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

			case R.id.laymDate:
				isMDate = true;
				myDatePicker();
			break;

			case R.id.laymDateFund:
				// The fund date row opens the picker only in fund-transfer mode; otherwise taps on
				// it are ignored.
				if (isFundTransfer) {
					isMDate = true;
					myDatePicker();
				}
			break;

			case R.id.layAC:
				// isAC is set before the picker starts, because onActivityResult and the closing
				// lookup read it when the picker returns.
				isAC = true;
				callSelectAccount();
			break;

			case R.id.layBC:
				isAC = false;
				callSelectAccount();
			break;

			case R.id.layDocDate:
				isMDate = false;
				myDatePicker();
			break;

			case R.id.layAccept:
				// Accept saves through checkSave, which for a received fund first reports the
				// acceptance and then saves. Deny skips validation and only reports the decline.
				isPreview = false;
				isAccept = true;
				checkSave();
			break;

			case R.id.layDeny:
				isAccept = false;
				callFundReceivedDataAsynTask();
			break;

			case R.id.layToBranchFund:
				startActivityForResult(new Intent(BankCash.this, BranchList.class), RequestCodeBranch);
			break;

			case R.id.laySave:
				isPreview = false;
				checkSave();
			break;

			case R.id.laySavePreview:
				isPreview = true;
				checkSave();
			break;

			default:
				break;
		}
	}

	/**
	 * Reads the form into the fields, then checks in a fixed order: target branch (fund transfer
	 * only), amount, both accounts, then session UID, BID and Fyrid. Only the first failing check
	 * shows a message. A received fund goes through FundReceivedDataAsynTask; every other save
	 * goes straight to SaveLocalData.
	 */
	public void checkSave() {
		Amount = edAmount.getText().toString();
		Narration = edNotes.getText().toString();

		Doc_no = edDocNo.getText().toString();
		
		if (isFundTransfer) {
			
			if (sFundBranchID.equals("")) {
				ToastMsg.mToastMsg(getApplicationContext(), "Please Select To Branch", Toast.LENGTH_LONG);
				return;
			}
		}
		
		if (!Amount.equals("")) {

			if (!Accountid.equals("")) {

				if (!OppAccountid.equals("")) {

					if (!MySession.getUID(getApplicationContext()).equals("")) {
	
						if (!MySession.getBID(getApplicationContext()).equals("")) {
	
							if (!MySession.getFyrid(getApplicationContext()).equals("")) {
								
								if (isFundReceived) {
									callFundReceivedDataAsynTask();
								} else {
									SaveLocalData();
								}
								
							} else {
								ToastMsg.mToastMsg(getApplicationContext(), "FyrID Not Available", Toast.LENGTH_LONG);
							}
	
						} else {
							ToastMsg.mToastMsg(getApplicationContext(), "BID Not Available", Toast.LENGTH_LONG);
						}
	
					} else {
						ToastMsg.mToastMsg(getApplicationContext(), "UID Not Available", Toast.LENGTH_LONG);
					}

				} else {
					ToastMsg.mToastMsg(getApplicationContext(), "Please Select Opp Account Name", Toast.LENGTH_LONG);
				}

			} else {
				ToastMsg.mToastMsg(getApplicationContext(), "Please Select Account Name", Toast.LENGTH_LONG);
			}

		} else {
			ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Amount", Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * Shared dialog for both dates; isMDate, set by the tapped row, decides which date the chosen
	 * day replaces.
	 */
	public void myDatePicker(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(
				BankCash.this);
		DatePicker datePickerC = new DatePicker(BankCash.this);
		builder.setTitle("Set Date");
		DatePicker datePicker=datePickerC;
		builder.setView(datePicker);

		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
										int which) {

						int year = datePicker.getYear();
						int month = datePicker.getMonth();
						int day = datePicker.getDayOfMonth();

						String selectedDate = day + "-"
								+ (month + 1) + "-" + year;
						Date selDate = ConvertDate.getDateFromDMY(selectedDate);
						// Only the voucher date is checked with ConvertDate.isValidDate; an
						// invalid choice keeps the previous date and shows a toast. The document
						// date is taken as chosen.
						if (isMDate) {
							if (ConvertDate.isValidDate(getApplicationContext(),selDate)) {
								Vch_Date = ConvertDate.getDateToYMD(selDate);
								txtmDate.setText(ConvertDate.getDateToDMY(selDate));
								txtMDateFund.setText(ConvertDate.getDateToDMY(selDate));
							}else {
								ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", Toast.LENGTH_LONG);
							}

						} else {
							Doc_date = ConvertDate.getDateToYMD(selDate);
							txtDocDate.setText(ConvertDate.getDateToDMY(selDate));
						}

					}
				});
		builder.show();
	
	}
	
	/**
	 * Opens the list that matches the side and type. For the first side, types 0 to 4 use
	 * BankCash_List with typeBankCash 0 (fund transfer or contra), 1 (bank) or 2 (cash); Journal
	 * uses a client list with isAllAccount off. For the opposite side, contra uses BankCash_List,
	 * a fund transfer uses branch accounts, and all other types use the full client list.
	 */
	public void callSelectAccount(){
		
		if (isAC) {
			
			Log.e("Type",""+SelectedType);
			
			if (SelectedType==0) {
				if (isFundTransfer) {
					BankCash_List.typeBankCash = 0;
					startActivityForResult(new Intent(BankCash.this, BankCash_List.class), RequestCodeBankCash);
				}else {
					BankCash_List.typeBankCash = 1;
					startActivityForResult(new Intent(BankCash.this, BankCash_List.class), RequestCodeBankCash);
				}
			}if (SelectedType==1) {
				BankCash_List.typeBankCash = 1;
				startActivityForResult(new Intent(BankCash.this, BankCash_List.class), RequestCodeBankCash);
			}else if (SelectedType==2) {

				BankCash_List.typeBankCash = 2;
				startActivityForResult(new Intent(BankCash.this, BankCash_List.class), RequestCodeBankCash);
			}
			else if (SelectedType==3) {

				BankCash_List.typeBankCash = 2;
				startActivityForResult(new Intent(BankCash.this, BankCash_List.class), RequestCodeBankCash);
			}
			else if (SelectedType==4) {

				BankCash_List.typeBankCash = 0;
				startActivityForResult(new Intent(BankCash.this, BankCash_List.class), RequestCodeBankCash);
			}
			else if (SelectedType==5) {

				//-------- Selection of Account Debtors
				SaveAccount.sSelectedAccountName="sundry debtors";
				SaveAccount.accountType=0;
				SaveAccount.isAllAccount=false;
				startActivityForResult(new Intent(BankCash.this, Clients_List.class), RequestCodeAccount);
			}
		} else {
			
			// Contra draws both sides from bank and cash accounts.
			if (SelectedType==4) {
				BankCash_List.typeBankCash = 0;
				startActivityForResult(new Intent(BankCash.this, BankCash_List.class), RequestCodeBankCash);
			}else if (isFundTransfer) {
				
				SaveAccount.sSelectedAccountName="sundry debtors";
				SaveAccount.accountType=0;
				startActivityForResult(new Intent(BankCash.this, BranchAccount_List.class), RequestCodeAccount);
			}else {
				
				SaveAccount.sSelectedAccountName="sundry debtors";
				SaveAccount.accountType=0;
				SaveAccount.isAllAccount=true;
				startActivityForResult(new Intent(BankCash.this, Clients_List.class), RequestCodeAccount);
			}
		}
		
	}

	/**
	 * Creates a new dialog only when none is showing, so a fund acceptance that chains into a save
	 * keeps a single spinner on screen.
	 */
	public void showProgress(){
		boolean b=true;
		if(proggressDialog!=null&&proggressDialog.isShowing()) b = false;
		if(b) {
			proggressDialog = new ProgressDialog(this);
			proggressDialog.setMessage("Please Wait...");
			proggressDialog.setCancelable(false);
			proggressDialog.setCanceledOnTouchOutside(false);
			proggressDialog.show();
		}
	}

	/**
	 * A failed dismiss, such as one after the window is gone, is only logged.
	 */
	public void hideProgress(){
		try {
			if(proggressDialog.isShowing()) proggressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void callFundReceivedDataAsynTask(){
		
		if (!fundReceivedDataAsynTask.isCancelled()) {
			fundReceivedDataAsynTask.cancel(true);
		}
		fundReceivedDataAsynTask=new FundReceivedDataAsynTask();
		MyAsync.callAsync(fundReceivedDataAsynTask);
	}

	/**
	 * Puts str on the clipboard as plain text under the label "label".
	 */
	public void copy(String str) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("label", str);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Stamps the save with a millisecond GUIDF and a creation time, then checks the connection.
	 * Nothing is stored on the device: without a connection the spinner is removed and the user is
	 * asked to retry.
	 */
	public void SaveLocalData() {
		showProgress();
		long time = System.currentTimeMillis();
		GUIDF = String.valueOf(time);
		IsSync = "0";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date date = new Date();
		CreatesDate = sdf.format(date);

		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			if (!saveOnlineAsynTask.isCancelled()) {
				saveOnlineAsynTask.cancel(true);
			}
			saveOnlineAsynTask = new SaveOnlineAsynTask();
			saveOnlineAsynTask.execute();
		} else {
			hideProgress();
			ToastMsg.mToastMsg(getApplicationContext(),"!Oops Internet Problems Please try again", Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * Cancels every tracked task and closes each progress dialog, so no callback touches this
	 * screen's views after it is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (!saveOnlineAsynTask.isCancelled()) {
			saveOnlineAsynTask.cancel(true);
		}
		
		if (!fundAutoDataAsynTask.isCancelled()) {
			fundAutoDataAsynTask.cancel(true);
		}
		
		if (!dataAsync.isCancelled()) 
		{
			dataAsync.cancel(true);
		}
		
		if (!fundReceivedDataAsynTask.isCancelled()) {
			fundReceivedDataAsynTask.cancel(true);
		}

		if (!closingBalAsync.isCancelled()) {
			closingBalAsync.cancel(true);
		}

		try {
			if (proggressDialog.isShowing()) {
				proggressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
			dataAsync.pd.dismiss();
		}
		if (closingBalAsync.pd != null && closingBalAsync.pd.isShowing()) {
			closingBalAsync.pd.dismiss();
		}
	}
	
	/**
	 * Starts a fresh FundAutoDataAsynTask, cancelling any running one, so only the latest branch
	 * or fund choice fills the account names.
	 */
	public void callFundAutoData(){
		if (!fundAutoDataAsynTask.isCancelled()) {
			fundAutoDataAsynTask.cancel(true);
		}
		fundAutoDataAsynTask = new FundAutoDataAsynTask();
		MyAsync.callAsync(fundAutoDataAsynTask);
	}
	
	/**
	 * Sends the voucher and finishes or opens the print view when the reply reports success.
	 * Journal and contra go to one service; all other types go to the bank/cash or fund-transfer
	 * service.
	 */
	private class SaveOnlineAsynTask extends AsyncTask<Void, Void, Void> {

		/**
		 * RefNo and RRefType capture the finder state; RetRef receives the id after the last '#'
		 * of a successful reply.
		 */
		String Result = "",RefNo="",RRefType="", RetRef = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Views are read here on the UI thread, and only when a lookup matched; otherwise
			// RefNo stays empty.
			if (onlineDataMap.size()>0) {
				RefNo=edNumber.getText().toString();
				RRefType=Type_Array.get(spType.getSelectedItemPosition());
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// sTID and sRef go first, so a non-zero sTID sends the voucher as an existing
			// transaction.
			List nameValue = new ArrayList<>();
			nameValue.add(OB.SetData("T_Id",sTID));
			nameValue.add(OB.SetData("Ref",sRef));
			if (Vch_ID.equals("5") || Vch_ID.equals("6")) {
				
				nameValue.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
				nameValue.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
				if (MySession.isTFyrid(getApplicationContext())) {
					nameValue.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
				}
				nameValue.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
				nameValue.add(OB.SetData("Vch_id", Vch_ID));
				nameValue.add(OB.SetData("Book_code", ""));
				nameValue.add(OB.SetData("Vch_no", Vch_no));
				nameValue.add(OB.SetData("Vch_date", Vch_Date));
				// Journal and contra send both accounts as one pair: the first is debited and the
				// second credited. With Amount 500 and accounts 10 and 20 this sends AccountId
				// "10,20", Dbamt "500,0" and Cramt "0,500".
				nameValue.add(OB.SetData("AccountId", Accountid+","+OppAccountid));
				nameValue.add(OB.SetData("Crdb", "Db,Cr"));
				nameValue.add(OB.SetData("Docno", Doc_no));
				nameValue.add(OB.SetData("Docdate", Doc_date));
				nameValue.add(OB.SetData("Narration", Narration));
				nameValue.add(OB.SetData("Balamt", Amount));
				nameValue.add(OB.SetData("Dbamt", Amount+",0"));
				nameValue.add(OB.SetData("Cramt", "0,"+Amount));
				nameValue.add(OB.SetData("TaxType", "None"));
				nameValue.add(OB.SetData(Key_GUIDF, GUIDF));
				nameValue.add(OB.SetData("LT", ""));
				nameValue.add(OB.SetData("AT", ""));
				nameValue.add(OB.SetData("MobileDevice", GetDetails.getMANUFACTURER1()+GetDetails.getDEVICE1()));
				
				Result = GetDataFromSVC.GetData(getApplicationContext(),"EN", nameValue.toString(), "storeSaveJournalVoucher");
				
			}else {
				
				// A fund transfer replaces Vch_ID with "78" and adds the target branch. A received
				// fund replaces it with "2" (bank) or "4" (cash), the Bank Receipt and Cash
				// Receipt ids. The field keeps the new value, which the print data then uses.
				if (isFundTransfer) {
					Vch_ID = "78";
					nameValue.add(OB.SetData("TransBID", sFundBranchID));
					nameValue.add(OB.SetData("TransStatus", "UnAccepted"));
					nameValue.add(OB.SetData("TType", "FundTransfer"));
				}
				if (isFundReceived) {
					if (isBank) {
						Vch_ID = "2";
					}else {
						Vch_ID = "4";
					}
				}
				nameValue.add(OB.SetData("Vch_no", Vch_no));
				nameValue.add(OB.SetData("Vch_id", Vch_ID));
				// Taken from the lookup row; when no lookup matched, the map is empty and
				// HashMap.get gives null.
				nameValue.add(OB.SetData(Key_CrDb, onlineDataMap.get(Key_CrDb)));
				nameValue.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
				nameValue.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
				nameValue.add(OB.SetData("LrRef", "0"));
				nameValue.add(OB.SetData("TransLrRef", "0"));
				if (MySession.isTFyrid(getApplicationContext())) {
					nameValue.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
				}
				nameValue.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
				nameValue.add(OB.SetData("ModDate", ConvertDate.getDateToYMD(new Date())));
				
				nameValue.add(OB.SetData("RefNo", RefNo));
				// Bill-by-bill fields are sent only when the finder matched an entry. They tie
				// this voucher to that entry's id, date, amount and account.
				if (onlineDataMap.size() > 0) {
					nameValue.add(OB.SetData("RRefType", RRefType));
					nameValue.add(OB.SetData(Key_RefType, "Against Ref"));
					nameValue.add(OB.SetData(Key_Particular, onlineDataMap.get(Key_Particular)));
					nameValue.add(OB.SetData(Key_Particular2, onlineDataMap.get(Key_Particular2)));
					nameValue.add(OB.SetData(Key_Notes, onlineDataMap.get(Key_Notes)));
					nameValue.add(OB.SetData(Key_ET_id, onlineDataMap.get(Key_ET_id)));
					nameValue.add(OB.SetData("CrDay", "0"));
					nameValue.add(OB.SetData(Key_BTBAmount, onlineDataMap.get(Key_Amount)));
					nameValue.add(OB.SetData(Key_BTBCrDb, onlineDataMap.get(Key_CrDb)));

					nameValue.add(OB.SetData("BillByBillId","0"));
					nameValue.add(OB.SetData("ParentId",onlineDataMap.get(Key_UniqId)));
					nameValue.add(OB.SetData("RDate",""));
					nameValue.add(OB.SetData("BillByBillDate",onlineDataMap.get(Key_BillDate)));
					nameValue.add(OB.SetData("PandingAmount","0"));
					nameValue.add(OB.SetData("BillByTotalAmount",onlineDataMap.get(Key_Amount)));
					nameValue.add(OB.SetData("BillToBillAccountIdList",onlineDataMap.get(Key_AccountId)));
					nameValue.add(OB.SetData("BillByBill","true"));

				}
				nameValue.add(OB.SetData("DiffCrDb", "Cr"));
				nameValue.add(OB.SetData("ExtraRef", "0"));
				nameValue.add(OB.SetData("Vch_date", Vch_Date));
				nameValue.add(OB.SetData("AccountId", Accountid));
				nameValue.add(OB.SetData("TaxType", "General"));
				nameValue.add(OB.SetData("OppAccountId", OppAccountid));
				nameValue.add(OB.SetData("Amount", Amount));
				nameValue.add(OB.SetData("OppAmount", Amount));
				nameValue.add(OB.SetData("DiffAmount", "0"));
				nameValue.add(OB.SetData("Docno", Doc_no ));
				nameValue.add(OB.SetData("Docdate", Doc_date));
				nameValue.add(OB.SetData("Narration", Narration));
				nameValue.add(OB.SetData("DiffAccountId", "0"));
				nameValue.add(OB.SetData("MobileDevice", GetDetails.getMANUFACTURER1()+GetDetails.getDEVICE1()));
				// A fund transfer goes to its own service; every other non-journal type goes to
				// the bank/cash voucher service with the same parameters.
				if (isFundTransfer) {
					
					Result = GetDataFromSVC.GetData(getApplicationContext(), "EN", nameValue.toString(),"storeSaveFundTrasfer");
				}else {
					
					Result = GetDataFromSVC.GetData(getApplicationContext(), "EN", nameValue.toString(),"storeSaveBankCashVoucher");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgress();

			// The reply is read as text between the first and last '#', with the reference after
			// the last: "x#saved#42" gives status "saved" and RetRef "42". A reply with fewer than
			// two '#' makes substring throw, which leaves status empty and shows the failure
			// toast.
			String status = "";
			try {
				status = Result.substring(Result.indexOf("#")+1, Result.lastIndexOf("#"));
				RetRef = Result.substring(Result.lastIndexOf("#")+1, Result.length());
			} catch (Exception e) {
				status = "";
			}

			if (status.equals("saved")) {

				Log.e("Result", "-" + Result);
				Log.e("RetRef", "-" + RetRef);
				// Preview passes the returned reference to TempData and opens the print view; a
				// plain save just closes the screen. Either way the form is left only after a
				// successful reply.
				if (isPreview) {
					//----- Setting printData
					TempData.setPrintData(RetRef,PageName,PageTitle,Vch_ID);
					MyIntent.Goto(BankCash.this, PrintView_Activity.class);
					finish();
					ToastMsg.mToastMsg(getApplicationContext(),"Successfully Saved", Toast.LENGTH_LONG);
				}else {
					ToastMsg.mToastMsg(getApplicationContext(),"Saved Successfully", Toast.LENGTH_LONG);
					finish();
				}
			} else {
				ToastMsg.mToastMsg(getApplicationContext(),"!Opps something went wrong, please try again.", Toast.LENGTH_LONG);
			}

		}

	}
	
	/**
	 * Row from the last finder lookup, with CrDb already reversed. It is empty when no entry
	 * matched, and that is how the save task decides whether to send reference fields.
	 */
	HashMap<String, String> onlineDataMap = new HashMap<>();

	/**
	 * Looks up the entry referenced by strNumber, then loads the account list for the opposite
	 * side (gotoLR clears isAC) and the current type. It fills the opposite account, amount and
	 * doc number from the first matching entry.
	 */
	private class DataAsync extends AsyncTask<Void, Void, Void> {

		/**
		 * Held as a field so onDestroy can dismiss it if the screen closes mid-lookup.
		 */
		ProgressDialog pd;
		ArrayList<HashMap<String, String>> TempArray;
		String ResultData = "";
		String sCrDbType="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(BankCash.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();

			TempArray = new ArrayList<>();

			// The lookup asks for the side opposite the BC badge: a " DB " badge, as in Bank
			// Payment, sends "Cr".
			if (txtBCDBCR.getText().toString().toLowerCase().contains("db")) {
				sCrDbType="Cr";
			}else {
				sCrDbType="Db";
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				List nameValue = new ArrayList<>();
				nameValue.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
				if (MySession.isTFyrid(getApplicationContext())) {
					nameValue.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
				}
				nameValue.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
				// strNumber carries the type prefix built in gotoLR.
				nameValue.add(OB.SetData("Particular2", strNumber));
				nameValue.add(OB.SetData("Crdb", sCrDbType));
				nameValue.add(OB.SetData("CompanyType", "ATRANS"));

				Log.e("GetAccount Para", "-" + nameValue.toString());
				ResultData = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValue.toString(), "storeA_GetAccountId");
				Log.e("GetAccount Result", "-" + ResultData);

				// Only the first row is used later; an empty or unreadable reply leaves the list
				// empty, which counts as "No Data Found".
				TempArray = GetJsonData.getData(ResultData, "ECOUNT");

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				// Rebuilt on every run. The query name follows isAC and SelectedType the same way
				// callSelectAccount picks a list; gotoLR clears isAC, so a finder lookup searches
				// "BankCash" for contra and "Party" for every other type.
				ACNameArray = new ArrayList<>();
				SearchList = new ArrayList<String>();
				
				List nameValue = new ArrayList<>();
				nameValue.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
				nameValue.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
				nameValue.add(OB.SetData("Type", ""));
				if (isAC) {

					Log.e("Type",""+SelectedType);
					
					if (SelectedType==0) {
						nameValue.add(OB.SetData("QueryName", "Bank"));
					}if (SelectedType==1) {
						nameValue.add(OB.SetData("QueryName", "Bank"));
					}else if (SelectedType==2) {
						nameValue.add(OB.SetData("QueryName", "Cash"));
					}
					else if (SelectedType==3) {
						nameValue.add(OB.SetData("QueryName", "Cash"));
					}
					else if (SelectedType==4) {
						nameValue.add(OB.SetData("QueryName", "BankCash"));
					}else if (SelectedType==5) {
						nameValue.add(OB.SetData("QueryName", "Party"));
					}
				} else {
					if (SelectedType==4) {
						nameValue.add(OB.SetData("QueryName", "BankCash"));
					}else {

						nameValue.add(OB.SetData("QueryName", "Party"));
					}
				}

				try {
					if (MySession.isTFyrid(getApplicationContext())) {
						nameValue.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
					}
					nameValue.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
					
					String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValue.toString(), "sqlspA_MyQuery");

					Log.e("Result BankCase", "-" + Result);
					JSONObject resultObj = new JSONObject(Result);
					// Each account row needs AccountId, AccountName and Mobile; a row missing any
					// of them throws and ends the scan, keeping the rows read so far.
					if (resultObj.has("ECOUNT")) {
						JSONArray jArray = resultObj.getJSONArray("ECOUNT");
						for (int k = 0; k < jArray.length(); k++) {
							JSONObject jsonObject = jArray.getJSONObject(k);
							HashMap<String, String> map = new HashMap<>();

							map.put(Key_AccountId, jsonObject.getString(Key_AccountId));
							map.put(Key_AccountName,jsonObject.getString(Key_AccountName));
							map.put(Key_AccountMobile,jsonObject.getString(Key_AccountMobile));
							SearchList.add(jsonObject.getString(Key_AccountName));

							ACNameArray.add(map);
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

		@Override
		protected void onPostExecute(Void result) {

			try {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Replaced on every lookup, so a failed lookup also drops the reference from an
			// earlier one.
			onlineDataMap = new HashMap<>();
			if (TempArray.size() > 0) {
				layBCName.setVisibility(View.GONE);

				onlineDataMap = TempArray.get(0);
				// The entry's side is reversed for this voucher: a "Cr" entry is saved as "Db",
				// and anything else as "Cr".
				if (onlineDataMap.get(Key_CrDb).toLowerCase().contains("cr")) {
					onlineDataMap.put(Key_CrDb, "Db");						
				}else {
					onlineDataMap.put(Key_CrDb, "Cr"); 
				}

				// A match fixes the amount to the entry's BTBAmount and locks the field. The
				// document number takes the finder text without its type prefix, and the
				// opposite-side picker is hidden.
				edAmount.setText(onlineDataMap.get(Key_BTBAmount));
				edAmount.setEnabled(false);
				edDocNo.setText(edNumber.getText().toString());

				txtInfo1.setText("Against Ref. "+onlineDataMap.get(Key_Particular)+" / "+ConvertDate.yyTOdd2(onlineDataMap.get(Key_BillDate)));
				txtInfo2.setText("Amount "+onlineDataMap.get(Key_Amount)+" Notes: "+onlineDataMap.get(Key_Notes));

				txtInfo1.setVisibility(View.VISIBLE);
				txtInfo2.setVisibility(View.VISIBLE);

				for (int i = 0; i < ACNameArray.size(); i++) {
					String id = ACNameArray.get(i).get(Key_AccountId);
					String name = ACNameArray.get(i).get(Key_AccountName);
					String mobile;
					try {
						mobile = ACNameArray.get(i).get(Key_AccountMobile);
					} catch (Exception e) {
						mobile = "";
						e.printStackTrace();
					}
					// Stops at the first account whose id equals the entry's AccountId. If none
					// matches, the opposite account stays as it was, and checkSave then rejects
					// the save when it is empty.
					if (onlineDataMap.get(Key_AccountId).equals(id)) {
						OppACNAME = name;
						MobileCus = mobile;
						OppAccountid = id;
						txtBCName.setText(OppACNAME);
						txtDetails.setText(MobileCus);

						// The badge follows the reversed CrDb value, so it may differ from the
						// colour set by the type spinner.
						if (onlineDataMap.get(Key_CrDb).toLowerCase().contains("cr")) {
							txtBCDBCR.setText(" CR ");
							txtBCDBCR.setBackgroundColor(getResources().getColor(R.color.clrRed));
						}else {
							txtBCDBCR.setText(" DB ");
							txtBCDBCR.setBackgroundColor(getResources().getColor(R.color.clrGreen));
						}

						break;
					}
				}

			} else {
				// No match unlocks and clears the amount, document number and opposite account,
				// and shows the picker again.
				ToastMsg.mToastMsg(getApplicationContext(), "No Data Found", Toast.LENGTH_LONG);

				txtInfo1.setVisibility(View.GONE);
				txtInfo2.setVisibility(View.GONE);

				layBCName.setVisibility(View.VISIBLE);
				edAmount.setText("");
				edAmount.setEnabled(true);
				edDocNo.setText("");
				OppACNAME = "";
				MobileCus="";
				OppAccountid = "";
				txtBCName.setText("");
				txtDetails.setText("");
			}

		}

	}
	
	/**
	 * Resolves account names for the fund modes. For a transfer it finds the picked branch's
	 * account; for a received fund it finds the sending party and the receiving bank or cash
	 * account. All network and JSON work runs in the background, and onPostExecute only writes the
	 * labels.
	 */
	private class FundAutoDataAsynTask extends AsyncTask<Void, Void, Void> {

		String Result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Scans the "branchaccount" list for sFundAccountID and takes the first match as the
			// opposite side. With no match the side keeps its earlier value.
			if (isFundTransfer) {
				try {
					List nameValue = new ArrayList<>();
					
					nameValue.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
					nameValue.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
					if (MySession.isTFyrid(getApplicationContext())) {
						nameValue.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
					}
					nameValue.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
					
					nameValue.add(OB.SetData("Type", ""));
					nameValue.add(OB.SetData("QueryName", "branchaccount"));
					
					Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValue.toString(), "sqlspA_MyQuery");
					Log.e("Result BankCase", "-" + Result);
					
					JSONObject jsonobject = new JSONObject(Result);
					if (jsonobject.has("ECOUNT")) {
						JSONArray ecountarray = jsonobject.getJSONArray("ECOUNT");
						for (int i = 0; i < ecountarray.length(); i++) {
							JSONObject jsonobj = ecountarray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<>();
							map.put(Key_AccountId, jsonobj.getString(Key_AccountId));
							map.put(Key_AccountName, jsonobj.getString(Key_AccountName));
							try {
								map.put(Key_AccountMobile, jsonobj.getString(Key_AccountMobile));
							} catch (JSONException e) {
								map.put(Key_AccountMobile, "");
								e.printStackTrace();
							}
							
							if (sFundAccountID.equals(jsonobj.getString(Key_AccountId))) {
								
								OppACNAME = map.get(Key_AccountName);
								OppAccountid = map.get(Key_AccountId);
								MobileCus = map.get(Key_AccountMobile);
								
								break;
							}
							
						}	
					}
				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
			}
			
			// Two lookups against TempData.mapFund: the Party list gives the opposite account, and
			// the BankCash list gives the first-side account and whether it is a bank.
			if (isFundReceived) {
				
				try {
					List nameValue = new ArrayList<>();
					
					nameValue.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
					nameValue.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
					if (MySession.isTFyrid(getApplicationContext())) {
						nameValue.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
					}
					nameValue.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
					
					nameValue.add(OB.SetData("Type", ""));
					nameValue.add(OB.SetData("QueryName", "Party"));
					
					Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValue.toString(), "sqlspA_MyQuery");
					Log.e("Result Party", "-" + Result);
					
					JSONObject jsonobject = new JSONObject(Result);
					if (jsonobject.has("ECOUNT")) {
						JSONArray ecountarray = jsonobject.getJSONArray("ECOUNT");
						for (int i = 0; i < ecountarray.length(); i++) {
							JSONObject jsonobj = ecountarray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<>();
							map.put(Key_AccountId, jsonobj.getString(Key_AccountId));
							map.put(Key_AccountName, jsonobj.getString(Key_AccountName));
							try {
								map.put(Key_AccountMobile, jsonobj.getString(Key_AccountMobile));
							} catch (JSONException e) {
								map.put(Key_AccountMobile, "");
								e.printStackTrace();
							}
							
							
							// A mapFund id that is null makes equals throw; the catch logs it and
							// the opposite side stays unresolved.
							if (TempData.mapFund.get(FundRecieved_List.Key_OppAccountId).equals(jsonobj.getString(Key_AccountId))) {
								
								OppACNAME = map.get(Key_AccountName);
								OppAccountid = map.get(Key_AccountId);
								MobileCus = map.get(Key_AccountMobile);
								
								break;
							}
							
						}	
					}
				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
				
				
				try {
					List nameValue = new ArrayList<>();
					
					nameValue.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
					nameValue.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
					if (MySession.isTFyrid(getApplicationContext())) {
						nameValue.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
					}
					nameValue.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
					
					nameValue.add(OB.SetData("Type", ""));
					nameValue.add(OB.SetData("QueryName", "BankCash"));
					
					Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValue.toString(), "sqlspA_MyQuery");
					Log.e("Result BankCash", "-" + Result);
					
					JSONObject jsonobject = new JSONObject(Result);
					if (jsonobject.has("ECOUNT")) {
						JSONArray ecountarray = jsonobject.getJSONArray("ECOUNT");
						for (int i = 0; i < ecountarray.length(); i++) {
							JSONObject jsonobj = ecountarray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<>();
							map.put(Key_AccountId, jsonobj.getString(Key_AccountId));
							map.put(Key_AccountName, jsonobj.getString(Key_AccountName));
							try {
								map.put(Key_AccountMobile, jsonobj.getString(Key_AccountMobile));
							} catch (JSONException e) {
								map.put(Key_AccountMobile, "");
								e.printStackTrace();
							}
							
							
							if (TempData.mapFund.get(FundRecieved_List.Key_AccountId).equals(jsonobj.getString(Key_AccountId))) {
								
								ACNAME = map.get(Key_AccountName);
								Accountid = map.get(Key_AccountId);
								
								String isBankV = "";
								try {
									isBankV = "" + jsonobj.getString("Bank");
									Log.e("Bank", "-"+isBankV);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// A Bank column whose text contains "true" or "1" marks a bank
								// account; a missing column leaves the text empty, which means
								// cash.
								if (isBankV.toLowerCase().contains("true") || isBankV.toLowerCase().contains("1")) {
									isBank = true;
								}else {
									isBank = false;
								}
								break;
							}
							
						}	
					}
				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// The opposite name is written in both modes; the first-side name only for a received
			// fund, where it was resolved here instead of being picked.
			txtBCName.setText(OppACNAME);
			txtDetails.setText(MobileCus);
			
			if (isFundReceived) {
				txtACName.setText(ACNAME);
			}
		}

	}
	
	/**
	 * Closes the screen without a transition animation and shows a save message.
	 */
	public void clearData() {

		finish();
		overridePendingTransition(0, 0);
		ToastMsg.mToastMsg(getApplicationContext(),"Save Successfully", Toast.LENGTH_LONG);


	}

	/**
	 * Applies the result of whichever picker was opened. Branch picks refresh the fund account;
	 * account picks fill the side chosen by isAC and then load that account's closing balance.
	 * Cancelled pickers change nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == RequestCodeBranch) {
			
			if (resultCode == Activity.RESULT_OK) {
				sFundBranchName = data.getStringExtra(BranchList.Key_BranchName);
				sFundBranchID = data.getStringExtra(BranchList.Key_BID);
				sFundCityID = data.getStringExtra(BranchList.Key_CityId);
				sFundAccountID = data.getStringExtra(BranchList.Key_AccountId);

				txtToBranchFund.setText(sFundBranchName);
				
				// The branch's own account id arrives with the pick, so the opposite side is
				// resolved again for the new branch.
				callFundAutoData();
			}
		}else if (requestCode == RequestCodeBankCash) {
			if (resultCode == Activity.RESULT_OK) {

				// Concatenation turns a missing name extra into "null", which is then shown as is.
				String sAccountName = ""+data.getStringExtra(BankCash_List.Key_AccountName);

				if (isAC) {
					ACNAME = sAccountName;
					Accountid = data.getStringExtra(BankCash_List.Key_AccountId);
				}else {
					OppACNAME = sAccountName;
					MobileCus = "";
					OppAccountid = data.getStringExtra(BankCash_List.Key_AccountId);
				}

				if (isAC) {
					txtACName.setText(sAccountName);
				}else {
					txtBCName.setText(sAccountName);
					txtDetails.setText(MobileCus);
				}

				// Details are hidden when the mobile text is empty or the word null. A bank/cash
				// pick for the opposite side clears it, because those lists return no mobile.
				if (txtDetails.getText().toString().equals("") || txtDetails.getText().toString().toLowerCase().equals("null")) {
					txtDetails.setVisibility(View.GONE);
				} else {
					txtDetails.setVisibility(View.VISIBLE);
				}

				// ClosingBalAsync reads isAC at run time, so the balance shown belongs to the side
				// just picked.
				callClosing();
			}
		}
		else if (requestCode == RequestCodeAccount) {
			if (resultCode == Activity.RESULT_OK) {
				
				String sAccountName = ""+data.getStringExtra(Clients_List.Key_AccountName);

				if (isAC) {
					ACNAME = sAccountName;
					Accountid = data.getStringExtra(Clients_List.Key_AccountId);
				}else {
					OppACNAME = sAccountName;
					// Only client picks carry a mobile number, and only the opposite side shows
					// it.
					MobileCus = data.getStringExtra(Clients_List.Key_Mobile);
					OppAccountid = data.getStringExtra(Clients_List.Key_AccountId);
				}

				if (isAC) {
					txtACName.setText(sAccountName);
				}else {
					txtBCName.setText(sAccountName);
					txtDetails.setText(MobileCus);
				}
				
				if (txtDetails.getText().toString().equals("") || txtDetails.getText().toString().toLowerCase().equals("null")) {
					txtDetails.setVisibility(View.GONE);
				} else {
					txtDetails.setVisibility(View.VISIBLE);
				}

				callClosing();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// back_pressed is static, so the two-second window also holds across instances. A first
		// press only sets the time and shows a hint; a second press within 2000 ms goes back.
		if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
			super.onBackPressed();
		} else {
			ToastMsg.mToastMsg(getApplicationContext(),"Tap Again To Exit.", Toast.LENGTH_LONG);
			back_pressed = System.currentTimeMillis();
		}
	}

	/**
	 * Reports the accept or decline of the fund in mapFund. A decline closes the screen; an accept
	 * goes on to save the voucher, keeping the progress dialog up across both steps.
	 */
	private class FundReceivedDataAsynTask extends AsyncTask<Void, Void, Void> {

		String Result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgress();

		}

		@Override
		protected Void doInBackground(Void... params) {

			List nameValue = new ArrayList<>();
			nameValue.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
			if (MySession.isTFyrid(getApplicationContext())) {
				nameValue.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
			}
			nameValue.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
			nameValue.add(OB.SetData(Key_T_id, TempData.mapFund.get(FundRecieved_List.Key_T_id)));
			
			// isAccept, set by the tapped button, decides the Declaine flag: Accept sends "false"
			// and Deny sends "true".
			if (isAccept) {
				nameValue.add(OB.SetData("Declaine", "false"));
			}else {
				nameValue.add(OB.SetData("Declaine", "true"));
			}
			
			try {
				Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",nameValue.toString(), "sqlspA_FundReceive");
				Log.e("Result FundReceived", "-" + Result);
			} catch (Exception e) {
				Log.e("Error",e.toString());
				
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The reply is not checked: a decline finishes whatever the result, and an accept
			// always goes on to SaveLocalData.
			if (!isAccept) {
				hideProgress();
				finish();
			}else {

				SaveLocalData();

			}
		}

	}
	
	// Edit Async Start //
	
	private class EditAsync extends AsyncTask<Void, Void, Void> {

		/**
		 * Loads the voucher for sTID and fills both accounts, voucher id and number, amount,
		 * notes, document number and both dates from the first returned row.
		 */
		ProgressDialog pd;
		String Result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(BankCash.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			List nameValue = new ArrayList<>();
			nameValue.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
			nameValue.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
			nameValue.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
			nameValue.add(OB.SetData("Id", sTID));
			if (MySession.isTFyrid(getApplicationContext())) {
				nameValue.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
			}
			nameValue.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
			nameValue.add(OB.SetData("Pointer", "current"));
			nameValue.add(OB.SetData("Qtrid", "0"));
			nameValue.add(OB.SetData("ExtraId", "0"));
			// The row is requested by the PageName the type spinner set from the "T" extra, so
			// that type must match the stored voucher.
			nameValue.add(OB.SetData("PageName", PageName));

			Log.e("Edit Para", "-" + nameValue.toString());
			Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValue.toString(), "storeExecuteRow");
			Log.e("Edit Result", "-" + Result);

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
			
			// An empty reply resets sTID and sRef to "0", so a later save creates a new voucher
			// instead of updating a missing one.
			ArrayList<HashMap<String, String>> mapArray = GetJsonData.getData(Result, "ECOUNT");
			if (mapArray.size() > 0) {
				HashMap<String, String> map = mapArray.get(0);
				vBankCashType.setVisibility(View.VISIBLE);
				
				Accountid = map.get("AccountId");
				OppAccountid = map.get("OppAccountId");
				Vch_ID = map.get("Vch_id");
				Vch_no = map.get("Vch_no");
				
				txtACName.setText(map.get("AccountName"));
				txtBCName.setText(map.get("OppAccountName"));
				edAmount.setText(map.get("Balamt"));
				edDocNo.setText(map.get("Docno"));
				edNotes.setText(map.get("Narration"));
				
				// The amount is reformatted with decimalFormat: "1500.00" shows as "1500". A
				// non-numeric value leaves 0, which then replaces the raw text set just above.
				double dAmount = 0;
				try {
					dAmount = Double.parseDouble(map.get("Balamt"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				edAmount.setText(decimalFormat.format(dAmount));
				
				Vch_Date = map.get("Vch_date");
				Doc_date = map.get("Docdate");
				txtmDate.setText(ConvertDate.yyTOdd2(Vch_Date));
				txtMDateFund.setText(ConvertDate.yyTOdd2(Vch_Date));
				txtDocDate.setText(ConvertDate.yyTOdd2(Doc_date));
			}else {
				sTID = "0";
				sRef = "0";
				vBankCashType.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * Fetches and shows the closing balance of the account just picked on the side isAC names.
	 */
	private class ClosingBalAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		String scAcClBl="",scAcClCrDb="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(BankCash.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			List nameValue = new ArrayList<>();
			nameValue.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
			// isAC is read in the background, so it is the side of the latest pick when the task
			// runs.
			if (isAC){
				nameValue.add(OB.SetData(BankCash.Key_AccountId,Accountid));
			}else {
				nameValue.add(OB.SetData(BankCash.Key_AccountId,OppAccountid));
			}
			if (MySession.isTFyrid(getApplicationContext())) {
				nameValue.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
			}
			nameValue.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

			String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValue.toString(), "sqlspA_GetClosing");
			Log.e("Closing Result", "-" + Result);

			ArrayList<HashMap<String, String>> mapArray = GetJsonData.getData(Result, "ECOUNT");
			// Each row overwrites the last, so with several rows the last one wins; with none both
			// values stay empty.
			for (int j = 0; j < mapArray.size(); j++) {
				scAcClCrDb = mapArray.get(j).get("AcClCrDb");
				scAcClBl = mapArray.get(j).get("AcClBl");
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

			// An empty or non-numeric balance shows as 0. The label reads "Closing: 1200.5 CR" and
			// turns red only when the side is exactly "cr", ignoring case; every other value is
			// shown green.
			double d=0;
			try {
				d = Double.parseDouble(scAcClBl);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			DecimalFormat df=new DecimalFormat("##.##");

			if (isAC){
				txtACClosing.setText("Closing: " + df.format(d) + " " + scAcClCrDb.toUpperCase());
				if (scAcClCrDb.toLowerCase().equals("cr")) {
					txtACClosing.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Red));
				} else {
					txtACClosing.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clrGreen));
				}
			}else {
				txtBCClosing.setText("Closing: " + df.format(d) + " " + scAcClCrDb.toUpperCase());
				if (scAcClCrDb.toLowerCase().equals("cr")) {
					txtBCClosing.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Red));
				} else {
					txtBCClosing.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clrGreen));
				}
			}
		}

	}

}
