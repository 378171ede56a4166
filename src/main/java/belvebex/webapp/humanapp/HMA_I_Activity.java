package belvebex.webapp.humanapp;

import android.widget.ListView;

/**
 * "List": the leaves the user may see (HMAPP_SP_LEAVE_VIEW_C_0, the call ServiceForLeave makes) in
 * leave_view_all_detail, with the balances I1 shows. A tap opens HMA_I1_Activity. Every download
 * ends by relaunching this screen with OK, ERR or NO_DATA. HMA_G_Activity's list with these values.
 */
public class HMA_I_Activity extends HMA_G_Activity {
	public static final String extra_message_HMA_I_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_I_01";
	ListView lv_i_main;

	public HMA_I_Activity() {
		layout = R.layout.activity_hma_i;
		notf_id = R.id.txt_i_notf;
		extra_message = extra_message_HMA_I_01;
		detail_extra = HMA_I1_Activity.extra_message_HMA_I1_01;
		detail = HMA_I1_Activity.class;
		procedure = "{CALL HMAPP_SP_LEAVE_VIEW_C_0(?)}";
		// The approvers are not read here: H and ServiceForLeave store them. The t_ tables are
		// ServiceForLeave's too.
		tables = new String[]{"leave_view_all_detail", "leave_all_bal", null, "leave_view_all_time"};
		cols = new String[][]{DETAIL_COLS, BAL, null, TIME_COLS};
		saved_key = null;
	}

	@Override
	ListView find_list() {
		return lv_i_main = (ListView) findViewById(R.id.lv_i_main);
	}
}
