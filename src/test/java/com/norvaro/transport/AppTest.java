package com.norvaro.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvaro.utils.MySession;
import com.squareup.picasso.PicassoProvider;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.List;

/**
 * Runs the app's own screens against the company server's replacement, started for each test with its
 * starting data on a loopback port that the JVM's proxy settings point the app at. Background tasks run
 * inline, so each click finishes its server calls before the test looks at the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The demo company of the replacement's starting data (README). */
    static final String ACCESS_CODE = "demo", DATA_CENTER = "ecount", COMPANY_PASSWORD = "demo123",
            USER = "admin", USER_PASSWORD = "admin123";

    protected CompanyServer server;
    protected final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void startCompanyServer() throws Exception {
        server = CompanyServer.start(0);
        server.useAsProxy();
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Android creates the manifest's content providers at start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopCompanyServer() {
        server.stop();
    }

    /**
     * Stores the user record that the licence server would have sent (its stand-in refuses): tests begin
     * behind the licence gate.
     */
    protected void behindLicenceGate() {
        MySession.setGetUser(ctx, "{\"ECOUNT\":[{\"IsActive\":\"true\",\"VersionCode\":\"1\",\"CustomerId\":\"1\","
                + "\"CompanyName\":\"Demo Transport\",\"Mobile\":\"9999999999\",\"Email\":\"demo@example.com\","
                + "\"AndroidId\":\"test-device\",\"Version\":\"1\",\"ExpiryDate\":\"2099-12-31\"}]}");
    }

    /** Adds the demo company on AddCompany, logs in to it with the demo user and returns Home. */
    protected Home loginToDemoCompany() {
        behindLicenceGate();
        AddCompany add = open(AddCompany.class);
        Dialog added = AccessTest.addCompany(add, COMPANY_PASSWORD);
        assertTrue("the company was not added: " + ShadowToast.getTextOfLatestToast(), !added.isShowing());
        ListView companies = add.findViewById(R.id.listView);
        shadowOf(companies).performItemClick(companies.getAdapter().getCount() - 1);
        settle();
        Dialog login = latestDialog();
        type(login, R.id.edUserName, USER);
        type(login, R.id.edPassword, USER_PASSWORD);
        click(login, R.id.layLogin);
        return next(add, Home.class);
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that {@code from} started last, as Android would, and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return (T) Robolectric.buildActivity(expected, started).setup().get();
    }

    /** Runs what the main thread has queued: posted results, dialogs, redraws. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    protected static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        settle();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** The first column of the first row the query finds in the replacement's database, or null. */
    protected String stored(String sql) throws SQLException {
        try (ResultSet r = server.database().createStatement().executeQuery(sql)) {
            return r.next() ? r.getString(1) : null;
        }
    }

    /**
     * The id of the account of that name in the replacement's database, stored first in that group
     * (3 Sundry Debtors, 4 Sundry Creditors) if it isn't there: a party the masters' screens would save.
     */
    protected int account(String name, int group) throws SQLException {
        try (PreparedStatement find = server.database().prepareStatement("SELECT AccountId FROM account WHERE AccountName = ?")) {
            find.setString(1, name);
            try (ResultSet known = find.executeQuery()) {
                if (known.next()) {
                    return known.getInt(1);
                }
            }
        }
        try (PreparedStatement st = server.database().prepareStatement("INSERT INTO account (AccountName, AccGroupId,"
                + " Address, CityId, Mobile, BID) VALUES (?, ?, 'MARKET YARD', 1, '9800000000', 0)", new String[]{"AccountId"})) {
            st.setString(1, name);
            st.setInt(2, group);
            st.executeUpdate();
            try (ResultSet keys = st.getGeneratedKeys()) {
                keys.next();
                return keys.getInt(1);
            }
        }
    }

    protected int party(String name) throws SQLException {
        return account(name, 3);
    }

    /** Runs the main thread's queue over this much time: what the screens post with a delay falls due. */
    protected static void settleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The latest dialog of this kind still showing (else the latest shown). */
    protected static <D extends Dialog> D shownDialog(Class<D> kind) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        D latest = null;
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (kind.isInstance(dialogs.get(i))) {
                if (dialogs.get(i).isShowing()) {
                    return kind.cast(dialogs.get(i));
                }
                latest = latest == null ? kind.cast(dialogs.get(i)) : latest;
            }
        }
        if (latest == null) {
            throw new AssertionError("no " + kind.getSimpleName() + " shown; last toast: " + ShadowToast.getTextOfLatestToast());
        }
        return latest;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text a user sees on the screen, one shown text per line. */
    protected static String screen(Activity a) {
        StringBuilder b = new StringBuilder();
        describe(a.getWindow().getDecorView(), b);
        return b.toString();
    }

    protected static String screen(Dialog d) {
        StringBuilder b = new StringBuilder();
        describe(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void describe(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString()
                    : t.getHint() != null ? "[" + t.getHint() + "]" : "";
            if (!text.isEmpty()) {
                b.append(text).append('\n');
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), b);
            }
        }
    }

    protected static void assertStarted(Activity from, Class<? extends Activity> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started == null ? "nothing" : started.getComponent().getClassName());
    }

    /** Opens the drawer and taps its row with this header, as a user does. */
    protected static void clickMenuRow(Activity screen, String header) {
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

    /** Picks the row showing {@code rowText} on the picker {@code caller} started, and hands the pick back; returns it. */
    protected static Intent pick(Activity caller, Class<? extends Activity> picker, String rowText) {
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        Activity p = next(caller, picker);
        ListView list = p.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shown(list.getAdapter().getView(i, null, list)).contains(rowText)) {
                shadowOf(list).performItemClick(i);
                shadowOf(caller).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
                settle();
                return shadowOf(p).getResultIntent();
            }
        }
        throw new AssertionError(picker.getSimpleName() + " shows no " + rowText);
    }

    /** Answers the screen {@code caller} started for a result (the speech recognizer, the scanner). */
    protected static void answer(Activity caller, String asked, Intent result) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        Intent i = request.intent;
        assertEquals(asked, i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        shadowOf(caller).receiveResult(i, Activity.RESULT_OK, result);
        settle();
    }

    protected static String shown(View v) {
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

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
