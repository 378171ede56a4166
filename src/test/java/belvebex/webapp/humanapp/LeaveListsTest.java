/*
 * Checks the leave lists and their detail screens from both sides: an approver deciding in H and
 * H1, the applicant's own list G and G1, the team list I, and an employee's leaves in GV, reached
 * through the profile screens. Helpers open a tile and take its list twice, tap a row by position,
 * and flatten the detail rows into "A: B" lines so assertions can match text. decide changes a
 * leave straight on the server, as if from another phone. The tests depend on the server rows
 * LV00001 to LV00008 being in the states the assertions assume.
 */
package belvebex.webapp.humanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The leave lists (G, H, I, GV) and their detail screens, reached from Home -> Absence -> Leave. */
@RunWith(RobolectricTestRunner.class)
public class LeaveListsTest {

	@Test
	public void approvalMovesTheLeaveOutOfPendingAndTheApplicantSeesItApproved() {
		HMA_C2_Activity c2 = Screens.leaveTiles("E002", "PASS2");
		// The tile labels are read only after G and H have each been opened and left; they must
		// match "Self", a newline and "n Pending", and "Pending Approval", a newline and "(n)".
		open(c2, "16", HMA_G_Activity.class).onBackPressed();
		c2 = Screens.next(HMA_C2_Activity.class);
		HMA_H_Activity h = open(c2, "3", HMA_H_Activity.class);
		h.onBackPressed();
		c2 = Screens.next(HMA_C2_Activity.class);
		assertTrue(label(c2, "16").matches("Self\n\\d+ Pending"));
		assertTrue(label(c2, "3").matches("Pending Approval\n\\(\\d+\\)"));

		c2.go_gv_dtl(c2.sub_sub_menu_arr.indexOf("3"));
		h = Screens.next(HMA_H_Activity.class);
		HMA_H1_Activity h1 = tap(h.lv_h_main, h.lno_arr.indexOf("LV00001"), HMA_H1_Activity.class);
		assertEquals(View.VISIBLE, h1.ll_h1_action_required.getVisibility());
		h1.rb_h1_dec_approve.performClick();
		h1.edt_h1_comment.setText("Enjoy the function");
		h1.btn_h1_save.performClick();
		// Saving returns to H, taken twice like any list reopen, and the approved number must be
		// gone from it.
		Screens.next(HMA_H_Activity.class);
		h = Screens.next(HMA_H_Activity.class);
		assertEquals("Decision Taken Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(h.lno_arr.contains("LV00001"));

		// The applicant, on her own phone.
		RuntimeEnvironment.getApplication().deleteDatabase("HMA_1_0");
		HMA_G_Activity g = open(Screens.leaveTiles("E004", "PASS4"), "16", HMA_G_Activity.class);
		HMA_G1_Activity g1 = tap(g.lv_g_main, g.lno_arr.indexOf("LV00001"), HMA_G1_Activity.class);
		String detail = rows(g1.lv_g1_main);
		assertTrue(detail, detail.contains("Status: Approved\n"));
		assertTrue(detail, detail.contains("1. Approved By: Priya Sharma\n"));
		assertTrue(detail, detail.contains("Comments: Enjoy the function\n"));
	}

	@Test
	public void decisionOnALeaveForwardedElsewhereMeanwhileIsRefusedAndChangesNothing() throws Exception {
		HMA_H_Activity h = open(Screens.leaveTiles("E002", "PASS2"), "3", HMA_H_Activity.class);
		HMA_H1_Activity h1 = tap(h.lv_h_main, h.lno_arr.indexOf("LV00002"), HMA_H1_Activity.class);
		// Meanwhile, from another phone, she forwards it to Ravi Kumar.
		assertEquals("Y", decide("LV00002", "F", "For your decision", "E001"));

		h1.rb_h1_dec_forward.performClick();
		Spinner to = h1.spin_h1_forwardTo;
		// Selects the last spinner entry whose text contains the given name.
		for (int k = 0; k < to.getCount(); k++) {
			if (String.valueOf(to.getItemAtPosition(k)).contains("Anil Mehta")) {
				to.setSelection(k);
			}
		}
		h1.btn_h1_save.performClick();
		Screens.next(HMA_H1_Activity.class);
		assertEquals("You are not Authorised.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		PreparedStatement st = BasicFunction.Conn8().prepareStatement(
				"SELECT leave_status, frwd_to_id, apprd_02_by FROM leave_req WHERE leave_no = ?");
		st.setString(1, "LV00002");
		ResultSet rs = st.executeQuery();
		rs.next();
		// apprd_02_by must be empty: getString returns "" and the joined text ends in a space,
		// whereas a null column would show as "null".
		assertEquals("F E001 ", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		st.close();
	}

	@Test
	public void forwardingWithNoApproverToChooseSavesNothingAndStaysOnTheLeave() {
		HMA_H_Activity h = open(Screens.leaveTiles("E001", "PASS1"), "3", HMA_H_Activity.class);
		// With leave_approver emptied there is no forward target; the save must end with the
		// progress dialog closed, no screen started and H1 still open.
		HMA_H_Activity.hma_db.execSQL("DELETE FROM leave_approver");
		HMA_H1_Activity h1 = tap(h.lv_h_main, h.lno_arr.indexOf("LV00003"), HMA_H1_Activity.class);
		h1.rb_h1_dec_forward.performClick();
		h1.edt_h1_comment.setText("For your decision");
		h1.btn_h1_save.performClick();
		// Taken right after the save, the latest dialog is the progress dialog whose closing the
		// test waits for.
		Dialog progress = ShadowDialog.getLatestDialog();
		Screens.await(() -> !progress.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertFalse(h1.isFinishing());
	}

	@Test
	public void listShowsTheLeavesOfHerReportsWithBalancesButNotOthers() {
		HMA_I_Activity i = open(Screens.leaveTiles("E002", "PASS2"), "2", HMA_I_Activity.class);
		assertTrue(i.lno_arr.contains("LV00006"));
		assertFalse(i.lno_arr.contains("LV00007"));
		HMA_I1_Activity i1 = tap(i.lv_i_main, i.lno_arr.indexOf("LV00001"), HMA_I1_Activity.class);
		String detail = rows(i1.lv_i1_main);
		assertTrue(detail, detail.contains("Raised By: Sunita Rao\n"));
		assertTrue(detail, detail.matches("(?s).*\nCL Balance: \\d+(\\.\\d+)?\n.*"));
	}

	@Test
	public void employeeLeavesFromHisProfileOpenWithTheirDocument() {
		Screens.login("E002", "PASS2");
		Screens.next(HMA_C_Activity.class);
		HMA_C_Activity c = Screens.next(HMA_C_Activity.class);
		// Menu code "4" leads to the employee list E, from which E007's profile D1 opens the GV
		// leave list.
		c.go_gv_dtl(c.menu_arr.indexOf("4"));
		Screens.next(HMA_E_Activity.class);
		HMA_E_Activity e = Screens.next(HMA_E_Activity.class);
		tap(e.lv_e_empsumm, e.emp_arr.indexOf("E007"), HMA_D1_Activity.class);
		Screens.next(HMA_D1_Activity.class).btn_d1_leave.performClick();
		Screens.next(HMA_GV_Activity.class);
		HMA_GV_Activity gv = Screens.next(HMA_GV_Activity.class);
		assertTrue(gv.lno_arr.contains("LV00008"));
		HMA_GV1_Activity gv1 = tap(gv.lv_gv_main, gv.lno_arr.indexOf("LV00002"), HMA_GV1_Activity.class);
		String detail = rows(gv1.lv_gv1_main);
		assertTrue(detail, detail.contains("Document: MDN00001.jpg\n(Tap to View)\n"));
		// Tapping the row whose header is "Document" must open a dialog whose WebView loads the
		// uploads address of MDN00001.jpg.
		shadowOf(gv1.lv_gv1_main).performItemClick(row(gv1.lv_gv1_main, "Document"));
		Dialog viewer = ShadowDialog.getLatestDialog();
		assertTrue(viewer.isShowing());
		assertEquals("http://files.example/uploads/MDN00001.jpg",
				shadowOf((WebView) viewer.findViewById(R.id.doc_view_wv)).getLastLoadedUrl());
	}

	/** Taps a leave tile; the list downloads on its first open and reopens with the rows. */
	private static <T extends Activity> T open(HMA_C2_Activity c2, String tile, Class<T> list) {
		c2.go_gv_dtl(c2.sub_sub_menu_arr.indexOf(tile));
		Screens.next(list);
		return Screens.next(list);
	}

	/**
	 * Fails right away when indexOf found no row, rather than clicking position -1.
	 */
	private static <T extends Activity> T tap(ListView lv, int row, Class<T> detail) {
		assertTrue(row >= 0);
		shadowOf(lv).performItemClick(row);
		return Screens.next(detail);
	}

	private static String label(HMA_C2_Activity c2, String tile) {
		return ((Map<?, ?>) c2.gv_c2_content.getAdapter().getItem(c2.sub_sub_menu_arr.indexOf(tile))).get("A").toString();
	}

	/** The detail rows as "header: detail" lines. */
	private static String rows(ListView lv) {
		// Each row is written as its "A" value, ": ", its "B" value and a newline, so a detail can
		// be matched with contains.
		StringBuilder s = new StringBuilder();
		Adapter a = lv.getAdapter();
		for (int k = 0; k < a.getCount(); k++) {
			Map<?, ?> row = (Map<?, ?>) a.getItem(k);
			s.append(row.get("A")).append(": ").append(row.get("B")).append('\n');
		}
		return s.toString();
	}

	/**
	 * Returns the position of the first row whose "A" value equals header, or -1 when none does.
	 */
	private static int row(ListView lv, String header) {
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			if (header.equals(((Map<?, ?>) lv.getAdapter().getItem(k)).get("A"))) {
				return k;
			}
		}
		return -1;
	}

	/** E002's decision made elsewhere, straight on the server; returns START. */
	private static String decide(String leave, String stat, String comment, String to) throws Exception {
		// The arguments are the decider E002, the leave number, the status code, the comment and
		// the target employee.
		CallableStatement st = BasicFunction.Conn8().prepareCall("{CALL HMAPP_SP_LEAVE_APPLY_H_00(?,?,?,?,?)}");
		String[] args = {"E002", leave, stat, comment, to};
		for (int k = 0; k < args.length; k++) {
			st.setString(k + 1, args[k]);
		}
		st.execute();
		// The first result is skipped; START is read from the next result set.
		st.getMoreResults();
		ResultSet rs = st.getResultSet();
		rs.next();
		String start = rs.getString("START");
		st.close();
		return start;
	}
}
