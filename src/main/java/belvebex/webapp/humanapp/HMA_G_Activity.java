package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "Self": the user's own leaves (HMAPP_SP_LEAVE_VIEW_B_0) in leave_view_self_detail. A tap opens
 * HMA_G1_Activity. Every download ends by relaunching this screen with OK, ERR or NO_DATA.
 * The other leave lists, HMA_H_Activity, HMA_I_Activity and HMA_GV_Activity, are this screen with
 * their own values and the few methods that differ.
 */
public class HMA_G_Activity extends Activity {
	public static final String extra_message_HMA_G_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_G_01";
	static final String[] DETAIL_COLS = {"desg", "emp_name", "emp_id", "loccd", "leave_no", "requested_on", "leave_nature",
			"leave_from", "leave_to", "leave_start_at", "leave_end_at", "leave_reason", "noofdays", "leave_status",
			"frwd_to", "frwd_on", "apprd_01_by", "apprd_01_on", "apprd_01_comments", "apprd_01_status", "apprd_02_req",
			"apprd_02_by", "apprd_02_on", "apprd_02_comments", "apprd_02_status", "leave_add", "leave_file",
			"available_link", "leave_mob", "from_show", "to_show", "noofdays_show", "status_show", "requested_on_show",
			"red", "blue", "green"};
	static final String[] BAL = {"emp_id", "cl", "sl", "al", "lwp"};
	static final String[] TIME_COLS = {"time_load", "time_to_show"};
	static final String ROW_COLS = "emp_id, emp_name, desg, leave_no, requested_on_show, from_show, leave_reason, "
			+ "to_show, red, blue, green";

	// What differs between the leave lists; H, I and GV set their own values.
	int layout = R.layout.activity_hma_g, notf_id = R.id.txt_g_notf;
	String extra_message = extra_message_HMA_G_01, detail_extra = HMA_G1_Activity.extra_message_HMA_G1_01;
	Class<? extends Activity> detail = HMA_G1_Activity.class, back = HMA_C2_Activity.class;
	String procedure = "{CALL HMAPP_SP_LEAVE_VIEW_B_0(?)}";
	// The procedure's result sets after START, in order: the table each goes to (through its t_ twin)
	// and its columns; null skips one (here the balance, which G1 never reads). The list's details
	// come first and its time row last.
	String[] tables = {"leave_view_self_detail", null, "leave_view_self_time"};
	String[][] cols = {DETAIL_COLS, null, TIME_COLS};
	// F1 sends CONFIRM_OK after saving a leave, which is on the server only until downloaded; that
	// download ends with saved_ok.
	String saved_key = HMA_F1_Activity.extra_message_HMA_F1_01, saved_word = "CONFIRM_OK", saved_ok = "OK";

