-- Stand-in for the HR server's database: the tables, helper functions and views that the
-- HMAPP_SP_* procedures (procs_*.sql) compute their answers from. Loaded by stubs/server/start
-- into the database hmapp, after which seed.sql fills it.
--
-- Conventions for the procedures:
--   * ids (emp_id, leave_no, ...) are upper-case; USERNAME is emp_mast.username and is what
--     frwd_to shows in leave and comp-off rows (the tables keep the approver's emp_id in
--     frwd_to_id; the views turn it into the username).
--   * No NULL goes into an answer: the views below already give '' for missing values.
--   * Dates: hm_dt() = 'dd Mon yyyy', hm_ts() = 'dd-Mon-yyyy hh:mm AM', hm_num() = '1.5' / '2'.

-- Masters ----------------------------------------------------------------------------------

CREATE TABLE loc_mast (
  loc_id     VARCHAR(10) PRIMARY KEY,          -- codes the app names: M, T, JP, HO, HP
  loc_name   VARCHAR(50) NOT NULL,
  sort_order INT NOT NULL
);

CREATE TABLE dep_mast (
  dep_id     VARCHAR(10) PRIMARY KEY,
  dep_name   VARCHAR(50) NOT NULL,
  sort_order INT NOT NULL
);

CREATE TABLE shift_mast (
  shift_cd   VARCHAR(5) PRIMARY KEY,
  shift_name VARCHAR(30) NOT NULL,
  start_tm   TIME NOT NULL,
  end_tm     TIME NOT NULL,
  grace_min  INT NOT NULL DEFAULT 10            -- first punch later than start + grace = late
);

CREATE TABLE emp_mast (
  emp_id    VARCHAR(20) PRIMARY KEY,            -- = USERID = usrcd
  emp_name  VARCHAR(60) NOT NULL,
  username  VARCHAR(60) NOT NULL UNIQUE,        -- USERNAME; = frwd_to of items sent to this user
  passwrd   VARCHAR(30) NOT NULL,               -- upper-case, compared upper-case
  usr_typ   VARCHAR(5)  NOT NULL,               -- U, LA, PNA, PSA, CSA, SA
  emp_typ   VARCHAR(20) NOT NULL,               -- Management, Staff, Worker (Worker sees CompOff Hrs)
  desg      VARCHAR(60) NOT NULL,
  sal_desg  VARCHAR(60) NOT NULL,
  loc_id    VARCHAR(10) NOT NULL,
  dep_id    VARCHAR(10) NOT NULL,
  shift_cd  VARCHAR(5)  NOT NULL,
  grade     INT NOT NULL,                       -- higher = more senior
  rpt_to    VARCHAR(20) NOT NULL DEFAULT '',    -- manager's emp_id, '' at the top
  mobile    VARCHAR(20) NOT NULL,
  alt_phone VARCHAR(20) NOT NULL DEFAULT '',
  email     VARCHAR(80) NOT NULL DEFAULT '',
  dob       DATE NOT NULL,
  doj       DATE NOT NULL,
  basic_pay INT NOT NULL DEFAULT 0,             -- monthly, in Rs.
  active    CHAR(1) NOT NULL DEFAULT 'Y'
);

-- Approvers: typ 'L' = leave (forward-to list), 'CO' = comp-off approver. wt orders the lists.
CREATE TABLE approver (
  emp_id VARCHAR(20) NOT NULL,
  typ    VARCHAR(5)  NOT NULL,
  wt     INT NOT NULL,
  PRIMARY KEY (emp_id, typ)
);

-- Attendance -------------------------------------------------------------------------------

-- Raw punches (one row per swipe). Daily rows are computed in v_attn.
CREATE TABLE punch (
  emp_id   VARCHAR(20) NOT NULL,
  punch_dt DATE NOT NULL,
  punch_tm TIME NOT NULL,
  PRIMARY KEY (emp_id, punch_dt, punch_tm)
);

