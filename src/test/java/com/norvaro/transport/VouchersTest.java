/*
 * Drives the voucher, fund-transfer, invoice, order and challan screens under Robolectric as a
 * user would, then checks both what the screens show and what was written to the server's
 * database. Each test adds any masters it needs and logs into the demo company. It then opens a
 * screen from Home or Home_eCount, picks accounts and products from list screens, types values and
 * saves. Results are read back through SQL on the ledger, stock and invoice tables. Edits are
 * reached by opening the screen's list through imgRight and tapping a row icon, then stepping the
 * held ActivityController back through restart to resume. The helpers at the end turn list rows,
 * charge rows and ledger rows into strings, so each whole result is compared in one assert.
 */
package com.norvaro.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/** Jobs E1-E4: bank and cash vouchers, fund transfers, invoices, orders and challans, and the rules they rest on. */
public class VouchersTest extends AppTest {

    /**
     * Follows the CASH closing through a receipt's life: 0 DB before, 500 DB after saving, and 450
     * DB after the same receipt is edited. The voucher count of 1 shows that the edit replaced the
     * receipt rather than adding a second one.
     */
    @Test
    public void cashReceiptIsSavedListedAndEditedWithTheClosingFollowing() throws Exception {
        // Masters are added before login, as in every test here that needs a party or product.
        account("SHARMA TRADERS", 3);
        Home home = loginToDemoCompany();
        BankCash receipt = voucher(home, R.id.layCashReceipt).get();
        // The user name field reads exactly "admin/", slash included.
        assertEquals("admin/", text(receipt, R.id.txtUserName));
        click(receipt, R.id.layAC);
        pick(receipt, BankCash_List.class, "CASH");
        // A CASH account with no postings shows zero on the debit side.
        assertEquals("Closing: 0 DB", text(receipt, R.id.txtACClosing));
        click(receipt, R.id.layBC);
        pick(receipt, Clients_List.class, "SHARMA TRADERS");
        type(receipt, R.id.edAmountBC, "500");
        type(receipt, R.id.edNotesBC, "advance for May");
        click(receipt, R.id.laySave);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        // The debit row comes first because ledger() sorts by Cr, and a debit row has Cr 0.
        assertEquals("CASH Dr 500.00, SHARMA TRADERS Cr 500.00", ledger(4));

        // The controller is kept, not just the activity, so that the test can step this screen's
        // lifecycle after the list closes.
        ActivityController<BankCash> second = voucher(home, R.id.layCashReceipt);
        click(second.get(), R.id.layAC);
        pick(second.get(), BankCash_List.class, "CASH");
        // 500 DB: the receipt just saved debited CASH by 500.
        assertEquals("Closing: 500 DB", text(second.get(), R.id.txtACClosing));
        click(second.get(), R.id.imgRight);
        BankCash_Report_List list = next(second.get(), BankCash_Report_List.class);
        // The date part is cut out because it holds the day the test runs. "Amount:  | 500" is a
        // label TextView followed by the value, joined by " | ".
        assertEquals("[Account Name: SHARMA TRADERS | Notes: advance for May | Amount:  | 500]", listed(list).toString().replaceAll("Vch Date: [-0-9]+ \\| ", ""));
        rowIcon(list, 0, R.id.imgEdit);
        // Tapping the edit icon closes the list.
        assertTrue(list.isFinishing());
        // Returns to the held voucher screen as if the list had closed. The pause before reading
        // gives the loaded voucher time to reach the fields.
        second.pause().stop().restart().start().resume();
        settleFor(1000);
        assertEquals("SHARMA TRADERS", text(second.get(), R.id.txtBCName));
        assertEquals("500", text(second.get(), R.id.edAmountBC));
        type(second.get(), R.id.edAmountBC, "450");
        click(second.get(), R.id.laySave);
        assertEquals("CASH Dr 450.00, SHARMA TRADERS Cr 450.00", ledger(4));
        // After the edit there is still only one voucher row: 500 became 450 in place.
        assertEquals("1", stored("SELECT COUNT(*) FROM voucher"));

        BankCash last = voucher(home, R.id.layCashReceipt).get();
        click(last, R.id.layAC);
        pick(last, BankCash_List.class, "CASH");
        // A third receipt screen sees the edited 450, not 500 or 950.
        assertEquals("Closing: 450 DB", text(last, R.id.txtACClosing));
    }

