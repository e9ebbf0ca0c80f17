package com.norvaro.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Jobs C1-C10: the masters listed, searched, added, edited and picked through their screens. */
public class MastersTest extends AppTest {

    @Test
    public void cityIsAddedWithItsStateEditedAndADuplicateRefused() throws Exception {
        City_List cities = openMenu(loginToDemoCompany(), "Cities", City_List.class);
        assertTrue(rows(cities).contains("MUMBAI"));

        click(cities, R.id.fabAdd);
        Dialog add = shown(City_List.AddCityDialog.class);
        click(add, R.id.laySave);
        assertEquals("Please Enter City Name", String.valueOf(((EditText) add.findViewById(R.id.edCity)).getError()));
        click(add, R.id.layState);
        pick(cities, StateList.class, "Gujarat");
        assertEquals("Gujarat", text(add, R.id.txtState));
        type(add, R.id.edCity, "SURAT");
        click(add, R.id.laySave);
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(cities).contains("SURAT"));

        click(cities, R.id.fabAdd);
        add = shown(City_List.AddCityDialog.class);
        type(add, R.id.edCity, "surat");
        click(add, R.id.laySave);
        assertEquals("City Name Already Exits", ShadowToast.getTextOfLatestToast());

        Dialog edit = rowAction(cities, "SURAT", R.id.layEdit, City_List.AddCityDialog.class);
        assertEquals("SURAT", text(edit, R.id.edCity));
        assertEquals("Gujarat", text(edit, R.id.txtState));
        type(edit, R.id.edCity, "SURAT CITY");
        click(edit, R.id.laySave);
        assertTrue(rows(cities).contains("SURAT CITY"));
        assertEquals("SURAT CITY 2", stored("SELECT city || ' ' || stateid FROM city WHERE city LIKE 'SURAT%'"));
    }

    // ---- helpers: the drawer, list rows, pickers

    /** Taps the drawer's menu row with this header on Home and returns the screen it opens. */
    static <T extends Activity> T openMenu(Home home, String header, Class<T> screen) {
        ExpandableListView list = home.findViewById(R.id.expandableList);
        for (int g = 0; g < DrawerAction.HeaderListArray.size(); g++) {
            List<HashMap<String, String>> children = DrawerAction.ChildListArray.get(DrawerAction.HeaderListArray.get(g).get("MainId"));
            for (int c = 0; children != null && c < children.size(); c++) {
                if (header.equals(children.get(c).get("Header"))) {
                    list.expandGroup(g);
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    settle();
                    return next(home, screen);
                }
            }
        }
        throw new AssertionError("no menu row " + header);
    }

    /** The first texts of the rows a screen lists. */
    static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.listView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt1)).getText().toString());
        }
        return texts;
    }

    static void clickRow(Activity a, String text) {
        int i = rows(a).indexOf(text);
        assertTrue(text + " is not listed: " + rows(a), i >= 0);
        shadowOf((ListView) a.findViewById(R.id.listView)).performItemClick(i);
        settle();
    }

    /** Taps a row's edit icon and then one of its actions (view, edit, delete); returns the dialog that action shows. */
    static <D extends Dialog> D rowAction(Activity a, String text, int action, Class<D> opens) {
        ListView list = a.findViewById(R.id.listView);
        int i = rows(a).indexOf(text);
        assertTrue(text + " is not listed: " + rows(a), i >= 0);
        list.getAdapter().getView(i, null, list).findViewById(R.id.imgEdit).performClick();
        settle();
        click(latestDialog(), action);
        return opens == null ? null : shown(opens);
    }

    /** Opens the picker {@code caller} started, taps the row and hands its result back; returns the result. */
    static Intent pick(Activity caller, Class<? extends Activity> picker, String text) {
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        Activity p = next(caller, picker);
        clickRow(p, text);
        assertTrue(p.isFinishing());
        Intent result = shadowOf(p).getResultIntent();
        shadowOf(caller).receiveResult(request, shadowOf(p).getResultCode(), result);
        settle();
        return result;
    }

    /** The last shown dialog of this kind (progress dialogs come and go over it). */
    static <D extends Dialog> D shown(Class<D> kind) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (kind.isInstance(dialogs.get(i))) {
                return kind.cast(dialogs.get(i));
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " shown");
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first column of the first row of a query on what the server stored. */
    String stored(String sql) throws Exception {
        try (ResultSet r = server.database().createStatement().executeQuery(sql)) {
            return r.next() ? r.getString(1) : null;
        }
    }
}
