/*
 * Shows employees from the local SQLite masters who appear in the reporting hierarchy, filters
 * them by typed text, and opens a detail screen for the chosen one. onCreate opens the database
 * through start_move and checks verification. It then uses the intent extras and the
 * download_hier_yn flag to choose between binding the list and downloading the masters. A download
 * calls a stored procedure over the JDBC connection from BasicFunction.Conn8() inside an
 * AsyncTask, stages its result sets in t_ tables, copies them into the live tables and relaunches
 * this activity with an OK or ERR extra. The chosen employee is handed on through the sel_hier_emp
 * table and read back when the user returns.
 */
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_N_Activity extends Activity {

	/**
	 * Intent extra key for the download outcome, "OK" or "ERR" from enter3/enter4; an absent or
	 * empty value means a fresh entry.
	 */
	public final static String extra_message_HMA_N_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_N_01";

	SimpleAdapter empAdapter;
	ListView lv_n_empsumm;

	EditText edt_emp_code,edt_emp_name,edt_searchText;
	Spinner spin_dep,spin_loc;
	/**
	 * Static, so the handle opened in start_move is also used by the spin_item task on its
	 * background thread.
	 */
	static SQLiteDatabase hma_db;
	String emp_code, emp_name, searchText;

	/**
	 * Holds employee codes in the same order as the list rows, so a clicked position indexes
	 * straight into it; bindScreen and searchText rebuild it together with the adapter.
	 */
	ArrayList<String> emp_arr = null;
	ArrayList<String> loc_arr = null;
	ArrayList<String> dep_arr = null;

	/**
	 * Filled by chk_auth from the first usr_fdtl row and the stored selection, all trimmed and
	 * upper-cased.
	 */
	static String sel_usrcd, sel_desg, sel_emp;
	/**
	 * Set to "Y" only when the BACK extra arrives, which makes bindScreen scroll to sel_emp.
	 */
	String back = "";

	ProgressDialog progressBar;
	private int progressBarStatus = 0;
	/**
	 * Written as 100 by enter3/enter4 on the UI thread and polled by the download watcher thread.
	 */
	private static int loading_completed;

	private spin_item mAuthTask = null; 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_n);
		// start_move must run first: it opens hma_db and binds the views that every later branch
		// and listener uses, and chk_auth inside it may already have finished the activity.
		start_move();
		if (isFinishing()) {
			return;
		}
		Intent intent = getIntent();
		String msg = intent.getStringExtra(extra_message_HMA_N_01);
		if(msg == null){msg = "";}
		String msg_back = intent.getStringExtra("belvebex.webapp.humanapp.MESSAGE_HMA_N1_01");
		if(msg_back == null){msg_back = "";}
		// BACK sets back before rebinding so the list scrolls to the last selection. An empty
		// outcome downloads only when download_hier_yn is empty. OK rebinds, and ERR rebinds if
		// masters exist and then shows the failure alert. Any other value keeps the list bound by
		// start_move.
		if (msg_back.equalsIgnoreCase("BACK")){
			back = "Y";
			bindScreen();
		}else if (msg.equalsIgnoreCase("")){
			if (moveAhead()){
				bindScreen();
			}else{
				download();
			}
		}else if (msg.equals("OK")) {
			if (moveAhead()){
				bindScreen();
			}
		}else if (msg.equals("ERR")) {
			if (moveAhead()){
				bindScreen();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Failed to download the Master. \nPlease check connection and try again.");
			builder.setCancelable(true);
			builder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {dialog.cancel();}});
			builder.create().show();

		}

		// The row position is mapped to an employee code through emp_arr in go_lv_dtl.
		lv_n_empsumm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				go_lv_dtl(pos);
			}
		});
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Each edit reruns the search query on the UI thread and replaces the adapter.
		edt_searchText.addTextChangedListener(new TextWatcher() {	
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) {
				searchText();}	});

	}

	@Override
	public void onBackPressed() {
		// Back always opens HMA_C_Activity and finishes this screen.
		go_home();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hma__e_, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, including ones not matched here.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}else if (id == R.id.action_e_refresh) {
			refresh_data();
			return true;
		}
		return true;
	}

	public void refresh_data(){
		download();
	}

	/**
	 * pos is a valid index only while emp_arr and the adapter were rebuilt together. sel_hier_emp
	 * is emptied first so it holds exactly one code, which chk_auth reads back as sel_emp when
	 * this screen returns.
	 */
	public void go_lv_dtl(int pos){
		String selcd = emp_arr.get(pos);
		hma_db.execSQL("DELETE FROM sel_hier_emp");
		hma_db.execSQL("INSERT INTO sel_hier_emp VALUES (?);", new Object[]{selcd});
		startActivity(new Intent(this, HMA_N1_Activity.class));
		this.finish();
	}

	/**
	 * getActiveNetworkInfo returns null when no network is active, which counts as offline; a
	 * network that is still connecting counts as online.
	 */
	public boolean isOnline() { 
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) { return true; }
		return false; 	} 

	public void err(){
		startActivity(new Intent(this, HMA_A_Activity.class));
		this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		this.finish();
	}

	public void go_home(){
		startActivity(new Intent(this, HMA_C_Activity.class));
		this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		this.finish();
	}

	/**
	 * The search box is cleared before onCreate adds its TextWatcher, so this reset does not start
	 * a search. The user fields are emptied first so they stay empty when usr_fdtl has no rows.
	 */
	protected void start_move() {
		hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);
		emp_arr = new ArrayList<String>();
		sel_usrcd = "";
		sel_desg = "";
		lv_n_empsumm = (ListView)findViewById(R.id.lv_n_empsumm);
		edt_searchText = (EditText)findViewById(R.id.edt_n_searchText);
		edt_searchText.setText("");
		chk_auth();
		bindScreen();
	}

	/**
	 * Without a verf_dtl row whose stat_verf is 'OK', the user is sent to HMA_A_Activity and this
	 * activity finishes, which onCreate detects through isFinishing(). Only the first row of
	 * usr_fdtl and sel_hier_emp is read, and sel_emp keeps its earlier static value when
	 * sel_hier_emp is empty.
	 */
	public void chk_auth(){
		Cursor cur = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
		if (cur.getCount() == 0){
			startActivity(new Intent(this, HMA_A_Activity.class));
			this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			this.finish();
			cur.close();
			return;
		}
		cur.close();
		Cursor cur_login = hma_db.rawQuery("select * from usr_fdtl;",null);
		if(cur_login.getCount() > 0){
			cur_login.moveToFirst();
			String usrcd = cur_login.getString(cur_login.getColumnIndex("usrcd")).trim().toUpperCase();
			String desg = cur_login.getString(cur_login.getColumnIndex("desg")).trim().toUpperCase();
			sel_usrcd = usrcd;
			sel_desg = desg;
		}
		cur_login.close();
		Cursor cur_rpt_sel = hma_db.rawQuery("select * from sel_hier_emp;",null);
		if (cur_rpt_sel.getCount() > 0){
			cur_rpt_sel.moveToFirst();
			sel_emp = cur_rpt_sel.getString(cur_rpt_sel.getColumnIndex("emp_id")).trim().toUpperCase();
		}
		cur_rpt_sel.close();
	}

	/**
	 * Any row in download_hier_yn counts as a completed download; QuerySQL1 leaves exactly one 'Y'
	 * row there after a download that brought rows.
	 */
	public boolean moveAhead(){
		boolean retval = false;
		Cursor cur = hma_db.rawQuery("select * from download_hier_yn;", null);
		int total = cur.getCount();
		cur.close();
		if(total>0){ retval = true;} return retval;
	}

	/**
	 * Lists only employees with a grade row who appear in hierarchy as emp_id or as rpt_to; the
	 * UNION makes someone who both reports and is reported to appear once. Rows sort by grade
	 * descending and then by numeric emp_id, so ids "9" and "10" at grade 5 come out 9, 10,
	 * followed by grade-3 rows.
	 */
	public void bindScreen() {
		emp_arr = new ArrayList<String>();
		List<Map<String, String>> emp = new ArrayList<Map<String, String>>();

		String emp_query = "SELECT a.emp_id , emp_name , loc_id , dep_id , desg " +
				" FROM emp_mast a INNER JOIN emp_grade b ON a.emp_id = b.emp_id" +
				" inner join (select emp_id from hierarchy union select rpt_to from hierarchy) c on a.emp_id = c.emp_id" +
				" ORDER BY cast(b.grade AS INT) DESC, CAST(a.emp_id AS DECIMAL);";

		Cursor cur = hma_db.rawQuery(emp_query,null);
		int total = cur.getCount();
		if (total > 0){
			cur.moveToFirst();
			for (int i = 0 ; i < total ; i++){
				String empcode = cur.getString(cur.getColumnIndex("emp_id")).trim();
				String empname = cur.getString(cur.getColumnIndex("emp_name")).trim();
				cur.getString(cur.getColumnIndex("loc_id")).trim();
				cur.getString(cur.getColumnIndex("dep_id")).trim();
				String desg = cur.getString(cur.getColumnIndex("desg")).trim();

				Map<String, String> map = new HashMap<String, String>();
				map.put("A", empcode);
				map.put("B", empname);
				map.put("C", desg);
				emp.add(map);

				emp_arr.add(empcode);
				cur.moveToNext();
			}
		}
		cur.close();

		// Key A puts the code into es_c, B puts the name into es_a and C puts the designation into
		// es_d.
		String[] from = { "A","B","C"};
		int[] to = { R.id.es_c, R.id.es_a, R.id.es_d};
		empAdapter = new SimpleAdapter(this, emp, R.layout.empsumm, from, to);
		lv_n_empsumm.setAdapter(empAdapter);
		empAdapter.notifyDataSetChanged();
		try{
			// indexOf returns -1 when sel_emp is not in the list; the catch stops any failure here
			// from ending the bind.
			if (back.equalsIgnoreCase("Y")){
				lv_n_empsumm.setSelection(emp_arr.indexOf(sel_emp));
			}}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Keeps bindScreen's rows and order but filters them with LIKE on id, name, designation,
	 * location name and department name joined without separators, so a match can span two fields.
	 * The trimmed text is wrapped in %, so "acc" becomes "%acc%" and matches a department named
	 * "Accounts" because SQLite's LIKE ignores ASCII case. Only the two names go through IFNULL,
	 * so a null id, name or designation makes the whole string null and that row never matches.
	 */
	public void searchText() {
		List<Map<String, String>> emp = new ArrayList<Map<String, String>>();
		emp_arr = new ArrayList<String>();
		searchText = edt_searchText.getText().toString().trim();
		String emp_query = "SELECT a.emp_id , emp_name , a.loc_id , a.dep_id , desg " +
				" FROM emp_mast a LEFT OUTER JOIN loc_mast b ON a.loc_id = b.loc_id" +
				" LEFT OUTER JOIN dep_mast c ON a.dep_id = c.dep_id" +
				" INNER JOIN emp_grade d ON a.emp_id = d.emp_id " +
				" inner join (select emp_id from hierarchy union select rpt_to from hierarchy) e on a.emp_id = e.emp_id" +
				" where a.emp_id || a.emp_name || a.desg || IFNULL(b.loc_name, '') || IFNULL(c.dep_name, '') LIKE ? " +
				" order by cast(d.grade as int) desc, CAST(a.emp_id AS DECIMAL)";
		Cursor cursor = hma_db.rawQuery(emp_query, new String[]{"%" + searchText + "%"});
		int total = cursor.getCount();
		if (total > 0 ){
			cursor.moveToFirst();
			for (int i = 0 ; i < total; i++){
				String empcode = cursor.getString(cursor.getColumnIndex("emp_id")).trim();
				String empname = cursor.getString(cursor.getColumnIndex("emp_name")).trim();
				cursor.getString(cursor.getColumnIndex("loc_id")).trim();
				cursor.getString(cursor.getColumnIndex("dep_id")).trim();
				String desg = cursor.getString(cursor.getColumnIndex("desg")).trim();

				Map<String, String> map = new HashMap<String, String>();
				map.put("A", empcode);
				map.put("B", empname);
				map.put("C", desg);
				emp.add(map);

				emp_arr.add(empcode);
				cursor.moveToNext();
			}
		}
		cursor.close();
		String[] from = { "A", "B", "C"};
		int[] to = { R.id.es_c, R.id.es_a, R.id.es_d};

		empAdapter = new SimpleAdapter(this, emp, R.layout.empsumm, from, to);
		lv_n_empsumm.setAdapter(empAdapter);
		empAdapter.notifyDataSetChanged();
	}

	/**
	 * The dialog cannot be cancelled. The shared status is reset before the watcher thread starts
	 * the task, so a 100 left by an earlier download cannot end the wait early.
	 */
	public void download(){ 
		progressBar = new ProgressDialog(this, -3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nLoading Masters!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		loading_completed = 0;progressBarStatus = 0;	

		new Thread(new Runnable() { public void run() {
			// goes up to 100, when background service completes --
			showProgress(true);
			// The status starts at 0. After the first 4-second sleep it is still 0 unless the task
			// has ended, so the check against 50 breaks the loop and the thread exits, leaving
			// enter3 or enter4 to close the dialog. If the task set 100 first, the thread waits 4
			// more seconds and dismisses.
			while (loading_completed != 100) {			
				try { Thread.sleep(4000); } catch (InterruptedException e) { e.printStackTrace(); }
				if (loading_completed != 50){break;}
			}
			if (loading_completed == 100) {
				try { Thread.sleep(4000); } catch (InterruptedException e) { e.printStackTrace(); }
				progressBar.dismiss();				}
			if (loading_completed == 50) {
				try { Thread.sleep(4000); } catch (InterruptedException e) { e.printStackTrace(); }
				progressBar.dismiss();			}
		} }).start();	}

	public void showProgress(final boolean show) { 
		// Each call starts a new spin_item, kept in mAuthTask until onPostExecute clears it.
		mAuthTask = new spin_item();
		mAuthTask.execute((Void) null); }

	public class spin_item extends AsyncTask<Void, Void, Boolean> { 

		boolean doit = false; 
		Connection CONN;

		@Override 
		protected Boolean doInBackground(Void... params) { 

			// An interrupted wait returns false and leads to the ERR relaunch; no network does the
			// same without opening the connection.
			try { Thread.sleep(4000); }catch (InterruptedException e) { return false; } 
			if (!isOnline()){doit=true;return false;}
			try{return spin_details();}catch (Exception e) {doit = true;return true;} 	}

		protected Boolean spin_details() {
			return QuerySQL1("{CALL HMAPP_SP_DWNLD_SEARCH_MASTER_1(?)}");  }

		public boolean QuerySQL1(String sql){

			// Staging tables are cleared first so only this run's rows are copied. The live
			// masters are touched only after every set has been read, so a failure while reading
			// leaves them as they were.
			hma_db.execSQL("DELETE FROM t_loc_mast;");
			hma_db.execSQL("DELETE FROM t_dep_mast;");
			hma_db.execSQL("DELETE FROM t_emp_mast;");
			hma_db.execSQL("DELETE FROM t_hierarchy;");
			hma_db.execSQL("DELETE FROM t_emp_grade;");

			CallableStatement callstmt = null;
			int row_count = 0;
			boolean result_yn = false;
			try {
				// The procedure gets a single empty-string parameter. After the START set the
				// results come in a fixed order: locations, departments, employees, hierarchy,
				// grades. Each getMoreResults call below relies on that order, and reordering them
				// would read columns from the wrong set.
				callstmt = BasicFunction.Conn8().prepareCall(sql);
				callstmt.setString(1, "");
				callstmt.execute();

				ResultSet result1 = null;
				boolean started = false;

				// skip ahead to the result set that flags the start of the data; a set used up
				// without a Y moves on, and no set left fails
				result1 = callstmt.getResultSet();
				while (!started){
					try {
							if (result1 != null){
								while (result1.next()) {
									String ok = result1.getString("START").trim();
									try{started = ok.equals("Y");} catch (Exception e){result1.close();callstmt.close();return false;}
									if (started == true){break;}	}	
								if (started == false){result1 = null;}
							}else{if (!callstmt.getMoreResults() && callstmt.getUpdateCount() == -1){callstmt.close();return false;}result1 = callstmt.getResultSet();	}
						}catch (Exception e) {result1.close();callstmt.close();return false;}
					if (started == true){break;}	}

				if (started == false){result1.close();callstmt.close();return false;}
				// This moves past the START set to the locations set; if no result set follows,
				// getResultSet gives null and that set is skipped.
				callstmt.getMoreResults();
				result1 = callstmt.getResultSet();
				if (result1 != null){
					try{
					while (result1.next()) {

						String loc_id = result1.getString("LOC_ID");
						String loc_name = result1.getString("LOC_NAME");
						String sort_ord = result1.getString("SORT_ORDER");
						if (loc_id == null){loc_id = "";}
						if (loc_name == null){loc_name = "";}
						if (sort_ord == null){sort_ord = "";}

						// Nulls become empty strings and apostrophes are stripped before staging,
						// and row_count counts each inserted row; each later set does the same.
						hma_db.execSQL("INSERT INTO t_loc_mast VALUES(?,?,?);", new Object[]{loc_id.replace("'",""), loc_name.replace("'", ""), sort_ord.replace("'", "")});
						row_count++;
					}}catch (Exception e){result1.close();callstmt.close();return false;}}	

				callstmt.getMoreResults();
				result1 = callstmt.getResultSet();
				if (result1 != null){
					try{
					while (result1.next()) {

						String dep_id = result1.getString("DEP_ID");
						String dep_name = result1.getString("DEP_NAME");
						String sort_ord = result1.getString("SORT_ORDER");
						if (dep_id == null){dep_id = "";}
						if (dep_name == null){dep_name = "";}
						if (sort_ord == null){sort_ord = "";}

						hma_db.execSQL("INSERT INTO t_dep_mast VALUES(?,?,?);", new Object[]{dep_id.replace("'",""), dep_name.replace("'", ""), sort_ord.replace("'", "")});
						row_count++;
					}}catch (Exception e){result1.close();callstmt.close();return false;}}	

				callstmt.getMoreResults();
				result1 = callstmt.getResultSet();
				if (result1 != null){
					try{
					while (result1.next()) {

						String emp_id = result1.getString("EMP_ID");
						String emp_name = result1.getString("EMP_NAME");
						String loc_id = result1.getString("LOC_ID");
						String dep_id = result1.getString("DEP_ID");
						String desg = result1.getString("DESG");
						if (emp_id == null){emp_id = "";}if (emp_name == null){emp_name = "";}
						if (loc_id == null){loc_id = "";}if (dep_id == null){dep_id = "";}
						if (desg == null){desg = "";}
						hma_db.execSQL("INSERT INTO t_emp_mast VALUES(?,?,?,?,?);", new Object[]{emp_id.replace("'",""),
									emp_name.replace("'", ""), loc_id.replace("'", ""),
									dep_id.replace("'", ""), desg.replace("'", "")});
						row_count++;
					}}catch (Exception e){result1.close();callstmt.close();return false;}}

				callstmt.getMoreResults();
				result1 = callstmt.getResultSet();
				if (result1 != null){
					try{
					while (result1.next()) {
						String emp_id = result1.getString("EMP_ID");
						String rpt_to = result1.getString("RPT_TO");
						if (emp_id == null){emp_id = "";}
						if (rpt_to == null){rpt_to = "";}
						hma_db.execSQL("INSERT INTO t_hierarchy VALUES(?,?);", new Object[]{emp_id.replace("'",""), rpt_to.replace("'","")});
						row_count++;
					}}catch (Exception e){result1.close();callstmt.close();return false;}}

				callstmt.getMoreResults();
				result1 = callstmt.getResultSet();
				if (result1 != null){
					try{
					while (result1.next()) {
						String emp_id = result1.getString("EMP_ID");
						String grade = result1.getString("GRADE");
						if (emp_id == null){emp_id = "";}
						if (grade == null){grade = "";}
						hma_db.execSQL("INSERT INTO t_emp_grade VALUES(?,?);", new Object[]{emp_id.replace("'",""), grade.replace("'","")});
						row_count++;
					}}catch (Exception e){result1.close();callstmt.close();return false;}}

				// row_count counts rows across all five sets. With zero rows the old masters and the
				// download flag stay untouched, and the method still returns true.
				if (row_count > 0){

					// With 4 location rows and nothing else, row_count is 4, so all five live
					// tables are replaced and four of them end up empty.
					hma_db.execSQL("DELETE FROM loc_mast");
					hma_db.execSQL("DELETE FROM dep_mast");
					hma_db.execSQL("DELETE FROM emp_mast");
					hma_db.execSQL("DELETE FROM hierarchy");
					hma_db.execSQL("DELETE FROM emp_grade");

					hma_db.execSQL("INSERT INTO loc_mast (loc_id, loc_name, sort_order) "
							+"SELECT loc_id, loc_name, sort_order FROM t_loc_mast");

					hma_db.execSQL("INSERT INTO dep_mast (dep_id, dep_name, sort_order) "
							+"SELECT dep_id, dep_name, sort_order FROM t_dep_mast");

					hma_db.execSQL("INSERT INTO emp_mast (emp_id , emp_name , loc_id , dep_id , desg ) "
							+"SELECT emp_id , emp_name , loc_id , dep_id , desg  FROM t_emp_mast");

					hma_db.execSQL("INSERT INTO hierarchy (emp_id, rpt_to) "
							+"SELECT emp_id, rpt_to FROM t_hierarchy");

					hma_db.execSQL("INSERT INTO emp_grade (emp_id, grade) "
							+"SELECT emp_id, grade FROM t_emp_grade");

					hma_db.execSQL("DELETE FROM t_loc_mast");
					hma_db.execSQL("DELETE FROM t_dep_mast");
					hma_db.execSQL("DELETE FROM t_emp_mast");
					hma_db.execSQL("DELETE FROM t_hierarchy");
					hma_db.execSQL("DELETE FROM t_emp_grade");
					// The flag table is emptied before the insert so it keeps a single 'Y' row for
					// moveAhead.
					hma_db.execSQL("DELETE FROM download_hier_yn");

					hma_db.execSQL("INSERT INTO download_hier_yn VALUES ('Y')");
				}	

				// result_yn turns true only here, so an exception anywhere in the try outside the
				// per-set catches returns false.
				result1.close();	callstmt.close();	result_yn = true;
			} catch (Exception e) {	return result_yn;}  return result_yn;}

		@Override 
		protected void onPostExecute(final Boolean success) { 
			// Runs on the UI thread: true relaunches with OK through enter3, false relaunches with
			// ERR through enter4.
			mAuthTask = null; 
			if (success) { 
				enter3(); 
			} else { 
				enter4(); 
			} } 

		@Override protected void onCancelled() { 
			// A cancelled task is handled the same way as a failed one.
			enter4(); } }

	public void enter3(){ 
		// Setting 100 lets the watcher thread end its wait. The restart with OK makes onCreate
		// rebind from the new masters.
		loading_completed = 100;progressBar.dismiss();
		Intent intent = new Intent(this, HMA_N_Activity.class);
		intent.putExtra(extra_message_HMA_N_01, "OK");
		startActivity(intent);
		this.finish();
	}

	public void enter4(){ 
		// The restart with ERR rebinds any masters already stored and shows the failure alert.
		loading_completed = 100;progressBar.dismiss();
		Intent intent = new Intent(this, HMA_N_Activity.class);
		intent.putExtra(extra_message_HMA_N_01, "ERR");
		startActivity(intent);
		this.finish();
	}

}
