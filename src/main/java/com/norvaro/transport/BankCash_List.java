/*
 * Lists bank and/or cash accounts, filters them by name, and returns the tapped account's id and
 * name to the calling screen. The static typeBankCash picks the variant (0 all, 1 bank, 2 cash);
 * onCreate reads it for the title and onDestroy resets it to 0. onStart first shows the list
 * cached in MySession for that variant, then always starts DataAsync to refresh it from the
 * service. isProgress decides whether DataAsync shows a blocking dialog and rebuilds the list
 * itself, which happens when no cache exists or after returning from SaveAccount.
 */
package com.norvaro.transport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCash_List extends AppCompatActivity {

    EditText edSearch;
    ListView listView;

    DataAsync dataAsync;
    SearchAsync searchAsync;

    /**
     * Raw JSON for the current variant, first taken from the session cache in onStart and replaced
     * by DataAsync only when the response looks like account data.
     */
    String Result = "";
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();

    FloatingActionButton fabAdd;

    /**
     * True means there is no usable cache or the user just went to add an account. The screen then
     * waits behind a dialog for fresh data instead of showing the cached list.
     */
    boolean isProgress = false;

    public static String Key_AccountId = "AccountId";
    public static String Key_AccountName = "AccountName";

    /**
     * Static so it can be set before this activity starts; onCreate and onStart read it, and
     * onDestroy resets it to 0.
     */
    public static int typeBankCash = 0;//All

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_cash_list);
        SetStatusBar.set(BankCash_List.this,R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);
        MyAds.fullscreen(this,false);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        switch (typeBankCash){
            case 0:
                // Passes the matching account group name to SaveAccount; it is empty for the
                // combined list.
                SaveAccount.sSelectedAccountName = "";
                txtTitle.setText("Bank/Cash");
                break;
            case 1:
                SaveAccount.sSelectedAccountName = "Bank Accounts (Banks)";
                txtTitle.setText("Bank");
                break;
            case 2:
                SaveAccount.sSelectedAccountName = "Cash-in-Hand";
                txtTitle.setText("Cash");
                break;
        }

        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);
        fabAdd = findViewById(R.id.fabAdd);

        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                callSearch();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Intent i = new Intent();
                i.putExtra(Key_AccountId,dataArray.get(pos).get(Key_AccountId));
                i.putExtra(Key_AccountName,dataArray.get(pos).get(Key_AccountName));
                setResult(RESULT_OK,i);
                finish();
            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forces the next onStart to wait for fresh data, so the new account shows up when
                // this screen comes back.
                isProgress = true;
                Intent i = new Intent(BankCash_List.this,SaveAccount.class);
                startActivity(i);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        switch (typeBankCash){
            case 0:
                Result = MySession.getBankCash(getApplicationContext());
                break;
            case 1:
                Result = MySession.getBankList(getApplicationContext());
                break;
            case 2:
                Result = MySession.getCashList(getApplicationContext());
                break;
        }

        // The cache counts as missing when it is empty or holds the text "null", in any case.
        if(Result.equals("") || Result.toLowerCase().equals("null")){
            isProgress = true;
        }

        if(!isProgress){
            // With a cache, the list shows at once from it while DataAsync refreshes in the
            // background without a dialog.
            callSearch();
        }

        callDataAsync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the variant so a later open without setting it shows the combined list.
        typeBankCash = 0;
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }

    }

    public void callDataAsync(){
        // Closes the previous task's dialog directly, since cancelling it skips its onPostExecute,
        // where the dialog would otherwise be closed.
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch(){
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only when isProgress is set, so pd stays null for background
            // refreshes.
            if(isProgress) {
                pd = new ProgressDialog(BankCash_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List myList = new ArrayList<>();
            myList.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            myList.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            if (MySession.isTFyrid(getApplicationContext()))
                myList.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            myList.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            myList.add(OB.SetData("Type", ""));

            if(typeBankCash == 0) {
                myList.add(OB.SetData("QueryName", "BankCash"));
                String res = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                        myList.toString(), "sqlspA_MyQuery");
                Log.e("BankCash Result", "-" + res);
                // Result and the cache are replaced only when the response contains "accountid",
                // ignoring case. Any other reply keeps the previous data, both on screen and in
                // MySession.
                if (res.toLowerCase().contains(Key_AccountId.toLowerCase())) {
                    Result = res;
                    MySession.setBankCash(getApplicationContext(), res);
                }
            }else if(typeBankCash == 1) {
                myList.add(OB.SetData("QueryName", "Bank"));
                String res = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                        myList.toString(), "sqlspA_MyQuery");
                Log.e("BankCash Result", "-" + res);
                if (res.toLowerCase().contains(Key_AccountId.toLowerCase())) {
                    Result = res;
                    MySession.setBankList(getApplicationContext(), res);
                }
            }else if(typeBankCash == 2) {
                myList.add(OB.SetData("QueryName", "Cash"));
                String res = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                        myList.toString(), "sqlspA_MyQuery");
                Log.e("BankCash Result", "-" + res);

                if (res.toLowerCase().contains(Key_AccountId.toLowerCase())) {
                    Result = res;
                    MySession.setCashList(getApplicationContext(), res);
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Only a run that showed the dialog rebuilds the list here. After a background
            // refresh, the new Result is displayed on the next search edit or the next onStart.
            if(isProgress) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callSearch();
            }

            // pd is non-null only when the dialog was shown. For example, returning from
            // SaveAccount runs with isProgress true: the dialog shows, the list is rebuilt, and
            // then the flag clears so later starts use the cache again.
            if (pd != null) {
                isProgress = false;
            }
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        /**
         * Replaced in onPreExecute so every run starts empty and only the newest uncancelled
         * search writes to dataArray.
         */
        ArrayList<HashMap<String, String>> found = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            strSearch = edSearch.getText().toString();
            found = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject mainObject = new JSONObject(Result);
                if (mainObject.has("ECOUNT")) {
                    JSONArray jData = mainObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jData.length(); i++) {
                        JSONObject jD = jData.getJSONObject(i);
                        // Unlike the agent list, only the account name is searched, in lowercase;
                        // an empty search keeps every row.
                        String sT = jD.getString(Key_AccountName);
                        sT = sT.toLowerCase();
                        strSearch = strSearch.toLowerCase();
                        if (sT.contains(strSearch) || strSearch.equals("")) {
                            HashMap<String, String> hmpDatalist = new HashMap<>();
                            hmpDatalist.put(Key_AccountId, jD.getString(Key_AccountId));
                            hmpDatalist.put(Key_AccountName, jD.getString(Key_AccountName));

                            hmpDatalist.put(list_Adapter.Key_Text1, jD.getString(Key_AccountName));
                            // Only the name is shown; the second-line and right-hand texts are
                            // left empty.
                            hmpDatalist.put(list_Adapter.Key_Text2, "");
                            hmpDatalist.put(list_Adapter.Key_TextR1, "");
                            found.add(hmpDatalist);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            // Swapped together with the new adapter on the UI thread, so the click handler's
            // positions match the visible rows.
            dataArray = found;
            list_Adapter adp = new list_Adapter(BankCash_List.this, dataArray,"");
            adp.notifyDataSetChanged();
            listView.setAdapter(adp);
        }

    }

}
