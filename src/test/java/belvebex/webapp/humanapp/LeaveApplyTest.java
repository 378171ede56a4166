/*
 * Walks the leave apply path: the F form is filled and calculated, F1 shows the note and confirms,
 * and for sick leave F1 opens O to pick and upload an image. Results are checked in the app's
 * local tables through local and on the server through server, which opens its own JDBC connection
 * for each query. freeDay chooses start dates at least 40 days ahead with no overlapping live
 * leave of that employee. nextScreen only checks which screen is started, without opening it.
 */
package belvebex.webapp.humanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** The leave form (F), its review and confirm (F1) and the document upload (O). */
@RunWith(RobolectricTestRunner.class)
public class LeaveApplyTest {

	@Test
	public void validLeaveIsConfirmedOnTheServerAfterAFailedTry() throws Exception {
		HMA_F_Activity f = form("E004", "PASS4");
		LocalDate day = freeDay("E004", 0);
		// The balance is read before applying; after confirming, it must drop by exactly one,
		// compared with compareTo so that 5 and 5.00 count as equal.
		BigDecimal before = new BigDecimal(server("SELECT cl FROM v_leave_bal WHERE emp_id = ?", "E004"));
		f.spin_f_leaveType.setSelection(f.lv_typ_arr.indexOf("CL"));
		// Only the FROM date is set after choosing rb_f_1, and the note must then count one Casual
		// Leave.
		f.rb_f_1.performClick();
		// Months are passed zero-based, as DatePicker does, hence getMonthValue() - 1.
		f.set_date("OK", "FROM", day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		f.edt_f_reason.setText("Bank work");
		f.edt_f_address.setText("Pune");
		f.btn_cal(null);

		HMA_F1_Activity f1 = Screens.next(HMA_F1_Activity.class);
		assertEquals(View.VISIBLE, f1.ll_f1_confirm.getVisibility());
		assertTrue(f1.txt_f1_note.getText().toString().startsWith("1 Casual Leave will be applied."));

		// Offline the confirm fails: F1 comes back with DATAERR and says so.
		ConnectivityManager cm = (ConnectivityManager) f1.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored for the second confirm.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		f1.btn_confirm(null);
		f1 = Screens.next(HMA_F1_Activity.class);
		assertEquals("Some Error Occurred. \nPlease try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf(cm).setActiveNetworkInfo(online);
		f1.btn_confirm(null);
		// The confirm starts G with CONFIRM_OK in its extras; G is checked by its Intent only, not
		// opened.
		Intent g = nextScreen(HMA_G_Activity.class);
		assertEquals("CONFIRM_OK", g.getStringExtra(HMA_F1_Activity.extra_message_HMA_F1_01));

		// The local leave_no table holds the new number, and the server row must carry status R,
		// forwarding to E002, leave type CL and the chosen day.
		String leaveNo = local("SELECT leave_no FROM leave_no");
		assertTrue(leaveNo.startsWith("LV"));
		assertEquals("E004 R E002 CL " + day, server(
				"SELECT CONCAT_WS(' ', emp_id, leave_status, frwd_to_id, leave_nature, leave_from) FROM leave_req WHERE leave_no = ?",
				leaveNo));
		String after = server("SELECT cl FROM v_leave_bal WHERE emp_id = ?", "E004");
		assertEquals(0, before.subtract(BigDecimal.ONE).compareTo(new BigDecimal(after)));
		// The local balance table must already hold the server's new value.
		assertEquals(after, local("SELECT cl FROM leave_bal"));
		// The web server's access log must show the mail page posted with this number; the
		// trailing space keeps LV0001 from matching a line for LV00010.
		assertTrue(new String(Files.readAllBytes(Paths.get("/tmp/hmapp-web/access.log")), StandardCharsets.UTF_8)
				.contains("POST /HuManAppMailLeaveApply.aspx?leave_no=" + leaveNo + " "));
	}

	/**
	 * A range from 400 to 430 days ahead, 31 days counted inclusively, is first refused on the
	 * form for its empty reason. With a reason, the server's balance message appears in
	 * txt_f_error and no screen is started.
	 */
	@Test
	public void formRefusesAnEmptyReasonLocallyAndShowsTheServersBalanceReason() {
		HMA_F_Activity f = form("E004", "PASS4");
		LocalDate from = LocalDate.now().plusDays(400), to = from.plusDays(30);
		f.spin_f_leaveType.setSelection(f.lv_typ_arr.indexOf("CL"));
		f.rb_f_2.performClick();
		f.set_date("OK", "FROM", from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
		f.set_date("OK", "TO", to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
		f.btn_cal(null);
		assertEquals("Please Enter Reason!!", f.txt_f_error.getText().toString());

		f.edt_f_reason.setText("Long trip");
		f.btn_cal(null);
		Screens.await(() -> f.txt_f_error.getText().toString().startsWith("Insufficient Casual Leave balance"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void sickLeaveNeedsAnUploadedImageWhichF1ShowsAndConfirms() throws Exception {
		HMA_F_Activity f = form("E007", "PASS7");
		LocalDate from = freeDay("E007", 1), to = from.plusDays(1);
		f.spin_f_leaveType.setSelection(f.lv_typ_arr.indexOf("SL"));
		f.rb_f_2.performClick();
		f.set_date("OK", "FROM", from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
		f.set_date("OK", "TO", to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
		f.edt_f_reason.setText("Fever");
		f.btn_cal(null);

		HMA_F1_Activity f1 = Screens.next(HMA_F1_Activity.class);
		assertEquals(View.VISIBLE, f1.ll_f1_upload.getVisibility());
		// Confirming without a document is refused by the server into txt_f1_error; noDoc is an
		// effectively final copy for the lambda, because f1 is reassigned later.
		f1.btn_confirm(null);
		HMA_F1_Activity noDoc = f1;
		Screens.await(() -> noDoc.txt_f1_error.getText().toString().startsWith("Document required"));

		// set_Gallery opens O, which starts an ACTION_GET_CONTENT picker; the test registers bytes
		// for an image URI on the content resolver and returns that URI as the picker's result.
		f1.set_Gallery(null);
		HMA_O_Activity o = Screens.next(HMA_O_Activity.class);
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri image = Uri.parse("content://media/sick-note.jpg");
		byte[] bytes = "a scanned sick note".getBytes(StandardCharsets.UTF_8);
		shadowOf(o.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(bytes));
		shadowOf(o).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

		f1 = Screens.next(HMA_F1_Activity.class);
		// The upload is named by the local leave_mdnno number plus ".jpg"; its bytes are fetched
		// back over HTTP and must equal those registered above.
		String file = local("SELECT mdnno FROM leave_mdnno") + ".jpg";
		try (InputStream stored = new URL("http://files.example/uploads/" + file).openStream()) {
			assertEquals("a scanned sick note", new String(stored.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertTrue(f1.detail_arr.contains(file));
		assertEquals("Image uploaded, confirm your leave.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		f1.btn_confirm(null);
		nextScreen(HMA_G_Activity.class);
		assertEquals(file, server("SELECT leave_file FROM leave_req WHERE leave_no = ?", local("SELECT leave_no FROM leave_no")));
	}

	/** Login, Home, Absence, Leave, Apply: the leave form once its masters are downloaded. */
	private static HMA_F_Activity form(String user, String password) {
		// F is taken twice: the value returned is the second instance, taken once the form's
		// masters have downloaded.
		HMA_C2_Activity c2 = Screens.leaveTiles(user, password);
		c2.go_gv_dtl(c2.sub_sub_menu_arr.indexOf("1"));
		Screens.next(HMA_F_Activity.class);
		return Screens.next(HMA_F_Activity.class);
	}

	/** Waits for the next screen the app starts, without opening it. */
	private static Intent nextScreen(Class<? extends Activity> screen) {
		// peekNextStartedActivity leaves the Intent queued while waiting; getNextStartedActivity
		// then removes it, so a later call waits for the following screen.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Screens.await(() -> app.peekNextStartedActivity() != null);
		Intent intent = app.getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The first day from 40 days on that starts days + 1 days without another leave of emp. */
	private static LocalDate freeDay(String emp, int days) throws Exception {
		// seq_40_to_900 supplies the day offsets. A live leave overlaps when it starts on or
		// before d + days and ends on or after d, so days 1 tests d and d + 1. MIN keeps the
		// earliest free start, and when none is free parse throws on null.
		return LocalDate.parse(server("SELECT MIN(s.d) FROM (SELECT CURDATE() + INTERVAL seq DAY d FROM seq_40_to_900) s"
				+ " WHERE NOT EXISTS (SELECT 1 FROM leave_req l WHERE l.emp_id = ? AND l.leave_status <> 'D'"
				+ " AND l.leave_from <= s.d + INTERVAL ? DAY AND l.leave_to >= s.d)", emp, days));
	}

	/**
	 * Opens and closes a fresh connection for each query and binds with setObject, so the int days
	 * goes in as a number. The result of rs.next() is ignored, so a query with no rows makes
	 * getString throw.
	 */
	private static String server(String sql, Object... args) throws Exception {
		try (Connection db = DriverManager.getConnection(BasicFunction.JDBC_URL);
				PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getString(1);
			}
		}
	}

	/**
	 * Reads the first column of the first row from the app's database through F1's hma_db; an
	 * empty result makes getString throw.
	 */
	private static String local(String sql) {
		try (Cursor c = HMA_F1_Activity.hma_db.rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}
}
