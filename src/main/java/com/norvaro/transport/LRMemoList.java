/*
 * Shows a date-filtered list of LR records fetched from a remote stored procedure and lets the
 * user pick some of them into the shared Memo.LRArray selection. On create, the range defaults
 * from ConvertDate.last2Days() to now and DataAsync fetches the raw response into the Result
 * field. Its onPostExecute chains into SearchAsync, which parses Result, filters rows by the
 * search text and marks each row selected when its LrNo is already in Memo.LRArray. Row taps and
 * the select-all toggle update both the row's IsSelected flag and Memo.LRArray so the two stay in
 * step. OK and back only finish the screen, leaving the picks in Memo.LRArray.
 */
package com.norvaro.transport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LRMemoList extends AppCompatActivity {

    /**
     * Keys used to read and write the row maps; Key_IsSelected is written by this screen as "1" or
     * "0", while the others are read from the parsed rows.
     */
    public static String Key_Srno="Srno";
    public static String Key_LrNo="LrNo";
    public static String Key_LrT_id="LrT_id";
    public static String Key_LrDate="LrDate";
    public static String Key_FreightBy="FreightBy";
    public static String Key_Freight="Freight";
    public static String Key_T_id="T_id";
    public static String Key_OppAccountId="OppAccountId";
    public static String Key_AccountId="AccountId";
    public static String Key_LrType="LrType";
    public static String Key_TruckNo="TruckNo";
    public static String Key_OtherCharge1="OtherCharge1";
    public static String Key_OtherCharge2="OtherCharge2";
    public static String Key_OtherCharge3="OtherCharge3";
    public static String Key_OtherCharge4="OtherCharge4";
    public static String Key_OtherCharge5="OtherCharge5";
    public static String Key_OtherCharge6="OtherCharge6";
    public static String Key_OtherCharge7="OtherCharge7";
    public static String Key_OtherCharge8="OtherCharge8";
    public static String Key_TotalFreight="TotalFreight";
    public static String Key_TotalArticle="TotalArticle";
    public static String Key_TotalWeight="TotalWeight";
    public static String Key_TotalQuantity="TotalQuantity";
    public static String Key_TotalItem="TotalItem";
    public static String Key_MemoDate="MemoDate";
    public static String Key_MemoNo="MemoNo";
    public static String Key_BC="BC";
    public static String Key_IsSelected="IsSelected";
    public static String Key_PartyAccountName="PartyAccountName";
    public static String Key_OppPartyAccountName="OppPartyAccountName";
    public static String Key_OppAccountName="OppAccountName";
    public static String Key_PackName="PackName";
    public static String Key_Description="Description";
    public static String Key_city="city";
    public static String Key_Tocity="Tocity";
    public static String Key_PartyAddress="PartyAddress";
    public static String Key_Address="Address";
    public static String Key_LrStatus="LrStatus";
    public static String Key_SubTotal="SubTotal";
    public static String Key_Delivery="Delivery";
    public static String Key_BVch_no="BVch_no";
    public static String Key_CenterId="CenterId";
    public static String Key_OppPartyAddress="OppPartyAddress";
    public static String Key_ActualWeight="ActualWeight";

    /**
     * Raw response from the latest DataAsync run; SearchAsync re-parses it on every search, so
     * typing filters locally without another server call.
     */
    String Result="";
    LinearLayout layAllSelect,layOk,layStartDate,layEndDate,layGo;
    ImageView imgAllSelect;
    TextView txtStartDate,txtEndDate;
    ListView listView;
    LR_Memo_List_Adapter lr_memo_list_adapter;
    EditText edSearch;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    /**
     * Rows currently shown, replaced as a whole by each SearchAsync result; list positions index
     * straight into it.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<HashMap<String, String>>();
    boolean isSelect=true;
    /**
     * The range is kept both as Date, for the ordering checks in myDatePicker, and as
     * year-month-day strings sent to the server; myDatePicker updates both together.
     */
    Date dStartDate;
    Date dEndDate;
    String sStartDate="";
    String sEndDate="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lrmemo_list);
        SetStatusBar.set(this,R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);
        MyAds.fullscreen(this,false);

        ImageView imgLeft=findViewById(R.id.imgLeft);
        TextView txtTitle=findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtTitle.setText("Memo LR List");

        edSearch=findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);
        layAllSelect=findViewById(R.id.layAllSelect);
        layOk=findViewById(R.id.layOk);
        imgAllSelect=findViewById(R.id.imgAllSelect);
        txtStartDate=findViewById(R.id.txtStartDate);
        txtEndDate=findViewById(R.id.txtEndDate);
        layStartDate=findViewById(R.id.layStartDate);
        layEndDate=findViewById(R.id.layEndDate);
        layGo=findViewById(R.id.layGo);

        // Initial tasks exist so that onDestroy, callDataAsync and callSearch can call
        // isCancelled() and cancel() before any real run has started.
        dataAsync=new DataAsync();
        searchAsync=new SearchAsync();

        // The year-month-day strings go to the server and the day-month-year strings are
        // displayed.
        dStartDate=ConvertDate.last2Days();
        dEndDate=new Date();

        sStartDate=ConvertDate.getDateToYMD(dStartDate);
        txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));
        sEndDate=ConvertDate.getDateToYMD(dEndDate);
        txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));
        layStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtStartDate,true);
            }
        });
        layEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtEndDate,false);
            }
        });
        layGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDataAsync();
            }
        });

        // Initial fetch for the default range; Go fetches again after the dates are changed.
        callDataAsync();

        // Every text change restarts SearchAsync and cancels the previous search, so an older
        // search does not overwrite a newer result through its onPostExecute.
        edSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                callSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is checked by LrNo against Memo.LRArray rather than by the row flag,
                // so rows re-parsed by a later search still match earlier picks. Example: tapping
                // an unselected LR sets its flag to "1" and adds this same map to Memo.LRArray;
                // tapping it again sets "0" and removes the first entry with that LrNo.
                HashMap<String, String> hm=dataArray.get(position);
                if(isSelected(hm.get(Key_LrNo)))
                {
                    hm.put(Key_IsSelected, "0");
                    remove(hm.get(Key_LrNo));
                }
                else {
                    hm.put(Key_IsSelected, "1");
                    Memo.LRArray.add(hm);
                }
                dataArray.set(position,hm);
                lr_memo_list_adapter.notifyDataSetChanged();
                // Refreshes the select-all icon after each single toggle.
                checkSelectedAll();
            }
        });
        layOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allSelectUnSelect();
            }
        });
    }
    /**
     * Returns true when every shown row has IsSelected "1", and sets the select-all icon to match;
     * an empty list counts as all selected. Every row must carry IsSelected, which SearchAsync
     * sets on each row it adds.
     */
    public boolean checkSelectedAll()
    {
        boolean isSelect=true;
        for (int i=0;i<dataArray.size();i++)
        {
            HashMap<String, String> hm=dataArray.get(i);
            if(!hm.get(Key_IsSelected).equals("1")){isSelect=false;break;}
        }
        if(isSelect)
        {
            imgAllSelect.setImageResource(R.drawable.selectround2);
        }
        else {
            imgAllSelect.setImageResource(R.drawable.raoundicon);
        }
        return isSelect;
    }
    /**
     * Flips every shown row: when all were selected, every flag is cleared; otherwise all are
     * selected. Memo.LRArray is reset first and refilled only with shown rows, so picks among rows
     * hidden by the current search are cleared in both cases. Example: with 3 rows shown and 2
     * selected, all 3 become "1" and Memo.LRArray holds exactly those 3.
     */
    public void allSelectUnSelect()
    {
        boolean isSelect=checkSelectedAll();
        Memo.LRArray=new ArrayList<>();
        for (int i=0;i<dataArray.size();i++)
        {
            HashMap<String, String> hm=dataArray.get(i);
            if(isSelect)
            {
                hm.put(Key_IsSelected, "0");
            }
            else {
                hm.put(Key_IsSelected, "1");
                Memo.LRArray.add(hm);
            }
            dataArray.set(i,hm);
        }
        // The icon shows the new state, which is the opposite of the state found before the loop.
        if(!isSelect)
        {
            imgAllSelect.setImageResource(R.drawable.selectround2);
        }
        else {
            imgAllSelect.setImageResource(R.drawable.raoundicon);
        }
        try
        {
            if(lr_memo_list_adapter!=null)
            {
                lr_memo_list_adapter.notifyDataSetChanged();
            }
        }
        catch (Exception e){e.printStackTrace();}
    }
    /**
     * Linear scan of Memo.LRArray by LrNo; LrNo must be non-null, since equals is called on it.
     */
    public boolean isSelected(String LrNo)
    {
        boolean isSelected=false;
        for (int i=0;i<Memo.LRArray.size();i++)
        {
            if(LrNo.equals(Memo.LRArray.get(i).get(Key_LrNo))){isSelected=true;break;}
        }
        return isSelected;
    }
    /**
     * Removes only the first entry whose LrNo matches, then stops.
     */
    public void remove(String LrNo)
    {
        for (int i=0;i<Memo.LRArray.size();i++)
        {
            if(LrNo.equals(Memo.LRArray.get(i).get(Key_LrNo))){ Memo.LRArray.remove(i);break;}
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Dismisses a progress dialog that is still showing before the window goes away, then
        // cancels both tasks so their onPostExecute does not touch this activity's views.
        try{if (dataAsync.pd!=null && dataAsync.pd.isShowing()) { dataAsync.pd.dismiss(); }  }catch (Exception e){e.printStackTrace();}
        if(!dataAsync.isCancelled())
        {
            dataAsync.cancel(true);
        }
        if(!searchAsync.isCancelled())
        {
            searchAsync.cancel(true);
        }
    }
    /**
     * An AsyncTask instance can run only once, so a fresh task is made for each fetch after any
     * earlier one is cancelled.
     */
    public void callDataAsync()
    {
        if(!dataAsync.isCancelled())
        {
            dataAsync.cancel(true);
        }
        dataAsync=new LRMemoList.DataAsync();
        MyAsync.callAsync(dataAsync);
    }
    public void callSearch()
    {
        if(!searchAsync.isCancelled())
        {
            searchAsync.cancel(true);
        }
        searchAsync=new LRMemoList.SearchAsync();
        MyAsync.callAsync(searchAsync);
    }
    /**
     * Shows a DatePicker dialog and, on Ok, applies the chosen date to the start or the end of the
     * range. DatePicker months are zero-based, hence month + 1: day 5 with month index 2 builds
     * the string "5-3-" followed by the year.
     */
    public void myDatePicker(final TextView txt,final boolean isStartDate)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final DatePicker datePicker = new DatePicker(this);

        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int year=datePicker.getYear();
                int month=datePicker.getMonth();
                Date date=ConvertDate.getDateFromDMY(datePicker.getDayOfMonth() +"-"+  (month + 1)+"-"+ year);
                // A date must pass ConvertDate.isValidDate before either end of the range changes.
                if(ConvertDate.isValidDate(getApplicationContext(),date))
                {
                    if(isStartDate)
                    {
                        // A start date is accepted when it is not after the current end, when it
                        // falls on the same day as the end (compared as year-month-day strings, so
                        // the time of day does not matter), or when no end string is set.
                        if(!(date.getTime()>dEndDate.getTime()) || ConvertDate.getDateToYMD(date).equals(sEndDate) || sEndDate.equals("")) {
                            sStartDate = ConvertDate.getDateToYMD(date);
                            txt.setText(ConvertDate.getDateToDMY(date));
                            dStartDate = date;
                        }
                        else
                        {
                            ToastMsg.mToastMsg(getApplicationContext(),"Please select start date less than end Date",Toast.LENGTH_LONG);
                        }
                    }
                    else
                    {
                        // Mirror rule for the end: accepted when it is not before the start, when
                        // it falls on the same day as the start, or when no start string is set.
                        if(!(date.getTime()<dStartDate.getTime()) || ConvertDate.getDateToYMD(date).equals(sStartDate) || sStartDate.equals("")) {
                            sEndDate = ConvertDate.getDateToYMD(date);
                            txt.setText(ConvertDate.getDateToDMY(date));
                            dEndDate = date;
                        }
                        else
                        {
                            ToastMsg.mToastMsg(getApplicationContext(),"Please select end date greater than start Date",Toast.LENGTH_LONG);
                        }
                    }

                }
                else
                {
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Select Valid Date",Toast.LENGTH_LONG);
                }
            }
        });

        builder.show();
    }
    /**
     * Fetches the raw LR list for the current range into Result while a progress dialog that
     * cannot be cancelled covers the screen.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();pd = new ProgressDialog(LRMemoList.this);pd.setMessage("Please Wait...");pd.setCancelable(false);pd.setCanceledOnTouchOutside(false);pd.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // The parameter list is sent as its toString() text; TFyrid is added only when
            // MySession.isTFyrid returns true, and every other entry is always added.
            List para= new ArrayList<>();
            para.add(OB.SetData("LrNo " ,"0"));
            if(MySession.isTFyrid(getApplicationContext())) para.add(OB.SetData("TFyrid",MySession.getTFyrid(getApplicationContext())));
            para.add(OB.SetData("Fyrid",MySession.getFyrid(getApplicationContext())));
            para.add(OB.SetData("MainBID",MySession.getBID(getApplicationContext())));
            para.add(OB.SetData("UID",MySession.getUID(getApplicationContext())));
            // The date strings are read on the background thread when the task runs, so they
            // reflect the range at that moment.
            para.add(OB.SetData("StartDate",sStartDate));
            para.add(OB.SetData("EndDate",sEndDate));
            Log.e("LRMemoList Para","-"+para.toString());

            // The response goes into the shared Result field, and SearchAsync parses whatever this
            // call returned.
            Result=GetDataFromSVC.GetData(getApplicationContext(),"ED",para.toString(),"sqlspA_GetLrForMemo");
            Log.e("LRMemoList Result","-"+Result);
            return null;
        }

        @Override
        protected void onPostExecute(Void resultIn)
        {
            {try{if (pd.isShowing()) { pd.dismiss(); }  }catch (Exception e){e.printStackTrace();} }
            // Chains into a search so the new data is filtered by the current search text before
            // it is shown.
            callSearch();
        }
    }
    /**
     * Filters the parsed Result by the search text on a background thread and installs the matches
     * through a new adapter.
     */
    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch="";
        ArrayList<HashMap<String, String>> resultArray;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The search text is captured on the UI thread before the background work starts.
            strSearch=edSearch.getText().toString();
            resultArray=new ArrayList<HashMap<String, String>>();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try
            {
                // Result is parsed again on every search; any exception, including an unparsable
                // Result, leaves resultArray holding only the rows added before it.
                ArrayList<HashMap<String, String>> searchData=GetJsonData.getData(Result,"ECOUNT");
                for(int i=0;i<searchData.size();i++)
                {
                    HashMap<String, String> hm=searchData.get(i);
                    // Fields are joined with spaces, and a missing field becomes the text "null".
                    // The match is a case-insensitive substring test, and an empty search keeps
                    // every row.
                    String search=hm.get(Key_LrNo)+" "+hm.get(Key_LrDate)+" "+ hm.get(Key_TotalArticle)+" "+ hm.get(Key_TotalFreight)+" "+ hm.get(Key_TotalWeight)+" "+hm.get(Key_PartyAccountName)+" "+hm.get(Key_OppPartyAccountName)+" "+hm.get(Key_PackName)+" "+hm.get(Key_city)+" "+hm.get(Key_Tocity)+" "+hm.get(Key_Address);
                    if(search.toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                        // The flag is recomputed from Memo.LRArray, so earlier picks survive both
                        // fresh fetches and filter changes.
                        if(isSelected(hm.get(Key_LrNo)))
                        {
                            hm.put(Key_IsSelected,"1");
                        }
                        else
                        {
                            hm.put(Key_IsSelected,"0");
                        }
                        resultArray.add(hm);
                    }
                }
            }
            catch (Exception e){e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void resultIn) {
            // Replaces the list and builds a new adapter rather than updating the old one;
            // checkSelectedAll then syncs the select-all icon with the new rows.
            dataArray=resultArray;
            Log.e("dataArray","-"+dataArray.size());
            lr_memo_list_adapter = new LR_Memo_List_Adapter(LRMemoList.this, dataArray);
            lr_memo_list_adapter.notifyDataSetChanged();
            listView.setAdapter(lr_memo_list_adapter);


            checkSelectedAll();
        }
    }
}
