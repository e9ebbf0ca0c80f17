-- Vouchers, invoices and orders (jobs E1-E4): bank and cash vouchers, fund transfers, sales and purchase invoices, orders and challans. Tables and starting data of this area.
-- Every saved document posts its ledger rows (and an invoice, order or challan its stock rows); T_id is the
-- document's id, one sequence for all of them, and Ref the same id (the app sends both back on edit and delete).
CREATE SEQUENCE docid;

-- bank/cash payment and receipt (Vch_id 1-4), journal (5), contra (6), fund transfer (78): AccountId is the
-- bank/cash side (a journal's first debit), OppAccountId the other (a journal's first credit); the lines
-- themselves are the ledger rows
CREATE TABLE voucher (
    T_id BIGINT PRIMARY KEY,
    BID INT NOT NULL,
    Fyrid INT,
    UID INT,
    Vch_id INT NOT NULL,
    Vch_no INT NOT NULL,
    Vch_date DATE NOT NULL,
    AccountId INT NOT NULL,
    OppAccountId INT NOT NULL,
    Amount DECIMAL(18, 2) NOT NULL,
    Docno VARCHAR(50) DEFAULT '' NOT NULL,
    Docdate VARCHAR(20) DEFAULT '' NOT NULL,
    Narration VARCHAR(500) DEFAULT '' NOT NULL,
    GUIDF VARCHAR(50) DEFAULT '' NOT NULL,
    -- the bill it settles (storeA_GetAccountId): the number typed, its T_id and Vch_id
    RefNo VARCHAR(50) DEFAULT '' NOT NULL,
    ParentId BIGINT,
    ParentVch_id INT,
    -- a fund transfer: the branch it goes to and whether that branch took it
    TransBID INT,
    TransStatus VARCHAR(20) DEFAULT '' NOT NULL
);

-- the invoice types (sqlspA_InvoiceList) and their charge and tax rows (storeGetExpListOnInvoice), in SrNo order
CREATE TABLE invoicetype (
    InvoiceId INT AUTO_INCREMENT PRIMARY KEY,
    Inv_Name VARCHAR(100) NOT NULL,
    IsForSales VARCHAR(5) NOT NULL,
    AccountId INT NOT NULL REFERENCES account (AccountId)
);

