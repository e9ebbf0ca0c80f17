package com.norvaro.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvaro.payumoney.PayUMoney_Home2;
import com.norvaro.utils.MySession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every screen of the manifest opens, with the session it needs, from the intent the app itself sends
 * for it: the tap on its caller, which puts the caller's extras and settings. Each must open without a
 * crash and show its title first, also while the server answers "" to procedures the replacement does
 * not have. Faults are collected, so one run names every screen that does not open.
 */
public class ScreensTest extends AppTest {

    private final List<String> faults = new ArrayList<>();

    @Test
    public void startAndCompanyScreensOpen() {
        show(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "Transport");
        // MainActivity opens AddCompany with no extras; with no user record yet, AddCompany opens Signup
        show(AddCompany.class, new Intent(), "Companies");
        opened(Signup.class, "Sign up");

        behindLicenceGate();
        AddCompany add = show(AddCompany.class, new Intent(), "Companies");
        tap(add, R.id.layLicense, LicenseActivity.class, "Licence");
        tap(add, R.id.crdAddYourCompany, LicenseActivity.class, "Licence");
        tap(add, R.id.layContact, ContactUs.class, "Contact us");
        // LicenseActivity.payNow hands on the plan tapped; plans come from the licence server's refusing stand-in
        TempData.mapProduct = new HashMap<>();
        TempData.mapProduct.put(LicenseActivity.Key_VersionName, "Gold");
        show(PayUMoney_Home2.class, new Intent(), "Plan: Gold");
        show(Lock_Activity.class, new Intent(), "Unlock the app with your screen lock"); // nothing starts it

        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        show(AddCompany.class, new Intent(), "Companies");
        opened(NoIntrnet.class, "No internet connection");
        allOpened();
    }

    @Test
    public void homeAndTheScreensItLeadsToOpen() throws Exception {
        // LRs of this company need a center, and its user has none: LREntry_Main lets him pick one
        server.database().createStatement().execute("UPDATE vousetup SET CenterRequired = 'True' WHERE Vch_id = 19;"
                + "UPDATE users SET CenterId = NULL");
        Home home = loginToDemoCompany();
        check(home, "Transport");
        tap(home, R.id.layHeadOffice, BranchList.class, "Branch");
        tap(home, R.id.layYear, YearList.class, "Year");
        tap(home, R.id.imgBarcode, BarcodeScaner.class, "Barcode Scanner");
        type(home, R.id.edSearchLR, "1");
        tap(home, R.id.imgSearch, LRTrack.class, "LR Track");

        LREntry_Main lr = tap(home, R.id.layLREntry, LREntry_Main.class, "Add LR Booking");
        tap(lr, R.id.layConsigner, Clients_List.class, "Party");
        tap(lr, R.id.layFromCity, City_List.class, "City");
        tap(lr, R.id.layVehicleNo, TruckList.class, "Truck");
        tap(lr, R.id.layCenter, CenterList.class, "Center");
        tap(lr, R.id.layPacking, Packaging_List.class, "Packaging");

        Memo memo = tap(home, R.id.layMemo, Memo.class, "Add Memo/LHC");
        tap(memo, R.id.layGetLR, LRMemoList.class, "Memo LR List");
        tap(memo, R.id.layAgent, Agent_List.class, "Agent");
        tap(memo, R.id.layDriver, Driver_List.class, "Driver");

        LR_Delivery delivery = tap(home, R.id.layDelivery, LR_Delivery.class, "Add Delivery Of LR");
        tap(delivery, R.id.layLabour, Labour_List.class, "Labour");
        tapInDialog(delivery, R.id.img, R.id.laySign, Sign_Activity.class, "Write Sign");
        tapInDialog(delivery, R.id.img, R.id.layGallery, PickImageActivity.class, "Opening image picker…");

        tap(home, R.id.layFullLoad, FullLoadMain.class, "Add Full Load");
        Summery summary = tap(home, R.id.laySummeryReport, Summery.class, "Summery Report");
        tap(summary, R.id.layLRBooking, Summery_Zoom.class, "Summery Zoom"); // All Branch: the zoom

        // the voucher dialog's six types: BankCash with T 0..5, DB "", CL "1"
        int[] types = {R.id.layBankPayment, R.id.layBankReceipt, R.id.layCashPayment, R.id.layCashReceipt,
                R.id.layContra, R.id.layGeneral};
        BankCash bankPayment = null;
        for (int t = 0; t < types.length; t++) {
            BankCash voucher = tapInDialog(home, R.id.layTransaction, types[t], BankCash.class, "Transaction");
            if (voucher != null && ((Spinner) voucher.findViewById(R.id.spBankCashType)).getSelectedItemPosition() != t) {
                faults.add("BankCash opened with T " + t + " shows another voucher type");
            }
            bankPayment = t == 0 ? voucher : bankPayment;
        }
        tap(bankPayment, R.id.imgRight, BankCash_Report_List.class, "Transaction List");
        tap(bankPayment, R.id.layAC, BankCash_List.class, "Bank");
        Clients_List parties = tap(bankPayment, R.id.layBC, Clients_List.class, "Party");
        SaveAccount account = tap(parties, R.id.fabAdd, SaveAccount.class, "Save Account");
        pickGroup(account, "Sundry Creditors");
        City_List cities = tap(account, R.id.laySelectCity, City_List.class, "City");
        tapInDialog(cities, R.id.fabAdd, R.id.layState, StateList.class, "State");

        tapInDialog(home, R.id.layFund, R.id.layFundReceived, FundRecieved_List.class, "Fund Received");
        BankCash fund = tapInDialog(home, R.id.layFund, R.id.layFundTransaction, BankCash.class, "Transaction");
        tap(fund, R.id.layBC, BranchAccount_List.class, "Branch Account");
        allOpened();
    }

