/*
 * Builds the rate tab of the full-load screen, with party and transporter weights, rate, two
 * optional charges and totals, plus shortage fields. Views are looked up only when the tab first
 * becomes visible. At that point callFirst binds every field, registers each with the host
 * FullLoadMain, applies setup-driven visibility in setView and then fills the freight-on spinners.
 * The fragment shares state with FullLoadMain through its static fields (progress layout, decimal
 * format, freight-on flag and chosen freight-on strings) and calls its calculate method on spinner
 * selection. Leaving a party weight field recomputes the shortage and, once per field, copies the
 * value to the matching transporter field.
 */
package com.norvaro.transport;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.norvaro.utils.MySession;

import java.util.ArrayList;

public class FullLoad_Rate_Fragment extends Fragment{


    //Layout
    LinearLayout layForParty,layPartyLoadingWeight,layPartyUnLoadingWeight,layPartyRate,layPartyHamali,layPartyDetention,layPartyTotal;
    LinearLayout layForTransporter,layTransporterLoadingWeight,layTransporterUnLoadingWeight,layTransporterRate,layTransporterHamali,layTransporterDetention,layTransporterTotal;
    LinearLayout layForOther,layShortage,layAllowed,layRate,layAmount;
    RelativeLayout layPartyFreightOn,layTransporterFreightOn;

    //EditText
    AppCompatEditText edPartyLoadingWeight, edPartyUnLoadingWeight, edPartyRate, edPartyHamali, edPartyDetention, edPartyTotal;
    AppCompatEditText edTransporterLoadingWeight, edTransporterUnLoadingWeight, edTransporterRate, edTransporterHamali, edTransporterDetention, edTransporterTotal;
    AppCompatEditText edShortage,edAllowed, edRate, edAmount;

    Spinner spnPartyFreightOn, spnTransporterFreightOn;
    /**
     * One-shot flags: while true, the next focus loss on the matching party weight field copies
     * its text to the transporter field, then the flag is cleared. setView clears them up front
     * when the transporter section or the unloading row is hidden, so no copy happens then.
     */
    boolean isLoadingAmount = true, isUnLoadingAmount = true;
    ArrayList<String> PartyFreightOn_Array = new ArrayList<>();
    ArrayList<String> TransporterFreightOn_Array = new ArrayList<>();

