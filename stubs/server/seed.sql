-- Stand-in HR server seed data: a small organisation for every job of the app. Loaded by
-- stubs/server/start after schema.sql. Dates are computed from the current date at load time.
--
-- Seed users (user code / password as typed; the app upper-cases both):
-- code  password  name (= USERNAME)  role                                   usr_typ  emp_typ     loc  dep
-- E001  PASS1     Ravi Kumar         Managing Director, top manager,        SA       Management  HO   ADM
--                                    gets forwarded leaves (LV00003, LV00006, CO00006)
-- E002  PASS2     Priya Sharma       HR Manager, approver (leave and CO);   LA       Management  HO   ADM
--                                    frwd_to of LV00001 (R), LV00002 (H), CO00001 (R), CO00002 (H)
-- E003  PASS3     Anil Mehta         Operations Manager, approver (leave    LA       Management  M    OPS
--                                    and CO); frwd_to of LV00007, CO00005, CH00001, CH00004
-- E004  PASS4     Sunita Rao         HR Executive, plain employee           U        Staff       HO   ADM
-- E005  PASS5     Vijay Patil        Shift Supervisor, plain employee       U        Worker      M    OPS
-- E006  PASS6     Meena Iyer         Machine Operator, plain employee       U        Worker      M    OPS
-- E007  PASS7     Rahul Desai        Accounts Assistant, non-approver       PNA      Staff       HO   ADM
-- Reporting line: E001 <- E002 <- (E004, E007); E001 <- E003 <- (E005, E006).
-- Worker (E005, E006) is the only emp_typ that sees the CompOff (Hrs) Apply tile.
-- Leave approvers (typ L): E001, E002, E003. Comp-off approvers (typ CO): E002, E003, E001.

SET @today = CURDATE();
-- Sundays one to six weeks back (always 7..48 days ago).
SET @sun1 = @today - INTERVAL (DAYOFWEEK(@today) - 1 + 7) DAY;
SET @sun2 = @sun1 - INTERVAL 7 DAY;
SET @sun3 = @sun1 - INTERVAL 14 DAY;
SET @sun4 = @sun1 - INTERVAL 21 DAY;
SET @sun5 = @sun1 - INTERVAL 28 DAY;
SET @yr = YEAR(@today);

INSERT INTO loc_mast VALUES ('HO', 'Head Office', 1), ('M', 'Mahim', 2);
INSERT INTO dep_mast VALUES ('ADM', 'Administration', 1), ('OPS', 'Operations', 2);
INSERT INTO shift_mast VALUES ('G', 'General', '09:30', '18:00', 10), ('A', 'Morning', '07:00', '15:30', 10);

INSERT INTO emp_mast (emp_id, emp_name, username, passwrd, usr_typ, emp_typ, desg, sal_desg, loc_id,
                      dep_id, shift_cd, grade, rpt_to, mobile, alt_phone, email, dob, doj, basic_pay) VALUES
('E001', 'Ravi Kumar',   'Ravi Kumar',   'PASS1', 'SA',  'Management', 'Managing Director',  'Director',        'HO', 'ADM', 'G', 10, '',     '9820000001', '02224000001', 'ravi.kumar@hr.example',   '1968-04-12', '2001-06-01', 250000),
('E002', 'Priya Sharma', 'Priya Sharma', 'PASS2', 'LA',  'Management', 'HR Manager',         'Manager',         'HO', 'ADM', 'G', 8,  'E001', '9820000002', '02224000002', 'priya.sharma@hr.example', '1979-09-23', '2008-03-17', 120000),
('E003', 'Anil Mehta',   'Anil Mehta',   'PASS3', 'LA',  'Management', 'Operations Manager', 'Manager',         'M',  'OPS', 'G', 8,  'E001', '9820000003', '02224000003', 'anil.mehta@hr.example',   '1976-01-30', '2005-11-02', 115000),
('E004', 'Sunita Rao',   'Sunita Rao',   'PASS4', 'U',   'Staff',      'HR Executive',       'Executive',       'HO', 'ADM', 'G', 5,  'E002', '9820000004', '',            'sunita.rao@hr.example',   '1990-07-05', '2015-08-10', 55000),
('E005', 'Vijay Patil',  'Vijay Patil',  'PASS5', 'U',   'Worker',     'Shift Supervisor',   'Supervisor',      'M',  'OPS', 'A', 4,  'E003', '9820000005', '',            'vijay.patil@hr.example',  '1985-12-14', '2010-01-04', 42000),
('E006', 'Meena Iyer',   'Meena Iyer',   'PASS6', 'U',   'Worker',     'Machine Operator',   'Operator',        'M',  'OPS', 'A', 2,  'E003', '9820000006', '',            'meena.iyer@hr.example',   '1994-03-08', '2018-05-21', 28000),
('E007', 'Rahul Desai',  'Rahul Desai',  'PASS7', 'PNA', 'Staff',      'Accounts Assistant', 'Assistant',       'HO', 'ADM', 'G', 3,  'E002', '9820000007', '',            'rahul.desai@hr.example',  '1996-10-19', '2021-02-01', 32000);

