package companyserver;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lorry receipts and loads (jobs D1-D6): LR booking and track, memo, delivery, full load; the day's
 * counts and the period's totals made from them (sqlspA_Analysis), their registers
 * (storeGetReportsData) and deletes (storeDeleteMe). Every save posts its effect on the books into
 * ledger. Vch_id 19 LR, 20 memo, 22 delivery, 46 full load.
 */
final class Loads {
    private Loads() {
    }

    static void register(Map<String, Procedure> m) {
        m.put("sqlspa_gstper", c -> ecount(c, "SELECT GSTPer, GSTCalAmount FROM gstrate"
                + " WHERE EffDate <= COALESCE(CAST(? AS DATE), CURRENT_DATE) ORDER BY EffDate DESC LIMIT 1", c.p("Date").isEmpty() ? null : c.p("Date")));
        for (String page : new String[]{"lrentry", "deliverylr", "materialbooking"}) {
            m.put("sqlspa_getufo/" + page, c -> ecount(c, "SELECT FieldTitle, FieldName, FieldType, Position, ColumnFor,"
                    + " PreEquation FROM ufo WHERE LOWER(PageName) = ? ORDER BY SrNo", page));
        }
        m.put("sqlspa_getvchno/19", c -> ecount(c, "SELECT LrNo AS VchNo, T_id AS BookingId FROM lr WHERE T_id = ?", id(c.p("T_id"))));
        m.put("sqlspa_getvchno/20", c -> ecount(c, "SELECT MemoNo AS VchNo FROM memo WHERE T_id = ?", id(c.p("T_id"))));
        m.put("sqlspa_getvchno/22", c -> ecount(c, "SELECT DeliveryNo AS VchNo FROM delivery WHERE T_id = ?", id(c.p("T_id"))));
        m.put("sqlspa_getvchno/46", c -> ecount(c, "SELECT LrNo AS VchNo FROM fullload WHERE T_id = ?", id(c.p("T_id"))));

        m.put("storetrsavealrbook", Loads::saveLr);
        m.put("storeexecuterow/lrentry", Loads::lrForEdit);
        m.put("sqlspa_lrtracklist", c -> ecount(c, "SELECT l.T_id, b.BranchName, l.LrDate, t.city AS ToCity, f.city AS FromCity"
                + " FROM lr l LEFT JOIN branch b ON b.BID = l.BID LEFT JOIN city f ON f.cityid = l.cityid"
                + " LEFT JOIN city t ON t.cityid = l.Tocityid WHERE CAST(l.LrNo AS VARCHAR) = ? ORDER BY l.T_id", c.p("LrNo").trim()));
        m.put("sqlspa_lrtrack/main", Loads::trackMain);
        m.put("sqlspa_lrtrack/pack", c -> named(c, c.rows("SELECT PackId, Description, Article, Weight, Qty, InvNo"
                + " FROM lritem WHERE T_id = ? ORDER BY Srno", id(c.p("T_id")))));
        m.put("sqlspa_lrtrack/memo", c -> ecount(c, "SELECT m.MemoNo, m.MemoDate, b.BranchName AS MemoBranch, u.UserName AS MemoUserName"
                + " FROM memolr ml JOIN memo m ON m.T_id = ml.MemoId LEFT JOIN branch b ON b.BID = m.BID"
                + " LEFT JOIN users u ON u.UID = m.UID WHERE ml.LrId = ? ORDER BY m.MemoDate, m.T_id", id(c.p("T_id"))));
        // nothing here receives a memo or bills an LR (no screen of the app stores them): no rows
        m.put("sqlspa_lrtrack/memoreceive", c -> Call.ecount(new ArrayList<>()));
        m.put("sqlspa_lrtrack/bill", c -> Call.ecount(new ArrayList<>()));
        m.put("sqlspa_lrtrack/delivery", c -> ecount(c, "SELECT d.DeliveryNo, d.DeliveryDate, b.BranchName AS DelBranch,"
                + " u.UserName AS DeliveryUserName, d.DeliveryType, d.Kasar, d.DeliveryFreight AS DelFreight"
                + " FROM deliverylr dl JOIN delivery d ON d.T_id = dl.DeliveryId LEFT JOIN branch b ON b.BID = d.BID"
                + " LEFT JOIN users u ON u.UID = d.UID WHERE dl.LrId = ?", id(c.p("T_id"))));
        m.put("sqlspa_savelrtrack", c -> {
            if (c.rows("SELECT 1 FROM lr WHERE T_id = ?", id(c.p("T_id"))).isEmpty()) {
                return "error: no such LR";
            }
            c.update("UPDATE lr SET ImagePath1 = ?, ImagePath2 = ?, ImagePath3 = ?, ImagePath4 = ? WHERE T_id = ?",
                    c.p("ImagePath1"), c.p("ImagePath2"), c.p("ImagePath3"), c.p("ImagePath4"), id(c.p("T_id")));
            return "success";
        });

        m.put("sqlspa_getlrformemo", Loads::lrsForMemo);
        m.put("storetrsaveamemo", Loads::saveMemo);
        m.put("storeexecuterow/memo", Loads::memoForEdit);

        m.put("sqlspa_getdeliverychargename", c -> ecount(c, "SELECT Charge FROM (SELECT 1 AS n, Charge1Name AS Charge FROM vousetup"
                + " WHERE Vch_id = 22 AND BID = ? UNION ALL SELECT 2, Charge2Name FROM vousetup WHERE Vch_id = 22 AND BID = ?"
                + " UNION ALL SELECT 3, Charge3Name FROM vousetup WHERE Vch_id = 22 AND BID = ?) WHERE Charge <> '' ORDER BY n",
                num(c.p("BID")), num(c.p("BID")), num(c.p("BID"))));
        m.put("sqlspa_getlrfordelivery", Loads::lrsForDelivery);
        m.put("storetrsaveadeliverylr", Loads::saveDelivery);
        m.put("storeexecuterow/deliverylr", Loads::deliveryForEdit);

        m.put("storetrsaveafullload", Loads::saveFullLoad);
        m.put("storeexecuterow/materialbooking", Loads::fullLoadForEdit);

        // Home's counts of the day and Summery's totals of a period; BID 0 is every branch
        m.put("sqlspa_analysis/lrd", c -> ecount(c, "SELECT COUNT(*) AS TotalItem FROM lr WHERE" + period("LrDate", "BID"), span(c)));
        m.put("sqlspa_analysis/fullloadd", c -> ecount(c, "SELECT COUNT(*) AS TotalItem FROM fullload WHERE" + period("LrDate", "BID"), span(c)));
        m.put("sqlspa_analysis/deliveryd", c -> ecount(c, "SELECT COUNT(*) AS NoOfItem FROM deliverylr dl JOIN delivery d"
                + " ON d.T_id = dl.DeliveryId WHERE" + period("d.DeliveryDate", "d.BID"), span(c)));
        // Summery_Zoom (ZoomType "Main"): a row per branch with BID, BranchName and the same totals split as its columns
        m.put("sqlspa_analysis/lr", c -> perBranch(c) ? ecount(c, "SELECT b.BID, b.BranchName,"
                + " COALESCE(SUM(CASE LOWER(l.FreightBy) WHEN 'paid' THEN l.TotalFreight END), 0) AS Paid,"
                + " COALESCE(SUM(CASE LOWER(l.FreightBy) WHEN 'to pay' THEN l.TotalFreight END), 0) AS ToPay,"
                + " COALESCE(SUM(CASE LOWER(l.FreightBy) WHEN 'tbb' THEN l.TotalFreight END), 0) AS TBB FROM branch b"
                + " LEFT JOIN lr l ON l.BID = b.BID AND l.LrDate BETWEEN ? AND ? GROUP BY b.BID, b.BranchName ORDER BY b.BID",
                c.p("StartDate"), c.p("EndDate"))
                : ecount(c, "SELECT FreightBy, COUNT(*) AS TotalItem, SUM(TotalFreight) AS Freight"
                + " FROM lr WHERE" + period("LrDate", "BID") + " GROUP BY FreightBy", span(c)));
        m.put("sqlspa_analysis/delivery", c -> perBranch(c) ? ecount(c, "SELECT b.BID, b.BranchName,"
                + " COALESCE(SUM(CASE d.DeliveryType WHEN 'Cash' THEN d.DeliveryFreight END), 0) AS Cash,"
                + " COALESCE(SUM(CASE d.DeliveryType WHEN 'Bank' THEN d.DeliveryFreight END), 0) AS Bank,"
                + " COALESCE(SUM(CASE d.DeliveryType WHEN 'T.B.B.' THEN d.DeliveryFreight END), 0) AS TBB,"
                + " COALESCE(SUM(CASE d.DeliveryType WHEN 'Debit' THEN d.DeliveryFreight END), 0) AS Debit FROM branch b"
                + " LEFT JOIN delivery d ON d.BID = b.BID AND d.DeliveryDate BETWEEN ? AND ? GROUP BY b.BID, b.BranchName ORDER BY b.BID",
                c.p("StartDate"), c.p("EndDate"))
                : ecount(c, "SELECT CASE d.DeliveryType WHEN 'T.B.B.' THEN 'TBB' ELSE d.DeliveryType END"
                + " AS DeliveryType, SUM((SELECT COUNT(*) FROM deliverylr dl WHERE dl.DeliveryId = d.T_id)) AS NoOfItem,"
                + " SUM(d.DeliveryFreight) AS Freight FROM delivery d WHERE" + period("d.DeliveryDate", "d.BID") + " GROUP BY d.DeliveryType", span(c)));
        m.put("sqlspa_analysis/truckhire", c -> perBranch(c) ? ecount(c, "SELECT b.BID, b.BranchName, COALESCE(SUM(m.Rent), 0) AS Hire"
                + " FROM branch b LEFT JOIN memo m ON m.BID = b.BID AND m.MemoDate BETWEEN ? AND ? GROUP BY b.BID, b.BranchName ORDER BY b.BID",
                c.p("StartDate"), c.p("EndDate"))
                : ecount(c, "SELECT COALESCE(SUM(Rent), 0) AS Hire FROM memo WHERE"
                + period("MemoDate", "BID"), span(c)));

        m.put("storegetreportsdata/lrregister", Loads::lrRegister);
        m.put("storegetreportsdata/memoregister", c -> named(c, c.rows("SELECT m.MemoNo, m.MemoDate, COALESCE(b.BranchName, '') AS ToBranch,"
                + " m.TruckId, m.TotalLr, m.MemoFreight, m.Rent, m.Advanced, m.Balance, 20 AS Vch_id, m.T_id, m.T_id AS Ref"
                + " FROM memo m LEFT JOIN branch b ON b.BID = m.ToBID WHERE" + period("m.MemoDate", "m.BID")
                + " ORDER BY m.MemoDate, m.MemoNo", span(c))));
        m.put("storegetreportsdata/memodeliveredreg", Loads::deliveryRegister);

        m.put("storedeleteme/lrentry", c -> delete(c, "lr", 19, "SELECT 1 FROM memolr WHERE LrId = ? UNION ALL SELECT 1 FROM deliverylr WHERE LrId = ?"));
        m.put("storedeleteme/memo", c -> delete(c, "memo", 20, "SELECT 1 FROM memolr ml JOIN deliverylr dl ON dl.LrId = ml.LrId"
                + " WHERE ml.MemoId = ?"));
        m.put("storedeleteme/deliverylr", c -> delete(c, "delivery", 22, null));
        m.put("storedeleteme/materialbooking", c -> delete(c, "fullload", 46, null));
    }

