/*
 * Books, moves, delivers and tracks consignments (LRs) and full loads through the app's screens
 * against the test server. The postings of each document are read back from its ledger. network()
 * delays background tasks the way a device would, and waitForScreen() runs the main looper until
 * those tasks and the screens' delayed steps are done; almost every step calls it after a tap.
 * Pickers are chained through next(), pickRow() and handBack(), and each one has to be handed back
 * before the calling screen sees its choice. Some LRs are stored straight through the server call
 * (storeLr) when the booking screen itself is not under test.
 */
package com.norvaro.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.ImageZoom_Dialog;
import com.norvaro.utils.MyImagePicker;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;


import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Jobs D1-D6: LR booking and track, memo, delivery, full load, barcode; and the counts made from them. */
public class LoadsTest extends AppTest {

    @Test
    public void bookedLrWithTwoItemsShowsInItsTrack() throws Exception {
        Home home = loginToDemoCompany();
        network();
        bookLr(home, "To Pay");
        // The saved dialog's title carries the new LR number, 1 for the first booking.
        assertEquals("1", text(shownDialog(LREntry_Main.SavedDialog.class), R.id.txtDTitle));
        // Item lines come from bookLr: BAG with 5 articles and BOX with 3, so 2 items, 8 articles
        // and 100 weight in all, since BOX has no weight.
        assertShows(track(home, "1"), "Status: Booked", "RAJ TRADERS", "MUMBAI", "SHAH AGENCIES", "PUNE", "To Pay", "1500.00",
                "BAG - Gunny bag", "Article: 5", "BOX - Corrugated box", "Item: 2", "Article: 8", "Weight: 100", "HEAD OFFICE", "admin");
        // Freight of 1500 is BAG 100 weight × 10 = 1000, plus BOX 3 × 150 = 450, plus charge 50. A
        // To Pay LR debits the consignee and credits freight income.
        assertEquals("LR No. 1 To Pay: SHAH AGENCIES Dr 1500.00, FREIGHT INCOME Cr 1500.00", books(19, 1));
        // count() opens Home afresh, so the day's tile count is read after the booking.
        assertEquals("1", count(R.id.txtLRCount));
        click(home, R.id.laySummeryReport);
        Summery summery = next(home, Summery.class);
        waitForScreen();
        // Count, total and To Pay count are joined into one string; the total is shown with the
        // rupee sign and grouping.
        assertEquals("1 ₹1,500 1", text(summery, R.id.txtLRBookinCount) + " " + text(summery, R.id.txtLRBookingTotal) + " "
                + text(summery, R.id.txtToPay));
    }

    @Test
    public void lrOpenedFromItsRegisterIsEditedAndViewed() throws Exception {
        Home home = loginToDemoCompany();
        network();
        LREntry_Main lr = bookLr(home, "To Pay");
        click(shownDialog(LREntry_Main.SavedDialog.class), R.id.layExit);
        // Exiting the saved dialog opens a new blank entry screen, and the register is reached
        // from that screen.
        LREntry_Main fresh = next(lr, LREntry_Main.class);
        // The LR is moved three days out of today's range, so the register only lists it once its
        // dates are widened by the same days.
        int days = shiftLrDate();
        LREntry_Main edit = fromRegister(fresh, LREntry_Main.class, R.id.layEdit, days);
        // The shifted date is read back from the database, so the assertions match whatever day
        // the shift produced.
        String date = stored("SELECT FORMATDATETIME(LrDate, 'dd-MM-yyyy') FROM lr");
        assertShows(edit, "Edit LR Booking", date, "RAJ TRADERS", "SHAH AGENCIES", "PUNE", "Gunny bag", "Corrugated box");
        // The adapter holds the three pages in order: route at 0, material at 1, charges at 2.
        Material_Fragment goods = (Material_Fragment) edit.lrEntry_fragment_adapter.Fragment_Array.get(1);
        assertEquals("25000", goods.edTotalValues.getText().toString());
        Charges_Fragment charges = (Charges_Fragment) edit.lrEntry_fragment_adapter.Fragment_Array.get(2);
        assertEquals("1500", charges.edSubTotal.getText().toString());
        charges.edCharge1.setText("80");
        waitForScreen();
        click(edit, R.id.laySave);
        waitForScreen();
        // 1530 is the earlier 1500 with charge 1 raised from 50 to 80. Number, date, value and
        // both item rows are expected to survive the edit.
        assertEquals("1 " + date + " 1530 25000 2", stored("SELECT LrNo || ' ' || FORMATDATETIME(LrDate, 'dd-MM-yyyy') || ' '"
                + " || CAST(TotalFreight AS INT) || ' ' || CAST(LrValue AS INT) || ' ' || (SELECT COUNT(*) FROM lritem) FROM lr"));
        // The edit replaces the LR's ledger rows with the new amount rather than adding more.
        assertEquals("LR No. 1 To Pay: SHAH AGENCIES Dr 1530.00, FREIGHT INCOME Cr 1530.00", books(19, 1));

        LREntry_Main view = fromRegister(fresh, LREntry_Main.class, R.id.layView, days);
        assertShows(view, "View LR Booking", date, "LR No.: 1", "RAJ TRADERS", "80");
        // View mode hides the bottom bar, so nothing can be saved from it.
        assertEquals(View.GONE, view.findViewById(R.id.layBottom).getVisibility());

        // a second register (today's, without the LR) leaves the first one's rows to it
        fresh.findViewById(R.id.imgRight).performClick();
        Report_Activity register = next(fresh, Report_Activity.class);
        waitForScreen();
        // Negative days move the start date back and positive ones move the end date ahead, so
        // either way the range covers the shifted LR.
        pickDate(register, days < 0 ? R.id.layStartDate : R.id.layEndDate, days);
        click(register, R.id.layGo);
        waitForScreen();
        view.findViewById(R.id.imgRight).performClick();
        Report_Activity today = next(view, Report_Activity.class);
        waitForScreen();
        // The second register keeps today's default range, so the shifted LR is not in it.
        assertEquals(0, ((ListView) today.findViewById(R.id.listView)).getAdapter().getCount());
        // The first register must still list the LR after the second one has loaded.
        shadowOf((ListView) register.findViewById(R.id.listView)).performItemClick(0);
        click(shownDialog(Report_Activity.AddEditDialog.class), R.id.layView);
        LREntry_Main again = next(register, LREntry_Main.class);
        waitForScreen();
        assertShows(again, "View LR Booking", "LR No.: 1");
    }

