-- Stand-in for the company's ERP web API (and the maker's licence-server endpoints) used by the
-- app's tests and runs: the tables behind it (H2, in memory). Company codes are stored upper-case.

CREATE TABLE company (
  code VARCHAR(30) PRIMARY KEY, name_ar VARCHAR(100), name_en VARCHAR(100),
  showrecepitcreate BOOLEAN, showrecepitview BOOLEAN, showinvoicebuy BOOLEAN, showinvoiceviewbuy BOOLEAN,
  showinvoicereturn BOOLEAN, showinvoiceviewreturn BOOLEAN, showitems BOOLEAN, showitemsquery BOOLEAN,
  showinvoiceview BOOLEAN, showaboutus BOOLEAN, showaddtasks BOOLEAN, showviewtasks BOOLEAN,
  showaboutapplication BOOLEAN, showinvoice BOOLEAN, shownotification BOOLEAN,
  clientlogo VARCHAR(200), callnumber VARCHAR(30), linkedurl VARCHAR(200), facebookurl VARCHAR(200),
  websiteurl VARCHAR(200), currentversionandroid INT);

CREATE TABLE users (
  company VARCHAR(30), userid VARCHAR(30), password VARCHAR(60), usrnm VARCHAR(100), email VARCHAR(100),
  mobil VARCHAR(30), seclvl INT, photo VARCHAR(200), allow_edit_prc BOOLEAN, token VARCHAR(60),
  version VARCHAR(20), last_seen TIMESTAMP, PRIMARY KEY (company, userid));

CREATE TABLE user_location (
  id INT AUTO_INCREMENT PRIMARY KEY, company VARCHAR(30), userid VARCHAR(30),
  longitude DECIMAL(12,7), latitude DECIMAL(12,7), trdt TIMESTAMP);

CREATE TABLE notif (
  company VARCHAR(30), id INT, userid VARCHAR(30), subject VARCHAR(200), message VARCHAR(1000),
  date_sent VARCHAR(30), seen BOOLEAN, PRIMARY KEY (company, id));

CREATE TABLE loc (company VARCHAR(30), loc VARCHAR(10), loc_nm_ar VARCHAR(100), PRIMARY KEY (company, loc));

CREATE TABLE user_loc (company VARCHAR(30), userid VARCHAR(30), loc VARCHAR(10), PRIMARY KEY (company, userid, loc));

-- invoice types: trds 2 purchases, 102 sales, 5 returns; acc_grp = the account group of its clients
CREATE TABLE trty (
  company VARCHAR(30), tr_ty VARCHAR(10), dscr_ar VARCHAR(100), dscr_en VARCHAR(100), trds INT,
  acc_grp VARCHAR(20), PRIMARY KEY (company, tr_ty));

-- accounts: clients and suppliers (acc_grp), cash boxes (is_cash), other accounts; loc '' = every branch
CREATE TABLE acc (
  company VARCHAR(30), acc_no VARCHAR(20), acc_nm_ar VARCHAR(100), acc_grp VARCHAR(20), loc VARCHAR(10),
  is_cash BOOLEAN, PRIMARY KEY (company, acc_no));

CREATE TABLE sums (company VARCHAR(30), acc_no VARCHAR(20), sum_cd VARCHAR(10), sum_nm_ar VARCHAR(100), PRIMARY KEY (company, acc_no, sum_cd));

CREATE TABLE cst (company VARCHAR(30), cst_cd VARCHAR(10), cst_nm_ar VARCHAR(100), PRIMARY KEY (company, cst_cd));

CREATE TABLE prc_degree (company VARCHAR(30), seq VARCHAR(10), dscr_ar VARCHAR(100), PRIMARY KEY (company, seq));

-- item groups: parent_cd '' = a main-main group, else a main group under that parent
CREATE TABLE itm_grp (company VARCHAR(30), grp_cd VARCHAR(10), grp_nm_ar VARCHAR(100), parent_cd VARCHAR(10), PRIMARY KEY (company, grp_cd));

CREATE TABLE pk (company VARCHAR(30), pkid VARCHAR(10), pk_nm_ar VARCHAR(50), PRIMARY KEY (company, pkid));

CREATE TABLE supplier (company VARCHAR(30), tr_code VARCHAR(10), tr_dscr_ar VARCHAR(100), PRIMARY KEY (company, tr_code));

CREATE TABLE item (
  company VARCHAR(30), itm_cd VARCHAR(20), itm_nm_ar VARCHAR(100), mitm_cd VARCHAR(10), cst_cd VARCHAR(10),
  supplier VARCHAR(10), base_prc DECIMAL(18,3), prft1 DECIMAL(18,3), PRIMARY KEY (company, itm_cd));

CREATE TABLE item_pk (
  company VARCHAR(30), itm_cd VARCHAR(20), pkid VARCHAR(10), pkfact DECIMAL(18,3), is_default BOOLEAN,
  PRIMARY KEY (company, itm_cd, pkid));

