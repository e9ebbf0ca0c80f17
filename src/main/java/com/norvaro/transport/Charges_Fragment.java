/*
 * Handles the charges tab of an LR entry: it reads optional charge fields, a subtotal, a GST
 * amount and two GST spinners, and shows a running total and an SGST/CGST split. Setup runs 200 ms
 * after the view is inflated, under the activity's progress overlay. After setup, the static
 * isFirstView flag becomes false and the calculations are allowed to run. Edits flow through text
 * watchers in a chain: any charge field recomputes the subtotal, which recomputes the total and
 * asks LREntry_Main to recalculate GST. A new GST value then recomputes the split and the total.
 * The split is computed in a small AsyncTask that is restarted on each change.
 */
package com.norvaro.transport;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;

import java.util.ArrayList;

public class Charges_Fragment extends Fragment {


    /**
     * Static and shared by every instance. While true, callSubTotal, callTotal and calSGSTCGST
     * return without doing anything, which keeps setup-time setText calls from starting the
     * calculation chain.
     */
    public static boolean isFirstView = true;
    RelativeLayout layCharge1, layCharge2, layCharge3, layCharge4, layBCCharge;
    TextView txtCharge1, txtCharge2, txtCharge3, txtCharge4, txtBCCharge, txtSGSTCGST,
            txtTotalAmount;
    EditText edBCCharge, edCharge1, edCharge2, edCharge3, edCharge4,
            edSubTotal, edGST;

    Spinner spnGSTBy, spnGSTType;

    ArrayList<String> GSTBy_Array = new ArrayList<>(), GSTType_Array = new ArrayList<>();

    View v;
    /**
     * Created up front so calSGSTCGST can call isCancelled on it before any real run.
     */
    SGSTCGSTAsync sgstcgstAsync;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        v = inflater.inflate(R.layout.fragment_charges, container, false);

        sgstcgstAsync = new SGSTCGSTAsync();

