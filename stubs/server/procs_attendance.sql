-- Stand-in HR server procedures for attendance, holidays and the calendar: My attendance (L1)
-- and its background service (ServiceForMyAttendance), View attendance by date (L2), Holiday
-- list (L3), one employee over a date range (L4, which also feeds the J calendar).
-- HMAPP_SP_VIEW_ATTENDANCE_A, HMAPP_SP_VIEW_ATTENDANCE_B, HMAPP_SP_HOLIDAYLIST,
-- HMAPP_SP_VIEW_ATTENDANCE_D_1. Answers come from v_attn (punches, shifts, leave, holidays,
-- color_legend). Loaded by stubs/server/start after schema.sql and seed.sql.

-- Next year's holidays (the same days as this year's), so that the holiday list offers more
-- than one year. They lie ahead, outside the attendance window.
INSERT IGNORE INTO holiday (hol_dt, loc_id, hol_name)
SELECT hol_dt + INTERVAL 1 YEAR, loc_id, hol_name FROM holiday WHERE YEAR(hol_dt) = YEAR(CURDATE());

DELIMITER //

-- The user's own days (the last 60 and today), oldest first. Always START 'Y' (the service
-- waits for it) and exactly one time row; an unknown user gets no day rows.
CREATE OR REPLACE PROCEDURE HMAPP_SP_VIEW_ATTENDANCE_A(IN p_usr VARCHAR(50))
BEGIN
  DECLARE v_usr VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  SELECT 'Y' AS START;
  SELECT CAST(ROW_NUMBER() OVER (ORDER BY a.attn_dt) AS CHAR) AS SL, hm_dt(a.attn_dt) AS ATTN_DT,
         a.dy AS DY, v_usr AS EMP_ID, IFNULL(sm.shift_name, a.shift_cd) AS SHIFT, a.reg_in AS REG_IN,
         a.reg_out AS REG_OUT, a.tm_list AS TM_LIST, a.remarks AS REMARKS, a.color_mark AS COLOR_MARK
    FROM v_attn a LEFT JOIN shift_mast sm ON sm.shift_cd = a.shift_cd
   WHERE a.emp_id = v_usr
   ORDER BY a.attn_dt;
  SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW, v_usr AS EMP_ID;
END //

-- Everyone the user may see (the user and all who report to the user, directly or not) on
-- the week up to the asked date and on every day from there to today. SL_DT numbers the
-- dates 1, 2, ... from the oldest; SL numbers the rows.
CREATE OR REPLACE PROCEDURE HMAPP_SP_VIEW_ATTENDANCE_B(IN p_usr VARCHAR(50), IN p_date VARCHAR(30))
BEGIN
  DECLARE v_usr VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  DECLARE v_from DATE DEFAULT LEAST(IFNULL(STR_TO_DATE(TRIM(p_date), '%d %b %Y'), CURDATE()), CURDATE())
                              - INTERVAL 6 DAY;
  SELECT 'Y' AS START;
  WITH RECURSIVE team AS (
    SELECT emp_id FROM emp_mast WHERE emp_id = v_usr
    UNION
    SELECT e.emp_id FROM emp_mast e JOIN team t ON e.rpt_to = t.emp_id
  )
  SELECT CAST(ROW_NUMBER() OVER (ORDER BY a.attn_dt, e.emp_name) AS CHAR) AS SL,
         hm_dt(a.attn_dt) AS ATTN_DT, a.dy AS DY, a.emp_id AS EMP_ID,
         IFNULL(sm.shift_name, a.shift_cd) AS SHIFT, e.emp_name AS EMP_NAME, e.desg AS DESG,
         a.reg_in AS REG_IN, a.reg_out AS REG_OUT, a.tm_list AS TM_LIST, a.remarks AS REMARKS,
         a.color_mark AS COLOR_MARK, e.emp_typ AS EMP_TYP, e.loc_id AS LOCTN,
         CAST(DATEDIFF(a.attn_dt, v_from) + 1 AS CHAR) AS SL_DT
    FROM v_attn a
    JOIN team t ON t.emp_id = a.emp_id
    JOIN emp_mast e ON e.emp_id = a.emp_id
    LEFT JOIN shift_mast sm ON sm.shift_cd = a.shift_cd
   WHERE a.attn_dt >= v_from AND e.active = 'Y'
   ORDER BY a.attn_dt, e.emp_name;
  SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW, v_usr AS EMP_ID;
