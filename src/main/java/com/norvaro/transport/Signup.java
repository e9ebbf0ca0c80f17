/*
 * Registers a new company and its contact through a form, a phone verification code and a series
 * of background service calls. Pressing Signup validates the form fields and starts DataAsync,
 * which posts the sign-up. If the response contains "success", DataAsync also fetches the user
 * record. VerifyDialog then sends a generated code by SMS when the country code is 91 and watches
 * the code field. A matching code stores the user in the session and either runs
 * CheckUserDataAsync, for country 91, or goes straight to setUser. CheckUserDataAsync may create a
 * branch and then shows SuccessDialog with login details. The form values live in the activity's
 * s* fields, which the background tasks and dialogs read, so they must be filled from the form
 * before callData runs.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Signup extends AppCompatActivity {
    LinearLayout laySignup, layContactUs;
    AppCompatEditText edCompanyName, edContactPerson, edCountryCode, edMobile, edEmail, edOTP;
    /**
     * These values are copied from the form on each Signup press and are read later by background
     * threads and dialogs.
     */
    String sCompanyName = "", sContactPerson = "", sCountryCode = "", sMobile = "", sEmail = "", sIMEI = "";
    String sSMS = "eCount Transport App Verification Code Is: ", sCode = "", sFullAccessCode = "";
    CheckUserDataAsync checkUserDataAsync;
    DataAsync dataAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        SetStatusBar.set(Signup.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Signup.this);
        edCompanyName = findViewById(R.id.edCompanyName);
        edContactPerson = findViewById(R.id.edContactPerson);
        edCountryCode = findViewById(R.id.edCountryCode);
        edMobile = findViewById(R.id.edMobile);
        edEmail = findViewById(R.id.edEmail);
        laySignup = findViewById(R.id.laySignup);
        layContactUs = findViewById(R.id.layContactUs);
        // Placeholder instances let onDestroy, callData and callCheckUserData call isCancelled and
        // cancel before any real run, without null checks.
        dataAsync = new DataAsync();
        checkUserDataAsync = new CheckUserDataAsync();
        laySignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sCountryCode = edCountryCode.getText().toString();
                sCompanyName = edCompanyName.getText().toString();
                sContactPerson = edContactPerson.getText().toString();
                sMobile = edMobile.getText().toString();
                sEmail = edEmail.getText().toString();
                sIMEI = GetDetails.getUID(getApplicationContext());
                // Fields are checked in order, and only the first failing one gets an error and
                // focus. Email is not checked. The mobile check counts characters only, so "12345"
                // fails and "9876543210" passes.
                if (sCompanyName.equals("")) {
                    edCompanyName.setError("Please Enter Your Company Name");
                    edCompanyName.requestFocus();
                } else if (sContactPerson.equals("")) {
                    edContactPerson.setError("Please Enter Your Name");
                    edContactPerson.requestFocus();
                } else if (sCountryCode.length() == 0) {
                    edCountryCode.setError("Please Enter Your Valid Country Code");
                    edCountryCode.requestFocus();
                } else if (sMobile.length() < 10) {
                    edMobile.setError("Please Enter Your Valid Mobile Number");
                    edMobile.requestFocus();
                } else {
                    callData();
                }
            }
        });
        layContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Signup.this, ContactUs.class);
            }
        });
        // The code is made once per activity instance, so a repeated sign-up reuses it and sSMS
        // gets the code appended only once.
        sCode = getCode();
        sSMS = sSMS + sCode;
    }

    // Builds a 4-digit verification code from distinct shuffled digits
    public String getCode() {
        // The code is returned as a String so a leading zero survives; shuffled digits
        // [0,7,3,9,...] give "0739". There are 10*9*8*7 = 5040 possible codes.
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < 10; i++) {
            list.add(i);
        }
        Collections.shuffle(list, new SecureRandom());
        String s = "";
        for (int i = 0; i < 4; i++) {
            s = s + list.get(i).toString();
        }
        return s;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the running background work. The progress dialogs are
        // dismissed here so no dialog window stays attached to the destroyed activity.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
        if (!checkUserDataAsync.isCancelled()) {
            checkUserDataAsync.cancel(true);
        }
        if (checkUserDataAsync.pd != null && checkUserDataAsync.pd.isShowing()) {
            checkUserDataAsync.pd.dismiss();
        }
    }

    /**
     * Holds the user record that DataAsync fetched. It assigns the activity-level edOTP field when
     * it is created.
     */
    public class VerifyDialog extends Dialog {
        public Context c;
        LinearLayout layCancel;
        String sUserResult = "";
        String checkCountry = "";

        public VerifyDialog(Activity activity, String sUserResult) {
            super(activity, R.style.MYDIALOG);
            this.c = activity;
            this.sUserResult = sUserResult;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.verify_dialog);
            edOTP = findViewById(R.id.edOTP);
            layCancel = findViewById(R.id.layCancel);
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            edOTP.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The check runs after every edit and needs an exact string match. A correct
                    // code still does nothing unless the user record contains "IsActive".
                    if (sCode.equals(edOTP.getText().toString())) {
                        if(sUserResult.contains("IsActive")) {
                            MySession.setGetUser(getApplicationContext(), sUserResult);
                            dismiss();
                            Log.e("checkCountry", "-" + checkCountry);
                            // checkCountry was set in SendSMSAsync.onPreExecute, which runs on the
                            // UI thread during this dialog's onCreate, before any typing can
                            // happen.
                            if(checkCountry.equals("91")){
                                callCheckUserData();
                            }else{
                                setUser();
                            }
                        }
                    }
                }
            });
            // A new SendSMSAsync starts each time the dialog is created, always with the same
            // sCode.
            new SendSMSAsync().execute();
        }

        private class SendSMSAsync extends AsyncTask<Void, Void, Void> {
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Strips plus signs and spaces, so "+91" and "+ 91" both become "91".
                checkCountry = sCountryCode.replace("+", "");
                checkCountry = checkCountry.replace(" ", "");
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (checkCountry.equals("91")) {
                    String encoded = "";
                    try {
                        // If encoding fails, encoded stays "" and the request is sent with an
                        // empty message.
                        encoded = URLEncoder.encode(sSMS, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String sNewMySMS = encoded.replaceAll(" ", "%20");
                    // This overwrites the activity field, so the session login and
                    // CheckUserDataAsync later use the number with its spaces removed.
                    sMobile = sMobile.replaceAll(" ", "");
                    String smsURL = "http://www.vendor.example/sms.aspx?mob=" + sMobile + "&msg=" + sNewMySMS;
                    Log.e("smsURL", "-" + sMobile);
                    // The gateway response is only logged; the dialog stays open whatever it
                    // returns.
                    String str = GetDataFromUrl.GetData(smsURL);
                    Log.e("sms Result", "-" + str);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void args) {
                if (!checkCountry.equals("91")) {
                    edOTP.setText(sCode);
                }
            }
        }
    }

    public class SuccessDialog extends Dialog {
        public Context c;
        TextView txtPassword, txtUsername, txtDText;
        LinearLayout layApply;
        String mPassword = "";

        public SuccessDialog(Activity activity, String mPassword) {
            super(activity, R.style.MYDIALOG);
            this.c = activity;
            this.mPassword = mPassword;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.success_profile_set);
            layApply = findViewById(R.id.layApply);
            txtPassword = findViewById(R.id.txtPassword);
            txtUsername = findViewById(R.id.txtUsername);
            txtDText = findViewById(R.id.txtDText);
            // An empty password makes the mobile number both the username and the password. The
            // credentials are stored with setTempLogin before the user taps Apply.
            if (mPassword.equals("")) {
                txtUsername.setText(sMobile);
                txtPassword.setText(sMobile);
                mPassword = sMobile;
            } else {
                txtUsername.setText(sMobile);
                txtPassword.setText(mPassword);
            }
            MySession.setTempLogin(getApplicationContext(),sFullAccessCode,sMobile,mPassword);
            txtDText.setText("Successfully create your company, you can now login with above username or password.");
            layApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Apply is the only way out of this dialog, because it cannot be cancelled;
                    // setUser moves on to AddCompany.
                    setUser();
                }
            });
        }
    }
    /**
     * This is the final step shared by every successful path: a toast, navigation to AddCompany,
     * and then this activity finishes.
     */
    public void setUser() {
        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Signup.", Toast.LENGTH_LONG);
        MyIntent.Goto(Signup.this, AddCompany.class);
        finish();
    }
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "", sUserResult = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Signup.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Each OB entry is one named parameter. The list's toString() is the payload sent
                // to the service.
                List p = new ArrayList<>();
                p.add(OB.SetData("CompanyName", sCompanyName));
                p.add(OB.SetData("ContactPerson", sContactPerson));
                p.add(OB.SetData("Mobile", sMobile));
                p.add(OB.SetData("Email", sEmail));
                p.add(OB.SetData("LicenceKey", ""));
                p.add(OB.SetData("AccessCode", ""));
                p.add(OB.SetData("DeviceId", GetDetails.getAllDetails()));
                p.add(OB.SetData("AndroidId", sIMEI));
                p.add(OB.SetData("Model", GetDetails.getAllDetails()));
                p.add(OB.SetData("AppName", "TMS"));
                Log.e("Signup Para", "-" + p.toString());
                // Any exception is swallowed, so Result stays "" and the later "success" checks
                // fail.
                Result = GetDataFromSVC.GetDataURL(getApplicationContext(), "ED", p.toString(), "storeA_SignUp", "https://www.vendor.example");
                Log.e("Signup Result", "-" + Result);
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
            // The match ignores case, so "Success" or "SUCCESS" both count. addCompany and the
            // GetUser request run only after a successful sign-up.
            if (Result.toLowerCase().contains("success")){
                Standalone_Add.addCompany(getApplicationContext());
                try {
                    List p = new ArrayList<>();
                    p.add(OB.SetData("AndroidId", sIMEI));
                    Log.e("GetUser Para", "-" + p.toString());
                    sUserResult = GetDataFromSVC.GetDataURL(getApplicationContext(), "ED", p.toString(), "storeA_GetUser", "https://www.vendor.example");
                    Log.e("GetUser Result", "-" + sUserResult);
                } catch (
                        Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            try {
                // The try guards the dismiss in case the dialog's window is already gone.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same test as in doInBackground decides whether the user goes on to verification
            // or sees an error toast.
            if (Result.toLowerCase().contains("success")) {
                VerifyDialog verifyDialog = new VerifyDialog(Signup.this, sUserResult);
                // A zero ColorDrawable makes the window background transparent. Because the dialog
                // cannot be cancelled, only layCancel or a matching code closes it.
                verifyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                verifyDialog.setCanceledOnTouchOutside(false);
                verifyDialog.setCancelable(false);
                verifyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                verifyDialog.show();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
            }
        }
    }

    public void callData() {
        // An AsyncTask instance can execute only once, so each call cancels the previous task and
        // starts a new one.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }
    public void callCheckUserData() {
        if (!checkUserDataAsync.isCancelled()) {
            checkUserDataAsync.cancel(true);
        }
        checkUserDataAsync = new CheckUserDataAsync();
        MyAsync.callAsync(checkUserDataAsync);
    }
    private class CheckUserDataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String ResultAfterBranch = "", sCustoemrId = "", sCompanyName = "", sVersionCode = "";
        ArrayList<HashMap<String, String>> QuickeCountArray = new ArrayList<HashMap<String, String>>();
        String mPassword = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Signup.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("CheckUser Para", "-Call Async");
            // Reads the user record that VerifyDialog stored with setGetUser just before this task
            // was started.
            ArrayList<HashMap<String, String>> array = MySession.getUserInfoArray(getApplicationContext());
            Log.e("CheckUser Para", "-" + array.toString());
            if (array.size() > 0) {
                HashMap<String, String> mHash = array.get(0);
                sCustoemrId = "" + mHash.get("CustomerId");
                sCompanyName = mHash.get("CompanyName");
                sVersionCode = mHash.get("VersionCode");
            }
            // Only VersionCode "0" goes on to the branch steps. An empty session leaves
            // sVersionCode "", so ResultAfterBranch stays "" and onPostExecute calls setUser.
            if (sVersionCode.equals("0")) {
                MySession.setCompany(getApplicationContext(), "xuv4", "vendor.example", "TMSAPP");
                String sResult = "";
                try {
                    List p = new ArrayList<>();
                    p.add(OB.SetData("MobileNo", sMobile));
                    p.add(OB.SetData("CustomerId", sCustoemrId));
                    p.add(OB.SetData("CompanyName", sCompanyName));
                    Log.e("CheckUser Para", "-" + p.toString());
                    sResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", p.toString(), "sqlspA_CheckUser");
                    Log.e("CheckUser Result", "-" + sResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If no row comes back, data.get(0) throws into the outer catch and branch
                // creation is skipped.
                ArrayList<HashMap<String, String>> data = GetJsonData.getData(sResult, "ECOUNT");
                try {
                    String sBID = "" + data.get(0).get("BID");
                    // A BID of "0", an empty value, or the text "null" (produced by ""+null) all
                    // mean no branch exists yet.
                    if (sBID.equals("0") || sBID.equals("") || sBID.toLowerCase().equals("null")) {
                        sResult = "";
                        int BID = 0;
                        try {
                            List p = new ArrayList<>();
                            p.add(OB.SetData("BID", "0"));
                            p.add(OB.SetData("BranchName", sCompanyName));
                            p.add(OB.SetData("Fyrid", "019"));
                            Log.e("SaveBranch Para", "-" + p.toString());
                            sResult = GetDataFromSVC.GetData(getApplicationContext(), "ES", p.toString(), "storeSaveBranch");
                            Log.e("SaveBranch Result", "-" + sResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The save call should return a bare integer. Any non-numeric response
                            // leaves BID at 0, so the follow-up sign-up call is skipped.
                            BID = Integer.parseInt(sResult);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (BID > 0) {
                            try {
                                List p = new ArrayList<>();
                                p.add(OB.SetData("MobileNo", sMobile));
                                p.add(OB.SetData("BID", "" + BID));
                                p.add(OB.SetData("ContactPerson", sContactPerson));
                                p.add(OB.SetData("CompanyName", sCompanyName));
                                Log.e("AfterBranch Para", "-" + p.toString());
                                ResultAfterBranch = GetDataFromSVC.GetData(getApplicationContext(), "ED", p.toString(), "sqlspA_SignupAfterBranch");
                                Log.e("AfterBranch Result", "-" + ResultAfterBranch);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
            // SuccessDialog appears only when the after-branch call reports "success". Every other
            // outcome, including an empty result, goes straight to setUser.
            if (ResultAfterBranch.toLowerCase().contains("success") || QuickeCountArray.size() > 0) {
                SuccessDialog successDialog = new SuccessDialog(Signup.this, mPassword);
                successDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.setCancelable(false);
                successDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                successDialog.show();
            } else {
                setUser();
            }
        }
    }
}