    View rootView;
    /**
     * Makes the deferred setup in setUserVisibleHint run only once per fragment instance, even
     * though the hint fires on every page switch.
     */
    boolean isFirstView = true;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FullLoad_Rate_Fragment(){

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first time the page is shown does any work; later visibility changes only reach
        // super.
        if (isVisibleToUser && isFirstView){
            isFirstView = false;
            FullLoadMain.layProgress.setVisibility(View.VISIBLE);
            // Posting with a 100 ms delay lets the shared progress layout appear before the view
            // binding and setup calls run on the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The fragment may have been detached during the delay; callFirst needs
                    // getActivity() and the inflated view, so it is skipped then and the progress
                    // layout stays visible.
                    if (!isAdded()) return;
                    callFirst();
                    FullLoadMain.layProgress.setVisibility(View.GONE);
                }
            }, 100);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates; child views are bound later in callFirst, so every field stays null until
        // the page has been shown once.
        rootView = inflater.inflate(R.layout.fullload_rate_fragment, container, false);
        return rootView;
    }

    /**
     * Requires rootView from onCreateView and an attached FullLoadMain activity, because
     * prepareEditText and setView both cast or use getActivity().
     */
    public void callFirst(){
        layForParty = rootView.findViewById(R.id.layForParty);
        layPartyLoadingWeight = rootView.findViewById(R.id.layPartyLoadingWeight);
        layPartyUnLoadingWeight = rootView.findViewById(R.id.layPartyUnLoadingWeight);
        layPartyRate = rootView.findViewById(R.id.layPartyRate);
        layPartyHamali = rootView.findViewById(R.id.layPartyHamali);
        layPartyDetention = rootView.findViewById(R.id.layPartyDetention);
        layPartyTotal = rootView.findViewById(R.id.layPartyTotal);

        layForTransporter = rootView.findViewById(R.id.layForTransporter);
        layTransporterLoadingWeight = rootView.findViewById(R.id.layTransporterLoadingWeight);
        layTransporterUnLoadingWeight = rootView.findViewById(R.id.layTransporterUnLoadingWeight);
        layTransporterRate = rootView.findViewById(R.id.layTransporterRate);
        layTransporterHamali = rootView.findViewById(R.id.layTransporterHamali);
        layTransporterDetention = rootView.findViewById(R.id.layTransporterDetention);
        layTransporterTotal = rootView.findViewById(R.id.layTransporterTotal);

        layForOther = rootView.findViewById(R.id.layForOther);
        layShortage = rootView.findViewById(R.id.layShortage);
        layAllowed = rootView.findViewById(R.id.layAllowed);

        layRate = rootView.findViewById(R.id.layRate);
        layAmount = rootView.findViewById(R.id.layAmount);

        spnTransporterFreightOn = rootView.findViewById(R.id.spnTransporterFreightOn);

        //RelativeLayout
        layPartyFreightOn = rootView.findViewById(R.id.layPartyFreightOn);
        layTransporterFreightOn = rootView.findViewById(R.id.layTransporterFreightOn);

        spnPartyFreightOn = rootView.findViewById(R.id.spnPartyFreightOn);

        edPartyLoadingWeight = rootView.findViewById(R.id.edPartyLoadingWeight);
        edPartyUnLoadingWeight = rootView.findViewById(R.id.edPartyUnLoadingWeight);
        edPartyRate = rootView.findViewById(R.id.edPartyRate);
        edPartyHamali = rootView.findViewById(R.id.edPartyHamali);
        edPartyDetention = rootView.findViewById(R.id.edPartyDetention);
        edPartyTotal = rootView.findViewById(R.id.edPartyTotal);

        edTransporterLoadingWeight = rootView.findViewById(R.id.edTransporterLoadingWeight);
        edTransporterUnLoadingWeight = rootView.findViewById(R.id.edTransporterUnLoadingWeight);
        edTransporterRate = rootView.findViewById(R.id.edTransporterRate);
        edTransporterHamali = rootView.findViewById(R.id.edTransporterHamali);
        edTransporterDetention = rootView.findViewById(R.id.edTransporterDetention);
        edTransporterTotal = rootView.findViewById(R.id.edTransporterTotal);

        edShortage = rootView.findViewById(R.id.edShortage);
        edAllowed = rootView.findViewById(R.id.edAllowed);
        edRate = rootView.findViewById(R.id.edRate);
        edAmount = rootView.findViewById(R.id.edAmount);

        // Each field is handed to the host activity with its key name; the party weight, rate and
        // charge keys have transporter counterparts under a "Trans" prefix.
        prepareEditText(edPartyLoadingWeight, "TotalWeight");
        prepareEditText(edPartyUnLoadingWeight, "UnloadingWeight");
        prepareEditText(edPartyRate, "PartyRate");
        prepareEditText(edPartyHamali, "OtherCharge1");
        prepareEditText(edPartyDetention, "OtherCharge2");
        prepareEditText(edPartyTotal, "SubTotal");

        prepareEditText(edTransporterLoadingWeight, "TransTotalWeight");
        prepareEditText(edTransporterUnLoadingWeight, "TransUnloadingWeight");
        prepareEditText(edTransporterRate, "TransRate");
        prepareEditText(edTransporterHamali, "TransOtherCharge1");
        prepareEditText(edTransporterDetention, "TransOtherCharge2");
        prepareEditText(edTransporterTotal, "TransFreight");

        prepareEditText(edShortage, "TShortage");
        prepareEditText(edAllowed, "TAllowed");
        prepareEditText(edRate, "TRate");
        prepareEditText(edAmount, "TAmount");

        // setView must run before the focus listeners are attached because it may clear
        // isLoadingAmount and isUnLoadingAmount.
        setView();
        addFreightOn();

        // On leaving the field, the shortage is refreshed from both party weights, and the first
        // departure also seeds the transporter loading weight with the same text.
        edPartyLoadingWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    calShortage();
                    if (isLoadingAmount){
                        isLoadingAmount = false;
                        edTransporterLoadingWeight.setText(edPartyLoadingWeight.getText().toString());
                    }
                }
            }
        });
        edPartyUnLoadingWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    calShortage();
                    if (isUnLoadingAmount){
                        isUnLoadingAmount = false;
                        edTransporterUnLoadingWeight.setText(edPartyUnLoadingWeight.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * When FullLoadMain.isFreightOnRequired is set, shows both freight-on rows, fills both
     * spinners with the same three choices and stores the first choice as the default. When it is
     * not set, hides the rows and clears both stored strings.
     */
    public void addFreightOn() {
        if (FullLoadMain.isFreightOnRequired) {
            layPartyFreightOn.setVisibility(View.VISIBLE);
            layTransporterFreightOn.setVisibility(View.VISIBLE);

            // Listeners are attached before the adapters, so any selection made while the spinners
            // are populated also reaches calculate on the host activity.
            spnPartyFreightOn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((FullLoadMain)getActivity()).calculate();
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spnTransporterFreightOn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((FullLoadMain)getActivity()).calculate();
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            try {
                // Each list is rebuilt from scratch, so calling this again does not duplicate
                // entries.
                PartyFreightOn_Array = new ArrayList<>();
                PartyFreightOn_Array.add("Weight");
                PartyFreightOn_Array.add("Article");
                PartyFreightOn_Array.add("Fix");
                ArrayAdapter<String> GRAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, PartyFreightOn_Array);
                GRAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnPartyFreightOn.setAdapter(GRAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TransporterFreightOn_Array = new ArrayList<>();
                TransporterFreightOn_Array.add("Weight");
                TransporterFreightOn_Array.add("Article");
                TransporterFreightOn_Array.add("Fix");
                ArrayAdapter<String> GRAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, TransporterFreightOn_Array);
                GRAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTransporterFreightOn.setAdapter(GRAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The defaults are read from the lists, not from the spinners, so "Weight" is stored
            // even if the adapter setup above threw.
            FullLoadMain.sPartyFreightON = PartyFreightOn_Array.get(0);
            FullLoadMain.sTransFreightON = TransporterFreightOn_Array.get(0);
        } else {
            // Empty strings mark freight-on as not in use for the host activity.
            FullLoadMain.sPartyFreightON = "";
            FullLoadMain.sTransFreightON = "";

            layPartyFreightOn.setVisibility(View.GONE);
            layTransporterFreightOn.setVisibility(View.GONE);
        }
    }

    /**
     * Shortage is party loading weight minus party unloading weight. A blank or non-numeric field
     * counts as 0, so a blank unloading weight makes the shortage equal to the loading weight.
     */
    public void calShortage(){
        float lwQty = 0, ulwQty = 0, sh = 0;
        try { lwQty = Float.parseFloat(edPartyLoadingWeight.getText().toString()); }
        catch (NumberFormatException e) { e.printStackTrace(); }
        try { ulwQty = Float.parseFloat(edPartyUnLoadingWeight.getText().toString()); }
        catch (NumberFormatException e) { e.printStackTrace(); }
        // Example: loading 10.5 and unloading 10.2 give 0.3, formatted by the shared decimal
        // format before being written to edShortage.
        sh = lwQty - ulwQty;

        edShortage.setText(FullLoadMain.decimalFormat.format(sh));
    }

    /**
     * Delegates to the host activity; throws ClassCastException if the fragment is attached to any
     * other activity type.
     */
    public void prepareEditText(AppCompatEditText edit, String str){
        ((FullLoadMain)getActivity()).prepareEditText(edit, str);

    }

    /**
     * Returns party loading weight times party rate as a formatted string.
     */
    public String getFreight(){
        double weight = 0, rate = 0, amount;
        // Both parses share one try: if the weight fails to parse, the rate is never read, so the
        // amount is 0 even when a rate is entered.
        try {
            weight = Double.parseDouble(edPartyLoadingWeight.getText().toString());
            rate = Double.parseDouble(edPartyRate.getText().toString());
        }
        catch (NumberFormatException e) { e.printStackTrace(); }
        // Example: weight 12 and rate 850 give 10200, passed through FullLoadMain.decimalFormat.
        amount = weight * rate;
        return FullLoadMain.decimalFormat.format(amount);
    }

    /**
     * Reads setup values from the session and toggles sections. Flags are on for "1" or "true" in
     * any letter case. The charge rows stay hidden when the name is empty or "null".
     */
    public void setView(){
        String siEnable = MySession.getVouSetupResultKey(getActivity(), "46", "transdetail");
        if (siEnable.equals("1") || siEnable.toLowerCase().equals("true")) {
            layForTransporter.setVisibility(View.VISIBLE);
        } else {
            // With the transporter section hidden, the one-time copy of the loading weight is
            // switched off.
            isLoadingAmount = false;
            layForTransporter.setVisibility(View.GONE);
        }

        siEnable = MySession.getVouSetupResultKey(getActivity(), "46", "UnloadingReq");
        if (siEnable.equals("1") || siEnable.toLowerCase().equals("true")) {
            layPartyUnLoadingWeight.setVisibility(View.VISIBLE);
            layTransporterUnLoadingWeight.setVisibility(View.VISIBLE);
        } else {
            // Without the unloading rows, the unloading copy is switched off as well.
            isUnLoadingAmount = false;
            layPartyUnLoadingWeight.setVisibility(View.GONE);
            layTransporterUnLoadingWeight.setVisibility(View.GONE);
        }

        siEnable = MySession.getVouSetupResultKey(getActivity(), "46", "ShortageReq");
        if (siEnable.equals("1") || siEnable.toLowerCase().equals("true")) {
            layForOther.setVisibility(View.VISIBLE);
        } else {
            layForOther.setVisibility(View.GONE);
        }

        siEnable = MySession.getVouSetupResultKey(getActivity(), "46", "Charge1Name");
        if (siEnable.equals("") || siEnable.toLowerCase().equals("null")) {
            layPartyHamali.setVisibility(View.GONE);
            layTransporterHamali.setVisibility(View.GONE);
        } else {
            layPartyHamali.setVisibility(View.VISIBLE);
            layTransporterHamali.setVisibility(View.VISIBLE);
            // The configured charge name becomes the hint on both the party and the transporter
            // field, so the two sides always show the same label.
            edPartyHamali.setHint(siEnable);
            edTransporterHamali.setHint(siEnable);
        }

        siEnable = MySession.getVouSetupResultKey(getActivity(), "46", "Charge2Name");
        if (siEnable.equals("") || siEnable.toLowerCase().equals("null")) {
            layPartyDetention.setVisibility(View.GONE);
            layTransporterDetention.setVisibility(View.GONE);
        } else {
            layPartyDetention.setVisibility(View.VISIBLE);
            layTransporterDetention.setVisibility(View.VISIBLE);
            edPartyDetention.setHint(siEnable);
            edTransporterDetention.setHint(siEnable);
        }
    }
}
