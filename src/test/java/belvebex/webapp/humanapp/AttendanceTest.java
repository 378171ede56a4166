/*
 * Robolectric tests for the attendance screens: own attendance (L1), by date and location (L2),
 * holidays (L3), one employee over a range (L4), and its calendar view (J). Most tests log in and
 * wait for Home's relaunch after its punch download. They then tap the Attendance tile and a sub
 * tile, and wait twice more for the chosen screen, which also downloads and relaunches. Row texts
 * are checked against dates built by day(offset) in English, and asynchronous redraws are waited
 * for with Screens.await.
 */
package belvebex.webapp.humanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.stacktips.view.DayView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Attendance: my attendance, by date, holidays, one employee over a range, calendar. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	/**
	 * Today shifted by offset days, formatted with English month names whatever the device locale,
	 * so the strings still match in the de-rDE test.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(c.getTime());
	}

	/** Logs in and waits for Home to reopen after its first punch download. */
	private static HMA_C_Activity home(String user, String pwd) {
		Screens.login(user, pwd);
		// The first next is Home as first opened; the second is its relaunch after the punch
		// download.
		Screens.next(HMA_C_Activity.class);
		return Screens.next(HMA_C_Activity.class);
	}

	/** Logs in, taps Home's Attendance tile and then the named sub tile. */
	private static <T extends Activity> T open(String user, String pwd, String subMenuId, Class<T> screen) {
		HMA_C_Activity c = home(user, pwd);
		// "6" is the Attendance tile's menu id, and indexOf gives its position in the grid.
		c.gv_c_content.performItemClick(null, c.menu_arr.indexOf("6"), 0);
		HMA_C1_Activity c1 = Screens.next(HMA_C1_Activity.class);
		c1.gv_c1_content.performItemClick(null, c1.sub_menu_arr.indexOf(subMenuId), 0);
		// The screen is awaited twice: its first launch and its relaunch after the download.
		Screens.next(screen);
		return Screens.next(screen);
	}

	/**
	 * Builds each row view straight from the adapter, without a parent layout pass, and reads the
	 * text of the view with the given id.
	 */
	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return out;
	}

	@Test
	public void myAttendanceDownloadsOwnDaysAndSortFlipsThem() {
		// Sub tile "5" is My Attendance for E004.
		HMA_L1_Activity l1 = open("E004", "PASS4", "5", HMA_L1_Activity.class);
		assertTrue(l1.txt_l1_notf.getText().toString().startsWith("Data synced at "));
		List<String> days = texts(l1.lv_l1_main, R.id.txt_va_date);
		// 61 rows are expected with today last; the sort menu item flips the order so today comes
		// first.
		assertEquals(61, days.size());
		assertTrue(days.get(60).startsWith(day(0)));
		shadowOf(l1).clickMenuItem(R.id.action_l1_sort);
		assertTrue(texts(l1.lv_l1_main, R.id.txt_va_date).get(0).startsWith(day(0)));
	}

	@Test
	public void viewAttendanceStepsDatesAndFiltersByLocation() {
		HMA_L2_Activity l2 = open("E001", "PASS1", "7", HMA_L2_Activity.class);
		assertTrue(l2.txt_l2_date.getText().toString().startsWith(day(0)));
		// In the date bar, child 0 steps one day back and child 2 steps one day forward.
		ViewGroup bar = (ViewGroup) l2.txt_l2_date.getParent();
		bar.getChildAt(0).performClick();
		assertTrue(l2.txt_l2_date.getText().toString().startsWith(day(-1)));
		bar.getChildAt(2).performClick();
		assertTrue(l2.txt_l2_date.getText().toString().startsWith(day(0)));
		// The first location, type and shift filter the first draw: Mahim managers on General.
		assertEquals(List.of("Anil Mehta (E003)"), texts(l2.lv_l2_main, R.id.txt_va_date));
		// Choosing HO redraws the list asynchronously. await polls until E001 is listed before the
		// exact list is compared.
		l2.spin_l2_loc.setSelection(l2.loc_arr.indexOf("HO"));
		Screens.await(() -> texts(l2.lv_l2_main, R.id.txt_va_date).contains("Ravi Kumar (E001)"));
		assertEquals(List.of("Priya Sharma (E002)", "Ravi Kumar (E001)"), texts(l2.lv_l2_main, R.id.txt_va_date));
	}

	@Test
	public void holidayYearFilterLeavesThatYearOnly() {
		HMA_L3_Activity l3 = open("E005", "PASS5", "8", HMA_L3_Activity.class);
		// Next year as a string, the value expected in year_arr and at the end of each listed
		// date.
		String next = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
		l3.spin_l3_year.setSelection(l3.year_arr.indexOf(next));
		Screens.await(() -> texts(l3.lv_l3_main, R.id.es_a).get(0).endsWith(next));
		assertTrue(texts(l3.lv_l3_main, R.id.es_a).stream().allMatch(d -> d.endsWith(next)));
		List<String> names = texts(l3.lv_l3_main, R.id.es_d);
		assertTrue(names.contains("Maharashtra Day"));
		assertTrue(!names.contains("Christmas"));
	}

	/** L4 for E006 as D1 leaves it (sel_emp), a 7-day range picked in the two date pickers. */
	private static HMA_L4_Activity rangeOf7Days() {
		home("E006", "PASS6");
		// Writes sel_emp as D1 would, so L4 shows E006; L4 is then started directly instead of
		// through a tile.
		HMA_C_Activity.hma_db.execSQL("INSERT INTO sel_emp VALUES ('E006')");
		HMA_L4_Activity l4 = Screens.start(HMA_L4_Activity.class);
		l4 = Screens.next(HMA_L4_Activity.class);
		// From 16 days ago to 10 days ago inclusive is 7 days: offsets -16 through -10.
		pick(l4, l4.txt_l4_fromdate, -16);
		pick(l4, l4.txt_l4_todate, -10);
		l4.btn_l4_getdata.performClick();
		return Screens.next(HMA_L4_Activity.class);
	}

	/**
	 * Clicking the field opens a DatePickerDialog. The date is set and confirmed with its positive
	 * button.
	 */
	private static void pick(HMA_L4_Activity l4, TextView field, int offset) {
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		// Calendar.MONTH is zero-based, as updateDate expects.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void employeeRangeOfSevenDaysListsSevenDays() {
		HMA_L4_Activity l4 = rangeOf7Days();
		List<String> days = texts(l4.lv_l4_main, R.id.txt_va_date);
		assertEquals(7, days.size());
		assertTrue(days.get(0).startsWith(day(-16)));
		assertTrue(days.get(6).startsWith(day(-10)));
		shadowOf(l4).clickMenuItem(R.id.action_l1_sort);
		assertTrue(texts(l4.lv_l4_main, R.id.txt_va_date).get(0).startsWith(day(-10)));
	}

	/** On a German device: the range reopens from its stored English dates, and the days still match. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void calendarTintsAPresentDayAndTellsItsRemark() {
		// Confirms that the de-rDE qualifier took effect before the English-stored dates are
		// reread.
		assertEquals("de", Locale.getDefault().getLanguage());
		HMA_L4_Activity l4 = rangeOf7Days();
		l4.btn_l4_seeInCalendar_click(null);
		HMA_J_Activity j = Screens.next(HMA_J_Activity.class);
		// A day with punches, and the legend colour of its remark (e.g. Present, Late Coming).
		Cursor day = HMA_J_Activity.hma_db.rawQuery("SELECT a.ATTN_DT, a.REMARKS, c.color FROM view_attn_4 a"
				+ " JOIN (SELECT * FROM color_coding UNION SELECT * FROM color_coding1) c ON c.caption = a.REMARKS"
				+ " WHERE a.EMP_ID = 'E006' AND a.TM_LIST <> ''", null);
		assertTrue(day.moveToFirst());
		String date = day.getString(0), remark = day.getString(1), color = day.getString(2);
		day.close();
		assertEquals(6, j.lv_j_content.getAdapter().getCount());
		assertEquals(3, j.lv_j_content1.getAdapter().getCount());
		// Month changes redraw the cells: back, forward, and back once more if the day is last month's.
		ViewGroup header = (ViewGroup) j.cv_j_main.getChildAt(0);
		header.getChildAt(0).performClick();
		header.getChildAt(2).performClick();
		// A date from the previous month is not among the shown cells, so find returns null and
		// the header steps back once more.
		DayView cell = find(j.cv_j_main, date);
		if (cell == null) {
			header.getChildAt(0).performClick();
			cell = find(j.cv_j_main, date);
		}
		// The expected tint inserts 66 after '#': for example, "#00AA00" becomes "#6600AA00", the
		// same colour at alpha 0x66 (102 of 255).
		assertEquals(Color.parseColor(color.replace("#", "#66")), ((ColorDrawable) cell.getBackground()).getColor());
		cell.performClick();
		// Tapping the cell must show the day's remark as a toast.
		assertEquals(remark, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Depth-first search of the view tree for the DayView whose date formats, in English, to the
	 * given string; null when there is none.
	 */
	private static DayView find(View v, String date) {
		if (v instanceof DayView && new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
				.format(((DayView) v).getDate()).equals(date)) {
			return (DayView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				DayView d = find(((ViewGroup) v).getChildAt(i), date);
				if (d != null) {
					return d;
				}
			}
		}
		return null;
	}
}
