/*
 * Runs the report screens in Robolectric on books seeded straight into the server's database
 * (ledger, stock, product rows) or through the service call (LRs, memos, deliveries). Each test
 * logs in first, because lr and save read the financial year from the session. It then opens
 * screens by the same taps a user makes and checks what they show. rows and texts flatten each
 * list row's visible text into newline-joined lines, and text(String) pulls a printed PDF's text
 * with PDFBox. These strings are matched against exact text or regexes, so layout order and number
 * formats matter.
 */
package com.norvaro.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.squareup.picasso.Picasso;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Jobs F1-F7: the reports, from the screens the app opens for them, on data stored in the books. */
public class ReportsTest extends AppTest {

    @Test
    public void accountLedgerRunsTheBalanceThroughTwoVouchersAndOpensThem() throws Exception {
        Home home = loginToDemoCompany();
        int party = party("RAVI TRADERS");
        // Each triple after the voucher number is account, Dr, Cr. The receipt debits account 1 by
        // 1000 and credits the party by 1000; the payment debits account 6 by 300 and credits
        // account 1 by 300. Account 1 therefore ends at 1000 − 300 = 700 Db, the figure the cash
        // row and ledger assert below.
        post(4, 501, "CR-1", 1, "1000", "0", party, "0", "1000");
        post(3, 502, "CP-1", 6, "300", "0", 1, "0", "300");

        clickMenuRow(home, "Account Ledger");
        ACLedger accounts = next(home, ACLedger.class);
        settle();
        // The lower-case search still finds the upper-case name, so the filter must ignore case;
        // settle lets the filtered list redraw before it is read.
        type(accounts, R.id.edSearch, "ravi");
        settle();
        assertTrue(screen(accounts), screen(accounts).contains("RAVI TRADERS\nMUMBAI / 9800000000\n1000.00 Cr"));
        type(accounts, R.id.edSearch, "cash");
        settle();
        ListView rows = accounts.findViewById(R.id.listView);
        // Only the cash account may match "cash", so the tap on row 0 below opens that account's
        // ledger.
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(screen(accounts), screen(accounts).contains("CASH\nMUMBAI\n700.00 Db"));
        shadowOf(rows).performItemClick(0);

        Zooming ledger = next(accounts, Zooming.class);
        settle();
        ListView vouchers = ledger.findViewById(R.id.List_Ledger_Zoom);
        String shown = screen(ledger) + rows(vouchers);
        assertTrue(shown, shown.contains("CASH\nOpening 0.00 Db"));
        // Rows carry dates as dd-MM-yyyy with an empty middle column, and they appear in posting
        // order: receipt before payment.
        assertTrue(shown, shown.matches("(?s).*RAVI TRADERS\nCash Receipt\n\\d\\d-\\d\\d-20\\d\\d \\|   \\| CR-1\n1000.00\n"
                + "TRUCK HIRE\nCash Payment\n\\d\\d-\\d\\d-20\\d\\d \\|   \\| CP-1\n300.00\n.*"));
        // Column totals are Dr 1000 and Cr 300, giving a closing balance of 1000 − 300 = 700.
        assertTrue(shown, shown.contains("Total\n1000\n300\nClosing Balance\n700"));

        click(ledger, R.id.imgRight);
        PrintView_Activity pdf = next(ledger, PrintView_Activity.class);
        settle();
        String printed = text(pdf.filePath);
        assertTrue(printed, printed.contains("LEDGER: CASH"));
        // The printed ledger keeps a running balance: 1000.00 Db after the receipt, then 1000 −
        // 300 = 700.00 Db after the payment.
        assertTrue(printed, printed.matches("(?s).*CR-1 +Cash Receipt +RAVI TRADERS +1000.00 +1000.00 Db.*"));
        assertTrue(printed, printed.matches("(?s).*CP-1 +Cash Payment +TRUCK HIRE +300.00 +700.00 Db.*"));

        // Row 1 is the payment CP-1. The dialog's view action reopens it in BankCash with its
        // Vch_id 3, its T_id 502, and T 2, the cash payment's place in the voucher type order
        // ScreensTest taps.
        shadowOf(vouchers).performItemClick(1);
        click(latestDialog(), R.id.layView);
        Intent opened = shadowOf(ledger).getNextStartedActivity();
        assertEquals(BankCash.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("VCHID"));
        assertEquals("502", opened.getStringExtra("ID"));
        assertEquals(2, opened.getIntExtra("T", -1));
    }