END //

-- Every location's holidays of every year; the default is the user's location (or the first
-- one) and this year (or the latest one).
CREATE OR REPLACE PROCEDURE HMAPP_SP_HOLIDAYLIST(IN p_usr VARCHAR(50))
BEGIN
  DECLARE v_loc VARCHAR(10) DEFAULT NULL;
  DECLARE v_yr VARCHAR(4) DEFAULT NULL;
  SELECT MIN(e.loc_id) INTO v_loc FROM emp_mast e
   WHERE e.emp_id = UPPER(TRIM(IFNULL(p_usr, ''))) AND EXISTS (SELECT 1 FROM holiday h WHERE h.loc_id = e.loc_id);
  IF v_loc IS NULL THEN
    SELECT MIN(loc_id) INTO v_loc FROM holiday;
  END IF;
  SELECT IFNULL(MAX(YEAR(hol_dt)), '') INTO v_yr FROM holiday WHERE YEAR(hol_dt) <= YEAR(CURDATE());
  IF v_yr = '' THEN
    SELECT IFNULL(MAX(YEAR(hol_dt)), '') INTO v_yr FROM holiday;
  END IF;

  SELECT 'Y' AS START;
  SELECT DATE_FORMAT(hol_dt, '%Y-%m-%d') AS DT, hm_dt(hol_dt) AS DT_SHOW, DAYNAME(hol_dt) AS DAY_SHOW,
         hol_name AS HDAY, loc_id AS LOC, CAST(YEAR(hol_dt) AS CHAR) AS YR
    FROM holiday ORDER BY hol_dt, loc_id;
  SELECT IFNULL(v_loc, '') AS LOC, v_yr AS YR;
  SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW;
END //

-- One employee's days from p_from to p_to (dates of 'YYYY-MM-DD ...' text), the range echoed
-- as 'dd-Mon-yyyy', and the calendar's two legends. START 'N' for an unknown employee.
CREATE OR REPLACE PROCEDURE HMAPP_SP_VIEW_ATTENDANCE_D_1(IN p_emp VARCHAR(50), IN p_from VARCHAR(30),
                                                         IN p_to VARCHAR(30))
BEGIN
  DECLARE v_emp VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_emp, '')));
  DECLARE v_from DATE DEFAULT IFNULL(DATE(LEFT(TRIM(p_from), 10)), CURDATE() - INTERVAL 6 DAY);
  DECLARE v_to DATE DEFAULT IFNULL(DATE(LEFT(TRIM(p_to), 10)), CURDATE());

  IF NOT EXISTS (SELECT 1 FROM emp_mast WHERE emp_id = v_emp) THEN
    SELECT 'N' AS START;
  ELSE
    SELECT 'Y' AS START;
    SELECT CAST(ROW_NUMBER() OVER (ORDER BY a.attn_dt) AS CHAR) AS SL, hm_dt(a.attn_dt) AS ATTN_DT,
           a.dy AS DY, v_emp AS EMP_ID, IFNULL(sm.shift_name, a.shift_cd) AS SHIFT,
           e.emp_name AS EMP_NAME, e.desg AS DESG, a.reg_in AS REG_IN, a.reg_out AS REG_OUT,
           a.tm_list AS TM_LIST, a.remarks AS REMARKS, a.color_mark AS COLOR_MARK
      FROM v_attn a
      JOIN emp_mast e ON e.emp_id = a.emp_id
      LEFT JOIN shift_mast sm ON sm.shift_cd = a.shift_cd
     WHERE a.emp_id = v_emp AND a.attn_dt BETWEEN v_from AND v_to
     ORDER BY a.attn_dt;
    SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW, v_emp AS EMP_ID,
           DATE_FORMAT(v_from, '%d-%b-%Y') AS FROM_DT, DATE_FORMAT(v_to, '%d-%b-%Y') AS TO_DT;
    SELECT sl_no, color, caption FROM color_legend WHERE legend = 1 ORDER BY sl_no;
    SELECT sl_no, color, caption FROM color_legend WHERE legend = 2 ORDER BY sl_no;
  END IF;
END //

DELIMITER ;
