/*
 * Robolectric tests that drive the Aide Memoir screens through the Screens helper. Each test logs
 * in, opens Home and the sub-menu tile, and then works with the picker or the record screen.
 * Screens.next is called twice for a screen that downloads on opening: once for the first launch
 * and once for its relaunch after the download. Some results are checked on the HR server through
 * BasicFunction.Conn8 and in a web access log file, and local state through the static hma_db.
 */
package belvebex.webapp.humanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Aide Memoir: the employee picker (HMA_MA_Activity) and one employee's record (HMA_MB_Activity). */
@RunWith(RobolectricTestRunner.class)
public class AideMemoirTest {

	/** Login as E001, Home, the Aide Memoir tile, then the sub-menu tile with the given id. */
	private static void aide(String subMenuId) {
		// Home is awaited twice: it opens, downloads punches, and relaunches itself.
		Screens.login("E001", "PASS1");
		Screens.next(HMA_C_Activity.class);
		HMA_C_Activity home = Screens.next(HMA_C_Activity.class); // again after the punch download
		// "8" is the Aide Memoir tile's menu id, and indexOf gives its position in Home's grid.
		home.go_gv_dtl(home.menu_arr.indexOf("8"));
		HMA_C1_Activity sub = Screens.next(HMA_C1_Activity.class);
		sub.go_gv_dtl(sub.sub_menu_arr.indexOf(subMenuId));
	}

	/** Others: the picker downloads the masters, then E006 is tapped; MB downloads the record. */
	private static HMA_MB_Activity meena() {
		// "15" is the "Others" sub tile. The picker opens, downloads the masters, and relaunches,
		// so it is awaited twice.
		aide("15");
		Screens.next(HMA_MA_Activity.class);
		HMA_MA_Activity ma = Screens.next(HMA_MA_Activity.class);
		// E006's position in emp_arr is the list row tapped; MB is awaited twice for its own
		// download.
		ma.lv_ma_empsumm.performItemClick(null, ma.emp_arr.indexOf("E006"), 0);
		Screens.next(HMA_MB_Activity.class);
		return Screens.next(HMA_MB_Activity.class);
	}

	/** The comments tab of E006's record, with text typed. */
	private static HMA_MB_Activity commentTab(String text) {
		meena().btn_mb_comment_onClick(null);
		HMA_MB_Activity mb = Screens.next(HMA_MB_Activity.class);
		mb.edt_mb_comment.setText(text);
		return mb;
	}

