package companyserver;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.Arrays;
import java.util.Map;

/** The masters (jobs C1-C10): cities, centers, drivers, trucks, labour, agents, parties and accounts, packaging, products, transporters, bank/cash and branch accounts. */
final class Masters {
    /** An account as every account picker reads it (Clients_List, Agent_List, BankCash_List, BranchAccount_List, BankCash). */
    private static final String ACCOUNTS = "SELECT a.AccountId, a.AccountName, a.Address, a.Mobile, COALESCE(c.city, '') AS city,"
            + " a.GSTNO, '' AS PANNO, g.Bank FROM account a JOIN accgroup g ON g.AccGroupId = a.AccGroupId"
            + " LEFT JOIN city c ON c.cityid = a.CityId WHERE ";

    private Masters() {
    }

    static void register(Map<String, Procedure> m) {
        // lists (sqlspA_MyQuery by QueryName); city, center, branch and lrtype are Access's
        m.put("sqlspa_myquery/state", c -> c.ecount("SELECT stateid, state AS state_name, StateCode FROM state ORDER BY state"));
        m.put("sqlspa_myquery/driver", c -> c.ecount("SELECT TDid, Name, Mobile FROM driver ORDER BY Name"));
        m.put("sqlspa_myquery/truck", c -> c.ecount("SELECT t.TruckId, t.TruckNo, t.TDid, COALESCE(d.Name, '') AS DriverName"
                + " FROM truck t LEFT JOIN driver d ON d.TDid = t.TDid ORDER BY t.TruckNo"));
        m.put("sqlspa_myquery/labour", c -> c.ecount("SELECT LabourId, LabourName FROM labour ORDER BY LabourName"));
        m.put("sqlspa_myquery/packing", c -> c.ecount("SELECT * FROM packing ORDER BY PackName"));
        m.put("sqlspa_myquery/transportmaster", c -> c.ecount("SELECT TransportId, TransportName, Mobile FROM transport ORDER BY TransportName"));
        m.put("sqlspa_myquery/uqcmaster", c -> c.ecount("SELECT UQCId, UQCName FROM uqc ORDER BY UQCName"));
        m.put("sqlspa_myquery/hsnmaster", c -> c.ecount("SELECT HsnId, HsnCode, Description FROM hsn ORDER BY HsnCode"));
        m.put("sqlspa_myquery/productgroup", c -> c.ecount("SELECT GroupId, GroupName FROM productgroup ORDER BY GroupName"));
        m.put("sqlspa_myquery/taxgroupmaster", c -> c.ecount("SELECT TaxGroupId, TaxGroupName, IGST, CGST, SGST FROM taxgroup ORDER BY TaxGroupId"));
        // TaxPer and AdditionalPer: the CGST and SGST rates (Invoice_Page), unt_id: the unit
        m.put("sqlspa_myquery/product", c -> c.ecount("SELECT p.ProductId, p.ProductName, p.ProductCode, p.ProductCode AS Alias,"
                + " p.Sale_rate, p.Pur_rate, COALESCE(t.CGST, 0) AS TaxPer, COALESCE(t.IGST, 0) AS IGST,"
                + " COALESCE(t.SGST, 0) AS AdditionalPer, '' AS Tax_mstid, COALESCE(CAST(p.TaxGroupId AS VARCHAR), '') AS TaxGroupId,"
                + " COALESCE(CAST(p.UQCId AS VARCHAR), '') AS unt_id, COALESCE(CAST(p.UQCId AS VARCHAR), '') AS ConversionUnit,"
                + " '1' AS ConRatio FROM product p LEFT JOIN taxgroup t ON t.TaxGroupId = p.TaxGroupId ORDER BY p.ProductName"));
        m.put("sqlspa_myquery/accgroup", c -> c.ecount("SELECT * FROM accgroup ORDER BY AccGroupName"));
        // parties (groups with Party), by Type: consignees and consignors leave out the other side and the
        // transporters (SaveAccount's account types); the ledger list of the menu holds every account
        m.put("sqlspa_myquery/party", c -> {
            switch (c.p("Type").trim().toLowerCase()) {
                case "consignee":
                    return accounts(c, "g.Party = 'True' AND a.AccountType NOT IN ('Consignor', 'Transpoter')");
                case "cosigner":
                    return accounts(c, "g.Party = 'True' AND a.AccountType NOT IN ('Consignee', 'Transpoter')");
                case "ledger":
                    return accounts(c, "TRUE");
                default:
                    return accounts(c, "g.Party = 'True'");
            }
        });
        m.put("sqlspa_myquery/allaccount", c -> accounts(c, "TRUE"));
        m.put("sqlspa_myquery/agent", c -> accounts(c, "a.AccountType = 'Transpoter'"));
        m.put("sqlspa_myquery/bank", c -> accounts(c, "g.Bank = 'True'"));
        m.put("sqlspa_myquery/cash", c -> accounts(c, "g.Cash = 'True'"));
        m.put("sqlspa_myquery/bankcash", c -> accounts(c, "(g.Bank = 'True' OR g.Cash = 'True')"));
        // the other branches' accounts, where a fund transfer goes
        m.put("sqlspa_myquery/branchaccount", c -> accounts(c, "a.AccountId IN (SELECT AccountId FROM branch WHERE BID <> ?)",
                (int) c.num("BID")));

        // one record for its edit form, by PageName
        m.put("sqlspa_executerow", c -> {
            switch (c.p("PageName").trim().toLowerCase()) {
                case "city":
                    return c.ecount("SELECT c.city AS CityName, c.stateid, COALESCE(s.state, '') AS state_name"
                            + " FROM city c LEFT JOIN state s ON s.stateid = c.stateid WHERE c.cityid = ?", id(c.p("ID")));
                case "truck":
                    return c.ecount("SELECT t.TruckNo, t.TDid, COALESCE(d.Name, '') AS DriverName"
                            + " FROM truck t LEFT JOIN driver d ON d.TDid = t.TDid WHERE t.TruckId = ?", id(c.p("ID")));
                case "account":
                    return c.ecount("SELECT a.AccountId, a.AccountName, a.Address, a.Address2, a.GSTNO, a.Mobile, a.AcOpBl, a.AcOpCrDb,"
                            + " a.AccountType, a.CityId, COALESCE(c.city, '') AS CityName, g.*"
                            + " FROM account a JOIN accgroup g ON g.AccGroupId = a.AccGroupId"
                            + " LEFT JOIN city c ON c.cityid = a.CityId WHERE a.AccountId = ?", id(c.p("ID")));
                default:
                    throw new UnsupportedOperationException("sqlspA_ExecuteRow has no page " + c.p("PageName"));
            }
        });
        m.put("storeexecuterow/productmaster", c -> c.ecount("SELECT p.*, COALESCE(u.UQCName, '') AS UQCName,"
                + " COALESCE(h.HsnCode, '') AS HsnCode, COALESCE(g.GroupName, '') AS GroupName,"
                + " COALESCE(t.TaxGroupName, '') AS TaxGroupName FROM product p LEFT JOIN uqc u ON u.UQCId = p.UQCId"
                + " LEFT JOIN hsn h ON h.HsnId = p.HsnId LEFT JOIN productgroup g ON g.GroupId = p.GroupId"
                + " LEFT JOIN taxgroup t ON t.TaxGroupId = p.TaxGroupId WHERE p.ProductId = ?", id(c.p("Id"))));

        // "0": the name is free (or is the record's own), "1": another record has it
        m.put("sqlspa_uniqname", c -> {
            String sql;
            switch (c.p("Type").trim().toLowerCase()) {
                case "city":
                    sql = "SELECT COUNT(*) FROM city WHERE UPPER(TRIM(city)) = UPPER(TRIM(?)) AND cityid <> ?";
                    break;
                case "account":
                    sql = "SELECT COUNT(*) FROM account WHERE UPPER(TRIM(AccountName)) = UPPER(TRIM(?)) AND AccountId <> ?";
                    break;
                default:
                    throw new UnsupportedOperationException("sqlspA_UniqName has no type " + c.p("Type"));
            }
            Integer own = id(c.p("Id"));
            return c.scalar(sql, c.p("ItemName"), own == null ? 0 : own).equals("0") ? "0" : "1";
        });

        // saves, each answered in the form its caller tests
        m.put("sqlspa_savecity", c -> {
            Integer cityid = id(c.p("cityid"));
            if (cityid == null) {
                c.update("INSERT INTO city (city, stateid) VALUES (?, ?)", c.p("city").trim(), id(c.p("stateid")));
            } else {
                c.update("UPDATE city SET city = ?, stateid = ? WHERE cityid = ?", c.p("city").trim(), id(c.p("stateid")), cityid);
            }
            return "success";
        });
        m.put("sqlspa_savedriver", c -> {
            Integer tdid = id(c.p("TDid"));
            if (tdid == null) {
                c.update("INSERT INTO driver (Name, Mobile) VALUES (?, ?)", c.p("Name").trim(), c.p("Mobile").trim());
            } else {
                c.update("UPDATE driver SET Name = ?, Mobile = ? WHERE TDid = ?", c.p("Name").trim(), c.p("Mobile").trim(), tdid);
            }
            return "success";
        });
        // TruckList takes a reply holding "0" for saved
        m.put("storetruckmaster", c -> {
            Integer truckId = id(c.p("TruckId"));
            if (truckId == null) {
                c.update("INSERT INTO truck (TruckNo, TDid) VALUES (?, ?)", c.p("TruckNo").trim(), id(c.p("TDid")));
            } else {
                c.update("UPDATE truck SET TruckNo = ?, TDid = ? WHERE TruckId = ?", c.p("TruckNo").trim(), id(c.p("TDid")), truckId);
            }
            return "0";
        });
        m.put("sqlspa_saveoneline", c -> {
            if (!c.p("Type").trim().equalsIgnoreCase("labour")) {
                throw new UnsupportedOperationException("sqlspA_SaveOneline has no type " + c.p("Type"));
            }
            c.update("INSERT INTO labour (LabourName) VALUES (?)", c.p("ItemName").trim());
            return "success";
        });
        m.put("sqlspa_savepack", c -> {
            Integer packId = id(c.p("PackId"));
            if (packId == null) {
                c.update("INSERT INTO packing (PackName, Description) VALUES (?, ?)", c.p("PackName").trim(), c.p("Description").trim());
            } else {
                c.update("UPDATE packing SET PackName = ?, Description = ? WHERE PackId = ?",
                        c.p("PackName").trim(), c.p("Description").trim(), packId);
            }
            return "success";
        });
        m.put("storesaveaccount", c -> {
            Integer accountId = id(c.p("AccountId"));
            Object[] values = {c.p("AccountName").trim(), id(c.p("AccGroupId")), c.p("AccountType"), c.p("Address"), c.p("Address2"),
                    id(c.p("CityId")), c.p("Mobile"), c.p("GSTNO"), c.num("OpBalance"),
                    c.p("dbCr").equalsIgnoreCase("Cr") ? "Cr" : "Db"};
            if (values[1] == null) {
                return "error: no account group";
            }
            if (accountId == null) {
                accountId = (int) c.update("INSERT INTO account (AccountName, AccGroupId, AccountType, Address, Address2, CityId,"
                        + " Mobile, GSTNO, AcOpBl, AcOpCrDb, BID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", append(values, id(c.p("BID"))));
            } else {
                c.update("UPDATE account SET AccountName = ?, AccGroupId = ?, AccountType = ?, Address = ?, Address2 = ?, CityId = ?,"
                        + " Mobile = ?, GSTNO = ?, AcOpBl = ?, AcOpCrDb = ? WHERE AccountId = ?", append(values, accountId));
            }
            return "#saved#" + accountId;
        });
        m.put("storesaveproduct", c -> {
            Integer productId = id(c.p("ProductId"));
            Object[] values = {c.p("ProductName").trim(), c.p("ProductCode").trim(), id(c.p("UQCId")), id(c.p("HsnId")),
                    id(c.p("GroupId")), id(c.p("TaxGroupId")), c.num("Pur_rate"), c.num("Sale_rate"), c.num("Min_stock"),
                    c.num("Op_qty"), c.num("Op_amount"), c.p("StockReq").trim().equalsIgnoreCase("true") ? "True" : "False",
                    c.p("ModDate").isEmpty() ? null : c.p("ModDate")};
            if (productId == null) {
                productId = (int) c.update("INSERT INTO product (ProductName, ProductCode, UQCId, HsnId, GroupId, TaxGroupId, Pur_rate,"
                        + " Sale_rate, Min_stock, Op_qty, Op_amount, StockReq, ModDate, BID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        append(values, id(c.p("BID"))));
            } else {
                c.update("UPDATE product SET ProductName = ?, ProductCode = ?, UQCId = ?, HsnId = ?, GroupId = ?, TaxGroupId = ?,"
                        + " Pur_rate = ?, Sale_rate = ?, Min_stock = ?, Op_qty = ?, Op_amount = ?, StockReq = ?, ModDate = ?"
                        + " WHERE ProductId = ?", append(values, productId));
            }
            return "#saved#" + productId;
        });

        // list_Adapter's delete of a master row: "success", or "#-" while the record is in use
        m.put("storedeleteme/account", c -> delete(c, "SELECT (SELECT COUNT(*) FROM branch WHERE AccountId = ?)"
                + " + (SELECT COUNT(*) FROM setup WHERE ? IN (SelfAccountId, DefaultDeliveryAccount))"
                + " + (SELECT COUNT(*) FROM branchsetup WHERE ? IN (DefaultCashAccount, DefaultCaseAccount, DefaultBankAccountId))",
                "DELETE FROM account WHERE AccountId = ?", 3));
        m.put("storedeleteme/citymaster", c -> delete(c, "SELECT (SELECT COUNT(*) FROM account WHERE CityId = ?)"
                + " + (SELECT COUNT(*) FROM branch WHERE CityId = ?)", "DELETE FROM city WHERE cityid = ?", 2));
        m.put("storedeleteme/driver", c -> delete(c, null, "DELETE FROM driver WHERE TDid = ?", 0));
        m.put("storedeleteme/truck", c -> delete(c, null, "DELETE FROM truck WHERE TruckId = ?", 0));
    }

    private static String accounts(Call c, String where, Object... args) throws SQLException {
        return c.ecount(ACCOUNTS + where + " ORDER BY a.AccountName", args);
    }

    /**
     * Deletes the record Id unless it is in use: counted by inUse (its Id bound uses times), or
     * refused by a table that refers to it.
     */
    private static String delete(Call c, String inUse, String delete, int uses) throws SQLException {
        Integer id = id(c.p("Id"));
        Object[] ids = new Object[uses];
        Arrays.fill(ids, id);
        if (id == null) {
            return "#-no such record";
        }
        if (inUse != null && !c.scalar(inUse, ids).equals("0")) {
            return "#-in use";
        }
        try {
            return c.update(delete, id) == 1 ? "success" : "#-no such record";
        } catch (SQLIntegrityConstraintViolationException e) {
            return "#-in use";
        }
    }

    /** A record id as the app sends it; "", "0", "null" or text: none. */
    static Integer id(String v) {
        try {
            int i = Integer.parseInt(v.trim());
            return i > 0 ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object[] append(Object[] values, Object last) {
        Object[] all = Arrays.copyOf(values, values.length + 1);
        all[values.length] = last;
        return all;
    }
}
