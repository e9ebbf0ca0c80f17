/*
 * Shows a searchable pick list in a dialog and reports the chosen row's ID and name to the
 * caller's onSelectListener. onCreate binds the views and starts ListAsync, which sends the
 * session IDs and pageName to GetDataFromSVC and stores the parsed rows in tempArray. When the
 * load finishes, SearchListAsync filters tempArray by the search text, maps each row's
 * page-specific fields to Key_ID and Key_Name, and hands the result to a new List_Dialog_Adapter.
 * Each later edit of the search box reruns only the filtering against the rows already loaded.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListDialog extends Dialog {

    /**
     * Keys of the rows in listArray; List_Dialog_Adapter reads Key_Name to label each row, and the
     * item click reads both.
     */
    public static String Key_ID = "ID", Key_Name = "Name";

    public Activity mActivity;
    ListAsync listAsync;
    TextView txtInfo, txtDTitle;
    EditText edDSearch;
    LinearLayout layCancel;
    ListView listView;
    SearchListAsync searchListAsync;
    /**
     * Rows currently shown. It is replaced as a whole in SearchListAsync.onPostExecute and given
     * to the adapter, so a ListView position indexes the same row here.
     */
    ArrayList<HashMap<String, String>> listArray = new ArrayList<>();
    /**
     * Sent to the service as QueryName, and also picks which source fields become ID and name and
     * whether txtInfo is managed.
     */
    String pageName = "";

    public ListDialog(Activity activity, String pageName,
                      onSelectListener onSelectListener) {
        super(activity, R.style.MYDIALOG);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Keeps the keyboard closed when the dialog opens, even though the search box is present.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mActivity = activity;
        this.pageName = pageName;
        this.onSelectListener = onSelectListener;
    }

    private onSelectListener onSelectListener;

    public interface onSelectListener {
        void onSelect(String id, String name);

        void onCancel();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_dialog);

        edDSearch = findViewById(R.id.edDSearch);
        listView = findViewById(R.id.listView);
        layCancel = findViewById(R.id.layCancel);
        txtDTitle = findViewById(R.id.txtDTitle);
        txtInfo = findViewById(R.id.txtInfo);


        // Created but never executed, so the first callList and callSearchList always find a
        // previous task to cancel.
        searchListAsync = new SearchListAsync();
        listAsync = new ListAsync();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listArray, which is the same list the adapter draws from.
                onSelectListener.onSelect(listArray.get(position).get(Key_ID), listArray.get(position).get(Key_Name));
                dismiss();
            }
        });


        layCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        edDSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the filter; callSearchList cancels any filter still running
                // first.
                strSearchList = edDSearch.getText().toString();
                callSearchList();
            }
        });
        // Loading starts only after all listeners are attached.
        callList();

    }


    /**
     * Cancels the previous load if it is not already cancelled, then starts a fresh task, because
     * an AsyncTask object can run only once; listAsync then refers to the new task.
     */
    public void callList() {
        if (!listAsync.isCancelled()) {
            listAsync.cancel(true);
        }
        MyAsync.callAsync(listAsync = new ListAsync());
    }

    /**
     * Same cancel-then-replace pattern as callList, for the filter task.
     */
    public void callSearchList() {
        if (!searchListAsync.isCancelled()) {
            searchListAsync.cancel(true);
        }
        MyAsync.callAsync(searchListAsync = new SearchListAsync());
    }

    /**
     * All rows from the last load. ListAsync writes it and SearchListAsync reads it in the
     * background; it is reset to empty when a load begins, so a filter run during loading sees no
     * rows.
     */
    ArrayList<HashMap<String, String>> tempArray = new ArrayList<>();

    private class ListAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be dismissed by the user; only onPostExecute closes it.
            pd = new ProgressDialog(mActivity);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            tempArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List nameVal = new ArrayList<>();
            nameVal.add(OB.SetData("BID", MySession.getBID(mActivity)));
            nameVal.add(OB.SetData("UID", MySession.getUID(mActivity)));

            // TFyrid is sent only when the session reports one; the other parameters are always
            // sent, with Type empty.
            if (MySession.isTFyrid(mActivity)) {
                nameVal.add(OB.SetData("TFyrid", MySession.getTFyrid(mActivity)));
            }
            nameVal.add(OB.SetData("Fyrid", MySession.getFyrid(mActivity)));
            nameVal.add(OB.SetData("Type", ""));
            nameVal.add(OB.SetData("QueryName", pageName));


            // The raw reply string is parsed with the key "ECOUNT" into the list of row maps.
            Result = GetDataFromSVC.GetData(mActivity, "ED", nameVal.toString(), "sqlspA_MyQuery");
            Log.e(pageName + " Result", "-" + Result);
            tempArray = GetJsonData.getData(Result, "ECOUNT");
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // The guard keeps a failed dismiss, for example after the window is gone, from
                // stopping the list from being shown.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only these three pages toggle the empty-result notice; for other pages txtInfo keeps
            // whatever the layout sets.
            if (pageName.equals("uqcmaster") || pageName.equals("hsnmaster") || pageName.equals("productgroup")) {
                if (tempArray.size() == 0) {
                    txtInfo.setVisibility(View.VISIBLE);
                } else {
                    txtInfo.setVisibility(View.GONE);
                }
            }


            // Chains into filtering so the list first appears already filtered by any text typed
            // during the load.
            callSearchList();
        }
    }


    /**
     * Latest search text; written by the TextWatcher and read by the filter loop.
     */
    String strSearchList = "";

    private class SearchListAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ArrayList<HashMap<String, String>> filteredArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            filteredArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < tempArray.size(); i++) {
                HashMap<String, String> map = tempArray.get(i);
                // Matches against the row's values, ignoring case. For example, {UQCId=3, UQCName=KG}
                // gives "[3, kg]": "kg" matches it.
                if (strSearchList.equals("") || map.values().toString().toLowerCase().contains(strSearchList.toLowerCase())) {
                    // Builds the ID and name pair from the fields of the current page. For
                    // example, a taxmaster row {Tax_mstid=4, Tax_mst=GST} becomes {ID=4,
                    // Name=GST}. For a page name not listed here map1 stays empty but is still
                    // added, and the adapter shows it as a blank row.
                    HashMap<String, String> map1 = new HashMap<>();
                    if (pageName.equals("uqcmaster")) {
                        map1.put(Key_ID, map.get("UQCId"));
                        map1.put(Key_Name, map.get("UQCName"));
                    } else if (pageName.equals("productgroup")) {
                        map1.put(Key_ID, map.get("GroupId"));
                        map1.put(Key_Name, map.get("GroupName"));
                    } else if (pageName.equals("taxmaster")) {
                        map1.put(Key_ID, map.get("Tax_mstid"));
                        map1.put(Key_Name, map.get("Tax_mst"));
                    } else if (pageName.equals("taxgroupmaster")) {
                        map1.put(Key_ID, map.get("TaxGroupId"));
                        map1.put(Key_Name, map.get("TaxGroupName"));
                    } else if (pageName.equals("hsnmaster")) {
                        map1.put(Key_ID, map.get("HsnId"));
                        map1.put(Key_Name, map.get("HsnCode"));
                    } else if (pageName.equals("brandmaster")) {
                        map1.put(Key_ID, map.get("BrandId"));
                        map1.put(Key_Name, map.get("BrandName"));
                    }
                    filteredArray.add(map1);
                }
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // A new adapter is built on each run instead of updating the old one, so listArray and
            // the adapter always share the same list.
            listArray = filteredArray;
            List_Dialog_Adapter adapter = new List_Dialog_Adapter(mActivity, listArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

}
