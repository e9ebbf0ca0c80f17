-- Lorry receipts and loads (jobs D1-D6): LR booking and track, memo, delivery, full load. Tables and starting data of this area.
-- Amounts are DECIMAL; Loads.java answers them without trailing zeros, as the screens show what they typed.

-- GST on freight in force from EffDate: the rate, and the subtotal above which it applies (sqlspA_GSTPer)
CREATE TABLE gstrate (
    EffDate DATE PRIMARY KEY,
    GSTPer DECIMAL(5, 2) NOT NULL,
    GSTCalAmount DECIMAL(18, 2) NOT NULL
);

-- an LR (Vch_id 19); BID is the booking branch
CREATE TABLE lr (
    T_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    BID INT NOT NULL,
    Fyrid INT,
    LrNo INT NOT NULL,
    LrDate DATE NOT NULL,
    CenterId INT,
    cityid INT,
    Tocityid INT,
    AccountId INT,
    OppAccountId INT,
    BillAccountId INT,
    PartyAccountName VARCHAR(200) DEFAULT '', PartyMobile VARCHAR(30) DEFAULT '', PartyAddress VARCHAR(200) DEFAULT '',
    OppPartyAccountName VARCHAR(200) DEFAULT '', OppPartyMobile VARCHAR(30) DEFAULT '', OppPartyAddress VARCHAR(200) DEFAULT '',
    FreightBy VARCHAR(20) DEFAULT '',
    LrType VARCHAR(50) DEFAULT '',
    LrTypeId INT,
    TruckId INT,
    Delivery VARCHAR(20) DEFAULT '',
    DeliveryAt VARCHAR(200) DEFAULT '',
    AllInvNo VARCHAR(500) DEFAULT '',
    InvDate VARCHAR(20) DEFAULT '',
    LrValue DECIMAL(18, 2) DEFAULT 0, -- the goods' value ("Value" to the app)
    ActualWeight DECIMAL(18, 3) DEFAULT 0,
    TotalArticle DECIMAL(18, 3) DEFAULT 0,
    TotalWeight DECIMAL(18, 3) DEFAULT 0,
    TotalItem INT DEFAULT 0,
    TotalQuantity DECIMAL(18, 3) DEFAULT 0,
    Freight DECIMAL(18, 2) DEFAULT 0,
    BC DECIMAL(18, 2) DEFAULT 0,
    OtherCharge1 DECIMAL(18, 2) DEFAULT 0, OtherCharge2 DECIMAL(18, 2) DEFAULT 0, OtherCharge3 DECIMAL(18, 2) DEFAULT 0,
    OtherCharge4 DECIMAL(18, 2) DEFAULT 0, OtherCharge5 DECIMAL(18, 2) DEFAULT 0, OtherCharge6 DECIMAL(18, 2) DEFAULT 0,
    OtherCharge7 DECIMAL(18, 2) DEFAULT 0, OtherCharge8 DECIMAL(18, 2) DEFAULT 0,
    SubTotal DECIMAL(18, 2) DEFAULT 0,
    STBy VARCHAR(20) DEFAULT '',
    STPer DECIMAL(5, 2) DEFAULT 0,
    STAmount DECIMAL(18, 2) DEFAULT 0,
    GSTType VARCHAR(10) DEFAULT '',
    CGST DECIMAL(18, 2) DEFAULT 0, SGST DECIMAL(18, 2) DEFAULT 0, IGST DECIMAL(18, 2) DEFAULT 0,
    TotalFreight DECIMAL(18, 2) DEFAULT 0,
    Narration VARCHAR(500) DEFAULT '',
    ImagePath1 VARCHAR(200) DEFAULT '', ImagePath2 VARCHAR(200) DEFAULT '',
    ImagePath3 VARCHAR(200) DEFAULT '', ImagePath4 VARCHAR(200) DEFAULT '',
    UID INT,
    ModifyUID INT
);

-- the goods of an LR, one row a material line
CREATE TABLE lritem (
    ItemId BIGINT AUTO_INCREMENT PRIMARY KEY,
    T_id BIGINT NOT NULL REFERENCES lr (T_id) ON DELETE CASCADE,
    Srno INT NOT NULL,
    PackId INT,
    Description VARCHAR(200) DEFAULT '',
    Article DECIMAL(18, 3) DEFAULT 0,
    Qty DECIMAL(18, 3) DEFAULT 0,
    Weight DECIMAL(18, 3) DEFAULT 0,
    Rate DECIMAL(18, 2) DEFAULT 0,
    FreightOn VARCHAR(20) DEFAULT '',
    Amount DECIMAL(18, 2) DEFAULT 0,
    InvNo VARCHAR(100) DEFAULT '',
    DCDate VARCHAR(20) DEFAULT '',
    EWayAmount DECIMAL(18, 2) DEFAULT 0,
    EWayBillNo VARCHAR(50) DEFAULT ''
);