    // ---- LR booking (LREntry_Main)

    private static String saveLr(Call c) throws SQLException {
        Long tid = id(c.p("T_id"));
        int bid = num(c.p("MainBID"));
        Long fyrid = id(c.p("Fyrid"));
        Long lrNo = id(c.p("LrNo"));
        if (lrNo == null) {
            lrNo = tid != null ? id(c.scalar("SELECT LrNo FROM lr WHERE T_id = ?", tid)) : next(c, "lr", "LrNo", bid, fyrid);
        } else if (!c.p("DuplicateNoAllowed").equalsIgnoreCase("true") && !c.rows("SELECT 1 FROM lr WHERE BID = ? AND Fyrid = ?"
                + " AND LrNo = ? AND T_id <> ?", bid, fyrid, lrNo, tid == null ? 0 : tid).isEmpty()) {
            return "#error#LR No. " + lrNo + " is already used";
        }
        Map<String, Object> v = take(c, "PartyAccountName PartyMobile PartyAddress OppPartyAccountName OppPartyMobile OppPartyAddress"
                        + " FreightBy LrType Delivery DeliveryAt AllInvNo InvDate STBy GSTType Narration",
                "CenterId cityid Tocityid AccountId OppAccountId BillAccountId LrTypeId TruckId TotalItem",
                "ActualWeight TotalArticle TotalWeight TotalQuantity Freight BC OtherCharge1 OtherCharge2 OtherCharge3"
                        + " OtherCharge4 OtherCharge5 OtherCharge6 OtherCharge7 SubTotal STPer STAmount CGST SGST IGST TotalFreight");
        v.put("LrValue", amount(c.p("Value")));
        v.put("BID", bid);
        v.put("Fyrid", fyrid);
        v.put("LrNo", lrNo);
        v.put("LrDate", c.p("LrDate"));
        v.put(tid == null ? "UID" : "ModifyUID", id(c.p("UID")));
        tid = store(c, "lr", tid, v);

        c.update("DELETE FROM lritem WHERE T_id = ?", tid);
        int items = num(c.p("TotalItem"));
        String[][] cols = new String[][]{split(c.p("PackId")), split(c.p("Description")), split(c.p("Article")), split(c.p("Qty")),
                split(c.p("Weight")), split(c.p("Rate")), split(c.p("FreightOn")), split(c.p("Amount")), split(c.p("EWayInvNo")),
                split(c.p("DCDate")), split(c.p("EWayAmount")), split(c.p("EWayBillNo"))};
        for (int i = 0; i < items; i++) {
            c.update("INSERT INTO lritem (T_id, Srno, PackId, Description, Article, Qty, Weight, Rate, FreightOn, Amount, InvNo, DCDate,"
                            + " EWayAmount, EWayBillNo) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", tid, i + 1,
                    id(at(cols[0], i)), at(cols[1], i), amount(at(cols[2], i)), amount(at(cols[3], i)), amount(at(cols[4], i)),
                    amount(at(cols[5], i)), at(cols[6], i), amount(at(cols[7], i)), at(cols[8], i), at(cols[9], i),
                    amount(at(cols[10], i)), at(cols[11], i));
        }
        c.update("DELETE FROM lrufo WHERE T_id = ?", tid);
        for (int n = 1; c.has("UfoName" + n); n++) {
            c.update("MERGE INTO lrufo (T_id, FieldName, FieldValue) KEY (T_id, FieldName) VALUES (?, ?, ?)", tid,
                    c.p("UfoName" + n), c.p("UfoData" + n));
        }

        // the freight is due from the party who pays it (by FreightBy); income and GST are credited
        Map<String, String> lr = c.rows("SELECT * FROM lr WHERE T_id = ?", tid).get(0);
        String by = lr.get("FreightBy").toLowerCase();
        Long payer = by.contains("to pay") || by.contains("consignee") ? id(lr.get("OppAccountId"))
                : by.contains("tbb") && id(lr.get("BillAccountId")) != null ? id(lr.get("BillAccountId"))
                : by.contains("foc") ? null : id(lr.get("AccountId"));
        Books books = new Books(c, 19, tid, lr.get("BID"), lr.get("Fyrid"), lr.get("LrNo"), lr.get("LrDate"), "LR No. " + lrNo + " " + lr.get("FreightBy"));
        if (payer != null) {
            BigDecimal sub = amount(lr.get("SubTotal")), cgst = amount(lr.get("CGST")), sgst = amount(lr.get("SGST")), igst = amount(lr.get("IGST"));
            books.post(payer, sub.add(cgst).add(sgst).add(igst), BigDecimal.ZERO);
            books.post(account(c, "FREIGHT INCOME"), BigDecimal.ZERO, sub);
            books.post(account(c, "CGST"), BigDecimal.ZERO, cgst);
            books.post(account(c, "SGST"), BigDecimal.ZERO, sgst);
            books.post(account(c, "IGST"), BigDecimal.ZERO, igst);
        }
        return "#saved#" + tid;
    }

