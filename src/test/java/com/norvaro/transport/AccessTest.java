package com.norvaro.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
        String year = ((TextView) home.findViewById(R.id.txtYear)).getText().toString();
        assertTrue(year, year.contains(MySession.getDescr(ctx)) && year.matches(".*20\\d\\d-\\d\\d.*"));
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
}
