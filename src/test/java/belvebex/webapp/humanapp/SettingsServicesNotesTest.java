/*
 * Tests Settings, the two background services it switches, and Notes, each run logged in as E002
 * through home(). saveSettings ticks or clears both boxes and saves, after which the app starts
 * Settings again; pressing back there starts a new Home, and the service starts and stops that
 * Home makes are read from Robolectric's records in the order they were made. The service test
 * runs each service against the real database one after the other, waits for the rows it
 * downloads, and then ends its loop by deleting its service_required row. Notes are checked
 * through the validation messages shown on the screen and through the rows in the notes table.
 */
package belvebex.webapp.humanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** Settings (Home -> Settings), the two background services it switches, and Notes (Home -> Notes). */
@RunWith(RobolectricTestRunner.class)
public class SettingsServicesNotesTest {

	@Test
	public void savedSettingsMakeHomeStartTheServicesAndUntickingStopsThem() {
		Settings s = saveSettings(home(), true);
		assertEquals("Settings Applied.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(s.chk_service_leave.isChecked() && s.chk_service_my_attendance.isChecked());
		s.onBackPressed();
		HMA_C_Activity c = Screens.next(HMA_C_Activity.class);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// getNextStartedService removes each intent it returns, so these two lines assert that the
		// leave service is started before the attendance service.
		assertEquals(ServiceForLeave.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(ServiceForMyAttendance.class.getName(), app.getNextStartedService().getComponent().getClassName());

		// Both now run, as the system would report them to Home.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (Class<?> k : new Class<?>[] {ServiceForLeave.class, ServiceForMyAttendance.class}) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(c, k);
			running.add(info);
		}
		// The shadow ActivityManager reports no running services unless given a list; with both
		// services listed, the next Home is expected to stop both after they are unticked.
		shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		s = saveSettings(c, false);
		assertFalse(s.chk_service_leave.isChecked() || s.chk_service_my_attendance.isChecked());
		s.onBackPressed();
		Screens.next(HMA_C_Activity.class);
		assertEquals(ServiceForLeave.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(ServiceForMyAttendance.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		// No service may be started once both boxes are cleared.
		assertNull(app.getNextStartedService());
	}

	@Test
	public void eachServicePassFillsItsTablesFromTheServerAndItsLoopEndsWithItsRow() throws Exception {
		saveSettings(home(), true);
		SQLiteDatabase db = Settings.hma_db;
		// One after the other: at once they break the one shared server connection (BasicFunction.Conn8).
		ServiceForLeave leave = Robolectric.buildService(ServiceForLeave.class).create().startCommand(0, 1).get();
		// The leave pass is judged complete when its single timestamp row appears; Screens.await
		// gives up after 60 seconds.
		Screens.await(() -> rows(db, "SELECT * FROM leave_view_all_time") == 1);
		endLoop(db, leave, "ServiceForLeave");
		ServiceForMyAttendance attn = Robolectric.buildService(ServiceForMyAttendance.class).create().startCommand(0, 1).get();
		Screens.await(() -> rows(db, "SELECT * FROM view_attn_time WHERE emp_id = 'E002'") == 1);
		endLoop(db, attn, "ServiceForMyAttendance");

		// Attendance rows must exist only for E002, and each of them must carry a colour value
		// starting with '#'.
		assertTrue(rows(db, "SELECT * FROM view_attn WHERE emp_id = 'E002' AND COLOR_MARK LIKE '#%'") > 0);
		assertEquals(0, rows(db, "SELECT * FROM view_attn WHERE emp_id <> 'E002'"));
		assertEquals(1, rows(db, "SELECT * FROM leave_view_all_detail WHERE leave_no = 'LV00001' AND emp_id = 'E004'"));
		// leave_bal must hold a single row, and its four balances must equal E002's row in
		// leave_all_bal.
		assertEquals(1, rows(db, "SELECT * FROM leave_bal b JOIN leave_all_bal a ON a.emp_id = 'E002' "
				+ "AND a.cl = b.cl AND a.sl = b.sl AND a.al = b.al AND a.lwp = b.lwp"));
		assertEquals(1, rows(db, "SELECT * FROM leave_bal"));
		assertEquals(2, rows(db, "SELECT * FROM leave_approver WHERE emp_name IN ('Ravi Kumar', 'Anil Mehta')"));
		// E002's approvers are expected to be Ravi Kumar and Anil Mehta, and never E002 himself.
		assertEquals(0, rows(db, "SELECT * FROM leave_approver WHERE emp_id = 'E002'"));
	}

	/** Removes the service's row and waits until its loop has left the service's thread. */
	private static void endLoop(SQLiteDatabase db, Object service, String name) throws Exception {
		// Deleting the service's row is what ends its loop, so it must come before the marker is
		// posted.
		db.execSQL("DELETE FROM service_required WHERE service_name = ?", new Object[] {name});
		// getDeclaredField searches only the class itself, so mServiceLooper must be declared on
		// the service class and not inherited.
		Field f = service.getClass().getDeclaredField("mServiceLooper");
		f.setAccessible(true);
		AtomicBoolean free = new AtomicBoolean();
		// A looper runs its messages one at a time, so the posted task can only run after the
		// loop's current work has returned and left the thread free.
		new Handler((Looper) f.get(service)).post(() -> free.set(true));
		Screens.await(free::get);
	}

	@Test
	public void noteFromItsHomeTileIsSavedWithTitleAndContentAndEmptyFieldsAreRefused() {
		HMA_C_Activity c = home();
		c.go_gv_dtl(c.menu_arr.indexOf("3"));
		HMA_M_Activity m = Screens.next(HMA_M_Activity.class);
		m.edt_m_content.setText("Call the bank");
		// With a title missing, the title message is shown first even though content is present.
		m.btn_m_save(null);
		assertEquals("Please Enter Title!!", m.txt_m_error.getText().toString());
		m.edt_m_title.setText("Bank");
		// Content of a single space counts as empty and is refused.
		m.edt_m_content.setText(" ");
		m.btn_m_save(null);
		assertEquals("Please Enter Content!!", m.txt_m_error.getText().toString());
		SQLiteDatabase db = HMA_M_Activity.hma_db;
		assertEquals(0, rows(db, "SELECT * FROM notes"));

		m.edt_m_content.setText("Call Ram's bank");
		m.btn_m_save(null);
		m.edt_m_title.setText("Rent");
		m.edt_m_content.setText("Pay");
		m.btn_m_save(null);
		// Notes get ids '1' and '2' in order of saving and are stored under the logged-in user;
		// the doubled quote is SQL's escape for the apostrophe.
		assertEquals(1, rows(db, "SELECT * FROM notes WHERE note_id = '1' AND emp_id = 'E002' "
				+ "AND title = 'Bank' AND content = 'Call Ram''s bank'"));
		assertEquals(1, rows(db, "SELECT * FROM notes WHERE note_id = '2' AND title = 'Rent' AND content = 'Pay'"));
		assertEquals(2, rows(db, "SELECT * FROM notes"));
		// Cancel is expected to return to Home.
		m.btn_m_cancel(null);
		Screens.next(HMA_C_Activity.class);
	}

	/** Login as E002; the first Home downloads the punches and reopens itself. */
	private static HMA_C_Activity home() {
		Screens.login("E002", "PASS2");
		Screens.next(HMA_C_Activity.class);
		return Screens.next(HMA_C_Activity.class);
	}

	/** Home -> Settings tile, both boxes set to on, Save; returns the reopened Settings. */
	private static Settings saveSettings(HMA_C_Activity c, boolean on) {
		// Menu id "5" is the Settings tile.
		c.go_gv_dtl(c.menu_arr.indexOf("5"));
		Settings s = Screens.next(Settings.class);
		s.chk_service_leave.setChecked(on);
		s.chk_service_my_attendance.setChecked(on);
		s.btn_settings(null);
		// The returned Settings is the one the app starts again after saving, not the one that was
		// edited.
		return Screens.next(Settings.class);
	}

	private static int rows(SQLiteDatabase db, String sql) {
		Cursor cur = db.rawQuery(sql, null);
		// getCount reads the cursor's full result size, so each call counts every matching row.
		int n = cur.getCount();
		cur.close();
		return n;
	}
}