    /** One row an item (at least one), each with the whole LR, as LREntry_Main's UpdateDataAsync reads them. */
    private static String lrForEdit(Call c) throws SQLException {
        Long tid = id(c.p("Id"));
        List<Map<String, String>> rows = c.rows("SELECT 'False' AS IsAudit, l.LrNo, l.LrDate, l.AccountId,"
                + " COALESCE(a.AccountName, '') AS AccountName, COALESCE(a.GSTNO, '') AS GSTNo, l.PartyAddress,"
                + " COALESCE(ac.city, '') AS PartyCity, l.PartyMobile, l.PartyAccountName, l.OppAccountId,"
                + " COALESCE(o.AccountName, '') AS OppAccountName, COALESCE(o.GSTNO, '') AS OppAccountGSTNo, l.OppPartyAddress,"
                + " COALESCE(oc.city, '') AS OppPartyCity, l.OppPartyMobile, l.OppPartyAccountName, l.BillAccountId,"
                + " COALESCE(bl.AccountName, '') AS BillAccountName, COALESCE(bl.GSTNO, '') AS BillGSTNO,"
                + " COALESCE(bl.Address, '') AS BillAddress, COALESCE(bc.city, '') AS BillCity, COALESCE(bl.Mobile, '') AS BillMobile,"
                + " l.cityid, COALESCE(f.city, '') AS Fromcity, l.Tocityid, COALESCE(t.city, '') AS Tocity, l.CenterId,"
                + " COALESCE(ce.CenterName, '') AS CenterName, COALESCE(ce.ManualLrNo, '') AS Manual,"
                + " COALESCE(ce.DublicateLrNo, '') AS DuplicateLrNo, COALESCE(ce.NonEditableLrNo, '') AS NonEditableLrNo,"
                + " l.TruckId, l.LrType, l.LrTypeId, l.Delivery, l.FreightBy, l.ActualWeight, l.AllInvNo, l.LrValue AS \"Value\", l.DeliveryAt,"
                + " l.InvDate, l.BC, l.OtherCharge1, l.OtherCharge2, l.OtherCharge3, l.OtherCharge4, l.STBy, l.GSTType, l.STAmount,"
                + " i.PackId, i.Description, i.FreightOn, i.Article, i.Weight, i.Rate, i.Amount, i.InvNo, i.DCDate, i.EWayAmount,"
                + " i.EWayBillNo FROM lr l LEFT JOIN lritem i ON i.T_id = l.T_id"
                + " LEFT JOIN account a ON a.AccountId = l.AccountId LEFT JOIN city ac ON ac.cityid = a.CityId"
                + " LEFT JOIN account o ON o.AccountId = l.OppAccountId LEFT JOIN city oc ON oc.cityid = o.CityId"
                + " LEFT JOIN account bl ON bl.AccountId = l.BillAccountId LEFT JOIN city bc ON bc.cityid = bl.CityId"
                + " LEFT JOIN city f ON f.cityid = l.cityid LEFT JOIN city t ON t.cityid = l.Tocityid"
                + " LEFT JOIN center ce ON ce.CenterId = l.CenterId WHERE l.T_id = ? ORDER BY i.Srno", tid);
        for (Map<String, String> ufo : c.rows("SELECT FieldName, FieldValue FROM lrufo WHERE T_id = ?", tid)) {
            for (Map<String, String> row : rows) {
                row.put(ufo.get("FieldName"), ufo.get("FieldValue"));
            }
        }
        return named(c, rows);
    }