-- Day status codes with their colour; legend 1 and legend 2 are the two legends of the
-- calendar (color_coding / color_coding1). Used for COLOR_MARK and REMARKS as well.
CREATE TABLE color_legend (
  status_cd VARCHAR(5) PRIMARY KEY,
  legend    INT NOT NULL,
  sl_no     VARCHAR(2) NOT NULL,                -- zero-padded, sorted as text
  color     CHAR(7) NOT NULL,                   -- #RRGGBB
  caption   VARCHAR(40) NOT NULL
);

CREATE TABLE holiday (
  hol_dt   DATE NOT NULL,
  loc_id   VARCHAR(10) NOT NULL,
  hol_name VARCHAR(60) NOT NULL,
  PRIMARY KEY (hol_dt, loc_id)
);

-- Leave ------------------------------------------------------------------------------------

CREATE TABLE leave_type (
  lv_cd      VARCHAR(5) PRIMARY KEY,            -- CL, SL, AL (shown as PL), LWP
  lv_name    VARCHAR(40) NOT NULL,
  sort_order INT NOT NULL,
  lta_show   CHAR(1) NOT NULL DEFAULT 'N',      -- LTA claim offered with this type
  doc_reqd   CHAR(1) NOT NULL DEFAULT 'N',      -- 'Y': the leave type needs an uploaded document (set for SL in procs_leave_apply.sql)
  appr2_days DECIMAL(5,2) NOT NULL DEFAULT 99   -- more days than this needs a 2nd approval
);

CREATE TABLE day_type (
  day_cd     VARCHAR(5) PRIMARY KEY,            -- F, FH, SH, 1Q, 4Q
  day_desc   VARCHAR(30) NOT NULL,
  day_val    DECIMAL(3,2) NOT NULL,             -- part of a day: 1, 0.5, 0.25
  sort_order INT NOT NULL
);

-- Yearly allotment; the balance is allotment less the days of every leave not rejected
-- (see v_leave_avail / v_leave_bal), so applying or rejecting changes it at once.
CREATE TABLE leave_alloc (
  emp_id  VARCHAR(20) NOT NULL,
  lv_cd   VARCHAR(5)  NOT NULL,
  alloted DECIMAL(5,2) NOT NULL,
  PRIMARY KEY (emp_id, lv_cd)
);

-- leave_status: R raised, H on hold, F forwarded (all three open), A approved, D rejected.
-- apprd_0x_status: A / H / D, '' while not acted on. *_by hold emp_ids ('' = none).
CREATE TABLE leave_req (
  leave_no          VARCHAR(20) PRIMARY KEY,
  emp_id            VARCHAR(20) NOT NULL,
  requested_on      DATETIME NOT NULL,
  leave_nature      VARCHAR(5) NOT NULL,
  leave_from        DATE NOT NULL,
  from_day          VARCHAR(5) NOT NULL,        -- day_type code
  leave_to          DATE NOT NULL,
  to_day            VARCHAR(5) NOT NULL,
  noofdays          DECIMAL(5,2) NOT NULL,
  leave_reason      VARCHAR(200) NOT NULL DEFAULT '',
  leave_add         VARCHAR(200) NOT NULL DEFAULT '',
  leave_mob         VARCHAR(20) NOT NULL DEFAULT '',
  lta_yn            CHAR(1) NOT NULL DEFAULT 'N',
  lta_amt           VARCHAR(20) NOT NULL DEFAULT '0',
  leave_file        VARCHAR(100) NOT NULL DEFAULT '',
  leave_status      CHAR(1) NOT NULL,
  frwd_to_id        VARCHAR(20) NOT NULL DEFAULT '',
  frwd_on           DATETIME NULL,
  apprd_01_by       VARCHAR(20) NOT NULL DEFAULT '',
  apprd_01_on       DATETIME NULL,
  apprd_01_comments VARCHAR(200) NOT NULL DEFAULT '',
  apprd_01_status   CHAR(1) NOT NULL DEFAULT '',
  apprd_02_req      CHAR(1) NOT NULL DEFAULT 'N',
  apprd_02_by       VARCHAR(20) NOT NULL DEFAULT '',
  apprd_02_on       DATETIME NULL,
  apprd_02_comments VARCHAR(200) NOT NULL DEFAULT '',
  apprd_02_status   CHAR(1) NOT NULL DEFAULT ''
);

