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
 */
public class HMA_G_Activity extends Activity {
	public static final String extra_message_HMA_G_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_G_01";
	static final String[] D37 = {"desg", "emp_name", "emp_id", "loccd", "leave_no", "requested_on", "leave_nature",
			"leave_from", "leave_to", "leave_start_at", "leave_end_at", "leave_reason", "noofdays", "leave_status",
			"frwd_to", "frwd_on", "apprd_01_by", "apprd_01_on", "apprd_01_comments", "apprd_01_status", "apprd_02_req",
			"apprd_02_by", "apprd_02_on", "apprd_02_comments", "apprd_02_status", "leave_add", "leave_file",
			"available_link", "leave_mob", "from_show", "to_show", "noofdays_show", "status_show", "requested_on_show",
			"red", "blue", "green"};
	static final String[] TIME2 = {"time_load", "time_to_show"};
	static final String ROW_COLS = "emp_id, emp_name, desg, leave_no, requested_on_show, from_show, leave_reason, "
			+ "to_show, red, blue, green";
	static SQLiteDatabase hma_db;
	String sel_usrcd, msg;
	ListView lv_g_main;
	TextView txt_g_notf;
	ArrayList<String> lno_arr = null;
	ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_g);
		start_move();
		if (isFinishing()) {
			return;
		}
		Intent i = getIntent();
		String par1 = i.getStringExtra(extra_message_HMA_G_01);
		String g1 = i.getStringExtra(HMA_G1_Activity.extra_message_HMA_G1_01);
		boolean synced = show_time();
		bind_screen();
		// F1 sends CONFIRM_OK after saving a leave, which is on the server only until downloaded.
		if ("CONFIRM_OK".equals(i.getStringExtra(HMA_F1_Activity.extra_message_HMA_F1_01))) {
			download();
		} else if (par1 == null && g1 == null) {
			if (!synced) {
				download();
			}
		} else if ("NO_DATA".equals(par1)) {
			alert("No Data.");
		} else if ("ERR".equals(par1)) {
			alert("Failed to download Leave. \nPlease check connection and try again.");
		}
		lv_g_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
		Intent i = new Intent(this, HMA_G1_Activity.class);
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
		Intent i = new Intent(this, HMA_C2_Activity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	protected void start_move() {
		hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);
		lno_arr = new ArrayList<String>();
		lv_g_main = (ListView) findViewById(R.id.lv_g_main);
		txt_g_notf = (TextView) findViewById(R.id.txt_g_notf);
		sel_usrcd = "";
		msg = "ERR";
		chk_auth();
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
		c = hma_db.rawQuery("select * from usr_fdtl;", null);
		if (c.moveToFirst()) {
			sel_usrcd = c.getString(c.getColumnIndex("usrcd")).trim().toUpperCase();
		}
		c.close();
	}

	/** Shows the last sync time; false when nothing was downloaded yet. */
	boolean show_time() {
		Cursor c = hma_db.rawQuery("SELECT time_load, time_to_show FROM leave_view_self_time;", null);
		boolean synced = c.moveToFirst();
		txt_g_notf.setText(synced ? "Data synced at " + c.getString(1).trim().toUpperCase() : "No data found!!");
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
		lno_arr = bind_rows(this, lv_g_main, hma_db.rawQuery("SELECT " + ROW_COLS
				+ " FROM leave_view_self_detail order by requested_on desc", null));
	}

	/**
	 * Binds the rows of a "SELECT ROW_COLS" cursor in compoff_list rows and returns their leave_no,
	 * in list order. H, I and GV share it. ROW_COLS is in the order of from: A3 emp_id, A1 emp_name,
	 * A2 desg, A leave_no, B raised on, C from, D reason, E to, F1-F3 the status in its colour slot.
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
		new view_self_leave().execute((Void) null);
	}

	/** "OK" for a START row Y and "NO_DATA" for N; any other reply is "ERR". H, I and GV share it. */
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

	public class view_self_leave extends AsyncTask<Void, Void, Boolean> {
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

		/** Sets: START, the D37 details, the balance (which G1 never reads), TIME2. */
		boolean QuerySQL1() throws Exception {
			hma_db.execSQL("DELETE FROM t_leave_view_self_detail;");
			hma_db.execSQL("DELETE FROM t_leave_view_self_time;");
			CallableStatement st = BasicFunction.Conn8().prepareCall("{CALL HMAPP_SP_LEAVE_VIEW_B_0(?)}");
			try {
				st.setString(1, sel_usrcd);
				st.execute();
				String word = start_word(st);
				if (!word.equals("OK")) {
					msg = word;
					if (word.equals("NO_DATA")) {
						hma_db.execSQL("DELETE FROM leave_view_self_detail;");
					}
					return false;
				}
				st.getMoreResults();
				int n = stage(hma_db, st.getResultSet(), "t_leave_view_self_detail", D37, false);
				st.getMoreResults();
				st.getMoreResults();
				n += stage(hma_db, st.getResultSet(), "t_leave_view_self_time", TIME2, true);
				// The time row alone still replaces the list, so an emptied list shows as empty.
				if (n > 0) {
					swap(hma_db, "leave_view_self_detail", D37, null);
					swap(hma_db, "leave_view_self_time", TIME2, null);
				}
				return true;
			} finally {
				st.close();
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			enter(success ? "OK" : msg);
		}
	}

	public void enter(String word) {
		progressBar.dismiss();
		Intent i = new Intent(this, HMA_G_Activity.class);
		i.putExtra(extra_message_HMA_G_01, word);
		startActivity(i);
		finish();
	}
}
