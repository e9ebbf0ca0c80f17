/*
 * Advance-amount page of the full-load screen, whose fields and account pickers are set up only
 * the first time the page becomes visible. setUserVisibleHint shows the host's shared progress
 * layout and, 200 ms later, calls callFirst. callFirst finds the views in the layout inflated by
 * onCreateView, wires three account pickers, and passes each amount field with a key to
 * FullLoadMain.prepareEditText. A second 200 ms delay writes 0 into three amount fields and hides
 * the progress layout. Picker results go to the host activity, keyed by FullLoadMain's request
 * codes.
 */
package com.norvaro.transport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

public class FullLoad_Advance_Fragment extends Fragment {


    View v;
    AppCompatEditText edParty1,edParty2,edDriver,edParty1Total,edParty2Total,edDriverTotal;

    AppCompatEditText edSTAmount,edTotalExp,edDieselAmount;

    RelativeLayout layBankCash1,layBankCash2,layBankCashDriver;
    TextView txtBankCash1,txtBankCash2,txtBankCashDriver;

    String sParty1BCAccountId = "";
    String sParty1BCAccountName = "";
    String sParty2BCAccountId = "";
    String sParty2BCAccountName = "";
    String sDriverBCAccountId = "";
    String sDriverBCAccountName = "";

    /**
     * Cleared on the first visible hint, so setup runs once per fragment instance however often
     * the page is shown again.
     */
    boolean isFirstView=true;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser)
        {
            if (isFirstView)
            {
                isFirstView=false;
                FullLoadMain.layProgress.setVisibility(View.VISIBLE);
                // The posted runnable checks isAdded again because the fragment may be detached
                // within the 200 ms, and getActivity() returns null once it is.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        callFirst();

                    }
                },200);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        v=inflater.inflate(R.layout.fullload_advance_fragment, container, false);

        return v;
    }

    /**
     * Needs onCreateView to have run already, since every lookup goes through v.
     */
    public void callFirst()
    {
        edParty1=v.findViewById(R.id.edParty1);
        edParty2=v.findViewById(R.id.edParty2);
        edDriver=v.findViewById(R.id.edDriver);

        edParty1Total=v.findViewById(R.id.edParty1Total);
        edParty2Total=v.findViewById(R.id.edParty2Total);
        edDriverTotal=v.findViewById(R.id.edDriverTotal);

        edSTAmount=v.findViewById(R.id.edSTAmount);
        edTotalExp=v.findViewById(R.id.edTotalExp);
        edDieselAmount=v.findViewById(R.id.edDieselAmount);

        layBankCash1=v.findViewById(R.id.layBankCash1);
        layBankCash2=v.findViewById(R.id.layBankCash2);
        layBankCashDriver=v.findViewById(R.id.layBankCashDriver);

        txtBankCash1=v.findViewById(R.id.txtBankCash1);
        txtBankCash2=v.findViewById(R.id.txtBankCash2);
        txtBankCashDriver=v.findViewById(R.id.txtBankCashDriver);



        layBankCash1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // typeBankCash is a static field on BankCash_List, so it is set just before each
                // launch. startActivityForResult is called on the activity, so the reply reaches
                // FullLoadMain's onActivityResult, where the request code tells which of the three
                // accounts was picked.
                BankCash_List.typeBankCash=0;
                Intent intent= new Intent(getActivity(),BankCash_List.class);
                getActivity().startActivityForResult(intent,FullLoadMain.RequestParty1BankCash);
            }
        });

        layBankCash2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same picker, but the Party2 request code routes the chosen account to the second
                // party.
                BankCash_List.typeBankCash=0;
                Intent intent= new Intent(getActivity(),BankCash_List.class);
                getActivity().startActivityForResult(intent,FullLoadMain.RequestParty2BankCash);
            }
        });

        layBankCashDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same picker again, with the driver request code.
                BankCash_List.typeBankCash=0;
                Intent intent= new Intent(getActivity(),BankCash_List.class);
                getActivity().startActivityForResult(intent,FullLoadMain.RequestDriverBankCash);
            }
        });

        // Each field is paired with a key string, and FullLoadMain decides what is done with the
        // field.
        prepareEditText(edParty1,"PAdvance1");
        prepareEditText(edParty2,"PAdvance2");
        prepareEditText(edDriver,"Silak");

        prepareEditText(edParty1Total,"PNetRec");
        prepareEditText(edParty2Total,"TNetRec");
        prepareEditText(edDriverTotal,"NetDiff");

        prepareEditText(edSTAmount,"STAmount");
        prepareEditText(edTotalExp,"TotalExp");
        prepareEditText(edDieselAmount,"DieselAmount");

        // Runs after the prepareEditText calls, so whatever they attach to the fields is already
        // in place when the zeros are written. The progress layout shown in setUserVisibleHint is
        // hidden only after that.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                edSTAmount.setText("0");
                edTotalExp.setText("0");
                edDieselAmount.setText("0");


                FullLoadMain.layProgress.setVisibility(View.GONE);

            }
        },200);



    }

    /**
     * Casts the host to FullLoadMain, so inside any other activity this throws ClassCastException.
     */
    public void prepareEditText(AppCompatEditText meditText,String KEY)
    {
        ((FullLoadMain)getActivity()).prepareEditText(meditText,KEY);
    }

}
