-- Stand-in HR server procedures for the profiles (D, D1), the employee search (E, MA) and the
-- hierarchy (N, N1): HMAPP_SP_MYPROFILE_A_1, HMAPP_SP_VIEW_PROFILE_B_1,
-- HMAPP_SP_DWNLD_SEARCH_MASTER_0 and HMAPP_SP_DWNLD_SEARCH_MASTER_1. Loaded by stubs/server/start.
--
-- Shared with HMAPP_SP_AIDE_SHOWDATA_1 (same local tables profile / profile_btn):
--   v_profile            the profile rows of every employee (emp_id, sl_no, hdr, dtl);
--   hm_in_line(usr, emp) 'Y' when usr is emp or a manager at any level above emp, else 'N'
--                        (SHOW_YN of the ATTENDANCE and LEAVE buttons).

-- Profile rows, sorted as text by sl_no. C (mobile) and E (office phone) are the rows the
-- profile screen dials; rows without a value are left out.
CREATE OR REPLACE VIEW v_profile AS
SELECT e.emp_id, 'A' AS sl_no, 'Name' AS hdr, CONCAT(e.emp_name, ' (', e.emp_id, ')') AS dtl FROM emp_mast e
UNION ALL SELECT e.emp_id, 'B', 'Designation', e.desg FROM emp_mast e
UNION ALL SELECT e.emp_id, 'C', 'Mobile', e.mobile FROM emp_mast e WHERE e.mobile <> ''
UNION ALL SELECT e.emp_id, 'D', 'Email', e.email FROM emp_mast e WHERE e.email <> ''
UNION ALL SELECT e.emp_id, 'E', 'Office Phone', e.alt_phone FROM emp_mast e WHERE e.alt_phone <> ''
UNION ALL SELECT e.emp_id, 'F', 'Work Area', CONCAT(d.dep_name, '<br/>', l.loc_name)
  FROM emp_mast e JOIN dep_mast d ON d.dep_id = e.dep_id JOIN loc_mast l ON l.loc_id = e.loc_id
UNION ALL SELECT e.emp_id, 'G', 'Reports To', CONCAT(m.emp_name, ' (', m.emp_id, ')')
  FROM emp_mast e JOIN emp_mast m ON m.emp_id = e.rpt_to
UNION ALL SELECT e.emp_id, 'H', 'Shift', CONCAT(s.shift_name, ' ', TIME_FORMAT(s.start_tm, '%H:%i'), ' - ',
                                                 TIME_FORMAT(s.end_tm, '%H:%i'))
  FROM emp_mast e JOIN shift_mast s ON s.shift_cd = e.shift_cd
UNION ALL SELECT e.emp_id, 'I', 'Date of Joining', hm_dt(e.doj) FROM emp_mast e;

DELIMITER //

-- 'Y' when p_usr is p_emp or stands above p_emp in its reporting line (rpt_to, any level).
CREATE OR REPLACE FUNCTION hm_in_line(p_usr VARCHAR(50), p_emp VARCHAR(50)) RETURNS CHAR(1)
  NOT DETERMINISTIC READS SQL DATA
BEGIN
  DECLARE v_cur VARCHAR(20) DEFAULT UPPER(TRIM(IFNULL(p_emp, '')));
  DECLARE v_n INT DEFAULT 0;
  IF UPPER(TRIM(IFNULL(p_usr, ''))) = '' THEN
    RETURN 'N';
  END IF;
  WHILE v_cur <> '' AND v_n < 50 DO
    IF v_cur = UPPER(TRIM(p_usr)) THEN
      RETURN 'Y';
    END IF;
    SET v_cur = IFNULL((SELECT rpt_to FROM emp_mast WHERE emp_id = v_cur), '');
    SET v_n = v_n + 1;
  END WHILE;
  RETURN 'N';
END //