-- Comp-off ---------------------------------------------------------------------------------

CREATE TABLE hours_coff (
  hrscd INT PRIMARY KEY,
  hrsnm VARCHAR(30) NOT NULL
);

CREATE TABLE period_coff (
  prcd VARCHAR(5) PRIMARY KEY,
  prnm VARCHAR(30) NOT NULL,
  wt   INT NOT NULL
);

-- kind 'D' = comp-off by day (K/KL/KV), 'H' = in hours (K1/KL1/KV1; hrscd and prcd set).
-- Statuses as in leave_req.
CREATE TABLE compoff_req (
  leave_no          VARCHAR(20) PRIMARY KEY,
  kind              CHAR(1) NOT NULL,
  emp_id            VARCHAR(20) NOT NULL,
  requested_on      DATETIME NOT NULL,
  worked_on         DATE NOT NULL,
  compoff_on        DATE NOT NULL,
  hrscd             INT NOT NULL DEFAULT 0,
  prcd              VARCHAR(5) NOT NULL DEFAULT '',
  leave_reason      VARCHAR(200) NOT NULL DEFAULT '',
  leave_status      CHAR(1) NOT NULL,
  frwd_to_id        VARCHAR(20) NOT NULL DEFAULT '',
  frwd_on           DATETIME NULL,
  apprd_01_by       VARCHAR(20) NOT NULL DEFAULT '',
  apprd_01_on       DATETIME NULL,
  apprd_01_comments VARCHAR(200) NOT NULL DEFAULT '',
  apprd_01_status   CHAR(1) NOT NULL DEFAULT ''
);

-- Aide memoir ------------------------------------------------------------------------------

-- cmm_flag 'C' = comment (seen by the person it is about and by the writer),
-- 'R' = private remark (seen only by its writer). cmm_type 'T' = text.
CREATE TABLE am_comment (
  cmm_idno     INT AUTO_INCREMENT PRIMARY KEY,
  cmm_dt       DATETIME NOT NULL,
  cmm_byid     VARCHAR(20) NOT NULL,
  cmm_forid    VARCHAR(20) NOT NULL,
  cmm_type     VARCHAR(5) NOT NULL DEFAULT 'T',
  cmm_text     VARCHAR(1000) NOT NULL,
  cmm_filename VARCHAR(100) NOT NULL DEFAULT '',
  cmm_link     VARCHAR(200) NOT NULL DEFAULT '',
  cmm_baseidno INT NOT NULL DEFAULT 0,          -- the comment this one answers, 0 = none
  cmm_flag     CHAR(1) NOT NULL DEFAULT 'C'
);

-- Document numbers -------------------------------------------------------------------------

-- Next number = last_no + 1; shown as prefix + 5 digits (hm_next_no does both).
-- doc_type: LV leave, CO comp-off by day, CH comp-off in hours, MDN upload document number.
CREATE TABLE doc_counter (
  doc_type VARCHAR(5) PRIMARY KEY,
  prefix   VARCHAR(5) NOT NULL,
  last_no  INT NOT NULL
);

-- Helper functions -------------------------------------------------------------------------

CREATE FUNCTION hm_dt(d DATE) RETURNS VARCHAR(20) DETERMINISTIC
  RETURN IFNULL(DATE_FORMAT(d, '%d %b %Y'), '');

CREATE FUNCTION hm_ts(t DATETIME) RETURNS VARCHAR(30) DETERMINISTIC
  RETURN IFNULL(DATE_FORMAT(t, '%d-%b-%Y %h:%i %p'), '');

CREATE FUNCTION hm_num(n DECIMAL(10,2)) RETURNS VARCHAR(20) DETERMINISTIC
  RETURN IFNULL(TRIM(TRAILING '.' FROM TRIM(TRAILING '0' FROM CAST(n AS CHAR))), '0');

CREATE FUNCTION hm_status(s VARCHAR(5)) RETURNS VARCHAR(20) DETERMINISTIC
  RETURN CASE s WHEN 'R' THEN 'Pending' WHEN 'H' THEN 'On Hold' WHEN 'F' THEN 'Forwarded'
                WHEN 'A' THEN 'Approved' WHEN 'D' THEN 'Rejected' ELSE '' END;

