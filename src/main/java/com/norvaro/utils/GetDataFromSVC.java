/*
 * Calls a .NET-style SOAP 1.1 web service and returns its single primitive reply as text, or empty
 * text on any caught failure. Each method builds the service address, sets a permissive StrictMode
 * thread policy so the blocking network call is allowed on the calling thread, fills a request
 * object with named properties and waits up to ten minutes for the reply. GetData and UploadImage
 * read the host parts and the password from MySession. GetDataAttach takes them as arguments.
 * GetDataURL takes a ready host and sends an empty password.
 */
package com.norvaro.utils;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetDataFromSVC {
    /**
     * Fixed value sent as the s10B property by GetDataURL and UploadImage; GetData and
     * GetDataAttach send the same literal inline.
     */
    static String s10B = "PASSWORD";
    /**
     * Request namespace; each SOAP action is this prefix followed by the method name.
     */
    static String NAMESPACE = "http://ecount.In/";

    public static String GetDataAttach(String mAccessCode, String mDataCenter, String METHOD, String OB, String Query, String Password) {
        String URL = "";

        if (!mAccessCode.equals("")) {
            URL = mAccessCode + ".";
        } else {
            URL = mAccessCode;
        }
        URL = URL + mDataCenter + "/aService.asmx?WSDL";
        // The scheme is only added when "http" appears nowhere in the string, so a value that
        // already contains it anywhere is left unchanged.
        if (!URL.contains("http")) {
            URL = "http://" + URL;
        }

        Log.e("URL", "URL: " + URL);
        Log.e("METHOD", "METHOD: " + METHOD);
        Log.e("Qe", "-" + Query);
        Log.e("pw", "-");
        Log.e("OB", "-" + OB);
        Log.e("s10B", "-");

        String SOAP_ACTION = NAMESPACE + METHOD;
        try {
            // The relaxed policy applies to the calling thread and stays in force after this
            // method returns.
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD);
            rpc.addProperty("Ob", OB);
            rpc.addProperty("Qe", Query);
            rpc.addProperty("pw", Password);
            rpc.addProperty("s10B", "PASSWORD");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            // The timeout is 10 * 60000 ms, which is ten minutes.
            HttpTransportSE ht = new HttpTransportSE(URL, 10 * 60000);
            ht.call(SOAP_ACTION, envelope);
            // The cast expects a primitive reply. A complex reply throws ClassCastException and a
            // null reply throws on toString; both land in the catch and give empty text.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sends the same request as GetDataAttach, with the access code, data center and password read
     * from MySession for this context.
     */
    public static String GetData(Context context, String METHOD, String OB, String Query) {
        String URL = "";

        String mAccessCode = MySession.getAccessCode(context);
        String mDataCenter = MySession.getDataCenter(context);
        String Password = MySession.getPassword(context);

        if (!mAccessCode.equals("")) {
            URL = mAccessCode + ".";
        } else {
            URL = mAccessCode;
        }
        URL = URL + mDataCenter + "/aService.asmx?WSDL";
        if (!URL.contains("http")) {
            URL = "http://" + URL;
        }

        Log.e("URL", "URL: " + URL);
        Log.e("METHOD", "METHOD: " + METHOD);
        Log.e("Qe", "-" + Query);
        Log.e("OB", "-" + OB);

        String SOAP_ACTION = NAMESPACE + METHOD;
        try {
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD);
            rpc.addProperty("Ob", OB);
            rpc.addProperty("Qe", Query);
            rpc.addProperty("pw", Password);
            rpc.addProperty("s10B", "PASSWORD");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            HttpTransportSE ht = new HttpTransportSE(URL, 10 * 60000);
            ht.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Uses mURL as the whole host with no access-code prefix, sends an empty pw, and relaxes the
     * thread policy on every API level rather than only above 9.
     */
    public static String GetDataURL(Context context, String METHOD, String OB, String Query,String mURL) {
        String URL ="";
        URL = mURL +"/aService.asmx?WSDL";
        if (!URL.contains("http")) {
            URL = "http://" + URL;
        }

        Log.e("URL", "URL: " + URL);
        Log.e("METHOD", "METHOD: " + METHOD);
        Log.e("Qe", "-" + Query);
        Log.e("pw","-");
        Log.e("OB", "-" + OB);
        Log.e("s10B","-");

        String SOAP_ACTION = NAMESPACE + METHOD;
        try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD);
            rpc.addProperty("Ob", OB);
            rpc.addProperty("Qe", Query);
            rpc.addProperty("pw", "");
            rpc.addProperty("s10B", s10B);
            Log.e("request","-"+rpc.toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            HttpTransportSE ht = new HttpTransportSE(URL, 10 * 60000);
            ht.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Sends Base64 image text to the service method IS under the property IP, with the current
     * epoch milliseconds as Id. Two uploads in the same millisecond therefore carry the same Id.
     * Returns the reply text, or empty text with only the error message logged.
     */
    public static String UploadImage(Context context, String ImageEncoded) {
        String URL="";
        String mAccessCode = MySession.getAccessCode(context);
        String mDataCenter = MySession.getDataCenter(context);
        String Password = MySession.getPassword(context);

        if (!mAccessCode.equals("")) {
            URL = mAccessCode + ".";
        } else {
            URL = mAccessCode;
        }
            URL = URL + mDataCenter + "/aService.asmx?WSDL";
        if (!URL.contains("http")) {
            URL = "http://" + URL;
        }
        String SOAP_ACTION = NAMESPACE + "IS";
        Log.e("URL","URL: "+URL);
        try {
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            long currentTime = System.currentTimeMillis();
            SoapObject rpc = new SoapObject(NAMESPACE, "IS");
            rpc.addProperty("IP", ImageEncoded);
            rpc.addProperty("Id", "" + currentTime);
            rpc.addProperty("pw", Password);
            rpc.addProperty("s10B", s10B);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            HttpTransportSE ht = new HttpTransportSE(URL, 10 * 60000);
            ht.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            return response.toString();
        } catch (Exception e) {
            Log.e("Error",""+e.toString());
            return "";
        }
    }
}