-- price per item, package and price degree (rnk); the row with the largest min_qty <= qty wins
CREATE TABLE price (
  company VARCHAR(30), itm_cd VARCHAR(20), pkid VARCHAR(10), rnk VARCHAR(10), min_qty DECIMAL(18,3),
  prc DECIMAL(18,3), PRIMARY KEY (company, itm_cd, pkid, rnk, min_qty));

-- discount percent per item and client ('' = every client)
CREATE TABLE disc (company VARCHAR(30), itm_cd VARCHAR(20), acc_no VARCHAR(20), disc_pct DECIMAL(9,3), PRIMARY KEY (company, itm_cd, acc_no));

CREATE TABLE barcode (company VARCHAR(30), barcode VARCHAR(40), itm_cd VARCHAR(20), PRIMARY KEY (company, barcode));

-- batches: balance per branch, item and expiry date (expdt is the batch key the app sends back)
CREATE TABLE batch (
  company VARCHAR(30), loc VARCHAR(10), itm_cd VARCHAR(20), expdt VARCHAR(20), bs_no VARCHAR(20),
  bal DECIMAL(18,3), PRIMARY KEY (company, loc, itm_cd, expdt));

CREATE TABLE rep (company VARCHAR(30), rep_cd VARCHAR(10), rep_nm_ar VARCHAR(100), PRIMARY KEY (company, rep_cd));

CREATE TABLE cur (company VARCHAR(30), cur_cd VARCHAR(10), cur_nm_ar VARCHAR(100), PRIMARY KEY (company, cur_cd));

CREATE TABLE aztrh (
  company VARCHAR(30), loc VARCHAR(10), tr_ty VARCHAR(10), tr_no INT, tr_dt DATE, acc_no VARCHAR(20),
  sum_cd VARCHAR(10), rmrk VARCHAR(500), purchas_no VARCHAR(30), user_id VARCHAR(30), printed VARCHAR(1),
  PRIMARY KEY (company, loc, tr_ty, tr_no));

CREATE TABLE aztrd (
  company VARCHAR(30), loc VARCHAR(10), tr_ty VARCHAR(10), tr_no INT, ln_no INT, itm_cd VARCHAR(20),
  mitm_cd VARCHAR(10), csh_cd VARCHAR(10), cst_cd VARCHAR(10), expdt VARCHAR(20), qty DECIMAL(18,3),
  qty1 DECIMAL(18,3), pkid VARCHAR(10), prc DECIMAL(18,3), pkprc DECIMAL(18,3), disc DECIMAL(18,3),
  total DECIMAL(18,3), rnk VARCHAR(10), rmrk1 VARCHAR(500), acc_no VARCHAR(20), user_id VARCHAR(30),
  PRIMARY KEY (company, loc, tr_ty, tr_no, ln_no));

CREATE TABLE acc_trty (company VARCHAR(30), tr_ty VARCHAR(10), dscr_ar VARCHAR(100), PRIMARY KEY (company, tr_ty));

CREATE TABLE acctrh (
  company VARCHAR(30), tr_no INT, tr_ty VARCHAR(10), tr_dt DATE, csh_cd VARCHAR(20), hdscr_ar VARCHAR(200),
  chkbnk VARCHAR(100), chkno VARCHAR(30), PRIMARY KEY (company, tr_no));

CREATE TABLE acctrd (
  company VARCHAR(30), tr_no INT, ln_no INT, tr_ty VARCHAR(10), tr_ds_ar VARCHAR(500), val DECIMAL(18,3),
  acc_no VARCHAR(20), rep_cd VARCHAR(10), cur_cd VARCHAR(10), cur_vl DECIMAL(18,3), rate DECIMAL(18,6),
  PRIMARY KEY (company, tr_no, ln_no));

-- tasks and visits: pln_src '1' = a visit, '0' = a task
CREATE TABLE task (
  company VARCHAR(30), pln_id INT, pln_dscr_ar VARCHAR(500), pln_dscr_en VARCHAR(500), pln_src VARCHAR(1),
  pln_dt DATE, to_dt DATE, pln_stat VARCHAR(10), rmrk VARCHAR(500), acc_no VARCHAR(20), sum_cd VARCHAR(10),
  loc VARCHAR(10), created_by VARCHAR(30), assign_to VARCHAR(30), PRIMARY KEY (company, pln_id));

CREATE TABLE task_d (
  company VARCHAR(30), pln_id INT, sno INT, tr_dt TIMESTAMP, rmrk VARCHAR(1000), user_id VARCHAR(30),
  PRIMARY KEY (company, pln_id, sno));

CREATE TABLE visit_photo (
  company VARCHAR(30), pln_id INT, sno INT, file_path VARCHAR(200), tr_dt TIMESTAMP, rmrk VARCHAR(500),
  PRIMARY KEY (company, pln_id, sno));
