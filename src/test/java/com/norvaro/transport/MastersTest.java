/*
 * Drives the app's master screens (cities, drivers, trucks, accounts, agents, packages, labour,
 * products and the pickers built on them) under Robolectric, then checks toasts, on-screen text,
 * list rows and values read back through stored(). Each test logs into the demo company and
 * reaches a screen from a drawer row or a home tile. It then fills forms and dialogs through the
 * helpers at the end of the class. started() records each screen's controller so that comeBack()
 * can run the stop and restart lifecycle on it. A picker's answer reaches its caller through
 * handBack(), which needs the request intent peeked before the picker screen is built.
 */
package com.norvaro.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvaro.utils.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs C1-C10: the masters listed, searched, added, edited and picked through their screens. */
public class MastersTest extends AppTest {

    @Test
    public void cityIsAddedWithItsStateEditedAndADuplicateRefused() throws Exception {
        // The list already holds MUMBAI before anything is added, so the demo company comes with
        // cities of its own.
        City_List cities = openMenu(loginToDemoCompany(), "Cities", City_List.class);
        assertTrue(rows(cities).contains("MUMBAI"));

        click(cities, R.id.fabAdd);
        Dialog add = shownDialog(City_List.AddCityDialog.class);
        // An empty name is refused by setting an error on the name field itself rather than by a
        // toast.
        click(add, R.id.laySave);
        assertEquals("Please Enter City Name", String.valueOf(((EditText) add.findViewById(R.id.edCity)).getError()));
        click(add, R.id.layState);
        // Tapping the state row starts the state list; pick answers it with the chosen row, and
        // the add dialog, still open, shows the name.
        pick(cities, StateList.class, "Gujarat");
        assertEquals("Gujarat", text(add, R.id.txtState));
        type(add, R.id.edCity, "SURAT");
        click(add, R.id.laySave);
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(cities).contains("SURAT"));

        click(cities, R.id.fabAdd);
        add = shownDialog(City_List.AddCityDialog.class);
        // The lower-case name is refused against the stored upper-case SURAT, so the duplicate
        // check ignores case.
        type(add, R.id.edCity, "surat");
        click(add, R.id.laySave);
        assertEquals("City Name Already Exits", ShadowToast.getTextOfLatestToast());

        // The row's action menu opens the same dialog class as adding, filled with the row's name
        // and state.
        Dialog edit = rowAction(cities, "SURAT", R.id.layEdit, City_List.AddCityDialog.class);
        assertEquals("SURAT", text(edit, R.id.edCity));
        assertEquals("Gujarat", text(edit, R.id.txtState));
        type(edit, R.id.edCity, "SURAT CITY");
        click(edit, R.id.laySave);
        assertTrue(rows(cities).contains("SURAT CITY"));
        // Joining the name with its state id shows that the rename kept the state picked when the
        // city was first saved.
        assertEquals("SURAT CITY 2", stored("SELECT city || ' ' || stateid FROM city WHERE city LIKE 'SURAT%'"));

