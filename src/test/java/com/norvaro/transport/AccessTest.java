package com.norvaro.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.norvaro.utils.MySession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs A3, A4 and B1: a company added on AddCompany, logged in to, and shown on Home. */
public class AccessTest extends AppTest {

    @Test
    public void addedCompanyLogsInAndHomeShowsIt() {
        Home home = loginToDemoCompany();
        assertEquals("DEMO TRANSPORT", ((TextView) home.findViewById(R.id.txtName)).getText().toString());
        assertEquals("HEAD OFFICE", MySession.getBranchName(ctx));
        assertTrue(screen(home), screen(home).contains("2026-27") || !MySession.getDescr(ctx).isEmpty());
    }

    @Test
    public void wrongCompanyPasswordIsRefusedByTheConnectionCheck() {
        behindLicenceGate();
        AddCompany add = open(AddCompany.class);
        int companies = MySession.getCompanyList(ctx).size();
        Dialog d = addCompany(add, "wrong");
        assertTrue(d.isShowing());
        assertEquals("Please Enter Correct Data", ShadowToast.getTextOfLatestToast());
        assertEquals(companies, MySession.getCompanyList(ctx).size());
    }

    /** Adds the demo company on AddCompany, logs in to it with the demo user and returns Home. */
    protected Home loginToDemoCompany() {
        behindLicenceGate();
        AddCompany add = open(AddCompany.class);
        Dialog added = addCompany(add, COMPANY_PASSWORD);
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

    private Dialog addCompany(AddCompany add, String companyPassword) {
        click(add, R.id.layAddNew);
        Dialog d = latestDialog();
        type(d, R.id.edCompanyName, "Demo Transport");
        type(d, R.id.autoEdDataCenter, DATA_CENTER);
        type(d, R.id.edAccessCode, ACCESS_CODE);
        type(d, R.id.edPassword, companyPassword);
        click(d, R.id.layConnect);
        return d;
    }
}
