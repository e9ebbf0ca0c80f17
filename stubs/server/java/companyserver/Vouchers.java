package companyserver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Vouchers, invoices and orders (jobs E1-E4): bank and cash vouchers, fund transfers, sales and purchase invoices, orders and challans. */
final class Vouchers {
    /** Vch_id of the fund transfer (BankCash in fund mode). */
    private static final int FUND_TRANSFER = 78;

    /** The bill number as the lists show it: the book code before the number. */
    private static final String BVCH_NO = "CASE WHEN i.Book_code = '' THEN i.Vch_no ELSE i.Book_code || '/' || i.Vch_no END";

    /** An invoice, order or challan with its items, one row an item, in the keys their edit screens read. */
    private static final String DOCUMENT = "SELECT i.T_id, i.T_id AS Ref, i.Vch_id, i.Vch_no, " + BVCH_NO + " AS BVch_no,"
            + " i.Book_code, i.Vch_date, i.Lr_no, i.Lr_date, i.Docno, i.Docdate, i.Narration,"
            + " COALESCE(CAST(i.TransportId AS VARCHAR), '') AS TransportId, COALESCE(t.TransportName, '') AS TransportName,"
            + " i.AccountId, a.AccountName, a.AccountName AS PartyAccountName,"
            + " COALESCE(CAST(i.SalePrchAccountId AS VARCHAR), '') AS OppAccountId, COALESCE(s.AccountName, '') AS OppAccountName,"
            + " i.Tr_type, i.Vchtype AS vchtype, COALESCE(CAST(i.InvoiceId AS VARCHAR), '') AS Invtype1,"
            + " i.TotalAmount AS Balamt, '' AS GUIDC, it.ProductId, p.ProductName, p.ProductCode AS CodeProductName,"
            + " it.Rate, it.Quantity, it.Amount, it.unt_id, it.TaxGroupId, it.ConversionUnit, it.ConRatio"
            + " FROM invoice i JOIN account a ON a.AccountId = i.AccountId LEFT JOIN account s ON s.AccountId = i.SalePrchAccountId"
            + " LEFT JOIN transport t ON t.TransportId = i.TransportId JOIN invoiceitem it ON it.T_id = i.T_id"
            + " LEFT JOIN product p ON p.ProductId = it.ProductId WHERE i.T_id = ? ORDER BY it.SrNo";

    private static final String[] VOUCHER_PAGES = {"", "bankpayment", "bankreceipt", "cashpayment", "cashreceipt", "journalvou", "contra"};

    private Vouchers() {
    }

