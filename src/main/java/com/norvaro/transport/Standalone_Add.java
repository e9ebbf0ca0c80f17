/*
 * Rebuilds the saved company list from two sources held by MySession: the stored company list and
 * the per-company records in the user info array. Stored entries not flagged as auto-added are
 * kept. Each user info record has its AccessCode split into access code, data center and password
 * parts. It takes login credentials from a matching stored entry, or else from the temp
 * credentials for that key, and becomes a new auto-added entry. The rebuilt list leaves out
 * earlier auto-added entries and is passed to MySession.addCompanyList.
 */
package com.norvaro.transport;

import android.content.Context;
import android.util.Log;

import com.norvaro.utils.MySession;

import java.util.ArrayList;
import java.util.HashMap;

public class Standalone_Add {

    public static void addCompany(Context ctx){

        ArrayList<HashMap<String, String>> standaloneArray = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> manualAddedArray = MySession.getCompanyList(ctx);

        try {
            // With nothing stored yet, a single default demo entry is seeded. It is marked as not
            // auto-added, so it passes the filter below and also acts as a credential source in
            // the lookup loop.
            if(manualAddedArray.size() == 0){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(AddCompany.Key_CompanyName, "Transport DEMO");
                map.put(AddCompany.Key_AccessCode, "trans");
                map.put(AddCompany.Key_DataCenter, "datacenter.example");
                map.put(AddCompany.Key_Password, "");
                map.put(AddCompany.Key_Type, "1");
                map.put(AddCompany.Key_LoginUserName, "demo");
                map.put(AddCompany.Key_LoginPassword, "<demo-password>");
                map.put(AddCompany.Key_isDemo, "0");
                map.put(AddCompany.Key_isAutoAdded, "0");
                manualAddedArray.add(map);
            }
            for(int i=0; i<manualAddedArray.size(); i++){
                HashMap<String, String> map = manualAddedArray.get(i);
                // Concatenating onto an empty string turns a missing flag into the text "null", so
                // entries without the flag count as manual and are kept.
                String strTemp = "";
                try {
                    strTemp = strTemp + map.get(AddCompany.Key_isAutoAdded);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(!strTemp.equals("1")){
                    standaloneArray.add(manualAddedArray.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<HashMap<String, String>> tempArray = MySession.getUserInfoArray(ctx);
        ArrayList<HashMap<String, String>> addArray = new ArrayList<HashMap<String, String>>();
        for(int i=0; i<tempArray.size(); i++){
            HashMap<String, String> map = tempArray.get(i);
            String mAccCodeCompCode = "";
            // The same concatenation turns a missing AccessCode into "null", which the check below
            // rejects.
            mAccCodeCompCode = mAccCodeCompCode + map.get("AccessCode");

            String mCompanyName = map.get("CompanyName");
            String mVersionCode = map.get("VersionCode");
            String mVersion = map.get("Version");

            String mACC = "", mDCC = "", mPass = "";
            // AccessCode has the form access.datacenter[,password]. For example, "abc.dc1,xyz"
            // gives access "abc", data center "dc1" and password "xyz", while "abc.dc1" gives
            // "abc", "dc1" and an empty password. Values without a dot leave all three parts
            // empty.
            if ((!mAccCodeCompCode.equals("")) && (!mAccCodeCompCode.toLowerCase().contains("null")) && (mAccCodeCompCode.contains("."))) {
                try {
                    mACC = mACC + mAccCodeCompCode.substring(0, mAccCodeCompCode.indexOf("."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The data center ends at the last comma, not the first. If a comma comes
                    // before the dot, the end index is below the start, substring throws, and the
                    // data center stays empty.
                    mDCC = mDCC + mAccCodeCompCode.substring(mAccCodeCompCode.indexOf(".") + 1, mAccCodeCompCode.contains(",") ? mAccCodeCompCode.lastIndexOf(",") : mAccCodeCompCode.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mPass = mPass + (mAccCodeCompCode.contains(",") ? mAccCodeCompCode.substring(mAccCodeCompCode.lastIndexOf(",") + 1, mAccCodeCompCode.length()) : "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.e("mACC", "-" + mACC + "-");
            Log.e("mDCC", "-" + mDCC + "-");
            // The password is logged only as a mask, never as its value.
            Log.e("mPass", "-" + (mPass.equals("") ? "" : "****") + "-");

            String mLoginId = "", mLoginPass = "";
            // Stored credentials win: the first stored entry whose access code, data center and
            // password all match supplies the login name and password.
            for(int i2=0; i2<manualAddedArray.size(); i2++){
                HashMap<String, String> map2 = manualAddedArray.get(i2);
                Log.e("map7","-" + map2.get(AddCompany.Key_CompanyName));
                if((mACC.equals(map2.get(AddCompany.Key_AccessCode))) && (mDCC.equals(map2.get(AddCompany.Key_DataCenter))) && (mPass.equals(map2.get(AddCompany.Key_Password)))){
                    mLoginId = map2.get(AddCompany.Key_LoginUserName);
                    mLoginPass = map2.get(AddCompany.Key_LoginPassword);
                    break;
                }
            }

            // The temp-credential key is the three parts run together; for example, "abc", "dc1"
            // and "xyz" give "abcdc1xyz".
            String strKey = mACC + mDCC +mPass;

            if((mLoginId.equals("")) && (mLoginPass.equals(""))){
                mLoginId = ""; mLoginPass = "";
                mLoginId = mLoginId + MySession.getTempUserName(ctx, strKey);
                mLoginPass = mLoginPass + MySession.getTempPassword(ctx, strKey);
            }
            // Concatenation turns a null from the temp getters into the text "null"; clear that
            // back to empty.
            if(mLoginId.toLowerCase().equals("null")){
                mLoginId = "";
            }
            if(mLoginPass.toLowerCase().equals("null")){
                mLoginPass = "";
            }

            HashMap<String, String> map2 = new HashMap<String, String>();
            map2.put(AddCompany.Key_CompanyName, mCompanyName);
            map2.put(AddCompany.Key_AccessCode, mACC);
            map2.put(AddCompany.Key_DataCenter, mDCC);
            map2.put(AddCompany.Key_Password, mPass);
            map2.put(AddCompany.Key_Type, "1");
            map2.put(AddCompany.Key_LoginUserName, mLoginId);
            map2.put(AddCompany.Key_LoginPassword, mLoginPass);
            map2.put(AddCompany.Key_isAutoAdded, "1");
            // Records with VersionCode "0" are always added as demo entries, even with empty
            // codes. Other records are added only when both access code and data center are
            // present and not "null".
            if(mVersionCode.equals("0")){
                map2.put(AddCompany.Key_isDemo, "1");
                addArray.add(map2);
            }else{
                if((!mACC.equals("")) && (!mACC.toLowerCase().equals("null")) && (!mDCC.equals("")) && (!mDCC.toLowerCase().equals("null"))){
                    map2.put(AddCompany.Key_isDemo, "0");
                    addArray.add(map2);
                }
            }
        }
        // Final order is the first kept stored entry, then every auto-added entry, then the
        // remaining stored entries.
        ArrayList<HashMap<String, String>> addArray2 = new ArrayList<HashMap<String, String>>();
        if(standaloneArray.size() != 0){
            addArray2.add(standaloneArray.get(0));
        }
        for(int i=0; i<addArray.size(); i++){
            addArray2.add(addArray.get(i));
        }
        for(int i=1; i<standaloneArray.size(); i++){
            addArray2.add(standaloneArray.get(i));
        }

        Log.e("Add Company", "Standalone");
        MySession.addCompanyList(ctx, addArray2);
    }
}