    /**
     * A bank payment debits the party, TRUCK HIRE, and credits the bank. Neither account is
     * created in this test. Deleting the payment from its list removes its ledger rows, and the
     * bank's closing returns to 0 DB.
     */
    @Test
    public void bankPaymentIsSavedAndDeletedFromItsList() throws Exception {
        Home home = loginToDemoCompany();
        BankCash payment = voucher(home, R.id.layBankPayment).get();
        save(payment, BankCash_List.class, "STATE BANK OF INDIA", Clients_List.class, "TRUCK HIRE", "1200");
        assertEquals("TRUCK HIRE Dr 1200.00, STATE BANK OF INDIA Cr 1200.00", ledger(1));

        BankCash second = voucher(home, R.id.layBankPayment).get();
        click(second, R.id.layAC);
        pick(second, BankCash_List.class, "STATE BANK OF INDIA");
        // The bank was credited, so its closing reads CR.
        assertEquals("Closing: 1200 CR", text(second, R.id.txtACClosing));
        click(second, R.id.imgRight);
        BankCash_Report_List list = next(second, BankCash_Report_List.class);
        assertEquals(1, listed(list).size());
        rowIcon(list, 0, R.id.imgDelete);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the delete triggered by the dialog's positive button finish before the list and
        // ledger are read.
        settle();
        assertEquals(0, listed(list).size());
        // With no rows left, ledger() joins nothing and returns "".
        assertEquals("", ledger(1));
        click(second, R.id.layAC);
        pick(second, BankCash_List.class, "STATE BANK OF INDIA");
        assertEquals("Closing: 0 DB", text(second, R.id.txtACClosing));
    }

    /**
     * One amount, 1234567.89, is followed through the closing text and the edit field with its
     * paise intact. The "left" screen is taken back through restart and start but never resumed,
     * then destroyed. After the wait no further dialog may have appeared.
     */
    @Test
    public void voucherOverAMillionKeepsItsPaiseAndOneLeftAtOnceLoadsNothing() throws Exception {
        Home home = loginToDemoCompany();
        save(voucher(home, R.id.layBankPayment).get(), BankCash_List.class, "STATE BANK OF INDIA", Clients_List.class, "TRUCK HIRE", "1234567.89");
        ActivityController<BankCash> left = voucher(home, R.id.layBankPayment);
        click(left.get(), R.id.layAC);
        pick(left.get(), BankCash_List.class, "STATE BANK OF INDIA");
        // The closing shows every digit and both decimals of 1234567.89.
        assertEquals("Closing: 1234567.89 CR", text(left.get(), R.id.txtACClosing));
        click(left.get(), R.id.imgRight);
        rowIcon(next(left.get(), BankCash_Report_List.class), 0, R.id.imgEdit);
        left.pause().stop().restart().start();
        // Counts the dialogs shown so far, before the screen is destroyed.
        int shown = ShadowDialog.getShownDialogs().size();
        left.stop().destroy();
        settleFor(1000);
        // The same count after the wait: whatever the return started put up no dialog once the
        // screen was gone.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        ActivityController<BankCash> edit = voucher(home, R.id.layBankPayment);
        click(edit.get(), R.id.imgRight);
        rowIcon(next(edit.get(), BankCash_Report_List.class), 0, R.id.imgEdit);
        edit.pause().stop().restart().start().resume();
        settleFor(1000);
        // The reloaded amount matches what was typed digit for digit.
        assertEquals("1234567.89", text(edit.get(), R.id.edAmountBC));
    }

    /**
     * The journal (layGeneral) posts under Vch_id 5 with both sides picked from the party list.
     * The contra posts under Vch_id 6 with both sides picked from the bank and cash list.
     */
    @Test
    public void journalAndContraPostTheirTwoLines() throws Exception {
        account("SHARMA TRADERS", 3);
        Home home = loginToDemoCompany();
        BankCash journal = voucher(home, R.id.layGeneral).get();
        save(journal, Clients_List.class, "SHARMA TRADERS", Clients_List.class, "FREIGHT INCOME", "750");
        assertEquals("SHARMA TRADERS Dr 750.00, FREIGHT INCOME Cr 750.00", ledger(5));

        BankCash contra = voucher(home, R.id.layContra).get();
        save(contra, BankCash_List.class, "STATE BANK OF INDIA", BankCash_List.class, "CASH", "300");
        assertEquals("STATE BANK OF INDIA Dr 300.00, CASH Cr 300.00", ledger(6));
        click(contra, R.id.imgRight);
        // The contra's list holds one row: the journal saved before it is not listed here.
        assertEquals(1, listed(next(contra, BankCash_Report_List.class)).size());
    }