-- the LR's values of the company's own fields (ufo rows of page lrentry)
CREATE TABLE lrufo (
    T_id BIGINT NOT NULL REFERENCES lr (T_id) ON DELETE CASCADE,
    FieldName VARCHAR(50) NOT NULL,
    FieldValue VARCHAR(200) DEFAULT '',
    PRIMARY KEY (T_id, FieldName)
);

-- a lorry hire memo (Vch_id 20): BID the branch that loads, ToBID the branch it goes to
CREATE TABLE memo (
    T_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    BID INT NOT NULL,
    ToBID INT,
    Fyrid INT,
    MemoNo INT NOT NULL,
    MemoDate DATE NOT NULL,
    cityid INT,
    TruckId INT,
    TDid INT,
    OppAccountId INT,
    CashBankAccountId INT,
    Miter VARCHAR(30) DEFAULT '',
    TOWT VARCHAR(30) DEFAULT '',
    Rent DECIMAL(18, 2) DEFAULT 0,
    Advanced DECIMAL(18, 2) DEFAULT 0,
    Balance DECIMAL(18, 2) DEFAULT 0,
    Silak DECIMAL(18, 2) DEFAULT 0,
    TotalLr INT DEFAULT 0,
    MemoArticle DECIMAL(18, 3) DEFAULT 0,
    MemoWeight DECIMAL(18, 3) DEFAULT 0,
    MemoFreight DECIMAL(18, 2) DEFAULT 0,
    ToPayAmount DECIMAL(18, 2) DEFAULT 0,
    PaidAmount DECIMAL(18, 2) DEFAULT 0,
    TBBAmount DECIMAL(18, 2) DEFAULT 0,
    MemoNarration VARCHAR(500) DEFAULT '',
    UID INT
);

CREATE TABLE memolr (
    MemoId BIGINT NOT NULL REFERENCES memo (T_id) ON DELETE CASCADE,
    LrId BIGINT NOT NULL REFERENCES lr (T_id),
    PRIMARY KEY (MemoId, LrId)
);

-- a delivery of LRs (Vch_id 22) at branch BID
CREATE TABLE delivery (
    T_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    BID INT NOT NULL,
    Fyrid INT,
    DeliveryNo INT NOT NULL,
    DeliveryDate DATE NOT NULL,
    DeliveryType VARCHAR(20) DEFAULT '',
    DelAccountId INT,
    CashBankAccountId INT,
    DelPartyAccountName VARCHAR(200) DEFAULT '',
    DelPartyAddress VARCHAR(200) DEFAULT '',
    DeliveryAt VARCHAR(200) DEFAULT '',
    DelMessage VARCHAR(500) DEFAULT '',
    FreightBy VARCHAR(20) DEFAULT '',
    TotalDelArticle DECIMAL(18, 3) DEFAULT 0,
    TotalDelWeight DECIMAL(18, 3) DEFAULT 0,
    DelSubTotal DECIMAL(18, 2) DEFAULT 0,
    DelOtherCharge1 DECIMAL(18, 2) DEFAULT 0,
    DelOtherCharge2 DECIMAL(18, 2) DEFAULT 0,
    DelOtherCharge3 DECIMAL(18, 2) DEFAULT 0,
    DelSTBy VARCHAR(20) DEFAULT '',
    DelGSTType VARCHAR(10) DEFAULT '',
    DelSTAmount DECIMAL(18, 2) DEFAULT 0,
    Kasar DECIMAL(18, 2) DEFAULT 0,
    DeliverySubTotal DECIMAL(18, 2) DEFAULT 0,
    DeliveryFreight DECIMAL(18, 2) DEFAULT 0,
    LabourId INT,
    ImagePath VARCHAR(200) DEFAULT '',
    UID INT
);

CREATE TABLE deliverylr (
    DeliveryId BIGINT NOT NULL REFERENCES delivery (T_id) ON DELETE CASCADE,
    LrId BIGINT NOT NULL REFERENCES lr (T_id),
    PRIMARY KEY (DeliveryId, LrId)
);

