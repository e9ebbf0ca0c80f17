/*
 * Shows a searchable list of products fetched from a web service and hands the chosen product back
 * to the calling activity as intent extras. On the first start DataAsync fetches the product JSON
 * and stores it both in the session and in the shared Result string. SearchAsync filters Result by
 * the search text into dataArray, which backs the ListView, and SearchBarCodeProductAsync looks up
 * a scanned code in the same Result. A row tap or a barcode match puts the same thirteen keys into
 * the result intent and finishes the activity. AddProductDialog adds or edits a product through
 * the service and then starts a reload, and the isProgress flag decides whether a reload shows a
 * progress dialog and reruns the search.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product_List extends AppCompatActivity
{
    // initialize component
    EditText edSearch;
    ListView listView;
    FloatingActionButton fabAdd;
    ImageView imgBarcode;

    // Initialize variable
    public static String Key_ProductId = "ProductId";
    /**
     * These key strings serve three roles at once: JSON field names read from the service
     * response, map keys in each dataArray row, and extra names in the result intent. Renaming one
     * changes all three, so the service and the caller must agree on the new value.
     */
    public static String Key_ProductName = "ProductName";
    public static String Key_ProductCode = "ProductCode";
    public static String Key_Sale_rate = "Sale_rate";
    public static String Key_Pur_rate = "Pur_rate";

    // For Tax
    public static String Key_TaxPer = "TaxPer";
    public static String Key_IGST = "IGST";
    public static String Key_AdditionalPer = "AdditionalPer";
    public static String Key_Tax_mstid = "Tax_mstid";
    public static String Key_TaxGroupId = "TaxGroupId";

    /**
     * The unit keys are copied the same way as the rate and tax keys, both on a row tap and on a
     * barcode match.
     */
    public static String Key_unt_id = "unt_id";
    public static String Key_ConversionUnit = "ConversionUnit";
    public static String Key_ConRatio = "ConRatio";

    /**
     * These are the rows shown in the list. SearchAsync.onPostExecute replaces the whole list, and
     * the row-click index i refers to this list, which is also the list handed to the adapter.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();

    // Asynctask
    DataAsync dataAsync;
    SearchAsync searchAsync;
    SearchBarCodeProductAsync searchBarCodeProductAsync;

    // Variable
    String Result = "";
    /**
     * Set to true just before the add or edit dialog opens, or when onStart finds no cached
     * product list. DataAsync reads it in onPreExecute to decide whether to show a progress dialog
     * and rerun the search.
     */
    boolean isProgress = false;

    /**
     * The same code is checked in onActivityResult, so the scanner's reply is recognised only when
     * this value matches.
     */
    int RequestCodeBarcode = 12;
    /**
     * Written by onActivityResult just before the barcode task starts, and read by that task on
     * its background thread.
     */
    String sBarcode = "";

    /**
     * Holds the row passed to callEdit; a non-empty map puts the dialog into edit mode.
     */
    HashMap<String, String> selectedMap = new HashMap<>();
    /**
     * Makes onStart start the network load only once, not again each time the user returns from
     * the scanner.
     */
    boolean isFirst = true;
    /**
     * Prints at most two decimals with no trailing zeros: 12.5f gives "12.5", 7.0f gives "7", and
     * 3.456f rounds to "3.46".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");

    // Default Method
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list);

        // Call Method
        SetStatusBar.set(this, R.color.colorPrimaryDark); // Set Status bar
        TempData.Activity_Array.add(this); // Add activity in temp
        MyAds.fullscreen(Product_List.this, false); // show fullscreen ad

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        // Finishing here without setResult returns RESULT_CANCELED to the caller, so no product is
        // picked.
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtTitle.setText("Product");

        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);
        fabAdd = findViewById(R.id.fabAdd);
        imgBarcode = findViewById(R.id.imgBarcode);

        // An empty map opens the dialog in add mode. isProgress is set so that the reload after a
        // save shows a progress dialog and then reruns the search.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isProgress = true;
                AddProductDialog dialog = new AddProductDialog(Product_List.this, new HashMap<String, String>()); // Create object of AddProductDialog
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // Hide Keyboard
                dialog.show();
            }
        });

        // These unstarted tasks let onDestroy and the call methods use isCancelled and cancel
        // without null checks, even if a task never ran.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();
        searchBarCodeProductAsync = new SearchBarCodeProductAsync();

        imgBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner's reply comes back through onActivityResult with this request code.
                startActivityForResult(new Intent(Product_List.this, BarcodeScaner.class), RequestCodeBarcode);
            }
        });

        // Each text change starts a new search; callSearch cancels the previous one, so fast
        // typing leaves only the newest search to update the list.
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is a position in dataArray, which is the same list the current adapter was
                // built from.
                Log.e("SelectedProduct", "=" + dataArray.get(i).toString());
                Intent intent = new Intent();
                intent.putExtra(Key_ProductId, dataArray.get(i).get(Key_ProductId));
                intent.putExtra(Key_ProductName, dataArray.get(i).get(Key_ProductName));
                intent.putExtra(Key_ProductCode, dataArray.get(i).get(Key_ProductCode));
                intent.putExtra(Key_Sale_rate, dataArray.get(i).get(Key_Sale_rate));
                intent.putExtra(Key_Pur_rate, dataArray.get(i).get(Key_Pur_rate));

                intent.putExtra(Key_TaxPer, dataArray.get(i).get(Key_TaxPer));
                intent.putExtra(Key_IGST, dataArray.get(i).get(Key_IGST));
                intent.putExtra(Key_AdditionalPer, dataArray.get(i).get(Key_AdditionalPer));
                intent.putExtra(Key_Tax_mstid, dataArray.get(i).get(Key_Tax_mstid));
                intent.putExtra(Key_TaxGroupId, dataArray.get(i).get(Key_TaxGroupId));

                intent.putExtra(Key_unt_id, dataArray.get(i).get(Key_unt_id));
                intent.putExtra(Key_ConversionUnit, dataArray.get(i).get(Key_ConversionUnit));
                intent.putExtra(Key_ConRatio, dataArray.get(i).get(Key_ConRatio));

                // RESULT_OK together with the thirteen extras is how the caller receives the pick;
                // the barcode path returns the same set of keys.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    // call when you return from another activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The intent is read only when both the request code and RESULT_OK match, so a cancelled
        // scan does nothing.
        if(requestCode == RequestCodeBarcode && resultCode == RESULT_OK) // Scan Barcode
        {
            // The scanned text arrives in the "barcode" extra and is later compared with each
            // product's Alias field.
            sBarcode = data.getStringExtra("barcode");
            callSearchBarCodeProduct(); // call Asynctask
        }
    }

    /**
     * Opens the dialog in edit mode for one row map. The dialog reads the map's "ProductId" to
     * load the full record, and isProgress makes the reload after a save show a progress dialog.
     */
    public void callEdit(HashMap<String,String> mMap)
    {
        selectedMap = mMap;
        isProgress = true;
        AddProductDialog dialog = new AddProductDialog(Product_List.this, selectedMap); // Create object of AddProductDialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // Hide Keyboard
        dialog.show();
    }

    // Default Method
    @Override
    public void onStart() {super.onStart();
        // Reads the cached product JSON from the session. An empty or "null" cache sets
        // isProgress, so the first load shows a progress dialog and then runs the search itself.
        Result = MySession.getProductList(getApplicationContext());
        if(Result.equals("") || Result.toLowerCase().equals("null"))
        {isProgress = true;}

        // With a cache present, the list is filtered from it at once. With no cache, the search is
        // left to DataAsync.onPostExecute.
        if(!isProgress) {callSearch();}

        // Only the first onStart refreshes from the service. When a cache exists, that refresh is
        // silent: it updates Result and the session, and the list shows the new data on the next
        // search.
        if(isFirst)
        {
            isFirst = false;
            callDataAsync();
        }
    }

    // Default Method
    @Override
    public void onDestroy() {super.onDestroy();
        // Progress dialogs are dismissed and running tasks are cancelled. A cancelled AsyncTask
        // gets onCancelled instead of onPostExecute, so these tasks no longer touch the destroyed
        // views.
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {dataAsync.pd.dismiss();}
        if (!dataAsync.isCancelled()){dataAsync.cancel(true);}
        if (!searchAsync.isCancelled()) {searchAsync.cancel(true);}
        if (searchBarCodeProductAsync.pd != null && searchBarCodeProductAsync.pd.isShowing()) {searchBarCodeProductAsync.pd.dismiss();}
        if (!searchBarCodeProductAsync.isCancelled()) {searchBarCodeProductAsync.cancel(true);}
    }

    /**
     * An AsyncTask instance can be executed only once, so each call cancels the old instance and
     * builds a new one before handing it to MyAsync.
     */
    public void callDataAsync()
    {
        if (!dataAsync.isCancelled()) {dataAsync.cancel(true);} // for stop async
        dataAsync = new DataAsync(); // Create new object of Asyntask
        MyAsync.callAsync(dataAsync); // Add Asynctask
    }

    public void callSearch()
    {
        Log.e("Call","==Search");
        // Cancelling the older search keeps its onPostExecute from replacing dataArray with
        // results for outdated text.
        if (!searchAsync.isCancelled()) {searchAsync.cancel(true);} // for stop async
        searchAsync = new SearchAsync(); // Create new object of Asyntask
        MyAsync.callAsync(searchAsync); // Add Asynctask
    }

    public void callSearchBarCodeProduct()
    {
        if (!searchBarCodeProductAsync.isCancelled()) {searchBarCodeProductAsync.cancel(true);} // for stop async
        searchBarCodeProductAsync = new SearchBarCodeProductAsync(); // Create new object of Asyntask
        MyAsync.callAsync(searchBarCodeProductAsync); // Add Asynctask
    }

    // format a numeric string, 0 if it is not a number
    public String getStringFormat(String s)
    {
        // Any text that does not parse as a float falls back to zero: "12.50" gives "12.5", while
        // "" and "abc" both give "0".
        float fr = 0.00f;
        try
        {
            fr = Float.parseFloat(s);
        }catch (NumberFormatException e){}
        return decimalFormat.format(fr);
    }

    /**
     * A form dialog that adds a product when its map is empty, or edits the product whose
     * "ProductId" is in the map. Save sends every field to the service and, on success, closes the
     * dialog and reloads the activity's product list.
     */
    public class AddProductDialog extends Dialog
    {
        /**
         * Used as the owner of the progress dialog shown while details load.
         */
        public Activity mActivity;

        // Component ref1
        RelativeLayout layUQC, layProductGroup, layTaxGroup, layHSN;
        LinearLayout layCancel, laySave;
        TextView txtDTitle, txtUQC, txtProductGroup, txtTaxGroup, txtHSN;
        AppCompatEditText edProductName, edProductCode, edMinStock, edPurchaseRate, edSaleRate, edOpeningQty, edOpeningAmount;
        CheckBox chkIsStockRequired;

        SaveAsync saveAsync;

        /**
         * A snapshot of the text fields taken when Save is tapped, so SaveAsync reads plain
         * strings on its background thread instead of reading the views.
         */
        String ssProductName = "", ssProductCode = "", ssMinStock = "", ssPurchaseRate = "", ssSaleRate = "", ssOpeningQty = "", ssOpeningAmount = "", ssIsAmountReq = "";
        /**
         * Each id/name pair is filled by a picker dialog or by the loaded details. Only the ids
         * are sent on save; the names are only displayed.
         */
        String sUQCID = "", sUQCName = "";
        String sGroupId = "", sGroupName = "";
        String sTaxGroupId = "", sTaxGroupName = "";
        String sHsnId = "", sHsnCode = "";

        /**
         * Empty means add mode; otherwise it is the row map passed from callEdit.
         */
        HashMap<String, String> editMap = new HashMap<>();

        public AddProductDialog(Activity activity, HashMap<String,String> mMap)
        {
            // The dialog uses the MYDIALOG style; its background is made transparent by the code
            // that opens it.
            super(activity, R.style.MYDIALOG);
            mActivity = activity;
            editMap = mMap;
            Log.e("Edit","="+editMap.toString());
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_product_dialog);

            layUQC = findViewById(R.id.layUQC);
            layProductGroup = findViewById(R.id.layProductGroup);
            layTaxGroup = findViewById(R.id.layTaxGroup);
            layHSN = findViewById(R.id.layHSN);
            layCancel = findViewById(R.id.layCancel);
            laySave = findViewById(R.id.laySave);

            txtDTitle = findViewById(R.id.txtDTitle);
            txtUQC = findViewById(R.id.txtUQC);
            txtProductGroup = findViewById(R.id.txtProductGroup);
            txtTaxGroup = findViewById(R.id.txtTaxGroup);
            txtHSN = findViewById(R.id.txtHSN);

            edProductName = findViewById(R.id.edProductName);
            edProductCode = findViewById(R.id.edProductCode);
            edMinStock = findViewById(R.id.edMinStock);
            edPurchaseRate = findViewById(R.id.edPurchaseRate);
            edSaleRate = findViewById(R.id.edSaleRate);
            edOpeningQty = findViewById(R.id.edOpeningQty);
            edOpeningAmount = findViewById(R.id.edOpeningAmount);
            chkIsStockRequired = findViewById(R.id.chkIsStockRequired);

            // Same pattern as the activity's tasks: an unstarted instance, so callSave can call
            // isCancelled and cancel without a null check.
            saveAsync = new SaveAsync();

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Each picker opens a ListDialog with a table name, for example "uqcmaster". onSelect
            // stores the chosen id and name and shows the name; onCancel keeps the earlier choice.
            layUQC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ListDialog(Product_List.this,"uqcmaster", new ListDialog.onSelectListener() {
                        @Override
                        public void onSelect(String mID, String mName) {
                            sUQCID = mID;
                            sUQCName = mName;
                            txtUQC.setText(mName);
                        }
                        @Override
                        public void onCancel() {}
                    }).show();
                }
            });

            layHSN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ListDialog(Product_List.this,"hsnmaster", new ListDialog.onSelectListener() {
                        @Override
                        public void onSelect(String mID, String mName) {
                            sHsnId = mID;
                            sHsnCode = mName;
                            txtHSN.setText(mName);
                        }
                        @Override
                        public void onCancel() {}
                    }).show();
                }
            });

            layProductGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ListDialog(Product_List.this,"productgroup", new ListDialog.onSelectListener() {
                        @Override
                        public void onSelect(String mID, String mName) {
                            sGroupId = mID;
                            sGroupName = mName;
                            txtProductGroup.setText(mName);
                        }
                        @Override
                        public void onCancel() {}
                    }).show();
                }
            });

            layTaxGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ListDialog(Product_List.this,"taxgroupmaster", new ListDialog.onSelectListener() {
                        @Override
                        public void onSelect(String mID, String mName) {
                            sTaxGroupId = mID;
                            sTaxGroupName = mName;
                            txtTaxGroup.setText(mName);
                        }
                        @Override
                        public void onCancel() {}
                    }).show();
                }
            });

            // Product name is the only required field. Every other field is sent exactly as typed,
            // even when empty.
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ssProductName = edProductName.getText().toString();
                    ssProductCode = edProductCode.getText().toString();
                    ssMinStock = edMinStock.getText().toString();
                    ssPurchaseRate = edPurchaseRate.getText().toString();
                    ssSaleRate = edSaleRate.getText().toString();
                    ssOpeningQty = edOpeningQty.getText().toString();
                    ssOpeningAmount = edOpeningAmount.getText().toString();
                    // The checkbox state is sent as the text "true" or "false" in the StockReq
                    // parameter.
                    if(chkIsStockRequired.isChecked()){ssIsAmountReq = "true";}
                    else{ssIsAmountReq = "false";}

                    if (!ssProductName.equals("")) {callSave();}
                    else {edProductName.setError("Please Enter Product Name");edProductName.requestFocus();}
                }
            });

            // A list row holds only the fields that SearchAsync copied, which do not include min
            // stock, opening values or the picker ids. Edit mode therefore fetches the full record
            // before the form is filled.
            if (editMap.size() == 0) {
                txtDTitle.setText("Add Product");
            }
            else
            {
                txtDTitle.setText("Edit Product");
                new DetailsAsync().execute();
            }
        }

        /**
         * Cancel and recreate for the same reason as the activity's call methods, so a second tap
         * on Save starts a fresh task.
         */
        public void callSave()
        {
            if (!saveAsync.isCancelled()) {saveAsync.cancel(true);} // for stop async
            saveAsync = new SaveAsync(); // Create new object of Asyntask
            MyAsync.callAsync(saveAsync); // Add Asynctask
        }

        private class DetailsAsync extends AsyncTask<Void, Void, Void>
        {
            ProgressDialog pd;
            /**
             * Stays empty when the request or parsing fails; onPostExecute then leaves the form
             * blank apart from the title.
             */
            ArrayList<HashMap<String, String>> tempArray = new ArrayList<>(); // for temporary hold data

            @Override
            public void onPreExecute(){super.onPreExecute();
                // The progress dialog uses the owning activity as its context and cannot be
                // cancelled, so the user waits until the details arrive.
                pd = new ProgressDialog(mActivity); // Create object of progress dialog
                pd.setMessage("Please Wait..."); // Set Suppose message
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show(); // Show Progress Dialog
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    // The parameters list is sent as its toString() text in the GetData call
                    // below.
                    List parameters = new ArrayList<>(); // Create list of parameters
                    parameters.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
                    parameters.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    parameters.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    // The edit map's ProductId selects the record to load; the key text matches
                    // Key_ProductId.
                    parameters.add(OB.SetData("Id", editMap.get("ProductId"))); // product id to get details

                    // TFyrid is added only when the session reports one, while Fyrid is always
                    // sent.
                    if (MySession.isTFyrid(getApplicationContext())) {parameters.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));}
                    parameters.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                    parameters.add(OB.SetData("Pointer", "current"));
                    parameters.add(OB.SetData("Qtrid", "0"));
                    parameters.add(OB.SetData("ExtraId", "0"));
                    parameters.add(OB.SetData("PageName", "productmaster"));
                    Log.e("Details Para", "-" + parameters.toString());
                    // This local Result hides the activity's field, so loading details never
                    // changes the shared product list.
                    String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", parameters.toString(), "storeExecuteRow");
                    Log.e("Details Result", "-" + Result);
                    // The rows under "ECOUNT" in the response become maps, and only the first one
                    // is used below.
                    tempArray = GetJsonData.getData(Result, "ECOUNT");
                }
                catch (Exception e){e.printStackTrace();}
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                try
                {
                    // The dialog is dismissed before the form is filled, whether or not the load
                    // succeeded.
                    if (pd.isShowing()) {pd.dismiss();}
                }catch (Exception e) {e.printStackTrace();}

                if (tempArray.size() > 0)
                {
                    HashMap<String, String> map = tempArray.get(0);
                    edProductName.setText(map.get("ProductName"));
                    edProductCode.setText(map.get("ProductCode"));

                    // Numbers pass through getStringFormat, so a stored "150.00" shows as "150",
                    // and text that is not a number shows as "0".
                    edMinStock.setText(getStringFormat(map.get("Min_stock"))); // set min stock
                    edPurchaseRate.setText(getStringFormat(map.get("Pur_rate"))); // set purchase rate
                    edSaleRate.setText(getStringFormat(map.get("Sale_rate"))); // set sale rate

                    edOpeningQty.setText(getStringFormat(map.get("Op_qty"))); // set opening quantity
                    edOpeningAmount.setText(getStringFormat(map.get("Op_amount")));
                    String s = map.get("StockReq");
                    // The box is ticked for "1" or for "true" in any letter case; any other value
                    // leaves it unticked.
                    if (s.equals("1") || s.toLowerCase().equals("true")) {chkIsStockRequired.setChecked(true);}
                    else{chkIsStockRequired.setChecked(false);}

                    // The picker ids are restored along with their names, so saving without
                    // re-picking sends the same UQC, HSN, group and tax group ids again.
                    sUQCID = map.get("UQCId");
                    sUQCName = map.get("UQCName");
                    txtUQC.setText(sUQCName);

                    // set hsn Details
                    sHsnId = map.get("HsnId");
                    sHsnCode = map.get("HsnCode");
                    txtHSN.setText(sHsnCode);

                    // set group details
                    sGroupId = map.get("GroupId");
                    sGroupName = map.get("GroupName");
                    txtProductGroup.setText(sGroupName);

                    // set Tax group
                    sTaxGroupId = map.get("TaxGroupId");
                    sTaxGroupName = map.get("TaxGroupName");
                    txtTaxGroup.setText(sTaxGroupName);
                }
            }
        }

        private class SaveAsync extends AsyncTask<Void, Void, Void>
        {
            ProgressDialog pd;
            /**
             * This field hides the activity's Result and holds only the save response text.
             */
            String Result = "";

            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                pd = new ProgressDialog(Product_List.this); // Create object of progress dialog
                pd.setMessage("Please Wait..."); // Set Suppose message
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show(); // Show Progress Dialog
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                // ModDate is today's date after it passes through the two ConvertDate helpers.
                Date strDate = ConvertDate.isValidDate(getApplicationContext(), new Date(), "");
                String strDateTosend = ConvertDate.getDateToYMD(strDate);
                List parameters = new ArrayList<>();
                parameters.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                parameters.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {parameters.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));}
                parameters.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                parameters.add(OB.SetData("ModDate", "" + strDateTosend));
                // Pass 0 for Add
                // Pass ProductId for edit
                if(editMap.size() > 0){parameters.add(OB.SetData("ProductId", editMap.get("ProductId")));}
                else{parameters.add(OB.SetData("ProductId", "0"));}

                parameters.add(OB.SetData("ProductName", "" + ssProductName));
                parameters.add(OB.SetData("ProductCode", "" + ssProductCode));
                // Tax_mstid and BrandId are always sent empty from this form; the tax is chosen
                // through TaxGroupId.
                parameters.add(OB.SetData("Tax_mstid", ""));
                parameters.add(OB.SetData("TaxGroupId", "" + sTaxGroupId));
                parameters.add(OB.SetData("HsnId", "" + sHsnId));
                parameters.add(OB.SetData("GroupId", "" + sGroupId));
                parameters.add(OB.SetData("BrandId", ""));
                parameters.add(OB.SetData("Pur_rate", "" + ssPurchaseRate));
                parameters.add(OB.SetData("Sale_rate", "" + ssSaleRate));
                parameters.add(OB.SetData("Min_stock", "" + ssMinStock));
                parameters.add(OB.SetData("Op_qty", "" + ssOpeningQty));
                parameters.add(OB.SetData("Op_amount", "" + ssOpeningAmount));
                parameters.add(OB.SetData("UQCId", "" + sUQCID));
                parameters.add(OB.SetData("StockReq", "" + ssIsAmountReq));
                Log.e("Save P", "-" + parameters.toString());
                // The whole request runs on the background thread, and only the response text is
                // kept for onPostExecute.
                Result = GetDataFromSVC.GetData(getApplicationContext(), "EN", parameters.toString(), "storeSaveProduct");
                Log.e("Save R", "-" + Result);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                try
                {
                    if (pd.isShowing()) {pd.dismiss();}
                }catch (Exception e) {e.printStackTrace();}

                // Success is decided by a case-insensitive search for "saved" in the reply, so
                // "Record Saved" counts as success. Any other reply, including an empty one, shows
                // the error toast and keeps the dialog open so the user can retry.
                if (Result.toLowerCase().contains("saved"))
                {
                    dismiss(); // close dialog
                    // isProgress was set when this dialog opened, so the reload shows a progress
                    // dialog and reruns the search, and the new or edited product then appears in
                    // the list.
                    callDataAsync(); // call async for data refresh
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", Toast.LENGTH_LONG);
                }
                else
                {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
                }
            }
        }
    }

    //----For Async Call----------|
    private class DataAsync extends AsyncTask<Void, Void, Void>
    {
        /**
         * Stays null when withProgress is false; onDestroy checks for null before dismissing.
         */
        ProgressDialog pd;
        boolean withProgress = false;

        @Override
        public void onPreExecute(){super.onPreExecute();
            withProgress = isProgress;
            if(withProgress)
            {
                // The dialog cannot be cancelled, so the user cannot act on the list until the
                // reload ends.
                pd = new ProgressDialog(Product_List.this); // Create object of progress dialog
                pd.setMessage("Please Wait..."); // Set Suppose message
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show(); // Show Progress Dialog
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Get data from WebService
            List parameters = new ArrayList<>();
            parameters.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            parameters.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

            if (MySession.isTFyrid(getApplicationContext())) {parameters.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));}
            parameters.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

            // Type is left empty and QueryName selects the product query.
            parameters.add(OB.SetData("Type", ""));
            parameters.add(OB.SetData("QueryName", "product"));
            // Result is the activity field shared with SearchAsync and SearchBarCodeProductAsync.
            // Both parse it as a JSON object holding an "ECOUNT" array. It is replaced only by a
            // response that holds products.
            String sResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", parameters.toString(), "sqlspA_MyQuery");
            Log.e("Product Result", "-" + sResult);

            // The test is a plain substring search on the raw text. The session copy is updated at
            // the same time, so the next onStart reads the same data that Result now holds.
            if (sResult.contains(Key_ProductId)) {Result = sResult; MySession.setProductList(getApplicationContext(), sResult);}

            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            try
            {
                // pd is created only when isProgress was true in onPreExecute, and withProgress
                // keeps that value for this check. The search reruns only for
                // loads that showed a dialog.
                if(withProgress)
                {
                    if (pd.isShowing()) {pd.dismiss();}
                    callSearch();
                }
            }catch (Exception e) {e.printStackTrace();}
            // Cleared here after a load that showed a dialog, so later reloads stay silent until a
            // dialog sets the flag again.
            if(withProgress) {isProgress = false;}
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void>
    {
        /**
         * Read in onPreExecute on the UI thread, because the EditText must not be read from
         * doInBackground.
         */
        String strSearch = "";
        ArrayList<HashMap<String, String>> searchArray = new ArrayList<>();

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            strSearch = edSearch.getText().toString(); // Get entered search text

            // Each run fills its own new list, and only onPostExecute publishes it to dataArray.
            searchArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // An empty or non-JSON Result throws here and leaves the new list empty.
                JSONObject json = new JSONObject(Result);
                if (json.has("ECOUNT"))
                {
                    JSONArray jsonMainArr = json.getJSONArray("ECOUNT");
                    // getString throws when a key is missing, so one product without a field ends
                    // the loop: rows added before it remain, and later products are dropped.
                    for (int j = 0; j < jsonMainArr.length(); j++)
                    {
                        JSONObject childJSONObject = jsonMainArr.getJSONObject(j);
                        // Get child data from  json array and set it on dataArray
                        String ProductName = childJSONObject.getString(Key_ProductName);
                        String Alias = childJSONObject.getString("Alias");

                        // The match is case-insensitive and can be anywhere in the name: "ric"
                        // matches "Rice Bag". Empty search text lets every product through.
                        if (ProductName.toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals(""))
                        {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(Key_ProductId, childJSONObject.getString(Key_ProductId));
                            map.put(Key_ProductName, childJSONObject.getString(Key_ProductName));
                            map.put(Key_ProductCode, childJSONObject.getString(Key_ProductCode));
                            map.put(Key_Sale_rate, childJSONObject.getString(Key_Sale_rate));
                            map.put(Key_Pur_rate, childJSONObject.getString(Key_Pur_rate));

                            map.put(Key_TaxPer, childJSONObject.getString(Key_TaxPer));
                            map.put(Key_IGST, childJSONObject.getString(Key_IGST));
                            map.put(Key_AdditionalPer, childJSONObject.getString(Key_AdditionalPer));
                            map.put(Key_Tax_mstid, childJSONObject.getString(Key_Tax_mstid));
                            map.put(Key_TaxGroupId, childJSONObject.getString(Key_TaxGroupId));

                            map.put(Key_unt_id, childJSONObject.getString(Key_unt_id));
                            map.put(Key_ConversionUnit, childJSONObject.getString(Key_ConversionUnit));
                            map.put(Key_ConRatio, childJSONObject.getString(Key_ConRatio));

                            // The adapter's display keys get the product name as the first text;
                            // the other two are left empty.
                            map.put(list_Adapter.Key_Text1, childJSONObject.getString(Key_ProductName));
                            map.put(list_Adapter.Key_Text2, "");
                            map.put(list_Adapter.Key_TextR1, "");
                            searchArray.add(map);
                        }
                    }
                }
            }
            catch (JSONException e){e.printStackTrace();}

            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            // The page name "productmaster" is put into TempData.mapMenu before the adapter is
            // built.
            TempData.mapMenu.put("PageName", "productmaster");
            // The field now points to the new list, so later row clicks index the rows that are
            // shown.
            dataArray = searchArray;
            // A new adapter is built from the same list on every search instead of updating the
            // old one.
            list_Adapter adapter = new list_Adapter(Product_List.this, dataArray, "productmaster"); // Call Adapter
            adapter.notifyDataSetChanged(); // notify adapter
            listView.setAdapter(adapter); // for set adapter object
        }
    }

    private class SearchBarCodeProductAsync extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog pd;
        /**
         * Stays empty unless a product's Alias matches the scanned text; onPostExecute checks its
         * size to choose the outcome.
         */
        HashMap<String, String> mapBarCodeProduct = new HashMap<>(); // Store matched product details

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            pd = new ProgressDialog(Product_List.this); // Create object of progress dialog
            pd.setMessage("Please Wait..."); // Set Suppose message
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show(); // Show Progress Dialog
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Searches the same shared Result as the text search, so it finds only products
                // that are already loaded or cached.
                JSONObject json = new JSONObject(Result);
                if (json.has("ECOUNT"))
                {
                    JSONArray jsonMainArr = json.getJSONArray("ECOUNT");
                    for (int j = 0; j < jsonMainArr.length(); j++)
                    {
                        JSONObject childJSONObject = jsonMainArr.getJSONObject(j);
                        String Alias = childJSONObject.getString("Alias");

                        // The match is exact and case-sensitive, and the break keeps the first
                        // match when several products share an Alias.
                        if (Alias.equals(sBarcode)) // if matched
                        {
                            mapBarCodeProduct.put(Key_ProductId, childJSONObject.getString(Key_ProductId));
                            mapBarCodeProduct.put(Key_ProductName, childJSONObject.getString(Key_ProductName));
                            mapBarCodeProduct.put(Key_ProductCode, childJSONObject.getString(Key_ProductCode));
                            mapBarCodeProduct.put(Key_Sale_rate, childJSONObject.getString(Key_Sale_rate));
                            mapBarCodeProduct.put(Key_Pur_rate, childJSONObject.getString(Key_Pur_rate));
                            mapBarCodeProduct.put(Key_TaxPer, childJSONObject.getString(Key_TaxPer));
                            mapBarCodeProduct.put(Key_IGST, childJSONObject.getString(Key_IGST));
                            mapBarCodeProduct.put(Key_AdditionalPer, childJSONObject.getString(Key_AdditionalPer));
                            mapBarCodeProduct.put(Key_Tax_mstid, childJSONObject.getString(Key_Tax_mstid));
                            mapBarCodeProduct.put(Key_TaxGroupId, childJSONObject.getString(Key_TaxGroupId));
                            mapBarCodeProduct.put(Key_unt_id, childJSONObject.getString(Key_unt_id));
                            mapBarCodeProduct.put(Key_ConversionUnit, childJSONObject.getString(Key_ConversionUnit));
                            mapBarCodeProduct.put(Key_ConRatio, childJSONObject.getString(Key_ConRatio));

                            mapBarCodeProduct.put(list_Adapter.Key_Text1, childJSONObject.getString(Key_ProductName));
                            mapBarCodeProduct.put(list_Adapter.Key_Text2, "");
                            mapBarCodeProduct.put(list_Adapter.Key_TextR1, "");
                            break;
                        }
                    }
                }
            }
            catch (JSONException e) {e.printStackTrace();}
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            // The dialog is closed before the outcome is handled, whether or not a product was
            // found.
            if (pd.isShowing()) {pd.dismiss();}

            // On a match the result carries the same thirteen extras as a row tap, so the caller
            // handles both paths the same way.
            if(mapBarCodeProduct.size() != 0) // if something found
            {
                Intent intent = new Intent();
                intent.putExtra(Key_ProductId, mapBarCodeProduct.get(Key_ProductId));
                intent.putExtra(Key_ProductName, mapBarCodeProduct.get(Key_ProductName));
                intent.putExtra(Key_ProductCode, mapBarCodeProduct.get(Key_ProductCode));
                intent.putExtra(Key_Sale_rate, mapBarCodeProduct.get(Key_Sale_rate));
                intent.putExtra(Key_Pur_rate, mapBarCodeProduct.get(Key_Pur_rate));
                intent.putExtra(Key_TaxPer, mapBarCodeProduct.get(Key_TaxPer));
                intent.putExtra(Key_IGST, mapBarCodeProduct.get(Key_IGST));
                intent.putExtra(Key_AdditionalPer, mapBarCodeProduct.get(Key_AdditionalPer));
                intent.putExtra(Key_Tax_mstid, mapBarCodeProduct.get(Key_Tax_mstid));
                intent.putExtra(Key_TaxGroupId, mapBarCodeProduct.get(Key_TaxGroupId));
                intent.putExtra(Key_unt_id, mapBarCodeProduct.get(Key_unt_id));
                intent.putExtra(Key_ConversionUnit, mapBarCodeProduct.get(Key_ConversionUnit));
                intent.putExtra(Key_ConRatio, mapBarCodeProduct.get(Key_ConRatio));

                setResult(RESULT_OK, intent);
                finish();
            }
            else // if nothing found from filter
            {
                // The activity stays open, so the user can scan again or search by name.
                ToastMsg.mToastMsg(getApplicationContext(), "Product not found from your barcode, please try again.", 2);
            }
        }
    }
}