    static void register(Map<String, Procedure> m) {
        // E1 bank and cash vouchers, contra and journal; E2 fund transfer and its receipt
        m.put("storesavebankcashvoucher", Vouchers::saveBankCash);
        m.put("storesavefundtrasfer", Vouchers::saveBankCash);
        m.put("storesavejournalvoucher", Vouchers::saveJournal);
        m.put("sqlspa_getclosing", c -> c.ecount("SELECT CASE WHEN b < 0 THEN 'Cr' ELSE 'Db' END AS AcClCrDb, ABS(b) AS AcClBl FROM ("
                + "SELECT CASE WHEN a.AcOpCrDb = 'Cr' THEN -a.AcOpBl ELSE a.AcOpBl END + COALESCE((SELECT SUM(l.Dr - l.Cr)"
                + " FROM ledger l WHERE l.AccountId = a.AccountId AND l.VchDate <= COALESCE((SELECT Fyrtodt FROM fyr WHERE Fyrid = ?),"
                + " l.VchDate)), 0) AS b FROM account a WHERE a.AccountId = ?)", id(c.p("Fyrid")), id(c.p("AccountId"))));
        for (int vch = 1; vch < VOUCHER_PAGES.length; vch++) {
            int vchId = vch;
            m.put("storeexecutegrid/" + VOUCHER_PAGES[vch], c -> c.ecount("SELECT v.T_id AS T_Id, v.T_id AS Ref, v.Vch_id, v.Vch_no,"
                    + " v.Vch_date, o.AccountName, v.Narration, v.Amount AS Balamt FROM voucher v JOIN account o ON o.AccountId = v.OppAccountId"
                    + " WHERE v.BID = ? AND v.Vch_id = ? AND v.Vch_date BETWEEN ? AND ? ORDER BY v.Vch_date, v.Vch_no",
                    id(c.p("BID")), vchId, c.p("StartDate"), c.p("EndDate")));
            m.put("storeexecuterow/" + VOUCHER_PAGES[vch], Vouchers::voucher);
            m.put("storedeleteme/" + VOUCHER_PAGES[vch], Vouchers::deleteVoucher);
        }
        m.put("storedeleteme/voucher", Vouchers::deleteVoucher);
        m.put("storedeleteme/fundtransfer", Vouchers::deleteVoucher);
        m.put("storeexecuterow/fundtransfer", Vouchers::voucher);
        // the transfers sent to this branch, with the accounts its receipt posts to: its own bank or cash
        // account (as the sender paid) and the sending branch's account
        m.put("storeexecutegrid/fundreceive", c -> c.ecount("SELECT v.T_id, v.Vch_date, v.Vch_no, v.Amount AS Balamt, v.Narration,"
                + " v.Docno, v.Docdate, v.TransStatus, b.BranchName AS FirstName, b.AccountId AS OppAccountId,"
                + " CASE WHEN g.Bank = 'True' THEN s.DefaultBankAccountId ELSE s.DefaultCashAccount END AS AccountId"
                + " FROM voucher v JOIN branch b ON b.BID = v.BID JOIN account a ON a.AccountId = v.AccountId"
                + " JOIN accgroup g ON g.AccGroupId = a.AccGroupId LEFT JOIN branchsetup s ON s.BID = v.TransBID"
                + " WHERE v.Vch_id = ? AND v.TransBID = ? AND v.Vch_date BETWEEN ? AND ? ORDER BY v.Vch_date, v.T_id",
                FUND_TRANSFER, id(c.p("BID")), c.p("StartDate"), c.p("EndDate")));
        m.put("sqlspa_fundreceive", c -> c.update("UPDATE voucher SET TransStatus = ? WHERE T_id = ? AND Vch_id = ? AND TransBID = ?",
                c.p("Declaine").equalsIgnoreCase("true") ? "Rejected" : "Accepted", id(c.p("T_id")), FUND_TRANSFER, id(c.p("BID"))) == 1
                ? "success" : "error: no such fund transfer to this branch");
        m.put("storea_getaccountid", Vouchers::billToSettle);

        // E3 sales and purchase invoices, E4 orders and challans
        m.put("sqlspa_invoicelist", c -> c.ecount("SELECT t.Inv_Name, a.AccountName, t.AccountId, t.InvoiceId FROM invoicetype t"
                + " JOIN account a ON a.AccountId = t.AccountId WHERE LOWER(t.IsForSales) = LOWER(?) ORDER BY t.InvoiceId", c.p("IsForSales")));
        m.put("storegetexplistoninvoice", c -> c.ecount("SELECT x.UniqId, x.Exp_Name,"
                + " CASE WHEN x.Calc_type = 'Fixed' AND e.EAmount IS NOT NULL THEN ABS(e.EAmount) ELSE x.Rate END AS Rate,"
                + " x.Eff_Type, x.Eff_a_d, x.Calc_type, x.Based, x.Based_calc, x.TaxType, x.AccountId, x.LRate, x.LDisc, x.LRound,"
                + " x.BaseId, x.SaveColumnName, x.MannualChange FROM invoiceexp x"
                + " LEFT JOIN invoiceexpense e ON e.T_id = ? AND e.UniqId = x.UniqId WHERE x.InvoiceId = ? ORDER BY x.SrNo",
                id(c.p("Ref")), id(c.p("InvoiceId"))));
        m.put("sqlspa_bookcodelist", c -> c.ecount("SELECT Book_code FROM bookcode WHERE BID = ? AND Vch_id = ? ORDER BY Book_code",
                id(c.p("BID")), id(c.p("Vch_id"))));
        m.put("storeautovoucher", Vouchers::nextBillNumbers);
        m.put("storecheckvouchernovalid", c -> c.p("CurrentValue").trim().isEmpty() || !c.scalar("SELECT COUNT(*) FROM invoice"
                + " WHERE BID = ? AND Vch_id = ? AND Fyrid = ? AND Book_code = ? AND Vch_no = ? AND T_id <> ?", id(c.p("BID")),
                id(c.p("Vch_id")), id(c.p("Fyrid")), c.p("Book_code"), c.p("CurrentValue").trim(), id(c.p("Ref"))).equals("0")
                ? "True" : "False");
        m.put("sqlspa_getufo", c -> c.ecount("SELECT FieldTitle, Position, FieldName FROM ufo WHERE PageName = ? ORDER BY SrNo",
                c.p("PageName")));
        m.put("storesaveinvoice", Vouchers::saveInvoice);
        m.put("storesaveorder", Vouchers::saveOrder);
        m.put("storedeleteinvoice", Vouchers::deleteDocument);
        for (String page : new String[]{"salesinvoice", "purchinvoice", "salesorder", "saleschallan"}) {
            m.put("storeexecutegrid/" + page, c -> c.ecount("SELECT i.T_id, i.T_id AS Ref, i.Vch_date, a.AccountName, "
                    + BVCH_NO + " AS BVch_no, i.TotalAmount FROM invoice i JOIN account a ON a.AccountId = i.AccountId"
                    + " WHERE i.BID = ? AND i.Vch_id = ? AND i.Vch_date BETWEEN ? AND ? ORDER BY i.Vch_date, i.T_id",
                    id(c.p("BID")), vchId(page), c.p("StartDate"), c.p("EndDate")));
            m.put("storeexecuterow/" + page, c -> c.ecount(DOCUMENT, id(c.p("Id"))));
            m.put("storedeleteme/" + page, Vouchers::deleteDocument);
        }
        m.put("storedeleteme/order", Vouchers::deleteDocument);
        m.put("storedeleteme/challan", Vouchers::deleteDocument);
        m.put("sqlspa_getvchno", c -> c.ecount("SELECT " + BVCH_NO + " AS VchNo FROM invoice i WHERE i.T_id = ?"
                + " UNION ALL SELECT CAST(Vch_no AS VARCHAR) FROM voucher WHERE T_id = ?", id(c.p("T_id")), id(c.p("T_id"))));
        // Home_eCount's counts of today's orders, challans and sales invoices
        for (String[] count : new String[][]{{"orderd", "16"}, {"challand", "15"}, {"salesinvoiced", "13"}}) {
            m.put("sqlspa_analysis/" + count[0], c -> c.ecount("SELECT COUNT(*) AS NoOfItem FROM invoice"
                    + " WHERE BID = ? AND Vch_id = ? AND Vch_date BETWEEN ? AND ?", id(c.p("BID")), Integer.parseInt(count[1]),
                    c.p("StartDate"), c.p("EndDate")));
        }
    }