-- Time row of every answer: TIME_LOAD, TIME_TO_SHOW.
CREATE FUNCTION hm_time_load() RETURNS VARCHAR(30) NOT DETERMINISTIC
  RETURN DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s');
CREATE FUNCTION hm_time_show() RETURNS VARCHAR(30) NOT DETERMINISTIC
  RETURN DATE_FORMAT(NOW(), '%d-%b-%Y %h:%i %p');

-- Takes the next number of a doc_counter row, e.g. hm_next_no('LV') = 'LV00012'.
DELIMITER //
CREATE FUNCTION hm_next_no(p_typ VARCHAR(5)) RETURNS VARCHAR(20) NOT DETERMINISTIC MODIFIES SQL DATA
BEGIN
  UPDATE doc_counter SET last_no = last_no + 1 WHERE doc_type = p_typ;
  RETURN (SELECT CONCAT(prefix, LPAD(last_no, 5, '0')) FROM doc_counter WHERE doc_type = p_typ);
END //
DELIMITER ;

-- Views (computed answers shared by several procedures) --------------------------------------

-- One row per employee and day of the last 60 days (today included): the shift, first and
-- last punch, all punches, and a status from approved leave / comp-off, holiday of the
-- employee's location, Sunday, and the punches. remarks and color_mark come from
-- color_legend. attn_dt is a DATE: format it with hm_dt() for ATTN_DT.
CREATE VIEW v_attn_base AS
SELECT e.emp_id, e.loc_id, e.shift_cd, CURDATE() - INTERVAL s.seq DAY AS attn_dt,
       (SELECT COUNT(*) FROM punch p
         WHERE p.emp_id = e.emp_id AND p.punch_dt = CURDATE() - INTERVAL s.seq DAY) AS np,
       IFNULL((SELECT DATE_FORMAT(MIN(p.punch_tm), '%H:%i') FROM punch p
         WHERE p.emp_id = e.emp_id AND p.punch_dt = CURDATE() - INTERVAL s.seq DAY), '') AS reg_in,
       IFNULL((SELECT CASE WHEN COUNT(*) > 1 THEN DATE_FORMAT(MAX(p.punch_tm), '%H:%i') END FROM punch p
         WHERE p.emp_id = e.emp_id AND p.punch_dt = CURDATE() - INTERVAL s.seq DAY), '') AS reg_out,
       IFNULL((SELECT GROUP_CONCAT(DATE_FORMAT(p.punch_tm, '%H:%i') ORDER BY p.punch_tm SEPARATOR ', ')
         FROM punch p WHERE p.emp_id = e.emp_id AND p.punch_dt = CURDATE() - INTERVAL s.seq DAY), '') AS tm_list,
       (SELECT MIN(l.leave_nature) FROM leave_req l
         WHERE l.emp_id = e.emp_id AND l.leave_status = 'A'
           AND CURDATE() - INTERVAL s.seq DAY BETWEEN l.leave_from AND l.leave_to) AS lv_cd,
       (SELECT COUNT(*) FROM compoff_req c
         WHERE c.emp_id = e.emp_id AND c.kind = 'D' AND c.leave_status = 'A'
           AND c.compoff_on = CURDATE() - INTERVAL s.seq DAY) AS n_co,
       (SELECT MIN(h.hol_name) FROM holiday h
         WHERE h.loc_id = e.loc_id AND h.hol_dt = CURDATE() - INTERVAL s.seq DAY) AS hol_name,
       (SELECT ADDTIME(sm.start_tm, SEC_TO_TIME(sm.grace_min * 60)) FROM shift_mast sm
         WHERE sm.shift_cd = e.shift_cd) AS late_after
  FROM emp_mast e JOIN seq_0_to_60 s;

