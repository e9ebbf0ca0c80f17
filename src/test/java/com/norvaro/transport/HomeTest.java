package com.norvaro.transport;

import static com.norvaro.transport.AccessTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvaro.utils.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs B2-B7: the drawer, branch and year change, password change, LR search, logout, Home_eCount. */
public class HomeTest extends AppTest {

    @Test
    public void drawerRoutesMenuRowsToTheirScreensWithinThePageRights() throws Exception {
        server.database().createStatement().execute("DELETE FROM pageoperation WHERE PageName = 'truckmaster'");
        Home home = loginToDemoCompany();
        clickMenuRow(home, "Cities");
        assertStarted(home, City_List.class);
        clickMenuRow(home, "Bank Book");
        assertStarted(home, ACLedger.class);
        assertEquals("1", ACLedger.strMainID);
        clickMenuRow(home, "LR/Booking Register");
        assertStarted(home, Report_Activity.class);
        assertEquals("lrregister", TempData.mapMenu.get(DrawerAction.Key_PageName));

        clickMenuRow(home, "Trucks");
        assertEquals("You have Not Right To Access This", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void branchAndYearChangeReloadTheSetups() {
        Home home = loginToDemoCompany();
        click(home, R.id.layHeadOffice);
        pick(home, BranchList.class, "PUNE BRANCH");
        assertEquals("PUNE BRANCH", text(home, R.id.txtHeadOffice));
        assertEquals("2", MySession.getBID(ctx));
        assertEquals("4 Market Yard", MySession.getReportSetupResultKey(ctx, "Line1"));
        assertEquals("12", MySession.getBranchSetupResultKey(ctx, "DefaultCashAccount"));

        click(home, R.id.layYear);
        pick(home, YearList.class, "2025-26");
        assertEquals("2025-26", text(home, R.id.txtYear));
        assertEquals("2", MySession.getFyrid(ctx));
        assertEquals("2026-03-31", MySession.getFyrtodt(ctx));
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
        Home home = loginToDemoCompany();
        clickMenuRow(home, "Change Password");
        Dialog change = latestDialog();
        type(change, R.id.edOldPassword, "wrong");
        type(change, R.id.edNewPassword, "new456");
        type(change, R.id.edConfirmPassword, "new456");
        click(change, R.id.laySave);
        assertEquals("Your Old Password Not Match", ((EditText) change.findViewById(R.id.edOldPassword)).getError());
        type(change, R.id.edOldPassword, USER_PASSWORD);
        type(change, R.id.edConfirmPassword, "new457");
        click(change, R.id.laySave);
        assertEquals("Your Confirm Password Not Match", ((EditText) change.findViewById(R.id.edConfirmPassword)).getError());
        type(change, R.id.edConfirmPassword, "new456");
        click(change, R.id.laySave);
        assertEquals("Successfully Changed Password", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isShowing());

        AddCompany add = open(AddCompany.class);
        AccessTest.login(add, USER, USER_PASSWORD);
        assertEquals("!Oops Something Went Wrong Please Try Again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
        AccessTest.login(add, USER, "new456");
        next(add, Home.class);
    }

    @Test
    public void lrSearchedByNumberVoiceOrBarcodeOpensLRTrack() {
        Home home = loginToDemoCompany();
        click(home, R.id.imgSearch);
        assertEquals("Please Enter Your LR Number", ((EditText) home.findViewById(R.id.edSearchLR)).getError());
        type(home, R.id.edSearchLR, "101");
        click(home, R.id.imgSearch);
        assertStarted(home, LRTrack.class);
        assertEquals("101", TempData.strLRTrack);

        click(home, R.id.imgMic);
        answer(home, RecognizerIntent.ACTION_RECOGNIZE_SPEECH, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello"))));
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
        assertTrue(TempData.isBarcode);
    }

    @Test
    public void homeECountOpensFromItsLauncherEntryAndRoutesItsTiles() {
        loginToDemoCompany();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        ArrayList<String> entries = new ArrayList<>();
        for (ResolveInfo r : ctx.getPackageManager().queryIntentActivities(launcher, 0)) {
            entries.add(r.activityInfo.name);
        }
        assertTrue(entries.toString(), entries.contains(Home_eCount.class.getName()));
        Home_eCount home = Robolectric.buildActivity(Home_eCount.class, launcher.setClass(ctx, Home_eCount.class)).setup().get();
        assertEquals("DEMO TRANSPORT", text(home, R.id.txtName));
        assertTrue(text(home, R.id.txtAddress).startsWith("12 Transport Nagar\nAndheri East"));

        int[] tiles = {R.id.layInvoice, R.id.layPurchaseInvoice, R.id.layOrder, R.id.layChallan};
        Class<?>[] screens = {Invoice_Page.class, Invoice_Page.class, Order_Page.class, Order_Page.class};
        String[] vchIds = {"13", "9", "16", "15"};
        for (int i = 0; i < tiles.length; i++) {
            click(home, tiles[i]);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName() + " " + vchIds[i], started.getComponent().getClassName() + " " + started.getStringExtra("VCHID"));
        }
        click(home, R.id.layReceivable);
        assertStarted(home, Receivable.class);
        click(home, R.id.layStockStatement);
        assertStarted(home, ProductLedger.class);
        click(home, R.id.layTransaction);
        assertTrue(latestDialog() instanceof Home_eCount.BankCashTypeDialog);
    }

    private static void assertStarted(Activity from, Class<? extends Activity> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started == null ? "nothing" : started.getComponent().getClassName());
    }

    /** Opens the drawer and taps its row with this header, as a user does. */
    private static void clickMenuRow(Activity screen, String header) {
        click(screen, R.id.imgLeft);
        ExpandableListView menu = screen.findViewById(R.id.expandableList);
        ExpandableListAdapter rows = menu.getExpandableListAdapter();
        for (int g = 0; g < rows.getGroupCount(); g++) {
            for (int c = 0; c < rows.getChildrenCount(g); c++) {
                View row = rows.getChildView(g, c, false, null, menu);
                if (shown(row).equals(header)) {
                    menu.expandGroup(g);
                    menu.performItemClick(row, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    settle();
                    return;
                }
            }
        }
        fail("the drawer has no row " + header);
    }

    /** Picks the row showing {@code rowText} on the picker {@code caller} started, and hands the pick back. */
    private static void pick(Activity caller, Class<? extends Activity> picker, String rowText) {
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        Activity p = next(caller, picker);
        ListView list = p.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shown(list.getAdapter().getView(i, null, list)).contains(rowText)) {
                shadowOf(list).performItemClick(i);
                shadowOf(caller).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
                settle();
                return;
            }
        }
        fail(picker.getSimpleName() + " shows no " + rowText);
    }

    /** Answers the screen {@code caller} started for a result (the speech recognizer, the scanner). */
    private static void answer(Activity caller, String asked, Intent result) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        Intent i = request.intent;
        assertEquals(asked, i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        shadowOf(caller).receiveResult(i, Activity.RESULT_OK, result);
        settle();
    }

    private static String shown(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().trim();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(shown(((ViewGroup) v).getChildAt(i))).append(' ');
            }
        }
        return b.toString().trim();
    }
}
