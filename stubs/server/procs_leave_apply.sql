-- Stand-in HR server procedures for the leave form (HMA_F_Activity) and its review
-- (HMA_F1_Activity): HMAPP_SP_LEAVE_APPLY_A_00 (masters) and HMAPP_SP_LEAVE_APPLY_C_00 (CALC
-- checks an application, CONFIRM checks it again and stores it). Loaded by stubs/server/start.

-- A sick leave needs a document: leave_type.doc_reqd 'Y' asks for
-- one when the leave is longer than a day.
UPDATE leave_type SET doc_reqd = 'Y' WHERE lv_cd = 'SL';

DELIMITER //

-- Masters of the form: START 'Y', the user's balances (CL, SL, AL, LWP; one row), the leave
-- types, the day parts and the time row.
CREATE OR REPLACE PROCEDURE HMAPP_SP_LEAVE_APPLY_A_00(IN p_usr VARCHAR(50))
BEGIN
  DECLARE v_usr VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));

  SELECT 'Y' AS START;
  SELECT IFNULL(b.cl, '0') AS CL, IFNULL(b.sl, '0') AS SL, IFNULL(b.al, '0') AS AL,
         IFNULL(b.lwp, '0') AS LWP
    FROM (SELECT 1 AS one) d LEFT JOIN v_leave_bal b ON b.emp_id = v_usr;
  SELECT lv_cd AS LV_SHRT_NM, lv_name AS `LEAVE` FROM leave_type ORDER BY sort_order;
  SELECT day_cd AS DAY_CD, day_desc AS DAY_DESC, hm_num(day_val) AS DAY_NO
    FROM day_type ORDER BY sort_order;
  SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW;
END //

-- One application, checked against the employee, leave type, day parts, dates, balance and the
-- employee's other leaves (not rejected). Sets: HIT, CMM/REM, START ('OK' / 'NO'), REM/COMM
-- ('OK' / 'ERR' + reason); on OK also GRPHEAD/LTA_SHOW/DOC_REQD/CNTLEAVE, the balances after
-- this leave, the time row and MDNNO (a new document number when a document is needed, CALC
-- only). CONFIRM then adds START2, REM/COMM ('ERR' when a needed document is missing) and
-- LEAVE_NO of the leave stored, status R, forwarded to the employee's manager.
CREATE OR REPLACE PROCEDURE HMAPP_SP_LEAVE_APPLY_C_00(
    IN p_usr VARCHAR(50), IN p_type VARCHAR(10), IN p_from VARCHAR(30), IN p_from_day VARCHAR(10),
    IN p_to VARCHAR(30), IN p_to_day VARCHAR(10), IN p_reason VARCHAR(400), IN p_addr VARCHAR(400),
    IN p_contact VARCHAR(50), IN p_lta VARCHAR(5), IN p_lta_amt VARCHAR(30), IN p_file VARCHAR(200),
    IN p_mode VARCHAR(10))
