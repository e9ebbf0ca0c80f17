/*
 * Screen shown while the device is offline. Tapping img2 checks connectivity and closes the screen
 * when a connection exists, or shows a long toast otherwise.
 */
package com.norvaro.transport;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConnectionDetector;
import com.norvaro.utils.ToastMsg;

public class NoIntrnet extends AppCompatActivity {
    ConnectionDetector cn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_intrnet);

        ImageView img2 =findViewById(R.id.img2);

        // Built once from the application context and reused on every tap.
        cn = new ConnectionDetector(getApplicationContext());
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cn.isConnectingToInternet()) {
                    finish();
                    // Zero animations, so the screen underneath appears without a transition.
                    overridePendingTransition(0, 0);

                }else{
                    ToastMsg.mToastMsg(getApplicationContext(),"No Internet Found...",Toast.LENGTH_LONG);

                }

            }
        });
    }
}
