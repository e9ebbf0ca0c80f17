/*
 * Shows a searchable list of accounts and, unless TempData.isSelectParty is set, returns the
 * tapped account's fields to the calling activity. onStart reads one of five cached JSON lists
 * from MySession, chosen by SaveAccount.accountType, the ledger menu query and the all-account
 * flag. It filters that list at once if one is cached, and always starts DataAsync to fetch a
 * fresh copy. DataAsync writes the reply into the shared Result field and the matching cache.
 * SearchAsync filters Result's ECOUNT array by the search text into dataArray, which backs the
 * ListView and the item click, while the boolean fields keep only one search running and restart
 * it for newer text.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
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

public class Clients_List extends AppCompatActivity {

    EditText edSearch;
    ListView listView;
    ProgressBar progress;
    FloatingActionButton fabAdd;

    /**
     * An AsyncTask can execute only once, so each run gets a fresh instance; these fields hold the
     * latest ones so onDestroy can cancel them.
     */
    DataAsync dataAsync;
    SearchAsync searchAsync;

    /**
     * Raw JSON of the account list, an object with an ECOUNT array; set from the cache in onStart,
     * replaced by DataAsync on a background thread and read by SearchAsync.
     */
    String Result = "";

    /**
     * Rows currently shown; the item click reads position i from here.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();

    /**
     * Keys used both for fields of the service's JSON rows and for the Intent extras returned to
     * the caller.
     */
    public static String Key_AccountId = "AccountId", Key_AccountName = "AccountName", Key_Address = "Address", Key_city = "city", Key_Mobile = "Mobile", Key_GSTNO = "GSTNO";

    /**
     * isProgress means the list must be loaded under a blocking dialog and searched after the
     * fetch; isSearching is true while a SearchAsync runs, isStop asks its loop to quit, and
     * isOnceAgain requests one more search when it ends.
     */
    boolean isProgress = false, isStop = false, isSearching = false, isOnceAgain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clients_list);

        SetStatusBar.set(this, R.color.colorPrimaryDark);

        TempData.Activity_Array.add(this);

        MyAds.fullscreen(this, false);

        ImageView imgLeft;
        TextView txtTitle;

        imgLeft = findViewById(R.id.imgLeft);
        txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("Party");

        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);
        fabAdd = findViewById(R.id.fabAdd);

        progress = findViewById(R.id.progress);
        progress.setVisibility(View.GONE);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On return, onStart then skips searching the old cache and waits for DataAsync,
                // which re-runs the search after fetching.
                isProgress = true;
                MyIntent.Goto(Clients_List.this, SaveAccount.class);
            }
        });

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
                // Every edit restarts filtering; callSearch decides whether to start a task or
                // queue one behind the running search.
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In party-selection mode a tap does nothing here; otherwise the row's six fields
                // go back to the caller as extras.
                if (!TempData.isSelectParty) {
                    Intent intent = new Intent();

                    intent.putExtra(Key_AccountId, dataArray.get(i).get(Key_AccountId));
                    intent.putExtra(Key_AccountName, dataArray.get(i).get(Key_AccountName));
                    intent.putExtra(Key_Address, dataArray.get(i).get(Key_Address));
                    intent.putExtra(Key_Mobile, dataArray.get(i).get(Key_Mobile));
                    intent.putExtra(Key_city, dataArray.get(i).get(Key_city));
                    intent.putExtra(Key_GSTNO, dataArray.get(i).get(Key_GSTNO));

                    // -1 is Activity.RESULT_OK.
                    setResult(-1, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Type 2 reads the Consignee cache and 3 the Cosigner cache; other values fall through to
        // the ledger or party lists. These branches mirror DataAsync.doInBackground, so the cache
        // read here is the one refreshed there.
        if (SaveAccount.accountType == 2) {
            Result = MySession.getClientsListConsignee(getApplicationContext());
        }
        else if (SaveAccount.accountType == 3) {
            Result = MySession.getClientsListCosigner(getApplicationContext());
        }
        else {
            boolean isLedger = false;

            if (TempData.isSelectParty) {
                String strQry = "";
                try {
                    strQry = TempData.mapMenu.get("Qry");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If mapMenu.get throws, strQry stays empty and the ledger list is not chosen.
                if (strQry.equals("ledger"))
                    isLedger = true;
            }

            if (isLedger) {
                SaveAccount.sSelectedAccountName = "sundry debtors";
                Result = MySession.getClientsListLedger(getApplicationContext());
            }
            else {
                boolean isAllAccount = false;

                // Any exception reading the flag leaves isAllAccount false, selecting the default
                // party list.
                try {
                    isAllAccount = SaveAccount.isAllAccount;
                } catch (Exception e) { }

                if (!isAllAccount)
                    Result = MySession.getClientsList(getApplicationContext());
                else
                    Result = MySession.getClientsListAllAccount(getApplicationContext());
            }
        }

        // An empty or "null" cache counts as nothing to show. Example: on first use the cache
        // gives "", so isProgress turns true, the search is skipped and DataAsync shows its
        // dialog.
        if (Result.equals("") || Result.toLowerCase().equals("null"))
            isProgress = true;

        // With a cached list rows appear at once; the later fetch updates Result and the cache,
        // but the rows are only re-filtered by the next search.
        if (!isProgress)
            callSearch();

        // Runs on every onStart, so each return to this screen refreshes the list from the
        // service.
        callDataAsync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels both tasks and closes the dialog so they stop acting on this activity once it is
        // gone.
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);

        if (dataAsync.pd != null && dataAsync.pd.isShowing())
            dataAsync.pd.dismiss();

        if (!searchAsync.isCancelled())
            searchAsync.cancel(true);
    }

    /**
     * Closes any dialog from the previous fetch and cancels it before starting a new DataAsync
     * through MyAsync.
     */
    public void callDataAsync() {
        if (dataAsync.pd != null && dataAsync.pd.isShowing())
            dataAsync.pd.dismiss();

        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);

        dataAsync = new DataAsync();

        MyAsync.callAsync(dataAsync);
    }

    /**
     * If a search is running, this only sets isStop so its loop breaks and isOnceAgain so its
     * onPostExecute calls here again with the latest text; otherwise it cancels the idle task and
     * starts a new one.
     */
    public void callSearch() {
        if (isSearching) {
            isOnceAgain = true;
            isStop = true;
        }
        else {
            isOnceAgain = false;
            // The new task's onPreExecute clears isStop again before its loop reads it.
            isStop = true;

            if (!searchAsync.isCancelled())
                searchAsync.cancel(true);

            searchAsync = new SearchAsync();
            MyAsync.callAsync(searchAsync);
        }
    }

    /**
     * Fetches the list for the current mode and stores it in Result and the matching MySession
     * cache.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is made only when isProgress is set, so pd stays null on silent
            // refreshes; callers check for null before dismissing.
            if (isProgress) {
                pd = new ProgressDialog(Clients_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... arrayBackground) {
            // Parameters are built as OB.SetData entries and sent as the list's toString text.
            List<String> obData = new ArrayList<>();

            obData.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            obData.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

            // TFyrid is sent only when the session reports one; Fyrid is always sent.
            if (MySession.isTFyrid(getApplicationContext()))
                obData.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));

            obData.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

            // Same branch order as onStart, each branch sending its own QueryName and Type to
            // sqlspA_MyQuery.
            if (SaveAccount.accountType == 2) {
                obData.add(OB.SetData("QueryName", "party"));
                obData.add(OB.SetData("Type", "Consignee"));

                String reply = GetDataFromSVC.GetData(getApplicationContext(), "ED", obData.toString(), "sqlspA_MyQuery");
                Log.e("party Result", "-" + reply);

                // Only a reply that contains the AccountId key replaces Result and the cache, so an
                // error reply does not overwrite the stored list.
                if (reply.contains(Key_AccountId)) {
                    Result = reply;
                    MySession.setClientsListConsignee(getApplicationContext(), reply);
                }
            }
            else if (SaveAccount.accountType == 3) {
                obData.add(OB.SetData("QueryName", "party"));
                obData.add(OB.SetData("Type", "Cosigner"));

                String reply = GetDataFromSVC.GetData(getApplicationContext(), "ED", obData.toString(), "sqlspA_MyQuery");
                Log.e("party Result", "-" + reply);

                if (reply.contains(Key_AccountId)) {
                    Result = reply;
                    MySession.setClientsListCosigner(getApplicationContext(), reply);
                }
            }
            else {
                boolean isLedger = false;

                if (TempData.isSelectParty) {
                    String strQry = "";
                    try {
                        strQry = TempData.mapMenu.get("Qry");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (strQry.equals("ledger"))
                        isLedger = true;
                }

                if (isLedger) {
                    obData.add(OB.SetData("QueryName", "party"));
                    obData.add(OB.SetData("Type", "ledger"));

                    String reply = GetDataFromSVC.GetData(getApplicationContext(), "ED", obData.toString(), "sqlspA_MyQuery");
                    Log.e("Ledger Result", "-" + reply);

                    if (reply.contains(Key_AccountId)) {
                        Result = reply;
                        MySession.setClientsListLedger(getApplicationContext(), reply);
                    }
                }
                else {
                    boolean isAllAccount = false;

                    try {
                        isAllAccount = SaveAccount.isAllAccount;
                    } catch (Exception e) { }

                    if (!isAllAccount) {
                        obData.add(OB.SetData("QueryName", "party"));
                        obData.add(OB.SetData("Type", ""));

                        String reply = GetDataFromSVC.GetData(getApplicationContext(), "ED", obData.toString(), "sqlspA_MyQuery");
                        Log.e("party Result", "-" + reply);

                        if (reply.contains(Key_AccountId)) {
                            Result = reply;
                            MySession.setClientsList(getApplicationContext(), reply);
                        }
                    }
                    else {
                        // The all-account list uses QueryName "allaccount" instead of "party".
                        obData.add(OB.SetData("QueryName", "allaccount"));
                        obData.add(OB.SetData("Type", ""));

                        String reply = GetDataFromSVC.GetData(getApplicationContext(), "ED", obData.toString(), "sqlspA_MyQuery");
                        Log.e("party Result", "-" + reply);

                        if (reply.contains(Key_AccountId)) {
                            Result = reply;
                            MySession.setClientsListAllAccount(getApplicationContext(), reply);
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Only a load under the dialog searches here, since with a cache the search
                // already ran in onStart; clearing isProgress lets later onStart calls search the
                // cache directly.
                if (isProgress) {
                    if (pd.isShowing())
                        pd.dismiss();

                    callSearch();
                    isProgress = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {

        String strSearch = "";
        ArrayList<HashMap<String, String>> searchArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set before the loop so callSearch calls during the run are queued through
            // isOnceAgain instead of starting a second task.
            isSearching = true;
            isStop = false;

            progress.setVisibility(View.VISIBLE);

            // The text is read on the UI thread; doInBackground filters by this snapshot.
            strSearch = edSearch.getText().toString();
            searchArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arrayBackground) {
            try {
                // Invalid JSON, or a row missing any of the six keys, throws JSONException; rows
                // added before it are still shown.
                JSONObject jObj = new JSONObject(Result);

                if (jObj.has("ECOUNT")) {
                    JSONArray jArr = jObj.getJSONArray("ECOUNT");

                    int lenArr = jArr.length();

                    for (int i = 0; i < lenArr; i++) {
                        JSONObject jObjTemp = jArr.getJSONObject(i);

                        // Checked before each row; breaking leaves a partial searchArray, which is
                        // shown until the queued search replaces it.
                        if (isStop) {
                            isStop = false;
                            break;
                        }

                        // Case-insensitive substring match on AccountName, and an empty search
                        // keeps every row. Example: "ab" matches "XABY".
                        if ((jObjTemp.getString(Key_AccountName).toLowerCase()).contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                            HashMap<String, String> mapData = new HashMap<>();

                            mapData.put(Key_AccountId, jObjTemp.getString(Key_AccountId));
                            mapData.put(Key_AccountName, jObjTemp.getString(Key_AccountName));
                            mapData.put(Key_Address, jObjTemp.getString(Key_Address));
                            mapData.put(Key_Mobile, jObjTemp.getString(Key_Mobile));
                            mapData.put(Key_city, jObjTemp.getString(Key_city));
                            mapData.put(Key_GSTNO, jObjTemp.getString(Key_GSTNO));

                            mapData.put(list_Adapter.Key_Text1, jObjTemp.getString(Key_AccountName));

                            // Builds the second line. Example: Mobile "98", city "Pune", GST
                            // "27AB" gives "98 Pune\n27AB"; with Mobile and city both empty the
                            // joined text is " ", so GST alone is used.
                            String strMobileCity = jObjTemp.getString(Key_Mobile) +" "+ jObjTemp.getString(Key_city);
                            String strGST = jObjTemp.getString(Key_GSTNO);

                            if (!strMobileCity.equals("") && !strMobileCity.equals(" ")) {
                                if (!strGST.equals("") && !strGST.equals(" "))
                                    strMobileCity += "\n" + jObjTemp.getString(Key_GSTNO);

                                mapData.put(list_Adapter.Key_Text2, strMobileCity);
                            }
                            else
                                mapData.put(list_Adapter.Key_Text2, jObjTemp.getString(Key_GSTNO));

                            // Account rows leave the right-hand text blank.
                            mapData.put(list_Adapter.Key_TextR1, "");

                            searchArray.add(mapData);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progress.setVisibility(View.GONE);

            // dataArray and the adapter are replaced together on the UI thread, so a tap's
            // position indexes the rows on screen.
            dataArray = searchArray;
            list_Adapter adp = new list_Adapter(Clients_List.this, dataArray, "account");
            adp.notifyDataSetChanged();
            listView.setAdapter(adp);

            isSearching = false;

            // isSearching is already cleared, so this callSearch starts a new task instead of
            // queuing again.
            if (isOnceAgain)
                callSearch();
        }
    }
}