BEGIN
  DECLARE v_usr VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  DECLARE v_type VARCHAR(10) DEFAULT UPPER(TRIM(IFNULL(p_type, '')));
  DECLARE v_from DATE DEFAULT STR_TO_DATE(LEFT(TRIM(IFNULL(p_from, '')), 10), '%Y-%m-%d');
  DECLARE v_to DATE DEFAULT STR_TO_DATE(LEFT(TRIM(IFNULL(p_to, '')), 10), '%Y-%m-%d');
  DECLARE v_fday VARCHAR(10) DEFAULT UPPER(TRIM(IFNULL(p_from_day, '')));
  DECLARE v_tday VARCHAR(10) DEFAULT UPPER(TRIM(IFNULL(p_to_day, '')));
  DECLARE v_reason VARCHAR(400) DEFAULT REPLACE(TRIM(IFNULL(p_reason, '')), '\'\'', '\'');
  DECLARE v_addr VARCHAR(400) DEFAULT REPLACE(TRIM(IFNULL(p_addr, '')), '\'\'', '\'');
  DECLARE v_contact VARCHAR(50) DEFAULT REPLACE(TRIM(IFNULL(p_contact, '')), '\'\'', '\'');
  DECLARE v_file VARCHAR(200) DEFAULT TRIM(IFNULL(p_file, ''));
  DECLARE v_confirm BOOLEAN DEFAULT UPPER(TRIM(IFNULL(p_mode, ''))) = 'CONFIRM';
  DECLARE v_name, v_rpt, v_lvname VARCHAR(60) DEFAULT NULL;
  DECLARE v_lta_show, v_doc_flag CHAR(1) DEFAULT 'N';
  DECLARE v_appr2, v_fval, v_tval, v_days, v_bal DECIMAL(6,2) DEFAULT NULL;
  DECLARE v_clash, v_no, v_mdn, v_frwd VARCHAR(20) DEFAULT '';
  DECLARE v_cl, v_sl, v_al, v_lwp VARCHAR(20) DEFAULT '0';
  DECLARE v_err, v_err2 VARCHAR(200) DEFAULT '';
  DECLARE v_grp, v_doc CHAR(1) DEFAULT 'N';

  SELECT emp_name, rpt_to INTO v_name, v_rpt FROM emp_mast WHERE emp_id = v_usr AND active = 'Y';
  SELECT lv_name, lta_show, doc_reqd, appr2_days INTO v_lvname, v_lta_show, v_doc_flag, v_appr2
    FROM leave_type WHERE lv_cd = v_type;
  SELECT day_val INTO v_fval FROM day_type WHERE day_cd = v_fday;
  SELECT day_val INTO v_tval FROM day_type WHERE day_cd = v_tday;
  SET v_days = IF(v_from = v_to, v_fval, v_fval + v_tval + DATEDIFF(v_to, v_from) - 1);
  SELECT IFNULL(MAX(bal), 0) INTO v_bal FROM v_leave_avail WHERE emp_id = v_usr AND lv_cd = v_type;
  SELECT IFNULL(MIN(leave_no), '') INTO v_clash FROM leave_req
   WHERE emp_id = v_usr AND leave_status <> 'D' AND leave_from <= v_to AND leave_to >= v_from;

  IF v_name IS NULL THEN
    SET v_err = 'Invalid User Code';
  ELSEIF v_lvname IS NULL THEN
    SET v_err = 'Please select a valid leave type';
  ELSEIF v_from IS NULL OR v_to IS NULL THEN
    SET v_err = 'Please select valid dates';
  ELSEIF v_fval IS NULL OR v_tval IS NULL THEN
    SET v_err = 'Please select a valid day part';
  ELSEIF v_to < v_from THEN
    SET v_err = 'The To date is before the From date';
  ELSEIF v_from = v_to AND v_fday <> v_tday THEN
    SET v_err = 'A leave of one day has one day part';
  ELSEIF v_from < v_to AND v_fday NOT IN ('F', 'SH', '4Q') THEN
    SET v_err = 'The first day can only be a Full Day, Second Half or Last Quarter';
  ELSEIF v_from < v_to AND v_tday NOT IN ('F', 'FH', '1Q') THEN
    SET v_err = 'The last day can only be a Full Day, First Half or First Quarter';
  ELSEIF v_reason = '' THEN
    SET v_err = 'Please enter the reason';
  ELSEIF CHAR_LENGTH(v_contact) < 6 THEN
    SET v_err = 'Please enter a valid contact number';
  ELSEIF v_days > v_bal THEN
    SET v_err = CONCAT('Insufficient ', v_lvname, ' balance: ', hm_num(v_bal), ' day(s) available, ',
                       hm_num(v_days), ' day(s) applied');
  ELSEIF v_clash <> '' THEN
    SET v_err = CONCAT('Leave ', v_clash, ' already covers these dates');
  END IF;

  SELECT 'YES' AS HIT;
  SELECT 'OK' AS CMM, '' AS REM;

  IF v_err <> '' THEN
    SELECT 'NO' AS START;
    SELECT 'ERR' AS REM, v_err AS COMM;
  ELSE
    SET v_grp = IF(v_days > v_appr2, 'Y', 'N');
    SET v_doc = IF(v_doc_flag = 'Y' AND v_days > 1, 'Y', 'N');
    SELECT hm_num(SUM(IF(lv_cd = 'CL', bal - IF(lv_cd = v_type, v_days, 0), 0))),
           hm_num(SUM(IF(lv_cd = 'SL', bal - IF(lv_cd = v_type, v_days, 0), 0))),
           hm_num(SUM(IF(lv_cd = 'AL', bal - IF(lv_cd = v_type, v_days, 0), 0))),
           hm_num(SUM(IF(lv_cd = 'LWP', bal - IF(lv_cd = v_type, v_days, 0), 0)))
      INTO v_cl, v_sl, v_al, v_lwp
      FROM v_leave_avail WHERE emp_id = v_usr;

    IF NOT v_confirm AND v_doc = 'Y' THEN
      SET v_mdn = hm_next_no('MDN');
    ELSEIF v_confirm AND v_doc = 'Y' AND v_file = '' THEN
      SET v_err2 = 'Document required: upload an image or a PDF before you confirm';
    ELSEIF v_confirm THEN
      SET v_frwd = IF(v_rpt <> '', v_rpt,
                      IFNULL((SELECT emp_id FROM approver WHERE typ = 'L' AND emp_id <> v_usr
                               ORDER BY wt LIMIT 1), ''));
      SET v_no = hm_next_no('LV');
      INSERT INTO leave_req (leave_no, emp_id, requested_on, leave_nature, leave_from, from_day,
          leave_to, to_day, noofdays, leave_reason, leave_add, leave_mob, lta_yn, lta_amt,
          leave_file, leave_status, frwd_to_id, frwd_on, apprd_02_req)
      VALUES (v_no, v_usr, NOW(), v_type, v_from, v_fday, v_to, v_tday, v_days, LEFT(v_reason, 200),
          LEFT(v_addr, 200), LEFT(v_contact, 20),
          IF(v_lta_show = 'Y' AND UPPER(TRIM(IFNULL(p_lta, ''))) = 'Y', 'Y', 'N'),
          LEFT(IF(v_lta_show = 'Y' AND UPPER(TRIM(IFNULL(p_lta, ''))) = 'Y',
                  TRIM(IFNULL(p_lta_amt, '0')), '0'), 20),
          LEFT(v_file, 100), 'R', v_frwd, NOW(), v_grp);
    END IF;

    SELECT 'OK' AS START;
    SELECT 'OK' AS REM, '' AS COMM;
    SELECT v_grp AS GRPHEAD, v_lta_show AS LTA_SHOW, v_doc AS DOC_REQD, hm_num(v_days) AS CNTLEAVE;
    SELECT v_cl AS CL, v_sl AS SL, v_al AS AL, v_lwp AS LWP;
    SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW;
    SELECT v_mdn AS MDNNO;
    IF v_confirm THEN
      SELECT 'OK' AS START2;
      IF v_err2 <> '' THEN
        SELECT 'ERR' AS REM, v_err2 AS COMM;
      ELSE
        SELECT 'OK' AS REM, '' AS COMM;
        SELECT v_no AS LEAVE_NO;
      END IF;
    END IF;
  END IF;
END //

DELIMITER ;
