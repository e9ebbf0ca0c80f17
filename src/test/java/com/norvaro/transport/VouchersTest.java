package com.norvaro.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Jobs E1-E4: bank and cash vouchers, fund transfers, invoices, orders and challans, and the rules they rest on. */
public class VouchersTest extends AppTest {

    @Test
    public void cashReceiptIsSavedListedAndEditedWithTheClosingFollowing() throws Exception {
        account("SHARMA TRADERS", 3);
        Home home = loginToDemoCompany();
        BankCash receipt = voucher(home, R.id.layCashReceipt).get();
        click(receipt, R.id.layAC);
        MastersTest.pick(receipt, BankCash_List.class, "CASH");
        assertEquals("Closing: 0 DB", MastersTest.text(receipt, R.id.txtACClosing));
        click(receipt, R.id.layBC);
        MastersTest.pick(receipt, Clients_List.class, "SHARMA TRADERS");
        type(receipt, R.id.edAmountBC, "500");
        type(receipt, R.id.edNotesBC, "advance for May");
        click(receipt, R.id.laySave);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("CASH Dr 500.00, SHARMA TRADERS Cr 500.00", ledger(4));

        ActivityController<BankCash> next = voucher(home, R.id.layCashReceipt);
        click(next.get(), R.id.layAC);
        MastersTest.pick(next.get(), BankCash_List.class, "CASH");
        assertEquals("Closing: 500 DB", MastersTest.text(next.get(), R.id.txtACClosing));
        click(next.get(), R.id.imgRight);
        BankCash_Report_List list = next(next.get(), BankCash_Report_List.class);
        assertEquals("[Account Name: SHARMA TRADERS | Notes: advance for May | Amount:  | 500]", listed(list).toString().replaceAll("Vch Date: [-0-9]+ \\| ", ""));
        rowIcon(list, 0, R.id.imgEdit);
        assertTrue(list.isFinishing());
        next.pause().stop().restart().start().resume();
        MastersTest.settleFor(1000);
        assertEquals("SHARMA TRADERS", MastersTest.text(next.get(), R.id.txtBCName));
        assertEquals("500", MastersTest.text(next.get(), R.id.edAmountBC));
        type(next.get(), R.id.edAmountBC, "450");
        click(next.get(), R.id.laySave);
        assertEquals("CASH Dr 450.00, SHARMA TRADERS Cr 450.00", ledger(4));
        assertEquals("1", stored("SELECT COUNT(*) FROM voucher"));

        BankCash last = voucher(home, R.id.layCashReceipt).get();
        click(last, R.id.layAC);
        MastersTest.pick(last, BankCash_List.class, "CASH");
        assertEquals("Closing: 450 DB", MastersTest.text(last, R.id.txtACClosing));
    }

