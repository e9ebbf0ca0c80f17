/*
 * Drives the sign-up, add-company, login, licence, contact and menu screens through Robolectric
 * against the company server that AppTest starts. Each test checks what the screens show and what
 * the session and the server database keep. Most tests call behindLicenceGate first so that
 * AddCompany opens past the licence check. They then add the demo company through addCompany and
 * log in through the dialog that openLastCompany returns. Clicks settle the main looper and
 * background tasks run inline, so each assertion sees the finished result of the calls a click
 * made. AppTest's loginToDemoCompany reuses addCompany.
 */
package com.norvaro.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.norvaro.utils.MySession;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs A1-A6: signing up, adding and logging in to a company, the licence, contact and menu pages. */
public class AccessTest extends AppTest {

    @Test
    public void addedCompanyLogsInAndHomeShowsIt() {
        // loginToDemoCompany asserts that the add dialog closed, and returns the Home screen that
        // the login started.
        Home home = loginToDemoCompany();
        assertEquals("DEMO TRANSPORT", text(home, R.id.txtName));
        // The actual address is passed as the failure message so that a mismatch shows it. Only
        // the leading lines are fixed, and more lines may follow them.
        assertTrue(text(home, R.id.txtAddress), text(home, R.id.txtAddress).startsWith("12 Transport Nagar\nAndheri East\nMumbai 400069"));
        assertEquals("HEAD OFFICE", MySession.getBranchName(ctx));
        String year = text(home, R.id.txtYear);
        // The year label must contain the session's description and a span of a four-digit year
        // beginning with 20, a hyphen and two more digits.
        assertTrue(year, year.contains(MySession.getDescr(ctx)) && year.matches(".*20\\d\\d-\\d\\d.*"));
        // the company is kept under the host its connection check reached, the one every later call uses
        assertEquals("primary.example", MySession.getDataCenter(ctx));
    }

    @Test
    public void wrongCompanyPasswordIsRefusedByTheConnectionCheck() {
        behindLicenceGate();
        AddCompany add = open(AddCompany.class);
        // The count is taken before the attempt, so an unchanged count afterwards shows that the
        // refused company was not stored.
        int companies = MySession.getCompanyList(ctx).size();
        Dialog d = addCompany(add, "wrong");
        // The add dialog stays open after the refusal, so the user can correct the password.
        assertTrue(d.isShowing());
        assertEquals("Please Enter Correct Data", ShadowToast.getTextOfLatestToast());
        assertEquals(companies, MySession.getCompanyList(ctx).size());
    }

    @Test
    public void signupEndsInTheLicenceServersRefusal() {
        Signup signup = next(open(AddCompany.class), Signup.class);
        type(signup, R.id.edCompanyName, "Demo Transport");
        type(signup, R.id.edContactPerson, "Asha");
        type(signup, R.id.edCountryCode, "91");
        type(signup, R.id.edMobile, "98765");
        click(signup, R.id.laySignup);
        // A five-digit mobile number is rejected with an error set on the field itself.
        assertEquals("Please Enter Your Valid Mobile Number", ((EditText) signup.findViewById(R.id.edMobile)).getError());

        type(signup, R.id.edMobile, "9876543210");
        click(signup, R.id.laySignup);
        // A ten-digit number passes that check. The refusal then arrives as this toast, no verify
        // dialog opens, and the stored user record stays empty.
        assertEquals("!Oops something went wrong please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(latestDialog() instanceof Signup.VerifyDialog);
        assertEquals("", MySession.getGetUser(ctx));
    }

    @Test
    public void startGoesOnToAddCompanyWhenTheStoragePermissionIsRefused() {
        MainActivity main = open(MainActivity.class);
        // MainActivity asks for its permissions on start. The recorded request supplies the code
        // and the permission names that the result must echo.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // as Android 13 and later refuse it unasked; the phone and camera are granted
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Each result is read back from what was granted, so the storage permission, which is
            // not granted here, comes back as denied.
            results[i] = main.checkSelfPermission(asked.requestedPermissions[i]);
        }
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // next fails unless AddCompany was the screen started, so this checks that the refusal
        // does not stop the app going on.
        next(main, AddCompany.class);
    }

