-- Stand-in HR server procedures for the Aide Memoir (MB): HMAPP_SP_AIDE_SHOWDATA_1 (one
-- employee's profile and buttons, as HMAPP_SP_VIEW_PROFILE_B_1 gives them from v_profile and
-- hm_in_line of procs_profile.sql, with the comments and remarks the user may see on that
-- employee), HMAPP_SP_AIDE_ADDCOMMENT_0 and HMAPP_SP_AIDE_ADDREMARK_0 (store a comment or a
-- private remark in am_comment). Loaded by stubs/server/start.

-- The comments of am_comment as MB reads them (CMM10 and cmm_flag), once for every employee who
-- may see them (viewer): a private remark (R) only its writer; a comment (C) its writer, the
-- employee it is about and the writer of the comment it answers. idno orders them.
CREATE OR REPLACE VIEW v_am_seen AS
SELECT a.cmm_idno AS idno, CAST(a.cmm_idno AS CHAR) AS cmm_idno, hm_ts(a.cmm_dt) AS cmm_dt,
       a.cmm_byid, IFNULL(w.emp_name, '') AS cmm_bynm, a.cmm_forid, a.cmm_type, a.cmm_text,
       a.cmm_filename, a.cmm_link, CAST(a.cmm_baseidno AS CHAR) AS cmm_baseidno, a.cmm_flag,
       v.emp_id AS viewer
  FROM am_comment a
  JOIN emp_mast v ON v.emp_id = a.cmm_byid
       OR (a.cmm_flag = 'C' AND (v.emp_id = a.cmm_forid OR v.emp_id =
           (SELECT b.cmm_byid FROM am_comment b WHERE b.cmm_idno = a.cmm_baseidno)))
  LEFT JOIN emp_mast w ON w.emp_id = a.cmm_byid;

DELIMITER //

-- START 'Y', the profile rows (MB shows DTL as plain text, so a '<br/>' break becomes ', '),
-- the comments p_usr sees about p_emp, their flags, the time row and the two button rows.
-- EMP_ID echoes p_emp.
CREATE OR REPLACE PROCEDURE HMAPP_SP_AIDE_SHOWDATA_1(IN p_emp VARCHAR(50), IN p_usr VARCHAR(50))
BEGIN
  DECLARE v_emp VARCHAR(50) DEFAULT IFNULL(p_emp, '');
  DECLARE v_usr VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  DECLARE v_show CHAR(1) DEFAULT hm_in_line(p_usr, p_emp);

  SELECT 'Y' AS START;
  SELECT p.sl_no AS SL_NO, p.hdr AS HDR, REPLACE(p.dtl, '<br/>', ', ') AS DTL, v_emp AS EMP_ID
    FROM v_profile p WHERE p.emp_id = UPPER(TRIM(v_emp)) ORDER BY p.sl_no;
  SELECT cmm_idno, cmm_dt, cmm_byid, cmm_bynm, cmm_forid, cmm_type, cmm_text, cmm_filename,
         cmm_link, cmm_baseidno
    FROM v_am_seen WHERE cmm_forid = UPPER(TRIM(v_emp)) AND viewer = v_usr ORDER BY idno;
  SELECT cmm_idno, cmm_flag FROM v_am_seen
   WHERE cmm_forid = UPPER(TRIM(v_emp)) AND viewer = v_usr ORDER BY idno;
  SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW, v_emp AS EMP_ID;
  SELECT v_emp AS EMP_ID, v_show AS SHOW_YN, 'ATTENDANCE' AS BTN
  UNION ALL
  SELECT v_emp, v_show, 'LEAVE';
END //

