package companyserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports (jobs F1-F7): summary, ledgers and books, receivable and payable, stock, menu reports, print view,
 * company profile. Every figure is computed from the shared ledger and stock tables: a balance is the
 * account's opening balance plus its debits less its credits (positive: "Db", negative: "Cr"). A branch of
 * "0" or "" (or MergeBranch "true") takes every branch together.
 */
final class Reports {
    private Reports() {
    }

    static void register(Map<String, Procedure> m) {
        // ACLedger: the accounts of one kind (MainID 0 every account, 1 bank, 4 cash) with their closing balance
        m.put("storegetaccounts", c -> Call.ecount(sided(balances(c, branch(c), c.p("EndDate"),
                "(? = 0 OR g.MainId = ?)", (int) c.num("MainID"), (int) c.num("MainID")), 0)));
        // Receivable (IsPayable "true") and Payable ("false"): debtors and creditors (group kinds 2 and 3, not the
        // branches) owing (Db) or owed (Cr) at the year's end
        m.put("storeoutstanding", c -> Call.ecount(sided(balances(c, branch(c), yearEnd(c), "g.MainId IN (2, 3)"),
                "true".equalsIgnoreCase(c.p("IsPayable").trim()) ? 1 : -1)));
        // Zooming: the ledger of one account for the period
        m.put("storeacledgerview", c -> Call.ecount(ledger(c)));
        m.put("storeacledgerhorizontal", c -> Pdf.reply(ledgerPage(c)));
        // Summery and Summery_Zoom (ZoomType "Main": a row per branch): cash and bank closing, expense of the period
        m.put("sqlspa_analysis/cash", c -> analysis(c, "closing", 4));
        m.put("sqlspa_analysis/bank", c -> analysis(c, "closing", 1));
        m.put("sqlspa_analysis/expense", c -> analysis(c, "expense", 7));
        // ProductLedger: each product's stock at the period's end (opening, in less out), valued at its average rate in
        m.put("storegetreportsdata/stockstatement", Reports::stockStatement);
        // Report_Activity: a report format's columns
        m.put("sqlspa_getreportcolumn", c -> c.ecount("SELECT FormatId, SeqNo, ColumnName, Title, ColumnWidth, ColumnType,"
                + " TotalRequired, ColumnNameForTotal FROM reportcolumn WHERE FormatId = ? ORDER BY SeqNo", (int) c.num("FormatId")));
        // CompanyProfile: the branch's print header (the company's, BID 0, until the branch has its own); a saved
        // profile is no longer a new company's (Filter1 "new" sends its first login to the profile)
        m.put("sqlspa_getreportsetup", c -> c.ecount("SELECT * FROM reportsetup WHERE BID IN (0, ?) ORDER BY BID", (int) c.num("BID")));
        m.put("sqlspa_savereportsetup", c -> {
            c.update("MERGE INTO reportsetup (BID, ImagePath, CompanyName, Line1, Line2, Line3, Line4, GSTNO, BankName,"
                    + " BankBranch, IFSCCode, Filter1) KEY (BID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '')", (int) c.num("BID"),
                    c.p("ImagePath"), c.p("CompanyName"), c.p("Line1"), c.p("Line2"), c.p("Line3"), c.p("Line4"),
                    c.p("GSTNO"), c.p("BankName"), c.p("BankBranch"), c.p("IFSCCode"));
            return "Saved successfully";
        });
        // PrintView_Activity: the voucher (Ref: its id; PageName: its kind) as a PDF in the chosen format
        m.put("storeprintdata", c -> Pdf.reply(voucherPage(c)));
    }

    /** The branch a call asks for: 0 for every branch. */
    private static int branch(Call c) {
        return "true".equalsIgnoreCase(c.p("MergeBranch").trim()) ? 0 : (int) c.num("BID");
    }

    private static String yearEnd(Call c) throws SQLException {
        String end = c.scalar("SELECT Fyrtodt FROM fyr WHERE Fyrid = ?", (int) c.num("Fyrid"));
        return end.isEmpty() ? "9999-12-31" : end;
    }