    /**
     * The head office sends 2000 to PUNE BRANCH under Vch_id 78. Viewed as Pune, the transfer
     * shows as UnAccepted. Accepting it posts a receipt under Vch_id 4, and the status turns to
     * Accepted. That receipt, reopened from the cash book, can then be edited like any receipt.
     */
    @Test
    public void fundTransferIsReceivedByTheBranchItWasSentTo() throws Exception {
        Home home = loginToDemoCompany();
        click(home, R.id.layFund);
        click(latestDialog(), R.id.layFundTransaction);
        // The transfer screen is opened from Home through the fund dialog, so next() on home finds
        // it.
        BankCash transfer = next(home, BankCash.class);
        click(transfer, R.id.layToBranchFund);
        // The branch picked here fills the other-side name field.
        pick(transfer, BranchList.class, "PUNE BRANCH");
        assertEquals("PUNE BRANCH", text(transfer, R.id.txtBCName));
        click(transfer, R.id.layAC);
        pick(transfer, BankCash_List.class, "CASH");
        type(transfer, R.id.edAmountBC, "2000");
        type(transfer, R.id.edNotesBC, "cash for Pune");
        click(transfer, R.id.laySave);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("PUNE BRANCH Dr 2000.00, CASH Cr 2000.00", ledger(78));

        // Picking PUNE BRANCH here makes the received list below Pune's, where the sender shows as
        // HEAD OFFICE.
        click(home, R.id.layHeadOffice);
        pick(home, BranchList.class, "PUNE BRANCH");
        click(home, R.id.layFund);
        click(latestDialog(), R.id.layFundReceived);
        // Kept as a controller so the list can be reloaded at the status check below.
        ActivityController<FundRecieved_List> received = started(home, FundRecieved_List.class);
        // The row itself is the failure message, so a mismatch shows what was listed.
        assertTrue(listed(received.get()).get(0), listed(received.get()).get(0).contains("Sent by:  | HEAD OFFICE | Amount:  | 2000.00 | Status:  | UnAccepted"));
        shadowOf((ListView) received.get().findViewById(R.id.listView)).performItemClick(0);
        BankCash receipt = next(received.get(), BankCash.class);
        // Accepting needs no picking: Pune's cash account and the sender come filled in.
        assertEquals("CASH PUNE", text(receipt, R.id.txtACName));
        assertEquals("HEAD OFFICE", text(receipt, R.id.txtBCName));
        click(receipt, R.id.layAccept);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        // The accepted transfer posts as a cash receipt does, under Vch_id 4.
        assertEquals("CASH PUNE Dr 2000.00, HEAD OFFICE Cr 2000.00", ledger(4));
        // Restarting reloads the list, so the status is read again from the database.
        received.pause().stop().restart().start().resume();
        settle();
        assertTrue(listed(received.get()).get(0), listed(received.get()).get(0).contains("Status:  | Accepted"));

        // the receipt opened from the cash book is an ordinary voucher again, saved as itself
        clickMenuRow(home, "Cash Book");
        ACLedger book = next(home, ACLedger.class);
        settle();
        // The first row of the cash book opens its zoom screen.
        shadowOf((ListView) book.findViewById(R.id.listView)).performItemClick(0);
        Zooming zoom = next(book, Zooming.class);
        settle();
        shadowOf((ListView) zoom.findViewById(R.id.List_Ledger_Zoom)).performItemClick(0);
        // The first zoom row offers a dialog, and layEdit opens the voucher behind it.
        click(latestDialog(), R.id.layEdit);
        BankCash edit = next(zoom, BankCash.class);
        settleFor(1000);
        // The accepted amount of 2000 comes back into the edit field.
        assertEquals("2000", text(edit, R.id.edAmountBC));
        type(edit, R.id.edAmountBC, "2500");
        click(edit, R.id.laySave);
        // Still one pair of rows under Vch_id 4, now 2500 where there was 2000.
        assertEquals("CASH PUNE Dr 2500.00, HEAD OFFICE Cr 2500.00", ledger(4));
    }

