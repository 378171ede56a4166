-- Stand-in HR server procedures for comp-off by day (K, KL, KV) and in hours (K1, KL1, KV1):
-- HMAPP_SP_DWNLD_APPROVER_A_0 (masters of K and K1), HMAPP_SP_LEAVE_COMPOFF_A_00 and
-- HMAPP_SP_LEAVE_HRSCOMPOFF_A_00 (apply), HMAPP_SP_COMPOFF_VIEW_A_0 / _B_0 and
-- HMAPP_SP_COMPOFFHRS_VIEW_A_0 / _B_0 (pending my approval / my own), HMAPP_SP_LEAVE_COMPOFF_D_00
-- and HMAPP_SP_LEAVE_HRSCOMPOFF_D_00 (the approver's decision). Loaded by stubs/server/start
-- after schema.sql and seed.sql. Answers come from compoff_req (kind 'D' by day, 'H' in hours)
-- through v_compoff_c19, hours_coff, period_coff, approver and punch; apply and decide write
-- compoff_req.

DELIMITER //

-- The date of a DT1 parameter ('2024-03-05 00:00:00.001'), NULL when it is not a date.
CREATE OR REPLACE FUNCTION hm_co_date(p VARCHAR(50)) RETURNS DATE DETERMINISTIC
BEGIN
  DECLARE EXIT HANDLER FOR SQLEXCEPTION RETURN NULL;
  RETURN STR_TO_DATE(LEFT(TRIM(IFNULL(p, '')), 10), '%Y-%m-%d');
END //

-- Masters of K and K1: START 'Y'; hours; periods; comp-off approvers (typ CO) but the user, with
-- their USERNAME; time.
CREATE OR REPLACE PROCEDURE HMAPP_SP_DWNLD_APPROVER_A_0(IN p_usr VARCHAR(50))
BEGIN
  DECLARE u VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  SELECT 'Y' AS START;
  SELECT CAST(hrscd AS CHAR) AS hrscd, hrsnm FROM hours_coff ORDER BY hrscd;
  SELECT prcd, prnm, CAST(wt AS CHAR) AS wt FROM period_coff ORDER BY wt;
  SELECT a.emp_id, e.username AS emp_name, a.typ
    FROM approver a JOIN emp_mast e ON e.emp_id = a.emp_id
   WHERE a.typ = 'CO' AND a.emp_id <> u AND e.active = 'Y' ORDER BY a.wt;
  SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW;
END //

-- Checks and stores a request of kind 'D' or 'H', forwarded to the chosen approver with status
-- R. Sets: HIT; CMM/REM (ERR for an unknown user); START OK / ERR; REM/COMM (ERR and the reason
-- when refused); LEAVE_NO when stored.
CREATE OR REPLACE PROCEDURE hm_co_apply(IN p_kind CHAR(1), IN p_usr VARCHAR(50), IN p_worked VARCHAR(50),
    IN p_hrscd VARCHAR(50), IN p_reason VARCHAR(500), IN p_compoff VARCHAR(50), IN p_prcd VARCHAR(50),
    IN p_appr VARCHAR(50))
BEGIN
  DECLARE u VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  DECLARE a VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_appr, '')));
  DECLARE w DATE DEFAULT hm_co_date(p_worked);
  DECLARE c DATE DEFAULT hm_co_date(p_compoff);
  DECLARE r VARCHAR(200) DEFAULT LEFT(TRIM(REPLACE(IFNULL(p_reason, ''), '''', '')), 200);
  DECLARE h INT DEFAULT CASE WHEN TRIM(IFNULL(p_hrscd, '')) REGEXP '^[0-9]{1,6}$'
                                 THEN CAST(TRIM(p_hrscd) AS SIGNED) ELSE 0 END;
  DECLARE pr VARCHAR(5) DEFAULT CASE WHEN p_kind = 'H' THEN UPPER(TRIM(IFNULL(p_prcd, ''))) ELSE '' END;
  DECLARE cmm VARCHAR(5) DEFAULT 'OK';
  DECLARE err VARCHAR(200) DEFAULT '';
  DECLARE dup VARCHAR(20) DEFAULT NULL;
  DECLARE v_no VARCHAR(20) DEFAULT '';

  SELECT MIN(leave_no) INTO dup FROM compoff_req
   WHERE emp_id = u AND worked_on = w AND leave_status <> 'D';

  IF NOT EXISTS (SELECT 1 FROM emp_mast WHERE emp_id = u AND active = 'Y') THEN
    SET cmm = 'ERR', err = 'Invalid User';
  ELSEIF w IS NULL OR c IS NULL THEN
    SET err = 'Invalid date';
  ELSEIF r = '' THEN
    SET err = 'Please Enter Reason';
  ELSEIF p_kind = 'H' AND NOT EXISTS (SELECT 1 FROM hours_coff WHERE hrscd = h) THEN
    SET err = 'Please select the hours';
  ELSEIF p_kind = 'H' AND NOT EXISTS (SELECT 1 FROM period_coff WHERE prcd = pr) THEN
    SET err = 'Please select the period';
  ELSEIF a = u OR NOT EXISTS (SELECT 1 FROM approver WHERE emp_id = a AND typ = 'CO') THEN
    SET err = 'Please select a valid approver';
  ELSEIF c <= w THEN
    SET err = 'The CompOff day must come after the worked on day';
  ELSEIF NOT EXISTS (SELECT 1 FROM punch WHERE emp_id = u AND punch_dt = w) THEN
    SET err = CONCAT('No punches on ', hm_dt(w), ', the worked on day must hold punches');
  ELSEIF dup IS NOT NULL THEN
    SET err = CONCAT('CompOff for ', hm_dt(w), ' is already raised (', dup, ')');
  END IF;

  IF err = '' THEN
    SET v_no = hm_next_no(CASE WHEN p_kind = 'H' THEN 'CH' ELSE 'CO' END);
    INSERT INTO compoff_req (leave_no, kind, emp_id, requested_on, worked_on, compoff_on, hrscd, prcd,
                             leave_reason, leave_status, frwd_to_id, frwd_on)
    VALUES (v_no, p_kind, u, NOW(), w, c, h, pr, r, 'R', a, NOW());
  END IF;

  SELECT 'YES' AS HIT;
  SELECT cmm AS CMM, CASE WHEN cmm = 'OK' THEN '' ELSE err END AS REM;
  IF err = '' THEN
    SELECT 'OK' AS START;
    SELECT 'OK' AS REM, CONCAT('Raised ', v_no) AS COMM;
    SELECT v_no AS LEAVE_NO;
  ELSE
    SELECT 'ERR' AS START;
    SELECT 'ERR' AS REM, err AS COMM;
  END IF;
END //

-- Apply by day (K): user, worked-on DT1, reason, comp-off DT1, approver.
CREATE OR REPLACE PROCEDURE HMAPP_SP_LEAVE_COMPOFF_A_00(IN p_usr VARCHAR(50), IN p_worked VARCHAR(50),
    IN p_reason VARCHAR(500), IN p_compoff VARCHAR(50), IN p_appr VARCHAR(50))
BEGIN
  CALL hm_co_apply('D', p_usr, p_worked, '', p_reason, p_compoff, '', p_appr);
END //

-- Apply in hours (K1): user, worked-on DT1, hours code, reason, comp-off DT1, period, approver.
CREATE OR REPLACE PROCEDURE HMAPP_SP_LEAVE_HRSCOMPOFF_A_00(IN p_usr VARCHAR(50), IN p_worked VARCHAR(50),
    IN p_hrscd VARCHAR(50), IN p_reason VARCHAR(500), IN p_compoff VARCHAR(50), IN p_prcd VARCHAR(50),
    IN p_appr VARCHAR(50))
BEGIN
  CALL hm_co_apply('H', p_usr, p_worked, p_hrscd, p_reason, p_compoff, p_prcd, p_appr);
END //

-- Lists: START 'Y'; the C19 rows (and punches) of kind p_kind, either the user's own (p_own 'Y')
-- or the open ones forwarded to the user; time.
CREATE OR REPLACE PROCEDURE hm_co_view(IN p_kind CHAR(1), IN p_own CHAR(1), IN p_usr VARCHAR(50))
BEGIN
  DECLARE u VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  SELECT 'Y' AS START;
  SELECT v.* FROM v_compoff_c19 v
   WHERE v.kind = p_kind
     AND CASE WHEN p_own = 'Y' THEN v.emp_id = u
              ELSE v.frwd_to_id = u AND v.leave_status IN ('R', 'H', 'F') END
   ORDER BY v.requested_on DESC;
  SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW;
END //

CREATE OR REPLACE PROCEDURE HMAPP_SP_COMPOFF_VIEW_A_0(IN p_usr VARCHAR(50))
BEGIN
  CALL hm_co_view('D', 'N', p_usr);
END //

CREATE OR REPLACE PROCEDURE HMAPP_SP_COMPOFF_VIEW_B_0(IN p_usr VARCHAR(50))
BEGIN
  CALL hm_co_view('D', 'Y', p_usr);
END //

CREATE OR REPLACE PROCEDURE HMAPP_SP_COMPOFFHRS_VIEW_A_0(IN p_usr VARCHAR(50))
BEGIN
  CALL hm_co_view('H', 'N', p_usr);
END //

CREATE OR REPLACE PROCEDURE HMAPP_SP_COMPOFFHRS_VIEW_B_0(IN p_usr VARCHAR(50))
BEGIN
  CALL hm_co_view('H', 'Y', p_usr);
END //

-- Decision A / H / D on an open request of kind p_kind. Sets: CMM/REM ('ERR' when the user is
-- not the one it is forwarded to, it is no longer open, or the decision is unknown); START 'Y'
-- stored, 'N' refused or unknown number (CMM 'OK' and START 'N' = no such number).
CREATE OR REPLACE PROCEDURE hm_co_decide(IN p_kind CHAR(1), IN p_usr VARCHAR(50), IN p_leave_no VARCHAR(50),
    IN p_comment VARCHAR(500), IN p_stat VARCHAR(5))
BEGIN
  DECLARE u VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  DECLARE n VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_leave_no, '')));
  DECLARE s VARCHAR(5) DEFAULT UPPER(TRIM(IFNULL(p_stat, '')));
  DECLARE fwd VARCHAR(20) DEFAULT NULL;
  DECLARE st CHAR(1) DEFAULT NULL;

  SELECT frwd_to_id, leave_status INTO fwd, st FROM compoff_req WHERE leave_no = n AND kind = p_kind;

  IF st IS NULL THEN
    SELECT 'OK' AS CMM, '' AS REM;
    SELECT 'N' AS START;
  ELSEIF fwd <> u OR st NOT IN ('R', 'H', 'F') OR s NOT IN ('A', 'H', 'D') THEN
    SELECT 'ERR' AS CMM, 'You are not authorised' AS REM;
    SELECT 'N' AS START;
  ELSE
    UPDATE compoff_req
       SET leave_status = s, apprd_01_by = u, apprd_01_on = NOW(), apprd_01_status = s,
           apprd_01_comments = LEFT(TRIM(REPLACE(IFNULL(p_comment, ''), '''', '')), 200)
     WHERE leave_no = n;
    SELECT 'OK' AS CMM, '' AS REM;
    SELECT 'Y' AS START;
  END IF;
END //

CREATE OR REPLACE PROCEDURE HMAPP_SP_LEAVE_COMPOFF_D_00(IN p_usr VARCHAR(50), IN p_leave_no VARCHAR(50),
    IN p_comment VARCHAR(500), IN p_stat VARCHAR(5))
BEGIN
  CALL hm_co_decide('D', p_usr, p_leave_no, p_comment, p_stat);
END //

CREATE OR REPLACE PROCEDURE HMAPP_SP_LEAVE_HRSCOMPOFF_D_00(IN p_usr VARCHAR(50), IN p_leave_no VARCHAR(50),
    IN p_comment VARCHAR(500), IN p_stat VARCHAR(5))
BEGIN
  CALL hm_co_decide('H', p_usr, p_leave_no, p_comment, p_stat);
END //

DELIMITER ;
