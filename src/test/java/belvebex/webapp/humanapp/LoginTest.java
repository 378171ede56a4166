/*
 * Drives the login screen through Screens.login and checks three outcomes against the app database
 * read through HMA_B_Activity.hma_db. A correct code and password lead to Home and leave one user
 * row and one verified row. A wrong password brings back the login screen with the server's error
 * message and writes no verified row. A user code that is too short, or an empty password, is
 * rejected on the field before any screen starts or any user row is written.
 */
package belvebex.webapp.humanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login (HMA_B_Activity) against the stand-in's HMAPP_SP_LOGIN_A_0. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Returns the first column of the first row, or null when the query yields no rows, so an
	 * assertNull on it means the table has no matching row; the cursor is closed before returning
	 * in both cases.
	 */
	private static String one(String sql) {
		Cursor c = HMA_B_Activity.hma_db.rawQuery(sql, null);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	@Test
	public void goodCodeAndPasswordStoreTheUserAndOpenHome() {
		Screens.login("E004", "pass4");
		Screens.next(HMA_C_Activity.class);
		assertEquals("E004|U|Sunita Rao|Staff|9820000004",
				one("SELECT usrcd || '|' || usr_typ || '|' || usrname || '|' || emp_typ || '|' || mob FROM usr_fdtl"));
		assertEquals("E004", one("SELECT usrcd FROM verf_dtl WHERE stat_verf = 'OK'"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageOnThePasswordField() {
		Screens.login("E004", "PASS5");
		// A failed login is expected to start a new login screen rather than stay on the old one,
		// and that new screen must still show the typed user code.
		HMA_B_Activity again = Screens.next(HMA_B_Activity.class);
		EditText password = again.findViewById(R.id.edt_b_password);
		assertEquals("Invalid Password", password.getError().toString());
		assertEquals("E004", ((EditText) again.findViewById(R.id.edt_b_usrcd)).getText().toString());
		assertNull(one("SELECT usrcd FROM verf_dtl"));
	}

	@Test
	public void emptyOrShortFieldsAreRefusedBeforeAnyCall() {
		HMA_B_Activity b = Screens.login("E", "PASS4");
		assertEquals("Invalid User Code!", ((EditText) b.findViewById(R.id.edt_b_usrcd)).getError().toString());
		((EditText) b.findViewById(R.id.edt_b_usrcd)).setText("E004");
		((EditText) b.findViewById(R.id.edt_b_password)).setText("");
		b.register_user(null);
		assertEquals("Password Required!", ((EditText) b.findViewById(R.id.edt_b_password)).getError().toString());
		// Idling the main looper first runs any posted work, so an activity started asynchronously
		// would still be caught by the null check below.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(one("SELECT usrcd FROM usr_dtl"));
	}
}
