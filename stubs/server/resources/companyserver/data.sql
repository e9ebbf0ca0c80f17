-- The starting data of the demo company (README): access code demo, company password demo123,
-- user admin with password admin123 (role 1, every branch).
INSERT INTO company (AccessCode, Password, CompanyName) VALUES ('demo', 'demo123', 'Demo Transport');

INSERT INTO fyr (Fyrid, Descr, Fyrfrdt, Fyrtodt) VALUES
    (1, '2024-25', DATE '2024-04-01', DATE '2025-03-31'),
    (2, '2025-26', DATE '2025-04-01', DATE '2026-03-31'),
    (3, '2026-27', DATE '2026-04-01', DATE '2027-03-31'),
    (4, '2027-28', DATE '2027-04-01', DATE '2028-03-31'),
    (5, '2028-29', DATE '2028-04-01', DATE '2029-03-31'),
    (6, '2029-30', DATE '2029-04-01', DATE '2030-03-31');

INSERT INTO state (stateid, state, StateCode) VALUES
    (1, 'Maharashtra', '27'), (2, 'Gujarat', '24'), (3, 'Karnataka', '29'), (4, 'Delhi', '07');
ALTER TABLE state ALTER COLUMN stateid RESTART WITH 5;
INSERT INTO city (cityid, city, stateid) VALUES (1, 'MUMBAI', 1), (2, 'PUNE', 1), (3, 'AHMEDABAD', 2);
ALTER TABLE city ALTER COLUMN cityid RESTART WITH 4;

-- branch accounts count as parties: a fund receipt finds the sending branch's account in the party list (BankCash)
INSERT INTO accgroup (AccGroupId, AccGroupName, MainId, Bank, Cash, Party, Pamt, Rcpt, Ctra, Trail, BalSheet, P_L, Sale, Prch, Tax) VALUES
    (1, 'Bank Accounts (Banks)', 1, 'True', 'False', 'False', 'True', 'True', 'True', 'True', 'True', 'False', 'False', 'False', 'False'),
    (2, 'Cash-in-Hand', 4, 'False', 'True', 'False', 'True', 'True', 'True', 'True', 'True', 'False', 'False', 'False', 'False'),
    (3, 'Sundry Debtors', 2, 'False', 'False', 'True', 'True', 'True', 'False', 'True', 'True', 'False', 'False', 'False', 'False'),
    (4, 'Sundry Creditors', 3, 'False', 'False', 'True', 'True', 'True', 'False', 'True', 'True', 'False', 'False', 'False', 'False'),
    (5, 'Branch / Divisions', 5, 'False', 'False', 'True', 'True', 'True', 'True', 'True', 'True', 'False', 'False', 'False', 'False'),
    (6, 'Direct Incomes', 6, 'False', 'False', 'False', 'False', 'True', 'False', 'True', 'False', 'True', 'False', 'False', 'False'),
    (7, 'Indirect Expenses', 7, 'False', 'False', 'False', 'True', 'False', 'False', 'True', 'False', 'True', 'False', 'False', 'False'),
    (8, 'Sales Accounts', 8, 'False', 'False', 'False', 'False', 'False', 'False', 'True', 'False', 'True', 'True', 'False', 'False'),
    (9, 'Purchase Accounts', 9, 'False', 'False', 'False', 'False', 'False', 'False', 'True', 'False', 'True', 'False', 'True', 'False'),
    (10, 'Duties & Taxes', 10, 'False', 'False', 'False', 'False', 'False', 'False', 'True', 'True', 'False', 'False', 'False', 'True');
ALTER TABLE accgroup ALTER COLUMN AccGroupId RESTART WITH 11;

INSERT INTO account (AccountId, AccountName, AccGroupId, CityId, BID) VALUES
    (1, 'CASH', 2, 1, 1), (2, 'STATE BANK OF INDIA', 1, 1, 1), (3, 'HEAD OFFICE', 5, 1, 0), (4, 'PUNE BRANCH', 5, 2, 0),
    (5, 'FREIGHT INCOME', 6, 1, 0), (6, 'TRUCK HIRE', 7, 1, 0), (7, 'SALES', 8, 1, 0), (8, 'PURCHASE', 9, 1, 0),
    (9, 'CGST', 10, 1, 0), (10, 'SGST', 10, 1, 0), (11, 'IGST', 10, 1, 0), (12, 'CASH PUNE', 2, 2, 2);
