/*
 * Routes the user on each start: once permissions are settled, it either asks for the device
 * credential or goes straight to AddCompany. onStart calls Check, which first runs
 * checkPermission; if a request was sent, Check stops, and onRequestPermissionsResult sets
 * permissionsAsked and calls Check again. The credential prompt is shown only when the session has
 * screen lock on, a BID other than "" or "0", and an active user; success leads to Home, and
 * failure or a launch error leads to AddCompany. awaitingCredential keeps onStart from restarting
 * this while the prompt is open.
 */
package com.norvaro.transport;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

public class MainActivity extends AppCompatActivity {

    private static final int LOCK_REQUEST_CODE = 221;
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;

    private boolean awaitingCredential;
    /**
     * Once set, Check no longer calls checkPermission, so later passes go on even if permissions
     * were denied.
     */
    private boolean permissionsAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SetStatusBar.set(this, R.color.colorPrimaryDark);

        // Adds itself to TempData.Activity_Array; no routing happens here, since onStart triggers
        // it.
        TempData.Activity_Array.add(this);


    }




    public void Check() {
        if (permissionsAsked || checkPermission()) {
            if (MySession.IsScreenLock(getApplicationContext()) && !MySession.getBID(getApplicationContext()).equals("") && !MySession.getBID(getApplicationContext()).equals("0") && MySession.isActiveUser(getApplicationContext())) {
                authenticateApp();
            } else {
                gotoCompany();
            }
        }
    }

    /**
     * Each route finishes this activity and turns off the transition animation, so the user cannot
     * go back to this screen.
     */
    public void gotoHome() {
        MyIntent.Goto(this, Home.class);
        finish();
        overridePendingTransition(0, 0);
    }

    public void gotoCompany() {
        MyIntent.Goto(this,  AddCompany.class);
        finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Runs on every start, not only on creation, unless a credential prompt is still pending.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!awaitingCredential) {
            Check();
        }
    }


    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each permission ends as 1 for granted or 0 for not; a check that throws counts as
            // granted.
            int writePermission = 0, cameraPermission = 0, phonePermission = 0;

            try {
                writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                writePermission = (writePermission == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
            } catch (Exception e) {
                e.printStackTrace();
                writePermission = 1;
            }


            try {
                phonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                phonePermission = (phonePermission == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
            } catch (Exception e) {
                e.printStackTrace();
                phonePermission = 1;
            }


            try {
                cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                cameraPermission = (cameraPermission == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
            } catch (Exception e) {
                e.printStackTrace();
                cameraPermission = 1;
            }


            // The request lists more permissions than are checked, but only these three decide
            // whether it is sent. For example, a denied camera permission gives 0, so the request
            // goes out and false is returned.
            if (writePermission == 0 || phonePermission == 0 || cameraPermission == 0) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_DOCUMENTS,
                                Manifest.permission.READ_PHONE_STATE
                                , Manifest.permission.CAMERA
                        },
                        7);
            }

            // False means a request was sent and Check must wait for onRequestPermissionsResult.
            return writePermission != 0 && phonePermission != 0 && cameraPermission != 0;

        } else {
            // Below API 23 permissions are granted at install time, so nothing is checked.
            return true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not inspected. Any result reruns Check, which then continues
        // without asking again.
        permissionsAsked = true;
        Check();
    }




    private void authenticateApp() {
        KeyguardManager keyguardManager =
                (KeyguardManager) getSystemService(KEYGUARD_SERVICE);


        // Below API 21 no prompt starts and no route is taken, leaving this activity on screen.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.unlock), getResources().getString(R.string.confirm_pattern));
            try {
                startActivityForResult(authIntent, LOCK_REQUEST_CODE);
                // Set only after a successful launch, so a throw goes straight to AddCompany
                // without blocking later Check calls.
                awaitingCredential = true;
            } catch (Exception e) {
                gotoCompany();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOCK_REQUEST_CODE:
                // Cleared before routing so that a later start can run Check again.
                awaitingCredential = false;
                if (resultCode == RESULT_OK) {
                    gotoHome();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Authentication is failed", Toast.LENGTH_LONG);
                    gotoCompany();
                }
                break;
            case SECURITY_SETTING_REQUEST_CODE:
                if (isDeviceSecure()) {
                    authenticateApp();
                } else {
                    gotoCompany();
                }
                break;
        }
    }


    //To check if device is secure or not
    private boolean isDeviceSecure() {
        KeyguardManager keyguardManager =
                (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.JELLY_BEAN


        ) && keyguardManager.isKeyguardSecure();

    }

}
