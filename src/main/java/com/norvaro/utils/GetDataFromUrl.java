/*
 * Offers three ways to reach an HTTP endpoint and get its body as text. GetData issues a GET
 * through the Apache client, PostData sends form-encoded fields through URLConnection, and
 * uploadImage posts a JSON body with OkHttp. All three block the calling thread. GetData and
 * uploadImage relax the StrictMode thread policy first. Errors they catch are logged and leave the
 * result as empty text.
 */
package com.norvaro.utils;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class GetDataFromUrl {

    /**
     * Returns the whole body as read by ConvertToString.convertDate, or empty text when there is
     * no entity or any exception occurs. The finally block shuts down the connection manager on
     * every path, so each call uses a fresh client.
     */
    public static String GetData(String myUrl) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            HttpContext localContext = new BasicHttpContext();
            HttpGet httpGet = new HttpGet(myUrl);
            HttpResponse response = httpClient.execute(httpGet, localContext);
            String result = "";
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();
                try {
                    result = ConvertToString.convertDate(instream);
                } finally {
                    instream.close();
                }
            }
            return result;
        } catch (Exception e) {
            Log.e("Error", "-" + e.toString());
            return "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    /**
     * Joins the map into key=value pairs separated by &, with each side UTF-8 encoded, so {a: "1
     * 2"} becomes a=1+2. Pair order follows HashMap iteration, which is not defined.
     * setDoOutput(true) makes an HTTP connection send a POST. A null map sends an empty body. A
     * null value throws NullPointerException, which is not caught here. An IOException leaves the
     * response empty.
     */
    public static String PostData(HashMap<String,String> mapParamenter,String mUrl){
        String data="";
        String line="";
        String response="";
        OutputStreamWriter wr=null;
        BufferedReader reader=null;
        try{
            if(mapParamenter!=null){
                for (String key : mapParamenter.keySet()) {
                    if(data.equals("")){
                        data=URLEncoder.encode(key,"UTF-8") + "=" + URLEncoder.encode(mapParamenter.get(key), "UTF-8");
                    }else{
                        data+="&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(mapParamenter.get(key), "UTF-8");
                    }
                }
            }

            URL url=new URL(mUrl);
            URLConnection conn=url.openConnection();
            conn.setDoOutput(true);
            wr=new OutputStreamWriter(conn.getOutputStream());

            wr.write(data);
            wr.flush();

            line="";
            reader=new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));

            StringBuilder sb=new StringBuilder();
            // Each line read gets a newline appended, so the result ends with one even if the
            // server's body did not.
            while((line=reader.readLine())!=null)
            {
                //Append server response in string
                sb.append(line+"\n");
            }

            response=sb.toString();
            try{
                reader.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            try{
                if(wr!=null) wr.close();
            }catch(IOException e){
                e.printStackTrace();
            }
            try{
                if(reader!=null) reader.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Posts ImageEncoded as a JSON body to the base address followed by
     * /method/imageType/CompanyCode/true, and returns the body text only for a successful reply.
     */
    public static String uploadImage(Context context, String method, String imageType, String ImageEncoded, String CompanyCode) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String url = "https://api.ecount.in/api/";

        String videoUrl = url + method + "/" + imageType + "/" + CompanyCode + "/true";

        if (!videoUrl.contains("https")) {
            if (!videoUrl.contains("http")) {
                videoUrl = "https://" + videoUrl;
            }
        }
        // For any method name containing "FS", every [ and ] is stripped, so ["x","y"] is sent as
        // "x","y".
        if(method.contains("FS")) {
            ImageEncoded = ImageEncoded.replace("[", "");
            ImageEncoded = ImageEncoded.replace("]", "");
        }
        Log.e("URL", "-"+videoUrl);

        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, ImageEncoded);

        // All three timeouts are sixty minutes, so each phase of a stalled request can hold the
        // thread for up to an hour.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.MINUTES)
                .writeTimeout(60, TimeUnit.MINUTES)
                .readTimeout(60, TimeUnit.MINUTES)
                .build();

        Request request = new Request.Builder()
                .url(videoUrl)
                .post(body)
                .build();
        String result = "";
        try {
            Response responses = null;

            // If the call itself fails with an IOException, it is caught below and result stays
            // empty.
            responses = client.newCall(request).execute();

            // A refusal's body is no image path.
            result = responses.isSuccessful() ? responses.body().string() : "";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