    // ---- LR track (LRTrack)

    private static String trackMain(Call c) throws SQLException {
        return named(c, c.rows("SELECT l.T_id AS BookingRef, CASE WHEN EXISTS (SELECT 1 FROM deliverylr WHERE LrId = l.T_id) THEN 'Delivered'"
                + " WHEN EXISTS (SELECT 1 FROM memolr WHERE LrId = l.T_id) THEN 'Dispatched' ELSE 'Booked' END AS LrStaus,"
                + " l.PartyAccountName, l.OppPartyAccountName, COALESCE(f.city, '') AS city, COALESCE(t.city, '') AS Tocity,"
                + " l.TruckId, (SELECT m.TDid FROM memolr ml JOIN memo m ON m.T_id = ml.MemoId WHERE ml.LrId = l.T_id"
                + " ORDER BY m.T_id DESC LIMIT 1) AS TDid, COALESCE(ce.CenterName, '') AS CenterName, l.FreightBy, l.Delivery,"
                + " l.TotalFreight, l.LrNo, l.LrDate, b.BranchName AS LrBranch, u.UserName AS LrUserName,"
                + " l.ImagePath1, l.ImagePath2, l.ImagePath3, l.ImagePath4 FROM lr l LEFT JOIN city f ON f.cityid = l.cityid"
                + " LEFT JOIN city t ON t.cityid = l.Tocityid LEFT JOIN center ce ON ce.CenterId = l.CenterId"
                + " LEFT JOIN branch b ON b.BID = l.BID LEFT JOIN users u ON u.UID = l.UID WHERE l.T_id = ?", id(c.p("T_id"))));
    }

    // ---- LRs as memo and delivery list them

    private static final String LR_ROW = "SELECT l.T_id, l.T_id AS LrT_id, l.LrNo, l.LrDate, l.FreightBy, l.LrType, l.Freight,"
            + " l.TotalFreight, l.SubTotal, l.BC, l.TotalArticle, l.TotalWeight, l.TotalQuantity, l.TotalItem, l.ActualWeight,"
            + " l.OtherCharge1, l.OtherCharge2, l.OtherCharge3, l.OtherCharge4, l.OtherCharge5, l.OtherCharge6, l.OtherCharge7,"
            + " l.OtherCharge8, l.AccountId, l.OppAccountId, l.PartyAccountName, l.OppPartyAccountName,"
            + " COALESCE(o.AccountName, '') AS OppAccountName, l.PartyAddress, l.PartyAddress AS Address, l.OppPartyAddress,"
            + " COALESCE(f.city, '') AS city, COALESCE(t.city, '') AS Tocity, l.Delivery, l.CenterId, l.TruckId,"
            + " (SELECT PackId FROM lritem i WHERE i.T_id = l.T_id ORDER BY Srno LIMIT 1) AS PackId,"
            + " (SELECT Description FROM lritem i WHERE i.T_id = l.T_id ORDER BY Srno LIMIT 1) AS Description"
            + " FROM lr l LEFT JOIN account o ON o.AccountId = l.OppAccountId LEFT JOIN city f ON f.cityid = l.cityid"
            + " LEFT JOIN city t ON t.cityid = l.Tocityid";

    private static String lrsForMemo(Call c) throws SQLException {
        List<Object> args = new ArrayList<>();
        String where = " WHERE l.BID = ? AND NOT EXISTS (SELECT 1 FROM memolr WHERE LrId = l.T_id)"
                + " AND NOT EXISTS (SELECT 1 FROM deliverylr WHERE LrId = l.T_id)";
        args.add(num(c.p("MainBID")));
        if (id(c.p("LrNo")) != null) {
            where += " AND l.LrNo = ?";
            args.add(id(c.p("LrNo")));
        }
        if (!c.p("StartDate").isEmpty() && !c.p("EndDate").isEmpty()) {
            where += " AND l.LrDate BETWEEN ? AND ?";
            args.add(c.p("StartDate"));
            args.add(c.p("EndDate"));
        }
        return named(c, c.rows(LR_ROW + where + " ORDER BY l.LrDate, l.LrNo", args.toArray()));
    }