    @Test
    public void memoCarriesTheLrAndThenItIsDelivered() throws Exception {
        Home home = loginToDemoCompany();
        network();
        bookLr(home, "To Pay");

        click(home, R.id.layMemo);
        Memo memo = next(home, Memo.class);
        // The memo screen is opened before the shift, so its list of recent LRs is loaded while
        // the LR is still dated today.
        waitForScreen();
        // an LR of three days ago (ahead, at the year's start) is not among those of the last two days until the dates take it in
        int days = shiftLrDate();
        click(memo, R.id.layGetLR);
        LRMemoList offered = next(memo, LRMemoList.class);
        waitForScreen();
        // Before the dates are widened the LR list is empty.
        assertEquals(0, ((ListView) offered.findViewById(R.id.listView)).getAdapter().getCount());
        pickDate(offered, days < 0 ? R.id.layStartDate : R.id.layEndDate, days);
        click(offered, R.id.layGo);
        pickRow(offered, "SHAH AGENCIES");
        click(offered, R.id.layOk);
        // The LR list finished without a picker hand-back, so the memo screen is brought back
        // through restart, start and resume to take in the chosen LR.
        back(memo);
        click(memo, R.id.layToBranch);
        pickFrom(memo, BranchList.class, "PUNE BRANCH");
        click(memo, R.id.layCashBank);
        pickFrom(memo, BankCash_List.class, "CASH");
        type(memo, R.id.edHire, "5000");
        type(memo, R.id.edAdvanced, "1500");
        // The balance is hire minus advance: 5000 − 1500 = 3500.
        assertShows(memo, "Balance: 3500", "1500");
        click(memo, R.id.laySave);
        waitForScreen();
        assertEquals("1", text(shownDialog(Memo.SavedDialog.class), R.id.txtDTitle));
        long memoId = Long.parseLong(stored("SELECT T_id FROM memo"));
        // The memo's hire is posted in full: truck hire is debited and the cash account credited.
        assertEquals("Memo No. 1 truck hire: TRUCK HIRE Dr 5000.00, CASH Cr 5000.00", books(20, memoId));
        // Saving the memo moves the LR's tracked status from Booked to Dispatched.
        assertShows(track(home, "1"), "Status: Dispatched", "Memo");
        click(shownDialog(Memo.SavedDialog.class), R.id.layExit);
        Memo viewed = fromRegister(next(memo, Memo.class), Memo.class, R.id.layView);
        assertShows(viewed, "View Memo/LHC", "PUNE BRANCH", "SHAH AGENCIES", "CASH", "5000", "Balance: 3500");

        click(home, R.id.layDelivery);
        LR_Delivery delivery = next(home, LR_Delivery.class);
        waitForScreen();
        type(delivery, R.id.edLRNumber, "1");
        click(delivery, R.id.imgLRAdd);
        waitForScreen();
        // Looking up LR 1 fills the consignee and shows the three delivery charge labels.
        assertShows(delivery, "SHAH AGENCIES", "Hamali:-", "Demurrage:-", "Other:-");
        type(delivery, R.id.edCharge1, "20");
        type(delivery, R.id.edCharge2, "30");
        type(delivery, R.id.edCharge3, "40");
        click(delivery, R.id.layAccount);
        pickFrom(delivery, BankCash_List.class, "CASH");
        // The delivery freight is the LR's 1500 plus the charges 20 + 30 + 40 = 90, giving 1590.
        assertShows(delivery, "1590");
        click(delivery, R.id.img);
        click(shownDialog(ImagePickDialog.class), R.id.laySign);
        Sign_Activity sign = next(delivery, Sign_Activity.class);
        click(sign, R.id.layDone);
        // The sign screen's result is delivered back to the delivery screen as Android would
        // deliver it.
        handBack(delivery, sign);
        click(delivery, R.id.laySave);
        waitForScreen();
        // The signature is stored as an image, and its path under /Images/ is saved on the
        // delivery row.
        assertTrue(stored("SELECT ImagePath FROM delivery").startsWith("/Images/"));
        assertEquals("1", text(shownDialog(LR_Delivery.SavedDialog.class), R.id.txtDTitle));
        assertEquals("20.00 30.00 40.00 1590.00", stored("SELECT DelOtherCharge1 || ' ' || DelOtherCharge2 || ' ' || DelOtherCharge3"
                + " || ' ' || DeliveryFreight FROM delivery"));
        long deliveryId = Long.parseLong(stored("SELECT T_id FROM delivery"));
        // Cash takes the whole 1590; the consignee's 1500 from the LR is cleared, and only the 90
        // of extra charges goes to freight income.
        assertEquals("Delivery No. 1: CASH Dr 1590.00, SHAH AGENCIES Cr 1500.00, FREIGHT INCOME Cr 90.00", books(22, deliveryId));
        assertShows(track(home, "1"), "Status: Delivered", "Cash", "1590.00");
        click(shownDialog(LR_Delivery.SavedDialog.class), R.id.layExit);
        LR_Delivery delivered = fromRegister(next(delivery, LR_Delivery.class), LR_Delivery.class, R.id.layView);
        assertShows(delivered, "View Delivery Of LR", "SHAH AGENCIES", "40", "1590", "CASH");
        assertEquals("1", count(R.id.txtDeliveryCount));
        click(home, R.id.laySummeryReport);
        Summery summery = next(home, Summery.class);
        waitForScreen();
        // The truck hire on the summary is the memo's 5000.
        assertEquals("1 ₹1,590 ₹5,000", text(summery, R.id.txtDeliveryCount) + " " + text(summery, R.id.txtDeliveryTotal) + " "
                + text(summery, R.id.txtTruckHire));
    }

