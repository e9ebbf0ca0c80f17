/*
 * Shows the account groups as a searchable list and hands the chosen group back to the calling
 * screen. The raw JSON reply is kept in Result, taken either from the session cache in onCreate or
 * from DataAsync's request. Every SearchAsync parses that text afresh, so the first display and
 * each keystroke go through the same filter. DataAsync stores the reply in the session only when
 * it holds group rows, which lets a later opening skip the request. Tapping a row copies each
 * Key_Fields value into the result intent and closes the screen.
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

/**
 * Account group picker for SaveAccount. It lists the groups cached in the session, fetches them
 * from the server only when the cache is empty, and returns the tapped group's fields to the
 * caller as RESULT_OK String extras.
 */
public class Account_Group_List extends AppCompatActivity {

    /**
     * The field the search matches and the row's display text; it is also the first entry of
     * Key_Fields.
     */
    public static String Key_AccGroupName = "AccGroupName";
    /**
     * The fields of a group row. Each is both the JSON field read from the "ECOUNT" array and the
     * extra name SaveAccount.onActivityResult reads back.
     */
    public static String[] Key_Fields = {Key_AccGroupName, "AccGroupId", "MainId", "Trade", "P_L",
            "Trail", "BalSheet", "Pamt", "Rcpt", "Ctra", "Sale", "Salevch", "Prch", "Prchvch",
            "Cash", "Bank", "Salprc", "Tax", "Party", "Stk"};

    EditText edSearch;
    ListView listView;

    /**
     * Written by DataAsync on its background thread and read by SearchAsync's background thread.
     * The search started from DataAsync.onPostExecute runs after that write, so it sees the reply.
     */
    String Result = "";
    /**
     * Replaced by each finished search; click positions index it.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();

    /**
     * Created in onCreate so onDestroy and the call methods can check them. When the cache is
     * used, the DataAsync created there never runs.
     */
    DataAsync dataAsync;
    SearchAsync searchAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);
        SetStatusBar.set(Account_Group_List.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Account_Group_List.this);
        MyAds.fullscreen(Account_Group_List.this, false);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText("Account Group");

        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);
        // The shared layout's add button has no use here.
        findViewById(R.id.fabAdd).setVisibility(View.GONE);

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
                // Each edit parses Result again with the new text; no separate in-memory list of
                // groups is kept.
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent returnIntent = new Intent();
                // Position indexes dataArray, which holds exactly the rows the adapter shows.
                for (String key : Key_Fields) {
                    // Every Key_Fields value was stored in the row map during the search, so each
                    // extra is present.
                    returnIntent.putExtra(key, dataArray.get(position).get(key));
                }
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // The cached groups are listed at once; the server is asked only when there are none.
        Result = MySession.getGroupAccount(getApplicationContext());
        // The text "null" in the cache counts as no cache.
        if (Result.equals("") || Result.toLowerCase().equals("null")) {
            callDataAsync();
        } else {
            // The search uses whatever the search box holds, which lists every group when the box
            // is empty.
            callSearch();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pd is null when this task never ran, which is the case whenever the cache was used.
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
        // Cancelling first means a replaced request's onPostExecute, and its callSearch, do not
        // run.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // A fresh instance is needed because an AsyncTask runs only once.
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch() {
        // An unfinished filter is cancelled so its older matches cannot replace the newer search's
        // list.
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
            // The user cannot dismiss the dialog, so the list stays blocked until the reply is
            // handled.
            pd = new ProgressDialog(Account_Group_List.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The same request SaveAccount sends for its group cache.
            List lst = new ArrayList<>();
            lst.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            lst.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            if (MySession.isTFyrid(getApplicationContext())) {
                lst.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            lst.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            lst.add(OB.SetData("Type", ""));
            lst.add(OB.SetData("QueryName", "accgroup"));

            // Result takes whatever came back, cached or not, and the search that follows parses
            // it. A reply without an ECOUNT array lists nothing.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", lst.toString(), "sqlspA_MyQuery");
            Log.e("AccGroup Result", "-" + Result);

            // Only a reply holding group rows is cached, as SaveAccount does.
            if (Result.contains("AccGroupId")) {
                MySession.setGroupAccount(getApplicationContext(), Result);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the request succeeded, so the list is rebuilt from the latest
            // Result after every request.
            callSearch();
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Used as typed, without trimming, so leading or trailing spaces take part in the
            // match.
            strSearch = edSearch.getText().toString();
            // A new list for each run, so each task fills its own rows and a published dataArray
            // is not modified afterwards.
            rows = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Bad JSON or no "ECOUNT" array leaves the list empty. A row missing any field
                // ends the loop, so every listed row carries all the extras SaveAccount reads.
                JSONObject obj = new JSONObject(Result);
                if (obj.has("ECOUNT")) {
                    JSONArray array = obj.getJSONArray("ECOUNT");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj2 = array.getJSONObject(i);
                        // Case-insensitive substring match on the group name; empty text matches
                        // every row.
                        if (obj2.getString(Key_AccGroupName).toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                            HashMap<String, String> dataMap = new HashMap<>();
                            for (String key : Key_Fields) {
                                dataMap.put(key, obj2.getString(key));
                            }
                            // The group name also goes under list_Adapter's Key_Text1, with
                            // Key_Text2 and Key_TextR1 left empty.
                            dataMap.put(list_Adapter.Key_Text1, obj2.getString(Key_AccGroupName));
                            dataMap.put(list_Adapter.Key_Text2, "");
                            dataMap.put(list_Adapter.Key_TextR1, "");
                            rows.add(dataMap);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // Swapped together with the new adapter, so click positions match what is listed.
            dataArray = rows;
            Log.e("dataArray", "-" + dataArray.size());
            list_Adapter adapter = new list_Adapter(Account_Group_List.this, dataArray, "");
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }
}
