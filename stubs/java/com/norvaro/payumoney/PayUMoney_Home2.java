/*
 * Stand-in for com.norvaro.payumoney.PayUMoney_Home2, the PayUMoney payment-gateway screen, which
 * is a billing service not rebuilt here. It is NOT the payment gateway: it answers "unpaid". It
 * shows the plan chosen on LicenseActivity (VersionName and FinalAmount from TempData.mapProduct)
 * and a plain notice that no payment was made. It charges nothing, records nothing, grants
 * nothing and sets no result; Back, the Up arrow or Close just finish it. The view is built in
 * code (no layout resources).
 */
package com.norvaro.payumoney;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.transport.LicenseActivity;
import com.norvaro.transport.TempData;

import java.util.Map;

public class PayUMoney_Home2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Payment");
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        Map<String, String> plan = TempData.mapProduct;
        String planName = value(plan, LicenseActivity.Key_VersionName);
        String amount = value(plan, LicenseActivity.Key_FinalAmount);

        int pad = dp(24);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);

        column.addView(text("Plan", 14, false));
        column.addView(text(planName, 20, true));
        column.addView(spacer());
        column.addView(text("Amount", 14, false));
        column.addView(text(amount, 20, true));
        column.addView(spacer());
        column.addView(text("Payment not made. Online payment is not available in this build, "
                + "so nothing was charged and your licence has not changed.", 16, false));
        column.addView(spacer());

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        column.addView(close, lp);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(column, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scroll);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static String value(Map<String, String> map, String key) {
        String v = map == null ? null : map.get(key);
        return v == null || v.trim().isEmpty() ? "-" : v;
    }

    private TextView text(String s, int sp, boolean bold) {
        TextView tv = new TextView(this);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        if (bold) {
            tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
        }
        return tv;
    }

    private View spacer() {
        View v = new View(this);
        v.setLayoutParams(new LinearLayout.LayoutParams(1, dp(16)));
        return v;
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