    @Test
    public void fullLoadIsSavedWithItsFiguresAndReopened() throws Exception {
        Home home = loginToDemoCompany();
        network();
        party("RAJ TRADERS");
        // A transporter account for the full load's carrier, which has no fixture of its own.
        server.database().createStatement().execute("INSERT INTO account (AccountName, AccGroupId, AccountType, CityId)"
                + " VALUES ('ROADWAYS CARRIERS', 4, 'Transpoter', 1)");
        click(home, R.id.layFullLoad);
        FullLoadMain load = next(home, FullLoadMain.class);
        waitForScreen();
        FullLoad_Booking_Fragment booking = (FullLoad_Booking_Fragment) load.fullload_fragment_adapter.Fragment_Array.get(0);
        booking.layConsiger.performClick();
        pickFrom(load, Clients_List.class, "RAJ TRADERS");
        booking.layToCity.performClick();
        pickFrom(load, City_List.class, "PUNE");
        booking.layTransporter.performClick();
        pickFrom(load, Agent_List.class, "ROADWAYS CARRIERS");
        select(booking.spnFreightBy, "Paid");
        // The 40 articles are used only when freight is charged on articles.
        booking.edArtQty.setText("40");

        // the party's freight by weight, articles or a fixed amount, with hamali and detention; the shortage when a weight is left
        click(load, R.id.layRate);
        FullLoad_Rate_Fragment rate = (FullLoad_Rate_Fragment) load.fullload_fragment_adapter.Fragment_Array.get(1);
        rate.edPartyLoadingWeight.setText("12");
        // Each weight field recalculates when it loses focus, so focus is taken away after each
        // one is typed.
        leave(rate.edPartyLoadingWeight);
        rate.edPartyUnLoadingWeight.setText("11.5");
        leave(rate.edPartyUnLoadingWeight);
        rate.edPartyRate.setText("1500");
        rate.edPartyHamali.setText("200");
        rate.edPartyDetention.setText("300");
        rate.edTransporterRate.setText("1400");
        waitForScreen();
        // Shortage is 12 − 11.5 = 0.5. Party total is 12 × 1500 + 200 hamali + 300 detention =
        // 18500. Transporter weight copies the party's 12, and 12 × 1400 gives 16800.
        assertEquals("0.5 18500 12 16800", rate.edShortage.getText() + " " + rate.edPartyTotal.getText() + " "
                + rate.edTransporterLoadingWeight.getText() + " " + rate.edTransporterTotal.getText());
        select(rate.spnPartyFreightOn, "Article");
        waitForScreen();
        // On articles the total is 40 × 1500 + 500 = 60500.
        assertEquals("60500", rate.edPartyTotal.getText().toString());
        select(rate.spnPartyFreightOn, "Fix");
        waitForScreen();
        // A fixed freight is the rate itself: 1500 + 500 = 2000.
        assertEquals("2000", rate.edPartyTotal.getText().toString());
        select(rate.spnPartyFreightOn, "Weight");
        rate.edPartyRate.setText("123456.79");
        waitForScreen();
        // 12 × 123456.79 = 1481481.48 exactly, and adding 500 gives 1481981.48; the large rate
        // checks that paise are kept.
        assertEquals("1481981.48 1481481.48", rate.edPartyTotal.getText() + " " + rate.getFreight());
        // The rate goes back to 1500, so the saved figures match the first calculation.
        rate.edPartyRate.setText("1500");

        click(load, R.id.layAdvance);
        FullLoad_Advance_Fragment advance = (FullLoad_Advance_Fragment) load.fullload_fragment_adapter.Fragment_Array.get(2);
        advance.edDieselAmount.setText("2000");
        click(load, R.id.laySave);
        waitForScreen();
        assertEquals("1", text(shownDialog(FullLoadMain.SavedDialog.class), R.id.txtDTitle));
        long id = Long.parseLong(stored("SELECT T_id FROM fullload"));
        // Freight 18000 is stored apart from the 18500 subtotal that includes hamali and
        // detention.
        assertEquals("18000 18500 16800 0.5 2000", stored("SELECT CAST(Freight AS INT) || ' ' || CAST(SubTotal AS INT) || ' '"
                + " || CAST(TransFreight AS INT) || ' ' || CAST(TShortage AS DECIMAL(9, 1)) || ' ' || CAST(DieselAmount AS INT) FROM fullload"));
        // The full load posts the party's freight and the transporter's hire together under one
        // document.
        assertEquals("Full load No. 1: RAJ TRADERS Dr 18500.00, FREIGHT INCOME Cr 18500.00, TRUCK HIRE Dr 16800.00,"
                + " ROADWAYS CARRIERS Cr 16800.00", books(46, id));

        click(shownDialog(FullLoadMain.SavedDialog.class), R.id.layExit);
        FullLoadMain fresh = next(load, FullLoadMain.class);
        FullLoadMain edit = fromRegister(fresh, FullLoadMain.class, R.id.layEdit);
        // the new full load under it still sends its own figures
        FullLoad_Rate_Fragment own = (FullLoad_Rate_Fragment) fresh.fullload_fragment_adapter.Fragment_Array.get(1);
        // The fresh screen must read its own rate page, not the one just opened for edit.
        assertEquals(own.edPartyTotal.getText().toString(), fresh.getDataFromEditText("SubTotal"));
        assertShows(edit, "Edit Full Load", "RAJ TRADERS", "PUNE", "ROADWAYS CARRIERS");
        FullLoad_Rate_Fragment reopened = (FullLoad_Rate_Fragment) edit.fullload_fragment_adapter.Fragment_Array.get(1);
        FullLoad_Advance_Fragment advanced = (FullLoad_Advance_Fragment) edit.fullload_fragment_adapter.Fragment_Array.get(2);
        // Reopening restores the computed figures, not only the typed ones.
        assertEquals("18500 0.5 2000", reopened.edPartyTotal.getText() + " " + reopened.edShortage.getText() + " "
                + advanced.edDieselAmount.getText());
        assertEquals("1", count(R.id.txtFullLoadCount));
    }

