/*
 * Shows the branch list, filtered by branch name, and returns the tapped branch's BID, name, city
 * id, city and account id to the caller. The list comes from a copy cached in MySession. With a
 * cache, onStart filters it at once and DataAsync refreshes it quietly; with none, DataAsync shows
 * a progress dialog and runs the search once loading ends. DataAsync replaces Result and the cache
 * only with an acceptable reply, and SearchAsync builds the displayed rows from Result and the
 * current search text. The isProgress flag carries the chosen mode from onStart to DataAsync.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchList extends AppCompatActivity {

    public static String Key_BranchName = "BranchName";
    public static String Key_BID = "BID";
    public static String Key_CityId = "CityId";
    /**
     * Key_CityName maps to the "city" field, so the JSON, the row maps and the result extras all
     * use "city".
     */
    public static String Key_CityName = "city";
    public static String Key_AccountId = "AccountId";
    EditText edSearch;
    ListView listView;

    /**
     * Starts as the cached list read in onStart and is replaced when DataAsync accepts a reply;
     * SearchAsync always parses whatever it holds.
     */
    String Result = "";
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<HashMap<String, String>>();

    DataAsync dataAsync;
    SearchAsync searchAsync;

    /**
     * Set in onStart only when there is no cache. It decides whether DataAsync shows a dialog and
     * runs the search afterwards, and each completed load clears it.
     */
    boolean isProgress = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branch_list);
        SetStatusBar.set(BranchList.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(BranchList.this);

        final ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText("Branch");
        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);

        // Created unstarted so that the first callDataAsync and callSearch have an instance to
        // cancel.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void afterTextChanged(Editable editable) {
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intentReg = new Intent();
                intentReg.putExtra(Key_BID, dataArray.get(position).get(Key_BID));
                intentReg.putExtra(Key_BranchName, dataArray.get(position).get(Key_BranchName));
                intentReg.putExtra(Key_CityId, dataArray.get(position).get(Key_CityId));
                intentReg.putExtra(Key_CityName, dataArray.get(position).get(Key_CityName));
                intentReg.putExtra(Key_AccountId, dataArray.get(position).get(Key_AccountId));
                setResult(RESULT_OK, intentReg);
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cache is read each time the activity starts, so a list saved by an earlier load
        // shows without waiting for the network.
        Result = MySession.getBranchList(getApplicationContext());

        // No cached list yet: show a progress dialog while loading
        if (Result.equals("") || Result.toLowerCase().equals("null")) {
            isProgress = true;
        }
        // With a cache, the search runs right away on the cached Result. The refresh below then
        // neither shows a dialog nor reruns the search, so fresher data appears only after the
        // next text change or start.
        if (!isProgress) {
            callSearch();
        }
        // The list is refetched on every start, whether or not a cache exists.
        callDataAsync();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog appears only on a load that has nothing cached to show meanwhile.
            if (isProgress) {
                pd = new ProgressDialog(BranchList.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        }

        protected Void doInBackground(Void... params) {

            List postDataParams = new ArrayList<>();

            // Session BID, UID and Fyrid are sent with QueryName "branch"; unlike the account
            // list, no TFyrid is added.
            postDataParams.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            postDataParams.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            postDataParams.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            postDataParams.add(OB.SetData("Type", ""));
            postDataParams.add(OB.SetData("QueryName", "branch"));

            String reply = GetDataFromSVC.GetData(getApplicationContext(), "ED", postDataParams.toString(), "sqlspA_MyQuery");
            Log.e("Branch Result", "-" + reply);
            // Only replies containing the text "AccountId" replace the cache and Result, and later
            // searches filter whatever Result now holds.
            if (reply.contains(Key_AccountId)) {
                Result = reply;
                MySession.setBranchList(getApplicationContext(), Result);
            }
            return null;
        }

        protected void onPostExecute(Void args) {
            // Only the blocking first load starts a search here; a quiet refresh leaves the list
            // built from the cache.
            if (isProgress) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callSearch();
            }
            // Cleared after each completed load, so a later start that finds a cache stays quiet
            // instead of showing the dialog.
            isProgress = false;

        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        ArrayList<HashMap<String, String>> rows;

        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is copied on the UI thread; the background step then reads only this
            // copy.
            strSearch = edSearch.getText().toString();
            rows = new ArrayList<HashMap<String, String>>();
        }

        protected Void doInBackground(Void... params) {
            try {
                // An empty or "null" Result throws JSONException and leaves rows empty, so the
                // list is cleared. A row missing any key read below also ends the loop early,
                // keeping only the earlier rows.
                JSONObject jsonObject = new JSONObject(Result);
                if (jsonObject.has("ECOUNT")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        // Case-insensitive substring match on the branch name; an empty search
                        // keeps every row.
                        if (jsonObject1.getString(Key_BranchName).toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_BranchName, jsonObject1.getString(Key_BranchName));
                            map.put(Key_BID, jsonObject1.getString(Key_BID));
                            map.put(Key_CityId, jsonObject1.getString(Key_CityId));
                            map.put(Key_CityName, jsonObject1.getString(Key_CityName));
                            map.put(Key_AccountId, jsonObject1.getString(Key_AccountId));

                            // Only the branch name is displayed; the second line and the
                            // right-hand text are set blank.
                            map.put(list_Adapter.Key_Text1, jsonObject1.getString(Key_BranchName));

                            map.put(list_Adapter.Key_Text2, "");
                            map.put(list_Adapter.Key_TextR1, "");
                            rows.add(map);

                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void args) {
            // The rows and a new adapter are installed together so that click positions index the
            // displayed list.
            dataArray = rows;
            Log.e("dataArray", "-" + dataArray.size());
            list_Adapter adapter = new list_Adapter(BranchList.this, dataArray, "");
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }


}
