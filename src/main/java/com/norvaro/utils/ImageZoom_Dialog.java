/*
 * Shows one image full screen in a titleless dialog, joining an http host built from the session's
 * access code and data center with the path given to the constructor, then loading it with Picasso
 * into a TouchImageView.
 */
package com.norvaro.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.norvaro.transport.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageZoom_Dialog extends Dialog {

    public Context context;
    TouchImageView img_fullscreen;
    String mUrl="";
    public ImageZoom_Dialog(Context context,String ImageUrl) {
        super(context);
        mUrl=ImageUrl;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fullscreenimage_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        img_fullscreen=findViewById(R.id.img_fullscreen);

        mUrl="http://" + MySession.getAccessCode(context) + "." + MySession.getDataCenter(context) + mUrl;
        if (mUrl.toLowerCase().contains("http") || mUrl.toLowerCase().contains("https")) {
           // Turns spaces into %20, so "/my pic.jpg" becomes "/my%20pic.jpg".
           mUrl = mUrl.replace(" ", "%20");
            Picasso.get().load(mUrl).into(img_fullscreen);
        } else {
            File f = new File(mUrl);

            if (f.exists()) {
                Picasso.get().load(f).into(img_fullscreen);
            }
        }

    }

}