    @Test
    public void drawerPagesAndTheSecondDashboardOpen() {
        Home home = loginToDemoCompany();
        ACLedger ledger = drawer(home, "Account Ledger", ACLedger.class, "Account Ledger");
        drawer(home, "Cash Book", ACLedger.class, "Cash Book");
        drawer(home, "Bank Book", ACLedger.class, "Bank Book");
        drawer(home, "Outstanding Receivable", Receivable.class, "Receivable");
        drawer(home, "Outstanding Payable", Payable.class, "Payable");
        drawer(home, "Accounts", Clients_List.class, "Party");
        drawer(home, "Trucks", TruckList.class, "Truck");
        drawer(home, "Drivers", Driver_List.class, "Driver");
        drawer(home, "Cities", City_List.class, "City");
        drawer(home, "Products", Product_List.class, "Product");
        drawer(home, "Company Profile", CompanyProfile.class, "Company Profile");
        drawer(home, "LR/Booking Register", Report_Activity.class, "LR/Booking Register Report");
        // a ledger row (accounts come from Masters' procedure) opens Zooming with its ID and NM;
        // Zooming's print opens PrintView_Activity with the print data set
        Activity zoom = show(Zooming.class, new Intent(ledger, Zooming.class).putExtra("ID", "1").putExtra("NM", "CASH"), "Ledger");
        TempData.setPrintData("1", "bankpayment", "bankpayment", "1");
        show(PrintView_Activity.class, new Intent(zoom, PrintView_Activity.class), "Print View");

        Home_eCount eCount = show(Home_eCount.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "eCount");
        tap(eCount, R.id.layStockStatement, ProductLedger.class, "Product Ladger");
        tap(eCount, R.id.layPurchaseInvoice, Invoice_Page.class, "Purchase Invoice");
        tap(eCount, R.id.layChallan, Order_Page.class, "Sales Challan");
        Invoice_Page invoice = tap(eCount, R.id.layInvoice, Invoice_Page.class, "Sales Invoice");
        tap(invoice, R.id.imgRight, Invoice_Report_List.class, "Sales Invoice List");
        tap(invoice, R.id.layTransporterName, Transporter_list_ecount.class, "Transporter");
        tapInDialog(invoice, R.id.layAddItems, R.id.layProductName, Product_List.class, "Product");
        Order_Page order = tap(eCount, R.id.layOrder, Order_Page.class, "Sales Order");
        tap(order, R.id.imgRight, Order_Report_List.class, "Sales Order List");
        allOpened();
    }