    @Test
    public void printViewMakesTheVouchersPdfInTheChosenFormat() throws Exception {
        Home home = loginToDemoCompany();
        post(3, 502, "CP-1", 6, "300", "0", 1, "0", "300");
        clickMenuRow(home, "Cash Book");
        ACLedger book = next(home, ACLedger.class);
        settle();
        // The Cash Book's first row is the cash account that the payment credited.
        shadowOf((ListView) book.findViewById(R.id.listView)).performItemClick(0);
        Zooming ledger = next(book, Zooming.class);
        settle();
        shadowOf((ListView) ledger.findViewById(R.id.List_Ledger_Zoom)).performItemClick(0);
        click(latestDialog(), R.id.layPrint);

        PrintView_Activity print = next(ledger, PrintView_Activity.class);
        settle();
        ListView formats = latestDialog().findViewById(R.id.listViewPrint);
        // The format dialog lists two formats, each with its paper size; the tap on index 1 picks
        // the half-page A5 voucher.
        assertEquals("Cash voucher\nSizeA4\nCash voucher half page\nSizeA5\n", rows(formats));
        shadowOf(formats).performItemClick(1);
        settle();
        String printed = text(print.filePath);
        // The voucher starts with the company's name and first address line from its report setup.
        assertTrue(printed, printed.startsWith("DEMO TRANSPORT\n12 Transport Nagar\n"));
        // Unlike the ledger screen, the printed voucher shows its date as yyyy-MM-dd.
        assertTrue(printed, printed.matches("(?s).*CASH PAYMENT +No. CP-1 +Date 20\\d\\d-\\d\\d-\\d\\d +\\(Cash voucher half page\\).*"));
        // The voucher lists the debited account and the credited one at 300 each, totals both
        // sides, and prints the narration that post stores with every entry.
        assertTrue(printed, printed.matches("(?s).*TRUCK HIRE +300.00\\s+CASH +300.00\\s+Total +300.00 +300.00\\s+Narration: test entry.*"));
        // printing and sharing hand the file to the media scanner, whose answer opens the viewer or the chooser
        click(print, R.id.imgPrint);
        // Only the hand-off to the scanner is checked; the scanner's answer is not simulated here,
        // so no viewer or chooser is expected.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(print.filePath));
    }

    @Test
    public void summaryShowsTheBooksAndOpensTheCashBookOfABranch() throws Exception {
        Home home = loginToDemoCompany();
        int ravi = party("RAVI TRADERS"), shah = party("SHAH SUPPLIERS");
        // These four vouchers give each summary figure: cash 1000 − 300 = 700, expense 300 on
        // account 6, receivable 1500 − 1000 = 500 on one party, and payable 800 on the other.
        post(13, 601, "S-1", ravi, "1500", "0", 7, "0", "1500");
        post(4, 602, "CR-1", 1, "1000", "0", ravi, "0", "1000");
        post(9, 603, "P-1", 8, "800", "0", shah, "0", "800");
        post(3, 604, "CP-1", 6, "300", "0", 1, "0", "300");

        click(home, R.id.laySummeryReport);
        Summery summary = next(home, Summery.class);
        settle();
        // Summary figures carry the rupee sign and no decimals.
        assertEquals("\u20b9700", text(summary, R.id.txtCashClosing));
        assertEquals("\u20b90", text(summary, R.id.txtBankClosing));
        assertEquals("\u20b9300", text(summary, R.id.txtExpense));
        assertEquals("\u20b9500", text(summary, R.id.txtReceivable));
        assertEquals("\u20b9800", text(summary, R.id.txtPayable));

        click(summary, R.id.layCashClosing);
        Summery_Zoom branches = next(summary, Summery_Zoom.class);
        settle();
        ListView list = branches.findViewById(R.id.listView);
        // Zero is shown as "00.00", not "0.00". The whole 700 sits in HEAD OFFICE because post
        // always writes BID 1.
        assertEquals("HEAD OFFICE\n700.00\nPUNE BRANCH\n00.00\n", rows(list));
        shadowOf(list).performItemClick(0);

        ACLedger book = next(summary, ACLedger.class);
        settle();
        assertTrue(screen(book), screen(book).startsWith("Cash Book\nHEAD OFFICE"));
        // The branch's Cash Book lists the cash account with its 700 debit balance.
        assertEquals("CASH\nMUMBAI\n700.00 Db\n", rows(book.findViewById(R.id.listView)));
    }

