package belvebex.webapp.humanapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Walks the app's screens in Robolectric as a user does: start, tap, wait, follow the next screen. */
final class Screens {
	private Screens() {
	}

	/** Runs the main looper until the condition holds; background tasks run on their own threads. */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out");
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Waits for the screen that the app starts next and opens it with the intent it was given. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Class<T> screen) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		await(() -> app.peekNextStartedActivity() != null);
		Intent intent = app.getNextStartedActivity();
		assertNotNull(intent.getComponent());
		if (!intent.getComponent().getClassName().equals(screen.getName())) {
			fail("opened " + intent.getComponent().getClassName() + ", not " + screen.getName());
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Start, Continue, then Login with the given user code and password. */
	static HMA_B_Activity login(String user, String password) {
		HMA_A_Activity a = start(HMA_A_Activity.class);
		a.continuex(null);
		HMA_B_Activity b = next(HMA_B_Activity.class);
		((EditText) b.findViewById(R.id.edt_b_usrcd)).setText(user);
		((EditText) b.findViewById(R.id.edt_b_password)).setText(password);
		b.register_user(null);
		return b;
	}

	/** Login -> Home -> Absence -> Leave: the leave tiles. */
	static HMA_C2_Activity leaveTiles(String user, String password) {
		login(user, password);
		next(HMA_C_Activity.class);
		HMA_C_Activity c = next(HMA_C_Activity.class);
		c.go_gv_dtl(c.menu_arr.indexOf("2"));
		HMA_C1_Activity c1 = next(HMA_C1_Activity.class);
		c1.go_gv_dtl(c1.sub_menu_arr.indexOf("17"));
		return next(HMA_C2_Activity.class);
	}
}
