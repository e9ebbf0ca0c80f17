/*
 * Stand-in for the payment gateway's screen (a billing service, not rebuilt here). It is not the
 * gateway: it shows the plan chosen on LicenseActivity (TempData.mapProduct) and answers unpaid. It
 * charges nothing, records nothing and grants nothing; Close or Back finish it.
 */
package com.norvaro.payumoney;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.transport.LicenseActivity;
import com.norvaro.transport.TempData;

public class PayUMoney_Home2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(48, 48, 48, 48);
        TextView text = new TextView(this);
        text.setText("Plan: " + TempData.mapProduct.get(LicenseActivity.Key_VersionName)
                + "\nAmount: " + TempData.mapProduct.get(LicenseActivity.Key_FinalAmount)
                + "\n\nPayment not made: online payment is not available here. Nothing was charged and the licence is unchanged.");
        column.addView(text);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        column.addView(close);
        setContentView(column);
    }
}