    @Test
    public void summaryZoomsTheLrsDeliveriesAndTruckHireByBranchAndABranchRowOpensOn() throws Exception {
        Home home = loginToDemoCompany();
        lr("Paid", "RAJ TRADERS");
        String today = ConvertDate.getDateToYMD(new Date()), year = MySession.getFyrid(ctx);
        // The memo's BID is 2, yet its 5000 rent counts under HEAD OFFICE (its MainBID 1) in the
        // truck hire zoom below.
        save("storetrSaveAMemo", "MainBID", "1", "Fyrid", year, "MemoDate", today, "BID", "2", "Rent", "5000");
        // The delivery has BID 2, so its 500 counts under PUNE BRANCH in the delivery zoom below.
        save("storetrSaveADeliveryLR", "BID", "2", "Fyrid", year, "DeliveryDate", today, "DeliveryType", "Cash", "LrT_id",
                "1", "DelPartyAccountName", "SHAH AGENCIES Paid", "DelSubTotal", "500", "DeliveryFreight", "500");

        click(home, R.id.laySummeryReport);
        Summery summary = next(home, Summery.class);
        settle();
        // The summary groups thousands (5,000), while the zoom rows below show 5000.00.
        assertEquals("\u20b9500 \u20b9500 \u20b95,000", text(summary, R.id.txtLRBookingTotal) + " "
                + text(summary, R.id.txtDeliveryTotal) + " " + text(summary, R.id.txtTruckHire));

        click(summary, R.id.layLRBooking);
        ListView list = next(summary, Summery_Zoom.class).findViewById(R.id.listView);
        settle();
        // Each branch row shows four amounts in the LR zoom; only the first holds the booked LR's
        // 500.
        assertEquals("HEAD OFFICE\n500.00\n00.00\n00.00\nPUNE BRANCH\n00.00\n00.00\n00.00\n", rows(list));
        shadowOf(list).performItemClick(0);
        Report_Activity register = next(summary, Report_Activity.class);
        settle();
        String shown = rows(register.findViewById(R.id.listView));
        // The register row reads: LR no 1, date, from city, to city, consignor, consignee, freight
        // by, 2 articles, weight 50.00, freight 500.00.
        assertTrue(shown, shown.matches("1\n[-0-9]+\nMUMBAI\nPUNE\nRAJ TRADERS\n.*\nPaid\n2\n50.00\n500.00\n"));

        click(summary, R.id.layDelivery);
        list = next(summary, Summery_Zoom.class).findViewById(R.id.listView);
        settle();
        assertEquals("HEAD OFFICE\n00.00\n00.00\n00.00\n00.00\nPUNE BRANCH\n500.00\n00.00\n00.00\n00.00\n", rows(list));
        // Row 1 is PUNE BRANCH, where the delivery was booked.
        shadowOf(list).performItemClick(1);
        register = next(summary, Report_Activity.class);
        settle();
        shown = rows(register.findViewById(R.id.listView));
        assertTrue(shown, shown.matches("1\n[-0-9]+\n1\nSHAH AGENCIES Paid\nCash\n500.00\n00.00\n00.00\n500.00\n"));

        click(summary, R.id.layTruckHire);
        list = next(summary, Summery_Zoom.class).findViewById(R.id.listView);
        settle();
        // The truck hire zoom shows one amount per branch.
        assertEquals("HEAD OFFICE\n5000.00\nPUNE BRANCH\n00.00\n", rows(list));
        shadowOf(list).performItemClick(0); // a branch's truck hire has no screen of its own: the tap finds the branch and stays
        // The tap on the truck hire zoom's row must not start another screen.
        assertEquals(null, shadowOf(summary).getNextStartedActivity());
    }