INSERT INTO approver VALUES ('E001', 'L', 1), ('E002', 'L', 2), ('E003', 'L', 3),
                            ('E002', 'CO', 1), ('E003', 'CO', 2), ('E001', 'CO', 3);

INSERT INTO color_legend VALUES
('P',  1, '01', '#2E7D32', 'Present'),
('A',  1, '02', '#C62828', 'Absent'),
('LV', 1, '03', '#1565C0', 'Leave'),
('HL', 1, '04', '#6A1B9A', 'Holiday'),
('WO', 1, '05', '#757575', 'Weekly Off'),
('CO', 1, '06', '#00838F', 'Comp Off'),
('LT', 2, '01', '#EF6C00', 'Late Coming'),
('MP', 2, '02', '#F9A825', 'Missed Punch'),
('OW', 2, '03', '#AD1457', 'Worked on Off Day');

INSERT IGNORE INTO holiday (hol_dt, loc_id, hol_name)
SELECT MAKEDATE(@yr, 1) + INTERVAL d.m MONTH + INTERVAL d.dd DAY, l.loc_id, d.nm
  FROM (SELECT 0 m, 0 dd, 'New Year' nm, '' only_loc UNION ALL
        SELECT 0, 25, 'Republic Day', '' UNION ALL
        SELECT 4, 0, 'Maharashtra Day', 'M' UNION ALL
        SELECT 7, 14, 'Independence Day', '' UNION ALL
        SELECT 9, 1, 'Gandhi Jayanti', '' UNION ALL
        SELECT 10, 0, 'Diwali', '' UNION ALL
        SELECT 11, 24, 'Christmas', 'HO') d
  JOIN loc_mast l ON d.only_loc IN ('', l.loc_id);
-- A holiday in the attendance window (a Thursday four weeks back), at both locations.
INSERT IGNORE INTO holiday SELECT @sun4 + INTERVAL 4 DAY, loc_id, 'Foundation Day' FROM loc_mast;

INSERT INTO leave_type VALUES ('CL', 'Casual Leave', 1, 'N', 'N', 99), ('SL', 'Sick Leave', 2, 'N', 'N', 99),
                              ('AL', 'Privilege Leave', 3, 'Y', 'N', 3), ('LWP', 'Leave Without Pay', 4, 'N', 'N', 0);
INSERT INTO day_type VALUES ('F', 'Full Day', 1, 1), ('FH', 'First Half', 0.5, 2), ('SH', 'Second Half', 0.5, 3),
                            ('1Q', 'First Quarter', 0.25, 4), ('4Q', 'Last Quarter', 0.25, 5);

INSERT INTO leave_alloc SELECT e.emp_id, t.lv_cd,
       CASE t.lv_cd WHEN 'CL' THEN 8 WHEN 'SL' THEN 7 WHEN 'AL' THEN 21 ELSE 30 END
  FROM emp_mast e JOIN leave_type t;

-- Leaves in every status. Open ones (R/H/F) lie ahead; decided ones in the attendance window.
INSERT INTO leave_req (leave_no, emp_id, requested_on, leave_nature, leave_from, from_day, leave_to, to_day,
    noofdays, leave_reason, leave_add, leave_mob, leave_file, leave_status, frwd_to_id, frwd_on,
    apprd_01_by, apprd_01_on, apprd_01_comments, apprd_01_status, apprd_02_req) VALUES