    /** The reference lookup finds the bill's party in the party list, whichever side was picked last. */
    @Test
    public void receiptAgainstASalesBillTakesItsPartyAndWhatIsUnsettled() throws Exception {
        // The returned account id becomes the AccountId of the bill row inserted next.
        int party = account("SHARMA TRADERS", 3);
        // The bill the lookup finds: number '7', Vch_id 13 as sales invoices post below, with the
        // party debited 1180.
        server.database().createStatement().execute("INSERT INTO ledger (BID, Vch_id, T_id, VchNo, VchDate, AccountId, Dr)"
                + " VALUES (1, 13, 900, '7', CURRENT_DATE, " + party + ", 1180)");
        Home home = loginToDemoCompany();
        BankCash receipt = voucher(home, R.id.layCashReceipt).get();
        click(receipt, R.id.layAC);
        pick(receipt, BankCash_List.class, "CASH");
        lookUp(receipt, "Sales Bill", "7");
        assertEquals("SHARMA TRADERS", text(receipt, R.id.txtBCName));
        // The whole 1180 is unsettled, so the whole of it is offered as the amount.
        assertEquals("1180.00", text(receipt, R.id.edAmountBC));
        click(receipt, R.id.laySave);
        assertEquals("CASH Dr 1180.00, SHARMA TRADERS Cr 1180.00", ledger(4));

        BankCash second = voucher(home, R.id.layCashReceipt).get();
        lookUp(second, "Sales Bill", "7");
        // The 1180 receipt has settled bill 7, so a second lookup finds nothing.
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * CEMENT BAG is tax group 4 (18%), 10 × 400 = 4000, giving CGST 9% 360 and SGST 9% 360. STEEL
     * ROD is group 2 (5%), 2 × 1000 = 2000, giving 50 and 50. The total is 6000 + 820 = 6820.
     */
    @Test
    public void salesInvoiceWithTwoTaxedItemsIsSavedAndReopened() throws Exception {
        account("SHARMA TRADERS", 3);
        product("CEMENT BAG", 4, 400, 350);
        product("STEEL ROD", 2, 1000, 900);
        loginToDemoCompany();
        Home_eCount home = open(Home_eCount.class);
        click(home, R.id.layInvoice);
        Invoice_Page invoice = next(home, Invoice_Page.class);
        // A company with no sales invoice starts at bill 1.
        assertEquals("1", text(invoice, R.id.edBillNo));
        click(invoice, R.id.layAccountName);
        pick(invoice, Clients_List.class, "SHARMA TRADERS");
        addItem(invoice, "CEMENT BAG", "10");
        addItem(invoice, "STEEL ROD", "2");
        assertEquals("[Freight 0, CGST 2.5% 50, SGST 2.5% 50, CGST 9% 360, SGST 9% 360, Round Off 0]", charges(invoice).toString());
        assertEquals("6820", text(invoice, R.id.txtTotalAmount));
        type(invoice, R.id.edUFO, "MH12AB1234");
        click(invoice, R.id.laySave);
        // The saved dialog titles the bill with its series prefix, SI/1.
        Invoice_Page.SavedDialog saved = shownDialog(Invoice_Page.SavedDialog.class);
        assertEquals("SI/1", text(saved, R.id.txtDTitle));
        // The party's debit comes first (Cr 0). The credits follow by amount: 50, 50, 360, 360,
        // then SALES 6000.
        assertEquals("SHARMA TRADERS Dr 6820.00, CGST Cr 50.00, SGST Cr 50.00, CGST Cr 360.00, SGST Cr 360.00, SALES Cr 6000.00", ledger(13));
        // 10 cement bags plus 2 steel rods leave stock as QtyOut 12.
        assertEquals("12.000", stored("SELECT SUM(QtyOut) FROM stock WHERE Vch_id = 13"));
        // The vehicle number typed in edUFO is stored under the field name VehicleNo.
        assertEquals("MH12AB1234", stored("SELECT FieldValue FROM invoiceufo WHERE FieldName = 'VehicleNo'"));

        click(saved, R.id.layExit);
        // Exiting the saved dialog starts a fresh invoice page. Its controller is kept for the
        // return from the list.
        ActivityController<Invoice_Page> fresh = started(invoice, Invoice_Page.class);
        click(fresh.get(), R.id.imgRight);
        Invoice_Report_List list = next(fresh.get(), Invoice_Report_List.class);
        assertEquals(1, listed(list).size());
        assertTrue(listed(list).get(0), listed(list).get(0).endsWith("Bill no:  | SI/1 | Party:  | SHARMA TRADERS | Amount:  | 6820"));
        rowIcon(list, 0, R.id.imgEdit);
        fresh.pause().stop().restart().start().resume();
        settleFor(1000);
        assertEquals("SHARMA TRADERS", text(fresh.get(), R.id.txtAccountName));
        // Each item row reads name | quantity | rate | tax | amount.
        assertEquals("[CEMENT BAG | 10 | 400 | 18% | 4000, STEEL ROD | 2 | 1000 | 5% | 2000]", listed(fresh.get(), R.id.listViewItem).toString());
        assertEquals("6820", text(fresh.get(), R.id.txtTotalAmount));
        // The edited invoice keeps its bill number, 1.
        assertEquals("1", text(fresh.get(), R.id.edBillNo));
        click(fresh.get(), R.id.laySave);
        Invoice_Page.SavedDialog again = shownDialog(Invoice_Page.SavedDialog.class);
        assertEquals("SI/1", text(again, R.id.txtDTitle));
        // Still one invoice, and its highest number is still 1: saving the edit rewrote it.
        assertEquals("1 1", stored("SELECT COUNT(*) || ' ' || MAX(Vch_no) FROM invoice"));
        click(again, R.id.layExit);
        // Only after the exit does a new page take the next number, 2.
        assertEquals("2", text(next(fresh.get(), Invoice_Page.class), R.id.edBillNo));
    }

    /**
     * 100 bags at the purchase rate give 100 × 350 = 35000, plus 9% CGST and 9% SGST of 3150 each,
     * so 41300 is credited to the supplier. The debits come first, in LedgerId order, and the
     * supplier's credit comes last.
     */
    @Test
    public void purchaseInvoiceIsSavedItsBillNumberRefusedForTheNextAndDeleted() throws Exception {
        account("GUPTA SUPPLIERS", 4);
        product("CEMENT BAG", 4, 400, 350);
        loginToDemoCompany();
        Home_eCount home = open(Home_eCount.class);
        click(home, R.id.layPurchaseInvoice);
        Invoice_Page invoice = next(home, Invoice_Page.class);
        assertEquals("Purchase Invoice", text(invoice, R.id.txtTitle));
        click(invoice, R.id.layAccountName);
        pick(invoice, Clients_List.class, "GUPTA SUPPLIERS");
        addItem(invoice, "CEMENT BAG", "100");
        click(invoice, R.id.laySave);
        assertEquals("PI/1", text(shownDialog(Invoice_Page.SavedDialog.class), R.id.txtDTitle));
        assertEquals("CGST Dr 3150.00, SGST Dr 3150.00, PURCHASE Dr 35000.00, GUPTA SUPPLIERS Cr 41300.00", ledger(9));
        assertEquals("100.000", stored("SELECT SUM(QtyIn) FROM stock WHERE Vch_id = 9"));

        click(shownDialog(Invoice_Page.SavedDialog.class), R.id.layExit);
        Invoice_Page second = next(invoice, Invoice_Page.class);
        // The page proposes 2, but 1 is typed over it.
        assertEquals("2", text(second, R.id.edBillNo));
        type(second, R.id.edBillNo, "1");
        settle();
        // Typing a number already used is refused straight away.
        assertEquals("Bill number already exist, please enter different", ShadowToast.getTextOfLatestToast());
        click(second, R.id.layAccountName);
        pick(second, Clients_List.class, "GUPTA SUPPLIERS");
        addItem(second, "CEMENT BAG", "5");
        click(second, R.id.laySave);
        // Save refuses it again. This message ends with a space that the one above lacks, so each
        // is matched exactly.
        assertEquals("Bill number already exist, please enter different ", ShadowToast.getTextOfLatestToast());
        // Neither refusal wrote a second invoice.
        assertEquals("1", stored("SELECT COUNT(*) FROM invoice"));

        click(second, R.id.imgRight);
        Invoice_Report_List list = next(second, Invoice_Report_List.class);
        rowIcon(list, 0, R.id.imgDelete);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, listed(list).size());
        // Deleting the invoice removes its invoice, ledger and stock rows together.
        assertEquals("0 0 0", stored("SELECT (SELECT COUNT(*) FROM invoice) || ' ' || (SELECT COUNT(*) FROM ledger) || ' ' || (SELECT COUNT(*) FROM stock)"));
    }