    /** LRs not yet delivered that were booked at, or sent on a memo to, the branch; by number or (barcode) by T_id. */
    private static String lrsForDelivery(Call c) throws SQLException {
        String by = c.p("Type").equalsIgnoreCase("Barcode") ? "l.T_id" : "l.LrNo";
        return named(c, c.rows(LR_ROW + " WHERE " + by + " = ? AND NOT EXISTS (SELECT 1 FROM deliverylr WHERE LrId = l.T_id)"
                + " AND (l.BID = ? OR EXISTS (SELECT 1 FROM memolr ml JOIN memo m ON m.T_id = ml.MemoId"
                + " WHERE ml.LrId = l.T_id AND m.ToBID = ?)) ORDER BY l.T_id", id(c.p("LrNo").trim()), num(c.p("BID")), num(c.p("BID"))));
    }

    // ---- memo (Memo, LRMemoList)

    private static String saveMemo(Call c) throws SQLException {
        Long tid = id(c.p("T_id"));
        int bid = num(c.p("MainBID"));
        Long fyrid = id(c.p("Fyrid"));
        Long memoNo = id(c.p("MemoNo"));
        if (memoNo == null) {
            memoNo = tid != null ? id(c.scalar("SELECT MemoNo FROM memo WHERE T_id = ?", tid)) : next(c, "memo", "MemoNo", bid, fyrid);
        }
        Map<String, Object> v = take(c, "Miter TOWT MemoNarration", "cityid TruckId TDid OppAccountId CashBankAccountId TotalLr",
                "Rent Advanced Balance Silak MemoArticle MemoWeight MemoFreight ToPayAmount PaidAmount TBBAmount");
        v.put("BID", bid);
        v.put("ToBID", id(c.p("BID")));
        v.put("Fyrid", fyrid);
        v.put("MemoNo", memoNo);
        v.put("MemoDate", c.p("MemoDate"));
        v.put("UID", id(c.p("UID")));
        tid = store(c, "memo", tid, v);
        c.update("DELETE FROM memolr WHERE MemoId = ?", tid);
        for (String lr : split(c.p("LrId"))) {
            if (id(lr) != null) {
                c.update("MERGE INTO memolr (MemoId, LrId) KEY (MemoId, LrId) VALUES (?, ?)", tid, id(lr));
            }
        }

        // the hire is owed to the agent (or paid from the cash/bank account); the advance is paid to the agent
        Map<String, String> memo = c.rows("SELECT * FROM memo WHERE T_id = ?", tid).get(0);
        Long agent = id(memo.get("OppAccountId")), cashBank = id(memo.get("CashBankAccountId"));
        Books books = new Books(c, 20, tid, memo.get("BID"), memo.get("Fyrid"), memo.get("MemoNo"), memo.get("MemoDate"), "Memo No. " + memoNo + " truck hire");
        Long creditor = agent != null ? agent : cashBank;
        if (creditor != null) {
            books.post(account(c, "TRUCK HIRE"), amount(memo.get("Rent")), BigDecimal.ZERO);
            books.post(creditor, BigDecimal.ZERO, amount(memo.get("Rent")));
        }
        if (agent != null && cashBank != null) {
            books.post(agent, amount(memo.get("Advanced")), BigDecimal.ZERO);
            books.post(cashBank, BigDecimal.ZERO, amount(memo.get("Advanced")));
        }
        return String.valueOf(tid);
    }

    /** One row a memo's LR (its T_id the LR's, as Memo.LRArray keeps them), each with the memo's own fields. */
    private static String memoForEdit(Call c) throws SQLException {
        Long tid = id(c.p("Id"));
        List<Map<String, String>> rows = c.rows(LR_ROW + " JOIN memolr ml ON ml.LrId = l.T_id WHERE ml.MemoId = ? ORDER BY l.LrNo", tid);
        List<Map<String, String>> head = c.rows("SELECT 'False' AS IsAudit, COALESCE(b.BranchName, '') AS BranchName, m.ToBID AS BID,"
                + " m.cityid, m.TruckId, m.TDid, m.OppAccountId AS AgentAccountId, COALESCE(a.AccountName, '') AS AgentAccountName,"
                + " COALESCE(a.Address, '') AS AgentAddress, COALESCE(a.Mobile, '') AS AgentMobile, COALESCE(a.GSTNO, '') AS AgentGSTNO,"
                + " m.CashBankAccountId, COALESCE(cb.AccountName, '') AS CashBankAccountName, m.MemoDate, m.MemoNo, m.Silak, m.Miter,"
                + " m.TOWT, m.MemoNarration, m.Advanced, m.Rent FROM memo m LEFT JOIN branch b ON b.BID = m.ToBID"
                + " LEFT JOIN account a ON a.AccountId = m.OppAccountId LEFT JOIN account cb ON cb.AccountId = m.CashBankAccountId"
                + " WHERE m.T_id = ?", tid);
        for (Map<String, String> row : rows) {
            row.putAll(head.get(0));
        }
        List<Map<String, String>> out = names(c, rows);
        for (Map<String, String> row : out) {
            row.put("TruckDriver", row.remove("DriverName"));
        }
        return Call.ecount(plain(out));
    }

    // ---- delivery (LR_Delivery)

