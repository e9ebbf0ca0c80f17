/*
 * Stand-in for the barcode-reader library's info.androidhive.barcode.BarcodeReader, written for
 * this app from its own call site (com.norvaro.transport.BarcodeScaner). It is NOT that library
 * and does no scanning: the real one is a camera reader, and no camera runs here. It is a plain
 * androidx Fragment that shows an empty view; the host activity is taken as its listener in
 * onAttach when it implements BarcodeReaderListener. Where the camera would see a code, {@link
 * #scanned(String)} hands it to the listener as the reader does; users of BarcodeScaner can also
 * type the barcode by hand.
 */
package info.androidhive.barcode;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

public class BarcodeReader extends Fragment {

    private static final String TAG = "BarcodeReader";

    /** Callbacks a host gets from the reader (this stand-in makes only onScanned, from {@link #scanned(String)}). */
    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }

    private BarcodeReaderListener listener;

    public BarcodeReader() {
        // required by the fragment framework (inflated from a <fragment> tag)
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BarcodeReaderListener) {
            listener = (BarcodeReaderListener) context;
        } else {
            listener = null;
            Log.w(TAG, context.getClass().getName() + " does not implement BarcodeReader.BarcodeReaderListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // No camera preview: an empty view in the place the reader occupies.
        return new FrameLayout(inflater.getContext());
    }

    /** The real reader beeps on a scan; this stand-in makes no sound. */
    public void playBeep() {
    }

    /** Stands for the camera seeing a code: the listener gets it as a scanned barcode. */
    public void scanned(String value) {
        Barcode barcode = new Barcode();
        barcode.rawValue = value;
        barcode.displayValue = value;
        if (listener != null) {
            listener.onScanned(barcode);
        }
    }
}
