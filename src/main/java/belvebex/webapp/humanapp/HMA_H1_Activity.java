/*
 * Shows one pending leave request from the local SQLite database and lets the approver it is
 * forwarded to record a decision, which is saved to a remote database through a stored procedure.
 * On create, start_move opens the database, reads the verification and user rows, and loads the
 * selected leave number. bind_screen then builds a two-column list from the leave detail and
 * balance tables, and a forward-to spinner from the approver table. A radio choice sets the status
 * code, and Save starts a progress dialog and the approve task, which calls the procedure and then
 * a notification URL. The task's result, together with the static msg, decides which screen opens
 * next and which intent extra it receives.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_H1_Activity extends Activity{

	/**
	 * Intent extra key used both ways: it reads this screen's incoming status (absent, or
	 * "NOT_AUTH") and tells HMA_H_Activity the outcome ("BACK", "OK" or "NO_DATA").
	 */
	public final static String extra_message_HMA_H1_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_H1_01";
	/**
	 * Opened in start_move; every query in this class goes through it, so start_move must run
	 * before any other method here.
	 */
	static SQLiteDatabase hma_db = null;
	/**
	 * Current user's code, name and designation from usr_fdtl, upper-cased and reset to empty on
	 * each start_move. sel_username is compared with frwd_to to show the action panel, and
	 * sel_usrcd is the procedure's first argument.
	 */
	static String sel_usrcd = "", sel_username = "", sel_desg = "";
	/**
	 * Outcome code shared by the background query and entercLFailure: start_move sets "ERR", and
	 * Query may change it to "NOT_AUTH" or "NO_DATA".
	 */
	static String msg;
	/**
	 * Per-type balances from leave_pending_bal; balance and balance_show hold the one that matches
	 * leave_nature.
	 */
	String cl, sl, al, lwp, balance, balance_show;
	ListView lv_h1_main;
	SimpleAdapter AD;
	/**
	 * detail_arr runs parallel to the list rows: entry i is the document name for the document row
	 * and empty for every other row. frwd_to_arr holds approver emp_ids in spinner order, so a
	 * spinner position maps to the id sent with a forward.
	 */
	ArrayList<String> detail_arr = null, frwd_to_arr = null;
	TextView txt_h1_leave_no, txt_h1_msg, txt_h1_notf;
	LinearLayout ll_h1_action_required, ll_h1_frwd_to, ll_h1_msg;
	Spinner spin_h1_forwardTo;
	EditText edt_h1_comment;
	Button btn_h1_save;
	String raisedon = "", days = "", from = "", fromTime = "", to = "", toTime = "", reason = "", address = "", contact = "", status = "", docno = "", desg = "", emp_id = "", emp_name = "", leave_nature = "";
	String apprd_02_req = "", frwd_to = "", apprd_01_by = "", apprd_02_by = "", frwd_on = "", apprd_01_on = "", apprd_02_on = "";
	String apprd_01_comments = "", apprd_02_comments = "", apprd_01_status = "", apprd_02_status = "", apprd_01_show = "", apprd_02_show = "";
	/**
	 * Set to 0 when saving starts and to 100 by either end handler; the watcher thread in
	 * approveLeave polls it.
	 */
	private static int loading_completed;
	ProgressDialog progressBar;
	private int progressBarStatus = 0;
	/**
	 * Holds the running approve task; onPostExecute clears it.
	 */
	private approve mAuthTask = null;
	RadioGroup rg_h1_decision;
	RadioButton rb_h1_dec_forward, rb_h1_dec_approve, rb_h1_dec_reject, rb_h1_dec_hold;
	/**
	 * par_stat is the decision code (F, A, D or H) set by the radio handlers, and par_frwd is the
	 * forward target. sel_comm is the comment exactly as sent, reused in the notification URL.
	 */
	String par_stat, par_frwd, sel_comm, sel_leave_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_h1);
		// Must come first: it opens hma_db and finds the views that the branches below write to.
		start_move();
		String notf_status = "", time_to_show = "";
		// A missing extra is treated as empty, meaning a normal launch.
		notf_status = (getIntent().getStringExtra(extra_message_HMA_H1_01) == null) ? "" : getIntent().getStringExtra(extra_message_HMA_H1_01);
		// Normal launch: the list is built only when a sync-time row exists; with no row, only "No
		// data found!!" is shown.
		if(notf_status.equals("")) {
			Cursor cur = hma_db.rawQuery("SELECT time_load, time_to_show FROM leave_view_pending_time;", null);
			if(cur.getCount()<1) {
				txt_h1_notf.setText("No data found!!");
			} else {
				cur.moveToFirst();
				time_to_show = cur.getString(cur.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_h1_notf.setText("Data synced at " + time_to_show);
				bind_screen();
			}
			cur.close();
		} else if(notf_status.equals("NOT_AUTH")) {
			Cursor cur = hma_db.rawQuery("SELECT time_load, time_to_show FROM leave_view_pending_time;", null);
			if(cur.getCount()<1) {
				txt_h1_notf.setText("No data found!!");
			} else {
				cur.moveToFirst();
				time_to_show = cur.getString(cur.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_h1_notf.setText("Data synced at " + time_to_show);
			}
			cur.close();
			bind_screen();
			AlertDialog.Builder build = new AlertDialog.Builder(HMA_H1_Activity.this);
			build.setMessage("You are not Authorised.");
			build.setCancelable(true);
			build.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = build.create();
			alert.show();
		}

		// Row taps go to go_lv_dtl, which uses detail_arr so that only the document row reacts.
		lv_h1_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				go_lv_dtl(position);
			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onBackPressed() {
		go_home();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	/**
	 * Only the document row has a non-empty detail_arr entry. It opens the viewer when the name
	 * contains .JPG or .PDF in any case; for example, "scan.pdf" upper-cases to "SCAN.PDF" and
	 * matches. Other rows and other file types do nothing.
	 */
	public void go_lv_dtl(int pos) {
		String dtl = detail_arr.get(pos);
		if(dtl.toUpperCase().contains(".JPG") || dtl.toUpperCase().contains(".PDF")) {
			doc_view();
		}
	}

	/**
	 * True when there is an active network that is connected or connecting; false when there is no
	 * active network.
	 */
	public boolean isOnline() {
		ConnectivityManager conn_info = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conn_info.getActiveNetworkInfo();
		if(netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void err() {
		Intent intent = new Intent(this, HMA_A_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	/**
	 * Back (the key or the home button) returns to HMA_H_Activity with "BACK" and finishes this
	 * screen.
	 */
	public void go_home() {
		Intent intent = new Intent(this, HMA_H_Activity.class);
		intent.putExtra(extra_message_HMA_H1_01,"BACK");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	/**
	 * Resets per-screen state and finds the views. chk_auth and getLeaveNo both query hma_db, so
	 * the database has to be opened first.
	 */
	protected void start_move() {
		hma_db = openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null);
		detail_arr = new ArrayList<String>();
		frwd_to_arr = new ArrayList<String>();
		msg = "ERR";
		lv_h1_main = (ListView) findViewById(R.id.lv_h1_main);
		txt_h1_leave_no = (TextView) findViewById(R.id.txt_h1_leave_no);
		txt_h1_msg = (TextView) findViewById(R.id.txt_h1_msg);
		ll_h1_action_required = (LinearLayout) findViewById(R.id.ll_h1_action_required);
		rg_h1_decision = (RadioGroup) findViewById(R.id.rg_h1_decision);
		rb_h1_dec_forward = (RadioButton) findViewById(R.id.rb_h1_dec_forward);
		rb_h1_dec_approve = (RadioButton) findViewById(R.id.rb_h1_dec_approve);
		rb_h1_dec_reject = (RadioButton) findViewById(R.id.rb_h1_dec_reject);
		rb_h1_dec_hold = (RadioButton) findViewById(R.id.rb_h1_dec_hold);
		ll_h1_frwd_to = (LinearLayout) findViewById(R.id.ll_h1_frwd_to);
		ll_h1_msg = (LinearLayout) findViewById(R.id.ll_h1_msg);
		spin_h1_forwardTo = (Spinner) findViewById(R.id.spin_h1_forwardTo);
		edt_h1_comment = (EditText) findViewById(R.id.edt_h1_comment);
		btn_h1_save = (Button) findViewById(R.id.btn_h1_save);
		txt_h1_notf = (TextView) findViewById(R.id.txt_h1_notf);
		sel_usrcd = "";
		sel_username = "";
		sel_desg = "";
		sel_leave_no = "";
		// When no verified row exists, chk_auth starts the auth screen and calls finish. finish
		// only schedules closing, so the rest of onCreate still runs afterwards.
		chk_auth();
		getLeaveNo();
	}

	/**
	 * Reads only the first usr_fdtl row; if that table is empty, the user fields stay as the empty
	 * strings set by start_move.
	 */
	public void chk_auth(){//check Authentication
		Cursor cur = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
		if(cur.getCount()==0) {
			Intent intent = new Intent(this, HMA_A_Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
		} else {
			Cursor cur2 = hma_db.rawQuery("select * from usr_fdtl;", null);
			if(cur2.getCount()>0) {
				cur2.moveToFirst();
				String usrcd = cur2.getString(cur2.getColumnIndex("usrcd")).trim().toUpperCase();
				String desg = cur2.getString(cur2.getColumnIndex("desg")).trim().toUpperCase();
				sel_username = cur2.getString(cur2.getColumnIndex("usrname")).trim().toUpperCase();
				sel_usrcd = usrcd;
				sel_desg = desg;
			}
			cur2.close();
		}
		cur.close();
	}
	
	/**
	 * Takes the first row's leave_no, trimmed and upper-cased. With no row, sel_leave_no stays
	 * empty and the detail queries use an empty leave number.
	 */
	public void getLeaveNo() {//to get selected Leave No.
		Cursor cur2 = hma_db.rawQuery("select * from sel_leave_no;", null);
		if(cur2.getCount()>0) {
			cur2.moveToFirst();
			sel_leave_no = cur2.getString(cur2.getColumnIndex("leave_no")).trim().toUpperCase();
		}
		cur2.close();
	}
	
	/**
	 * Rows arrive in ascending wt order. The spinner shows names (key B) while frwd_to_arr
	 * receives ids in the same loop, so spinner position i and frwd_to_arr index i refer to the
	 * same approver.
	 */
	public void bindFrwdTo() {//bind Forward To
		List<Map<String, ?>> cmp = new ArrayList<Map<String, ?>>();
		Cursor cur = hma_db.rawQuery("select emp_id, emp_name from leave_approver order by wt;", null);
		int rows = cur.getCount();
		if(rows>0) {
			cur.moveToFirst();
			for(int i=0;i<rows;i++) {
				String emp_id = cur.getString(cur.getColumnIndex("emp_id")).trim();
				String emp_name = cur.getString(cur.getColumnIndex("emp_name")).trim();
				Map<String, String> data_1 = new HashMap<String, String>();
				data_1.put("A", emp_id);
				data_1.put("B", emp_name);
				cmp.add(data_1);
				frwd_to_arr.add(emp_id);
				cur.moveToNext();
			}
		}
		cur.close();
		String[] sec_1 = {"B"};
		int[] to_sec_1 = {R.id.spin};
		AD = new CustomAdapter(this, cmp, R.layout.spinner, sec_1, to_sec_1);
		spin_h1_forwardTo.setAdapter(AD);
	}

	/**
	 * Hides the action panel, reads the leave row, and then reads the balance row using the emp_id
	 * just obtained. It then picks the balance for the leave type, labels the approvals, and
	 * appends display rows, pairing every cmp.add with one detail_arr.add. Finally it binds the
	 * list and spinner and decides whether the panel is shown.
	 */
	public void bind_screen() {
		List<Map<String, ?>> cmp = new ArrayList<Map<String, ?>>();
		ll_h1_action_required.setVisibility(View.GONE);
		// A fresh parallel array, so list position i indexes both cmp and detail_arr.
		detail_arr = new ArrayList<String>();

		//Leave Queries
		Cursor cur = hma_db.rawQuery("SELECT desg, emp_name, " +
				"emp_id, loccd, leave_no, requested_on, " +
				"leave_nature, leave_from, leave_to, leave_start_at, " +
				"leave_end_at, leave_reason, noofdays, leave_status, " +
				"frwd_to, frwd_on, apprd_01_by, apprd_01_on, " +
				"apprd_01_comments, apprd_01_status, apprd_02_req, apprd_02_by, " +
				"apprd_02_on, apprd_02_comments, apprd_02_status, leave_add, " +
				"leave_file, available_link, leave_mob, from_show, " +
				"to_show, noofdays_show, status_show, requested_on_show, " +
				"red, blue, green " +
				"FROM leave_view_pending_detail " +
				"where leave_no = ?", new String[]{sel_leave_no});
		// Fields are read from the row at the cursor's first position. When no row matches the
		// leave number, every field keeps its previous value, which is empty on the first bind.
		int rows = cur.getCount();
		if(rows>0) {
			cur.moveToFirst();
			for(int i=0;i<rows;i++) {
				leave_nature = cur.getString(cur.getColumnIndex("leave_nature")).trim();
				desg = cur.getString(cur.getColumnIndex("desg")).trim();
				emp_id = cur.getString(cur.getColumnIndex("emp_id")).trim();
				emp_name = cur.getString(cur.getColumnIndex("emp_name")).trim();
				raisedon = cur.getString(cur.getColumnIndex("requested_on_show")).trim();
				days = cur.getString(cur.getColumnIndex("noofdays_show")).trim();
				from = cur.getString(cur.getColumnIndex("leave_from")).trim();
				fromTime = cur.getString(cur.getColumnIndex("leave_start_at")).trim();
				to = cur.getString(cur.getColumnIndex("leave_to")).trim();
				toTime = cur.getString(cur.getColumnIndex("leave_end_at")).trim();
				reason = cur.getString(cur.getColumnIndex("leave_reason")).trim();
				address = cur.getString(cur.getColumnIndex("leave_add")).trim();
				contact = cur.getString(cur.getColumnIndex("leave_mob")).trim();
				status = cur.getString(cur.getColumnIndex("status_show")).trim();
				docno = cur.getString(cur.getColumnIndex("leave_file")).trim();
				frwd_to = cur.getString(cur.getColumnIndex("frwd_to")).trim();
				frwd_on = cur.getString(cur.getColumnIndex("frwd_on")).trim();
				apprd_01_by = cur.getString(cur.getColumnIndex("apprd_01_by")).trim();
				apprd_01_on = cur.getString(cur.getColumnIndex("apprd_01_on")).trim();
				apprd_01_comments = cur.getString(cur.getColumnIndex("apprd_01_comments")).trim();
				apprd_01_status = cur.getString(cur.getColumnIndex("apprd_01_status")).trim();
				apprd_02_req = cur.getString(cur.getColumnIndex("apprd_02_req")).trim();
				apprd_02_by = cur.getString(cur.getColumnIndex("apprd_02_by")).trim();
				apprd_02_on = cur.getString(cur.getColumnIndex("apprd_02_on")).trim();
				apprd_02_comments = cur.getString(cur.getColumnIndex("apprd_02_comments")).trim();
				apprd_02_status = cur.getString(cur.getColumnIndex("apprd_02_status")).trim();
			}
		}
		cur.close();

		//Balance Queries
		Cursor bal_query = hma_db.rawQuery("SELECT cl, sl, al, lwp FROM leave_pending_bal where emp_id = ?", new String[]{emp_id});
		int bal_rows = bal_query.getCount();
		if(bal_rows>0) {
			bal_query.moveToFirst();
			for(int j=0;j<bal_rows;j++) {
				cl = bal_query.getString(bal_query.getColumnIndex("cl")).trim();
				sl = bal_query.getString(bal_query.getColumnIndex("sl")).trim();
				al = bal_query.getString(bal_query.getColumnIndex("al")).trim();
				lwp = bal_query.getString(bal_query.getColumnIndex("lwp")).trim();
			}
		}
		bal_query.close();

		txt_h1_leave_no.setText(sel_leave_no);

		//Calculating Balance
		if(leave_nature.equalsIgnoreCase("CL")){
			balance = cl;
			balance_show = "CL Balance post leave";
		}
		if(leave_nature.equalsIgnoreCase("SL")){
			balance = sl;
			balance_show = "SL Balance post leave";
		}
		if(leave_nature.equalsIgnoreCase("AL")){
			balance = al;
			balance_show = "PL Balance post leave";
		}
		if(leave_nature.equalsIgnoreCase("LWP")){
			balance = lwp;
			balance_show = "LWP Applied post leave";
		}
		// Approval status codes A, H and D become numbered labels for the approver rows.
		if(apprd_01_status.equalsIgnoreCase("A")){
			apprd_01_show = "1. Approved By";
		}
		if(apprd_01_status.equalsIgnoreCase("H")){
			apprd_01_show = "1. Held By";
		}
		if(apprd_01_status.equalsIgnoreCase("D")){
			apprd_01_show = "1. Rejected By";
		}
		if(apprd_02_status.equalsIgnoreCase("A")){
			apprd_02_show = "2. Approved By";
		}
		if(apprd_02_status.equalsIgnoreCase("H")){
			apprd_02_show = "2. Held By";
		}
		if(apprd_02_status.equalsIgnoreCase("D")){
			apprd_02_show = "2. Rejected By";
		}

		// Blank spacer row; spacers also precede each optional block and end the list.
		Map<String, String> data_1 = new HashMap<String, String>();
		data_1.put("A","");
		data_1.put("B","");
		detail_arr.add("");
		cmp.add(data_1);

		Map<String, String> data_2 = new HashMap<String, String>();
		data_2.put("A","Raised By");
		data_2.put("B",emp_name);
		detail_arr.add("");
		cmp.add(data_2);

		Map<String, String> data_24 = new HashMap<String, String>();
		data_24.put("A","");
		data_24.put("B",desg);
		detail_arr.add("");
		cmp.add(data_24);

		Map<String, String> data_3 = new HashMap<String, String>();
		data_3.put("A","Raised On");
		data_3.put("B",raisedon);
		detail_arr.add("");
		cmp.add(data_3);

		Map<String, String> data_4 = new HashMap<String, String>();
		data_4.put("A","Duration/Type");
		data_4.put("B",days);
		detail_arr.add("");
		cmp.add(data_4);

		// Date and time are compared joined. The same start and end day and time give one "On"
		// row; otherwise separate From and To rows are added, so the row count shifts by one.
		if((from+fromTime).equals(to+toTime)) {		
			Map<String, String> data_5 = new HashMap<String, String>();
			data_5.put("A","On");
			data_5.put("B",from + " " + fromTime);
			detail_arr.add("");
			cmp.add(data_5);
		} else {		
			Map<String, String> data_51 = new HashMap<String, String>();
			data_51.put("A","From");
			data_51.put("B",from + " " + fromTime);
			detail_arr.add("");
			cmp.add(data_51);
			Map<String, String> data_52 = new HashMap<String, String>();
			data_52.put("A","To");
			data_52.put("B",to + " " + toTime);
			detail_arr.add("");
			cmp.add(data_52);
		}

		Map<String, String> data_6 = new HashMap<String, String>();
		data_6.put("A","Reason");
		data_6.put("B",reason);
		detail_arr.add("");
		cmp.add(data_6);

		Map<String, String> data_7 = new HashMap<String, String>();
		data_7.put("A","Address");
		data_7.put("B",address);
		detail_arr.add("");
		cmp.add(data_7);

		Map<String, String> data_8 = new HashMap<String, String>();
		data_8.put("A","Contact");
		data_8.put("B",contact);
		detail_arr.add("");
		cmp.add(data_8);

		Map<String, String> data_9 = new HashMap<String, String>();
		data_9.put("A",balance_show);
		data_9.put("B",balance);
		detail_arr.add("");
		cmp.add(data_9);

		Map<String, String> data_10 = new HashMap<String, String>();
		data_10.put("A","Status");
		data_10.put("B",status);
		detail_arr.add("");
		cmp.add(data_10);

		// The only row whose detail_arr entry is the document name, which is what lets a tap on it
		// open the viewer.
		if(!docno.equals("")){
			Map<String, String> data_11 = new HashMap<String, String>();
			data_11.put("A","Document");
			data_11.put("B",docno+"\n(Tap to View)");
			detail_arr.add(docno);
			cmp.add(data_11);
		}
		// The forward and approver blocks appear only when their name field is non-empty.
		if(!frwd_to.equals("")){

			Map<String, String> data_12 = new HashMap<String, String>();
			data_12.put("A","");
			data_12.put("B","");
			detail_arr.add("");
			cmp.add(data_12);

			Map<String, String> data_13 = new HashMap<String, String>();
			data_13.put("A","Forwarded To");
			data_13.put("B",frwd_to);
			detail_arr.add("");
			cmp.add(data_13);

			Map<String, String> data_14 = new HashMap<String, String>();
			data_14.put("A","On");
			data_14.put("B",frwd_on);
			detail_arr.add("");
			cmp.add(data_14);
		}
		if(!apprd_01_by.equals("")){

			Map<String, String> data_15 = new HashMap<String, String>();
			data_15.put("A","");
			data_15.put("B","");
			detail_arr.add("");
			cmp.add(data_15);

			Map<String, String> data_16 = new HashMap<String, String>();
			data_16.put("A",apprd_01_show);
			data_16.put("B",apprd_01_by);
			detail_arr.add("");
			cmp.add(data_16);

			Map<String, String> data_17 = new HashMap<String, String>();
			data_17.put("A","On");
			data_17.put("B",apprd_01_on);
			detail_arr.add("");
			cmp.add(data_17);

			Map<String, String> data_18 = new HashMap<String, String>();
			data_18.put("A","Comments");
			data_18.put("B",apprd_01_comments);
			detail_arr.add("");
			cmp.add(data_18);
		}
		if(!apprd_02_by.equals("")){

			Map<String, String> data_19 = new HashMap<String, String>();
			data_19.put("A","");
			data_19.put("B","");
			detail_arr.add("");
			cmp.add(data_19);

			Map<String, String> data_20 = new HashMap<String, String>();
			data_20.put("A",apprd_02_show);
			data_20.put("B",apprd_02_by);
			detail_arr.add("");
			cmp.add(data_20);

			Map<String, String> data_21 = new HashMap<String, String>();
			data_21.put("A","On");
			data_21.put("B",apprd_02_on);
			detail_arr.add("");
			cmp.add(data_21);

			Map<String, String> data_22 = new HashMap<String, String>();
			data_22.put("A","Comments");
			data_22.put("B",apprd_02_comments);
			detail_arr.add("");
			cmp.add(data_22);
		}
		Map<String, String> data_23 = new HashMap<String, String>();
		data_23.put("A","");
		data_23.put("B","");
		detail_arr.add("");
		cmp.add(data_23);

		// Keys A and B fill the label and value views of each lv_sec_1 row.
		String[] sec_1 = {"A","B"};
		int[] to_sec_1 = {R.id.lv_sec_1_a,R.id.lv_sec_1_b};
		AD = new SimpleAdapter(this, cmp, R.layout.lv_sec_1, sec_1, to_sec_1);
		lv_h1_main.setAdapter(AD);
		AD.notifyDataSetChanged();
		bindFrwdTo();
		// Only the approver the leave is forwarded to sees the decision panel. The forward picker
		// and Save stay hidden until a radio choice shows them.
		if(sel_username.equalsIgnoreCase(frwd_to)) {
			ll_h1_action_required.setVisibility(View.VISIBLE);
			ll_h1_frwd_to.setVisibility(View.GONE);
			btn_h1_save.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the file name and link again by sel_leave_no rather than using the tapped row. A
	 * PDF link is wrapped in the Google Docs viewer URL so the WebView can show it; other links
	 * load directly. With no row, both values stay empty.
	 */
	public void doc_view() {//view document uploaded
		String doc = "", av_link = "", api_link = "";
		Cursor cur = hma_db.rawQuery("select leave_file, available_link from leave_view_pending_detail where leave_no = ?", new String[]{sel_leave_no});
		int rows = cur.getCount();
		if(rows>0) {
			cur.moveToFirst();
			doc = cur.getString(cur.getColumnIndex("leave_file")).trim();
			av_link = cur.getString(cur.getColumnIndex("available_link")).trim();
		}
		cur.close();
		if(av_link.toUpperCase().contains(".PDF")) {
			api_link = "http://docs.google.com/gview?embedded=true&url=" + av_link;
		}else {
			api_link = av_link;
		}
		openLink(doc, api_link);
	}

	/**
	 * Shows the link in a dialog WebView with JavaScript and zoom enabled and caching off. When
	 * offline, it shows a retry alert instead and loads nothing.
	 */
	public void openLink(String doc, String link) {

		final Dialog dialog = new Dialog(HMA_H1_Activity.this);

		dialog.setContentView(R.layout.doc_view);
		dialog.setTitle(doc);

		WebView doc_wv = (WebView) dialog.findViewById(R.id.doc_view_wv);
		Button dismissDialog = (Button) dialog.findViewById(R.id.doc_view_btn_close);

		doc_wv.getSettings().setJavaScriptEnabled(true);
		doc_wv.getSettings().setLoadsImagesAutomatically(true);
		doc_wv.getSettings().setBuiltInZoomControls(true);
		doc_wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		doc_wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		doc_wv.getSettings().setLoadWithOverviewMode(true);
		doc_wv.getSettings().setUseWideViewPort(true);

		try {
			if(isOnline()) {
				doc_wv.loadUrl(link);
				// Returning true after loadUrl keeps followed links inside this WebView instead of
				// handing them to another app.
				doc_wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView doc_wv, String link) {
						doc_wv.loadUrl(link);
						return true;
					}
				});
				dismissDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}else {
				AlertDialog.Builder build = new AlertDialog.Builder(HMA_H1_Activity.this);
				build.setMessage("Please check connection and try again.");
				build.setCancelable(true);
				build.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = build.create();
				alert.show();
			}             
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each radio handler sets the status code sent to the procedure and clears par_frwd. Only
	 * forward shows the picker, whose choice is read later in Query.
	 */
	public void rbtn_decision_forward(View v) {
		ll_h1_frwd_to.setVisibility(View.VISIBLE);
		btn_h1_save.setVisibility(View.VISIBLE);
		par_stat = "F";
		par_frwd = "";
		txt_h1_msg.setText("");
	}

	public void rbtn_decision_approve(View v) {
		ll_h1_frwd_to.setVisibility(View.GONE);
		btn_h1_save.setVisibility(View.VISIBLE);
		par_stat = "A";
		par_frwd = "";
		// Approving a leave of nature AL shows a notice that the PL will be sanctioned.
		txt_h1_msg.setText((leave_nature.equalsIgnoreCase("AL")?"This will Sanction the PL.":""));
	}

	public void rbtn_decision_reject(View v) {
		ll_h1_frwd_to.setVisibility(View.GONE);
		btn_h1_save.setVisibility(View.VISIBLE);
		par_stat = "D";
		par_frwd = "";
		txt_h1_msg.setText("");
	}

	public void rbtn_decision_hold(View v) {
		ll_h1_frwd_to.setVisibility(View.GONE);
		btn_h1_save.setVisibility(View.VISIBLE);
		par_stat = "H";
		par_frwd = "";
		txt_h1_msg.setText("");
	}

	public void btn_save(View v) {
		approveLeave();
	}

	/**
	 * Shows a non-cancelable spinner, then a worker thread starts the approve task through
	 * showProgress. After one 4 s sleep, the thread breaks out if loading_completed is still 0 and
	 * leaves dismissal to the end handlers. If it is already 100, the thread waits another 4 s and
	 * dismisses the dialog again.
	 */
	public void approveLeave() {
		progressBar = new ProgressDialog(this, -3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait... \nSaving your decision!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		
		loading_completed = 0;
		progressBarStatus = 0;

		new Thread(new Runnable() {
			public void run() {
				// Starts the task; showProgress ignores its boolean argument.
				showProgress(true);
				while (loading_completed != 100) {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(loading_completed != 50){
						break;
					}
				}
				if(loading_completed == 100) {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					progressBar.dismiss();
				}
				if(loading_completed == 50) {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					progressBar.dismiss();
				}
			}
		}).start();
	}

	public void showProgress(boolean show) {
		mAuthTask = new approve();
		mAuthTask.execute((Void) null);
	}
		
	/**
	 * Saves the decision off the UI thread. doInBackground waits 4 s, checks the network, calls
	 * the procedure and then the notification URL, and onPostExecute routes the result on the UI
	 * thread.
	 */
	public class approve extends AsyncTask<Void, Void, Boolean> {

		Connection CONN;
		boolean doit = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				return false;
			}
			if(isOnline()) {
				try {
					// A true result from the procedure leads on to the notification URL. A false
					// first result runs the procedure a second time and returns that second
					// result.
					if(queryCall()) {
						return urlCall();
					} else {
						return queryCall();
					}
				} catch (Exception e) {
					// doit records that the failure came from an exception or from having no
					// network.
					doit = true;
					return false;
				}
			} else {
				doit = true;
				return false;
			}
		}

		protected Boolean queryCall() {
			String param = "{CALL HMAPP_SP_LEAVE_APPLY_H_00(?,?,?,?,?)}";
			return Query(param);                
		}
		
		/**
		 * Gathers the five arguments, calls the procedure, and reads its results in order. Every
		 * CMM row in the first result set must be "OK". In the later results, the first START
		 * value of Y or N decides the outcome. Every other path returns false with msg unchanged.
		 */
		public boolean Query(String param) {
			String usr = "", lvno = "", stat = "", cmnt = "", frwd = "";
			if(rb_h1_dec_forward.isChecked()) {
				// Maps the spinner position through frwd_to_arr to the approver's emp_id; a target
				// is sent only for a forward.
				par_frwd = frwd_to_arr.get(spin_h1_forwardTo.getSelectedItemPosition());
			}
			usr = sel_usrcd;
			lvno = sel_leave_no;
			stat = par_stat;
			// Apostrophes are removed, so "don't" becomes "dont"; this stripped text is also the
			// one later put into the URL.
			cmnt = edt_h1_comment.getText().toString().replace("'","");
			frwd = par_frwd;
			sel_comm = cmnt;
			CallableStatement pstm;
			ResultSet rs;
			try{
				// Argument order: user code, leave number, status code, comment, forward target.
				pstm = BasicFunction.Conn8().prepareCall(param);	//Prepare Call	
				pstm.setString(1, usr);
				pstm.setString(2, lvno);
				pstm.setString(3, stat);
				pstm.setString(4, cmnt);
				pstm.setString(5, frwd);
				pstm.execute();
				rs = pstm.getResultSet();   // GET THE FIRST RESULT SET
				try {
					if(rs != null){
						while(rs.next()){
							String cmm = rs.getString("CMM").trim();	// Set Values
							rs.getString("REM").trim();
							// Any CMM row other than "OK" stops at once with NOT_AUTH, which
							// entercLFailure turns into a restart of this screen with the alert.
							if(!cmm.equals("OK")) {	//Not Authorized
								msg = "NOT_AUTH";
								rs.close();
								pstm.close();
								return false;
							}
						}	
					}
					
				} catch(Exception err) {
					rs.close();
					pstm.close();
					return false;
				}
				try{
					// Moves past the first result set before searching for the START flag.
					pstm.getMoreResults();
					rs = pstm.getResultSet();   // GET THE NEXT RESULT SET
					try {
						// A result set is scanned row by row for START. A null one means the
						// current result is an update count, so the next result is fetched. Under
						// JDBC, the results are exhausted when getMoreResults is false and
						// getUpdateCount is -1.
						while(true) {
							if(rs != null){
								while(rs.next()){
									String start = rs.getString("START").trim();	// Set Values
									// "Y" ends the save path as success; "N" sets NO_DATA so that
									// the home screen is told.
									if(start.equals("Y")) {
										return true;
									}else if(start.equals("N")) {
										msg = "NO_DATA";
										rs.close();
										pstm.close();
										return false;
									}
								}
								break;	// result set read without a START flag
							}
							if(!pstm.getMoreResults() && pstm.getUpdateCount() == -1) {
								break;	// no more results
							}
							rs = pstm.getResultSet();
						}
						
					} catch(Exception err) {
						rs.close();
						pstm.close();
						return false;
					}
							
				} catch(Exception e) {
					rs.close();
					pstm.close();
					return false;
				}
			} catch(Exception e) {
				return false;
			}
			// Reached when no START row holds Y or N; msg keeps its previous value, normally
			// "ERR".
			return false;
		}

		/**
		 * The leave number and comment are URL-encoded as UTF-8; an encoding failure still counts
		 * as success.
		 */
		protected Boolean urlCall() {
			try {
				String urlString = "http://hr.example/HuManAppMailLeaveApprove.aspx?leave_no=" + URLEncoder.encode(sel_leave_no, "UTF-8") + "&comm=" + URLEncoder.encode(sel_comm, "UTF-8"); // URL to call 
				return urlEmailCall(urlString);
			} catch (UnsupportedEncodingException e) {
				return true;
			}
		}

		/**
		 * Sends a POST with an empty body. It returns true for any response code and for I/O
		 * errors, and false only when the URL cannot be parsed. The connection is closed in
		 * finally.
		 */
		public Boolean urlEmailCall(String urlString) {
			URL url;
			try {
				url = new URL(urlString);
			} catch (MalformedURLException e) {
				return false;
			}
			HttpURLConnection urlConnection = null;
			try {
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream out = urlConnection.getOutputStream();
				out.close();
				if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
					return true;
				}else{
					return true;
				}
			} catch (IOException e) {
				return true;
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// Clears the task reference before routing the result.
			mAuthTask = null;
			if (success == true) {
				entercLSucess();
			} else {
				entercLFailure();
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task takes the failure route.
			entercLFailure();
		}
	}

	/**
	 * Setting 100 lets a still-waiting watcher thread end its loop. The method then tells
	 * HMA_H_Activity "OK" and closes this screen.
	 */
	public void entercLSucess() {
		loading_completed = 100;
		progressBar.dismiss();
		Intent intent = new Intent(this, HMA_H_Activity.class);
		intent.putExtra(extra_message_HMA_H1_01,"OK");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	/**
	 * Routes by msg. NO_DATA sends that code to HMA_H_Activity, and NOT_AUTH restarts this screen,
	 * whose onCreate shows the alert. Any other value, such as "ERR" from start_move, only
	 * dismisses the progress dialog and leaves the user here to try again.
	 */
	public void entercLFailure() {
		loading_completed = 100;
		progressBar.dismiss();
		if(msg.equalsIgnoreCase("NO_DATA")) {
			Intent intent = new Intent(this, HMA_H_Activity.class);
			intent.putExtra(extra_message_HMA_H1_01,msg);
			startActivity(intent);
			finish();
		} else if(msg.equalsIgnoreCase("NOT_AUTH")) {
			Intent intent = new Intent(this, HMA_H1_Activity.class);
			intent.putExtra(extra_message_HMA_H1_01,msg);
			startActivity(intent);
			finish();
		}
	}

	//Adapter
	public class CustomAdapter extends SimpleAdapter{

		/**
		 * Passes every argument unchanged to SimpleAdapter; bindFrwdTo uses it so that the spinner
		 * rows take the spinner layout.
		 */
		public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	}
}