('LV00001', 'E004', NOW() - INTERVAL 1 DAY, 'CL', @today + INTERVAL 7 DAY, 'F', @today + INTERVAL 8 DAY, 'F',
    2, 'Family function', 'Pune', '9820000004', '', 'R', 'E002', NOW() - INTERVAL 1 DAY, '', NULL, '', '', 'N'),
('LV00002', 'E007', NOW() - INTERVAL 2 DAY, 'SL', @today + INTERVAL 2 DAY, 'FH', @today + INTERVAL 2 DAY, 'FH',
    0.5, 'Doctor appointment', 'Dadar Mumbai', '9820000007', 'MDN00001.jpg', 'H', 'E002', NOW() - INTERVAL 2 DAY,
    'E002', NOW() - INTERVAL 1 DAY, 'Please share the doctor note', 'H', 'N'),
('LV00003', 'E005', NOW() - INTERVAL 3 DAY, 'AL', @today + INTERVAL 14 DAY, 'F', @today + INTERVAL 18 DAY, 'F',
    5, 'Annual trip home', 'Kolhapur', '9820000005', '', 'F', 'E001', NOW() - INTERVAL 2 DAY,
    'E003', NOW() - INTERVAL 2 DAY, 'Recommended', 'A', 'Y'),
('LV00004', 'E006', @sun2 - INTERVAL 3 DAY + INTERVAL 10 HOUR, 'CL', @sun2 + INTERVAL 2 DAY, 'F', @sun2 + INTERVAL 3 DAY, 'F',
    2, 'House shifting', 'Mahim Mumbai', '9820000006', '', 'A', 'E003', @sun2 - INTERVAL 3 DAY + INTERVAL 10 HOUR,
    'E003', @sun2 - INTERVAL 2 DAY + INTERVAL 11 HOUR, 'Approved', 'A', 'N'),
('LV00005', 'E004', @sun3 - INTERVAL 2 DAY + INTERVAL 9 HOUR, 'SL', @sun3 + INTERVAL 1 DAY, 'F', @sun3 + INTERVAL 1 DAY, 'F',
    1, 'Not feeling well', 'Andheri Mumbai', '9820000004', '', 'D', 'E002', @sun3 - INTERVAL 2 DAY + INTERVAL 9 HOUR,
    'E002', @sun3 - INTERVAL 1 DAY + INTERVAL 12 HOUR, 'Audit week, not enough cover', 'D', 'N'),
('LV00006', 'E002', NOW() - INTERVAL 4 HOUR, 'AL', @today + INTERVAL 20 DAY, 'F', @today + INTERVAL 21 DAY, 'F',
    2, 'Personal work', 'Nashik', '9820000002', '', 'R', 'E001', NOW() - INTERVAL 4 HOUR, '', NULL, '', '', 'N'),
('LV00007', 'E005', NOW() - INTERVAL 5 HOUR, 'CL', @today + INTERVAL 1 DAY, 'SH', @today + INTERVAL 1 DAY, 'SH',
    0.5, 'Bank work', 'Mahim Mumbai', '9820000005', '', 'R', 'E003', NOW() - INTERVAL 5 HOUR, '', NULL, '', '', 'N'),
('LV00008', 'E007', @sun1 + INTERVAL 1 DAY + INTERVAL 15 HOUR, 'CL', @sun1 + INTERVAL 5 DAY, 'FH', @sun1 + INTERVAL 5 DAY, 'FH',
    0.5, 'School admission of my son', 'Borivali Mumbai', '9820000007', '', 'A', 'E002', @sun1 + INTERVAL 1 DAY + INTERVAL 15 HOUR,
    'E002', @sun1 + INTERVAL 2 DAY + INTERVAL 10 HOUR, 'Approved', 'A', 'N');

INSERT INTO hours_coff VALUES (1, '1 Hour'), (2, '2 Hours'), (3, '3 Hours'), (4, '4 Hours');
INSERT INTO period_coff VALUES ('FH', 'First Half', 1), ('SH', 'Second Half', 2);

-- Comp-offs by day (CO...) and in hours (CH...), each worked on a Sunday with punches.
INSERT INTO compoff_req (leave_no, kind, emp_id, requested_on, worked_on, compoff_on, hrscd, prcd, leave_reason,
    leave_status, frwd_to_id, frwd_on, apprd_01_by, apprd_01_on, apprd_01_comments, apprd_01_status) VALUES
