/*
 * Shows the branch accounts fetched from the service, lets the user filter them by account name,
 * and returns the tapped account's fields to the caller. onStart runs DataAsync, which posts the
 * session's BID, UID and Fyrid, plus TFyrid when the session has one, with QueryName
 * "branchaccount" and stores the raw reply in Result. When it finishes it starts SearchAsync,
 * which parses the ECOUNT array in Result, keeps the rows that match the search text and swaps
 * them into dataArray and a new adapter. Each text edit reruns only SearchAsync against the stored
 * Result, so filtering makes no network call.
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

public class BranchAccount_List extends AppCompatActivity {

    /**
     * These keys are shared by the JSON reply, each row map and the result intent extras, so a
     * caller reads the extras back with these same constants.
     */
    public static String Key_AccountName = "AccountName";
    public static String Key_AccountId = "AccountId";
    public static String Key_Address = "Address";
    public static String Key_Mobile = "Mobile";
    public static String Key_city = "city";
    public static String Key_GSTNO = "GSTNO";
    EditText edSearch;
    ListView listView;
    FloatingActionButton fabAdd;


    /**
     * Raw reply of the last load, written by DataAsync on its background thread and parsed again
     * by every SearchAsync.
     */
    String Result = "";
    /**
     * Holds the rows currently shown. Item clicks index into it, so it is replaced only in
     * SearchAsync.onPostExecute, together with the adapter.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<HashMap<String, String>>();


    /**
     * Each field holds the most recent task so that it can be cancelled before a new one starts
     * and when the activity is destroyed.
     */
    DataAsync dataAsync;
    SearchAsync searchAsync;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branch_account_list);
        SetStatusBar.set(BranchAccount_List.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(BranchAccount_List.this);
        MyAds.fullscreen(BranchAccount_List.this, false);


        final ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText("Branch Account");

        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);
        fabAdd = findViewById(R.id.fabAdd);

        // On return from SaveAccount, onStart runs again and reloads the list, so a newly saved
        // account can appear.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(BranchAccount_List.this, SaveAccount.class);
            }
        });

        // Created but not started, so the first callDataAsync and callSearch have an instance to
        // check and cancel. Cancelling an unstarted task only marks it as cancelled.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void afterTextChanged(Editable editable) {
                // Each edit cancels the running search and starts a fresh one, so the latest text
                // decides what is shown.
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes dataArray, which is the same filtered list the adapter was
                // built from.
                Intent intentReg = new Intent();
                intentReg.putExtra(Key_AccountId, dataArray.get(position).get(Key_AccountId));
                intentReg.putExtra(Key_AccountName, dataArray.get(position).get(Key_AccountName));
                intentReg.putExtra(Key_Address, dataArray.get(position).get(Key_Address));
                intentReg.putExtra(Key_Mobile, dataArray.get(position).get(Key_Mobile));
                intentReg.putExtra(Key_city, dataArray.get(position).get(Key_city));
                intentReg.putExtra(Key_GSTNO, dataArray.get(position).get(Key_GSTNO));
                setResult(RESULT_OK, intentReg);
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, not only at creation, so the list is
        // refetched after another screen closes.
        callDataAsync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it does not outlive the activity. cancel(true) makes
        // AsyncTask skip onPostExecute, so neither task touches the destroyed views.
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


    /**
     * An AsyncTask instance can run only once, so each load needs a new one. The old task is
     * cancelled, and its dialog closed, so its onPostExecute cannot start a stale search.
     */
    public void callDataAsync() {
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch() {
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }


    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        /**
         * The dialog cannot be cancelled or dismissed by touch, so it blocks input until
         * onPostExecute closes it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(BranchAccount_List.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        protected Void doInBackground(Void... params) {

            List postDataParams = new ArrayList<>();

            postDataParams.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            postDataParams.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // TFyrid is added only when the session reports one, while Type is always sent empty.
            if (MySession.isTFyrid(getApplicationContext())) {
                postDataParams.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            postDataParams.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            postDataParams.add(OB.SetData("Type", ""));
            postDataParams.add(OB.SetData("QueryName", "branchaccount"));

            // The reply is stored unparsed; SearchAsync parses it again for every search.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", postDataParams.toString(), "sqlspA_MyQuery");
            Log.e("party Result", "-" + Result);

            return null;
        }

        protected void onPostExecute(Void args) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The search is started here so the list reflects the fresh Result and whatever text
            // is already in the search box.
            callSearch();
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        ArrayList<HashMap<String, String>> results;

        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is read on the UI thread before the background step, which then uses
            // only this copy.
            strSearch = edSearch.getText().toString();
            results = new ArrayList<HashMap<String, String>>();
        }

        protected Void doInBackground(Void... params) {
            try {
                // An empty or non-JSON Result throws JSONException and leaves results empty, so
                // the list is cleared. A row missing any key read below also throws and ends the
                // loop, and only the rows before it are kept.
                JSONObject jsonObject = new JSONObject(Result);
                if (jsonObject.has("ECOUNT")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        // Case-insensitive substring match on the account name; an empty search
                        // keeps every row.
                        if (jsonObject1.getString(Key_AccountName).toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_AccountId, jsonObject1.getString(Key_AccountId));
                            map.put(Key_AccountName, jsonObject1.getString(Key_AccountName));
                            map.put(Key_Address, jsonObject1.getString(Key_Address));
                            map.put(Key_Mobile, jsonObject1.getString(Key_Mobile));
                            map.put(Key_city, jsonObject1.getString(Key_city));
                            map.put(Key_GSTNO, jsonObject1.getString(Key_GSTNO));

                            map.put(list_Adapter.Key_Text1, jsonObject1.getString(Key_AccountName));
                            // Mobile and city are joined by a space, so when both are empty this
                            // is exactly " " and only the GST number is shown. For example, mobile
                            // "98", city "Pune" and GST "G1" give "98 Pune" with "G1" on a new
                            // line, while a blank GST gives just "98 Pune".
                            String strText2 = jsonObject1.getString(Key_Mobile) + " " + jsonObject1.getString(Key_city);
                            String strGSTNo = jsonObject1.getString(Key_GSTNO);

                            if (!strText2.equals("") && !strText2.equals(" ")) {
                                if (strGSTNo.equals("") || strGSTNo.equals(" ")) {
                                    map.put(list_Adapter.Key_Text2, strText2);
                                } else {
                                    map.put(list_Adapter.Key_Text2, strText2 + "\n" + jsonObject1.getString(Key_GSTNO));
                                }
                            } else {
                                map.put(list_Adapter.Key_Text2, jsonObject1.getString(Key_GSTNO));
                            }

                            // The right-hand text is always blank for accounts.
                            map.put(list_Adapter.Key_TextR1, "");
                            results.add(map);

                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void args) {
            // The new rows and adapter are installed together so that click positions match the
            // displayed list.
            dataArray = results;
            Log.e("dataArray", "-" + dataArray.size());
            list_Adapter adapter = new list_Adapter(BranchAccount_List.this, dataArray, "");
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }


}
