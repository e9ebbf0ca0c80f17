/*
 * Drives the home screen through Robolectric after a demo-company login. Each test taps a control
 * and checks what follows: the screen started and its extras, a toast or field error, values saved
 * in the session, or rows changed in the test server's database. The menu-rights test and the
 * password test first edit that database, so the app reads the changed rows on login. Helpers such
 * as loginToDemoCompany, click, type and assertStarted come from AppTest.
 */
package com.norvaro.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.norvaro.utils.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs B2-B7: the drawer, branch and year change, password change, LR search, logout, Home_eCount. */
public class HomeTest extends AppTest {

    @Test
    public void drawerRoutesMenuRowsToTheirScreensWithinThePageRights() throws Exception {
        // Removing every operation right for the truck page before login is what makes the later
        // Trucks row refuse access.
        server.database().createStatement().execute("DELETE FROM pageoperation WHERE PageName = 'truckmaster'");
        Home home = loginToDemoCompany();
        clickMenuRow(home, "Cities");
        assertStarted(home, City_List.class);
        clickMenuRow(home, "Bank Book");
        assertStarted(home, ACLedger.class);
        // Bank Book opens the same ledger screen as other books, so the static main id is what
        // tells them apart.
        assertEquals("1", ACLedger.strMainID);
        clickMenuRow(home, "LR/Booking Register");
        assertStarted(home, Report_Activity.class);
        assertEquals("lrregister", TempData.mapMenu.get(DrawerAction.Key_PageName));

        clickMenuRow(home, "Trucks");
        assertEquals("You have Not Right To Access This", ShadowToast.getTextOfLatestToast());
        // A refused row must start no screen at all, not just show the toast.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void branchAndYearChangeReloadTheSetups() {
        Home home = loginToDemoCompany();
        click(home, R.id.layHeadOffice);
        pick(home, BranchList.class, "PUNE BRANCH");
        assertEquals("PUNE BRANCH", text(home, R.id.txtHeadOffice));
        // Picking a branch updates the session's branch id and reloads both the report setup and
        // the branch setup for that branch.
        assertEquals("2", MySession.getBID(ctx));
        assertEquals("4 Market Yard", MySession.getReportSetupResultKey(ctx, "Line1"));
        assertEquals("12", MySession.getBranchSetupResultKey(ctx, "DefaultCashAccount"));

        click(home, R.id.layYear);
        pick(home, YearList.class, "2025-26");
        assertEquals("2025-26", text(home, R.id.txtYear));
        assertEquals("2", MySession.getFyrid(ctx));
        // The year's end date is stored with the year id, so date-bounded reports follow the
        // chosen year.
        assertEquals("2026-03-31", MySession.getFyrtodt(ctx));
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
        // A second user with a known password, so the change is made on a fresh account rather
        // than the demo one.
        server.database().createStatement().execute("INSERT INTO users (UserName, Password, RID, AndroidBID, FirstBID, CenterId)"
                + " VALUES ('clerk', 'clerk123', 1, 1, 1, 1)");
        behindLicenceGate();
        AddCompany first = open(AddCompany.class);
        AccessTest.addCompany(first, COMPANY_PASSWORD);
        AccessTest.login(first, "clerk", "clerk123");
        Home home = next(first, Home.class);
        clickMenuRow(home, "Change Password");
        Dialog change = latestDialog();
        type(change, R.id.edOldPassword, "wrong");
        type(change, R.id.edNewPassword, "new456");
        type(change, R.id.edConfirmPassword, "new456");
        click(change, R.id.laySave);
        // Checks run in order: the old password is compared first, and the confirmation only once
        // the old one matches.
        assertEquals("Your Old Password Not Match", ((EditText) change.findViewById(R.id.edOldPassword)).getError());
        type(change, R.id.edOldPassword, "clerk123");
        type(change, R.id.edConfirmPassword, "new457");
        click(change, R.id.laySave);
        assertEquals("Your Confirm Password Not Match", ((EditText) change.findViewById(R.id.edConfirmPassword)).getError());
        type(change, R.id.edConfirmPassword, "new456");
        click(change, R.id.laySave);
        assertEquals("Successfully Changed Password", ShadowToast.getTextOfLatestToast());
        // A successful save closes the dialog as well as showing the toast.
        assertFalse(change.isShowing());

        AddCompany add = open(AddCompany.class);
        AccessTest.login(add, "clerk", "clerk123");
        // The old password must now fail login with the general error toast and start no screen.
        assertEquals("!Oops Something Went Wrong Please Try Again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
        AccessTest.login(add, "clerk", "new456");
        next(add, Home.class);
    }

    @Test
    public void lrSearchedByNumberVoiceOrBarcodeOpensLRTrack() {
        Home home = loginToDemoCompany();
        click(home, R.id.imgSearch);
        // An empty search field sets an error on the field instead of opening the track screen.
        assertEquals("Please Enter Your LR Number", ((EditText) home.findViewById(R.id.edSearchLR)).getError());
        type(home, R.id.edSearchLR, "101");
        click(home, R.id.imgSearch);
        assertStarted(home, LRTrack.class);
        assertEquals("101", TempData.strLRTrack);
        // the keyboard's search key searches once, when it is released
        type(home, R.id.edSearchLR, "104");
        EditText search = home.findViewById(R.id.edSearchLR);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        // The key press alone starts nothing; only the release in the next step searches.
        assertNull(shadowOf(home).getNextStartedActivity());
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        assertStarted(home, LRTrack.class);
        assertEquals("104", TempData.strLRTrack);

        click(home, R.id.imgMic);
        answer(home, RecognizerIntent.ACTION_RECOGNIZE_SPEECH, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello"))));
        // Recognised speech that is not a number is rejected with a toast.
        assertEquals("Please Speak LR Number Properly.", ShadowToast.getTextOfLatestToast());
        click(home, R.id.imgMic);
        answer(home, RecognizerIntent.ACTION_RECOGNIZE_SPEECH, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("1 02"))));
        assertStarted(home, LRTrack.class);
        assertEquals("102", TempData.strLRTrack);

        click(home, R.id.imgBarcode);
        answer(home, BarcodeScaner.class.getName(), new Intent().putExtra("barcode", "103"));
        assertStarted(home, LRTrack.class);
        assertEquals("103", TempData.strLRTrack);
        // A barcode search also sets the barcode flag that the track screen reads.
        assertTrue(TempData.isBarcode);
    }