-- My profile: BEANS, HMA ('NO' for an unknown user or a changed password, which logs out), START,
-- the profile rows with the monthly pay, the user row (USER10) and the time row.
CREATE OR REPLACE PROCEDURE HMAPP_SP_MYPROFILE_A_1(IN p_usr VARCHAR(50), IN p_pwd VARCHAR(50))
BEGIN
  DECLARE v_usr VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));

  SELECT 'YES' AS BEANS;
  IF NOT EXISTS (SELECT 1 FROM emp_mast WHERE emp_id = v_usr AND active = 'Y'
                    AND UPPER(passwrd) = UPPER(TRIM(IFNULL(p_pwd, '')))) THEN
    SELECT 'NO' AS HMA;
  ELSE
    SELECT 'YES' AS HMA;
    SELECT 'Y' AS START;
    SELECT p.sl_no AS SL_NO, p.hdr AS HDR, p.dtl AS DTL FROM v_profile p WHERE p.emp_id = v_usr
    UNION ALL
    SELECT 'J', 'Basic Pay (monthly)', CONCAT('Rs.', e.basic_pay) FROM emp_mast e WHERE e.emp_id = v_usr
    ORDER BY SL_NO;
    SELECT e.emp_typ AS EMP_TYP, e.usr_typ AS USR_TYP, v_usr AS USERID, e.username AS USERNAME,
           e.desg AS DESG, e.sal_desg AS SAL_DESG, IFNULL(d.dep_name, '') AS WORKAREA,
           e.loc_id AS HQ_TNCODE, IFNULL(l.loc_name, '') AS HQ_TNNAME, e.mobile AS MOB
      FROM emp_mast e
      LEFT JOIN dep_mast d ON d.dep_id = e.dep_id
      LEFT JOIN loc_mast l ON l.loc_id = e.loc_id
     WHERE e.emp_id = v_usr;
    SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW;
  END IF;
END //

-- Another employee's profile: START 'Y', the profile rows, the time row and the two button rows,
-- shown only to the employee and the managers above him. EMP_ID echoes p_emp.
CREATE OR REPLACE PROCEDURE HMAPP_SP_VIEW_PROFILE_B_1(IN p_emp VARCHAR(50), IN p_usr VARCHAR(50))
BEGIN
  DECLARE v_emp VARCHAR(50) DEFAULT IFNULL(p_emp, '');
  DECLARE v_show CHAR(1) DEFAULT hm_in_line(p_usr, p_emp);

  SELECT 'Y' AS START;
  SELECT p.sl_no AS SL_NO, p.hdr AS HDR, p.dtl AS DTL, v_emp AS EMP_ID
    FROM v_profile p WHERE p.emp_id = UPPER(TRIM(v_emp)) ORDER BY p.sl_no;
  SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW, v_emp AS EMP_ID;
  SELECT v_emp AS EMP_ID, v_show AS SHOW_YN, 'ATTENDANCE' AS BTN
  UNION ALL
  SELECT v_emp, v_show, 'LEAVE';
END //

-- Search masters: START, locations, departments, active employees.
CREATE OR REPLACE PROCEDURE HMAPP_SP_DWNLD_SEARCH_MASTER_0(IN p VARCHAR(50))
BEGIN
  SELECT 'Y' AS START;
  SELECT loc_id AS LOC_ID, loc_name AS LOC_NAME, CAST(sort_order AS CHAR) AS SORT_ORDER
    FROM loc_mast ORDER BY sort_order;
  SELECT dep_id AS DEP_ID, dep_name AS DEP_NAME, CAST(sort_order AS CHAR) AS SORT_ORDER
    FROM dep_mast ORDER BY sort_order;
  SELECT emp_id AS EMP_ID, emp_name AS EMP_NAME, loc_id AS LOC_ID, dep_id AS DEP_ID, desg AS DESG
    FROM emp_mast WHERE active = 'Y' ORDER BY emp_id;
END //

-- Hierarchy masters: the search masters, then who reports to whom and one grade per employee.
CREATE OR REPLACE PROCEDURE HMAPP_SP_DWNLD_SEARCH_MASTER_1(IN p VARCHAR(50))
BEGIN
  CALL HMAPP_SP_DWNLD_SEARCH_MASTER_0(p);
  SELECT e.emp_id AS EMP_ID, e.rpt_to AS RPT_TO
    FROM emp_mast e JOIN emp_mast m ON m.emp_id = e.rpt_to AND m.active = 'Y'
   WHERE e.active = 'Y' ORDER BY e.emp_id;
  SELECT emp_id AS EMP_ID, CAST(grade AS CHAR) AS GRADE FROM emp_mast WHERE active = 'Y' ORDER BY emp_id;
END //

DELIMITER ;
