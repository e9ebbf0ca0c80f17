package companyserver;

import java.util.Map;

/**
 * Company access and Home (jobs A and B): login and everything loaded with it, the menu and page
 * rights, branches, financial years and the password.
 */
final class Access {
    private Access() {
    }

    static void register(Map<String, Procedure> m) {
        // a row only for the right user name and password; the financial year is the one holding today
        m.put("storeloginuser", c -> c.ecount("SELECT u.UID, u.RID, u.BID, u.AndroidBID, u.FirstBID, u.CenterId,"
                + " f.Fyrid, NULL AS TFyrid, f.Fyrfrdt, f.Fyrtodt, f.Descr,"
                + " 'False' AS SeperateAccount, 'False' AS BranchAsCompany, 'True' AS AllowUser"
                + " FROM users u LEFT JOIN fyr f ON CURRENT_DATE BETWEEN f.Fyrfrdt AND f.Fyrtodt"
                + " WHERE u.UserName = ? AND u.Password = ?", c.p("UserName"), c.p("Password")));
        m.put("sqlspa_pageoperation", c -> c.ecount("SELECT * FROM pageoperation WHERE RID = ?", c.p("RID")));
        m.put("sqlspa_mymenu", c -> c.ecount("SELECT * FROM menu ORDER BY ParentId, Srno, MainId"));
        // the branch's print header, the company's (BID 0) until the branch has its own
        m.put("sqlspa_reportsetup", c -> c.ecount("SELECT * FROM reportsetup WHERE BID IN (0, ?) ORDER BY BID DESC LIMIT 1", c.p("BID")));
        m.put("sqlspa_branchsetup", c -> c.ecount("SELECT * FROM branchsetup WHERE BID = ?", c.p("BID")));
        m.put("sqlspa_setup", c -> c.ecount("SELECT * FROM setup"));
        m.put("sqlspa_vousetup", c -> c.ecount("SELECT * FROM vousetup WHERE BID = ?", c.p("BID")));
        // TaxPer and AdditionalPer: the CGST and SGST rates (Invoice_Page); IGST as a whole number where it is
        // one ("18", not "18.00"): Rout_Fragment.getTax reads it with Integer.parseInt
        m.put("sqlspa_loadtaxgroupmaster", c -> c.ecount("SELECT t.TaxGroupId, t.TaxGroupName,"
                + " TRIM(TRAILING '.' FROM TRIM(TRAILING '0' FROM CAST(t.IGST AS VARCHAR))) AS IGST, t.CGST, t.SGST, t.EffDate,"
                + " t.CGST AS TaxPer, t.SGST AS AdditionalPer, '' AS Tax_mstid FROM taxgroup t ORDER BY TaxGroupId"));
        m.put("sqlspa_printformats", c -> c.ecount("SELECT * FROM printformat ORDER BY PrintingId"));
        m.put("sqlspa_fyrmst", c -> c.ecount("SELECT Fyrid, NULL AS TFyrid, Descr, Fyrfrdt, Fyrtodt FROM fyr ORDER BY Fyrfrdt"));
        m.put("sqlspa_myquery/lrtype", c -> c.ecount("SELECT l.LrTypeId, l.LrType, l.TaxGroupId, t.IGST, t.CGST, t.SGST"
                + " FROM lrtype l LEFT JOIN taxgroup t ON t.TaxGroupId = l.TaxGroupId ORDER BY l.LrTypeId"));
        m.put("sqlspa_myquery/city", c -> c.ecount("SELECT c.cityid, c.city, c.stateid, s.state"
                + " FROM city c LEFT JOIN state s ON s.stateid = c.stateid ORDER BY c.city"));
        m.put("sqlspa_myquery/center", c -> c.ecount("SELECT * FROM center ORDER BY CenterName"));
        m.put("sqlspa_myquery/branch", c -> c.ecount("SELECT b.BID, b.BranchName, b.CityId, c.city, b.AccountId"
                + " FROM branch b LEFT JOIN city c ON c.cityid = b.CityId ORDER BY b.BID"));
        m.put("sqlspa_changepassword", c -> c.update("UPDATE users SET Password = ? WHERE UID = ?",
                c.p("NewPassword"), c.p("UID")) == 1 ? "success" : "error: no such user");
    }
}