        // a city added without a state has none, whatever state the last dialog showed
        click(cities, R.id.fabAdd);
        add = shownDialog(City_List.AddCityDialog.class);
        type(add, R.id.edCity, "NASHIK");
        click(add, R.id.laySave);
        // COALESCE is needed because NULL joined with text gives NULL in SQL, which would hide
        // whether the city or the state was missing.
        assertEquals("NASHIK null", stored("SELECT city || ' ' || COALESCE(CAST(stateid AS VARCHAR), 'null') FROM city WHERE city = 'NASHIK'"));
    }

    @Test
    public void truckIsAddedWithThePickedDriverAndAMasterInUseIsNotDeleted() throws Exception {
        // Home is kept because the trucks screen is later opened from the same drawer.
        Home home = loginToDemoCompany();
        Driver_List drivers = openMenu(home, "Drivers", Driver_List.class);
        click(drivers, R.id.fabAdd);
        Dialog add = shownDialog(Driver_List.AddDriverDialog.class);
        type(add, R.id.edDriver, "RAMESH");
        type(add, R.id.edDriverNumber, "9876500001");
        click(add, R.id.laySave);
        // Exactly one row after one save shows that the demo company starts with no drivers.
        assertEquals("[RAMESH]", rows(drivers).toString());
        Dialog edit = rowAction(drivers, "RAMESH", R.id.layEdit, Driver_List.AddDriverDialog.class);
        assertEquals("9876500001", text(edit, R.id.edDriverNumber));
        type(edit, R.id.edDriverNumber, "9876500002");
        click(edit, R.id.laySave);
        // The edit changed the mobile of the existing row rather than adding a second driver.
        assertEquals("9876500002", stored("SELECT Mobile FROM driver WHERE Name = 'RAMESH'"));

        TruckList trucks = openMenu(home, "Trucks", TruckList.class);
        click(trucks, R.id.fabAdd);
        add = shownDialog(TruckList.AddTruckDialog.class);
        type(add, R.id.edTruckNo, "MH12AB1234");
        click(add, R.id.laySave);
        // A truck number alone is refused until a driver is picked.
        assertEquals("Please Select Driver", ShadowToast.getTextOfLatestToast());
        click(add, R.id.layDriver);
        Intent driver = pick(trucks, Driver_List.class, "RAMESH");
        // The driver picker hands back the mobile under Key_Mobile, and it is the edited number.
        assertEquals("9876500002", driver.getStringExtra(Driver_List.Key_Mobile));
        assertEquals("RAMESH", text(add, R.id.txtDriver));
        click(add, R.id.laySave);
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("[MH12AB1234]", rows(trucks).toString());

        click(trucks, R.id.fabAdd);
        add = shownDialog(TruckList.AddTruckDialog.class);
        type(add, R.id.edTruckNo, "MH12AB1234");
        click(add, R.id.laySave);
        // The second attempt is also stopped first for its driver, so the duplicate check below
        // runs only on a form that is otherwise complete.
        assertEquals("Please Select Driver", ShadowToast.getTextOfLatestToast());
        click(add, R.id.layDriver);
        pick(trucks, Driver_List.class, "RAMESH");
        click(add, R.id.laySave);
        // Only now does the repeated truck number reach the duplicate check and get refused.
        assertEquals("Truck Number Already Exits", ShadowToast.getTextOfLatestToast());
        edit = rowAction(trucks, "MH12AB1234", R.id.layEdit, TruckList.AddTruckDialog.class);
        // The edit dialog restores the driver by name from the stored truck.
        assertEquals("RAMESH", text(edit, R.id.txtDriver));

        // the driver drives the truck: he stays; the truck goes
        delete(drivers, "RAMESH");
        // Deleting a driver still named on a truck fails with the generic error toast, and the
        // count confirms the row stayed.
        assertEquals("!Oops something went wrong, please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", stored("SELECT COUNT(*) FROM driver"));
        // Once the truck is gone its list and its table are both empty.
        delete(trucks, "MH12AB1234");
        assertEquals("Successfully Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", rows(trucks).toString());
        assertEquals("0", stored("SELECT COUNT(*) FROM truck"));
    }

    @Test
    public void partyIsSavedWithItsGroupAndCityEditedAndADuplicateRefused() throws Exception {
        Home home = loginToDemoCompany();
        Clients_List parties = openMenu(home, "Accounts", Clients_List.class);
        click(parties, R.id.fabAdd);
        // SaveAccount is a full screen, not a dialog, so it is taken from the activity the list
        // started.
        SaveAccount save = next(parties, SaveAccount.class);
        type(save, R.id.edAccountName, "Sharma Traders");
        click(save, R.id.laySaveAC);
        // A name with no group is refused before anything else is checked.
        assertEquals("Please Select Group Name", ShadowToast.getTextOfLatestToast());
        click(save, R.id.laySelectGroup);
        // Picking a debtor group hands back a Party flag of True along with the group.
        assertEquals("True", pick(save, Account_Group_List.class, "Sundry Debtors").getStringExtra("Party"));
        click(save, R.id.laySelectCity);
        pick(save, City_List.class, "PUNE");
        ((Spinner) save.findViewById(R.id.spnAccountType)).setSelection(2);
        ((Spinner) save.findViewById(R.id.spCrDb)).setSelection(1);
        type(save, R.id.edMobile, "9822000001");
        type(save, R.id.edGSTNo, "27AAPFU0939F1ZV");
        type(save, R.id.edOpBalance, "1500");
        settleFor(100);
        click(save, R.id.laySaveAC);
        assertEquals("Save Online Account", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isFinishing());
        // Traced: the name is saved upper-case, group id 3, city id 2, spinner position 2 as
        // Consignee, the balance as 1500.00, and position 1 as Cr.
        assertEquals("SHARMA TRADERS 3 2 Consignee 1500.00 Cr", stored("SELECT AccountName || ' ' || AccGroupId || ' ' || CityId"
                + " || ' ' || AccountType || ' ' || AcOpBl || ' ' || AcOpCrDb FROM account WHERE Mobile = '9822000001'"));
        // The list screen is stopped and restarted so that it reloads and shows the new account
        // beside the existing ones.
        comeBack(parties);
        assertEquals("[HEAD OFFICE, PUNE BRANCH, SHARMA TRADERS]", rows(parties).toString());

        click(parties, R.id.fabAdd);
        save = next(parties, SaveAccount.class);
        type(save, R.id.edAccountName, "sharma traders");
        click(save, R.id.laySelectGroup);
        pick(save, Account_Group_List.class, "Sundry Creditors");
        click(save, R.id.laySaveAC);
        // The same name in another case and under another group is still refused.
        assertEquals(" Account Can't be saved, Account Name Already Exits.", ShadowToast.getTextOfLatestToast());

        // View opens a screen rather than a dialog, hence null; that screen hides the bottom bar
        // holding the save button.
        rowAction(parties, "SHARMA TRADERS", R.id.layView, null);
        SaveAccount view = next(parties, SaveAccount.class);
        assertEquals("9822000001", text(view, R.id.edMobile));
        assertEquals(View.GONE, view.findViewById(R.id.layBottom).getVisibility());
        rowAction(parties, "SHARMA TRADERS", R.id.layEdit, null);
        SaveAccount edit = next(parties, SaveAccount.class);
        // The edit screen fills its fields only after queued work runs, so the checks wait first.
        settleFor(1000);
        assertEquals("SHARMA TRADERS", text(edit, R.id.edAccountName));
        assertEquals("PUNE", text(edit, R.id.txtSelectCity));
        assertEquals("Sundry Debtors", text(edit, R.id.txtSelectGroup));
        // The balance comes back as 1500.0, not the 1500.00 that was stored.
        assertEquals("1500.0", text(edit, R.id.edOpBalance));
        assertEquals("Cr", ((Spinner) edit.findViewById(R.id.spCrDb)).getSelectedItem());
        assertEquals("Consignee", ((Spinner) edit.findViewById(R.id.spnAccountType)).getSelectedItem());
        type(edit, R.id.edMobile, "9822000002");
        click(edit, R.id.laySaveAC);
        // One row with the new mobile shows the edit updated the account in place.
        assertEquals("1 9822000002", stored("SELECT COUNT(*) || ' ' || MAX(Mobile) FROM account WHERE AccountName = 'SHARMA TRADERS'"));

        // the ledger list of the menu holds every account, not only the parties
        List<String> ledgers = rows(openMenu(home, "Ledgers", Clients_List.class));
        assertTrue(ledgers.toString(), ledgers.containsAll(List.of("CASH", "SHARMA TRADERS")));
    }

    @Test
    public void fullLoadPicksAnAgentAndAPackageAddedThereAndACenter() throws Exception {
        // the full load books by center, and the user has none of his own: he picks one
        server.database().createStatement().execute("UPDATE vousetup SET CenterRequired = 'True' WHERE Vch_id = 46");
        // Clearing every user's center is what makes the center row necessary on this screen.
        server.database().createStatement().execute("UPDATE users SET CenterId = NULL");
        Home home = loginToDemoCompany();
        click(home, R.id.layFullLoad);
        FullLoadMain load = next(home, FullLoadMain.class);
        settleFor(1000);

        click(load, R.id.layTransporter);
        // The request is peeked before started() consumes it, because handBack must answer with
        // the same intent.
        Intent request = shadowOf(load).peekNextStartedActivityForResult().intent;
        // started() rather than next() keeps this screen's controller for comeBack() below.
        Agent_List agents = started(load, Agent_List.class);
        click(agents, R.id.fabAdd);
        SaveAccount save = next(agents, SaveAccount.class);
        // An account added from the agent list comes preset to the transporter account type.
        assertEquals("Transpoter", ((Spinner) save.findViewById(R.id.spnAccountType)).getSelectedItem());
        type(save, R.id.edAccountName, "Speed Logistics");
        type(save, R.id.edMobile, "9811100000");
        click(save, R.id.laySelectGroup);
        pick(save, Account_Group_List.class, "Sundry Creditors");
        click(save, R.id.laySaveAC);
        comeBack(agents);
        assertEquals("[SPEED LOGISTICS]", rows(agents).toString());
        // a row tapped while the search just typed still runs is the row shown
        type(agents, R.id.edSearch, "zzz");
        // clickRow finds the row's position just before the click, so the tap lands on the agent
        // even while the search typed above is still running.
        clickRow(agents, "SPEED LOGISTICS");
        assertEquals("9811100000", handBack(load, request, agents).getStringExtra(Agent_List.Key_Mobile));
        assertEquals("SPEED LOGISTICS", text(load, R.id.txtTransporter));

        click(load, R.id.layGoods);
        request = shadowOf(load).peekNextStartedActivityForResult().intent;
        // next() suffices here, as this list is never restarted.
        Packaging_List packs = next(load, Packaging_List.class);
        click(packs, R.id.fabAdd);
        Dialog add = shownDialog(Packaging_List.AddPackDialog.class);
        type(add, R.id.edPackName, "CRATE");
        type(add, R.id.edPackDetails, "Crate");
        click(add, R.id.laySave);
        // The new package sorts among the existing ones alphabetically.
        assertEquals("[BAG, BOX, CARTON, CRATE, DRUM]", rows(packs).toString());
        ListView list = packs.findViewById(R.id.listView);
        // On this list the edit icon opens the edit dialog directly, without the action menu
        // rowAction expects.
        list.getAdapter().getView(rows(packs).indexOf("CRATE"), null, list).findViewById(R.id.imgEdit).performClick();
        settle();
        Dialog edit = shownDialog(Packaging_List.AddPackDialog.class);
        assertEquals("Crate", text(edit, R.id.edPackDetails));
        type(edit, R.id.edPackDetails, "Wooden crate");
        click(edit, R.id.laySave);
        assertEquals("Wooden crate", stored("SELECT Description FROM packing WHERE PackName = 'CRATE'"));
        clickRow(packs, "BAG");
        Intent bag = handBack(load, request, packs);
        // Traced: the chosen package hands back its weight with three decimals, its rate with two,
        // and the word Weight as the freight basis.
        assertEquals("50.000 40.00 Weight", bag.getStringExtra(Packaging_List.Key_Weight) + " "
                + bag.getStringExtra(Packaging_List.Key_Rate) + " " + bag.getStringExtra(Packaging_List.Key_FreightPer));
        assertEquals("BAG", text(load, R.id.txtGoods));

        click(load, R.id.layCenter);
        Intent center = pick(load, CenterList.class, "PUNE CENTER");
        // The center comes back as id 2 with manual LR numbers off.
        assertEquals("2 False", center.getStringExtra(CenterList.Key_CenterId) + " " + center.getStringExtra(CenterList.Key_ManualLrNo));
        assertEquals("PUNE CENTER", text(load, R.id.txtCenter));
    }

    @Test
    public void deliveryAndVouchersPickLabourAddedThereCashAndABranchAccount() throws Exception {
        Home home = loginToDemoCompany();
        click(home, R.id.layDelivery);
        LR_Delivery delivery = next(home, LR_Delivery.class);
        click(delivery, R.id.layLabour);
        // The same peek as on the full load: the request must be read before next() takes the
        // started intent.
        Intent request = shadowOf(delivery).peekNextStartedActivityForResult().intent;
        Labour_List labour = next(delivery, Labour_List.class);
        click(labour, R.id.fabAdd);
        Dialog add = shownDialog(Labour_List.AddLabourDialog.class);
        type(add, R.id.edLabour, "RAJU HAMAL");
        click(add, R.id.laySave);
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        clickRow(labour, "RAJU HAMAL");
        handBack(delivery, request, labour);
        assertEquals("RAJU HAMAL", text(delivery, R.id.txtLabour));

        click(home, R.id.layTransaction);
        // The transaction tile first asks for a type through a dialog, and cash payment opens the
        // BankCash screen.
        click(shownDialog(Home.BankCashTypeDialog.class), R.id.layCashPayment);
        BankCash payment = next(home, BankCash.class);
        click(payment, R.id.layAC);
        Intent cash = pick(payment, BankCash_List.class, "CASH");
        // The cash account is handed back with account id 1.
        assertEquals("1", cash.getStringExtra(BankCash_List.Key_AccountId));
        assertEquals("CASH", text(payment, R.id.txtACName));
        // the cash list is kept as the cash list; the city list stays the city list
        assertTrue(MySession.getCashList(ctx).contains("CASH PUNE"));
        // Both lists are read through the same session class, so one must not overwrite the other.
        assertTrue(MySession.getCityList(ctx).contains("AHMEDABAD"));

        click(home, R.id.layFund);
        click(shownDialog(Home.FundDialog.class), R.id.layFundTransaction);
        BankCash transfer = next(home, BankCash.class);
        click(transfer, R.id.layBC);
        Intent branch = pick(transfer, BranchAccount_List.class, "PUNE BRANCH");
        // The branch account hands back its id together with its city.
        assertEquals("4 PUNE", branch.getStringExtra(BranchAccount_List.Key_AccountId) + " " + branch.getStringExtra(BranchAccount_List.Key_city));
        assertEquals("PUNE BRANCH", text(transfer, R.id.txtBCName));
    }

    @Test
    public void productIsAddedWithItsUnitAndTaxGroupEditedAndPickedByBarcodeAndOnAnInvoice() throws Exception {
        Home home = loginToDemoCompany();
        Product_List products = openMenu(home, "Products", Product_List.class);
        click(products, R.id.fabAdd);
        Dialog add = shownDialog(Product_List.AddProductDialog.class);
        // Each coded field of the product form is chosen from a ListDialog rather than typed.
        choose(add, R.id.layUQC, "KGS");
        choose(add, R.id.layTaxGroup, "GST 18%");
        choose(add, R.id.layHSN, "3923");
        choose(add, R.id.layProductGroup, "PACKING MATERIAL");
        type(add, R.id.edProductName, "Plastic Drum");
        type(add, R.id.edProductCode, "8901234567890");
        type(add, R.id.edSaleRate, "350");
        click(add, R.id.laySave);
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("[Plastic Drum]", rows(products).toString());

        Dialog edit = rowAction(products, "Plastic Drum", R.id.layEdit, Product_List.AddProductDialog.class);
        assertEquals("KGS GST 18% 3923 PACKING MATERIAL 350", text(edit, R.id.txtUQC) + " " + text(edit, R.id.txtTaxGroup) + " "
                + text(edit, R.id.txtHSN) + " " + text(edit, R.id.txtProductGroup) + " " + text(edit, R.id.edSaleRate));
        type(edit, R.id.edSaleRate, "360");
        click(edit, R.id.laySave);
        // The query needs no filter, as this is the only product; the rate was saved with two
        // decimals and GST 18% as tax group id 4.
        assertEquals("360.00 4", stored("SELECT Sale_rate || ' ' || TaxGroupId FROM product"));

        // a scanned code picks the product with its tax group, as a tapped row does
        click(products, R.id.imgBarcode);
        // The barcode screen's answer is delivered to the product list, which then finishes with
        // the match as its result.
        answer(products, BarcodeScaner.class.getName(), new Intent().putExtra("barcode", "8901234567890"));
        Intent scanned = shadowOf(products).getResultIntent();
        // The scanned match carries the same tax group id as the edited product, with 9.00 as its
        // tax percent.
        assertEquals("Plastic Drum 4 9.00", scanned.getStringExtra(Product_List.Key_ProductName) + " "
                + scanned.getStringExtra(Product_List.Key_TaxGroupId) + " " + scanned.getStringExtra(Product_List.Key_TaxPer));

        // an invoice as Home_eCount opens it
        Invoice_Page invoice = Robolectric.buildActivity(Invoice_Page.class,
                new Intent(ctx, Invoice_Page.class).putExtra("VCHID", "13")).setup().get();
        click(invoice, R.id.layTransporterName);
        // On the invoice, a transporter is picked from a separate list, and its mobile comes back
        // with it.
        assertEquals("9822054321", pick(invoice, Transporter_list_ecount.class, "NAVKAR CARRIERS").getStringExtra(Transporter_list_ecount.Key_Mobile));
        assertEquals("NAVKAR CARRIERS", text(invoice, R.id.txtTransporterName));
        click(invoice, R.id.layAddItems);
        Intent picked = pick(invoice, Product_List.class, "Plastic Drum");
        // The product picked on the invoice hands back the edited rate, its tax group, and 9.00 as
        // its additional percent.
        assertEquals("360.00 4 9.00", picked.getStringExtra(Product_List.Key_Sale_rate) + " "
                + picked.getStringExtra(Product_List.Key_TaxGroupId) + " " + picked.getStringExtra(Product_List.Key_AdditionalPer));
    }

    // ---- helpers: the drawer, list rows, pickers

    /** Taps the drawer's menu row with this header and returns the screen it opens. */
    <T extends Activity> T openMenu(Home home, String header, Class<T> screen) {
        // The menu row is tapped first; started() then fails the test if no screen, or a different
        // one, was launched.
        clickMenuRow(home, header);
        return started(home, screen);
    }

    /**
     * Keyed by screen instance and never cleared; JUnit builds a new test object for each test, so
     * entries never carry over.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Like next(), keeping the screen's controller so that the test can come back to it. */
    <T extends Activity> T started(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each launch can be taken only
        // once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", started);
        // Only the class name is compared, since the intent's extras vary from screen to screen.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // setup() runs the screen through create, start and resume, as a real launch would.
        ActivityController<T> c = Robolectric.buildActivity(expected, started).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** Comes back to a screen from the one it started, as Android stops and restarts it. */
    void comeBack(Activity a) {
        // Only screens obtained through started() are in the map; any other screen would give null
        // here.
        controllers.get(a).pause().stop().restart().start().resume();
        settle();
    }

    /** The first texts of the rows a list shows. */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        // A list with no adapter yet reads as empty instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, with no view to reuse, so rows are read
            // even when the list was never laid out.
            View row = list.getAdapter().getView(i, null, list);
            // Row layouts name their first text either txt1 or txt; txt1 wins when both exist.
            TextView first = row.findViewById(R.id.txt1) != null ? row.findViewById(R.id.txt1) : row.findViewById(R.id.txt);
            texts.add(first.getText().toString());
        }
        return texts;
    }

    static List<String> rows(Activity a) {
        return rows((ListView) a.findViewById(R.id.listView));
    }

    static void clickRow(ListView list, String text) {
        // With duplicate texts the first matching position is taken.
        int i = rows(list).indexOf(text);
        assertTrue(text + " is not listed: " + rows(list), i >= 0);
        // The click goes by position, so it reaches whatever item listener the screen set.
        shadowOf(list).performItemClick(i);
        settle();
    }

    static void clickRow(Activity a, String text) {
        clickRow((ListView) a.findViewById(R.id.listView), text);
    }

    /** Taps a row's edit icon and then one of its actions (view, edit, delete); returns the dialog that action shows. */
    static <D extends Dialog> D rowAction(Activity a, String text, int action, Class<D> opens) {
        ListView list = a.findViewById(R.id.listView);
        int i = rows(a).indexOf(text);
        assertTrue(text + " is not listed: " + rows(a), i >= 0);
        // The row's edit icon opens an action menu as the latest dialog, whose view, edit and
        // delete entries are then tapped.
        list.getAdapter().getView(i, null, list).findViewById(R.id.imgEdit).performClick();
        settle();
        click(latestDialog(), action);
        // Pass null when the action starts a screen or asks for confirmation instead of showing a
        // dialog.
        return opens == null ? null : shownDialog(opens);
    }

    /** Taps a field of a form and picks the row of the list it offers (ListDialog). */
    static void choose(Dialog form, int field, String text) {
        click(form, field);
        // The choice is taken from the ListDialog the field opened.
        clickRow((ListView) shownDialog(ListDialog.class).findViewById(R.id.listView), text);
    }

    /** Deletes a row through its edit icon, answering yes. */
    static void delete(Activity a, String text) {
        rowAction(a, text, R.id.layDelete, null);
        // The positive button confirms the delete question that the delete action raises.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Hands the result of a finished picker back to the screen that asked for it; returns the result. */
    static Intent handBack(Activity caller, Intent request, Activity picker) {
        // The picker must already have finished, which shows it set its result.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // Delivering with the original request lets the caller match its request code, much as
        // Android hands a result back.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), result);
        settle();
        return result;
    }

}
