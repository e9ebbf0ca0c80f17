-- The company server's replacement: the tables every area shares. Each area's script adds its own.
-- Column names are the ones the app reads and sends (the database keeps their case).

CREATE TABLE company (
    AccessCode VARCHAR(50) PRIMARY KEY,
    Password VARCHAR(50) NOT NULL,
    CompanyName VARCHAR(200) NOT NULL
);

CREATE TABLE fyr (
    Fyrid INT PRIMARY KEY,
    Descr VARCHAR(50) NOT NULL,
    Fyrfrdt DATE NOT NULL,
    Fyrtodt DATE NOT NULL
);

-- AccountId: the branch's own account in the books (fund transfers between branches post to it)
CREATE TABLE branch (
    BID INT AUTO_INCREMENT PRIMARY KEY,
    BranchName VARCHAR(100) NOT NULL,
    CityId INT,
    AccountId INT
);

CREATE TABLE users (
    UID INT AUTO_INCREMENT PRIMARY KEY,
    UserName VARCHAR(50) NOT NULL UNIQUE,
    Password VARCHAR(50) NOT NULL,
    RID INT NOT NULL,
    BID INT DEFAULT 0 NOT NULL, -- the branches the user may work in: 0 every branch
    AndroidBID INT,
    FirstBID INT,
    CenterId INT
);