    /**
     * A bank or cash payment or receipt, or a fund transfer (Vch_id 78, to TransBID): new when T_Id is 0.
     * A payment and a transfer credit the bank/cash account (AccountId), a receipt debits it.
     */
    private static String saveBankCash(Call c) throws SQLException {
        int vchId = id(c.p("Vch_id"));
        long tId = save(c, vchId, id(c.p("AccountId")), id(c.p("OppAccountId")), c.num("Amount"));
        if (c.p("TType").equalsIgnoreCase("FundTransfer")) {
            c.update("UPDATE voucher SET TransBID = ?, TransStatus = ? WHERE T_id = ?", id(c.p("TransBID")), c.p("TransStatus"), tId);
        }
        if (c.p("BillByBill").equalsIgnoreCase("true")) {
            c.update("UPDATE voucher SET RefNo = ?, ParentId = ?, ParentVch_id = ? WHERE T_id = ?", c.p("RefNo"),
                    id(c.p("ParentId")), id(c.p("ET_id")), tId);
        }
        boolean creditsAccount = vchId == 1 || vchId == 3 || vchId == FUND_TRANSFER;
        double amount = c.num("Amount");
        post(c, tId, id(c.p("OppAccountId")), creditsAccount ? amount : 0, creditsAccount ? 0 : amount);
        post(c, tId, id(c.p("AccountId")), creditsAccount ? 0 : amount, creditsAccount ? amount : 0);
        return "#saved#" + tId;
    }

