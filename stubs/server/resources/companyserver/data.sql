-- The starting data of the demo company (README): access code demo, company password demo123,
-- user admin with password admin123.
INSERT INTO company (AccessCode, Password, CompanyName) VALUES ('demo', 'demo123', 'Demo Transport');