('CO00001', 'D', 'E004', NOW() - INTERVAL 2 DAY, @sun1, @today + INTERVAL 3 DAY, 0, '', 'Worked on Sunday for the audit',
    'R', 'E002', NOW() - INTERVAL 2 DAY, '', NULL, '', ''),
('CO00002', 'D', 'E007', NOW() - INTERVAL 3 DAY, @sun2, @today + INTERVAL 8 DAY, 0, '', 'Month end closing',
    'H', 'E002', NOW() - INTERVAL 3 DAY, 'E002', NOW() - INTERVAL 1 DAY, 'Discuss the date with me', 'H'),
('CO00003', 'D', 'E004', @sun3 + INTERVAL 1 DAY + INTERVAL 10 HOUR, @sun3, @sun3 + INTERVAL 3 DAY, 0, '', 'Recruitment drive',
    'A', 'E002', @sun3 + INTERVAL 1 DAY + INTERVAL 10 HOUR, 'E002', @sun3 + INTERVAL 2 DAY + INTERVAL 9 HOUR, 'Approved', 'A'),
('CO00004', 'D', 'E007', @sun4 + INTERVAL 1 DAY + INTERVAL 11 HOUR, @sun4, @sun4 + INTERVAL 2 DAY, 0, '', 'Stock count',
    'D', 'E002', @sun4 + INTERVAL 1 DAY + INTERVAL 11 HOUR, 'E002', @sun4 + INTERVAL 1 DAY + INTERVAL 16 HOUR, 'Take it next month', 'D'),
('CO00005', 'D', 'E005', NOW() - INTERVAL 1 DAY, @sun2, @today + INTERVAL 4 DAY, 0, '', 'Machine breakdown repair',
    'R', 'E003', NOW() - INTERVAL 1 DAY, '', NULL, '', ''),
('CO00006', 'D', 'E002', NOW() - INTERVAL 6 HOUR, @sun5, @today + INTERVAL 10 DAY, 0, '', 'Campus hiring event',
    'R', 'E001', NOW() - INTERVAL 6 HOUR, '', NULL, '', ''),
('CH00001', 'H', 'E006', NOW() - INTERVAL 1 DAY, @sun1, @today + INTERVAL 2 DAY, 4, 'FH', 'Extra shift for urgent order',
    'R', 'E003', NOW() - INTERVAL 1 DAY, '', NULL, '', ''),
('CH00002', 'H', 'E005', @sun3 + INTERVAL 1 DAY + INTERVAL 9 HOUR, @sun3, @sun3 + INTERVAL 4 DAY, 2, 'SH', 'Maintenance work',
    'A', 'E003', @sun3 + INTERVAL 1 DAY + INTERVAL 9 HOUR, 'E003', @sun3 + INTERVAL 2 DAY + INTERVAL 10 HOUR, 'Approved', 'A'),
('CH00003', 'H', 'E006', @sun4 + INTERVAL 1 DAY + INTERVAL 9 HOUR, @sun4, @sun4 + INTERVAL 1 DAY, 2, 'FH', 'Cleaning drive',
    'D', 'E003', @sun4 + INTERVAL 1 DAY + INTERVAL 9 HOUR, 'E003', @sun4 + INTERVAL 1 DAY + INTERVAL 12 HOUR, 'Not required', 'D'),
('CH00004', 'H', 'E005', NOW() - INTERVAL 2 DAY, @sun5, @today + INTERVAL 6 DAY, 3, 'SH', 'Inventory check',
    'H', 'E003', NOW() - INTERVAL 2 DAY, 'E003', NOW() - INTERVAL 1 DAY, 'Will decide after the audit', 'H');

INSERT INTO doc_counter VALUES ('LV', 'LV', 8), ('CO', 'CO', 6), ('CH', 'CH', 4), ('MDN', 'MDN', 1);

