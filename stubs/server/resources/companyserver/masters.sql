-- The masters (jobs C1-C10): cities, centers, drivers, trucks, labour, agents, parties and accounts, packaging, products, transporters, bank/cash and branch accounts. Tables and starting data of this area.
-- (cities, states, centers, accounts and account groups are shared tables: schema.sql)

CREATE TABLE driver (
    TDid INT AUTO_INCREMENT PRIMARY KEY,
    Name VARCHAR(100) NOT NULL,
    Mobile VARCHAR(30) DEFAULT '' NOT NULL
);

CREATE TABLE truck (
    TruckId INT AUTO_INCREMENT PRIMARY KEY,
    TruckNo VARCHAR(30) NOT NULL,
    TDid INT REFERENCES driver (TDid)
);

CREATE TABLE labour (
    LabourId INT AUTO_INCREMENT PRIMARY KEY,
    LabourName VARCHAR(100) NOT NULL
);

-- FreightPer: what the freight of an article in this packing goes by (Material_Fragment: Weight, Article, Fix)
CREATE TABLE packing (
    PackId INT AUTO_INCREMENT PRIMARY KEY,
    PackName VARCHAR(100) NOT NULL,
    Description VARCHAR(200) DEFAULT '' NOT NULL,
    Weight DECIMAL(18, 3) DEFAULT 0 NOT NULL,
    Rate DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    FreightPer VARCHAR(10) DEFAULT 'Article' NOT NULL
);

-- the pickers of the product form (ListDialog): units (GST UQC), HSN codes, product groups
CREATE TABLE uqc (
    UQCId INT AUTO_INCREMENT PRIMARY KEY,
    UQCName VARCHAR(50) NOT NULL
);

CREATE TABLE hsn (
    HsnId INT AUTO_INCREMENT PRIMARY KEY,
    HsnCode VARCHAR(20) NOT NULL,
    Description VARCHAR(200) DEFAULT '' NOT NULL
);

CREATE TABLE productgroup (
    GroupId INT AUTO_INCREMENT PRIMARY KEY,
    GroupName VARCHAR(100) NOT NULL
);

-- ProductCode is also the code a barcode scan is matched against (Alias in the list)
CREATE TABLE product (
    ProductId INT AUTO_INCREMENT PRIMARY KEY,
    ProductName VARCHAR(200) NOT NULL,
    ProductCode VARCHAR(50) DEFAULT '' NOT NULL,
    UQCId INT REFERENCES uqc (UQCId),
    HsnId INT REFERENCES hsn (HsnId),
    GroupId INT REFERENCES productgroup (GroupId),
    TaxGroupId INT REFERENCES taxgroup (TaxGroupId),
    Pur_rate DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    Sale_rate DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    Min_stock DECIMAL(18, 3) DEFAULT 0 NOT NULL,
    Op_qty DECIMAL(18, 3) DEFAULT 0 NOT NULL,
    Op_amount DECIMAL(18, 2) DEFAULT 0 NOT NULL,
    StockReq VARCHAR(5) DEFAULT 'False' NOT NULL,
    ModDate DATE,
    BID INT
);

-- transporters of invoices and orders (Transporter_list_ecount offers no add)
CREATE TABLE transport (
    TransportId INT AUTO_INCREMENT PRIMARY KEY,
    TransportName VARCHAR(200) NOT NULL,
    Mobile VARCHAR(30) DEFAULT '' NOT NULL
);

INSERT INTO packing (PackName, Description, Weight, Rate, FreightPer) VALUES
    ('BOX', 'Corrugated box', 10, 50, 'Article'), ('BAG', 'Gunny bag', 50, 40, 'Weight'),
    ('CARTON', 'Carton', 20, 60, 'Article'), ('DRUM', 'Drum', 200, 150, 'Fix');

INSERT INTO uqc (UQCName) VALUES ('BAG'), ('BOX'), ('KGS'), ('LTR'), ('MTR'), ('NOS'), ('PCS'), ('TON');
INSERT INTO hsn (HsnCode, Description) VALUES
    ('996511', 'Road transport services of goods'), ('4819', 'Cartons, boxes and bags of paper'),
    ('3923', 'Plastic articles for packing'), ('8708', 'Parts of motor vehicles');
INSERT INTO productgroup (GroupName) VALUES ('GENERAL'), ('PACKING MATERIAL'), ('SPARE PARTS');

INSERT INTO transport (TransportName, Mobile) VALUES
    ('SHREE GANESH ROADWAYS', '9820012345'), ('NAVKAR CARRIERS', '9822054321');
