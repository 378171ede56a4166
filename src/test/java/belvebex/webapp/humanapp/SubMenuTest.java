/*
 * Tests the tile grids of Home and its two levels of sub-menus. Tiles are found by the display
 * name stored under key "A" and tapped by their position in the grid. User E005 follows Absence,
 * CompOff (Hrs) and then Apply through to the apply screen, while staff user E004 is expected not
 * to get the Apply tile on the same grid.
 */
package belvebex.webapp.humanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tile grids of Home (C), its sub-menus (C1) and their sub-menus (C2). */
@RunWith(RobolectricTestRunner.class)
public class SubMenuTest {

	private static List<String> tiles(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add((String) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("A"));
		}
		return names;
	}

	private static void tap(GridView grid, String tile) {
		int i = tiles(grid).indexOf(tile);
		// The click passes a null view, and a name that is not on the grid gives position -1.
		grid.performItemClick(null, i, i);
	}

	/** Login, then the Home screen that the first punch download reopens. */
	private static HMA_C_Activity home(String user, String password) {
		Screens.login(user, password);
		Screens.next(HMA_C_Activity.class);
		// The first Home is skipped; the Home started after the punch download is the one that
		// gets tapped.
		return Screens.next(HMA_C_Activity.class);
	}

	@Test
	public void aTileOfEachGridOpensItsScreen() {
		HMA_C_Activity home = home("E005", "PASS5");
		tap(home.gv_c_content, "Absence");
		HMA_C1_Activity absence = Screens.next(HMA_C1_Activity.class);
		assertEquals("Absence", absence.getTitle());
		tap(absence.gv_c1_content, "CompOff (Hrs)");
		HMA_C2_Activity hours = Screens.next(HMA_C2_Activity.class);
		// For E005 the hours grid must hold exactly these three tiles, in this order.
		assertEquals("[Apply, Pending Approval, List]", tiles(hours.gv_c2_content).toString());
		tap(hours.gv_c2_content, "Apply");
		// Tapping Apply is expected to start the apply screen; the next started activity is read
		// directly instead of being opened.
		assertEquals(HMA_K1_Activity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void staffDoNotGetTheHoursCompOffApplyTile() {
		HMA_C_Activity home = home("E004", "PASS4");
		tap(home.gv_c_content, "Absence");
		tap(Screens.next(HMA_C1_Activity.class).gv_c1_content, "CompOff (Hrs)");
		HMA_C2_Activity hours = Screens.next(HMA_C2_Activity.class);
		assertFalse(tiles(hours.gv_c2_content).contains("Apply"));
	}
}