    @Test
    public void receivableAfterASalesInvoiceAndItsReceiptAndPayableAfterAPurchase() throws Exception {
        Home home = loginToDemoCompany();
        int ravi = party("RAVI TRADERS"), shah = party("SHAH SUPPLIERS");
        post(13, 601, "S-1", ravi, "1500", "0", 7, "0", "1500");
        post(4, 602, "CR-1", 1, "1000", "0", ravi, "0", "1000");
        post(9, 603, "P-1", 8, "800", "0", shah, "0", "800");

        TempData.mapMenu = new HashMap<>(); // as the app starts: no menu row tapped yet
        click(home, R.id.laySummeryReport);
        Summery summary = next(home, Summery.class);
        settle();
        click(summary, R.id.layReceivable);
        Receivable receivable = next(summary, Receivable.class);
        settle();
        ListView parties = receivable.findViewById(R.id.recivableList);
        // The party's 1500 sales debit less its 1000 receipt leaves 500 Db. Only this party has a
        // debit balance, so it is the one row.
        assertEquals("RAVI TRADERS\nMUMBAI / 9800000000\n500.00 Db\n", rows(parties));
        // The total is shown without decimals.
        assertEquals("500", text(receivable, R.id.txtTotalReceivable));
        shadowOf(parties).performItemClick(0);
        Zooming ledger = next(receivable, Zooming.class);
        settle();
        assertTrue(screen(ledger), screen(ledger).contains("RAVI TRADERS\nOpening 0.00 Db"));
        assertTrue(screen(ledger), screen(ledger).contains("Total\n1500\n1000\nClosing Balance\n500"));
        ListView vouchers = ledger.findViewById(R.id.List_Ledger_Zoom);
        // Rows appear in posting order: the sales invoice debit, then the cash receipt credit.
        assertTrue(rows(vouchers).matches("SALES\nSales Invoice\n.*S-1\n1500.00\nCASH\nCash Receipt\n.*CR-1\n1000.00\n"));
        shadowOf(vouchers).performItemClick(0);
        // Tapping a voucher row opens Zooming's own dialog rather than starting a screen.
        assertTrue(latestDialog() instanceof Zooming.AddEditDialog);

        clickMenuRow(home, "Outstanding Payable");
        Payable payable = next(home, Payable.class);
        settle();
        // The purchase credited this party 800, so it is the only party with a credit balance.
        assertEquals("SHAH SUPPLIERS\nMUMBAI / 9800000000\n800.00 Cr\n", rows(payable.findViewById(R.id.payableList)));
        assertEquals("800", text(payable, R.id.txtTotalPayable));
    }

    @Test
    public void stockStatementAfterAPurchaseAndASale() throws Exception {
        loginToDemoCompany();
        int cement = product("CEMENT BAG"), rod = product("STEEL ROD"), box = product("GIFT BOX");
        // Vch_id 9 is used for purchases and 13 for sales, as in the ledger tests: cement in 100,
        // out 40; rod in 10, out 10; box in 5 at rate 0.
        stock(9, 701, cement, "100", "0", "350");
        stock(13, 702, cement, "0", "40", "420");
        stock(9, 701, rod, "10", "0", "500");
        stock(13, 702, rod, "0", "10", "600");
        stock(9, 703, box, "5", "0", "0");

        Home_eCount home = open(Home_eCount.class);
        click(home, R.id.layStockStatement);
        ProductLedger statement = next(home, ProductLedger.class);
        settle();
        ListView products = statement.findViewById(R.id.pr_LedgerList);
        // Products are listed by name. R is the purchase rate: cement's 350, not its sale rate of
        // 420. A is stock times rate: cement 60 × 350 = 21000, the rod 0 × 500 = 0, the box 5 × 0
        // = 0.
        assertEquals("CEMENT BAG\nR:350.00 A:21000.00\n60\nGIFT BOX\nR:0.00 A:0.00\n5\nSTEEL ROD\nR:500.00 A:0.00\n0\n", rows(products));
        // The closing value sums the amounts, 21000 + 0 + 0, and prints as a double.
        assertEquals("21000.0", text(statement, R.id.txt_Clossing_PRLedger));
        click(statement, R.id.CheckShow);
        // With the check set, only the row with a non-zero amount stays: the box has stock but
        // amount 0, and the rod has amount 0.
        assertEquals("CEMENT BAG\nR:350.00 A:21000.00\n60\n", rows(products));
    }