    private static String saveDelivery(Call c) throws SQLException {
        Long tid = id(c.p("T_id"));
        int bid = num(c.p("BID"));
        Long fyrid = id(c.p("Fyrid"));
        Long deliveryNo = id(c.p("DeliveryNo"));
        if (deliveryNo == null) {
            deliveryNo = tid != null ? id(c.scalar("SELECT DeliveryNo FROM delivery WHERE T_id = ?", tid))
                    : next(c, "delivery", "DeliveryNo", bid, fyrid);
        }
        Map<String, Object> v = take(c, "DeliveryType DelPartyAccountName DelPartyAddress DeliveryAt DelMessage FreightBy DelSTBy"
                        + " DelGSTType ImagePath", "DelAccountId CashBankAccountId LabourId",
                "TotalDelArticle TotalDelWeight DelSubTotal DelOtherCharge1 DelOtherCharge2 DelOtherCharge3 DelSTAmount Kasar"
                        + " DeliverySubTotal DeliveryFreight");
        v.put("BID", bid);
        v.put("Fyrid", fyrid);
        v.put("DeliveryNo", deliveryNo);
        v.put("DeliveryDate", c.p("DeliveryDate"));
        v.put("UID", id(c.p("DeliveryUID")));
        tid = store(c, "delivery", tid, v);
        c.update("DELETE FROM deliverylr WHERE DeliveryId = ?", tid);
        for (String lr : split(c.p("LrT_id"))) {
            if (id(lr) != null) {
                c.update("MERGE INTO deliverylr (DeliveryId, LrId) KEY (DeliveryId, LrId) VALUES (?, ?)", tid, id(lr));
            }
        }

        // the payer (the cash/bank account, or the party for Debit and T.B.B.) pays the freight due from the
        // consignee's account, the charges (income of the delivery account) and the GST, less the discount
        Map<String, String> d = c.rows("SELECT * FROM delivery WHERE T_id = ?", tid).get(0);
        Long party = id(d.get("DelAccountId")), cashBank = id(d.get("CashBankAccountId"));
        Long payer = d.get("DeliveryType").matches("Cash|Bank") && cashBank != null ? cashBank : party;
        Long income = id(c.p("DefaultDeliveryAccount")) != null ? id(c.p("DefaultDeliveryAccount")) : account(c, "FREIGHT INCOME");
        BigDecimal freight = amount(d.get("DelSubTotal")), charges = amount(d.get("DeliverySubTotal")).subtract(freight);
        boolean igst = d.get("DelGSTType").equalsIgnoreCase("IGST");
        BigDecimal gst = amount(d.get("DelSTAmount")), half = gst.divide(BigDecimal.valueOf(2));
        Books books = new Books(c, 22, tid, d.get("BID"), d.get("Fyrid"), d.get("DeliveryNo"), d.get("DeliveryDate"), "Delivery No. " + deliveryNo);
        if (payer != null) {
            books.post(payer, amount(d.get("DeliveryFreight")), BigDecimal.ZERO);
            books.post(party != null ? party : payer, BigDecimal.ZERO, freight);
            books.post(income, BigDecimal.ZERO, charges);
            books.post(account(c, igst ? "IGST" : "CGST"), BigDecimal.ZERO, igst ? gst : half);
            books.post(account(c, "SGST"), BigDecimal.ZERO, igst ? BigDecimal.ZERO : gst.subtract(half));
            books.post(income, amount(d.get("Kasar")), BigDecimal.ZERO);
        }
        return String.valueOf(tid);
    }

    private static String deliveryForEdit(Call c) throws SQLException {
        Long tid = id(c.p("Id"));
        List<Map<String, String>> rows = c.rows(LR_ROW + " JOIN deliverylr dl ON dl.LrId = l.T_id WHERE dl.DeliveryId = ? ORDER BY l.LrNo", tid);
        List<Map<String, String>> head = c.rows("SELECT 'False' AS IsAudit, d.DelPartyAccountName, d.DelPartyAddress, d.DeliveryType,"
                + " d.LabourId, d.ImagePath, d.DelMessage, d.DeliveryAt, d.Kasar, d.DelGSTType, d.DelSTAmount, d.DelOtherCharge1,"
                + " d.DelOtherCharge2, d.DelOtherCharge3, d.CashBankAccountId AS DelTypeAccountId,"
                + " COALESCE(a.AccountName, '') AS DelTypeAccountName FROM delivery d"
                + " LEFT JOIN account a ON a.AccountId = d.CashBankAccountId WHERE d.T_id = ?", tid);
        for (Map<String, String> row : rows) {
            row.putAll(head.get(0));
        }
        return named(c, rows);
    }

    // ---- full load (FullLoadMain)

    private static String saveFullLoad(Call c) throws SQLException {
        Long tid = id(c.p("T_id"));
        int bid = num(c.p("MainBID"));
        Long fyrid = id(c.p("Fyrid"));
        Long lrNo = id(c.p("LrNo"));
        if (lrNo == null) {
            lrNo = tid != null ? id(c.scalar("SELECT LrNo FROM fullload WHERE T_id = ?", tid)) : next(c, "fullload", "LrNo", bid, fyrid);
        }
        Map<String, Object> v = take(c, "TruckNo FreightBy Description FreightOn TransFreightOn ImagePath Narration",
                "CenterId TruckId TDid TransAccountId AccountId OppAccountId cityid Tocityid PackId CashAccountId Cash2AccountId AdvCashAccountId",
                "Article Freight TotalWeight UnloadingWeight PartyRate OtherCharge1 OtherCharge2 SubTotal TransTotalWeight"
                        + " TransUnloadingWeight TransRate TransOtherCharge1 TransOtherCharge2 TransFreight TShortage TAllowed TRate TAmount"
                        + " PAdvance1 PAdvance2 Silak PNetRec TNetRec NetDiff STAmount TotalExp DieselAmount");
        v.put("BID", bid);
        v.put("Fyrid", fyrid);
        v.put("LrNo", lrNo);
        v.put("LrDate", c.p("LrDate"));
        v.put("UID", id(c.p("UID")));
        tid = store(c, "fullload", tid, v);

        // the party owes the party total (income); the transporter is owed his freight (truck hire);
        // the advances are received from the party and paid to the transporter
        Map<String, String> f = c.rows("SELECT * FROM fullload WHERE T_id = ?", tid).get(0);
        String by = f.get("FreightBy").toLowerCase();
        Long party = by.contains("to pay") || by.contains("consignee") ? id(f.get("OppAccountId")) : by.contains("foc") ? null : id(f.get("AccountId"));
        Long transporter = id(f.get("TransAccountId"));
        Books books = new Books(c, 46, tid, f.get("BID"), f.get("Fyrid"), f.get("LrNo"), f.get("LrDate"), "Full load No. " + lrNo);
        if (party != null) {
            books.post(party, amount(f.get("SubTotal")), BigDecimal.ZERO);
            books.post(account(c, "FREIGHT INCOME"), BigDecimal.ZERO, amount(f.get("SubTotal")));
            books.transfer(id(f.get("CashAccountId")), party, amount(f.get("PAdvance1")));
            books.transfer(id(f.get("Cash2AccountId")), party, amount(f.get("PAdvance2")));
        }
        if (transporter != null) {
            books.post(account(c, "TRUCK HIRE"), amount(f.get("TransFreight")), BigDecimal.ZERO);
            books.post(transporter, BigDecimal.ZERO, amount(f.get("TransFreight")));
            books.transfer(transporter, id(f.get("AdvCashAccountId")), amount(f.get("Silak")));
        }
        return String.valueOf(tid);
    }