    /** A journal or contra: lines as lists (AccountId, Crdb, Dbamt, Cramt, comma-separated), the first debit and credit kept as its accounts. */
    private static String saveJournal(Call c) throws SQLException {
        String[] accounts = c.p("AccountId").split(",", -1), dr = c.p("Dbamt").split(",", -1), cr = c.p("Cramt").split(",", -1),
                sides = c.p("Crdb").split(",", -1);
        int debit = 0, credit = 0;
        for (int i = 0; i < accounts.length; i++) {
            if (sides[i].trim().equalsIgnoreCase("Db") && debit == 0) {
                debit = id(accounts[i]);
            } else if (sides[i].trim().equalsIgnoreCase("Cr") && credit == 0) {
                credit = id(accounts[i]);
            }
        }
        long tId = save(c, id(c.p("Vch_id")), debit, credit, c.num("Balamt"));
        for (int i = 0; i < accounts.length; i++) {
            post(c, tId, id(accounts[i]), Json.number(dr[i]), Json.number(cr[i]));
        }
        return "#saved#" + tId;
    }

    /** Stores the voucher row (new, or over T_Id with its ledger rows cleared) and returns its T_id. */
    private static long save(Call c, int vchId, int account, int opp, double amount) throws SQLException {
        long tId = id(c.p("T_Id"));
        int no = id(c.p("Vch_no"));
        if (tId == 0) {
            tId = Long.parseLong(c.scalar("SELECT NEXT VALUE FOR docid"));
            if (no == 0) {
                no = Integer.parseInt(c.scalar("SELECT COALESCE(MAX(Vch_no), 0) + 1 FROM voucher WHERE BID = ? AND Vch_id = ? AND Fyrid = ?",
                        id(c.p("BID")), vchId, id(c.p("Fyrid"))));
            }
            c.update("INSERT INTO voucher (T_id, BID, Fyrid, UID, Vch_id, Vch_no, Vch_date, AccountId, OppAccountId, Amount) VALUES"
                    + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", tId, id(c.p("BID")), id(c.p("Fyrid")), id(c.p("UID")), vchId, no,
                    c.p("Vch_date"), account, opp, amount);
        } else {
            c.update("UPDATE voucher SET Vch_date = ?, AccountId = ?, OppAccountId = ?, Amount = ?" + (no == 0 ? "" : ", Vch_no = " + no)
                    + " WHERE T_id = ?", c.p("Vch_date"), account, opp, amount, tId);
            unpost(c, "voucher", tId);
        }
        c.update("UPDATE voucher SET Docno = ?, Docdate = ?, Narration = ?, GUIDF = ? WHERE T_id = ?", c.p("Docno"), c.p("Docdate"),
                c.p("Narration"), c.p("GUIDF"), tId);
        return tId;
    }

    /** One ledger row of the document T_id, as stored; nothing for a zero amount or no account. */
    private static void post(Call c, long tId, int account, double dr, double cr) throws SQLException {
        if (account != 0 && (dr != 0 || cr != 0)) {
            for (String table : new String[]{"voucher", "invoice"}) {
                c.update("INSERT INTO ledger (BID, Fyrid, Vch_id, T_id, VchNo, VchDate, AccountId, Dr, Cr, Narration)"
                        + " SELECT BID, Fyrid, Vch_id, T_id, Vch_no, Vch_date, ?, ?, ?, Narration FROM " + table + " WHERE T_id = ?",
                        account, dr, cr, tId);
            }
        }
    }

    /** Removes the ledger and stock rows of the document T_id (of table voucher or invoice). */
    private static void unpost(Call c, String table, long tId) throws SQLException {
        for (String rows : new String[]{"ledger", "stock"}) {
            c.update("DELETE FROM " + rows + " WHERE T_id = ? AND Vch_id = (SELECT Vch_id FROM " + table + " WHERE T_id = ?)", tId, tId);
        }
    }