ALTER TABLE account ALTER COLUMN AccountId RESTART WITH 13;

INSERT INTO branch (BID, BranchName, CityId, AccountId) VALUES (1, 'HEAD OFFICE', 1, 3), (2, 'PUNE BRANCH', 2, 4);
ALTER TABLE branch ALTER COLUMN BID RESTART WITH 3;
INSERT INTO center (CenterId, CenterName, BID) VALUES (1, 'MUMBAI CENTER', 1), (2, 'PUNE CENTER', 2);
ALTER TABLE center ALTER COLUMN CenterId RESTART WITH 3;

-- BID 0 in a user's row: every branch; AndroidBID: the branch the app opens in
INSERT INTO users (UID, UserName, Password, RID, AndroidBID, FirstBID, CenterId) VALUES (1, 'admin', 'admin123', 1, 1, 1, 1);
ALTER TABLE users ALTER COLUMN UID RESTART WITH 2;

INSERT INTO pageoperation (RID, PageName, IsReport) VALUES
    (1, 'fasttrack', 'False'), (1, 'lrentry', 'False'), (1, 'memo', 'False'), (1, 'deliverylr', 'False'),
    (1, 'materialbooking', 'False'), (1, 'bankpayment', 'False'), (1, 'bankreceipt', 'False'),
    (1, 'cashpayment', 'False'), (1, 'cashreceipt', 'False'), (1, 'contra', 'False'), (1, 'journalvou', 'False'),
    (1, 'fundreceive', 'False'), (1, 'fundtransfer', 'False'),
    (1, 'account', 'False'), (1, 'truckmaster', 'False'), (1, 'truckdriver', 'False'), (1, 'citymaster', 'False'),
    (1, 'productmaster', 'False'), (1, 'reportsetup', 'False'),
    (1, 'accountledger', 'True'), (1, 'cashbook', 'True'), (1, 'bankbook', 'True'), (1, 'receivable', 'True'),
    (1, 'payable', 'True'), (1, 'stockstatement', 'True'), (1, 'lrregister', 'True'), (1, 'memoregister', 'True'),
    (1, 'memodeliveredreg', 'True'),
    (1, 'BankPayment', 'False'), (1, 'BankReceipt', 'False'), (1, 'CashPayment', 'False'), (1, 'CashReceipt', 'False'),
    (1, 'JournalVou', 'False'), (1, 'Contra', 'False'), (1, 'PurchInvoice', 'False'), (1, 'SalesInvoice', 'False'),
    (1, 'SalesChallan', 'False'), (1, 'SalesOrder', 'False'), (1, 'LrEntry', 'False'), (1, 'Memo', 'False'),
    (1, 'DeliveryLR', 'False'), (1, 'MaterialBooking', 'False'), (1, 'FundTransfer', 'False');

