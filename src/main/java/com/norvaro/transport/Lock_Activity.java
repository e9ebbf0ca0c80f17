/*
 * Asks the user to confirm the device's screen lock credential on launch and shows the outcome in
 * a text view. authenticateApp starts the system credential prompt, and if that launch throws it
 * opens the security settings instead. onActivityResult writes the prompt's result to the text
 * view, and after a return from settings it retries the prompt when isDeviceSecure now holds.
 */
package com.norvaro.transport;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Lock_Activity extends AppCompatActivity {
    private TextView textView;
    private static final int LOCK_REQUEST_CODE = 221;
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_activity);

        textView = findViewById(R.id.texview);

        authenticateApp();
    }


    private void authenticateApp() {
        KeyguardManager keyguardManager =
                (KeyguardManager) getSystemService(KEYGUARD_SERVICE);


        // Below API 21 nothing is launched and the text view keeps its layout text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.unlock), getResources().getString(R.string.confirm_pattern));
            try {
                startActivityForResult(authIntent, LOCK_REQUEST_CODE);
            } catch (Exception e) {
                // Fallback when the prompt cannot start; a failure to open settings too is
                // swallowed and the screen stays as it is.
                Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                try {
                    startActivityForResult(intent, SECURITY_SETTING_REQUEST_CODE);
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOCK_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    textView.setText("App is Unlocked successfully.");
                } else {
                    textView.setText("Failed to Unlock the app.");

                }
                break;
            case SECURITY_SETTING_REQUEST_CODE:
                if (isDeviceSecure()) {
                    // Now we are sure that the device has lock
                    Toast.makeText(this, "TMS App is now secure.", Toast.LENGTH_SHORT).show();
                    // The retried prompt reports back through LOCK_REQUEST_CODE like the first
                    // one.
                    authenticateApp();

                } else {
                    textView.setText("Device is not secure or user cancel the request.");
                }
                break;
        }
    }


    //To check if device is secure or not
    private boolean isDeviceSecure() {
        KeyguardManager keyguardManager =
                (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Needs API 16 or newer as well as a secure keyguard; older devices count as not secure.
        return (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.JELLY_BEAN


        ) && keyguardManager.isKeyguardSecure();

    }


}