-- Stores p_text (trimmed, the client's doubled quotes made single again) by p_usr about p_emp
-- with flag p_flag (C comment, R remark) and answers as MB's send and remark read it: HIT, CMM/REM,
-- START 'OK', the comments p_usr sees about p_emp, CIDNO (the new number), [for R the flags,]
-- the time row. An empty text or an unknown employee gets CMM 'ERR' with the reason in REM.
CREATE OR REPLACE PROCEDURE hm_aide_add(IN p_usr VARCHAR(50), IN p_emp VARCHAR(50),
    IN p_type VARCHAR(10), IN p_text VARCHAR(4000), IN p_file VARCHAR(200), IN p_link VARCHAR(200),
    IN p_base VARCHAR(20), IN p_flag CHAR(1))
BEGIN
  DECLARE v_usr VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  DECLARE v_emp VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_emp, '')));
  DECLARE v_text VARCHAR(4000) DEFAULT TRIM(REPLACE(IFNULL(p_text, ''), '''''', ''''));
  DECLARE v_err VARCHAR(100) DEFAULT '';
  DECLARE v_id INT;

  IF v_text = '' THEN
    SET v_err = 'Please Enter Comment';
  ELSEIF (SELECT COUNT(*) FROM emp_mast WHERE emp_id IN (v_usr, v_emp)) < IF(v_usr = v_emp, 1, 2) THEN
    SET v_err = 'Unknown Employee';
  END IF;

  SELECT 'YES' AS HIT;
  IF v_err <> '' THEN
    SELECT 'ERR' AS CMM, v_err AS REM;
  ELSE
    INSERT INTO am_comment (cmm_dt, cmm_byid, cmm_forid, cmm_type, cmm_text, cmm_filename, cmm_link,
                            cmm_baseidno, cmm_flag)
    VALUES (NOW(), v_usr, v_emp, IF(IFNULL(p_type, '') = '', 'T', p_type), LEFT(v_text, 1000),
            IFNULL(p_file, ''), IFNULL(p_link, ''), IF(p_base REGEXP '^[0-9]+$', p_base, 0), p_flag);
    SET v_id = LAST_INSERT_ID();
    SELECT 'OK' AS CMM, '' AS REM;
    SELECT 'OK' AS START;
    SELECT cmm_idno, cmm_dt, cmm_byid, cmm_bynm, cmm_forid, cmm_type, cmm_text, cmm_filename,
           cmm_link, cmm_baseidno
      FROM v_am_seen WHERE cmm_forid = v_emp AND viewer = v_usr ORDER BY idno;
    SELECT CAST(v_id AS CHAR) AS CIDNO;
    IF p_flag = 'R' THEN
      SELECT cmm_idno, cmm_flag FROM v_am_seen WHERE cmm_forid = v_emp AND viewer = v_usr ORDER BY idno;
    END IF;
    SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW, p_emp AS EMP_ID;
  END IF;
END //

-- Send on another employee's record (MB); the mail page follows on the client.
CREATE OR REPLACE PROCEDURE HMAPP_SP_AIDE_ADDCOMMENT_0(IN p_usr VARCHAR(50), IN p_emp VARCHAR(50),
    IN p_type VARCHAR(10), IN p_text VARCHAR(4000), IN p_file VARCHAR(200), IN p_link VARCHAR(200),
    IN p_base VARCHAR(20))
BEGIN
  CALL hm_aide_add(p_usr, p_emp, p_type, p_text, p_file, p_link, p_base, 'C');
END //

-- Remark (MB): the same 7 values and 'R'; stored as a private remark of p_usr.
CREATE OR REPLACE PROCEDURE HMAPP_SP_AIDE_ADDREMARK_0(IN p_usr VARCHAR(50), IN p_emp VARCHAR(50),
    IN p_type VARCHAR(10), IN p_text VARCHAR(4000), IN p_file VARCHAR(200), IN p_link VARCHAR(200),
    IN p_base VARCHAR(20), IN p_flag VARCHAR(5))
BEGIN
  CALL hm_aide_add(p_usr, p_emp, p_type, p_text, p_file, p_link, p_base, 'R');
END //

DELIMITER ;