    private static String fullLoadForEdit(Call c) throws SQLException {
        List<Map<String, String>> rows = c.rows("SELECT 'False' AS IsAudit, f.*, COALESCE(tr.AccountName, '') AS Transporter,"
                + " COALESCE(a.AccountName, '') AS AccountName, COALESCE(o.AccountName, '') AS OppAccountName,"
                + " COALESCE(fc.city, '') AS FromCity, COALESCE(tc.city, '') AS Tocity, COALESCE(c1.AccountName, '') AS CashAccountName,"
                + " COALESCE(c2.AccountName, '') AS Cash2AccountName, COALESCE(c3.AccountName, '') AS AdvCashAccountName"
                + " FROM fullload f LEFT JOIN account tr ON tr.AccountId = f.TransAccountId"
                + " LEFT JOIN account a ON a.AccountId = f.AccountId LEFT JOIN account o ON o.AccountId = f.OppAccountId"
                + " LEFT JOIN city fc ON fc.cityid = f.cityid LEFT JOIN city tc ON tc.cityid = f.Tocityid"
                + " LEFT JOIN account c1 ON c1.AccountId = f.CashAccountId LEFT JOIN account c2 ON c2.AccountId = f.Cash2AccountId"
                + " LEFT JOIN account c3 ON c3.AccountId = f.AdvCashAccountId WHERE f.T_id = ?", id(c.p("Id")));
        List<Map<String, String>> out = names(c, rows);
        for (Map<String, String> row : out) {
            row.put("TruckDriverName", row.remove("DriverName"));
            row.put("TruckDriverMobile", row.remove("DriverMobile"));
        }
        return Call.ecount(plain(out));
    }

    // ---- registers (Report_Activity)

    /** LRs and full loads of the period; FreightBy ALL (or none) gives every one. */
    private static String lrRegister(Call c) throws SQLException {
        List<Object> args = new ArrayList<>(List.of(span(c)));
        String freightBy = c.p("FreightBy").isEmpty() || c.p("FreightBy").equalsIgnoreCase("ALL") ? "" : c.p("FreightBy");
        String sql = "SELECT * FROM (SELECT l.LrNo, l.LrDate, COALESCE(f.city, '') AS FromCity, COALESCE(t.city, '') AS ToCity,"
                + " l.PartyAccountName AS Consignor, l.OppPartyAccountName AS Consignee, l.FreightBy, l.TotalArticle, l.TotalWeight,"
                + " l.TotalFreight, 19 AS Vch_id, l.T_id, l.T_id AS Ref, 'False' AS IsFullLoad, l.BID FROM lr l"
                + " LEFT JOIN city f ON f.cityid = l.cityid LEFT JOIN city t ON t.cityid = l.Tocityid"
                + " UNION ALL SELECT fl.LrNo, fl.LrDate, COALESCE(f.city, ''), COALESCE(t.city, ''), COALESCE(a.AccountName, ''),"
                + " COALESCE(o.AccountName, ''), fl.FreightBy, fl.Article, fl.TotalWeight, fl.SubTotal, 46, fl.T_id, fl.T_id, 'True', fl.BID"
                + " FROM fullload fl LEFT JOIN city f ON f.cityid = fl.cityid LEFT JOIN city t ON t.cityid = fl.Tocityid"
                + " LEFT JOIN account a ON a.AccountId = fl.AccountId LEFT JOIN account o ON o.AccountId = fl.OppAccountId)"
                + " WHERE" + period("LrDate", "BID");
        if (!freightBy.isEmpty()) {
            sql += " AND LOWER(FreightBy) = LOWER(?)";
            args.add(freightBy);
        }
        return ecount(c, sql + " ORDER BY LrDate, Vch_id, LrNo", args.toArray());
    }

    /** Deliveries of the period; ReportMode (Summery's card) picks one delivery type, ALL or none every one. */
    private static String deliveryRegister(Call c) throws SQLException {
        List<Object> args = new ArrayList<>(List.of(span(c)));
        String mode = c.p("ReportMode").equalsIgnoreCase("TBB") ? "T.B.B." : c.p("ReportMode");
        String sql = "SELECT d.DeliveryNo, d.DeliveryDate, (SELECT GROUP_CONCAT(CAST(l.LrNo AS VARCHAR) ORDER BY l.LrNo SEPARATOR ',')"
                + " FROM deliverylr dl JOIN lr l ON l.T_id = dl.LrId WHERE dl.DeliveryId = d.T_id) AS LrNos, d.DelPartyAccountName,"
                + " d.DeliveryType, d.DelSubTotal, d.DeliverySubTotal, d.Kasar, d.DeliveryFreight, 22 AS Vch_id, d.T_id, d.T_id AS Ref"
                + " FROM delivery d WHERE" + period("d.DeliveryDate", "d.BID");
        if (!mode.isEmpty() && !mode.equalsIgnoreCase("ALL")) {
            sql += " AND d.DeliveryType = ?";
            args.add(mode);
        }
        return ecount(c, sql + " ORDER BY d.DeliveryDate, d.DeliveryNo", args.toArray());
    }

    // ---- delete (Report_Activity, Zooming): "#-" when the record is in use

    private static String delete(Call c, String table, int vch, String inUse) throws SQLException {
        Long tid = id(c.p("Id"));
        if (inUse != null && !c.rows(inUse, java.util.Collections.nCopies(inUse.split("\\?", -1).length - 1, tid).toArray()).isEmpty()) {
            return "#saved#-";
        }
        c.update("DELETE FROM ledger WHERE Vch_id = ? AND T_id = ?", vch, tid);
        return c.update("DELETE FROM " + table + " WHERE T_id = ?", tid) == 1 ? "#saved#" + tid : "error: no such record";
    }