-- Punches for the last 60 days and today: every working day except approved leave and
-- comp-off days, and a few absences; a few late arrivals and missed out-punches; lunch
-- punches for even-numbered employees. Today has the in-punch only.
INSERT INTO punch (emp_id, punch_dt, punch_tm)
SELECT w.emp_id, w.d, ADDTIME(w.start_tm, SEC_TO_TIME((((w.seq * 7 + w.n * 5) % 27) - 12) * 60))
  FROM (SELECT e.emp_id, CAST(SUBSTR(e.emp_id, 2) AS SIGNED) n, CAST(s.seq AS SIGNED) seq, @today - INTERVAL s.seq DAY d,
               sm.start_tm, sm.end_tm, e.loc_id
          FROM emp_mast e JOIN shift_mast sm ON sm.shift_cd = e.shift_cd JOIN seq_0_to_60 s) w
 WHERE DAYOFWEEK(w.d) <> 1
   AND NOT EXISTS (SELECT 1 FROM holiday h WHERE h.loc_id = w.loc_id AND h.hol_dt = w.d)
   AND NOT EXISTS (SELECT 1 FROM leave_req l WHERE l.emp_id = w.emp_id AND l.leave_status = 'A'
                      AND w.d BETWEEN l.leave_from AND l.leave_to)
   AND NOT EXISTS (SELECT 1 FROM compoff_req c WHERE c.emp_id = w.emp_id AND c.kind = 'D'
                      AND c.leave_status = 'A' AND c.compoff_on = w.d)
   AND (w.seq = 0 OR (w.seq + w.n) % 17 <> 0);

-- Out-punch (missed now and then) and lunch punches, on the days that have an in-punch.
INSERT INTO punch (emp_id, punch_dt, punch_tm)
SELECT p.emp_id, p.punch_dt, ADDTIME(sm.end_tm, SEC_TO_TIME(((DATEDIFF(@today, p.punch_dt) * 3 + CAST(SUBSTR(p.emp_id, 2) AS SIGNED)) % 40) * 60))
  FROM punch p JOIN emp_mast e ON e.emp_id = p.emp_id JOIN shift_mast sm ON sm.shift_cd = e.shift_cd
 WHERE p.punch_dt < @today
   AND (DATEDIFF(@today, p.punch_dt) + CAST(SUBSTR(p.emp_id, 2) AS SIGNED) * 3) % 19 <> 0;
INSERT INTO punch (emp_id, punch_dt, punch_tm)
SELECT p.emp_id, p.punch_dt, ADDTIME(sm.start_tm, SEC_TO_TIME((240 + DATEDIFF(@today, p.punch_dt) % 10 + k.m) * 60))
  FROM (SELECT emp_id, punch_dt, COUNT(*) c FROM punch GROUP BY emp_id, punch_dt) p
  JOIN emp_mast e ON e.emp_id = p.emp_id JOIN shift_mast sm ON sm.shift_cd = e.shift_cd
  JOIN (SELECT 0 m UNION ALL SELECT 35) k
 WHERE p.punch_dt < @today AND p.c = 2 AND CAST(SUBSTR(p.emp_id, 2) AS SIGNED) % 2 = 0;

-- Sunday work behind the comp-offs.
INSERT IGNORE INTO punch SELECT emp_id, worked_on, '10:02' FROM compoff_req;
INSERT IGNORE INTO punch SELECT emp_id, worked_on, ADDTIME('14:05', SEC_TO_TIME(hrscd * 3600)) FROM compoff_req;

-- Aide memoir: comments (C) and private remarks (R).
INSERT INTO am_comment (cmm_dt, cmm_byid, cmm_forid, cmm_type, cmm_text, cmm_baseidno, cmm_flag) VALUES
(NOW() - INTERVAL 10 DAY, 'E003', 'E005', 'T', 'Handled the night shift handover well', 0, 'C'),
(NOW() - INTERVAL 9 DAY,  'E005', 'E005', 'T', 'Thank you, will keep it up', 1, 'C'),
(NOW() - INTERVAL 8 DAY,  'E003', 'E005', 'T', 'Consider for supervisor training next quarter', 0, 'R'),
(NOW() - INTERVAL 6 DAY,  'E002', 'E004', 'T', 'Please complete the policy update by Friday', 0, 'C'),
(NOW() - INTERVAL 4 DAY,  'E001', 'E002', 'T', 'Good work on the hiring drive', 0, 'C'),
(NOW() - INTERVAL 2 DAY,  'E002', 'E007', 'T', 'Needs support with the new ledger tool', 0, 'R'),
(NOW() - INTERVAL 1 DAY,  'E004', 'E004', 'T', 'Remind team about the training calendar', 0, 'R');