    private static String voucher(Call c) throws SQLException {
        return c.ecount("SELECT v.T_id AS T_Id, v.T_id AS Ref, v.Vch_id, v.Vch_no, CAST(v.Vch_no AS VARCHAR) AS BVch_no, v.AccountId,"
                + " v.OppAccountId, a.AccountName, o.AccountName AS OppAccountName, o.AccountName AS PartyAccountName,"
                + " v.Amount AS Balamt, v.Docno, v.Docdate, v.Narration, v.Vch_date, v.GUIDF AS GUIDC FROM voucher v"
                + " JOIN account a ON a.AccountId = v.AccountId JOIN account o ON o.AccountId = v.OppAccountId WHERE v.T_id = ?",
                id(c.p("Id")));
    }

    private static String deleteVoucher(Call c) throws SQLException {
        long tId = id(c.p("Id"));
        if (!c.scalar("SELECT COUNT(*) FROM voucher WHERE T_id = ? AND Vch_id = ? AND TransStatus = 'Accepted'", tId, FUND_TRANSFER).equals("0")) {
            return "#saved#-in use: accepted by the branch it was sent to";
        }
        unpost(c, "voucher", tId);
        return c.update("DELETE FROM voucher WHERE T_id = ?", tId) == 1 ? "#saved#1" : "#saved#-no such voucher";
    }

    /**
     * The bill a voucher settles (BankCash's reference lookup): the party row of the LR ("Lr - n"), delivery
     * ("Delivery - n"), memo ("Memo - n") or sales bill (the number alone) on the side Crdb, with what is
     * still unsettled.
     */
    private static String billToSettle(Call c) throws SQLException {
        String ref = c.p("Particular2").trim();
        int vchId = 13;
        String no = ref;
        for (Object[] kind : new Object[][]{{"Lr - ", 19}, {"Delivery - ", 22}, {"Memo - ", 20}}) {
            if (ref.startsWith((String) kind[0])) {
                vchId = (Integer) kind[1];
                no = ref.substring(((String) kind[0]).length()).trim();
            }
        }
        List<Map<String, String>> rows = c.rows("SELECT * FROM (SELECT l.AccountId, CASE WHEN l.Dr > 0 THEN 'Db' ELSE 'Cr' END AS CrDb,"
                + " l.Dr + l.Cr - COALESCE((SELECT SUM(v.Amount) FROM voucher v WHERE v.ParentId = l.T_id AND v.ParentVch_id = l.Vch_id), 0)"
                + " AS Amount, l.VchDate AS BillDate, l.Narration AS Notes, l.T_id AS UniqId, l.Vch_id AS ET_id"
                + " FROM ledger l JOIN account a ON a.AccountId = l.AccountId JOIN accgroup g ON g.AccGroupId = a.AccGroupId"
                + " WHERE l.BID = ? AND l.Vch_id = ? AND l.VchNo = ? AND g.Party = 'True' AND (CASE WHEN ? = 'Db' THEN l.Dr ELSE l.Cr END) > 0"
                + " ORDER BY l.LedgerId) WHERE Amount > 0 LIMIT 1", id(c.p("BID")), vchId, no, c.p("Crdb").trim());
        for (Map<String, String> row : rows) {
            row.put("BTBAmount", row.get("Amount"));
            row.put("Particular", ref);
            row.put("Particular2", ref);
        }
        return Call.ecount(rows);
    }