    // ---- the books

    /** The ledger rows of one document: its old rows are removed first, so an edit posts afresh. */
    private static final class Books {
        final Call c;
        final Object[] head;
        final String narration;

        Books(Call c, int vch, long tid, String bid, String fyrid, String vchNo, String date, String narration) throws SQLException {
            this.c = c;
            this.head = new Object[]{num(bid), id(fyrid), vch, tid, vchNo, date};
            this.narration = narration;
            c.update("DELETE FROM ledger WHERE Vch_id = ? AND T_id = ?", vch, tid);
        }

        void post(Long account, BigDecimal dr, BigDecimal cr) throws SQLException {
            if (account != null && (dr.signum() != 0 || cr.signum() != 0)) {
                c.update("INSERT INTO ledger (BID, Fyrid, Vch_id, T_id, VchNo, VchDate, AccountId, Dr, Cr, Narration)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", head[0], head[1], head[2], head[3], head[4], head[5], account, dr, cr, narration);
            }
        }

        /** The amount paid into {@code to} from {@code from}. */
        void transfer(Long to, Long from, BigDecimal amount) throws SQLException {
            if (to != null && from != null) {
                post(to, amount, BigDecimal.ZERO);
                post(from, BigDecimal.ZERO, amount);
            }
        }
    }

    private static Long account(Call c, String name) throws SQLException {
        return id(c.scalar("SELECT AccountId FROM account WHERE AccountName = ?", name));
    }

    // ---- the masters' names

    /** The rows with the names of their truck, driver, package and labour (the masters' tables) added, then answered. */
    private static String named(Call c, List<Map<String, String>> rows) throws SQLException {
        return Call.ecount(plain(names(c, rows)));
    }

    private static List<Map<String, String>> names(Call c, List<Map<String, String>> rows) throws SQLException {
        for (Map<String, String> row : rows) {
            if (row.containsKey("TruckId") && !row.containsKey("TruckNo")) {
                row.put("TruckNo", master(c, "SELECT TruckNo FROM truck WHERE TruckId = ?", row.get("TruckId")));
            }
            if (row.containsKey("TDid")) {
                row.put("DriverName", master(c, "SELECT Name FROM driver WHERE TDid = ?", row.get("TDid")));
                row.put("DriverMobile", master(c, "SELECT Mobile FROM driver WHERE TDid = ?", row.get("TDid")));
            }
            if (row.containsKey("PackId")) {
                row.put("PackName", master(c, "SELECT PackName FROM packing WHERE PackId = ?", row.get("PackId")));
            }
            if (row.containsKey("LabourId")) {
                row.put("LabourName", master(c, "SELECT LabourName FROM labour WHERE LabourId = ?", row.get("LabourId")));
            }
        }
        return rows;
    }

    private static String master(Call c, String sql, String id) throws SQLException {
        return id(id) == null ? "" : c.scalar(sql, id(id));
    }

    // ---- helpers

    private static String ecount(Call c, String sql, Object... args) throws SQLException {
        return Call.ecount(plain(c.rows(sql, args)));
    }

    /** Amounts as the screens show them: "1500.00" as "1500", "2.50" as "2.5". */
    private static List<Map<String, String>> plain(List<Map<String, String>> rows) {
        for (Map<String, String> row : rows) {
            row.replaceAll((k, v) -> v != null && v.matches("-?\\d+\\.\\d+") ? new BigDecimal(v).stripTrailingZeros().toPlainString() : v);
        }
        return rows;
    }

    /** The named parameters as column values: texts as sent, ids (null for "", "0" or "null") and amounts. */
    private static Map<String, Object> take(Call c, String texts, String ids, String amounts) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String n : texts.split(" ")) {
            v.put(n, c.p(n).equals("null") ? "" : c.p(n));
        }
        for (String n : ids.split(" ")) {
            v.put(n, id(c.p(n)));
        }
        for (String n : amounts.split(" ")) {
            v.put(n, amount(c.p(n)));
        }
        return v;
    }

    /** Inserts the document (tid null) or updates it; returns its T_id. */
    private static long store(Call c, String table, Long tid, Map<String, Object> v) throws SQLException {
        List<Object> args = new ArrayList<>(v.values());
        if (tid == null) {
            return c.update("INSERT INTO " + table + " (" + String.join(", ", v.keySet()) + ") VALUES ("
                    + String.join(", ", java.util.Collections.nCopies(v.size(), "?")) + ")", args.toArray());
        }
        args.add(tid);
        c.update("UPDATE " + table + " SET " + String.join(" = ?, ", v.keySet()) + " = ? WHERE T_id = ?", args.toArray());
        return tid;
    }

    /** The next number of the branch's year. */
    private static Long next(Call c, String table, String column, int bid, Long fyrid) throws SQLException {
        return id(c.scalar("SELECT COALESCE(MAX(" + column + "), 0) + 1 FROM " + table + " WHERE BID = ? AND Fyrid IS NOT DISTINCT FROM ?", bid, fyrid));
    }

    /** " date BETWEEN ? AND ? AND (bid = ? OR ? = 0)", with {@link #span} its arguments. */
    private static String period(String date, String bid) {
        return " " + date + " BETWEEN ? AND ? AND (" + bid + " = ? OR ? = 0)";
    }

    private static boolean perBranch(Call c) {
        return "main".equalsIgnoreCase(c.p("ZoomType").trim());
    }

    private static Object[] span(Call c) {
        return new Object[]{c.p("StartDate"), c.p("EndDate"), num(c.p("BID")), num(c.p("BID"))};
    }

    private static String[] split(String joined) {
        return joined.split("#", -1);
    }

    private static String at(String[] values, int i) {
        return i < values.length ? values[i] : "";
    }

    static Long id(String v) {
        try {
            long n = Long.parseLong(v == null ? "" : v.trim());
            return n == 0 ? null : n;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int num(String v) {
        Long n = id(v);
        return n == null ? 0 : n.intValue();
    }

    static BigDecimal amount(String v) {
        try {
            return v == null || v.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