        // The overlay stays up for the delay, then setup binds views and fills them. isFirstView
        // is cleared only after callFirst returns.
        LREntry_Main.layProgress.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips setup if the fragment was detached during the delay, since getActivity and
                // the views would not be usable.
                if (!isAdded()) return;
                callFirst();
                LREntry_Main.layProgress.setVisibility(View.GONE);
                isFirstView = false;
            }
        }, 200);

        return v;
    }

    public void callFirst() {
        layBCCharge = v.findViewById(R.id.layBCCharge);
        layCharge1 = v.findViewById(R.id.layCharge1);
        layCharge2 = v.findViewById(R.id.layCharge2);
        layCharge3 = v.findViewById(R.id.layCharge3);
        layCharge4 = v.findViewById(R.id.layCharge4);

        txtBCCharge = v.findViewById(R.id.txtBCCharge);
        txtCharge1 = v.findViewById(R.id.txtCharge1);
        txtCharge2 = v.findViewById(R.id.txtCharge2);
        txtCharge3 = v.findViewById(R.id.txtCharge3);
        txtCharge4 = v.findViewById(R.id.txtCharge4);

        edBCCharge = v.findViewById(R.id.edBCCharge);
        edCharge1 = v.findViewById(R.id.edCharge1);
        edCharge2 = v.findViewById(R.id.edCharge2);
        edCharge3 = v.findViewById(R.id.edCharge3);
        edCharge4 = v.findViewById(R.id.edCharge4);

        edSubTotal = v.findViewById(R.id.edSubTotal);
        edGST = v.findViewById(R.id.edGST);

        txtTotalAmount = v.findViewById(R.id.txtTotalAmount);

        txtSGSTCGST = v.findViewById(R.id.txtSGSTCGST);

        spnGSTBy = v.findViewById(R.id.spnGSTBy);
        spnGSTType = v.findViewById(R.id.spnGSTType);

        // All four optional rows start hidden. setVisibility shows only those whose configured
        // name is non-blank.
        layCharge1.setVisibility(View.GONE);
        layCharge2.setVisibility(View.GONE);
        layCharge3.setVisibility(View.GONE);
        layCharge4.setVisibility(View.GONE);

        setListner();
    }

    public void setListner() {
        edSubTotal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A new subtotal updates the total and lets the activity recompute GST. Writing
                // edGST then triggers its own watcher.
                callTotal();
                ((LREntry_Main) getActivity()).GSTCal();
            }
        });
        edGST.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The split is refreshed before the total. Both read edGST directly, so their
                // order does not change either result.
                calSGSTCGST();
                callTotal();
            }
        });

        edBCCharge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // All five charge fields feed the same subtotal, so an edit to any one of them
                // re-sums all of them.
                callSubTotal();
            }
        });
        edCharge1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                callSubTotal();
            }
        });
        edCharge2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                callSubTotal();
            }
        });
        edCharge3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                callSubTotal();
            }
        });
        edCharge4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                callSubTotal();
            }
        });


        // Positions match GSTBy_Array: 1 Transporter, 2 Consignor, 3 Consignee
        spnGSTBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // GST is recomputed only when the chosen payer has its GST flag set in
                // LREntry_Main. Otherwise GST is forced to zero.
                if (i == 1 && LREntry_Main.isTransporterGST) {
                    ((LREntry_Main) getActivity()).GSTCal();
                } else if (i == 2 && LREntry_Main.isConsignerGST) {
                    ((LREntry_Main) getActivity()).GSTCal();
                } else if (i == 3 && LREntry_Main.isConsigneeGST) {
                    ((LREntry_Main) getActivity()).GSTCal();
                } else {
                    // Setting "0" fires the edGST watcher, which zeroes the split and recomputes
                    // the total.
                    edGST.setText("0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnGSTBy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on this spinner clears LREntry_Main.isAutoChange. Returning false
                // leaves the touch to the spinner, so it still opens normally.
                LREntry_Main.isAutoChange = false;
                return false;
            }
        });
        spnGSTType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The SGST/CGST line follows the type as well as the GST amount.
                calSGSTCGST();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        setVisibility();
    }

    public void callSubTotal() {
        // Blank or non-numeric fields count as 0. Example: BC charge 50, Charge1 20 and a material
        // total of 1000 give a subtotal of 1070, formatted with LREntry_Main.df.
        if (isFirstView == false) {
            float fBCCharge = 0, fCharge1 = 0, fCharge2 = 0, fCharge3 = 0, fCharge4 = 0,
                    fSubTotal;

            try {
                fBCCharge = Float.parseFloat(edBCCharge.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                fCharge1 = Float.parseFloat(edCharge1.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                fCharge2 = Float.parseFloat(edCharge2.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                fCharge3 = Float.parseFloat(edCharge3.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                fCharge4 = Float.parseFloat(edCharge4.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Material_Fragment.fTotalAmount is read as a static at the moment of the call. A
            // later change there is not reflected until one of these fields changes again.
            fSubTotal = fBCCharge + fCharge1 + fCharge2 + fCharge3 + fCharge4 + Material_Fragment.fTotalAmount;

            // Writing the subtotal fires its watcher, so the total and GST follow automatically.
            edSubTotal.setText(LREntry_Main.df.format(fSubTotal));
        }
    }

    public void callTotal() {
        if (isFirstView == false) {
            float fSubTotal = 0, fGST = 0, fTotal;

            try {
                fSubTotal = Float.parseFloat(edSubTotal.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                fGST = Float.parseFloat(edGST.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Example: a subtotal of 1070 plus GST of 53.5 gives a total of 1123.5. An unparseable
            // field adds 0.
            fTotal = fSubTotal + fGST;

            txtTotalAmount.setText(LREntry_Main.df.format(fTotal));
        }
    }

    public void calSGSTCGST() {
        if (isFirstView == false) {
            // Cancelling a pending run stops its onPostExecute, so rapid GST edits display only
            // the last value.
            if (!sgstcgstAsync.isCancelled()) {
                sgstcgstAsync.cancel(true);
            }
            sgstcgstAsync = new SGSTCGSTAsync();
            MyAsync.callAsync(sgstcgstAsync);
        }
    }

    public void setVisibility() {
        Log.e("BCCharge", "BCCharge" + MySession.getVouSetupResultKey(getActivity(), "19", "BCCharge"));
        // Setting the default BC charge here fires the watcher, but isFirstView is still true
        // during setup, so no subtotal is computed yet.
        edBCCharge.setText(MySession.getVouSetupResultKey(getActivity(), "19", "BCCharge"));

        // Each optional charge row is shown with its label only when the setup lookup returns a
        // non-blank name.
        if (!MySession.getVouSetupResultKey(getActivity(), "19", "Charge1Name").equals("")) {
            layCharge1.setVisibility(View.VISIBLE);
            txtCharge1.setText(MySession.getVouSetupResultKey(getActivity(), "19", "Charge1Name"));
        }

        if (!MySession.getVouSetupResultKey(getActivity(), "19", "Charge2Name").equals("")) {
            layCharge2.setVisibility(View.VISIBLE);
            txtCharge2.setText(MySession.getVouSetupResultKey(getActivity(), "19", "Charge2Name"));
        }

        if (!MySession.getVouSetupResultKey(getActivity(), "19", "Charge3Name").equals("")) {
            layCharge3.setVisibility(View.VISIBLE);
            txtCharge3.setText(MySession.getVouSetupResultKey(getActivity(), "19", "Charge3Name"));
        }

        if (!MySession.getVouSetupResultKey(getActivity(), "19", "Charge4Name").equals("")) {
            layCharge4.setVisibility(View.VISIBLE);
            txtCharge4.setText(MySession.getVouSetupResultKey(getActivity(), "19", "Charge4Name"));
        }

        try {
            GSTBy_Array = new ArrayList<>();

            // The order of these entries is what the spnGSTBy listener's positions rely on.
            // Position 0 always sends GST to zero.
            GSTBy_Array.add("N/A");
            GSTBy_Array.add("Transporter");
            GSTBy_Array.add("Consignor");
            GSTBy_Array.add("Consignee");

            ArrayAdapter<String> adapterPaymentMode = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, GSTBy_Array);
            adapterPaymentMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnGSTBy.setAdapter(adapterPaymentMode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            GSTType_Array = new ArrayList<>();

            // Only the literal text "GST" shows the split. Choosing "IGST" hides it.
            GSTType_Array.add("GST");
            GSTType_Array.add("IGST");

            ArrayAdapter<String> adapterPaymentMode = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, GSTType_Array);
            adapterPaymentMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnGSTType.setAdapter(adapterPaymentMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class SGSTCGSTAsync extends AsyncTask<Void, Void, Void> {
        float fGST = 0, fCGST = 0, fSGST = 0;
        String sGSTType = "", sGST = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The text is read here on the UI thread. The background step only parses the copy.
            sGST = edGST.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                fGST = Float.parseFloat(sGST);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // GST is split evenly: 53.5 becomes SGST 26.75 and CGST 26.75. An unparseable value
            // leaves both at 0.
            fCGST = fGST / 2;
            fSGST = fGST / 2;

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            try {
                // If the position lookup throws, sGSTType stays empty and the split line is
                // hidden.
                sGSTType = GSTType_Array.get(spnGSTType.getSelectedItemPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (sGSTType.equals("GST")) {
                txtSGSTCGST.setVisibility(View.VISIBLE);
                txtSGSTCGST.setText("SGST:" + LREntry_Main.df.format(fSGST) + "  CGST:" + LREntry_Main.df.format(fCGST));
            } else {
                txtSGSTCGST.setVisibility(View.GONE);
            }
        }
    }
}
