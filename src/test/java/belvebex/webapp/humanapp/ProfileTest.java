/*
 * Tests the profile, employee search and hierarchy screens by walking real screen changes through
 * Screens: log in, pass Home's first reopen, tap a menu tile, then wait for each screen the app
 * starts next. The helpers read list adapters as maps keyed by single letters, with "A" holding
 * the employee id and "B" the display text, and click rows by position. Profile screens are opened
 * twice: the first instance shows "No data found!!" and the downloaded data is asserted only on
 * the screen started after it. Assertions also read the app database and the intents that
 * Robolectric records.
 */
package belvebex.webapp.humanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** My profile (D), employee search (E), employee profile (D1) and the hierarchy (N, N1). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Logs in, lets Home download its punches, then taps the menu tile with the given id. */
	private static <T extends Activity> T tile(String user, String password, String menuId, Class<T> screen) {
		Screens.login(user, password);
		Screens.next(HMA_C_Activity.class);
		// The first Home is skipped; only the Home started after the punch download is used to tap
		// tiles.
		HMA_C_Activity home = Screens.next(HMA_C_Activity.class);
		// menu_arr holds menu ids in tile order, so indexOf turns an id such as "4" into the grid
		// position that go_gv_dtl takes; an id not on the menu gives -1.
		home.go_gv_dtl(home.menu_arr.indexOf(menuId));
		return Screens.next(screen);
	}

	/** The values of one key in every row of a list. */
	private static List<Object> rows(ListView list, String key) {
		List<Object> values = new ArrayList<>();
		// Every adapter item must be a Map, or the cast throws; a row without the key adds null,
		// so the list keeps one entry per row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			values.add(((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
		}
		return values;
	}

	private static void click(ListView list, int position) {
		// Building the row with a null convertView gives performItemClick a real view to pass to
		// the listener, and the position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static Intent started() {
		// getNextStartedActivity removes the intent it returns, so successive calls walk the
		// started activities in order and give null once none remain.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Home -> Search -> masters downloaded -> search text -> tap the only row -> profile downloaded. */
	private static HMA_D1_Activity profileOf(String user, String password, String search, String empId) {
		HMA_E_Activity e = tile(user, password, "4", HMA_E_Activity.class);
		// The search screen is started again after the masters download, and only that second
		// instance is searched.
		e = Screens.next(HMA_E_Activity.class);
		e.edt_searchText.setText(search);
		// Setting the text is enough to filter the list; exactly one row with the expected id must
		// remain before it is tapped.
		assertEquals(Arrays.asList(empId), rows(e.lv_e_empsumm, "A"));
		click(e.lv_e_empsumm, 0);
		assertEquals("No data found!!", Screens.next(HMA_D1_Activity.class).txt_d1_notf.getText().toString());
		return Screens.next(HMA_D1_Activity.class);
	}

	@Test
	public void myProfileDownloadsOnFirstOpenAndOnRefresh() {
		HMA_D_Activity d = tile("E002", "PASS2", "1", HMA_D_Activity.class);
		assertEquals("No data found!!", d.txt_d_notf.getText().toString());
		d = Screens.next(HMA_D_Activity.class);
		assertTrue(d.txt_d_notf.getText().toString().startsWith("Data synced at "));
		List<Object> details = rows(d.lv_d_content, "B");
		assertEquals("Priya Sharma (E002)", details.get(0));
		assertTrue(details.contains("Administration\nHead Office"));
		assertTrue(details.contains("₹ 120000"));
		// Refresh downloads again and starts a new profile screen, whose details must match the
		// first download item for item.
		d.onOptionsItemSelected(new RoboMenuItem(R.id.action_d_refresh));
		assertEquals(details, rows(Screens.next(HMA_D_Activity.class).lv_d_content, "B"));
	}

	@Test
	public void searchOpensTheFoundEmployeesProfileWithButtonsHiddenOutsideHisLine() {
		HMA_D1_Activity d1 = profileOf("E004", "PASS4", "patil", "E005");
		assertTrue(d1.txt_d1_notf.getText().toString().startsWith("Data synced at "));
		assertEquals("Vijay Patil (E005)", rows(d1.lv_d1_content, "B").get(0));
		// E004 is not in E005's reporting line, so both buttons are expected to stay hidden; the
		// manager test below expects them shown for E003.
		assertEquals(View.GONE, d1.btn_d1_attendance.getVisibility());
		assertEquals(View.GONE, d1.btn_d1_leave.getVisibility());
		d1.onBackPressed();
		assertTrue(Screens.next(HMA_E_Activity.class).emp_arr.contains("E005"));
	}

	@Test
	public void managerDialsTheEmployeeAndOpensHisAttendanceAndLeave() {
		HMA_D1_Activity d1 = profileOf("E003", "PASS3", "Shift Supervisor", "E005");
		assertEquals(View.VISIBLE, d1.btn_d1_attendance.getVisibility());
		assertEquals(View.VISIBLE, d1.btn_d1_leave.getVisibility());
		// slno_arr gives the row position of key "C", the phone row; tapping it is expected to
		// start a dial intent rather than a call.
		click(d1.lv_d1_content, d1.slno_arr.indexOf("C"));
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9820000005", dial.getDataString());
		d1.btn_d1_attendance.performClick();
		assertEquals(HMA_L4_Activity.class.getName(), started().getComponent().getClassName());
		// Started with no extras, the profile screen must still show E005, so the profile it shows
		// does not come from the launching intent.
		d1 = Screens.start(HMA_D1_Activity.class);
		assertEquals("Vijay Patil (E005)", rows(d1.lv_d1_content, "B").get(0));
		d1.btn_d1_leave.performClick();
		assertEquals(HMA_GV_Activity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void anEmployeeWhoseLocationAndDepartmentAreNotInTheMastersIsStillFound() {
		HMA_E_Activity e = tile("E006", "PASS6", "4", HMA_E_Activity.class);
		e = Screens.next(HMA_E_Activity.class);
		HMA_N_Activity n = Screens.start(HMA_N_Activity.class);
		n = Screens.next(HMA_N_Activity.class);
		// Runs after both screens have downloaded their masters, giving E005 location and
		// department ids found in no master; the search must still return him on both screens.
		HMA_E_Activity.hma_db.execSQL("UPDATE emp_mast SET loc_id = 'NEW', dep_id = 'NEW' WHERE emp_id = 'E005'");
		e.edt_searchText.setText("patil");
		assertEquals(Arrays.asList("E005"), rows(e.lv_e_empsumm, "A"));
		n.edt_searchText.setText("patil");
		assertEquals(Arrays.asList("E005"), rows(n.lv_n_empsumm, "A"));
	}

	@Test
	public void hierarchyShowsManagersAboveAndReportsBelowAndRecentres() {
		HMA_N_Activity n = tile("E006", "PASS6", "9", HMA_N_Activity.class);
		n = Screens.next(HMA_N_Activity.class);
		n.edt_searchText.setText("mehta");
		assertEquals(Arrays.asList("E003"), rows(n.lv_n_empsumm, "A"));
		click(n.lv_n_empsumm, 0);
		HMA_N1_Activity n1 = Screens.next(HMA_N1_Activity.class);
		// For E003 the upper list holds his manager E001, the middle list holds E003, and the
		// lower list holds his reports E005 and E006 in that order.
		assertEquals(Arrays.asList("Ravi Kumar (E001)"), rows(n1.lv_n1_empsumm_up, "B"));
		assertEquals(Arrays.asList("Anil Mehta (E003)"), rows(n1.lv_n1_sel_emp, "B"));
		assertEquals(Arrays.asList("Vijay Patil (E005)", "Meena Iyer (E006)"), rows(n1.lv_n1_empsumm, "B"));
		assertEquals(View.VISIBLE, n1.img_n1_hier_up.getVisibility());
		assertEquals(View.VISIBLE, n1.img_n1_hier_down.getVisibility());
		// Tapping the manager recentres on E001; nothing is shown above him, so the up arrow must
		// be hidden.
		click(n1.lv_n1_empsumm_up, 0);
		n1 = Screens.next(HMA_N1_Activity.class);
		assertEquals(View.GONE, n1.img_n1_hier_up.getVisibility());
		assertTrue(n1.emp_arr.containsAll(Arrays.asList("E002", "E003")));
		int pos = n1.emp_arr.indexOf("E002");
		// The long-press listener is invoked directly with a null view; it must open the profile
		// screen and store the chosen id as the single row read from sel_emp below.
		n1.lv_n1_empsumm.getOnItemLongClickListener().onItemLongClick(n1.lv_n1_empsumm, null, pos, pos);
		assertEquals(HMA_D1_Activity.class.getName(), started().getComponent().getClassName());
		android.database.Cursor sel = HMA_N1_Activity.hma_db.rawQuery("SELECT emp_id FROM sel_emp", null);
		sel.moveToFirst();
		assertEquals("E002", sel.getString(0));
		sel.close();
		n1.onBackPressed();
		// Back from the hierarchy detail is expected to start the search screen with "BACK" as its
		// extra.
		assertEquals("BACK", Screens.next(HMA_N_Activity.class).getIntent()
				.getStringExtra(HMA_N1_Activity.extra_message_HMA_N1_01));
	}
}
