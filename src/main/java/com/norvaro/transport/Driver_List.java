/*
 * Lists the drivers returned by a remote query, filters them as the user types, returns a tapped
 * driver to the caller, and adds or edits drivers through a dialog. DataAsync fetches the whole
 * list into the shared Result string and then starts SearchAsync. SearchAsync parses Result, keeps
 * the rows whose name plus mobile contain the search text, and puts a fresh list and adapter into
 * the ListView. Typing reruns only SearchAsync against the stored Result, so filtering sends no
 * new request. A save whose reply contains success reruns DataAsync, and each call* method cancels
 * the previous task of its kind before starting a new one.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Driver_List extends AppCompatActivity {

    EditText edSearch;
    ListView listView;
    FloatingActionButton fabAdd;

    DataAsync dataAsync;
    /**
     * Raw reply of the last list query. DataAsync writes it on its background thread and each
     * SearchAsync parses it again. It stays empty until the first load finishes, and an empty
     * string fails to parse, which gives an empty list.
     */
    String Result = "";

    /**
     * Each key is used three ways with one spelling: as a JSON field name in the query reply, as a
     * key in each row map, and as an extra name in the result Intent. Changing one changes all
     * three.
     */
    public static String Key_TDid="TDid";
    public static String Key_Name="Name";
    public static String Key_Mobile="Mobile";

    /**
     * Replaced by a new list when each search finishes, never cleared in place. Item clicks
     * index into it by adapter position.
     */
    ArrayList<HashMap<String, String>>dataArray=new ArrayList<HashMap<String, String>>();
    /**
     * Row being edited. callEdit sets it; it prefills the edit form and supplies the TDid sent
     * when an edit is saved.
     */
    HashMap<String,String> selectedMap=new HashMap<>();

    SearchAsync searchAsync;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_list);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);

        MyAds.fullscreen(this,false);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        final TextView txtTitle = findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("Driver");

        edSearch=findViewById(R.id.edSearch);
        listView=findViewById(R.id.listView);
        fabAdd=findViewById(R.id.fabAdd);

        // Placeholder tasks that never run: callDataAsync replaces dataAsync at once, and the
        // first callSearch replaces searchAsync. Non-null instances let those methods and
        // onDestroy call isCancelled and cancel without null checks.
        dataAsync=new DataAsync();

        searchAsync=new SearchAsync();

        callDataAsync();


        // Every change to the text reruns the filter over the Result already downloaded rather
        // than querying the service again.
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A driver is returned only while TempData.isSelectDriver is false; otherwise a
                // tap does nothing here. position indexes dataArray, the same list the current
                // adapter was built from, so the tapped row and the map match.
                if (!TempData.isSelectDriver)
                {
                    Intent data = new Intent();
                    data.putExtra(Key_TDid,dataArray.get(position).get(Key_TDid));
                    data.putExtra(Key_Name,dataArray.get(position).get(Key_Name));
                    data.putExtra(Key_Mobile,dataArray.get(position).get(Key_Mobile));
                    // RESULT_OK with the TDid, Name and Mobile extras goes back to whichever
                    // activity started this one for a result.
                    setResult(RESULT_OK, data);
                    finish();
                }

            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddDriverDialog c_dialog = new AddDriverDialog(Driver_List.this,false);
                c_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                c_dialog.setCanceledOnTouchOutside(true);
                c_dialog.setCancelable(true);
                c_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                c_dialog.show();
            }
        });
    }

    /**
     * Opens the dialog in edit mode for the given row. The map goes into selectedMap first because
     * the dialog's onCreate, which runs when it is first shown, reads it to prefill the fields.
     */
    public void callEdit(HashMap<String,String> map)
    {
        selectedMap=map;
        AddDriverDialog c_dialog = new AddDriverDialog(Driver_List.this,true);
        c_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        c_dialog.setCanceledOnTouchOutside(true);
        c_dialog.setCancelable(true);
        c_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        c_dialog.show();
    }


    /**
     * Form for a driver's name and mobile. isEdit changes the title, prefills the fields from
     * selectedMap, and adds TDid to the save request so the request names an existing driver.
     */
    public class AddDriverDialog extends Dialog
    {
        public Context context;
        SaveAsync saveAsync;
        AppCompatEditText edDriver,edDriverNumber;
        LinearLayout layCancel,laySave;
        TextView txtDTitle;

        String sDriverName="",sDriverNumber="";
        boolean isEdit=false;

        public AddDriverDialog(Activity mAty,boolean isEdit) {
            super(mAty, R.style.MYDIALOG);
            context = mAty;

            this.isEdit=isEdit;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_driver_dialog);

            layCancel = findViewById(R.id.layCancel);
            laySave = findViewById(R.id.laySave);
            txtDTitle = findViewById(R.id.txtDTitle);

            edDriver = findViewById(R.id.edDriver);
            edDriverNumber = findViewById(R.id.edDriverNumber);

            // Unstarted task, so that callSave can call isCancelled on it before any save has run.
            saveAsync=new SaveAsync();



            if (isEdit)
            {
                txtDTitle.setText("Update Driver");
            }


            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sDriverName=edDriver.getText().toString();
                    sDriverNumber=edDriverNumber.getText().toString();


                    // The name is checked before the number, so when both are empty only the name
                    // field shows an error and takes focus. Only the exact empty string is
                    // rejected; input of spaces alone passes.
                    if (!sDriverName.equals(""))
                    {
                        if (!sDriverNumber.equals(""))
                        {
                            callSave();
                        }else
                        {
                            edDriverNumber.setError("Please Enter Driver Number");
                            edDriverNumber.requestFocus();
                        }
                    }else
                    {
                        edDriver.setError("Please Enter Driver Name");
                        edDriver.requestFocus();
                    }


                }
            });

            if (isEdit)
            {
                edDriver.setText(selectedMap.get(Key_Name));
                edDriverNumber.setText(selectedMap.get(Key_Mobile));
            }

        }




        /**
         * Cancels the earlier save task before starting a new one, so only the newest task reaches
         * onPostExecute and reports back.
         */
        public void callSave()
        {
            if (!saveAsync.isCancelled()) {
                saveAsync.cancel(true);
            }
            MyAsync.callAsync(saveAsync=new SaveAsync());
        }


        private class SaveAsync extends AsyncTask<Void,Void,Void> {

            ProgressDialog pd;
            /**
             * Separate from the activity's Result, so a save reply never replaces the list data
             * that SearchAsync parses.
             */
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                pd=new ProgressDialog(Driver_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                List Prm = new ArrayList();
                Prm.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                Prm.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                // TFyrid is added only when the session reports one; UID, BID and Fyrid are always
                // sent.
                if (MySession.isTFyrid(getApplicationContext())) {
                    Prm.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                Prm.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                if (isEdit)
                {
                    // The "" + prefix turns a missing TDid into the text null instead of failing.
                    Prm.add(OB.SetData("TDid", ""+selectedMap.get(Key_TDid)));
                }

                Prm.add(OB.SetData("Name", ""+sDriverName));
                Prm.add(OB.SetData("Mobile", ""+sDriverNumber));
                Prm.add(OB.SetData("MobileDevice", GetDetails.getMANUFACTURER1() + GetDetails.getDEVICE1()));

                Log.e("Driver Save P", "-" + Prm.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ES", Prm.toString(), "sqlspA_SaveDriver");
                Log.e("Driver Save R", "-" + Result);


                return null;
            }

            @Override
            protected void onPostExecute(final Void aVoid) {

                try
                {
                    // Any exception thrown while dismissing is printed and ignored, so the reply
                    // is still handled.
                    if (pd.isShowing())
                    {
                        pd.dismiss();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Case-insensitive substring test: a reply containing success in any case counts
                // as saved. On success the dialog closes and the list reloads from the service;
                // otherwise the dialog stays open with the values entered.
                if (Result.toLowerCase().contains("success"))
                {
                    dismiss();
                    callDataAsync();
                    ToastMsg.mToastMsg(getApplicationContext(),"Successfully Saved",Toast.LENGTH_LONG);
                } else
                {
                    ToastMsg.mToastMsg(getApplicationContext(),"!Oops something went wrong please try again.",Toast.LENGTH_LONG);
                }

            }
        }

    }




    /**
     * Dismisses the loading dialog and cancels the list and search tasks, so neither one's
     * onPostExecute runs against this destroyed activity.
     */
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

    /**
     * Restarts the full load. Cancelling the previous task means a superseded load never reaches
     * onPostExecute, so only the newest load starts the search.
     */
    public void callDataAsync() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        MyAsync.callAsync(dataAsync=new DataAsync());
    }


    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(Driver_List.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List Prm = new ArrayList();
            Prm.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            Prm.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            if (MySession.isTFyrid(getApplicationContext())) {
                Prm.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            Prm.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));



            // Type is sent empty and QueryName selects the driver query. SearchAsync reads the
            // rows from the ECOUNT array of the JSON object in the reply.
            Prm.add(OB.SetData("Type", ""));
            Prm.add(OB.SetData("QueryName", "driver"));

            Result= GetDataFromSVC.GetData(getApplicationContext(),"ED",Prm.toString(),"sqlspA_MyQuery");
            Log.e("driver Result","-"+Result);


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

            // The filter runs after every load, so new data appears already filtered by any text
            // typed in the search box.
            callSearch();
        }
    }


    /**
     * Called on every keystroke and after every load. Cancelling the previous SearchAsync stops
     * its onPostExecute, so an older filter cannot overwrite the list built for newer text.
     */
    public void callSearch() {
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        MyAsync.callAsync(searchAsync=new SearchAsync());
    }

    private class SearchAsync extends AsyncTask<Void,Void,Void> {

        String strSearch="";
        ArrayList<HashMap<String, String>> taskArray;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The text is read here on the UI thread; doInBackground uses only this copy and never
            // touches the view.
            strSearch=edSearch.getText().toString();

            // Each task fills its own new list rather than clearing the old one, so the adapter
            // still on screen keeps its rows until onPostExecute swaps adapters.
            taskArray =new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // An empty or non-JSON Result throws here and is caught below, leaving taskArray
                // empty, so the list shows no rows.
                JSONObject jsonmainobj = new JSONObject(Result);

                if (jsonmainobj.has("ECOUNT"))
                {
                    JSONArray dataarray = jsonmainobj.getJSONArray("ECOUNT");

                    for (int i=0;i<dataarray.length();i++)
                    {
                        JSONObject json=dataarray.getJSONObject(i);

                        // Name and mobile are joined with a space and compared in lower case, so
                        // the text can match either one. Searching 98 keeps a row whose Mobile
                        // contains 98, ab keeps a row named Abc, and an empty search keeps every
                        // row.
                        String strSearchText=json.getString(Key_Name)+" "+json.getString(Key_Mobile);

                        if (strSearchText.toLowerCase().contains(strSearch.toLowerCase())|| strSearch.equals(""))
                        {
                            HashMap<String, String> itemData = new HashMap<String, String>();

                            // getString throws if a row lacks Name, TDid or Mobile. The catch is
                            // outside the loop, so rows already added stay and the remaining rows
                            // are skipped.
                            itemData.put(Key_Name,json.getString(Key_Name));
                            itemData.put(Key_TDid,json.getString(Key_TDid));
                            itemData.put(Key_Mobile,json.getString(Key_Mobile));

                            // The same values are stored again under the adapter's display keys,
                            // with TextR1 left empty; Mobile 98765 shows as Mobile: 98765.
                            itemData.put(list_Adapter.Key_Text1,json.getString(Key_Name));
                            itemData.put(list_Adapter.Key_Text2,"Mobile: "+json.getString(Key_Mobile));
                            itemData.put(list_Adapter.Key_TextR1,"");

                            taskArray.add(itemData);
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

            dataArray=taskArray;
            Log.e("dataArray","-"+dataArray.size());
            list_Adapter mAdapter = new list_Adapter(Driver_List.this,dataArray,"truckdriver");
            mAdapter.notifyDataSetChanged();
            listView.setAdapter(mAdapter);

        }
    }


}
