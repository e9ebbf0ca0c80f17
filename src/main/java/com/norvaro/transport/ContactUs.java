/*
 * Contact screen: tapping a row dials a fixed number, opens a website, or starts a plain-text
 * email, each through an implicit intent. On create it applies the status bar colour, adds itself
 * to the shared TempData.Activity_Array list, and wires the back icon to finish.
 */
package com.norvaro.transport;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.SetStatusBar;

public class ContactUs extends AppCompatActivity {

    LinearLayout laySupport1, laySupport2, laySales1, laySales2, layWMyEpicSoft, layWeCount, layEService, layESales, layFeedBack;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);

        SetStatusBar.set(ContactUs.this, R.color.colorPrimaryDark);

        // Registers this screen in a list shared through TempData; nothing in this class removes
        // it.
        TempData.Activity_Array.add(ContactUs.this);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        laySupport1 = findViewById(R.id.laySupport1);
        laySupport2 = findViewById(R.id.laySupport2);
        laySales1 = findViewById(R.id.laySales1);
        laySales2 = findViewById(R.id.laySales2);
        layEService = findViewById(R.id.layEService);
        layESales = findViewById(R.id.layESales);
        layFeedBack = findViewById(R.id.layFeedBack);
        layWMyEpicSoft = findViewById(R.id.layWMyEpicSoft);
        layWeCount = findViewById(R.id.layWeCount);

        laySupport1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callPhone("+910000000001");
            }
        });

        laySupport2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callPhone("+910000000002");
            }
        });

        laySales1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callPhone("+910000000003");
            }
        });

        laySales2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callPhone("+910000000004");
            }
        });


        layWMyEpicSoft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openBrowser("www.vendor.example");
            }
        });

        layWeCount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openBrowser("https://www.secondary.example");
            }
        });

        layEService.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                composeEmail("service@vendor.example");


            }
        });
        layESales.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                composeEmail("sales@vendor.example");
            }
        });

        // Feedback goes to the same address as the service row.
        layFeedBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                composeEmail("service@vendor.example");
            }
        });


    }


    /**
     * ACTION_SEND with type text/plain lets any app that accepts shared text handle it, with the
     * address and a fixed subject filled in. It starts only if an activity resolves, so with no
     * such app the tap does nothing instead of throwing ActivityNotFoundException.
     */
    public void composeEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Send From Transport Android App");

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }

    }

    public void openBrowser(String strUrl) {
        String strUrlFinal = strUrl;

        if (!strUrlFinal.startsWith("http://") && !strUrlFinal.startsWith("https://")) {
            strUrlFinal = "http://" + strUrlFinal;
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrlFinal)));
    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed; there is no resolve check here either.
     */
    public void callPhone(String strNo) {


        String strUrlFinal = "tel:" + strNo;

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(strUrlFinal));

        startActivity(intent);
    }


}
