-- Stand-in HR server procedures for the leave lists and the decision on a leave:
-- HMAPP_SP_LEAVE_VIEW_C_0 (ServiceForLeave and I), _A_0 (H, pending my approval), _B_0 (G, own
-- leaves), _D_0 (GV, one employee's leaves) and HMAPP_SP_LEAVE_APPLY_H_00 (H1's decision).
-- Loaded by stubs/server/start after schema.sql and seed.sql. Answers come from v_leave_d37,
-- v_leave_bal, approver and emp_mast; the decision writes leave_req.
--
-- Who sees a leave: its applicant and everyone above the applicant on the reporting line
-- (hm_in_line of procs_profile.sql, which also shows D1's Leave button), and whoever the leave
-- is forwarded to or was decided by.

DELIMITER //

-- 'Y' when p_usr sees the leave p_leave_no: p_usr is in its applicant's line, or it is forwarded
-- to or was decided by p_usr.
CREATE OR REPLACE FUNCTION hm_lv_vis(p_usr VARCHAR(20), p_leave_no VARCHAR(20)) RETURNS CHAR(1)
  NOT DETERMINISTIC READS SQL DATA
  RETURN IFNULL((SELECT CASE WHEN p_usr <> '' AND p_usr IN (l.frwd_to_id, l.apprd_01_by, l.apprd_02_by)
                             THEN 'Y' ELSE hm_in_line(p_usr, l.emp_id) END
                   FROM leave_req l WHERE l.leave_no = p_leave_no), 'N') //

-- Background sync (ServiceForLeave) and I: R1 START 'Y' always; R2 D37 of the leaves the user
-- sees; R3 balances of their applicants and the user; R4 leave approvers but the user; R5 time.
CREATE OR REPLACE PROCEDURE HMAPP_SP_LEAVE_VIEW_C_0(IN p_usr VARCHAR(50))
BEGIN
  DECLARE u VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  SELECT 'Y' AS START;
  SELECT * FROM v_leave_d37 WHERE hm_lv_vis(u, leave_no) = 'Y' ORDER BY requested_on DESC;
  SELECT emp_id, cl, sl, al, lwp FROM v_leave_bal
   WHERE emp_id = u OR emp_id IN (SELECT emp_id FROM leave_req WHERE hm_lv_vis(u, leave_no) = 'Y');
  SELECT a.emp_id, e.username AS emp_name, LPAD(a.wt, 3, '0') AS wt
    FROM approver a JOIN emp_mast e ON e.emp_id = a.emp_id
   WHERE a.typ = 'L' AND a.emp_id <> u ORDER BY a.wt;
  SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW;
END //

-- H: R1 START 'Y'; R2 D37 of the open leaves (R/H/F) forwarded to the user; R3 their applicants'
-- balances; R4 leave approvers but the user (H1's Forward list); R5 time.
CREATE OR REPLACE PROCEDURE HMAPP_SP_LEAVE_VIEW_A_0(IN p_usr VARCHAR(50))
BEGIN
  DECLARE u VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  SELECT 'Y' AS START;
  SELECT * FROM v_leave_d37 WHERE frwd_to_id = u AND leave_status IN ('R', 'H', 'F') ORDER BY requested_on DESC;
  SELECT emp_id, cl, sl, al, lwp FROM v_leave_bal
   WHERE emp_id IN (SELECT emp_id FROM leave_req WHERE frwd_to_id = u AND leave_status IN ('R', 'H', 'F'));
  SELECT a.emp_id, e.username AS emp_name, LPAD(a.wt, 3, '0') AS wt
    FROM approver a JOIN emp_mast e ON e.emp_id = a.emp_id
   WHERE a.typ = 'L' AND a.emp_id <> u ORDER BY a.wt;
  SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW;
END //

-- G: R1 START 'Y'; R2 D37 of the user's own leaves, every status; R3 the user's balance; R4 time.
CREATE OR REPLACE PROCEDURE HMAPP_SP_LEAVE_VIEW_B_0(IN p_usr VARCHAR(50))
BEGIN
  DECLARE u VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  SELECT 'Y' AS START;
  SELECT * FROM v_leave_d37 WHERE emp_id = u ORDER BY requested_on DESC;
  SELECT emp_id, cl, sl, al, lwp FROM v_leave_bal WHERE emp_id = u;
  SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW;
END //

-- GV: R1 START 'N' (nothing more) when the user may not see p_emp, else 'Y'; R2 D37 of p_emp's
-- leaves the user sees; R3 p_emp's balance; R4 TIME_LOAD, TIME_TO_SHOW, EMP_ID = p_emp.
CREATE OR REPLACE PROCEDURE HMAPP_SP_LEAVE_VIEW_D_0(IN p_emp VARCHAR(50), IN p_usr VARCHAR(50))
BEGIN
  DECLARE u VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  DECLARE emp VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_emp, '')));
  IF NOT EXISTS (SELECT 1 FROM emp_mast WHERE emp_id = emp)
     OR (hm_in_line(u, emp) = 'N'
         AND NOT EXISTS (SELECT 1 FROM leave_req WHERE emp_id = emp AND hm_lv_vis(u, leave_no) = 'Y')) THEN
    SELECT 'N' AS START;
  ELSE
    SELECT 'Y' AS START;
    SELECT * FROM v_leave_d37 WHERE emp_id = emp AND hm_lv_vis(u, leave_no) = 'Y' ORDER BY requested_on DESC;
    SELECT emp_id, cl, sl, al, lwp FROM v_leave_bal WHERE emp_id = emp;
    SELECT hm_time_load() AS TIME_LOAD, hm_time_show() AS TIME_TO_SHOW, emp AS EMP_ID;
  END IF;