    @Test
    public void bankPaymentIsSavedAndDeletedFromItsList() throws Exception {
        Home home = loginToDemoCompany();
        BankCash payment = voucher(home, R.id.layBankPayment).get();
        click(payment, R.id.layAC);
        MastersTest.pick(payment, BankCash_List.class, "STATE BANK OF INDIA");
        click(payment, R.id.layBC);
        MastersTest.pick(payment, Clients_List.class, "TRUCK HIRE");
        type(payment, R.id.edAmountBC, "1200");
        click(payment, R.id.laySave);
        assertEquals("TRUCK HIRE Dr 1200.00, STATE BANK OF INDIA Cr 1200.00", ledger(1));

        BankCash next = voucher(home, R.id.layBankPayment).get();
        click(next, R.id.layAC);
        MastersTest.pick(next, BankCash_List.class, "STATE BANK OF INDIA");
        assertEquals("Closing: 1200 CR", MastersTest.text(next, R.id.txtACClosing));
        click(next, R.id.imgRight);
        BankCash_Report_List list = next(next, BankCash_Report_List.class);
        assertEquals(1, listed(list).size());
        rowIcon(list, 0, R.id.imgDelete);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, listed(list).size());
        assertEquals("", ledger(1));
        click(next, R.id.layAC);
        MastersTest.pick(next, BankCash_List.class, "STATE BANK OF INDIA");
        assertEquals("Closing: 0 DB", MastersTest.text(next, R.id.txtACClosing));
    }

    @Test
    public void journalAndContraPostTheirTwoLines() throws Exception {
        account("SHARMA TRADERS", 3);
        Home home = loginToDemoCompany();
        BankCash journal = voucher(home, R.id.layGeneral).get();
        click(journal, R.id.layAC);
        MastersTest.pick(journal, Clients_List.class, "SHARMA TRADERS");
        click(journal, R.id.layBC);
        MastersTest.pick(journal, Clients_List.class, "FREIGHT INCOME");
        type(journal, R.id.edAmountBC, "750");
        click(journal, R.id.laySave);
        assertEquals("SHARMA TRADERS Dr 750.00, FREIGHT INCOME Cr 750.00", ledger(5));

        BankCash contra = voucher(home, R.id.layContra).get();
        click(contra, R.id.layAC);
        MastersTest.pick(contra, BankCash_List.class, "STATE BANK OF INDIA");
        click(contra, R.id.layBC);
        MastersTest.pick(contra, BankCash_List.class, "CASH");
        type(contra, R.id.edAmountBC, "300");
        click(contra, R.id.laySave);
        assertEquals("STATE BANK OF INDIA Dr 300.00, CASH Cr 300.00", ledger(6));
        click(contra, R.id.imgRight);
        assertEquals(1, listed(next(contra, BankCash_Report_List.class)).size());
    }

    @Test
    public void fundTransferIsReceivedByTheBranchItWasSentTo() throws Exception {
        Home home = loginToDemoCompany();
        click(home, R.id.layFund);
        click(latestDialog(), R.id.layFundTransaction);
        BankCash transfer = next(home, BankCash.class);
        click(transfer, R.id.layToBranchFund);
        MastersTest.pick(transfer, BranchList.class, "PUNE BRANCH");
        assertEquals("PUNE BRANCH", MastersTest.text(transfer, R.id.txtBCName));
        click(transfer, R.id.layAC);
        MastersTest.pick(transfer, BankCash_List.class, "CASH");
        type(transfer, R.id.edAmountBC, "2000");
        type(transfer, R.id.edNotesBC, "cash for Pune");
        click(transfer, R.id.laySave);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("PUNE BRANCH Dr 2000.00, CASH Cr 2000.00", ledger(78));

        click(home, R.id.layHeadOffice);
        MastersTest.pick(home, BranchList.class, "PUNE BRANCH");
        click(home, R.id.layFund);
        click(latestDialog(), R.id.layFundReceived);
        ActivityController<FundRecieved_List> received = started(home, FundRecieved_List.class);
        assertTrue(listed(received.get()).get(0), listed(received.get()).get(0).contains("Sent by:  | HEAD OFFICE | Amount:  | 2000.00 | Status:  | UnAccepted"));
        shadowOf((ListView) received.get().findViewById(R.id.listView)).performItemClick(0);
        BankCash receipt = next(received.get(), BankCash.class);
        assertEquals("CASH PUNE", MastersTest.text(receipt, R.id.txtACName));
        assertEquals("HEAD OFFICE", MastersTest.text(receipt, R.id.txtBCName));
        click(receipt, R.id.layAccept);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("CASH PUNE Dr 2000.00, HEAD OFFICE Cr 2000.00", ledger(4));
        received.pause().stop().restart().start().resume();
        settle();
        assertTrue(listed(received.get()).get(0), listed(received.get()).get(0).contains("Status:  | Accepted"));
    }

    /** The reference lookup finds the bill's party in the party list, whichever side was picked last. */
    @Test
    public void receiptAgainstASalesBillTakesItsPartyAndWhatIsUnsettled() throws Exception {
        int party = account("SHARMA TRADERS", 3);
        server.database().createStatement().execute("INSERT INTO ledger (BID, Vch_id, T_id, VchNo, VchDate, AccountId, Dr)"
                + " VALUES (1, 13, 900, '7', CURRENT_DATE, " + party + ", 1180)");
        Home home = loginToDemoCompany();
        BankCash receipt = voucher(home, R.id.layCashReceipt).get();
        click(receipt, R.id.layAC);
        MastersTest.pick(receipt, BankCash_List.class, "CASH");
        lookUp(receipt, "Sales Bill", "7");
        assertEquals("SHARMA TRADERS", MastersTest.text(receipt, R.id.txtBCName));
        assertEquals("1180.00", MastersTest.text(receipt, R.id.edAmountBC));
        click(receipt, R.id.laySave);
        assertEquals("CASH Dr 1180.00, SHARMA TRADERS Cr 1180.00", ledger(4));

        BankCash next = voucher(home, R.id.layCashReceipt).get();
        lookUp(next, "Sales Bill", "7");
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
    }

    private static void lookUp(BankCash voucher, String kind, String number) {
        android.widget.Spinner type = voucher.findViewById(R.id.spType);
        for (int i = 0; i < type.getCount(); i++) {
            if (type.getItemAtPosition(i).equals(kind)) {
                type.setSelection(i);
            }
        }
        settle();
        type(voucher, R.id.edNumber, number);
        click(voucher, R.id.imgNumberAdd);
    }

    /** The screen {@code from} started last, opened as Android would, with its controller for later returns to it. */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Opens the voucher the transaction dialog of Home offers under this option. */
    private ActivityController<BankCash> voucher(Activity home, int option) {
        click(home, R.id.layTransaction);
        click(latestDialog(), option);
        return started(home, BankCash.class);
    }

    /** Each row a list shows, its texts joined by " | ". */
    private static List<String> listed(Activity a) {
        ListView list = a.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void rowIcon(Activity a, int row, int icon) {
        ListView list = a.findViewById(R.id.listView);
        list.getAdapter().getView(row, null, list).findViewById(icon).performClick();
        settle();
    }

    /** The ledger rows of the vouchers of this kind, as "ACCOUNT Dr|Cr amount", in posting order. */
    private String ledger(int vchId) throws Exception {
        List<String> rows = new ArrayList<>();
        try (PreparedStatement st = server.database().prepareStatement("SELECT a.AccountName, l.Dr, l.Cr FROM ledger l"
                + " JOIN account a ON a.AccountId = l.AccountId WHERE l.Vch_id = ? ORDER BY l.Cr, l.LedgerId")) {
            st.setInt(1, vchId);
            try (ResultSet r = st.executeQuery()) {
                while (r.next()) {
                    rows.add(r.getString(1) + (r.getDouble(2) != 0 ? " Dr " + r.getString(2) : " Cr " + r.getString(3)));
                }
            }
        }
        return String.join(", ", rows);
    }

    private String stored(String sql) throws Exception {
        try (ResultSet r = server.database().createStatement().executeQuery(sql)) {
            return r.next() ? r.getString(1) : null;
        }
    }

    /** A party account in this group (3 Sundry Debtors, 4 Sundry Creditors), as the masters would have saved it. */
    private int account(String name, int group) throws Exception {
        try (PreparedStatement st = server.database().prepareStatement("INSERT INTO account (AccountName, AccGroupId, CityId, BID)"
                + " VALUES (?, ?, 1, 0)", Statement.RETURN_GENERATED_KEYS)) {
            st.setString(1, name);
            st.setInt(2, group);
            st.executeUpdate();
            try (ResultSet r = st.getGeneratedKeys()) {
                r.next();
                return r.getInt(1);
            }
        }
    }
}