-- Calc_type: Percentage (the items' tax at Rate of TaxType), Fixed (Rate), Item Round Off, Round Off;
-- Eff_a_d 1 adds, -1 deducts; rows above the first Eff_Type 'tax' row are spread over the items before tax
CREATE TABLE invoiceexp (
    UniqId INT AUTO_INCREMENT PRIMARY KEY,
    InvoiceId INT NOT NULL REFERENCES invoicetype (InvoiceId),
    SrNo INT NOT NULL,
    Exp_Name VARCHAR(100) NOT NULL,
    Rate DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    Eff_Type VARCHAR(20) DEFAULT 'other' NOT NULL,
    Eff_a_d VARCHAR(5) DEFAULT '1' NOT NULL,
    Calc_type VARCHAR(20) DEFAULT 'Fixed' NOT NULL,
    Based VARCHAR(50) DEFAULT 'Amount' NOT NULL,
    Based_calc VARCHAR(50) DEFAULT '' NOT NULL,
    TaxType VARCHAR(10) DEFAULT '' NOT NULL,
    AccountId INT REFERENCES account (AccountId),
    LRate VARCHAR(10) DEFAULT '0' NOT NULL,
    LDisc VARCHAR(10) DEFAULT '0' NOT NULL,
    LRound VARCHAR(10) DEFAULT '0' NOT NULL,
    BaseId VARCHAR(10) DEFAULT '0' NOT NULL,
    SaveColumnName VARCHAR(50) DEFAULT '' NOT NULL,
    MannualChange VARCHAR(5) DEFAULT 'false' NOT NULL
);

-- the book codes of a branch's invoices (sqlspA_BookCodeList); numbers run per book code
CREATE TABLE bookcode (
    BID INT NOT NULL,
    Vch_id INT NOT NULL,
    Book_code VARCHAR(20) NOT NULL,
    PRIMARY KEY (BID, Vch_id, Book_code)
);

-- purchase (Vch_id 9) and sales (13) invoices, sales challans (15) and orders (16): AccountId is the party,
-- LedgerAccountId the account the invoice is posted to (the branch's cash account for a cash invoice)
CREATE TABLE invoice (
    T_id BIGINT PRIMARY KEY,
    BID INT NOT NULL,
    Fyrid INT,
    UID INT,
    Vch_id INT NOT NULL,
    Book_code VARCHAR(20) DEFAULT '' NOT NULL,
    Vch_no VARCHAR(30) NOT NULL,
    Vch_date DATE NOT NULL,
    AccountId INT NOT NULL,
    LedgerAccountId INT NOT NULL,
    Tr_type VARCHAR(10) DEFAULT '' NOT NULL,
    Vchtype VARCHAR(30) DEFAULT '' NOT NULL,
    InvoiceId INT,
    SalePrchAccountId INT,
    TransportId INT,
    Lr_no VARCHAR(50) DEFAULT '' NOT NULL,
    Lr_date VARCHAR(20) DEFAULT '' NOT NULL,
    Docno VARCHAR(50) DEFAULT '' NOT NULL,
    Docdate VARCHAR(20) DEFAULT '' NOT NULL,
    ItemAmount DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    TaxableAmount DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    TaxAmt DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    RoundAmt DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    TotalQty DECIMAL(18, 3) DEFAULT 0 NOT NULL,
    TotalAmount DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    Narration VARCHAR(500) DEFAULT '' NOT NULL
);

CREATE TABLE invoiceitem (
    T_id BIGINT NOT NULL REFERENCES invoice (T_id) ON DELETE CASCADE,
    SrNo INT NOT NULL,
    ProductId INT NOT NULL,
    Quantity VARCHAR(20) NOT NULL,
    Rate DECIMAL(18, 2) NOT NULL,
    Amount DECIMAL(18, 2) NOT NULL,
    TaxGroupId VARCHAR(10) DEFAULT '' NOT NULL,
    TaxAmount DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    AddTaxAmount DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    unt_id VARCHAR(10) DEFAULT '' NOT NULL,
    ConversionUnit VARCHAR(10) DEFAULT '' NOT NULL,
    ConRatio VARCHAR(10) DEFAULT '' NOT NULL,
    PRIMARY KEY (T_id, SrNo)
);

-- an invoice's charge and tax rows as computed on the screen (EAmount signed)
CREATE TABLE invoiceexpense (
    T_id BIGINT NOT NULL REFERENCES invoice (T_id) ON DELETE CASCADE,
    SrNo INT NOT NULL,
    UniqId INT,
    Exp_Name VARCHAR(100) NOT NULL,
    AccountId INT,
    EAmount DECIMAL(18, 2) NOT NULL,
    PRIMARY KEY (T_id, SrNo)
);

CREATE TABLE invoiceufo (
    T_id BIGINT NOT NULL REFERENCES invoice (T_id) ON DELETE CASCADE,
    FieldName VARCHAR(50) NOT NULL,
    FieldValue VARCHAR(200) DEFAULT '' NOT NULL,
    PRIMARY KEY (T_id, FieldName)
);

INSERT INTO account (AccountName, AccGroupId, CityId, BID) VALUES ('ROUND OFF', 7, 1, 0);

INSERT INTO invoicetype (InvoiceId, Inv_Name, IsForSales, AccountId) VALUES
    (1, 'GST Sales (Local)', 'true', 7), (2, 'GST Sales (Interstate)', 'true', 7),
    (3, 'GST Purchase (Local)', 'false', 8), (4, 'GST Purchase (Interstate)', 'false', 8);
ALTER TABLE invoicetype ALTER COLUMN InvoiceId RESTART WITH 5;

-- each type: freight (spread over the items before tax), a tax row per rate, the round off
INSERT INTO invoiceexp (InvoiceId, SrNo, Exp_Name, Rate, Eff_Type, Calc_type, TaxType, AccountId, MannualChange) VALUES
    (1, 1, 'Freight', 0, 'other', 'Fixed', '', 5, 'true'),
    (1, 2, 'CGST 2.5%', 2.5, 'tax', 'Percentage', 'CGST', 9, 'false'), (1, 3, 'SGST 2.5%', 2.5, 'tax', 'Percentage', 'SGST', 10, 'false'),
    (1, 4, 'CGST 6%', 6, 'tax', 'Percentage', 'CGST', 9, 'false'), (1, 5, 'SGST 6%', 6, 'tax', 'Percentage', 'SGST', 10, 'false'),
    (1, 6, 'CGST 9%', 9, 'tax', 'Percentage', 'CGST', 9, 'false'), (1, 7, 'SGST 9%', 9, 'tax', 'Percentage', 'SGST', 10, 'false'),
    (2, 1, 'Freight', 0, 'other', 'Fixed', '', 5, 'true'),
    (2, 2, 'IGST 5%', 5, 'tax', 'Percentage', 'IGST', 11, 'false'), (2, 3, 'IGST 12%', 12, 'tax', 'Percentage', 'IGST', 11, 'false'),
    (2, 4, 'IGST 18%', 18, 'tax', 'Percentage', 'IGST', 11, 'false'),
    (3, 1, 'Freight', 0, 'other', 'Fixed', '', 6, 'true'),
    (3, 2, 'CGST 2.5%', 2.5, 'tax', 'Percentage', 'CGST', 9, 'false'), (3, 3, 'SGST 2.5%', 2.5, 'tax', 'Percentage', 'SGST', 10, 'false'),
    (3, 4, 'CGST 6%', 6, 'tax', 'Percentage', 'CGST', 9, 'false'), (3, 5, 'SGST 6%', 6, 'tax', 'Percentage', 'SGST', 10, 'false'),
    (3, 6, 'CGST 9%', 9, 'tax', 'Percentage', 'CGST', 9, 'false'), (3, 7, 'SGST 9%', 9, 'tax', 'Percentage', 'SGST', 10, 'false'),
    (4, 1, 'Freight', 0, 'other', 'Fixed', '', 6, 'true'),
    (4, 2, 'IGST 5%', 5, 'tax', 'Percentage', 'IGST', 11, 'false'), (4, 3, 'IGST 12%', 12, 'tax', 'Percentage', 'IGST', 11, 'false'),
    (4, 4, 'IGST 18%', 18, 'tax', 'Percentage', 'IGST', 11, 'false');
INSERT INTO invoiceexp (InvoiceId, SrNo, Exp_Name, Eff_Type, Calc_type, AccountId)
    SELECT InvoiceId, 9, 'Round Off', 'other', 'Round Off', (SELECT AccountId FROM account WHERE AccountName = 'ROUND OFF')
    FROM invoicetype;

INSERT INTO bookcode (BID, Vch_id, Book_code) VALUES (1, 13, 'SI'), (1, 9, 'PI'), (2, 13, 'PSI'), (2, 9, 'PPI');

INSERT INTO ufo (PageName, SrNo, FieldName, FieldTitle, Position) VALUES
    ('salesinvoice', 1, 'VehicleNo', 'Vehicle No', 'middle'), ('salesinvoice', 2, 'EWayBillNo', 'E-Way Bill No', 'footer');

INSERT INTO vousetup (Vch_id, BID, PageName, bookcode, crdb) VALUES
    (9, 1, 'PurchInvoice', 'True', 'Debit'), (9, 2, 'PurchInvoice', 'True', 'Debit'),
    (13, 1, 'SalesInvoice', 'True', 'Debit'), (13, 2, 'SalesInvoice', 'True', 'Debit'),
    (15, 1, 'SalesChallan', '', ''), (15, 2, 'SalesChallan', '', ''),
    (16, 1, 'SalesOrder', '', ''), (16, 2, 'SalesOrder', '', '');