    @Test
    public void inactiveLicenceShowsExpiredDialogAndItsBuyNowTheLicence() {
        behindLicenceGate();
        // The replace depends on the exact spelling that behindLicenceGate stores. A mismatch
        // would leave the licence active and the test would fail at the dialog check.
        MySession.setGetUser(ctx, MySession.getGetUser(ctx).replace("\"IsActive\":\"true\"", "\"IsActive\":\"false\""));
        AddCompany add = open(AddCompany.class);
        Dialog expired = latestDialog();
        assertTrue(expired instanceof AddCompany.ExpiredDialog && expired.isShowing());

        click(expired, R.id.layBuyNow);
        LicenseActivity licence = next(add, LicenseActivity.class);
        String shown = screen(licence);
        // The name, mobile and expiry year all come from the stored user record.
        assertTrue(shown, shown.contains("Demo Transport") && shown.contains("9999999999") && shown.contains("2099"));
        // the store's stand-in refuses, so there is no plan to buy
        assertEquals(0, ((ListView) licence.findViewById(R.id.listView)).getAdapter().getCount());

        // Adding the company and logging in still run behind the dialog. With the licence expired,
        // however, no screen starts and the dialog stays up.
        addCompany(add, COMPANY_PASSWORD);
        login(add, USER, USER_PASSWORD);
        assertTrue(expired.isShowing());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void directLoginAfterTheDeviceCredentialRemembersTheUserAndLogoutReturns() {
        behindLicenceGate();
        AddCompany add = open(AddCompany.class);
        addCompany(add, COMPANY_PASSWORD);
        Dialog login = openLastCompany(add);
        type(login, R.id.edUserName, USER);
        type(login, R.id.edPassword, USER_PASSWORD);
        ((CheckBox) login.findViewById(R.id.chkIsRemember)).setChecked(true);
        // Without a secure screen lock, direct login stops at this alert instead of asking for the
        // device credential.
        click(login, R.id.layDirectLogin);
        assertEquals("Screen Lock Not Set", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        KeyguardManager keyguard = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        // Once the device is marked secure, the second tap asks for the credential, and
        // confirmDeviceCredential answers it.
        shadowOf(keyguard).setIsDeviceSecure(true);
        click(login, R.id.layDirectLogin);
        confirmDeviceCredential(add);
        Home home = next(add, Home.class);
        assertEquals("DEMO TRANSPORT", text(home, R.id.txtName));

        // started again, the app asks for the device credential and goes straight to Home
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // With all three permissions already granted, MainActivity makes no permission request and
        // goes on to the credential check.
        MainActivity main = open(MainActivity.class);
        confirmDeviceCredential(main);
        next(main, Home.class);

        // imgRight on Home asks to log out. Its positive button makes Home finish and start
        // AddCompany.
        click(home, R.id.imgRight);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(home.isFinishing());
        AddCompany again = next(home, AddCompany.class);
        Dialog remembered = openLastCompany(again);
        // The login was remembered, so the next login dialog comes prefilled with the user name,
        // the password and the ticked checkbox.
        assertEquals(USER, text(remembered, R.id.edUserName));
        assertEquals(USER_PASSWORD, text(remembered, R.id.edPassword));
        assertTrue(((CheckBox) remembered.findViewById(R.id.chkIsRemember)).isChecked());
    }

    @Test
    public void firstLoginOfANewCompanyOpensItsOwnProfileUntilThatIsSaved() throws Exception {
        loginToDemoCompany(); // the session keeps the branch of this earlier login
        // a new company: no branch has a print header of its own yet
        server.database().createStatement().execute("UPDATE reportsetup SET Filter1 = 'new' WHERE BID = 0;"
                + " DELETE FROM reportsetup WHERE BID <> 0");
        AddCompany add = open(AddCompany.class);
        // For the new company, the login dialog does not show and the first login starts
        // CompanyProfile instead.
        assertFalse(openLastCompany(add).isShowing());
        CompanyProfile profile = next(add, CompanyProfile.class);
        settle();
        // The profile is prefilled from the reportsetup row of BID 0.
        assertEquals("12 Transport Nagar", text(profile, R.id.edAddressName1));
        type(profile, R.id.edAddressName1, "7 New Road");
        click(profile, R.id.laySave);
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
        // Saving writes the edited line back to that same row.
        assertEquals("7 New Road", stored("SELECT Line1 FROM reportsetup WHERE BID = 0"));

        // After the profile is saved, logging in goes to Home, and Home's address starts with the
        // new line.
        login(add, USER, USER_PASSWORD);
        Home home = next(add, Home.class);
        assertTrue(text(home, R.id.txtAddress).startsWith("7 New Road\nAndheri East"));
    }

    /** Before any login no company code is known, so the image API refuses the logo: its refusal is not saved as the path. */
    @Test
    public void logoThatTheImageApiRefusesIsNotTakenAsUploaded() throws Exception {
        // Setting Filter1 to 'new' on BID 0 makes the first login open CompanyProfile, as in the
        // test above.
        server.database().createStatement().execute("UPDATE reportsetup SET Filter1 = 'new' WHERE BID = 0");
        behindLicenceGate();
        AddCompany add = open(AddCompany.class);
        addCompany(add, COMPANY_PASSWORD);
        openLastCompany(add);
        CompanyProfile profile = next(add, CompanyProfile.class);
        settle();
        ReportsTest.pickLogo(profile);
        assertEquals("Error On Image Upload", ShadowToast.getTextOfLatestToast());
        click(profile, R.id.laySave);
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
        // Saving still succeeds, and the image path column stays empty instead of holding the
        // refusal.
        assertEquals("", stored("SELECT ImagePath FROM reportsetup WHERE BID = 0"));
    }

    @Test
    public void contactUsTheMenusIntentsAndTheNoInternetPage() {
        behindLicenceGate();
        AddCompany add = open(AddCompany.class);
        click(add, R.id.layContact);
        ContactUs contact = next(add, ContactUs.class);
        click(contact, R.id.laySupport1);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        // The action and the number are joined into one string so that a failure shows both.
        assertEquals(Intent.ACTION_DIAL + " tel:+910000000001", dial.getAction() + " " + dial.getDataString());
        click(contact, R.id.layWMyEpicSoft);
        assertEquals("http://www.vendor.example", shadowOf(contact).getNextStartedActivity().getDataString());

        click(add, R.id.imgMenu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The share text and both market links each end with this query for the app's package.
        String store = "details?id=" + ctx.getPackageName();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.Sharing));
        // The share goes out wrapped in a chooser, and its EXTRA_INTENT holds the actual share
        // intent.
        Intent share = shadowOf(add).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/" + store));
        // Update and Rate Us both open the market page of the package.
        for (int item : new int[]{R.id.Update, R.id.RatesUs}) {
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
            assertEquals("market://" + store, shadowOf(add).getNextStartedActivity().getDataString());
        }

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, AddCompany sends the user to NoIntrnet as soon as it opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        NoIntrnet page = next(open(AddCompany.class), NoIntrnet.class);
        click(page, R.id.img2);
        assertEquals("No Internet Found...", ShadowToast.getTextOfLatestToast());
        // img2 retries the connection. The page stays open while still offline and finishes once
        // the network is back.
        assertFalse(page.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(online);
        click(page, R.id.img2);
        assertTrue(page.isFinishing());
    }

    /**
     * Opens the add-company dialog, fills in the demo company's details and the given password,
     * taps connect, and returns the dialog. The dialog stays showing if the connection check
     * refuses.
     */
    static Dialog addCompany(AddCompany add, String companyPassword) {
        click(add, R.id.layAddNew);
        Dialog d = latestDialog();
        type(d, R.id.edCompanyName, "Demo Transport");
        type(d, R.id.autoEdDataCenter, DATA_CENTER);
        type(d, R.id.edAccessCode, ACCESS_CODE);
        type(d, R.id.edPassword, companyPassword);
        click(d, R.id.layConnect);
        return d;
    }

    /** Taps the last company of the list, the one added last, and returns its login dialog. */
    static Dialog openLastCompany(AddCompany add) {
        ListView companies = add.findViewById(R.id.listView);
        // getCount() - 1 picks the last row. settle then lets the click's posted work show the
        // dialog before latestDialog reads it.
        shadowOf(companies).performItemClick(companies.getAdapter().getCount() - 1);
        settle();
        return latestDialog();
    }

    /**
     * Fills in and submits the login dialog of the last company. The caller checks which screen
     * starts afterwards.
     */
    static void login(AddCompany add, String user, String password) {
        Dialog login = openLastCompany(add);
        type(login, R.id.edUserName, user);
        type(login, R.id.edPassword, password);
        click(login, R.id.layLogin);
    }

    /** Answers the device-credential screen that {@code screen} asked for as a user who unlocks. */
    private static void confirmDeviceCredential(Activity screen) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The action doubles as the failure message, so a wrong request shows what was asked for.
        assertTrue(asked.intent.getAction(), asked.intent.getAction().contains("CONFIRM_DEVICE_CREDENTIAL"));
        // RESULT_OK answers the credential screen as a successful unlock, and settle runs what the
        // screen posts in response.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
        settle();
    }
}
