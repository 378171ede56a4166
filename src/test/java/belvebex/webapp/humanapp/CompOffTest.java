/*
 * Drives the comp-off screens in Robolectric and checks each result twice: in the app's local
 * SQLite tables and in the server database reached over JDBC. Every test enters through open,
 * which logs in and walks the menu grids by tapping tiles whose map value under "A" matches a
 * label. Applicant tests fill dates through the date pickers, apply, and then look up the server
 * row by the number the app saved locally. Approver tests first raise a request on the server with
 * a stored procedure, then approve it from the pending list's dialog. Several tests need server
 * data: freeDay fails unless the employee has an unclaimed past punch day.
 */
package belvebex.webapp.humanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Comp-off by day (K, KL, KV) and in hours (K1, KL1, KV1) against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
public class CompOffTest {

	/**
	 * Clicks every position whose item has this label under "A", so duplicates are each clicked;
	 * when no tile matches, nothing is clicked and no error is raised here.
	 */
	private static void tap(GridView grid, String tile) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (tile.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("A"))) {
				grid.performItemClick(null, i, i);
			}
		}
	}

	/** Login, Home, Absence, the comp-off tile, then the screen as its first download reopens it. */
	private static <T extends Activity> T open(String user, String menu, String tile, Class<T> screen) {
		// The password is "PASS" plus the user id from its fourth character on, so "E005" logs in
		// with "PASS5".
		Screens.login(user, "PASS" + user.substring(3));
		// The first Home instance returned is discarded and the tiles are tapped on the second
		// one, the same two-step wait used for the comp-off screen below.
		Screens.next(HMA_C_Activity.class);
		tap(Screens.next(HMA_C_Activity.class).gv_c_content, "Absence");
		tap(Screens.next(HMA_C1_Activity.class).gv_c1_content, menu);
		tap(Screens.next(HMA_C2_Activity.class).gv_c2_content, tile);
		Screens.next(screen);
		return Screens.next(screen);
	}

	/**
	 * Clicking the field opens its date picker, which becomes the latest dialog. DatePicker months
	 * are zero-based, hence getMonthValue() - 1, so March (3) is passed as 2. Pressing the
	 * positive button delivers the date to the screen's listener.
	 */
	private static void pick(TextView field, LocalDate d) {
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Only the most recent alert is read, so each assertion must come right after the action whose
	 * alert it checks, before another dialog opens.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Runs one query on the connection from BasicFunction.Conn8, binding every argument as a
	 * string, and returns the first column of the first row, or null when there is no row. Only
	 * the statement is closed; the connection is left open.
	 */
	private static String server(String sql, String... args) throws Exception {
		try (PreparedStatement s = BasicFunction.Conn8().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				s.setString(i + 1, args[i]);
			}
			ResultSet r = s.executeQuery();
			return r.next() ? r.getString(1) : null;
		}
	}

	/** The latest past day on which emp punched and claimed no comp-off yet. */
	private static LocalDate freeDay(String emp) throws Exception {
		// MAX over no rows still yields one row holding NULL, so server returns null and
		// LocalDate.parse throws; the test then fails before touching the app. Requests with
		// status 'D' do not count as claims, so their days can be reused.
		return LocalDate.parse(server("SELECT DATE_FORMAT(MAX(punch_dt), '%Y-%m-%d') FROM punch p"
				+ " WHERE emp_id = ? AND punch_dt < CURDATE() AND NOT EXISTS (SELECT 1 FROM compoff_req c"
				+ " WHERE c.emp_id = p.emp_id AND c.worked_on = p.punch_dt AND c.leave_status <> 'D')", emp));
	}

	/**
	 * Reads the first row of the app's local leave_no table, which the tests read right after an
	 * apply to learn the new request number. The result of moveToFirst is not checked, so an empty
	 * table makes getString throw.
	 */
	private static String localNo() {
		Cursor c = HMA_A_Activity.hma_db.rawQuery("SELECT leave_no FROM leave_no", null);
		c.moveToFirst();
		String no = c.getString(0);
		c.close();
		return no;
	}

	/** An applicant's request to E003, raised on the server as K / K1 would; returns its number. */
	private static String raised(String emp, String call) throws Exception {
		// The day is sent with the suffix " 00:00:00.001"; the lookup below uses LEFT(?, 10) to
		// keep only the first ten characters, the yyyy-MM-dd part, to match worked_on.
		String day = freeDay(emp) + " 00:00:00.001";
		// Parameters 1 to 3 fill the three ? marks of the call string passed in: employee,
		// worked-on day and tomorrow as the comp-off day. Reason, hours, period and approver E003
		// are literals inside that string.
		try (CallableStatement s = BasicFunction.Conn8().prepareCall(call)) {
			s.setString(1, emp);
			s.setString(2, day);
			s.setString(3, LocalDate.now().plusDays(1) + " 00:00:00.001");
			s.execute();
		}
		// The request is found by employee and worked-on day, which is unique only while freeDay
		// keeps choosing a day with no live request.
		return server("SELECT leave_no FROM compoff_req WHERE emp_id = ? AND worked_on = LEFT(?, 10)", emp, day);
	}

	/** Taps the row of no, approves it with a comment, and returns the screen that answers. */
	private static <T extends Activity> T approve(ListView list, List<String> nos, String no, Class<T> screen) {
		// nos must be in the same order as the list rows, so the index of the number in nos is the
		// row position to click.
		int i = nos.indexOf(no);
		list.performItemClick(null, i, i);
		// The row click is expected to open an alert with a comment field; the comment is set
		// before the positive button is pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt_dialog_comment)).setText("Fine");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return Screens.next(screen);
	}

	/**
	 * The stored row is checked field by field through CONCAT_WS: kind D for a day request, the
	 * worked-on day, approver E003, status R and the reason. Then the List tile's screen, taken
	 * twice, must hold the number, and filtering by "Approved" must hide it.
	 */
	@Test
	public void dayCompOffIsStoredForTheApproverAndListedInMyCompOffs() throws Exception {
		HMA_K_Activity k = open("E005", "CompOff", "Apply", HMA_K_Activity.class);
		LocalDate worked = freeDay("E005");
		pick(k.txt_k_workedon, worked);
		pick(k.txt_k_compoff, LocalDate.now().plusDays(2));
		k.spin_k_to.setSelection(k.approver_arr.indexOf("E003"));
		k.edt_k_reason.setText("Sunday stock count");
		k.btn_cal(null);
		// Applying brings the form back as a new instance carrying the success alert; pressing
		// back on it returns to the comp-off tiles used by the List tap below.
		HMA_K_Activity raised = Screens.next(HMA_K_Activity.class);
		assertEquals("CompOff Raised Successfully.", alert());
		raised.onBackPressed();
		String no = localNo();
		assertEquals("D E005 " + worked + " E003 R Sunday stock count", server("SELECT CONCAT_WS(' ', kind, emp_id,"
				+ " worked_on, frwd_to_id, leave_status, leave_reason) FROM compoff_req WHERE leave_no = ?", no));

		tap(Screens.next(HMA_C2_Activity.class).gv_c2_content, "List");
		Screens.next(HMA_KL_Activity.class);
		HMA_KL_Activity kl = Screens.next(HMA_KL_Activity.class);
		assertTrue(kl.lno_arr.contains(no));
		// The assertion relies on setting the search text being enough to refilter lno_arr, with
		// no further call.
		kl.edt_searchText.setText("Approved");
		assertFalse(kl.lno_arr.contains(no));
	}

	/**
	 * Same flow as the day request, with hours 3 and period SH picked from their spinners; the
	 * stored row has kind H and keeps them in hrscd and prcd.
	 */
	@Test
	public void hoursCompOffIsStoredAndListedInMyCompOffsInHours() throws Exception {
		HMA_K1_Activity k1 = open("E006", "CompOff (Hrs)", "Apply", HMA_K1_Activity.class);
		LocalDate worked = freeDay("E006");
		pick(k1.txt_k1_workedon, worked);
		pick(k1.txt_k1_compoff, LocalDate.now().plusDays(3));
		k1.spin_k1_to.setSelection(k1.approver_arr.indexOf("E003"));
		k1.spin_k1_hours.setSelection(k1.hours_arr.indexOf("3"));
		k1.spin_k1_period.setSelection(k1.period_arr.indexOf("SH"));
		k1.edt_k1_reason.setText("Urgent order");
		k1.btn_cal(null);
		HMA_K1_Activity raised = Screens.next(HMA_K1_Activity.class);
		assertEquals("CompOff (Hrs) Raised Successfully.", alert());
		raised.onBackPressed();
		String no = localNo();
		assertEquals("H E006 " + worked + " 3 SH E003 R", server("SELECT CONCAT_WS(' ', kind, emp_id, worked_on,"
				+ " hrscd, prcd, frwd_to_id, leave_status) FROM compoff_req WHERE leave_no = ?", no));

		tap(Screens.next(HMA_C2_Activity.class).gv_c2_content, "List");
		Screens.next(HMA_KL1_Activity.class);
		assertTrue(Screens.next(HMA_KL1_Activity.class).lno_arr.contains(no));
	}

	/**
	 * Because the request is raised on the server, the approver's list downloads it when opened.
	 * After approval the row must hold status A, E003 as first approver and the comment "Fine"
	 * typed by approve, and the reopened list must no longer hold it.
	 */
	@Test
	public void approverApprovesADayCompOffAndTheListDownloadsAgain() throws Exception {
		String no = raised("E005", "{CALL HMAPP_SP_LEAVE_COMPOFF_A_00(?, ?, 'Night shift', ?, 'E003')}");
		HMA_KV_Activity kv = open("E003", "CompOff", "Pending Approval", HMA_KV_Activity.class);
		approve(kv.lv_kv_main, kv.lno_arr, no, HMA_KV_Activity.class);
		assertEquals("Decision Taken Successfully", alert());
		assertEquals("A E003 Fine", server("SELECT CONCAT_WS(' ', leave_status, apprd_01_by, apprd_01_comments)"
				+ " FROM compoff_req WHERE leave_no = ?", no));
		assertFalse(Screens.next(HMA_KV_Activity.class).lno_arr.contains(no));
	}

	@Test
	public void approverApprovesAnHoursCompOffShownWithItsPunches() throws Exception {
		String no = raised("E006",
				"{CALL HMAPP_SP_LEAVE_HRSCOMPOFF_A_00(?, ?, '2', 'Extra hours', ?, 'FH', 'E003')}");
		HMA_KV1_Activity kv1 = open("E003", "CompOff (Hrs)", "Pending Approval", HMA_KV1_Activity.class);
		int i = kv1.lno_arr.indexOf(no);
		// Before approving, the row's value under "G" must not be empty; per the test name this is
		// where the request's punches are shown.
		assertFalse(((Map<?, ?>) kv1.lv_kv1_main.getAdapter().getItem(i)).get("G").toString().isEmpty());
		approve(kv1.lv_kv1_main, kv1.lno_arr, no, HMA_KV1_Activity.class);
		assertEquals("Decision Taken Successfully", alert());
		assertEquals("A", server("SELECT leave_status FROM compoff_req WHERE leave_no = ?", no));
		assertFalse(Screens.next(HMA_KV1_Activity.class).lno_arr.contains(no));
	}

	@Test
	public void decisionsTheServerRefusesShowItsAnswer() throws Exception {
		HMA_KV_Activity kv = open("E007", "CompOff", "Pending Approval", HMA_KV_Activity.class);
		// Rows the server did not send to this user (left from an earlier sync): CO00001 is
		// forwarded to E002, CO99999 does not exist.
		for (String no : new String[] {"CO00001", "CO99999"}) {
			// Only leave_no, the forwarded-to name and status R carry data; every other column is
			// an empty string.
			HMA_KV_Activity.hma_db.execSQL("INSERT INTO compoff_pending (desg, emp_name, emp_id, leave_no, requested_on,"
					+ " leave_reason, status_show, requested_on_show, red, blue, green, WORKED_ON, COMPOFF_ON, frwd_to,"
					+ " leave_status) VALUES ('', '', '', ?, '', '', '', '', '', '', '', '', '', 'Rahul Desai', 'R')",
					new Object[] {no});
		}
		// bind_screen is called after the inserts so the list rows and lno_arr include them.
		kv.bind_screen();
		// approve returns the screen that answers; the second decision is made on that new
		// instance, not on the old one.
		kv = approve(kv.lv_kv_main, kv.lno_arr, "CO00001", HMA_KV_Activity.class);
		assertEquals("You are Not Authorised!!", alert());
		assertEquals("R", server("SELECT leave_status FROM compoff_req WHERE leave_no = 'CO00001'"));
		approve(kv.lv_kv_main, kv.lno_arr, "CO99999", HMA_KV_Activity.class);
		assertEquals("DocNo Does not exists!!", alert());
	}

	/**
	 * No worked-on day is picked and the comp-off day is yesterday; the rejection text comes back
	 * from the server into txt_k_error, so the test waits for the text to appear before comparing.
	 */
	@Test
	public void aRequestTheServerRejectsShowsItsReason() {
		HMA_K_Activity k = open("E005", "CompOff", "Apply", HMA_K_Activity.class);
		pick(k.txt_k_compoff, LocalDate.now().minusDays(1));
		k.edt_k_reason.setText("Worked late");
		k.btn_cal(null);
		Screens.await(() -> k.txt_k_error.getText().length() > 0);
		assertEquals("The CompOff day must come after the worked on day", k.txt_k_error.getText().toString());
	}

	/**
	 * A reason of two spaces is refused before any call, so whitespace counts as empty. Then the
	 * network is cleared and the next apply must come back with the generic error alert.
	 */
	@Test
	public void emptyReasonIsRefusedAndAnApplyThatFailsShowsTheError() {
		HMA_K1_Activity k1 = open("E006", "CompOff (Hrs)", "Apply", HMA_K1_Activity.class);
		k1.edt_k1_reason.setText("  ");
		k1.btn_cal(null);
		assertEquals("Please Enter Reason", k1.txt_k1_error.getText().toString());
		// With the active network info set to null, ConnectivityManager reports no connection for
		// the rest of this test.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		k1.edt_k1_reason.setText("Worked late");
		k1.btn_cal(null);
		Screens.next(HMA_K1_Activity.class);
		assertEquals("Some Error Occurred. \nPlease try again.", alert());
	}

	/**
	 * Deleting the local approver table and rebinding leaves nothing to choose as approver; the
	 * apply must then end in the generic error alert, not the success message.
	 */
	@Test
	public void applyWithNoApproverToChooseShowsTheErrorInsteadOfSuccess() {
		HMA_K_Activity k = open("E005", "CompOff", "Apply", HMA_K_Activity.class);
		HMA_K_Activity.hma_db.execSQL("DELETE FROM approver");
		k.bind_screen();
		k.edt_k_reason.setText("Worked late");
		k.btn_cal(null);
		Screens.next(HMA_K_Activity.class);
		assertEquals("Some Error Occurred. \nPlease try again.", alert());
	}

	/**
	 * The hours form is checked the same way: with no local approvers its apply must end in the
	 * generic error alert.
	 */
	@Test
	public void hoursApplyWithNoApproverToChooseShowsTheErrorInsteadOfSuccess() {
		HMA_K1_Activity k1 = open("E006", "CompOff (Hrs)", "Apply", HMA_K1_Activity.class);
		HMA_K1_Activity.hma_db.execSQL("DELETE FROM approver");
		k1.bind_screen();
		k1.edt_k1_reason.setText("Worked late");
		k1.btn_cal(null);
		Screens.next(HMA_K1_Activity.class);
		assertEquals("Some Error Occurred. \nPlease try again.", alert());
	}
}