    /** Without the freight-on choice the company's own formula fills a field, to the paisa. */
    @Test
    public void fullLoadFieldFollowsTheCompanysFormula() throws Exception {
        try (Statement st = server.database().createStatement()) {
            // Turning off the freight-on choice for this voucher lets the formula row inserted
            // next fill SubTotal.
            st.execute("UPDATE vousetup SET FreightOnReq = 'False' WHERE Vch_id = 46");
            // The formula multiplies total weight by party rate and adds OtherCharge1.
            st.execute("INSERT INTO ufo (PageName, SrNo, FieldName, FieldTitle, Position, PreEquation)"
                    + " VALUES ('materialbooking', 1, 'SubTotal', 'Total', 'Only Equation', '#TotalWeight@*#PartyRate@+#OtherCharge1@')");
        }
        Home home = loginToDemoCompany();
        network();
        click(home, R.id.layFullLoad);
        FullLoadMain load = next(home, FullLoadMain.class);
        waitForScreen();
        click(load, R.id.layRate);
        FullLoad_Rate_Fragment rate = (FullLoad_Rate_Fragment) load.fullload_fragment_adapter.Fragment_Array.get(1);
        rate.edPartyLoadingWeight.setText("12");
        rate.edPartyRate.setText("123456.79");
        rate.edPartyHamali.setText("200");
        waitForScreen();
        // 12 × 123456.79 + 200 = 1481681.48, so the typed hamali of 200 is what the formula takes
        // as OtherCharge1.
        assertEquals("1481681.48", rate.edPartyTotal.getText().toString());
    }

    @Test
    public void lrWithoutItsConsigneeIsRefused() throws Exception {
        Home home = loginToDemoCompany();
        network();
        party("RAJ TRADERS");
        click(home, R.id.layLREntry);
        LREntry_Main lr = next(home, LREntry_Main.class);
        waitForScreen();
        Rout_Fragment route = (Rout_Fragment) lr.lrEntry_fragment_adapter.Fragment_Array.get(0);
        route.layToCity.performClick();
        pickFrom(lr, City_List.class, "PUNE");
        route.layConsigner.performClick();
        pickFrom(lr, Clients_List.class, "RAJ TRADERS");
        click(lr, R.id.layCharges);
        click(lr, R.id.laySave);
        waitForScreen();
        assertEquals("Please Select Consignee Account", ShadowToast.getTextOfLatestToast());
        // A refused save sends the pager back to the route page, where the consignee is picked.
        assertEquals(0, lr.viewpager.getCurrentItem());
        // Nothing is stored when validation fails.
        assertEquals("0", stored("SELECT COUNT(*) FROM lr"));
    }