    /** Charges above the first tax row are spread over the items before tax; other kinds count 0; deductions and the round off follow the taxes. */
    @Test
    public void chargeAndTaxRowsFollowTheirCalculationTypesAndTheTotalIsRoundedOff() throws Exception {
        account("SHARMA TRADERS", 3);
        product("CEMENT BAG", 4, 401.5, 350);
        product("PAINT TIN", 4, 1000, 900);
        // Invoice type 5 gives seven rows. Eff_a_d '1' adds a row and '-1' subtracts it, as
        // Discount's -50 shows. Accounts 5 and 6 appear in the ledger as FREIGHT INCOME and TRUCK
        // HIRE.
        server.database().createStatement().execute("INSERT INTO invoicetype (InvoiceId, Inv_Name, IsForSales, AccountId) VALUES (5, 'RULES', 'true', 7);"
                + "INSERT INTO invoiceexp (InvoiceId, SrNo, Exp_Name, Rate, Eff_Type, Eff_a_d, Calc_type, TaxType, AccountId) VALUES"
                + " (5, 1, 'Packing', 100, 'other', '1', 'Fixed', '', 5), (5, 2, 'Insurance', 2, 'other', '1', 'Percentage', '', 5),"
                + " (5, 3, 'Handling', 7, 'other', '1', 'Per Kg', '', 5), (5, 4, 'CGST 9%', 9, 'tax', '1', 'Percentage', 'CGST', 9),"
                + " (5, 5, 'SGST 9%', 9, 'tax', '1', 'Percentage', 'SGST', 10), (5, 6, 'Discount', 50, 'other', '-1', 'Fixed', '', 6),"
                + " (5, 7, 'Round Off', 0, 'other', '1', 'Round Off', '', 6)");
        loginToDemoCompany();
        Home_eCount home = open(Home_eCount.class);
        click(home, R.id.layInvoice);
        Invoice_Page invoice = next(home, Invoice_Page.class);
        ((Spinner) invoice.findViewById(R.id.spnTaxType)).setSelection(2);
        settle();
        click(invoice, R.id.layAccountName);
        pick(invoice, Clients_List.class, "SHARMA TRADERS");
        addItem(invoice, "CEMENT BAG", "3");
        addItem(invoice, "PAINT TIN", "1");
        // The items come to 3 × 401.5 + 1000 = 2204.5. Packing 100 sits above the first tax row,
        // so tax is taken on 2304.5: 9% = 207.405, shown as 207.4. Insurance and Handling show 0.
        // 2304.5 + 414.8 − 50 = 2669.3, so the round off is -0.3.
        assertEquals("[Packing 100, Insurance 0, Handling 0, CGST 9% 207.4, SGST 9% 207.4, Discount -50, Round Off -0.3]",
                charges(invoice).toString());
        assertEquals("2669", text(invoice, R.id.txtTotalAmount));
        click(invoice, R.id.laySave);
        // The discount and the negative round off post as debits to TRUCK HIRE. Packing is
        // credited to FREIGHT INCOME, and SALES takes the bare items, 2204.50.
        assertEquals("TRUCK HIRE Dr 50.00, TRUCK HIRE Dr 0.30, SHARMA TRADERS Dr 2669.00, FREIGHT INCOME Cr 100.00, CGST Cr 207.40,"
                + " SGST Cr 207.40, SALES Cr 2204.50", ledger(13));
        assertEquals("-0.30", stored("SELECT RoundAmt FROM invoice"));
    }