END //

-- H1's decision: p_stat F forward (to the leave approver p_frwd), A approve, D reject, H hold,
-- with p_comment. R1 CMM, REM: 'OK' unless the leave is forwarded to someone else than the user
-- ('NA', not authorised). R2 START: 'Y' saved; 'N' when the leave is unknown, already decided,
-- or the decision or forward target is not valid. Only 'Y' changes the leave. A decision goes in
-- the first approval slot while that is empty or the user's, else in the second. A rejected
-- leave gives its days back, as v_leave_avail counts every leave but the rejected ones.
CREATE OR REPLACE PROCEDURE HMAPP_SP_LEAVE_APPLY_H_00(IN p_usr VARCHAR(50), IN p_leave_no VARCHAR(50),
    IN p_stat VARCHAR(10), IN p_comment VARCHAR(500), IN p_frwd VARCHAR(50))
BEGIN
  DECLARE u VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_usr, '')));
  DECLARE lv VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_leave_no, '')));
  DECLARE st VARCHAR(10) DEFAULT UPPER(TRIM(IFNULL(p_stat, '')));
  DECLARE cm VARCHAR(200) DEFAULT LEFT(TRIM(REPLACE(IFNULL(p_comment, ''), '''', '')), 200);
  DECLARE fw VARCHAR(50) DEFAULT UPPER(TRIM(IFNULL(p_frwd, '')));
  DECLARE v_to, v_emp, v_by1 VARCHAR(20) DEFAULT NULL;
  DECLARE v_status CHAR(1) DEFAULT '';

  SELECT frwd_to_id, emp_id, apprd_01_by, leave_status INTO v_to, v_emp, v_by1, v_status
    FROM leave_req WHERE leave_no = lv;

  IF v_to IS NOT NULL AND v_to <> u THEN
    SELECT 'NA' AS CMM, 'You are not Authorised.' AS REM;
    SELECT 'N' AS START;
  ELSE
    SELECT 'OK' AS CMM, '' AS REM;
    IF v_to IS NULL OR v_status NOT IN ('R', 'H', 'F') OR st NOT IN ('F', 'A', 'D', 'H')
       OR (st = 'F' AND (fw IN (u, v_emp)
                         OR NOT EXISTS (SELECT 1 FROM approver WHERE emp_id = fw AND typ = 'L'))) THEN
      SELECT 'N' AS START;
    ELSE
      IF v_by1 IN ('', u) THEN
        UPDATE leave_req SET apprd_01_by = u, apprd_01_on = NOW(), apprd_01_comments = cm,
               apprd_01_status = IF(st = 'F', 'A', st) WHERE leave_no = lv;
      ELSE
        UPDATE leave_req SET apprd_02_by = u, apprd_02_on = NOW(), apprd_02_comments = cm,
               apprd_02_status = IF(st = 'F', 'A', st) WHERE leave_no = lv;
      END IF;
      IF st = 'F' THEN
        UPDATE leave_req SET leave_status = 'F', frwd_to_id = fw, frwd_on = NOW(), apprd_02_req = 'Y'
         WHERE leave_no = lv;
      ELSE
        UPDATE leave_req SET leave_status = st WHERE leave_no = lv;
      END IF;
      SELECT 'Y' AS START;
    END IF;
  END IF;
END //

DELIMITER ;