    /**
     * Opens Account_Group_List from SaveAccount's group row, picks group there and hands its result
     * back as Android would: SaveAccount (request code 2) must show the group. The groups are those
     * stored, in the session cache that SaveAccount and the picker fill from sqlspA_MyQuery accgroup.
     */
    private void pickGroup(SaveAccount account, String group) throws Exception {
        JSONArray rows = new JSONArray();
        try (ResultSet rs = server.database().createStatement().executeQuery("SELECT * FROM accgroup")) {
            while (rs.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
                }
                rows.put(row);
            }
        }
        MySession.setGroupAccount(ctx, new JSONObject().put("ECOUNT", rows).toString());
        Account_Group_List groups = tap(account, R.id.laySelectGroup, Account_Group_List.class, "Account Group");
        if (groups == null) {
            return;
        }
        for (int i = 0; i < rows.length(); i++) { // listed in the cache's order
            if (rows.getJSONObject(i).getString(Account_Group_List.Key_AccGroupName).equals(group)) {
                shadowOf((ListView) groups.findViewById(R.id.listView)).performItemClick(i);
            }
        }
        shadowOf(account).receiveResult(groups.getIntent(), shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        if (!group.equals(((TextView) account.findViewById(R.id.txtSelectGroup)).getText().toString())) {
            faults.add("SaveAccount does not show the group picked on Account_Group_List: " + group);
        }
    }

    /** Taps view id on from and opens the screen the tap started; null if from did not open. */
    private <T extends Activity> T tap(Activity from, int id, Class<T> screen, String title) {
        if (from == null) {
            return null;
        }
        try {
            from.findViewById(id).performClick();
        } catch (Throwable t) {
            return fault(screen, t);
        }
        return opened(screen, title);
    }

    /** Taps opener on from, then id in the dialog that opened, and opens the screen started. */
    private <T extends Activity> T tapInDialog(Activity from, int opener, int id, Class<T> screen, String title) {
        if (from == null) {
            return null;
        }
        try {
            click(from, opener);
            Dialog d = latestDialog();
            d.findViewById(id).performClick();
        } catch (Throwable t) {
            return fault(screen, t);
        }
        return opened(screen, title);
    }

    /** Taps the drawer's row with this header on home and opens the screen it started. */
    private <T extends Activity> T drawer(Home home, String header, Class<T> screen, String title) {
        try {
            clickMenuRow(home, header);
        } catch (Throwable t) {
            return fault(screen, t);
        }
        return opened(screen, title);
    }

    /** Opens, as Android would, the screen started last. */
    private <T extends Activity> T opened(Class<T> screen, String title) {
        settle();
        Intent started = null;
        for (Intent i; (i = shadowOf((Application) ctx).getNextStartedActivity()) != null; ) {
            started = i;
        }
        return show(screen, started, title);
    }

    private <T extends Activity> T show(Class<T> screen, Intent intent, String title) {
        try {
            assertNotNull("nothing started " + screen.getSimpleName(), intent);
            if (intent.getComponent() == null) {
                intent.setClass(ctx, screen);
            }
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            T a = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the screens' 200 ms delayed starts
            check(a, title);
            return a;
        } catch (Throwable t) {
            return fault(screen, t);
        }
    }

    private void check(Activity a, String title) {
        String text = screen(a);
        if (!text.startsWith(title + "\n")) {
            faults.add(a.getClass().getSimpleName() + " does not show " + title + " first:\n" + text);
        }
    }

    private <T> T fault(Class<?> screen, Throwable t) {
        StringBuilder b = new StringBuilder(screen.getSimpleName() + ": " + t);
        for (Throwable c = t; c != null; c = c.getCause()) {
            for (StackTraceElement e : c.getStackTrace()) {
                if (e.getClassName().startsWith("com.norvaro")) {
                    b.append("\n  at ").append(e);
                    break;
                }
            }
        }
        faults.add(b.toString());
        return null;
    }

    private void allOpened() {
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }
}