    /**
     * An order of 25 × 400 = 10000 is stored in the invoice and stock tables under Vch_id 16.
     * Editing it adds 5 more under the same number and transaction. Deleting it clears both
     * tables. A challan then saves under Vch_id 15.
     */
    @Test
    public void orderIsSavedEditedUnderItsNumberAndDeletedAndAChallanSaved() throws Exception {
        account("SHARMA TRADERS", 3);
        product("CEMENT BAG", 4, 400, 350);
        loginToDemoCompany();
        Home_eCount home = open(Home_eCount.class);
        click(home, R.id.layOrder);
        Order_Page order = next(home, Order_Page.class);
        click(order, R.id.layAccountName);
        pick(order, Clients_List.class, "SHARMA TRADERS");
        addOrderItem(order, "CEMENT BAG", "25");
        click(order, R.id.laySave);
        Order_Page.SavedDialog saved = shownDialog(Order_Page.SavedDialog.class);
        assertEquals("Sales Order Number:", text(saved, R.id.txtDTitle1));
        assertEquals("1", text(saved, R.id.txtDTitle));
        assertEquals("25.000", stored("SELECT SUM(QtyOut) FROM stock WHERE Vch_id = 16"));

        click(saved, R.id.layExit);
        ActivityController<Order_Page> fresh = started(order, Order_Page.class);
        click(fresh.get(), R.id.imgRight);
        Order_Report_List list = next(fresh.get(), Order_Report_List.class);
        assertTrue(listed(list).toString(), listed(list).get(0).endsWith("Account Name: SHARMA TRADERS | Amount:  | 10000"));
        rowIcon(list, 0, R.id.imgEdit);
        fresh.pause().stop().restart().start().resume();
        settle();
        assertEquals("[CEMENT BAG | 25 | 400 | 10000]", listed(fresh.get(), R.id.listViewItem).toString());
        addOrderItem(fresh.get(), "CEMENT BAG", "5");
        click(fresh.get(), R.id.laySave);
        saved = shownDialog(Order_Page.SavedDialog.class);
        assertEquals("1", text(saved, R.id.txtDTitle));
        // One T_id with 25 + 5 = 30 out: the edit added to the same order.
        assertEquals("1 30.000", stored("SELECT COUNT(DISTINCT T_id) || ' ' || SUM(QtyOut) FROM stock WHERE Vch_id = 16"));

        click(saved, R.id.layExit);
        Order_Page another = next(fresh.get(), Order_Page.class);
        click(another, R.id.imgRight);
        Order_Report_List again = next(another, Order_Report_List.class);
        rowIcon(again, 0, R.id.imgDelete);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, listed(again).size());
        // Orders are kept in the invoice table, so its count drops to 0 too.
        assertEquals("0 0", stored("SELECT (SELECT COUNT(*) FROM invoice) || ' ' || (SELECT COUNT(*) FROM stock)"));