-- account groups; MainId tells the kind the books use: 1 bank, 4 cash (ACLedger's strMainID)
CREATE TABLE accgroup (
    AccGroupId INT AUTO_INCREMENT PRIMARY KEY,
    AccGroupName VARCHAR(100) NOT NULL,
    MainId INT NOT NULL,
    Trade VARCHAR(5) DEFAULT 'False', P_L VARCHAR(5) DEFAULT 'False', Trail VARCHAR(5) DEFAULT 'True',
    BalSheet VARCHAR(5) DEFAULT 'True', Pamt VARCHAR(5) DEFAULT 'False', Rcpt VARCHAR(5) DEFAULT 'False',
    Ctra VARCHAR(5) DEFAULT 'False', Sale VARCHAR(5) DEFAULT 'False', Salevch VARCHAR(5) DEFAULT 'False',
    Prch VARCHAR(5) DEFAULT 'False', Prchvch VARCHAR(5) DEFAULT 'False', Cash VARCHAR(5) DEFAULT 'False',
    Bank VARCHAR(5) DEFAULT 'False', Salprc VARCHAR(5) DEFAULT 'False', Tax VARCHAR(5) DEFAULT 'False',
    Party VARCHAR(5) DEFAULT 'False', Stk VARCHAR(5) DEFAULT 'False'
);

CREATE TABLE account (
    AccountId INT AUTO_INCREMENT PRIMARY KEY,
    AccountName VARCHAR(200) NOT NULL,
    AccGroupId INT NOT NULL REFERENCES accgroup (AccGroupId),
    AccountType VARCHAR(30) DEFAULT '',
    Address VARCHAR(200) DEFAULT '',
    Address2 VARCHAR(200) DEFAULT '',
    CityId INT,
    Mobile VARCHAR(30) DEFAULT '',
    GSTNO VARCHAR(30) DEFAULT '',
    AcOpBl DECIMAL(18, 2) DEFAULT 0,
    AcOpCrDb VARCHAR(2) DEFAULT 'Db',
    BID INT
);

-- every voucher's effect on the books: one row per account and side, written by the area that saves it
CREATE TABLE ledger (
    LedgerId BIGINT AUTO_INCREMENT PRIMARY KEY,
    BID INT NOT NULL,
    Fyrid INT,
    Vch_id INT NOT NULL,
    T_id BIGINT NOT NULL,
    VchNo VARCHAR(30),
    VchDate DATE NOT NULL,
    AccountId INT NOT NULL REFERENCES account (AccountId),
    Dr DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    Cr DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    Narration VARCHAR(500) DEFAULT ''
);

CREATE TABLE image (
    Path VARCHAR(200) PRIMARY KEY,
    Data BLOB NOT NULL
);

-- rights of a role on a page (PageName as the app asks: "lrentry" for a tile, "LrEntry" for a voucher)
CREATE TABLE pageoperation (
    RID INT NOT NULL,
    PageName VARCHAR(50) NOT NULL,
    oAdd VARCHAR(5) DEFAULT 'True', oEdit VARCHAR(5) DEFAULT 'True', oDelete VARCHAR(5) DEFAULT 'True',
    oView VARCHAR(5) DEFAULT 'True', oCSV VARCHAR(5) DEFAULT 'True', IsReport VARCHAR(5) DEFAULT 'False',
    IsEnable VARCHAR(5) DEFAULT 'True',
    PRIMARY KEY (RID, PageName)
);

-- the drawer's menu; a row whose ParentId is 0 heads a group; PageIn "report" rows open Report_Activity
CREATE TABLE menu (
    MainId INT PRIMARY KEY,
    Header VARCHAR(100) NOT NULL,
    ParentId INT DEFAULT 0 NOT NULL,
    PageName VARCHAR(50) DEFAULT '' NOT NULL,
    PageIn VARCHAR(20) DEFAULT '' NOT NULL,
    ImagePath VARCHAR(100) DEFAULT '' NOT NULL,
    IsEnabled VARCHAR(5) DEFAULT 'True' NOT NULL,
    Srno INT DEFAULT 0 NOT NULL,
    ActionType VARCHAR(20) DEFAULT '' NOT NULL,
    Qry VARCHAR(100) DEFAULT '' NOT NULL,
    QryPara VARCHAR(200) DEFAULT '' NOT NULL,
    FormatId VARCHAR(10) DEFAULT '' NOT NULL
);

-- the company's print header, per branch (BID 0: the company itself)
CREATE TABLE reportsetup (
    BID INT PRIMARY KEY,
    CompanyName VARCHAR(200) DEFAULT '' NOT NULL,
    Line1 VARCHAR(200) DEFAULT '' NOT NULL, Line2 VARCHAR(200) DEFAULT '' NOT NULL,
    Line3 VARCHAR(200) DEFAULT '' NOT NULL, Line4 VARCHAR(200) DEFAULT '' NOT NULL,
    Line5 VARCHAR(200) DEFAULT '' NOT NULL, Line6 VARCHAR(200) DEFAULT '' NOT NULL,
    GSTNO VARCHAR(30) DEFAULT '' NOT NULL,
    BankName VARCHAR(100) DEFAULT '' NOT NULL, BankBranch VARCHAR(100) DEFAULT '' NOT NULL,
    IFSCCode VARCHAR(30) DEFAULT '' NOT NULL,
    ImagePath VARCHAR(200) DEFAULT '' NOT NULL,
    Filter1 VARCHAR(20) DEFAULT '' NOT NULL
);

CREATE TABLE branchsetup (
    BID INT PRIMARY KEY,
    DefaultCashAccount INT,
    DefaultCaseAccount INT,
    DefaultBankAccountId INT,
    EWayBillReq VARCHAR(5) DEFAULT 'False' NOT NULL
);

CREATE TABLE setup (
    SelfAccountId INT,
    DefaultDeliveryAccount INT,
    CompanyCode VARCHAR(50) DEFAULT '' NOT NULL,
    AutoSROnConsignee VARCHAR(5) DEFAULT 'False' NOT NULL,
    AutoSROnConsigner VARCHAR(5) DEFAULT 'False' NOT NULL,
    AutoSTCalculate VARCHAR(5) DEFAULT 'False' NOT NULL
);

-- per voucher kind (Vch_id: 19 LR, 20 memo, 22 delivery, 46 full load, ...) and branch
CREATE TABLE vousetup (
    Vch_id INT NOT NULL,
    BID INT NOT NULL,
    PageName VARCHAR(50) DEFAULT '' NOT NULL,
    PageSize VARCHAR(10) DEFAULT 'A4' NOT NULL,
    ReportFormat VARCHAR(50) DEFAULT '' NOT NULL,
    Delivery VARCHAR(30) DEFAULT '' NOT NULL,
    DeliveryAccEffectReq VARCHAR(5) DEFAULT 'False' NOT NULL,
    DeliveryType VARCHAR(30) DEFAULT '' NOT NULL,
    SAS VARCHAR(5) DEFAULT 'False' NOT NULL,
    InvNoReq VARCHAR(5) DEFAULT 'False' NOT NULL,
    DiffAccountId VARCHAR(10) DEFAULT '0' NOT NULL,
    DiffAccountId2 VARCHAR(10) DEFAULT '0' NOT NULL,
    SmsTemplate VARCHAR(200) DEFAULT '' NOT NULL,
    CenterRequired VARCHAR(5) DEFAULT 'False' NOT NULL,
    ShortageReq VARCHAR(5) DEFAULT 'True' NOT NULL,
    UnloadingReq VARCHAR(5) DEFAULT 'True' NOT NULL,
    BCCharge VARCHAR(5) DEFAULT 'True' NOT NULL,
    PackagingReq VARCHAR(5) DEFAULT 'True' NOT NULL,
    FreightBy VARCHAR(30) DEFAULT '' NOT NULL,
    Charge1Name VARCHAR(30) DEFAULT '' NOT NULL, Charge2Name VARCHAR(30) DEFAULT '' NOT NULL,
    Charge3Name VARCHAR(30) DEFAULT '' NOT NULL, Charge4Name VARCHAR(30) DEFAULT '' NOT NULL,
    VehicleRequired VARCHAR(5) DEFAULT 'True' NOT NULL,
    BillAccountReq VARCHAR(5) DEFAULT 'False' NOT NULL,
    FreightOnReq VARCHAR(5) DEFAULT 'True' NOT NULL,
    LrDetail VARCHAR(5) DEFAULT 'True' NOT NULL,
    ShowAmount VARCHAR(5) DEFAULT 'True' NOT NULL,
    transdetail VARCHAR(5) DEFAULT 'True' NOT NULL,
    bookcode VARCHAR(20) DEFAULT '' NOT NULL,
    crdb VARCHAR(5) DEFAULT '' NOT NULL,
    docno VARCHAR(5) DEFAULT 'True' NOT NULL,
    PRIMARY KEY (Vch_id, BID)
);

CREATE TABLE state (
    stateid INT AUTO_INCREMENT PRIMARY KEY,
    state VARCHAR(100) NOT NULL,
    StateCode VARCHAR(5) DEFAULT '' NOT NULL
);

CREATE TABLE city (
    cityid INT AUTO_INCREMENT PRIMARY KEY,
    city VARCHAR(100) NOT NULL,
    stateid INT REFERENCES state (stateid)
);

CREATE TABLE center (
    CenterId INT AUTO_INCREMENT PRIMARY KEY,
    CenterName VARCHAR(100) NOT NULL,
    BID INT,
    ManualLrNo VARCHAR(5) DEFAULT 'False' NOT NULL,
    DublicateLrNo VARCHAR(5) DEFAULT 'False' NOT NULL,
    NonEditableLrNo VARCHAR(5) DEFAULT 'False' NOT NULL
);

-- GST rates of a tax group, in force from EffDate
CREATE TABLE taxgroup (
    TaxGroupId INT AUTO_INCREMENT PRIMARY KEY,
    TaxGroupName VARCHAR(50) NOT NULL,
    IGST DECIMAL(5, 2) DEFAULT 0 NOT NULL,
    CGST DECIMAL(5, 2) DEFAULT 0 NOT NULL,
    SGST DECIMAL(5, 2) DEFAULT 0 NOT NULL,
    EffDate DATE DEFAULT DATE '2017-07-01' NOT NULL
);

CREATE TABLE lrtype (
    LrTypeId INT AUTO_INCREMENT PRIMARY KEY,
    LrType VARCHAR(50) NOT NULL,
    TaxGroupId INT REFERENCES taxgroup (TaxGroupId)
);

-- print formats of a page (PageName as TempData.sPrintPageName)
CREATE TABLE printformat (
    PrintingId INT AUTO_INCREMENT PRIMARY KEY,
    PrintingName VARCHAR(100) NOT NULL,
    PageName VARCHAR(50) NOT NULL,
    PageSize VARCHAR(10) DEFAULT 'A4' NOT NULL,
    ReportFileName VARCHAR(100) DEFAULT '' NOT NULL
);

-- quantities in and out of stock, written by the area that saves the voucher (invoices, orders, challans)
CREATE TABLE stock (
    StockId BIGINT AUTO_INCREMENT PRIMARY KEY,
    BID INT NOT NULL,
    Vch_id INT NOT NULL,
    T_id BIGINT NOT NULL,
    VchDate DATE NOT NULL,
    ProductId INT NOT NULL,
    QtyIn DECIMAL(18, 3) DEFAULT 0 NOT NULL,
    QtyOut DECIMAL(18, 3) DEFAULT 0 NOT NULL,
    Rate DECIMAL(18, 2) DEFAULT 0 NOT NULL
);

-- the columns of a report format (sqlspA_GetReportColumn); the area whose data a report shows adds its rows
CREATE TABLE reportcolumn (
    FormatId INT NOT NULL,
    SeqNo INT NOT NULL,
    ColumnName VARCHAR(50) NOT NULL,
    Title VARCHAR(100) NOT NULL,
    ColumnWidth VARCHAR(10) DEFAULT '100' NOT NULL,
    ColumnType VARCHAR(20) DEFAULT 'other' NOT NULL,
    TotalRequired VARCHAR(5) DEFAULT 'False' NOT NULL,
    ColumnNameForTotal VARCHAR(50) DEFAULT '' NOT NULL,
    PRIMARY KEY (FormatId, SeqNo)
);

-- the company's own fields of a page (sqlspA_GetUFO): Position Middle, footer, ExtraField or Only Equation
-- (PreEquation the formula, with #FieldName@ for a field's value); the invoices' and the LR pages' screens read them
CREATE TABLE ufo (
    PageName VARCHAR(50) NOT NULL,
    SrNo INT NOT NULL,
    FieldName VARCHAR(50) NOT NULL,
    FieldTitle VARCHAR(100) NOT NULL,
    Position VARCHAR(20) NOT NULL,
    FieldType VARCHAR(20) DEFAULT 'text' NOT NULL,
    ColumnFor VARCHAR(30) DEFAULT '' NOT NULL,
    PreEquation VARCHAR(500) DEFAULT '' NOT NULL,
    PRIMARY KEY (PageName, SrNo)
);
