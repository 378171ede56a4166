-- Stand-in HR server procedures for login (B) and the Home punch panel (C):
-- HMAPP_SP_LOGIN_A_0 and HMAPP_SP_VIEW_ATTENDANCE_C. Loaded by stubs/server/start.

DELIMITER //

-- Login. R1 is a dummy set (the client skips it unread), R2 START ('GO' / 'STOP'),
-- R3 ERRCD/ERRDESC ('N' / 'Y' + message shown on the password field); on GO also
-- R4 TIME_LOAD/TIME_TO_SHOW and R5 the user row (USER10).
CREATE OR REPLACE PROCEDURE HMAPP_SP_LOGIN_A_0(IN p_usr VARCHAR(50), IN p_pwd VARCHAR(50))
BEGIN
  DECLARE v_pwd VARCHAR(30) DEFAULT NULL;
  DECLARE v_active CHAR(1) DEFAULT NULL;
  DECLARE v_err VARCHAR(100) DEFAULT '';

  SELECT passwrd, active INTO v_pwd, v_active
    FROM emp_mast WHERE emp_id = UPPER(TRIM(IFNULL(p_usr, ''))) LIMIT 1;

  IF v_pwd IS NULL THEN
    SET v_err = 'Invalid User Code';
  ELSEIF v_active <> 'Y' THEN
    SET v_err = 'User is not active';
  ELSEIF UPPER(v_pwd) <> UPPER(TRIM(IFNULL(p_pwd, ''))) THEN
    SET v_err = 'Invalid Password';
  END IF;

  SELECT 'HMAPP' AS HDR;

  IF v_err <> '' THEN
    SELECT 'STOP' AS START;
    SELECT 'Y' AS ERRCD, v_err AS ERRDESC;
  ELSE
    SELECT 'GO' AS START;
    SELECT 'N' AS ERRCD, '' AS ERRDESC;
    SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW;
    SELECT e.emp_typ AS EMP_TYP, e.usr_typ AS USR_TYP, p_usr AS USERID, e.username AS USERNAME,
           e.desg AS DESG, e.sal_desg AS SAL_DESG, IFNULL(d.dep_name, '') AS WORKAREA,
           e.loc_id AS HQ_TNCODE, IFNULL(l.loc_name, '') AS HQ_TNNAME, e.mobile AS MOB
      FROM emp_mast e
      LEFT JOIN dep_mast d ON d.dep_id = e.dep_id
      LEFT JOIN loc_mast l ON l.loc_id = e.loc_id
     WHERE e.emp_id = UPPER(TRIM(p_usr));
  END IF;
END //

-- Home punch panel: R1 START 'Y'; R2 today (SL 1) and yesterday (SL 2) with their punches,
-- or the day's remark (e.g. Weekly Off) when there are none. An unknown user gets 0 rows.
CREATE OR REPLACE PROCEDURE HMAPP_SP_VIEW_ATTENDANCE_C(IN p_usr VARCHAR(50))
BEGIN
  SELECT 'Y' AS START;
  SELECT CAST(ROW_NUMBER() OVER (ORDER BY a.attn_dt DESC) AS CHAR) AS SL,
         hm_dt(a.attn_dt) AS ATTN_DT, a.dy AS DY,
         CASE WHEN a.tm_list = '' THEN a.remarks ELSE a.tm_list END AS TM_LIST
    FROM v_attn a
   WHERE a.emp_id = UPPER(TRIM(IFNULL(p_usr, ''))) AND a.attn_dt >= CURDATE() - INTERVAL 1 DAY
   ORDER BY a.attn_dt DESC;
END //

DELIMITER ;