    /** GST on freight above the threshold: the LR type's rate where its tax group has one, else the general rate; none below. */
    @Test
    public void gstFollowsTheLrTypeAndTheThreshold() throws Exception {
        try (Statement st = server.database().createStatement()) {
            // Automatic tax must be on in the setup for any GST to appear.
            st.execute("UPDATE setup SET AutoSTCalculate = 'True'");
            st.execute("INSERT INTO lrtype (LrType, TaxGroupId) VALUES ('EXPRESS', 4)");
        }
        Home home = loginToDemoCompany();
        network();
        LREntry_Main lr = bookLr(home, "To Pay");
        Charges_Fragment charges = (Charges_Fragment) lr.lrEntry_fragment_adapter.Fragment_Array.get(2);
        // 5% of the 1500 freight is 75, making 1575, and the transporter pays it.
        assertEquals("Transporter 75 1575", charges.spnGSTBy.getSelectedItem() + " " + charges.edGST.getText() + " "
                + charges.txtTotalAmount.getText());
        // The 75 is split evenly between CGST and SGST, 37.50 each.
        assertEquals("75.00 37.50 37.50 5.00 1575.00", stored("SELECT STAmount || ' ' || CGST || ' ' || SGST || ' ' || STPer"
                + " || ' ' || TotalFreight FROM lr"));

        click(shownDialog(LREntry_Main.SavedDialog.class), R.id.layExit);
        LREntry_Main edit = fromRegister(next(lr, LREntry_Main.class), LREntry_Main.class, R.id.layEdit);
        Rout_Fragment route = (Rout_Fragment) edit.lrEntry_fragment_adapter.Fragment_Array.get(0);
        charges = (Charges_Fragment) edit.lrEntry_fragment_adapter.Fragment_Array.get(2);
        select(route.spnLRType, "EXPRESS");
        waitForScreen();
        // EXPRESS's tax group gives 18%: 1500 × 0.18 = 270, so 1770.
        assertEquals("270 1770", charges.edGST.getText() + " " + charges.txtTotalAmount.getText());
        assertEquals(View.VISIBLE, charges.txtSGSTCGST.getVisibility());
        select(charges.spnGSTType, "IGST");
        waitForScreen();
        // With IGST the split line is hidden, and the whole 270 is saved under IGST.
        assertEquals(View.GONE, charges.txtSGSTCGST.getVisibility());
        click(edit, R.id.laySave);
        waitForScreen();
        assertEquals("270.00 0.00 270.00 18.00 1770.00", stored("SELECT STAmount || ' ' || CGST || ' ' || IGST || ' ' || STPer"
                + " || ' ' || TotalFreight FROM lr"));
        // The tax is credited to its own IGST account, apart from freight income.
        assertEquals("LR No. 1 To Pay: SHAH AGENCIES Dr 1770.00, FREIGHT INCOME Cr 1500.00, IGST Cr 270.00", books(19, 1));

        Material_Fragment goods = (Material_Fragment) edit.lrEntry_fragment_adapter.Fragment_Array.get(1);
        // Row 0's view is built straight from the adapter to reach its delete control.
        goods.listViewItem.getAdapter().getView(0, null, goods.listViewItem).findViewById(R.id.layDelete).performClick();
        waitForScreen();
        // Deleting BAG's 1000 leaves 450 + 50 = 500, which is below the threshold, so no one pays
        // GST.
        assertEquals("500 N/A 0 500", charges.edSubTotal.getText() + " " + charges.spnGSTBy.getSelectedItem() + " "
                + charges.edGST.getText() + " " + charges.txtTotalAmount.getText());
    }

    @Test
    public void lrOnAMemoIsNotDeletedFromItsRegisterButAFreeOneIs() throws Exception {
        Home home = loginToDemoCompany();
        network();
        // Two LRs: the first is put on a memo, and the second stays free.
        long carried = storeLr("Paid"), free = storeLr("TBB");
        List<String> memo = new ArrayList<>();
        for (String[] f : new String[][]{{"LrId ", "" + carried}, {"MainBID", "1"}, {"BID", "2"}, {"Fyrid", MySession.getFyrid(ctx)},
                {"MemoNo", "0"}, {"MemoDate", ConvertDate.getDateToYMD(new Date())}, {"Rent", "3000"}, {"UID", "1"}}) {
            memo.add(OB.SetData(f[0], f[1]));
        }
        // The server answers with the new memo's id as text, and it must be positive.
        assertTrue(Long.parseLong(GetDataFromSVC.GetData(ctx, "ES", memo.toString(), "storetrSaveAMemo").trim()) > 0);
        click(home, R.id.layLREntry);
        LREntry_Main lr = next(home, LREntry_Main.class);
        waitForScreen();
        lr.findViewById(R.id.imgRight).performClick();
        Report_Activity register = next(lr, Report_Activity.class);
        waitForScreen();
        // The test expects row 0 to be the carried LR and row 1 the free one.
        delete(register, 0);
        assertEquals("Can't be delete, this is used some where else.", ShadowToast.getTextOfLatestToast());
        delete(register, 1);
        assertEquals("Delete Successfully", ShadowToast.getTextOfLatestToast());
        // Only the carried LR's id is left in the LR table.
        assertEquals("" + carried, stored("SELECT LISTAGG(T_id) FROM lr"));
        // Deleting the free LR also removes its ledger rows.
        assertEquals("0", stored("SELECT COUNT(*) FROM ledger WHERE Vch_id = 19 AND T_id = " + free));
    }