    @Test
    public void menuReportListsItsRowsUnderTheFormatsColumnsAndDeletesOne() throws Exception {
        Home home = loginToDemoCompany();
        lr("Paid", "RAJ TRADERS");
        lr("TBB", "MEHTA STORES");
        clickMenuRow(home, "LR/Booking Register");
        Report_Activity register = next(home, Report_Activity.class);
        settle();
        // The register shows its format's column headers before the rows.
        assertTrue(screen(register), screen(register).contains("LR No\nDate\nFrom\nTo\nConsignor\nConsignee\nFreight By\nArticle\nWeight\nFreight\n"));
        ListView lrs = register.findViewById(R.id.listView);
        // The LRs are numbered 1 and 2 in booking order, although lr always sends LrNo 0.
        assertTrue(rows(lrs), rows(lrs).matches("1\n[-0-9]+\nMUMBAI\nPUNE\nRAJ TRADERS\n.*\nPaid\n2\n50.00\n500.00\n"
                + "2\n[-0-9]+\nMUMBAI\nPUNE\nMEHTA STORES\n.*\nTBB\n2\n50.00\n500.00\n"));
        // Row 1 is the second LR, so after the delete only the first remains.
        LoadsTest.delete(register, 1);
        assertEquals("Delete Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(rows(lrs), rows(lrs).contains("MEHTA STORES"));
        assertEquals(1, lrs.getAdapter().getCount());
    }

    @Test
    public void registerSavedAsCsvKeepsACommaInsideItsColumn() throws Exception {
        Home home = loginToDemoCompany();
        // The consignor's name holds a comma, which the CSV must quote.
        lr("Paid", "SHAH, MEHTA AND CO");
        clickMenuRow(home, "LR/Booking Register");
        Report_Activity register = next(home, Report_Activity.class);
        settle();
        click(register, R.id.imgRight);
        // The CSV is written off the main thread. The loop polls the scanner's saved paths for up
        // to 100 × 100 ms (10 s) before reading the file.
        for (int wait = 0; !ShadowMediaScannerConnection.getSavedPaths().contains(register.filename) && wait < 100; wait++) {
            Thread.sleep(100);
        }
        String row = Files.readAllLines(Paths.get(register.filename)).get(1);
        assertTrue(row, row.contains(",\"SHAH, MEHTA AND CO\","));
    }

    @Test
    public void registerWithoutItsPageRightShowsNoRowsFromTheEntryScreen() throws Exception {
        // Turning off the register page's right must happen before login, so the session reads it
        // disabled.
        server.database().createStatement().execute("UPDATE pageoperation SET IsEnable = 'False' WHERE PageName = 'lrregister'");
        Home home = loginToDemoCompany();
        lr("Paid", "RAJ TRADERS");
        click(home, R.id.layLREntry);
        LREntry_Main entry = next(home, LREntry_Main.class);
        LoadsTest.waitForScreen();
        click(entry, R.id.imgRight);
        Report_Activity register = next(entry, Report_Activity.class);
        settle();
        ListView lrs = register.findViewById(R.id.listView);
        // With the right off, the list may have no adapter at all; both cases count as zero rows.
        assertEquals(0, lrs.getAdapter() == null ? 0 : lrs.getAdapter().getCount());
    }

    @Test
    public void companyProfileLineSavedIsShownOnHome() throws Exception {
        Home home = loginToDemoCompany();
        clickMenuRow(home, "Company Profile");
        CompanyProfile profile = next(home, CompanyProfile.class);
        settle();
        // The form opens filled with the stored first address line.
        assertEquals("12 Transport Nagar", text(profile, R.id.edAddressName1));
        type(profile, R.id.edAddressName1, "45 Ring Road");
        pickLogo(profile);
        click(profile, R.id.laySave);
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
        // A successful save closes the screen.
        assertTrue(profile.isFinishing());
        ResultSet saved = server.database().createStatement().executeQuery("SELECT r.Line1, r.ImagePath, i.Data"
                + " FROM reportsetup r JOIN image i ON i.Path = r.ImagePath WHERE r.BID = 1");
        assertTrue("the uploaded logo is not the branch's", saved.next());
        assertEquals("45 Ring Road", saved.getString(1));
        assertTrue(saved.getBytes(3).length > 0);

        Home again = open(Home.class);
        // Home shows the saved first line followed by the unchanged address lines.
        assertTrue(text(again, R.id.txtAddress).startsWith("45 Ring Road\nAndheri East\nMumbai 400069"));
        // the logo as Home and CompanyProfile load it with Picasso (off the main thread, as Picasso does)
        String path = saved.getString(2);
        // Each of the two base addresses, joined with the stored image path, must serve the
        // uploaded logo.
        for (String url : new String[]{"http://demo.ecount" + path, "https://api.company.example/ERP/demo123" + path}) {
            Bitmap shown = Executors.newSingleThreadExecutor().submit(() -> Picasso.get().load(url).get()).get(30, TimeUnit.SECONDS);
            // Widths are compared, not bytes, because Picasso returns a decoded bitmap; the stored
            // bytes are decoded the same way to match.
            assertEquals(url, BitmapFactory.decodeByteArray(saved.getBytes(3), 0, saved.getBytes(3).length).getWidth(), shown.getWidth());
        }
    }

    /** An LR booked today in HEAD OFFICE from Mumbai to Pune, through the replacement's LR save. */
    private void lr(String freightBy, String consignor) throws Exception {
        // Both parties are created. The consignee's name carries the freight type, so each call
        // makes its own consignee.
        int from = party(consignor), to = party("SHAH AGENCIES " + freightBy);
        List<String> lr = new ArrayList<>();
        // T_id "" and LrNo "0" leave numbering to the save, which gives 1, 2 and so on in call
        // order. The total, sub-total and freight all equal 500, and weight 50 at rate 10 is that
        // same 500.
        String[][] fields = {{"MainBID", "1"}, {"Fyrid", MySession.getFyrid(ctx)}, {"UID", "1"}, {"T_id", ""}, {"LrNo", "0"},
                {"LrDate", ConvertDate.getDateToYMD(new Date())}, {"cityid", "1"}, {"Tocityid", "2"}, {"AccountId", "" + from},
                {"OppAccountId", "" + to}, {"PartyAccountName", consignor}, {"OppPartyAccountName", "SHAH AGENCIES " + freightBy},
                {"FreightBy", freightBy}, {"TotalItem", "1"}, {"PackId", "1"}, {"Article", "2"},
                {"Weight", "50"}, {"Rate", "10"}, {"FreightOn", "Weight"}, {"Amount", "500"}, {"Freight", "500"},
                {"SubTotal", "500"}, {"TotalFreight", "500"}, {"TotalArticle", "2"}, {"TotalWeight", "50"}};
        for (String[] f : fields) {
            // Each pair becomes one name-value entry of the list sent as the call's parameter
            // string.
            lr.add(OB.SetData(f[0], f[1]));
        }
        String saved = GetDataFromSVC.GetData(ctx, "EN", lr.toString(), "storetrSaveALRBook");
        // A successful LR save answers with text starting "#saved#"; any other answer fails the
        // test and is shown in the message.
        assertTrue(saved, saved.startsWith("#saved#"));
    }

    /** A product, as the product master stores it. */
    private int product(String name) throws Exception {
        // Only the name is stored; the generated ProductId is returned for stock rows to refer to.
        PreparedStatement st = server.database().prepareStatement("INSERT INTO product (ProductName) VALUES (?)", new String[]{"ProductId"});
        st.setString(1, name);
        st.executeUpdate();
        ResultSet keys = st.getGeneratedKeys();
        keys.next();
        return keys.getInt(1);
    }

    /** A stock movement of an invoice, dated today in HEAD OFFICE, as the invoices store it: quantity in, out, rate. */
    private void stock(int vchId, long id, int product, String in, String out, String rate) throws Exception {
        // Rows are always HEAD OFFICE (BID 1) and dated today, so they fall in the current
        // period's statement.
        PreparedStatement st = server.database().prepareStatement("INSERT INTO stock (BID, Vch_id, T_id, VchDate, ProductId,"
                + " QtyIn, QtyOut, Rate) VALUES (1, ?, ?, CURRENT_DATE, ?, ?, ?, ?)");
        st.setInt(1, vchId);
        st.setLong(2, id);
        st.setInt(3, product);
        // Quantities and rate are parsed from strings, so a non-numeric text throws
        // NumberFormatException before the insert.
        st.setBigDecimal(4, new java.math.BigDecimal(in));
        st.setBigDecimal(5, new java.math.BigDecimal(out));
        st.setBigDecimal(6, new java.math.BigDecimal(rate));
        st.executeUpdate();
    }

    /** A voucher's entries in the books, dated today in HEAD OFFICE, as the voucher screens post them: account, Dr, Cr. */
    private void post(int vchId, long id, String no, Object... entries) throws Exception {
        // entries must come in triples of Integer account, String Dr and String Cr. A wrong type
        // throws ClassCastException, and a length not divisible by 3 throws
        // ArrayIndexOutOfBoundsException. Each triple is a separate ledger row sharing the voucher
        // number and T_id.
        for (int i = 0; i < entries.length; i += 3) {
            PreparedStatement st = server.database().prepareStatement("INSERT INTO ledger (BID, Fyrid, Vch_id, T_id, VchNo,"
                    + " VchDate, AccountId, Dr, Cr, Narration) VALUES (1, (SELECT Fyrid FROM fyr WHERE CURRENT_DATE"
                    + " BETWEEN Fyrfrdt AND Fyrtodt), ?, ?, ?, CURRENT_DATE, ?, ?, ?, 'test entry')");
            st.setInt(1, vchId);
            st.setLong(2, id);
            st.setString(3, no);
            st.setInt(4, (Integer) entries[i]);
            st.setBigDecimal(5, new java.math.BigDecimal((String) entries[i + 1]));
            st.setBigDecimal(6, new java.math.BigDecimal((String) entries[i + 2]));
            st.executeUpdate();
        }
    }

    /** A document saved through the replacement's call, as its entry screen sends it: names and values. */
    private void save(String procedure, String... fields) throws Exception {
        List<String> para = new ArrayList<>();
        // fields alternate name and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < fields.length; i += 2) {
            para.add(OB.SetData(fields[i], fields[i + 1]));
        }
        String saved = GetDataFromSVC.GetData(ctx, "EN", para.toString(), procedure);
        // Unlike the LR save, these calls answer with digits only.
        assertTrue(saved, saved.matches("\\d+"));
    }