-- a full load (Vch_id 46, "material booking"): the party's and the transporter's figures and the advances
CREATE TABLE fullload (
    T_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    BID INT NOT NULL,
    Fyrid INT,
    LrNo INT NOT NULL,
    LrDate DATE NOT NULL,
    CenterId INT,
    TruckId INT,
    TruckNo VARCHAR(30) DEFAULT '',
    TDid INT,
    TransAccountId INT,
    FreightBy VARCHAR(20) DEFAULT '',
    AccountId INT,
    OppAccountId INT,
    cityid INT,
    Tocityid INT,
    PackId INT,
    Description VARCHAR(200) DEFAULT '',
    Article DECIMAL(18, 3) DEFAULT 0,
    Freight DECIMAL(18, 2) DEFAULT 0,
    TotalWeight DECIMAL(18, 3) DEFAULT 0, UnloadingWeight DECIMAL(18, 3) DEFAULT 0, PartyRate DECIMAL(18, 2) DEFAULT 0,
    OtherCharge1 DECIMAL(18, 2) DEFAULT 0, OtherCharge2 DECIMAL(18, 2) DEFAULT 0, SubTotal DECIMAL(18, 2) DEFAULT 0,
    TransTotalWeight DECIMAL(18, 3) DEFAULT 0, TransUnloadingWeight DECIMAL(18, 3) DEFAULT 0, TransRate DECIMAL(18, 2) DEFAULT 0,
    TransOtherCharge1 DECIMAL(18, 2) DEFAULT 0, TransOtherCharge2 DECIMAL(18, 2) DEFAULT 0, TransFreight DECIMAL(18, 2) DEFAULT 0,
    TShortage DECIMAL(18, 3) DEFAULT 0, TAllowed DECIMAL(18, 3) DEFAULT 0, TRate DECIMAL(18, 2) DEFAULT 0, TAmount DECIMAL(18, 2) DEFAULT 0,
    PAdvance1 DECIMAL(18, 2) DEFAULT 0, CashAccountId INT,
    PAdvance2 DECIMAL(18, 2) DEFAULT 0, Cash2AccountId INT,
    Silak DECIMAL(18, 2) DEFAULT 0, AdvCashAccountId INT,
    PNetRec DECIMAL(18, 2) DEFAULT 0, TNetRec DECIMAL(18, 2) DEFAULT 0, NetDiff DECIMAL(18, 2) DEFAULT 0,
    STAmount DECIMAL(18, 2) DEFAULT 0, TotalExp DECIMAL(18, 2) DEFAULT 0, DieselAmount DECIMAL(18, 2) DEFAULT 0,
    FreightOn VARCHAR(20) DEFAULT '', TransFreightOn VARCHAR(20) DEFAULT '',
    ImagePath VARCHAR(200) DEFAULT '',
    Narration VARCHAR(500) DEFAULT '',
    UID INT
);

-- GST on freight (goods transport): 5% above a freight of 750
INSERT INTO gstrate (EffDate, GSTPer, GSTCalAmount) VALUES (DATE '2017-07-01', 5, 750);

-- the registers' columns (menu rows lrregister 96, memoregister 97, memodeliveredreg 22, the id Summery opens it with)
INSERT INTO reportcolumn (FormatId, SeqNo, ColumnName, Title, ColumnWidth, ColumnType, TotalRequired) VALUES
    (96, 1, 'LrNo', 'LR No', '60', 'other', 'False'),
    (96, 2, 'LrDate', 'Date', '90', 'date', 'False'),
    (96, 3, 'FromCity', 'From', '100', 'other', 'False'),
    (96, 4, 'ToCity', 'To', '100', 'other', 'False'),
    (96, 5, 'Consignor', 'Consignor', '150', 'other', 'False'),
    (96, 6, 'Consignee', 'Consignee', '150', 'other', 'False'),
    (96, 7, 'FreightBy', 'Freight By', '80', 'other', 'False'),
    (96, 8, 'TotalArticle', 'Article', '70', 'int', 'True'),
    (96, 9, 'TotalWeight', 'Weight', '80', 'decimal', 'True'),
    (96, 10, 'TotalFreight', 'Freight', '100', 'decimal', 'True'),
    (97, 1, 'MemoNo', 'Memo No', '70', 'other', 'False'),
    (97, 2, 'MemoDate', 'Date', '90', 'date', 'False'),
    (97, 3, 'ToBranch', 'To Branch', '120', 'other', 'False'),
    (97, 4, 'TruckNo', 'Truck', '100', 'other', 'False'),
    (97, 5, 'TotalLr', 'LRs', '50', 'int', 'True'),
    (97, 6, 'MemoFreight', 'Freight', '100', 'decimal', 'True'),
    (97, 7, 'Rent', 'Hire', '100', 'decimal', 'True'),
    (97, 8, 'Advanced', 'Advance', '100', 'decimal', 'True'),
    (97, 9, 'Balance', 'Balance', '100', 'decimal', 'True'),
    (22, 1, 'DeliveryNo', 'Delivery No', '70', 'other', 'False'),
    (22, 2, 'DeliveryDate', 'Date', '90', 'date', 'False'),
    (22, 3, 'LrNos', 'LR No', '100', 'other', 'False'),
    (22, 4, 'DelPartyAccountName', 'Party', '150', 'other', 'False'),
    (22, 5, 'DeliveryType', 'Type', '70', 'other', 'False'),
    (22, 6, 'DelSubTotal', 'Freight', '100', 'decimal', 'True'),
    (22, 7, 'DeliverySubTotal', 'Sub Total', '100', 'decimal', 'True'),
    (22, 8, 'Kasar', 'Discount', '80', 'decimal', 'True'),
    (22, 9, 'DeliveryFreight', 'Total', '100', 'decimal', 'True');
