/*
 * Tests the launcher screen. On an empty database it creates the tables, shows its version and
 * waits for Continue before opening login, finishing itself as it does. With a verified user
 * already stored it starts Home at once. Other screens opened with no verified user are expected
 * to finish, send the user back to the launcher, and start no download.
 */
package belvebex.webapp.humanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start in its host: HMA_A_Activity, the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void emptyDatabaseGetsTablesAndVersionAndContinueOpensLogin() {
		HMA_A_Activity a = Screens.start(HMA_A_Activity.class);
		assertEquals("version 2.5", ((TextView) a.findViewById(R.id.hma_a_version)).getText().toString());
		Cursor menu = HMA_A_Activity.hma_db.rawQuery("SELECT * FROM menu", null);
		assertTrue(menu.getCount() > 0);
		menu.close();
		// Nothing may be started before Continue is pressed.
		assertTrue(shadowOf(a).getNextStartedActivity() == null);
		a.continuex(null);
		Screens.next(HMA_B_Activity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void verifiedUserGoesStraightHome() {
		// The database is created here before the launcher runs, under the name the app is
		// expected to use, so the launcher finds the verified row.
		SQLiteDatabase db = RuntimeEnvironment.getApplication()
				.openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE verf_dtl (usrcd VARCHAR, stat_verf VARCHAR)");
		db.execSQL("INSERT INTO verf_dtl VALUES ('E001', 'OK')");
		HMA_A_Activity a = Screens.start(HMA_A_Activity.class);
		assertEquals(HMA_C_Activity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screensOpenedWithoutAVerifiedUserOnlySendToTheStart() {
		// Starting the launcher first builds the database, so the screens below find its tables
		// but no verified user.
		Screens.start(HMA_A_Activity.class);
		for (Class<? extends Activity> screen : Arrays.asList(HMA_D_Activity.class, HMA_D1_Activity.class,
				HMA_L1_Activity.class)) {
			Activity opened = Screens.start(screen);
			assertTrue(opened.isFinishing());
			assertEquals(HMA_A_Activity.class.getName(),
					shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
			// No download starts on the closing screen: it would show its progress dialog.
			assertNull(ShadowDialog.getLatestDialog());
		}
	}
}
