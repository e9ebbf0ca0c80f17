/*
 * Stand-in for the barcode reader library's info.androidhive.barcode.BarcodeReader, a camera device
 * reader (not rebuilt here), written from its one caller, com.norvaro.transport.BarcodeScaner. It scans
 * nothing: an empty fragment where the camera preview would be. The reader hands what it scans to the
 * host activity through BarcodeReaderListener; scanned(String) stands for the camera seeing a code.
 */
package info.androidhive.barcode;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

public class BarcodeReader extends Fragment {

    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }

    private BarcodeReaderListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = context instanceof BarcodeReaderListener ? (BarcodeReaderListener) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void playBeep() {
    }

    /** The camera sees a code: the host gets it as the reader hands a scan over. */
    public void scanned(String value) {
        Barcode barcode = new Barcode();
        barcode.rawValue = value;
        barcode.displayValue = value;
        listener.onScanned(barcode);
    }
}