        click(home, R.id.layChallan);
        Order_Page challan = next(home, Order_Page.class);
        click(challan, R.id.layAccountName);
        pick(challan, Clients_List.class, "SHARMA TRADERS");
        addOrderItem(challan, "CEMENT BAG", "8");
        click(challan, R.id.laySave);
        saved = shownDialog(Order_Page.SavedDialog.class);
        assertEquals("Sales Challan Number:", text(saved, R.id.txtDTitle1));
        assertEquals("1", text(saved, R.id.txtDTitle));
        assertEquals("8.000", stored("SELECT SUM(QtyOut) FROM stock WHERE Vch_id = 15"));
    }

    /** Adds an item through the order's item dialog: the product picked from the product list, its quantity, its rate as offered. */
    /** Picks the voucher's two accounts from the lists the screen opens, types the amount and saves. */
    private static void save(BankCash voucher, Class<? extends Activity> acList, String ac, Class<? extends Activity> bcList,
                             String bc, String amount) {
        // Fills the debit-side account first, then the other side, then the amount, and saves
        // last. Nothing is awaited afterwards; callers read the toast or the ledger directly.
        click(voucher, R.id.layAC);
        pick(voucher, acList, ac);
        click(voucher, R.id.layBC);
        pick(voucher, bcList, bc);
        type(voucher, R.id.edAmountBC, amount);
        click(voucher, R.id.laySave);
    }

    /**
     * Unlike addItem, this taps layProductName inside the dialog before the product list opens,
     * and waits for nothing after adding. The list is started from the page, so it is picked
     * through the page.
     */
    private static void addOrderItem(Activity page, String product, String qty) {
        click(page, R.id.layAddItems);
        Dialog item = latestDialog();
        click(item, R.id.layProductName);
        pick(page, Product_List.class, product);
        type(item, R.id.edQty, qty);
        click(item, R.id.layAdd);
    }

    /** Adds an item through the page's item dialog: the product picked from the product list, then its quantity. */
    private static void addItem(Activity page, String product, String qty) {
        // The product list is picked right after the dialog opens, without a tap on a product
        // field. The 500 wait after adding lets the new line count before charges or totals are
        // read.
        click(page, R.id.layAddItems);
        Dialog item = latestDialog();
        pick(page, Product_List.class, product);
        type(item, R.id.edQty, qty);
        click(item, R.id.layAdd);
        settleFor(500);
    }

    /** The charge and tax rows an invoice shows, as "name amount". */
    private static List<String> charges(Activity invoice) {
        // Scans layTax1 to layTax15 by name and keeps only the visible rows. The sales test shows
        // six of them.
        List<String> rows = new ArrayList<>();
        for (int n = 1; n <= 15; n++) {
            View row = invoice.findViewById(id("layTax" + n));
            if (row.getVisibility() == View.VISIBLE) {
                rows.add(text(invoice, id("txtTax" + n)) + " " + text(invoice, id("edTax" + n)));
            }
        }
        return rows;
    }

    private static int id(String name) {
        // Resolves an id from its name at run time, since the numbered rows are built as strings.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static void lookUp(BankCash voucher, String kind, String number) {
        // Selects the entry whose text equals kind. The loop does not stop at a match, and if
        // nothing matches the selection is left unchanged.
        Spinner type = voucher.findViewById(R.id.spType);
        for (int i = 0; i < type.getCount(); i++) {
            if (type.getItemAtPosition(i).equals(kind)) {
                type.setSelection(i);
            }
        }
        // Lets the new selection take effect before the number is typed and added.
        settle();
        type(voucher, R.id.edNumber, number);
        click(voucher, R.id.imgNumberAdd);
    }

    /** The screen {@code from} started last, opened as Android would, with its controller for later returns to it. */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
        // Takes the intent the screen started most recently, asserts that it targets the expected
        // class, and builds that activity from it. setup() carries it through create, start and
        // resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Opens the voucher the transaction dialog of Home offers under this option. */
    private ActivityController<BankCash> voucher(Activity home, int option) {
        // The transaction dialog's row with this id opens a voucher screen of that kind.
        click(home, R.id.layTransaction);
        click(latestDialog(), option);
        return started(home, BankCash.class);
    }

    /** Each row a list shows, its texts joined by " | ". */
    private static List<String> listed(Activity a) {
        return listed(a, R.id.listView);
    }

    /**
     * Each row view is built afresh by the adapter. A list with no adapter yields an empty list.
     */
    private static List<String> listed(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void texts(View v, List<String> out) {
        // Collects, depth first, each visible TextView that has text, EditTexts included. A label
        // such as "Amount: " next to its value "500" gives "Amount:  | 500".
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void rowIcon(Activity a, int row, int icon) {
        // Builds the row's view afresh and clicks the icon in it. This relies on the adapter
        // attaching the icon's listener as it builds the view.
        ListView list = a.findViewById(R.id.listView);
        list.getAdapter().getView(row, null, list).findViewById(icon).performClick();
        // Lets whatever the icon opens or removes finish before the caller reads on.
        settle();
    }

    /** The ledger rows of the vouchers of this kind, as "ACCOUNT Dr|Cr amount", in posting order. */
    private String ledger(int vchId) throws Exception {
        List<String> rows = new ArrayList<>();
        // Sorting by Cr puts the debit rows (Cr 0) first in LedgerId order. The credits then
        // follow by amount, with LedgerId breaking ties.
        try (PreparedStatement st = server.database().prepareStatement("SELECT a.AccountName, l.Dr, l.Cr FROM ledger l"
                + " JOIN account a ON a.AccountId = l.AccountId WHERE l.Vch_id = ? ORDER BY l.Cr, l.LedgerId")) {
            st.setInt(1, vchId);
            try (ResultSet r = st.executeQuery()) {
                while (r.next()) {
                    // A row with a nonzero Dr prints as a debit, any other as a credit. Amounts
                    // appear as getString returns them, for example 500.00.
                    rows.add(r.getString(1) + (r.getDouble(2) != 0 ? " Dr " + r.getString(2) : " Cr " + r.getString(3)));
                }
            }
        }
        // No rows gives "", which is how the delete tests see a voucher gone.
        return String.join(", ", rows);
    }

    /** A product of this tax group (2 GST 5%, 4 GST 18%), as the masters would have saved it. */
    private void product(String name, int taxGroup, double saleRate, double purchaseRate) throws Exception {
        // The sale rate is what a sales invoice offers and the purchase rate what a purchase
        // invoice offers: CEMENT BAG shows 400 on the sales invoice, and its 350 makes 35000 for
        // 100 bags on the purchase invoice.
        try (PreparedStatement st = server.database().prepareStatement("INSERT INTO product (ProductName, TaxGroupId, Sale_rate, Pur_rate)"
                + " VALUES (?, ?, ?, ?)")) {
            st.setString(1, name);
            st.setInt(2, taxGroup);
            st.setDouble(3, saleRate);
            st.setDouble(4, purchaseRate);
            st.executeUpdate();
        }
    }

}
