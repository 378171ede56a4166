package belvebex.webapp.humanapp;

import android.widget.ListView;

/**
 * The leaves of the employee in sel_emp (HMAPP_SP_LEAVE_VIEW_D_0), opened from D1's Leave button,
 * in leave_view_emp_detail. A tap opens HMA_GV1_Activity. Every download ends by relaunching this
 * screen with OK, ERR or NO_DATA (also when the user may not see that employee). HMA_G_Activity's
 * list with these values, kept to that employee's rows.
 */
public class HMA_GV_Activity extends HMA_G_Activity {
	public static final String extra_message_HMA_GV_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_GV_01";
	static final String[] EMP_TIME_COLS = {"time_load", "time_to_show", "emp_id"};
	String sel_emp = "";
	ListView lv_gv_main;

	public HMA_GV_Activity() {
		layout = R.layout.activity_hma_gv;
		notf_id = R.id.txt_gv_notf;
		extra_message = extra_message_HMA_GV_01;
		detail_extra = HMA_GV1_Activity.extra_message_HMA_GV1_01;
		detail = HMA_GV1_Activity.class;
		back = HMA_D1_Activity.class;
		procedure = "{CALL HMAPP_SP_LEAVE_VIEW_D_0(?,?)}";
		// The balance is skipped: GV1 never reads it.
		tables = new String[]{"leave_view_emp_detail", null, "leave_view_emp_time"};
		cols = new String[][]{DETAIL_COLS, null, EMP_TIME_COLS};
		saved_key = null;
	}

	@Override
	ListView find_list() {
		return lv_gv_main = (ListView) findViewById(R.id.lv_gv_main);
	}

	@Override
	void read_user() {
		super.read_user();
		sel_emp = first("select * from sel_emp;", "emp_id").toUpperCase();
	}

	@Override
	String emp() {
		return sel_emp;
	}

	@Override
	String[] call_args() {
		return new String[]{sel_emp, sel_usrcd};
	}
}