INSERT INTO menu (MainId, Header, ParentId, PageName, PageIn, Srno, Qry, QryPara, FormatId) VALUES
    (1, 'Registers', 0, 'registers', '', 1, '', '', ''),
    (2, 'LR/Booking Register', 1, 'lrregister', 'report', 1, 'storeGetReportsData', 'TransType=Outward', '96'),
    (3, 'Memo Register', 1, 'memoregister', 'report', 2, 'storeGetReportsData', '', '97'),
    (4, 'Memo Delivered Register', 1, 'memodeliveredreg', 'report', 3, 'storeGetReportsData', '', '22'),
    (10, 'Account Books', 0, 'accountbooks', '', 2, '', '', ''),
    (11, 'Account Ledger', 10, 'accountledger', 'action', 1, 'ledger', '', ''),
    (12, 'Cash Book', 10, 'cashbook', 'action', 2, '', '', ''),
    (13, 'Bank Book', 10, 'bankbook', 'action', 3, '', '', ''),
    (14, 'Outstanding Receivable', 10, 'receivable', 'action', 4, '', '', ''),
    (15, 'Outstanding Payable', 10, 'payable', 'action', 5, '', '', ''),
    (20, 'Masters', 0, 'masters', '', 3, '', '', ''),
    (21, 'Accounts', 20, 'account', 'action', 1, '', '', ''),
    (22, 'Trucks', 20, 'truckmaster', 'action', 2, '', '', ''),
    (23, 'Drivers', 20, 'truckdriver', 'action', 3, '', '', ''),
    (24, 'Cities', 20, 'citymaster', 'action', 4, '', '', ''),
    (25, 'Products', 20, 'productmaster', 'action', 5, '', '', ''),
    (26, 'Ledgers', 20, 'account', 'action', 6, 'ledger', '', ''),
    (30, 'Settings', 0, 'settings', '', 4, '', '', ''),
    (31, 'Change Password', 30, 'password', 'action', 1, '', '', ''),
    (32, 'Company Profile', 30, 'reportsetup', 'action', 2, '', '', '');

INSERT INTO reportsetup (BID, CompanyName, Line1, Line2, Line3, GSTNO) VALUES
    (0, 'DEMO TRANSPORT', '12 Transport Nagar', 'Andheri East', 'Mumbai 400069', '27AAACD1234F1Z5'),
    (1, 'DEMO TRANSPORT', '12 Transport Nagar', 'Andheri East', 'Mumbai 400069', '27AAACD1234F1Z5'),
    (2, 'DEMO TRANSPORT', '4 Market Yard', 'Gultekdi', 'Pune 411037', '27AAACD1234F1Z5');

INSERT INTO taxgroup (TaxGroupId, TaxGroupName, IGST, CGST, SGST) VALUES
    (1, 'GST 0%', 0, 0, 0), (2, 'GST 5%', 5, 2.5, 2.5), (3, 'GST 12%', 12, 6, 6), (4, 'GST 18%', 18, 9, 9);
ALTER TABLE taxgroup ALTER COLUMN TaxGroupId RESTART WITH 5;
INSERT INTO lrtype (LrTypeId, LrType, TaxGroupId) VALUES (1, 'TO PAY', 1), (2, 'PAID', 1), (3, 'TBB', 2);
ALTER TABLE lrtype ALTER COLUMN LrTypeId RESTART WITH 4;

INSERT INTO setup (SelfAccountId, DefaultDeliveryAccount, CompanyCode) VALUES (3, 5, 'DEMO');
INSERT INTO branchsetup (BID, DefaultCashAccount, DefaultCaseAccount, DefaultBankAccountId) VALUES (1, 1, 1, 2), (2, 12, 12, 2);
INSERT INTO vousetup (Vch_id, BID, PageName, Charge1Name, Charge2Name, Charge3Name, Charge4Name) VALUES
    (19, 1, 'LrEntry', 'Hamali', 'Collection', 'Door Delivery', 'Other'),
    (19, 2, 'LrEntry', 'Hamali', 'Collection', 'Door Delivery', 'Other'),
    (20, 1, 'Memo', '', '', '', ''), (20, 2, 'Memo', '', '', '', ''),
    (22, 1, 'DeliveryLR', 'Hamali', 'Demurrage', 'Other', ''), (22, 2, 'DeliveryLR', 'Hamali', 'Demurrage', 'Other', ''),
    (46, 1, 'MaterialBooking', 'Hamali', 'Detention', '', ''), (46, 2, 'MaterialBooking', 'Hamali', 'Detention', '', '');
-- an LR's default BC charge (Charges_Fragment fills it in); a full load's freight from the weight, the
-- articles or a fixed amount, as chosen on its rate page
UPDATE vousetup SET BCCharge = '0' WHERE Vch_id = 19;
UPDATE vousetup SET FreightOnReq = 'True' WHERE Vch_id = 46;

INSERT INTO printformat (PrintingName, PageName) VALUES ('LR copy', 'lrentry'), ('LR with rates', 'lrentry'), ('LR copy', 'LrEntry'), ('LR with rates', 'LrEntry');