    @Test
    public void barcodeScannedOnHomeOpensItsLrInTrack() throws Exception {
        Home home = loginToDemoCompany();
        network();
        long tid = storeLr("Paid");
        click(home, R.id.imgBarcode);
        BarcodeScaner scanner = next(home, BarcodeScaner.class);
        Barcode seen = new Barcode(); // what the camera reader hands its host
        // The raw value is built from the stored LR's T_id with a suffix, the value the home
        // screen is expected to resolve to that LR.
        seen.rawValue = tid + "-1";
        seen.displayValue = seen.rawValue;
        scanner.onScanned(seen);
        // The scanner finishes with its result, which home turns into a track search.
        handBack(home, scanner);
        LRTrack track = next(home, LRTrack.class);
        waitForScreen();
        assertShows(track, "Booking ID: " + tid, "RAJ TRADERS", "Paid", "500.00");
    }

    @Test
    public void imageAttachedToAnLrIsStoredAndServedBack() throws Exception {
        Home home = loginToDemoCompany();
        network();
        storeLr("Paid");
        LRTrack track = track(home, "1");
        click(track, R.id.img1);
        // The picker's Gallery row is found by its label, and its parent is clicked because the
        // parent is the clickable row.
        View gallery = (View) textView(shownDialog(MyImagePicker.class).getWindow().getDecorView(), "Gallery").getParent();
        gallery.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(track).getNextStartedActivityForResult();
        // Choosing Gallery asks the system for a pick intent, which the test answers itself.
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        File photo = new File(ctx.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real JPEG in the cache directory, so the returned Uri points at a readable file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(track).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitForScreen();
        click(track, R.id.laySave);
        waitForScreen();
        // A successful save closes the track screen.
        assertTrue(track.isFinishing());

        String path = stored("SELECT ImagePath1 FROM lr");
        assertTrue(path, path.startsWith("/Images/"));
        // The saved path is fetched over HTTP from the company's host, built from the access code
        // and data center.
        HttpURLConnection served = (HttpURLConnection) new URL("http://" + ACCESS_CODE + "." + DATA_CENTER + path).openConnection();
        assertEquals(200, served.getResponseCode());
        try (InputStream in = served.getInputStream(); Statement st = server.database().createStatement();
             ResultSet stored = st.executeQuery("SELECT Data FROM image WHERE Path = '" + path + "'")) {
            stored.next();
            // The bytes served must equal those stored in the image table for that path.
            assertTrue(Arrays.equals(stored.getBytes(1), in.readAllBytes()));
        }
        LRTrack again = track(home, "1");
        click(again, R.id.img1);
        // An LR that already has an image opens the zoom dialog instead of the picker.
        shownDialog(ImageZoom_Dialog.class);

        // a second LR, with no image, tracked on the same screen shows and saves none of the first one's
        long second = storeLr("Paid");
        type(again, R.id.edSearchLR, "2");
        click(again, R.id.imgSearch);
        waitForScreen();
        // The image slot goes back to the camera icon when the other LR is loaded.
        assertEquals(R.drawable.camera_icn, shadowOf(((ImageView) again.findViewById(R.id.img1)).getDrawable()).getCreatedFromResId());
        click(again, R.id.laySave);
        assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());
        // The refused save writes nothing to the second LR.
        assertEquals("", stored("SELECT ImagePath1 FROM lr WHERE T_id = " + second));
        click(again, R.id.img1);
        // With no image the tap opens the picker again, not the zoom of the first LR's image.
        shownDialog(MyImagePicker.class);
    }

    // ---- steps

    /** An LR of RAJ TRADERS stored through the company server's own call, as the booking screen sends it. */
    long storeLr(String freightBy) throws SQLException {
        // Both parties are created or found first, because the LR refers to them by account id.
        long consignor = party("RAJ TRADERS"), consignee = party("SHAH AGENCIES");
        List<String> lr = new ArrayList<>();
        // One item of 2 articles and 50 weight at rate 10 on weight, so 500 in every freight
        // total. An empty T_id makes it a new LR.
        String[][] fields = {{"MainBID", "1"}, {"Fyrid", MySession.getFyrid(ctx)}, {"UID", "1"}, {"T_id", ""}, {"LrNo", "0"},
                {"LrDate", ConvertDate.getDateToYMD(new Date())}, {"cityid", "1"}, {"Tocityid", "2"}, {"AccountId", "" + consignor},
                {"OppAccountId", "" + consignee}, {"PartyAccountName", "RAJ TRADERS"}, {"OppPartyAccountName", "SHAH AGENCIES"},
                {"FreightBy", freightBy}, {"TotalItem", "1"}, {"PackId", "1"}, {"Description", "BOX OF SPARES"}, {"Article", "2"},
                {"Weight", "50"}, {"Rate", "10"}, {"FreightOn", "Weight"}, {"Amount", "500"}, {"Freight", "500"}, {"SubTotal", "500"},
                {"TotalFreight", "500"}, {"TotalArticle", "2"}, {"TotalWeight", "50"}};
        for (String[] f : fields) {
            lr.add(OB.SetData(f[0], f[1]));
        }
        String saved = GetDataFromSVC.GetData(ctx, "EN", lr.toString(), "storetrSaveALRBook");
        // The answer starts with #saved#, and the new T_id follows it.
        assertTrue(saved, saved.startsWith("#saved#"));
        // The returned id is what callers use for ledger and track lookups.
        return Long.parseLong(saved.substring("#saved#".length()));
    }