	/**
	 * Runs the query on the HR server with its single parameter bound to value, and returns the
	 * first column of the first row, or null when no row matches. Try-with-resources closes the
	 * statement; the connection is the thread's kept one and stays open.
	 */
	private static String server(String sql, String value) throws Exception {
		try (PreparedStatement ps = BasicFunction.Conn8().prepareStatement(sql)) {
			ps.setString(1, value);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** The position of the text in the comments list, -1 when it is not listed. */
	private static int listed(HMA_MB_Activity mb, String text) {
		// Compares text with the "B" value of each adapter item map.
		for (int i = 0; i < mb.commentAdapter.getCount(); i++) {
			if (text.equals(((Map<?, ?>) mb.commentAdapter.getItem(i)).get("B"))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void pickingAnEmployeeOpensTheirProfileAndMakesAFavourite() {
		aide("15");
		Screens.next(HMA_MA_Activity.class);
		HMA_MA_Activity ma = Screens.next(HMA_MA_Activity.class);
		// Her location is not in the masters: she is listed, and kept as a favourite, all the same.
		HMA_MA_Activity.hma_db.execSQL("UPDATE emp_mast SET loc_id = 'NEW' WHERE emp_id = 'E006'");
		// Searching "meena" must keep E006 and drop E001 from emp_arr.
		ma.edt_searchText.setText("meena");
		assertTrue(ma.emp_arr.contains("E006"));
		assertFalse(ma.emp_arr.contains("E001"));
		ma.lv_ma_empsumm.performItemClick(null, ma.emp_arr.indexOf("E006"), 0);
		Screens.next(HMA_MB_Activity.class);
		HMA_MB_Activity mb = Screens.next(HMA_MB_Activity.class);
		assertEquals("Meena Iyer", mb.getActionBar().getTitle().toString());
		assertEquals(View.VISIBLE, mb.btn_mb_send.getVisibility());
		// The row keyed "C" is the phone entry; tapping it starts a dial intent with that number.
		mb.go_lv_dtl(mb.slno_arr.indexOf("C"));
		Intent dial = shadowOf(mb).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9820000006", dial.getDataString());

		// Going back from the record returns to the picker, which now has E006 among its
		// favourites.
		mb.onBackPressed();
		ma = Screens.next(HMA_MA_Activity.class);
		assertTrue(ma.fav_emp_arr.contains("E006"));
		// A long press on the favourite opens a confirm dialog. Its positive button removes E006,
		// and idle runs the queued main-looper work before the check.
		ma.lv_ma_empfav.getOnItemLongClickListener().onItemLongClick(null, null, ma.fav_emp_arr.indexOf("E006"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ma.fav_emp_arr.contains("E006"));
	}

	@Test
	public void aDownloadWithoutNetworkClosesItsDialogWhenTheScreenReopens() {
		aide("14");
		Screens.next(HMA_MB_Activity.class);
		// Taken before the network is cut, so the test can check that the relaunched screen closed
		// this dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		// With no active network, the download is expected to fail, and the relaunched MB must
		// carry "NOT OK".
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("NOT OK", Screens.next(HMA_MB_Activity.class).getIntent()
				.getStringExtra(HMA_MB_Activity.extra_message_HMA_MB_01));
		assertFalse(progress.isShowing());
	}

	@Test
	public void selfShowsTheOwnRecordWithoutSendAndBackReturnsToTheSubMenu() {
		aide("14");
		Screens.next(HMA_MB_Activity.class);
		HMA_MB_Activity mb = Screens.next(HMA_MB_Activity.class);
		assertEquals("Self", mb.getActionBar().getTitle().toString());
		assertEquals(View.GONE, mb.btn_mb_send.getVisibility());
		assertTrue(mb.slno_arr.size() > 0);
		mb.onBackPressed();
		Screens.next(HMA_C1_Activity.class);
	}

	@Test
	public void aSentCommentIsStoredOnTheServerMailedAndListedAfterTheRelaunch() throws Exception {
		// The nanoTime suffix makes the text unique, so the server query and listed find only this
		// run's row.
		String text = "Aide comment " + System.nanoTime();
		HMA_MB_Activity mb = commentTab(text);
		// the row a refused leave or comp-off apply leaves behind must not decide MB's outcome
		HMA_MB_Activity.hma_db.execSQL("INSERT INTO leave_remarks VALUES ('ERR', 'Refused apply')");
		mb.btn_mb_send_click(null);
		mb = Screens.next(HMA_MB_Activity.class);
		assertEquals("Comment Raised Successfully.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(listed(mb, text) >= 0);
		// Flag 'C' marks a comment. Its id must appear in the mail POST in the access log; the
		// trailing space keeps id 12 from matching cidno=123.
		String id = server("SELECT cmm_idno FROM am_comment WHERE cmm_byid = 'E001' AND cmm_forid = 'E006'"
				+ " AND cmm_flag = 'C' AND cmm_text = ?", text);
		assertTrue(new String(Files.readAllBytes(Paths.get("/tmp/hmapp-web/access.log")))
				.contains("POST /HumanAppMailAideComments.aspx?flag=ADD&cidno=" + id + " "));
	}

	@Test
	public void aRemarkIsStoredOnTheServerAndListedTintedAfterTheRelaunch() throws Exception {
		String text = "Aide remark " + System.nanoTime();
		commentTab(text).btn_mb_remark_click(null);
		HMA_MB_Activity mb = Screens.next(HMA_MB_Activity.class);
		// A remark is stored with flag 'R' instead of 'C'.
		assertEquals("R", server("SELECT cmm_flag FROM am_comment WHERE cmm_byid = 'E001' AND cmm_forid = 'E006'"
				+ " AND cmm_text = ?", text));
		// A refresh and a second relaunch come before the tint is read from color_arr at the
		// remark's list position.
		mb.refresh_data();
		mb = Screens.next(HMA_MB_Activity.class);
		assertEquals("#2200bbbb", mb.color_arr.get(listed(mb, text)));
	}

	@Test
	public void anEmptyCommentIsRefusedBeforeAnyCall() {
		// Whitespace-only text must show the AideMemoirError string, and no activity may be
		// started.
		HMA_MB_Activity mb = commentTab("   ");
		mb.btn_mb_send_click(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mb.getString(R.string.AideMemoirError), mb.txt_mb_error.getText().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