CREATE VIEW v_attn_stat AS
SELECT b.*,
       CASE WHEN b.lv_cd IS NOT NULL THEN 'LV'
            WHEN b.n_co > 0 THEN 'CO'
            WHEN (b.hol_name IS NOT NULL OR DAYOFWEEK(b.attn_dt) = 1) AND b.np > 0 THEN 'OW'
            WHEN b.hol_name IS NOT NULL THEN 'HL'
            WHEN DAYOFWEEK(b.attn_dt) = 1 THEN 'WO'
            WHEN b.np = 0 THEN 'A'
            WHEN b.np = 1 AND b.attn_dt < CURDATE() THEN 'MP'
            WHEN b.reg_in > DATE_FORMAT(b.late_after, '%H:%i') THEN 'LT'
            ELSE 'P' END AS status_cd
  FROM v_attn_base b;

-- emp_id, attn_dt (DATE), dy (MON), shift_cd, reg_in, reg_out, tm_list, status_cd, remarks,
-- color_mark (#RRGGBB); no NULLs.
CREATE VIEW v_attn AS
SELECT a.emp_id, a.loc_id, a.attn_dt, UPPER(DATE_FORMAT(a.attn_dt, '%a')) AS dy, a.shift_cd,
       a.reg_in, a.reg_out, a.tm_list, a.status_cd,
       CASE a.status_cd WHEN 'HL' THEN a.hol_name
                        WHEN 'LV' THEN CONCAT(g.caption, ' (', a.lv_cd, ')')
                        ELSE g.caption END AS remarks,
       g.color AS color_mark
  FROM v_attn_stat a JOIN color_legend g ON g.status_cd = a.status_cd;

-- Balance per employee and leave type: allotment less the days of all leaves not rejected.
CREATE VIEW v_leave_avail AS
SELECT a.emp_id, a.lv_cd, a.alloted,
       a.alloted - IFNULL((SELECT SUM(l.noofdays) FROM leave_req l
                            WHERE l.emp_id = a.emp_id AND l.leave_nature = a.lv_cd
                              AND l.leave_status <> 'D'), 0) AS bal
  FROM leave_alloc a;

-- One row per employee: emp_id, cl, sl, al, lwp as text ('7.5').
CREATE VIEW v_leave_bal AS
SELECT emp_id,
       hm_num(IFNULL(SUM(CASE WHEN lv_cd = 'CL' THEN bal END), 0)) AS cl,
       hm_num(IFNULL(SUM(CASE WHEN lv_cd = 'SL' THEN bal END), 0)) AS sl,
       hm_num(IFNULL(SUM(CASE WHEN lv_cd = 'AL' THEN bal END), 0)) AS al,
       hm_num(IFNULL(SUM(CASE WHEN lv_cd = 'LWP' THEN bal END), 0)) AS lwp
  FROM v_leave_avail GROUP BY emp_id;

-- The 37 leave-detail columns (D37) of every leave, plus frwd_to_id (approver's emp_id) for
-- filtering. Filter on emp_id / frwd_to_id / leave_status.
CREATE VIEW v_leave_d37 AS
SELECT e.desg, e.emp_name, l.emp_id, e.loc_id AS loccd, l.leave_no,
       DATE_FORMAT(l.requested_on, '%Y-%m-%d %H:%i:%s') AS requested_on,
       l.leave_nature,
       DATE_FORMAT(l.leave_from, '%Y-%m-%d') AS leave_from,
       DATE_FORMAT(l.leave_to, '%Y-%m-%d') AS leave_to,
       IFNULL(df.day_desc, '') AS leave_start_at,
       IFNULL(dt.day_desc, '') AS leave_end_at,
       l.leave_reason, hm_num(l.noofdays) AS noofdays, l.leave_status,
       IFNULL(f.username, '') AS frwd_to, hm_ts(l.frwd_on) AS frwd_on,
       IFNULL(a1.username, '') AS apprd_01_by, hm_ts(l.apprd_01_on) AS apprd_01_on,
       l.apprd_01_comments, l.apprd_01_status, l.apprd_02_req,
       IFNULL(a2.username, '') AS apprd_02_by, hm_ts(l.apprd_02_on) AS apprd_02_on,
       l.apprd_02_comments, l.apprd_02_status,
       l.leave_add, l.leave_file,
       CASE WHEN l.leave_file <> '' THEN CONCAT('http://files.example/uploads/', l.leave_file)
            ELSE '' END AS available_link,
       l.leave_mob, hm_dt(l.leave_from) AS from_show, hm_dt(l.leave_to) AS to_show,
       CONCAT(hm_num(l.noofdays), ' Day(s) / ', IFNULL(t.lv_name, l.leave_nature)) AS noofdays_show,
       hm_status(l.leave_status) AS status_show,
       hm_ts(l.requested_on) AS requested_on_show,
       CASE WHEN l.leave_status = 'D' THEN hm_status(l.leave_status) ELSE '' END AS red,
       CASE WHEN l.leave_status IN ('R', 'H', 'F') THEN hm_status(l.leave_status) ELSE '' END AS blue,
       CASE WHEN l.leave_status = 'A' THEN hm_status(l.leave_status) ELSE '' END AS green,
       l.frwd_to_id
  FROM leave_req l
  JOIN emp_mast e ON e.emp_id = l.emp_id
  LEFT JOIN leave_type t ON t.lv_cd = l.leave_nature
  LEFT JOIN day_type df ON df.day_cd = l.from_day
  LEFT JOIN day_type dt ON dt.day_cd = l.to_day
  LEFT JOIN emp_mast f ON f.emp_id = l.frwd_to_id
  LEFT JOIN emp_mast a1 ON a1.emp_id = l.apprd_01_by
  LEFT JOIN emp_mast a2 ON a2.emp_id = l.apprd_02_by;

-- The 19 comp-off list columns (C19) plus punches (tm_list of the worked-on day, for KV1),
-- kind ('D' / 'H') and frwd_to_id. WORKED_ON / COMPOFF_ON are 'dd Mon yyyy'; for kind 'H'
-- COMPOFF_ON adds the period and hours, e.g. '05 Mar 2024 First Half 2 Hours'.
CREATE VIEW v_compoff_c19 AS
SELECT e.desg, e.emp_name, c.emp_id, c.leave_no,
       DATE_FORMAT(c.requested_on, '%Y-%m-%d %H:%i:%s') AS requested_on,
       c.leave_reason, c.leave_status,
       IFNULL(f.username, '') AS frwd_to, hm_ts(c.frwd_on) AS frwd_on,
       IFNULL(a1.username, '') AS apprd_01_by, hm_ts(c.apprd_01_on) AS apprd_01_on,
       c.apprd_01_comments,
       hm_status(c.leave_status) AS status_show,
       hm_ts(c.requested_on) AS requested_on_show,
       CASE WHEN c.leave_status = 'D' THEN hm_status(c.leave_status) ELSE '' END AS red,
       CASE WHEN c.leave_status IN ('R', 'H', 'F') THEN hm_status(c.leave_status) ELSE '' END AS blue,
       CASE WHEN c.leave_status = 'A' THEN hm_status(c.leave_status) ELSE '' END AS green,
       hm_dt(c.worked_on) AS WORKED_ON,
       CASE WHEN c.kind = 'H'
            THEN CONCAT(hm_dt(c.compoff_on), ' ', IFNULL(pr.prnm, ''), ' ', IFNULL(hr.hrsnm, ''))
            ELSE hm_dt(c.compoff_on) END AS COMPOFF_ON,
       IFNULL((SELECT GROUP_CONCAT(DATE_FORMAT(p.punch_tm, '%H:%i') ORDER BY p.punch_tm SEPARATOR ', ')
                 FROM punch p WHERE p.emp_id = c.emp_id AND p.punch_dt = c.worked_on), '') AS punches,
       c.kind, c.frwd_to_id
  FROM compoff_req c
  JOIN emp_mast e ON e.emp_id = c.emp_id
  LEFT JOIN emp_mast f ON f.emp_id = c.frwd_to_id
  LEFT JOIN emp_mast a1 ON a1.emp_id = c.apprd_01_by
  LEFT JOIN period_coff pr ON pr.prcd = c.prcd
  LEFT JOIN hours_coff hr ON hr.hrscd = c.hrscd;
