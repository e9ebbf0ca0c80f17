/*
 * Lets the user supply a barcode, either by camera scan through the BarcodeReader fragment in the
 * layout or by typing it, and returns it to the calling activity. The Go button, the Enter or
 * search key and a camera read all end in goBack. goBack trims the value at its first hyphen, puts
 * it in the result intent under "barcode" with RESULT_OK and finishes. The left icon finishes
 * without setting any result.
 */
package com.norvaro.transport;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.SetStatusBar;
import com.google.android.gms.vision.barcode.Barcode;

import info.androidhive.barcode.BarcodeReader;

import java.util.List;

public class BarcodeScaner extends AppCompatActivity implements BarcodeReader.BarcodeReaderListener {
    private BarcodeReader barcodeReader;
    EditText edBarCode;
    LinearLayout layGo;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scaner);
        SetStatusBar.set(BarcodeScaner.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(BarcodeScaner.this);


        final ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText("Barcode Scanner");

        // Kept so onScanned can play the beep through the fragment that is doing the scanning.
        barcodeReader = (BarcodeReader) getSupportFragmentManager().findFragmentById(R.id.barcode_fragment);
        edBarCode = findViewById(R.id.edBarCode);
        layGo = findViewById(R.id.layGo);

        layGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty field is refused with an inline error, so an empty barcode is never
                // returned from this button.
                if (!edBarCode.getText().toString().equals("")) {
                    goBack(edBarCode.getText().toString());
                } else {
                    edBarCode.setError("Please Enter Barcode");
                }
            }
        });

        edBarCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter or the search key, when released, submits the typed barcode
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    // Unlike the Go button, an empty field is ignored here with no error, yet
                    // returning true still consumes the key.
                    if (!edBarCode.getText().toString().equals("")) {
                        goBack(edBarCode.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Only the text before the first hyphen is returned, so "AB12-3" becomes "AB12" and a value
     * starting with "-" becomes an empty string. The result is set before finish so that the
     * caller receives it.
     */
    public void goBack(String value) {


        Log.e("Barcode 1", "-" + value);

        if (!value.equals("") && value.contains("-")) {
            value = value.substring(0, value.indexOf("-"));
        }

        Log.e("Barcode 2", "-" + value);

        Intent intentReg = new Intent();
        intentReg.putExtra("barcode", value);
        setResult(RESULT_OK, intentReg);
        finish();
    }

    @Override
    public void onScanned(Barcode barcode) {
        barcodeReader.playBeep();
        Log.e("Barcode", "-" + barcode.displayValue);
        // A camera read takes the same path as a typed code, including the hyphen trim and the
        // immediate finish.
        goBack(barcode.displayValue);
    }

    /**
     * The multiple, bitmap and error callbacks do nothing, so these events send nothing back to
     * the caller.
     */
    @Override
    public void onScannedMultiple(List<Barcode> list) {

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onScanError(String errorMessage) {

    }

    @Override
    public void onCameraPermissionDenied() {
        // Only a toast is shown, and the screen stays open so the barcode can still be typed by
        // hand.
        Toast.makeText(getApplicationContext(), "Camera permission denied!",
                Toast.LENGTH_SHORT).show();
    }

}
