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

CREATE TABLE branch (
    BID INT AUTO_INCREMENT PRIMARY KEY,
    BranchName VARCHAR(100) NOT NULL,
    CityId INT
);

CREATE TABLE users (
    UID INT AUTO_INCREMENT PRIMARY KEY,
    UserName VARCHAR(50) NOT NULL UNIQUE,
    Password VARCHAR(50) NOT NULL,
    RID INT NOT NULL,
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