	static SQLiteDatabase hma_db;
	String sel_usrcd, msg, ok_word;
	ListView lv_main, lv_g_main;
	TextView txt_notf;
	ArrayList<String> lno_arr = null;
	ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		start_move();
		if (isFinishing()) {
			return;
		}
		Intent i = getIntent();
		String message = i.getStringExtra(extra_message);
		String back_word = i.getStringExtra(detail_extra);
		boolean synced = show_time();
		bind_screen();
		if (saved_key != null && saved_word.equals(i.getStringExtra(saved_key))) {
			ok_word = saved_ok;
			download();
		} else if (message == null && back_word == null) {
			if (!synced) {
				download();
			}
		} else if ("DONE".equals(message)) { // only H ends a download with DONE
			alert("Decision Taken Successfully");
		} else if ("NO_DATA".equals(message) || "NO_DATA".equals(back_word)) {
			alert("No Data.");
		} else if ("ERR".equals(message)) {
			alert("Failed to download Leave. \nPlease check connection and try again.");
		}
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				go_lv_dtl(position);
			}
		});
	}

	@Override
	public void onBackPressed() {
		go_home();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hma__h_, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_h_refresh:
			download();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	public void go_lv_dtl(int position) {
		hma_db.execSQL("DELETE FROM sel_leave_no;");
		hma_db.execSQL("INSERT INTO sel_leave_no VALUES (?);", new Object[]{lno_arr.get(position)});
		Intent i = new Intent(this, detail);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public void go_home() {
		Intent i = new Intent(this, back);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	protected void start_move() {
		hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);
		lno_arr = new ArrayList<String>();
		lv_main = find_list();
		txt_notf = (TextView) findViewById(notf_id);
		sel_usrcd = "";
		msg = "ERR";
		ok_word = "OK";
		chk_auth();
	}

	/** Finds the list, also kept under this screen's own name (H, I and GV have theirs). */
	ListView find_list() {
		return lv_g_main = (ListView) findViewById(R.id.lv_g_main);
	}

	public void chk_auth() {
		Cursor c = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
		int verified = c.getCount();
		c.close();
		if (verified == 0) {
			Intent i = new Intent(this, HMA_A_Activity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
			return;
		}
		read_user();
	}

	/** Reads the verified user; H and GV read more. */
	void read_user() {
		sel_usrcd = first("select * from usr_fdtl;", "usrcd").toUpperCase();
	}

	/** The trimmed value of col in the first row of sql, or "" when there is none. */
	String first(String sql, String col) {
		Cursor c = hma_db.rawQuery(sql, null);
		String v = c.moveToFirst() ? c.getString(c.getColumnIndex(col)).trim() : "";
		c.close();
		return v;
	}

	/** The employee whose rows alone this list shows and replaces; null for all rows. GV has one. */
	String emp() {
		return null;
	}

	String emp_where() {
		return (emp() == null) ? "" : " where emp_id = ?";
	}

	String[] emp_args() {
		return (emp() == null) ? new String[0] : new String[]{emp()};
	}

	/** Shows the last sync time; false when nothing was downloaded yet. */
	boolean show_time() {
		Cursor c = hma_db.rawQuery("SELECT time_load, time_to_show FROM " + tables[tables.length - 1] + emp_where(),
				emp_args());
		boolean synced = c.moveToFirst();
		txt_notf.setText(synced ? "Data synced at " + c.getString(1).trim().toUpperCase() : "No data found!!");
		c.close();
		return synced;
	}

	void alert(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setCancelable(true);
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	public void bind_screen() {
		lno_arr = bind_rows(this, lv_main, hma_db.rawQuery("SELECT " + ROW_COLS + " FROM " + tables[0] + emp_where()
				+ " order by requested_on desc", emp_args()));
	}

	/**
	 * Binds the rows of a "SELECT ROW_COLS" cursor in compoff_list rows and returns their leave_no,
	 * in list order. ROW_COLS is in the order of from: A3 emp_id, A1 emp_name, A2 desg, A leave_no,
	 * B raised on, C from, D reason, E to, F1-F3 the status in its colour slot.
	 */
	static ArrayList<String> bind_rows(Context ctx, ListView lv, Cursor c) {
		String[] from = {"A3", "A1", "A2", "A", "B", "C", "D", "E", "F1", "F2", "F3"};
		int[] to = {R.id.txt_empid, R.id.txt_empname, R.id.txt_desg, R.id.txt_no, R.id.txt_date,
				R.id.txt_workedon, R.id.txt_reason, R.id.txt_compoff_on, R.id.txt_status_red,
				R.id.txt_status_blue, R.id.txt_status_green};
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		ArrayList<String> lno = new ArrayList<String>();
		while (c.moveToNext()) {
			Map<String, String> datum = new HashMap<String, String>();
			for (int k = 0; k < from.length; k++) {
				datum.put(from[k], c.getString(k).trim());
			}
			data.add(datum);
			lno.add(datum.get("A"));
		}
		c.close();
		lv.setAdapter(new SimpleAdapter(ctx, data, R.layout.compoff_list, from, to));
		return lno;
	}

	public void download() {
		progressBar = new ProgressDialog(this, -3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nLoading Details!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		new view_leave().execute((Void) null);
	}

	/** The procedure's parameters; GV's comes first with the employee. */
	String[] call_args() {
		return new String[]{sel_usrcd};
	}

	/** "OK" for a START row Y and "NO_DATA" for N; any other reply is "ERR". */
	static String start_word(CallableStatement st) throws Exception {
		ResultSet rs = st.getResultSet();
		while (rs != null && rs.next()) {
			String start = rs.getString("START");
			start = (start == null) ? "" : start.trim();
			if (start.equals("Y")) {
				return "OK";
			} else if (start.equals("N")) {
				return "NO_DATA";
			}
		}
		return "ERR";
	}

	/** Stages one result set into table: nulls become "" and apostrophes are removed. */
	static int stage(SQLiteDatabase db, ResultSet rs, String table, String[] cols, boolean trim) throws Exception {
		StringBuilder marks = new StringBuilder("?");
		for (int k = 1; k < cols.length; k++) {
			marks.append(",?");
		}
		String ins = "INSERT INTO " + table + " (" + String.join(",", cols) + ") VALUES (" + marks + ");";
		int n = 0;
		while (rs != null && rs.next()) {
			Object[] row = new Object[cols.length];
			for (int k = 0; k < cols.length; k++) {
				String v = rs.getString(cols[k]);
				v = (v == null) ? "" : v.replace("'", "");
				row[k] = trim ? v.trim() : v;
			}
			db.execSQL(ins, row);
			n++;
		}
		return n;
	}

	/** Replaces table with its t_ twin; with emp, only that employee's rows. */
	static void swap(SQLiteDatabase db, String table, String[] cols, String emp) {
		String list = String.join(",", cols);
		String where = (emp == null) ? "" : " WHERE emp_id = ?";
		Object[] args = (emp == null) ? new Object[0] : new Object[]{emp};
		db.execSQL("DELETE FROM " + table + where, args);
		db.execSQL("INSERT INTO " + table + " (" + list + ") SELECT " + list + " FROM t_" + table + where, args);
		db.execSQL("DELETE FROM t_" + table);
	}

	public class view_leave extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			if (!isOnline()) {
				return false;
			}
			try {
				return QuerySQL1();
			} catch (Exception e) {
				return false;
			}
		}

		/** Sets: START, then the result sets of tables. */
		boolean QuerySQL1() throws Exception {
			for (String table : tables) {
				if (table != null) {
					hma_db.execSQL("DELETE FROM t_" + table + ";");
				}
			}
			CallableStatement st = BasicFunction.Conn8().prepareCall(procedure);
			try {
				String[] args = call_args();
				for (int k = 0; k < args.length; k++) {
					st.setString(k + 1, args[k]);
				}
				st.execute();
				String word = start_word(st);
				if (!word.equals("OK")) {
					msg = word;
					if (word.equals("NO_DATA")) {
						hma_db.execSQL("DELETE FROM " + tables[0] + emp_where() + ";", emp_args());
					}
					return false;
				}
				int n = 0;
				for (int k = 0; k < tables.length; k++) {
					st.getMoreResults();
					if (tables[k] != null) {
						// The details are staged as sent, the other sets trimmed.
						n += stage(hma_db, st.getResultSet(), "t_" + tables[k], cols[k], k > 0);
					}
				}
				// The time row alone still replaces the list, so an emptied list shows as empty. GV
				// replaces only its employee's rows; other employees' cached rows stay.
				if (n > 0) {
					for (int k = 0; k < tables.length; k++) {
						if (tables[k] != null) {
							swap(hma_db, tables[k], cols[k], emp());
						}
					}
				}
				return true;
			} finally {
				st.close();
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			enter(success ? ok_word : msg);
		}
	}

	public void enter(String word) {
		progressBar.dismiss();
		Intent i = new Intent(this, getClass());
		i.putExtra(extra_message, word);
		startActivity(i);
		finish();
	}
}