    /**
     * The accounts of the branch (and the shared ones) that pass the filter, each with its balance (Bal) at the
     * end of the given day.
     */
    private static List<Map<String, String>> balances(Call c, int bid, String upTo, String filter, Object... args)
            throws SQLException {
        List<Object> a = new ArrayList<>(List.of(upTo, bid, bid, bid, bid));
        a.addAll(List.of(args));
        return c.rows("SELECT a.AccountId, a.AccountName, ci.city, a.Mobile AS MistryMobile,"
                + " CASE a.AcOpCrDb WHEN 'Cr' THEN -a.AcOpBl ELSE a.AcOpBl END + COALESCE((SELECT SUM(l.Dr - l.Cr)"
                + " FROM ledger l WHERE l.AccountId = a.AccountId AND l.VchDate <= CAST(? AS DATE) AND (? = 0 OR l.BID = ?)), 0) AS Bal"
                + " FROM account a JOIN accgroup g ON g.AccGroupId = a.AccGroupId LEFT JOIN city ci ON ci.cityid = a.CityId"
                + " WHERE (? = 0 OR a.BID IS NULL OR a.BID IN (0, ?)) AND " + filter + " ORDER BY a.AccountName", a.toArray());
    }

    /** The rows with AcClBl and AcClCrDb from Bal: every row (side 0), or those on the Db (1) or Cr (-1) side. */
    private static List<Map<String, String>> sided(List<Map<String, String>> rows, int side) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            BigDecimal bal = new BigDecimal(r.remove("Bal"));
            if (side == 0 || bal.signum() == side) {
                r.put("AcClBl", amount(bal.abs()));
                r.put("AcClCrDb", bal.signum() < 0 ? "Cr" : "Db");
                out.add(r);
            }
        }
        return out;
    }

    private static String amount(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Closing: the balance of the accounts of the group kind at EndDate; expense: their debits less credits in the period. */
    private static String analysis(Call c, String kind, int mainId) throws SQLException {
        List<Map<String, String>> out = new ArrayList<>();
        boolean perBranch = "main".equalsIgnoreCase(c.p("ZoomType").trim());
        List<Map<String, String>> branches = perBranch
                ? c.rows("SELECT BID, BranchName FROM branch ORDER BY BID")
                : List.of(new LinkedHashMap<>(Map.of("BID", String.valueOf(branch(c)))));
        for (Map<String, String> b : branches) {
            int bid = Integer.parseInt(b.get("BID"));
            BigDecimal total = BigDecimal.ZERO;
            if (kind.equals("closing")) {
                for (Map<String, String> r : balances(c, bid, c.p("EndDate"), "g.MainId = ?", mainId)) {
                    total = total.add(new BigDecimal(r.get("Bal")));
                }
            } else {
                total = new BigDecimal(c.scalar("SELECT COALESCE(SUM(l.Dr - l.Cr), 0) FROM ledger l"
                        + " JOIN account a ON a.AccountId = l.AccountId JOIN accgroup g ON g.AccGroupId = a.AccGroupId"
                        + " WHERE g.MainId = ? AND l.VchDate BETWEEN CAST(? AS DATE) AND CAST(? AS DATE) AND (? = 0 OR l.BID = ?)",
                        mainId, c.p("StartDate"), c.p("EndDate"), bid, bid));
            }
            Map<String, String> row = new LinkedHashMap<>(b);
            row.put("Closing", amount(total));
            out.add(row);
        }
        return Call.ecount(out);
    }

    /**
     * The account's ledger for StartDate..EndDate: first its opening balance (Vch_id 1001), then each voucher
     * row with the other account of the voucher and the balance after it; the last row's balance is the closing.
     */
    private static List<Map<String, String>> ledger(Call c) throws SQLException {
        int bid = branch(c), account = (int) c.num("AccountId");
        String from = c.p("StartDate"), to = c.p("EndDate");
        BigDecimal bal = new BigDecimal(c.scalar("SELECT COALESCE((SELECT CASE a.AcOpCrDb WHEN 'Cr' THEN -a.AcOpBl"
                + " ELSE a.AcOpBl END FROM account a WHERE a.AccountId = ?), 0) + COALESCE((SELECT SUM(l.Dr - l.Cr)"
                + " FROM ledger l WHERE l.AccountId = ? AND l.VchDate < CAST(? AS DATE) AND (? = 0 OR l.BID = ?)), 0)",
                account, account, from, bid, bid));
        List<Map<String, String>> out = new ArrayList<>();
        Map<String, String> opening = new LinkedHashMap<>();
        opening.put("Vch_id", "1001");
        opening.put("OppAccountName", "Opening Balance");
        opening.put("Vch_date", from);
        out.add(balance(opening, bal));
        for (Map<String, String> r : c.rows("SELECT l.Vch_id, l.T_id, l.VchNo, l.VchDate, l.Dr, l.Cr, l.Narration,"
                + " COALESCE(v.VoucherName, '') AS VoucherName, (SELECT MIN(o.AccountName) FROM ledger x"
                + " JOIN account o ON o.AccountId = x.AccountId WHERE x.Vch_id = l.Vch_id AND x.T_id = l.T_id"
                + " AND x.BID = l.BID AND x.AccountId <> l.AccountId) AS Opp"
                + " FROM ledger l LEFT JOIN vouchertype v ON v.Vch_id = l.Vch_id WHERE l.AccountId = ?"
                + " AND l.VchDate BETWEEN CAST(? AS DATE) AND CAST(? AS DATE) AND (? = 0 OR l.BID = ?)"
                + " ORDER BY l.VchDate, l.LedgerId", account, from, to, bid, bid)) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("Vch_id", r.get("Vch_id"));
            row.put("T_id", r.get("T_id"));
            row.put("Ref", r.get("T_id"));
            row.put("OppAccountName", r.get("Opp") == null ? "" : r.get("Opp"));
            row.put("Vch_date", r.get("VchDate"));
            row.put("BVch_no", r.get("VchNo") == null ? "" : r.get("VchNo"));
            row.put("Docno", "");
            row.put("Voucher", r.get("VoucherName"));
            row.put("Narration", r.get("Narration"));
            row.put("Dbamt", r.get("Dr"));
            row.put("Cramt", r.get("Cr"));
            bal = bal.add(new BigDecimal(r.get("Dr"))).subtract(new BigDecimal(r.get("Cr")));
            out.add(balance(row, bal));
        }
        return out;
    }

    private static Map<String, String> balance(Map<String, String> row, BigDecimal bal) {
        row.put("AcClBl", amount(bal.abs()));
        row.put("AcClCrDb", bal.signum() < 0 ? "Cr" : "Db");
        return row;
    }

    /** The ledger's rows as printed lines, under the company's header. */
    private static List<String> ledgerPage(Call c) throws SQLException {
        List<String> lines = header(c);
        lines.add("LEDGER: " + c.scalar("SELECT AccountName FROM account WHERE AccountId = ?", (int) c.num("AccountId"))
                + "   " + c.p("StartDate") + " to " + c.p("EndDate"));
        lines.add("");
        lines.add(String.format("%-10s %-8s %-16s %-28s %12s %12s %15s", "Date", "No", "Voucher", "Particulars",
                "Debit", "Credit", "Balance"));
        for (Map<String, String> r : ledger(c)) {
            lines.add(String.format("%-10s %-8s %-16s %-28s %12s %12s %15s", r.get("Vch_date"), cut(r.get("BVch_no"), 8),
                    cut(r.get("Voucher"), 16), cut(r.get("OppAccountName"), 28), nz(r.get("Dbamt")), nz(r.get("Cramt")),
                    r.get("AcClBl") + " " + r.get("AcClCrDb")));
        }
        return lines;
    }

    /** The voucher's entries in the books, under the company's header and the chosen format's name. */
    private static List<String> voucherPage(Call c) throws SQLException {
        List<String> lines = header(c);
        String page = c.p("PageName").trim();
        List<Map<String, String>> kind = c.rows("SELECT Vch_id, VoucherName FROM vouchertype WHERE LOWER(PageName) = LOWER(?)", page);
        String format = c.scalar("SELECT PrintingName FROM printformat WHERE LOWER(PageName) = LOWER(?) AND ReportFileName = ?",
                page, c.p("ReportFileName"));
        List<Map<String, String>> rows = kind.isEmpty() ? List.of() : c.rows("SELECT l.VchNo, l.VchDate, l.Dr, l.Cr,"
                + " l.Narration, a.AccountName FROM ledger l JOIN account a ON a.AccountId = l.AccountId"
                + " WHERE l.Vch_id = ? AND l.T_id = ? ORDER BY l.LedgerId", Integer.parseInt(kind.get(0).get("Vch_id")),
                (long) c.num("Ref"));
        lines.add((kind.isEmpty() ? page : kind.get(0).get("VoucherName")).toUpperCase()
                + (rows.isEmpty() ? "   Ref " + c.p("Ref") : "   No. " + rows.get(0).get("VchNo") + "   Date " + rows.get(0).get("VchDate"))
                + (format.isEmpty() ? "" : "   (" + format + ")"));
        lines.add("");
        lines.add(String.format("%-40s %14s %14s", "Account", "Debit", "Credit"));
        BigDecimal dr = BigDecimal.ZERO, cr = BigDecimal.ZERO;
        for (Map<String, String> r : rows) {
            lines.add(String.format("%-40s %14s %14s", cut(r.get("AccountName"), 40), nz(r.get("Dr")), nz(r.get("Cr"))));
            dr = dr.add(new BigDecimal(r.get("Dr")));
            cr = cr.add(new BigDecimal(r.get("Cr")));
        }
        lines.add(String.format("%-40s %14s %14s", "Total", amount(dr), amount(cr)));
        if (!rows.isEmpty() && rows.get(0).get("Narration") != null && !rows.get(0).get("Narration").isEmpty()) {
            lines.add("Narration: " + rows.get(0).get("Narration"));
        }
        return lines;
    }

    /** The print header of the call's branch (the company's until the branch has its own). */
    private static List<String> header(Call c) throws SQLException {
        List<String> lines = new ArrayList<>();
        List<Map<String, String>> setup = c.rows("SELECT * FROM reportsetup WHERE BID IN (0, ?) ORDER BY BID DESC", (int) c.num("BID"));
        if (!setup.isEmpty()) {
            Map<String, String> s = setup.get(0);
            for (String key : new String[]{"CompanyName", "Line1", "Line2", "Line3", "Line4", "GSTNO"}) {
                if (!s.get(key).isEmpty()) {
                    lines.add((key.equals("GSTNO") ? "GSTIN: " : "") + s.get(key));
                }
            }
        }
        lines.add("");
        return lines;
    }

    private static String nz(String amount) {
        return amount == null || new BigDecimal(amount).signum() == 0 ? "" : amount;
    }

    private static String cut(String s, int n) {
        return s == null ? "" : s.length() > n ? s.substring(0, n) : s;
    }

    /**
     * ProductLedger's rows: ProductName, Cl_qty (opening quantity, in less out up to EndDate), Rate (the average
     * rate of the opening stock and what came in), Amount; ZeroQty/ZeroAmount "false" leave out the zero ones.
     */
    private static String stockStatement(Call c) throws SQLException {
        int bid = branch(c);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : c.rows("SELECT p.ProductName, p.Op_qty + COALESCE(SUM(s.QtyIn - s.QtyOut), 0) AS Cl_qty,"
                + " COALESCE((p.Op_amount + COALESCE(SUM(s.QtyIn * s.Rate), 0)) / NULLIF(p.Op_qty + COALESCE(SUM(s.QtyIn), 0), 0), 0) AS Rate"
                + " FROM product p LEFT JOIN stock s ON s.ProductId = p.ProductId AND s.VchDate <= CAST(? AS DATE) AND (? = 0 OR s.BID = ?)"
                + " GROUP BY p.ProductId, p.ProductName, p.Op_qty, p.Op_amount ORDER BY p.ProductName", c.p("EndDate"), bid, bid)) {
            BigDecimal qty = new BigDecimal(r.get("Cl_qty")), rate = new BigDecimal(r.get("Rate"));
            BigDecimal value = qty.multiply(rate);
            if ((qty.signum() == 0 && !"true".equalsIgnoreCase(c.p("ZeroQty").trim()))
                    || (value.signum() == 0 && !"true".equalsIgnoreCase(c.p("ZeroAmount").trim()))) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("ProductName", r.get("ProductName"));
            row.put("Cl_qty", qty.stripTrailingZeros().toPlainString());
            row.put("Rate", amount(rate));
            row.put("Amount", amount(value));
            out.add(row);
        }
        return Call.ecount(out);
    }
}