    /** The next bill number of each book code (the invoice Ref's own number for its book code). */
    private static String nextBillNumbers(Call c) throws SQLException {
        List<String> codes = new ArrayList<>();
        for (Map<String, String> r : c.rows("SELECT Book_code FROM bookcode WHERE BID = ? AND Vch_id = ? ORDER BY Book_code",
                id(c.p("BID")), id(c.p("Vch_id")))) {
            codes.add(r.get("Book_code"));
        }
        if (codes.isEmpty()) {
            codes.add("");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (String code : codes) {
            String own = c.scalar("SELECT Vch_no FROM invoice WHERE T_id = ? AND Book_code = ?", id(c.p("Ref")), code);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("Book_code", code);
            row.put("Vch_no", own.isEmpty() ? nextNumber(c, id(c.p("Vch_id")), code) : own);
            rows.add(row);
        }
        return Call.ecount(rows);
    }

    private static String nextNumber(Call c, int vchId, String bookCode) throws SQLException {
        return c.scalar("SELECT COALESCE(MAX(CAST(Vch_no AS INT)), 0) + 1 FROM invoice WHERE BID = ? AND Vch_id = ? AND Fyrid = ?"
                + " AND Book_code = ? AND REGEXP_LIKE(Vch_no, '^[0-9]+$')", id(c.p("BID")), vchId, id(c.p("Fyrid")), bookCode);
    }

    /**
     * A sales (13) or purchase (9) invoice: the party (or the branch's cash account) takes the total, each
     * charge and tax row its amount on the other side, the sales or purchase account the rest; stock goes out
     * on a sale and in on a purchase. Answered "#saved#<T_id>".
     */
    private static String saveInvoice(Call c) throws SQLException {
        int vchId = id(c.p("Vch_id"));
        long tId = saveDocument(c, vchId, c.p("Vch_no").trim(), id(c.p("dispacid")) == 0 ? id(c.p("AccountId")) : id(c.p("dispacid")));
        c.update("UPDATE invoice SET Book_code = ?, LedgerAccountId = ?, Tr_type = ?, Vchtype = ?, InvoiceId = ?, SalePrchAccountId = ?,"
                + " Docno = ?, Docdate = ?, ItemAmount = ?, TaxableAmount = ?, TaxAmt = ?, RoundAmt = ? WHERE T_id = ?",
                c.p("Book_code"), id(c.p("AccountId")), c.p("Tr_type"), c.p("Vchtype"), id(c.p("InvoiceId")),
                id(c.p("SalePrchAccountId")), c.p("Docno"), c.p("Docdate"), c.num("ItemAmount"), c.num("TaxableAmount"),
                c.num("TaxAmt"), c.num("RoundAmt"), tId);
        String[] tax = c.p("TaxAmount").split("#", -1), addTax = c.p("AddTaxAmount").split("#", -1);
        for (int i = 0; i < tax.length; i++) {
            c.update("UPDATE invoiceitem SET TaxAmount = ?, AddTaxAmount = ? WHERE T_id = ? AND SrNo = ?", Json.number(tax[i]),
                    i < addTax.length ? Json.number(addTax[i]) : 0, tId, i + 1);
        }
        c.update("DELETE FROM invoiceexpense WHERE T_id = ?", tId);
        c.update("DELETE FROM invoiceufo WHERE T_id = ?", tId);
        boolean sale = vchId == 13;
        double total = c.num("TotalAmount"), charges = 0;
        String[] names = c.p("Exp_Name").split("#", -1), ids = c.p("UniqId").split("#", -1),
                accounts = c.p("ExpAccountId").split("#", -1), amounts = c.p("EAmount").split("#", -1);
        for (int i = 0; i < amounts.length && !c.p("Exp_Name").isEmpty(); i++) {
            double amount = Json.number(amounts[i]);
            c.update("INSERT INTO invoiceexpense (T_id, SrNo, UniqId, Exp_Name, AccountId, EAmount) VALUES (?, ?, ?, ?, ?, ?)",
                    tId, i + 1, id(ids[i]), names[i], id(accounts[i]), amount);
            if (id(accounts[i]) != 0) {
                charges += amount;
                double credit = sale ? amount : -amount;
                post(c, tId, id(accounts[i]), Math.max(-credit, 0), Math.max(credit, 0));
            }
        }
        post(c, tId, id(c.p("AccountId")), sale ? total : 0, sale ? 0 : total);
        post(c, tId, id(c.p("SalePrchAccountId")), sale ? 0 : total - charges, sale ? total - charges : 0);
        for (int k = 1; c.has("UfoName" + k); k++) {
            c.update("INSERT INTO invoiceufo (T_id, FieldName, FieldValue) VALUES (?, ?, ?)", tId, c.p("UfoName" + k), c.p("UfoData" + k));
        }
        return "#saved#" + tId;
    }

    /** An order (16) or challan (15): numbered on its first save and kept so after (the edit sends Vch_no 0); its items go out of stock. */
    private static String saveOrder(Call c) throws SQLException {
        return "#saved#" + saveDocument(c, id(c.p("Vch_id")), "0", id(c.p("AccountId")));
    }

    /** Stores the document's header and items (new when T_id is 0, else over it with its ledger and stock rows cleared) and posts its stock. */
    private static long saveDocument(Call c, int vchId, String vchNo, int party) throws SQLException {
        long tId = id(c.p("T_id"));
        if (tId == 0) {
            tId = Long.parseLong(c.scalar("SELECT NEXT VALUE FOR docid"));
            c.update("INSERT INTO invoice (T_id, BID, Fyrid, UID, Vch_id, Vch_no, Vch_date, AccountId, LedgerAccountId) VALUES"
                    + " (?, ?, ?, ?, ?, ?, ?, ?, ?)", tId, id(c.p("BID")), id(c.p("Fyrid")), id(c.p("UID")), vchId,
                    vchNo.equals("0") ? nextNumber(c, vchId, "") : vchNo, c.p("Vch_date"), party, party);
        } else {
            c.update("UPDATE invoice SET Vch_date = ?, AccountId = ?" + (vchNo.equals("0") ? "" : ", Vch_no = ?") + " WHERE T_id = ?",
                    vchNo.equals("0") ? new Object[]{c.p("Vch_date"), party, tId} : new Object[]{c.p("Vch_date"), party, vchNo, tId});
            c.update("DELETE FROM invoiceitem WHERE T_id = ?", tId);
            unpost(c, "invoice", tId);
        }
        c.update("UPDATE invoice SET TransportId = ?, Lr_no = ?, Lr_date = ?, Narration = ?, TotalQty = ?, TotalAmount = ? WHERE T_id = ?",
                id(c.p("TransportId")) == 0 ? null : id(c.p("TransportId")), c.p("Lr_no"), c.p("Lr_date"), c.p("Narration"),
                c.num(c.has("TotalQty") ? "TotalQty" : "TotalQuantity"), c.num("TotalAmount"), tId);
        String[] products = c.p("ProductId").split("#", -1), qty = c.p("Quantity").split("#", -1), rate = c.p("Rate").split("#", -1),
                amount = c.p("Amount").split("#", -1), taxGroup = c.p("TaxGroupId").split("#", -1), unit = c.p("unt_id").split("#", -1),
                conversion = c.p("ConversionUnit").split("#", -1), ratio = c.p("ConRatio").split("#", -1);
        for (int i = 0; i < products.length && id(products[i]) != 0; i++) {
            c.update("INSERT INTO invoiceitem (T_id, SrNo, ProductId, Quantity, Rate, Amount, TaxGroupId, unt_id, ConversionUnit, ConRatio)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", tId, i + 1, id(products[i]), qty[i].trim(), Json.number(rate[i]),
                    Json.number(amount[i]), item(taxGroup, i), item(unit, i), item(conversion, i), item(ratio, i));
            c.update("INSERT INTO stock (BID, Vch_id, T_id, VchDate, ProductId, QtyIn, QtyOut, Rate) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    id(c.p("BID")), vchId, tId, c.p("Vch_date"), id(products[i]), vchId == 9 ? Json.number(qty[i]) : 0,
                    vchId == 9 ? 0 : Json.number(qty[i]), Json.number(rate[i]));
        }
        return tId;
    }

    /** Deletes an invoice, order or challan (Id: its Ref) with its ledger and stock rows, unless a voucher settles it. */
    private static String deleteDocument(Call c) throws SQLException {
        long tId = id(c.p("Id"));
        if (!c.scalar("SELECT COUNT(*) FROM voucher WHERE ParentId = ? AND ParentVch_id = (SELECT Vch_id FROM invoice WHERE T_id = ?)",
                tId, tId).equals("0")) {
            return "#saved#-in use: a voucher settles it";
        }
        unpost(c, "invoice", tId);
        return c.update("DELETE FROM invoice WHERE T_id = ?", tId) == 1 ? "#saved#1" : "#saved#-no such document";
    }

    private static int vchId(String page) {
        switch (page) {
            case "salesinvoice": return 13;
            case "purchinvoice": return 9;
            case "salesorder": return 16;
            default: return 15;
        }
    }

    private static String item(String[] values, int i) {
        return i < values.length && !values[i].equals("null") ? values[i] : "";
    }

    /** A record id as the app sends it; "", "0", "null" or text: 0. */
    private static int id(String v) {
        try {
            return Math.max(Integer.parseInt(v.trim()), 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
