package belvebex.webapp.humanapp;

import android.widget.ListView;

/**
 * "Pending Approval": the leaves waiting on the user (HMAPP_SP_LEAVE_VIEW_A_0) in
 * leave_view_pending_detail, with the applicants' balances and the approvers H1 forwards to. A tap
 * opens HMA_H1_Activity. Every download ends by relaunching this screen with OK, DONE (after a
 * decision), ERR or NO_DATA. HMA_G_Activity's list with these values.
 */
public class HMA_H_Activity extends HMA_G_Activity {
	public static final String extra_message_HMA_H_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_H_01";
	static final String[] APPROVER = {"emp_id", "emp_name", "wt"};
	String sel_usrname = "";
	ListView lv_h_main;

	public HMA_H_Activity() {
		layout = R.layout.activity_hma_h;
		notf_id = R.id.txt_h_notf;
		extra_message = extra_message_HMA_H_01;
		detail_extra = HMA_H1_Activity.extra_message_HMA_H1_01;
		detail = HMA_H1_Activity.class;
		procedure = "{CALL HMAPP_SP_LEAVE_VIEW_A_0(?)}";
		tables = new String[]{"leave_view_pending_detail", "leave_pending_bal", "leave_approver", "leave_view_pending_time"};
		cols = new String[][]{DETAIL_COLS, BAL, APPROVER, TIME_COLS};
		// H1 sends OK after a saved decision: the list is downloaded again, then DONE says so.
		saved_key = HMA_H1_Activity.extra_message_HMA_H1_01;
		saved_word = "OK";
		saved_ok = "DONE";
	}

	@Override
	ListView find_list() {
		return lv_h_main = (ListView) findViewById(R.id.lv_h_main);
	}

	@Override
	void read_user() {
		super.read_user();
		// Kept as stored: rows are matched on frwd_to against it, as on C2's badge.
		sel_usrname = first("select * from usr_fdtl;", "usrname");
	}

	@Override
	public void bind_screen() {
		lno_arr = bind_rows(this, lv_main, hma_db.rawQuery("SELECT " + ROW_COLS
				+ " FROM leave_view_pending_detail where frwd_to = ? and leave_status in ('R','H','F')"
				+ " order by requested_on desc", new String[]{sel_usrname}));
	}
}