    /** A small JPEG picked from the gallery as the profile's logo. */
    static void pickLogo(CompanyProfile profile) {
        // The logo tap opens a source dialog, and "Gallery" in it starts the pick.
        click(profile, R.id.imgLogo);
        tapText(latestDialog().getWindow().getDecorView(), "Gallery");
        Uri logo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The content URI is backed by a real 4×4 JPEG, so the screen reading it gets decodable
        // bytes.
        shadowOf(profile.getContentResolver()).registerInputStream(logo, new ByteArrayInputStream(jpeg.toByteArray()));
        // The pick result is delivered as the gallery would, with the image's URI as data.
        answer(profile, Intent.ACTION_PICK, new Intent().setData(logo));
    }

    /**
     * Searches the view tree depth first and clicks the parent of each TextView whose text equals
     * text. After a match the search goes on through the siblings, so every match is clicked. With
     * no match nothing happens and nothing fails.
     */
    private static void tapText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            ((View) v.getParent()).performClick();
            settle();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                tapText(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    /** The text of each row of a list, as its adapter draws it. */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), b);
        }
        return b.toString();
    }

    /**
     * Collects, depth first, each visible TextView with non-empty text, one per line. Visibility
     * is checked only on TextViews, so text inside a hidden ViewGroup is still collected, while
     * empty fields add no line.
     */
    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /**
     * Loads the PDF at that path and returns its extracted text; try-with-resources closes the
     * document even when extraction throws.
     */
    private static String text(String pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(new File(pdf))) {
            return new PDFTextStripper().getText(doc);
        }
    }
}
