-- Reports (jobs F1-F7): summary, ledgers and books, receivable and payable, stock, menu reports, print view, company profile. Tables and starting data of this area.
-- (the reports read the shared ledger, stock, account and accgroup tables and the company's print header, reportsetup)

-- the kinds of voucher a ledger row can come from (ledger.Vch_id), as the app names them (Pagename):
-- PageName is the page a print asks for (storePrintData), VoucherName what a ledger row shows
CREATE TABLE vouchertype (
    Vch_id INT PRIMARY KEY,
    PageName VARCHAR(50) NOT NULL,
    VoucherName VARCHAR(50) NOT NULL
);

INSERT INTO vouchertype (Vch_id, PageName, VoucherName) VALUES
    (1, 'BankPayment', 'Bank Payment'), (2, 'BankReceipt', 'Bank Receipt'), (3, 'CashPayment', 'Cash Payment'),
    (4, 'CashReceipt', 'Cash Receipt'), (5, 'JournalVou', 'Journal'), (6, 'Contra', 'Contra'),
    (7, 'DebitNote', 'Debit Note'), (8, 'CreditNote', 'Credit Note'), (9, 'PurchInvoice', 'Purchase Invoice'),
    (10, 'PurchsReturn', 'Purchase Return'), (11, 'PurchaseChallan', 'Purchase Challan'),
    (12, 'PurchaseOrder', 'Purchase Order'), (13, 'SalesInvoice', 'Sales Invoice'), (14, 'SalesReturn', 'Sales Return'),
    (15, 'SalesChallan', 'Sales Challan'), (16, 'SalesOrder', 'Sales Order'), (19, 'LrEntry', 'LR'),
    (20, 'Memo', 'Memo'), (21, 'MemoReceive', 'Memo Receive'), (22, 'DeliveryLR', 'Delivery'),
    (46, 'MaterialBooking', 'Full Load');


-- the print formats of the cash and bank vouchers (PrintView_Activity offers the formats of the page it prints,
-- named as Pagename.getPageName gives it: in lower case)
INSERT INTO printformat (PrintingName, PageName, PageSize, ReportFileName) VALUES
    ('Cash voucher', 'cashpayment', 'A4', 'rptCashVoucher.trdx'),
    ('Cash voucher half page', 'cashpayment', 'A5', 'rptCashVoucherA5.trdx'),
    ('Cash voucher', 'cashreceipt', 'A4', 'rptCashVoucher.trdx'),
    ('Bank voucher', 'bankpayment', 'A4', 'rptBankVoucher.trdx'),
    ('Bank voucher', 'bankreceipt', 'A4', 'rptBankVoucher.trdx');

-- the rights on the invoices and orders as a ledger's or register's row asks for them (Pagename.getPageName:
-- in lower case), so that such a row offers to open its voucher
INSERT INTO pageoperation (RID, PageName) VALUES
    (1, 'salesinvoice'), (1, 'purchinvoice'), (1, 'salesorder'), (1, 'saleschallan');
