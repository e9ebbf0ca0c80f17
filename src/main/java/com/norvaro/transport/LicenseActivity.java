/*
 * Shows the user's license details from the session and a list of purchasable plans fetched from a
 * remote store service. onStart runs DataAsync, which fills dataArray with plan maps and then
 * either shows them through an adapter or, when the screen was opened with extra ISSND set to "1",
 * goes straight to payment for the plan whose version code is "111". Payment gets the chosen plan
 * through TempData.mapProduct, which payNow and the direct path both set before opening the
 * payment activity.
 */
package com.norvaro.transport;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.payumoney.PayUMoney_Home2;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.ExpandableHeightListView;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LicenseActivity extends AppCompatActivity {
    LinearLayout  layJoin, layContactUs;
    TextView txtCompanyName, txtMobile, txtEmail, txtPlan, txtExpiryDate, txtCustomerID;
    ExpandableHeightListView listView;
    DataAsync dataAsync;
    /**
     * Field names of the plan maps taken from the reply; only Key_VersionCode is read in this
     * file.
     */
    public static String Key_SubTitle = "SubTitle", Key_SubTitle2 = "SubTitle2", Key_VersionName = "VersionName", Key_TotalAmount = "TotalAmount", Key_DiscountPer = "DiscountPer",
            Key_FinalAmount = "FinalAmount", Key_VersionId = "VersionId", Key_VersionCode = "VersionCode", Key_Duration = "Duration";


    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    /**
     * Set from the launch extras in onCreate and read in DataAsync.onPostExecute to choose between
     * listing plans and going straight to payment.
     */
    boolean isBuynowStandAlone = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.license_activity);
        SetStatusBar.set(LicenseActivity.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(LicenseActivity.this);


        ImageView imgBack = findViewById(R.id.imgBack);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtCompanyName = findViewById(R.id.txtCompanyName);

        listView = findViewById(R.id.listView);
        layJoin = findViewById(R.id.layJoin);
        layContactUs = findViewById(R.id.layContactUs);

        listView.setExpanded(true);


        //License
        txtCustomerID = findViewById(R.id.txtCustomerID);
        txtMobile = findViewById(R.id.txtMobile);
        txtEmail = findViewById(R.id.txtEmail);
        txtPlan = findViewById(R.id.txtPlan);
        txtExpiryDate = findViewById(R.id.txtExpiryDate);

        dataAsync = new DataAsync();
        txtCompanyName.setText(MySession.getGetUsertKey(getApplicationContext(), "CompanyName"));
        txtCustomerID.setText(MySession.getGetUsertKey(getApplicationContext(), "CustomerId"));
        txtMobile.setText(MySession.getGetUsertKey(getApplicationContext(), "Mobile"));
        txtEmail.setText(MySession.getGetUsertKey(getApplicationContext(), "Email"));
        txtPlan.setText(MySession.getGetUsertKey(getApplicationContext(), "Version"));
        txtExpiryDate.setText(ConvertDate.yyTOdd2(MySession.getGetUsertKey(getApplicationContext(), "ExpiryDate")));


        try {
            Bundle bundle;
            bundle = getIntent().getExtras();
            if (bundle != null) {
                String strBuynowStandAlone = "";
                try {
                    // Prefixing with "" turns a missing extra into the text "null", so the equals
                    // check below cannot fail on null.
                    strBuynowStandAlone = "" + bundle.getString("ISSND");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (strBuynowStandAlone.equals("1")) {
                    isBuynowStandAlone = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        layContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(LicenseActivity.this, ContactUs.class);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Plans are fetched again each time the screen becomes visible.
        callData();
    }

    /**
     * The position indexes dataArray; the plan map is parked in TempData before the payment screen
     * opens, because it is passed there through that shared field and not as an intent extra.
     */
    public void payNow(int position) {
        TempData.mapProduct = dataArray.get(position);
        MyIntent.Goto(LicenseActivity.this, PayUMoney_Home2.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
    }


    //Main
    public void callData() {
        // Cancelling the earlier task before starting a new one keeps a single fetch running.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(LicenseActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // A fresh list is created on the UI thread before the background fill, so each fetch
            // starts from no rows.
            dataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("AppName", "ATRANS"));
                nameValuePairs.add(OB.SetData("CustomerId", MySession.getGetUsertKey(getApplicationContext(), "CustomerId")));
                // Unlike the other screens, this request uses GetDataURL with an explicit base
                // address instead of the default service.
                Result = GetDataFromSVC.GetDataURL(getApplicationContext(), "ED", nameValuePairs.toString(), "storeA_GetVersionNew", "https://www.vendor-store.example");
                Log.e("PriceList Result", "-" + Result);

                ArrayList<HashMap<String, String>> arrayListTemp = new ArrayList<>();
                // Rows come from the reply's ECOUNT array and are appended to dataArray. Any
                // exception is caught below, leaving dataArray with whatever rows were added
                // before it.
                arrayListTemp = GetJsonData.getData(Result, "ECOUNT");
                for (int i = 0; i < arrayListTemp.size(); i++) {
                    dataArray.add(arrayListTemp.get(i));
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

            if (isBuynowStandAlone) {
                for (int i = 0; i < dataArray.size(); i++) {
                    // Every plan row must carry VersionCode, since equals is called on its value;
                    // only the first matching plan is used, because of the break.
                    if (dataArray.get(i).get(Key_VersionCode).equals("111")) {
                        TempData.mapProduct = dataArray.get(i);
                        MyIntent.Goto(LicenseActivity.this, PayUMoney_Home2.class);
                        // The license screen closes, and overridePendingTransition(0, 0) drops the
                        // switch animation, so the payment screen appears in its place. If no plan
                        // matches, nothing is shown and the list stays empty.
                        finish();
                        overridePendingTransition(0, 0);
                        ToastMsg.mToastMsg(getApplicationContext(), "Please pay to active your company.", 2);
                        break;
                    }
                }
            } else {
                // The adapter gets the same list object that payNow indexes, so a tapped row's
                // position finds the matching plan.
                Plan_list_Adapter dataAdapter = new Plan_list_Adapter(LicenseActivity.this, dataArray);

                dataAdapter.notifyDataSetChanged();
                listView.setAdapter(dataAdapter);
            }
        }
    }
}