    @Test
    public void homeECountOpensFromItsLauncherEntryAndRoutesItsTiles() {
        loginToDemoCompany();
        // The package restriction keeps the query to this app's own launcher entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        ArrayList<String> entries = new ArrayList<>();
        for (ResolveInfo r : ctx.getPackageManager().queryIntentActivities(launcher, 0)) {
            entries.add(r.activityInfo.name);
        }
        // The list of entries is the failure message, so a missing entry shows what was found
        // instead.
        assertTrue(entries.toString(), entries.contains(Home_eCount.class.getName()));
        // The launcher intent is turned into an explicit one for Home_eCount, so the screen starts
        // as the launcher would start it.
        Home_eCount home = Robolectric.buildActivity(Home_eCount.class, launcher.setClass(ctx, Home_eCount.class)).setup().get();
        assertEquals("DEMO TRANSPORT", text(home, R.id.txtName));
        assertTrue(text(home, R.id.txtAddress).startsWith("12 Transport Nagar\nAndheri East"));

        int[] tiles = {R.id.layInvoice, R.id.layPurchaseInvoice, R.id.layOrder, R.id.layChallan};
        Class<?>[] screens = {Invoice_Page.class, Invoice_Page.class, Order_Page.class, Order_Page.class};
        // Each tile must pass its own voucher id; the two invoice tiles share one screen, and so
        // do the two order tiles.
        String[] vchIds = {"13", "9", "16", "15"};
        for (int i = 0; i < tiles.length; i++) {
            click(home, tiles[i]);
            Intent started = shadowOf(home).getNextStartedActivity();
            // Class name and VCHID are joined into one string, so a mismatch shows both values
            // together.
            assertEquals(screens[i].getName() + " " + vchIds[i], started.getComponent().getClassName() + " " + started.getStringExtra("VCHID"));
        }
        click(home, R.id.layReceivable);
        assertStarted(home, Receivable.class);
        click(home, R.id.layStockStatement);
        assertStarted(home, ProductLedger.class);
        click(home, R.id.layTransaction);
        // The transaction tile opens a choice dialog instead of a screen.
        assertTrue(latestDialog() instanceof Home_eCount.BankCashTypeDialog);
    }
}