    /** An LR from Mumbai to Pune with two items, booked on the screen Home's tile opens. */
    LREntry_Main bookLr(Home home, String freightBy) throws SQLException {
        // Both parties have to exist before the client lists can offer them.
        party("RAJ TRADERS");
        party("SHAH AGENCIES");
        click(home, R.id.layLREntry);
        LREntry_Main lr = next(home, LREntry_Main.class);
        waitForScreen();
        Rout_Fragment route = (Rout_Fragment) lr.lrEntry_fragment_adapter.Fragment_Array.get(0);
        route.layToCity.performClick();
        pickFrom(lr, City_List.class, "PUNE");
        route.layConsigner.performClick();
        pickFrom(lr, Clients_List.class, "RAJ TRADERS");
        route.layConsignee.performClick();
        pickFrom(lr, Clients_List.class, "SHAH AGENCIES");
        select(route.spnFreightBy, freightBy);
        waitForScreen();

        click(lr, R.id.layMaterial);
        Material_Fragment goods = (Material_Fragment) lr.lrEntry_fragment_adapter.Fragment_Array.get(1);
        addItem(lr, goods, "BAG", "5", "100", "10");
        // Opening a new material line before the second item keeps the first one as its own row.
        goods.layAddView.performClick();
        waitForScreen();
        // The BOX line has no weight, so its freight comes from its 3 articles at 150.
        addItem(lr, goods, "BOX", "3", "", "150");

        // The declared value of goods is saved as LrValue.
        goods.edTotalValues.setText("25000");
        click(lr, R.id.layCharges);
        Charges_Fragment charges = (Charges_Fragment) lr.lrEntry_fragment_adapter.Fragment_Array.get(2);
        charges.edCharge1.setText("50");
        waitForScreen();
        click(lr, R.id.laySave);
        waitForScreen();
        return lr;
    }

    /** A material line: its package picked on the packing list, then what is typed. */
    static void addItem(LREntry_Main lr, Material_Fragment goods, String pack, String article, String weight, String rate) {
        goods.layPacking.performClick();
        pickFrom(lr, Packaging_List.class, pack);
        goods.edArticle.setText(article);
        goods.edWeight.setText(weight);
        goods.edRate.setText(rate);
        goods.layAdd.performClick();
        waitForScreen();
    }

    /** The LR booked today moved three days back (ahead, at the financial year's start); the days moved. */
    int shiftLrDate() throws SQLException {
        // Compares yyyy-MM-dd strings. If the year began on 2025-04-01 and two days ago was
        // 2025-06-10, the start is earlier, so the LR moves back 3 days. If the year began later
        // than that, moving back could leave the year, so it moves 3 days ahead instead.
        int days = MySession.getFyrfrdt(ctx).compareTo(ConvertDate.getDateToYMD(ConvertDate.last2Days())) < 0 ? -3 : 3;
        // Every row in the LR table is moved, so callers store a single LR before calling this.
        server.database().createStatement().execute("UPDATE lr SET LrDate = DATEADD(DAY, " + days + ", LrDate)");
        return days;
    }

    static <T extends Activity> T fromRegister(Activity entry, Class<T> screen, int viewOrEdit) {
        // Zero days keeps the register's default dates.
        return fromRegister(entry, screen, viewOrEdit, 0);
    }

    /** The register the entry screen's report icon opens (its dates stretched by some days), its first row opened for view or edit. */
    static <T extends Activity> T fromRegister(Activity entry, Class<T> screen, int viewOrEdit, int days) {
        // Pending work on the entry screen must finish before its report icon is tapped.
        waitForScreen();
        entry.findViewById(R.id.imgRight).performClick();
        Report_Activity register = next(entry, Report_Activity.class);
        waitForScreen();
        if (days != 0) {
            pickDate(register, days < 0 ? R.id.layStartDate : R.id.layEndDate, days);
            click(register, R.id.layGo);
            waitForScreen();
        }
        shadowOf((ListView) register.findViewById(R.id.listView)).performItemClick(0);
        // The row's dialog offers view, edit and delete, and viewOrEdit is the id of the control
        // to tap.
        click(shownDialog(Report_Activity.AddEditDialog.class), viewOrEdit);
        T opened = next(register, screen);
        waitForScreen();
        return opened;
    }

