/*
 * Checks the Home screen: its header fields after login and its two punch rows after the punch
 * download. Each test takes Home twice, the first instance showing the user and the second taken
 * once the punches have arrived. day builds the expected date labels, and the refresh test turns
 * the network off and expects the earlier punches to stay on screen.
 */
package belvebex.webapp.humanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home (HMA_C_Activity): the user, and the last two days' punches from HMAPP_SP_VIEW_ATTENDANCE_C. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Formats the date back days ago as "dd MMM yyyy (EEE)" in English with the weekday
	 * upper-cased, so a Monday ends in "(MON)"; day(0) is today and day(1) yesterday.
	 */
	private static String day(int back) {
		LocalDate d = LocalDate.now().minusDays(back);
		return d.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)) + " ("
				+ d.format(DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH)).toUpperCase(Locale.ENGLISH) + ")";
	}

	@Test
	public void firstOpenShowsTheUserAndDownloadsTheLastTwoDaysOfPunches() {
		Screens.login("E005", "PASS5");
		HMA_C_Activity home = Screens.next(HMA_C_Activity.class);
		assertEquals("Version: 2.5", text(home, R.id.txt_c_vrsn));
		assertEquals("Vijay Patil", text(home, R.id.txt_c_username));
		assertEquals("SUPERVISOR", text(home, R.id.txt_c_desg));
		assertEquals("Operations", text(home, R.id.txt_c_loc));
		// The second instance is the one showing the downloaded punches; the header checks above
		// are made on the first.
		HMA_C_Activity shown = Screens.next(HMA_C_Activity.class);
		assertEquals(day(0), text(shown, R.id.txt_c_date1));
		assertEquals(day(1), text(shown, R.id.txt_c_date2));
		assertFalse(text(shown, R.id.txt_c_punch1).isEmpty());
		assertFalse(text(shown, R.id.txt_c_punch2).isEmpty());
	}

	@Test
	public void refreshWithoutNetworkShowsTheFailureAlertAndKeepsThePunches() {
		Screens.login("E004", "PASS4");
		Screens.next(HMA_C_Activity.class);
		HMA_C_Activity home = Screens.next(HMA_C_Activity.class);
		String punch1 = text(home, R.id.txt_c_punch1);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Calls the options handler directly with a menu item carrying the refresh id, in place of
		// tapping the menu.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_d1_refresh));
		HMA_C_Activity failed = Screens.next(HMA_C_Activity.class);
		assertEquals("Failed to download Punches. \nPlease check connection and try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The failed refresh reopens Home, and the date and first punch must match what was shown
		// before going offline.
		assertEquals(day(0), text(failed, R.id.txt_c_date1));
		assertEquals(punch1, text(failed, R.id.txt_c_punch1));
	}
}