    /** A register row deleted as its dialog offers, the question answered yes. */
    static void delete(Report_Activity register, int row) {
        shadowOf((ListView) register.findViewById(R.id.listView)).performItemClick(row);
        click(shownDialog(Report_Activity.AddEditDialog.class), R.id.layDelete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForScreen();
    }

    /** Home's count of the day for this tile, Home opened afresh. */
    String count(int id) {
        // A fresh Home, because the counts are loaded when the screen opens.
        Home home = open(Home.class);
        waitForScreen();
        return text(home, id);
    }

    /** The ledger rows a document posted, as "narration: account Dr|Cr amount, ...". */
    String books(int vch, long tid) throws SQLException {
        StringBuilder b = new StringBuilder();
        try (Statement st = server.database().createStatement(); ResultSet rs = st.executeQuery("SELECT l.Narration, a.AccountName,"
                + " l.Dr, l.Cr FROM ledger l JOIN account a ON a.AccountId = l.AccountId WHERE l.Vch_id = " + vch + " AND l.T_id = " + tid
                + " ORDER BY l.LedgerId")) {
            while (rs.next()) {
                // The narration comes only before the first row. A row counts as Dr when its Dr
                // amount is nonzero, and otherwise as Cr.
                b.append(b.length() == 0 ? rs.getString(1) + ": " : ", ").append(rs.getString(2))
                        .append(rs.getBigDecimal(3).signum() != 0 ? " Dr " + rs.getString(3) : " Cr " + rs.getString(4));
            }
        }
        return b.toString();
    }

    static void assertShows(Activity screen, String... texts) {
        // The screen's text is gathered once, and each expected text is searched for inside it.
        String shown = screen(screen);
        for (String text : texts) {
            // The failure message includes everything shown, so a missing text can be checked
            // against it.
            assertTrue(text + " not shown on " + screen.getClass().getSimpleName() + ":\n" + shown, shown.contains(text));
        }
    }

    /** LR track as Home's search opens it for an LR number. */
    static LRTrack track(Home home, String lrNo) {
        type(home, R.id.edSearchLR, lrNo);
        click(home, R.id.imgSearch);
        LRTrack track = next(home, LRTrack.class);
        waitForScreen();
        return track;
    }

    // ---- helpers

    /** The network as a device has it: a background task's answer comes a moment after the screen's own delayed steps. */
    static void network() {
        Handler main = new Handler(Looper.getMainLooper());
        // Every background task is posted to the main looper 500 ms later, so it runs only when
        // the looper is idled past that point.
        ShadowPausedAsyncTask.overrideExecutor(task -> main.postDelayed(task, 500));
    }

    static void waitForScreen() {
        // Five seconds of looper time runs the delayed tasks and any delayed steps the screens
        // post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The row showing {@code row} picked on the list the caller opened, and handed back. */
    static void pickFrom(Activity caller, Class<? extends Activity> picker, String row) {
        Activity list = next(caller, picker);
        // The picker must have been started by the caller's tap before this is called.
        pickRow(list, row);
        handBack(caller, list);
    }

    static void pickRow(Activity list, String text) {
        waitForScreen();
        ListView rows = list.findViewById(R.id.listView);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is rendered afresh from the adapter, so rows scrolled off screen are
            // matched too.
            if (shown(rows.getAdapter().getView(i, null, rows)).contains(text)) {
                shadowOf(rows).performItemClick(i);
                return;
            }
        }
        // No row containing the text is an assertion failure, not a silent skip.
        throw new AssertionError(text + " not listed on " + list.getClass().getSimpleName());
    }

    /** A date some days from today picked in the date dialog the layout opens. */
    static void pickDate(Activity screen, int layout, int days) {
        click(screen, layout);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Calendar day = Calendar.getInstance();
        // The date is counted from the real today, the same day the shifted LR was based on.
        day.add(Calendar.DATE, days);
        ((DatePicker) find(dialog.getWindow().getDecorView(), DatePicker.class))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The picked date takes effect only when the dialog's positive button is clicked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForScreen();
    }

    static TextView textView(View v, String text) {
        // Depth-first search: the first TextView with exactly this text wins, and null comes back
        // when none matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View v, Class<? extends View> kind) {
        // The first view of the given kind in depth-first order is returned, or null when there is
        // none.
        if (kind.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Focus leaves the field, as when the next one is tapped. */
    static void leave(View field) {
        // The field's own focus listener is called directly, so it must have one set.
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    /** Back on a screen after the one it started has finished, as Android resumes it. */
    static void back(Activity screen) {
        // The lifecycle calls follow Android's order when an activity returns to the foreground.
        getInstrumentation().callActivityOnRestart(screen);
        getInstrumentation().callActivityOnStart(screen);
        getInstrumentation().callActivityOnResume(screen);
        waitForScreen();
    }

    /** The picker's result handed back to the screen that asked, as Android does when it finishes. */
    static void handBack(Activity caller, Activity picker) {
        // The picker must already have finished, or no result would exist to hand back.
        assertTrue(picker.isFinishing());
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        // When the caller has no pending request, an empty intent stands in for it, and the
        // picker's result code and data are still delivered.
        shadowOf(caller).receiveResult(asked == null ? new Intent() : asked.intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForScreen();
    }

    static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared by their text, and the first exact match is selected.
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                return;
            }
        }
        // A value the spinner does not offer fails the test.
        throw new AssertionError(item + " not offered");
    }
}
