/*
 * Shows comp-off records from a local SQLite database, refreshes them from a remote stored
 * procedure, and filters them by a search box. onCreate first opens the database and checks
 * verification through start_move and chk_auth. It then picks a path from the message extra: an
 * empty message downloads when no sync time is stored and otherwise shows the cache, while
 * NO_DATA, OK and ERR show the cache and may raise an alert. download shows a spinner and starts a
 * thread that launches the view_others_leave task, which fills staging tables and copies them into
 * the live tables. enter3 or enter4 then restarts this activity with OK or msg as the message, and
 * the static msg and loading_completed fields are shared by the task, the polling thread and these
 * restart methods.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_KL1_Activity extends Activity {
	/**
	 * Intent extra key; its value picks which branch onCreate takes when the activity is restarted
	 * by enter3 or enter4.
	 */
	public final static String extra_message_HMA_KL1_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_KL1_01";
	/**
	 * Set to 0 by download and to 100 by enter3 and enter4; the polling thread in download only
	 * reads it.
	 */
	private static int loading_completed;
	/**
	 * sel_usrcd is the parameter sent to the stored procedure. msg is what enter4 passes on:
	 * start_move resets it to ERR, and QuerySQL1 sets it to NO_DATA or OK.
	 */
	static String sel_usrcd , sel_usrname , sel_leave_no , sel_comment , msg;
	ListView lv_kl1_main;
	ProgressDialog progressBar;
	TextView txt_kl1_notf;
	EditText edt_searchText;
	String searchText;
	private view_others_leave mAuthTask = null;
	CustomAdapter AD;
	/**
	 * Leave numbers of the listed rows, in list order; filterScreen rebuilds it on every call.
	 */
	ArrayList<String> lno_arr=null;
	/**
	 * Static so the background task can reach it; it is opened in start_move.
	 */
	static SQLiteDatabase hma_db;
	String par_stat;
	
	private int progressBarStatus = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_kl1);
		start_move();
		// chk_auth may have called err, which finishes this activity, so the rest of setup is
		// skipped.
		if (isFinishing()) {
			return;
		}
		Intent intent = getIntent();
	    String message = intent.getStringExtra(extra_message_HMA_KL1_01);
	    // A missing extra becomes an empty string, so a plain first launch takes the "" branch.
	    message = (message == null ? "" : message);
	    // NO_DATA arrives after the procedure answered START = N, which has already emptied
	    // compoffhrs_list, so the list binds empty.
	    if (message.equals("NO_DATA")){
	    	String qs = "SELECT time_load, time_to_show FROM compoffhrs_list_time;";
	    	Cursor c;
	    	c = hma_db.rawQuery(qs,null);
	    	 // An empty sync-time table means no successful download has been stored yet.
	    	 if (c.getCount() < 1){
	    		 txt_kl1_notf.setText("No data found!!");
	    	 }else{
	 			c.moveToFirst();
	 			String time_to_show = c.getString(c.getColumnIndex("time_to_show")).trim().toUpperCase();
	 			txt_kl1_notf.setText("Data synced at " + time_to_show);
	    	 }
	    	 c.close();
	    	 bind_screen();
	    	 
	    	 AlertDialog.Builder alertDialogBuilderc = new AlertDialog.Builder(this);
	 		alertDialogBuilderc.setMessage("No Data.");
	 		alertDialogBuilderc.setCancelable(true);
	 		alertDialogBuilderc.setNegativeButton("OK",
	 			new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog,int id) {
	 					dialog.cancel();
	 				}
	 			});
	 		AlertDialog alertDialogc = alertDialogBuilderc.create();
	 		alertDialogc.show();
	    } else if (message.equals("")){
	    	String qs = "SELECT time_load, time_to_show FROM compoffhrs_list_time;";
	    	Cursor c;
	    	c = hma_db.rawQuery(qs,null);
	    	 if (c.getCount() < 1){
	    		 txt_kl1_notf.setText("No data found!!");
	    		 // The list is not bound here; it appears when the task restarts the activity with
	    		 // OK or ERR.
	    		 download();
	    	 }else{
	 			c.moveToFirst();
	 			String time_to_show = c.getString(c.getColumnIndex("time_to_show")).trim().toUpperCase();
	 			txt_kl1_notf.setText("Data synced at " + time_to_show);
	 			bind_screen();
	    	 }
	    	 c.close();
	    }else if (message.equals("OK")){
	    	String qs = "SELECT time_load, time_to_show FROM compoffhrs_list_time;";
	    	Cursor c;
	    	c = hma_db.rawQuery(qs,null);
	    	 if (c.getCount() < 1){
	    		 txt_kl1_notf.setText("No data found!!");
	    	 }else{
	 			c.moveToFirst();
	 			String time_to_show = c.getString(c.getColumnIndex("time_to_show")).trim().toUpperCase();
	 			txt_kl1_notf.setText("Data synced at " + time_to_show);
	    	 }
	    	 c.close();
	    	bind_screen();
	    }else if (message.equals("ERR")){
	    	String qs = "SELECT time_load, time_to_show FROM compoffhrs_list_time;";
	    	Cursor c;
	    	c = hma_db.rawQuery(qs,null);
	    	 if (c.getCount() < 1){
	    		 txt_kl1_notf.setText("No data found!!");
	    	 }else{
	 			c.moveToFirst();
	 			String time_to_show = c.getString(c.getColumnIndex("time_to_show")).trim().toUpperCase();
	 			txt_kl1_notf.setText("Data synced at " + time_to_show);
	    	 }
	    	 c.close();
	    	 bind_screen();
	    	 AlertDialog.Builder alertDialogBuilderc = new AlertDialog.Builder(this);
	 		alertDialogBuilderc.setMessage("Failed to download CompOff. \nPlease check connection and try again.");
	 		alertDialogBuilderc.setCancelable(true);
	 		alertDialogBuilderc.setNegativeButton("OK",
	 			new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog,int id) {
	 					dialog.cancel();
	 				}
	 			});
	 		AlertDialog alertDialogc = alertDialogBuilderc.create();
	 		alertDialogc.show();
	    }
	    edt_searchText.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) {
	        	// Single quotes are removed because the text is pasted into a SQL LIKE literal.
	        	searchText = edt_searchText.getText().toString().trim().replace("'", "");
	            // An empty search does not rebind, so clearing the box after typing "AB" keeps the
	            // AB-matching rows on screen.
	            if(!searchText.equalsIgnoreCase("")){
	            	 // The four fields are joined before matching, so text can span them: emp_id
	            	 // "E1" and emp_name "ANN" give "E1ANN…", which "1AN" matches.
	            	 filterScreen("SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON FROM compoffhrs_list where 1=1 and emp_id || emp_name || desg || status_show LIKE '%"+searchText+"%'  order by requested_on desc");	            }
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count,int after){}
	        public void onTextChanged(CharSequence s, int start, int before,int count){}
	 
	    });
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	/**
	 * Back leaves for HMA_C2_Activity and finishes this one instead of returning to the previous
	 * screen.
	 */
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
		int id = item.getItemId();
		switch (id) {
		// Refresh starts a full download even when cached data is already shown.
		case R.id.action_h_refresh:
			download();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * Only checks that an active network exists; the background task calls it before contacting
	 * the server.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Used when no verified row exists: it opens HMA_A_Activity and finishes this one.
	 */
	public void err(){
			Intent i = new Intent(this, HMA_A_Activity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
	}
	public void go_home(){
		Intent i = new Intent(this, HMA_C2_Activity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}
	
	 /**
	  * Must run after setContentView, because it looks up the views from the layout.
	  */
	 protected void start_move() {
		 hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);
		 lno_arr=new ArrayList<String>();
		 lv_kl1_main = (ListView)findViewById(R.id.lv_kl1_main);
		 edt_searchText = (EditText)findViewById(R.id.edt_kl1_searchText);
		 // Cleared before onCreate attaches the text watcher, so this does not trigger a filter.
		 edt_searchText.setText("");
		 txt_kl1_notf = (TextView)findViewById(R.id.txt_kl1_notf);
		 sel_usrcd = "";
		 sel_usrname = "";
		 sel_leave_no = "";
		 sel_comment = "";
		 // Resetting msg to ERR makes any task failure that does not set it report ERR.
		 msg = "ERR";
		 chk_auth();
	 }
	 
	 /**
	  * Requires at least one verf_dtl row with stat_verf = 'OK', then takes usrcd (upper-cased)
	  * and usrname from the first usr_fdtl row. If usr_fdtl is empty, sel_usrcd stays "".
	  */
	 public void chk_auth() {
		 String qs = "SELECT * FROM verf_dtl WHERE stat_verf = 'OK';";
			Cursor c;
			c = hma_db.rawQuery(qs, null);
			if (c.getCount() == 0) {
				err();
				return;
			} else {
				c.close();
				qs = "select * from usr_fdtl;";
				c = hma_db.rawQuery(qs, null);
				if (c.getCount() > 0) {
					c.moveToFirst();
					String usrcd = c.getString(c.getColumnIndex("usrcd"))
							.trim().toUpperCase();
					String usrname = c.getString(c.getColumnIndex("usrname"))
							.trim();
					sel_usrcd = usrcd;
					sel_usrname = usrname;
				}
			} c.close();
	 }
	 /**
	  * Runs the given query and maps each row to keys A through F3 for the adapter. Every column
	  * read here must be in the query's select list, because getColumnIndex looks each one up by
	  * name.
	  */
	 public void filterScreen(String sql){
		 List<Map<String, String>> sa = new ArrayList<Map<String, String>>();
		 Cursor c;
		 lno_arr=new ArrayList<String>();
		 c = hma_db.rawQuery(sql,null);
		 int rcount = c.getCount();
			if (rcount > 0) {
				String empid, empname, desg, leave_no, requested_on_show, red, blue,
				green ,worked_on , compoff_on, leave_reason;
				c.moveToFirst();
				for (int i = 0; i < rcount; i++) {
					empid = c.getString(c.getColumnIndex("emp_id")).trim();
					desg = c.getString(c.getColumnIndex("desg")).trim();
					empname = c.getString(c.getColumnIndex("emp_name")).trim();
					leave_no  = c.getString(c.getColumnIndex("leave_no")).trim();
					requested_on_show = c.getString(c.getColumnIndex("requested_on_show")).trim();
					red = c.getString(c.getColumnIndex("red")).trim();
					blue = c.getString(c.getColumnIndex("blue")).trim();
					green = c.getString(c.getColumnIndex("green")).trim();
					worked_on = c.getString(c.getColumnIndex("WORKED_ON")).trim();
					compoff_on = c.getString(c.getColumnIndex("COMPOFF_ON")).trim();
					leave_reason = c.getString(c.getColumnIndex("leave_reason")).trim();
					Map<String, String> map = new HashMap<String, String>();
					map.put("A3", empid);
					map.put("A1", empname);
					map.put("A2",desg);
					map.put("A", leave_no);
					map.put("B", requested_on_show);
					map.put("C", worked_on);
					map.put("D", leave_reason);
					map.put("E", compoff_on);
					map.put("F1", red);
					map.put("F2", blue);
					map.put("F3", green);
					sa.add(map);
					lno_arr.add(leave_no);
					c.moveToNext();
				}
			}
			c.close();
			// fr and to pair by position: "A" (leave_no) goes to txt_no and "F1" (red) goes to
			// txt_status_red, so both arrays must be changed together.
			String[] fr = {"A3","A1",  "A2","A", "B", "C", "D", "E",  "F1","F2","F3"};
			int[] to = {R.id.txt_empid,R.id.txt_empname, R.id.txt_desg , R.id.txt_no,R.id.txt_date,R.id.txt_workedon ,R.id
					.txt_reason,R.id
					.txt_compoff_on,R.id.txt_status_red, R.id.txt_status_blue, R.id.txt_status_green};
			AD = new CustomAdapter(this, sa, R.layout.compoff_list,fr, to);
			lv_kl1_main.setAdapter(AD);
	 }
		/**
		 * Passes everything straight to SimpleAdapter; it adds no behaviour of its own in the
		 * shown code.
		 */
		public class CustomAdapter extends SimpleAdapter {
			public CustomAdapter(Context context,
							List<? extends Map<String, ?>> data, int resource, String[] from,
					int[] to) {
				super(context, data, resource, from, to);
			}
			
		}
	 public void bind_screen(){
		 // Shows all rows, newest requested_on first, using the same column list as the search
		 // query so filterScreen finds every column it reads.
		 String qs = "SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON FROM compoffhrs_list where 1=1 order by requested_on desc";		 filterScreen(qs);
	}
	 
	/**
	 * The dialog cannot be cancelled by the user; only enter3, enter4 or the thread below dismiss
	 * it. The thread launches the task through showProgress and then waits on loading_completed.
	 */
	public void download() {
		progressBar = new ProgressDialog(HMA_KL1_Activity.this,AlertDialog.BUTTON_NEUTRAL);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nLoading Details!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		loading_completed = 0;
		progressBarStatus = 0;
		new Thread(new Runnable() {
			public void run() {
				showProgress(true);
				// Trace: download sets the flag to 0, and after 4 s the value 0 is not 50, so the
				// loop exits. The thread dismisses the dialog 4 s later only if the flag is 100 or
				// 50.
				while (loading_completed != 100) {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (loading_completed != 50) {
						break;
					}
				}
				if (loading_completed == 100) {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					progressBar.dismiss();
				}
				if (loading_completed == 50) {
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
	/**
	 * Builds a new task on each call, because an AsyncTask instance can be executed only once.
	 */
	public void showProgress(final boolean show) {
		mAuthTask = new view_others_leave();
		mAuthTask.execute((Void) null);
	}
	/**
	 * Success path: marks loading done, closes the spinner and restarts the activity with OK, so
	 * onCreate binds the refreshed cache.
	 */
	public void enter3(){
		loading_completed = 100;
		progressBar.dismiss();
		Intent in = new Intent(this, HMA_KL1_Activity.class);
		in.putExtra(extra_message_HMA_KL1_01, "OK");
		startActivity(in);
		finish();
	}
	/**
	 * Failure path: restarts with msg, which is NO_DATA after a START = N answer and ERR
	 * otherwise.
	 */
	public void enter4(){
		loading_completed = 100;
		progressBar.dismiss();
		Intent in = new Intent(this, HMA_KL1_Activity.class);
		in.putExtra(extra_message_HMA_KL1_01, msg);
		startActivity(in);
		finish();
	}
	public class view_others_leave extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Set true when the device is offline or spin_details throws.
		 */
		boolean doit = false;
		Connection CONN;
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				return false;
			}
			if (isOnline()) {
				try{
					return spin_details();
				}catch(Exception x){
					this.doit = true;
					return false;
				}
			} else {
				this.doit = true;
				return false;
			}
		}
		
		protected Boolean spin_details() {
			// Takes one string parameter, which QuerySQL1 fills with the user code.
			String query = "{CALL HMAPP_SP_COMPOFFHRS_VIEW_B_0(?)}";
			return QuerySQL1(query);
		}
		
		/**
		 * Expects three result sets in order: a START flag set, the record rows, then the sync
		 * time. Staging tables are cleared first, so the live tables stay untouched until a full
		 * read succeeds.
		 */
		public boolean QuerySQL1(String query) {
			hma_db.execSQL("DELETE FROM t_compoffhrs_list;");
			hma_db.execSQL("DELETE FROM t_compoffhrs_list_time;");
			try {
				CallableStatement cs = BasicFunction.Conn8().prepareCall(query);
				cs.setString(1, sel_usrcd);
				cs.execute();
				ResultSet rsst;
				rsst = cs.getResultSet();
				int found_st = 0;
				try {
					// Skips results that are not result sets until a row set appears, then scans
					// its START values.
					while (found_st != 1) {
						if(rsst != null){
							while(rsst.next()){
								String START = rsst.getString("START").trim();
								try{ 
									// Y means data follows. N means no data: the live list is
									// emptied and msg becomes NO_DATA, so the restarted activity
									// shows the "No Data." alert. Any other value keeps scanning.
									if(START.equals("Y")){
								    	found_st = 1;
								    	break;
										}else if(START.equals("N")){
											msg="NO_DATA";
											hma_db.execSQL("DELETE FROM compoffhrs_list;");
											rsst.close();
											cs.close();
											return false;
										}
								}catch(Exception u){
										rsst.close();
										cs.close();
										return false;
								}
							}
							// The walk ends with the START set: without Y, found_st stays 0 and fails below.
							break;
						}else{
							// Moves past results that are not result sets until one appears, and
							// fails when none is left.
							if(!cs.getMoreResults() && cs.getUpdateCount() == -1){
								cs.close();
								return false;
							}
						    rsst = cs.getResultSet();
						}
					}
				} catch (Exception u) {
						rsst.close();
						cs.close();
						return false;
				}
				// No Y was found, so the task returns false and msg stays ERR.
				if(found_st == 0){
					rsst.close();
					cs.close();
					return false;
				}
				
				// Moves on to the second result set, which holds the record rows.
				cs.getMoreResults();
				ResultSet rs1 = cs.getResultSet();
				int count=0;
				if(rs1 != null){
					while (rs1.next()) {
						String desg, emp_name, emp_id, leave_no, requested_on,frwd_to, frwd_on,
						apprd_01_by, apprd_01_on, apprd_01_comments, leave_status, status_show,
						requested_on_show, red, blue, green,leave_reason,worked_on,compoff_on;
						try{  desg  = rs1.getString("desg");
						emp_name = rs1.getString("emp_name");
						emp_id = rs1.getString("emp_id");
						leave_no  = rs1.getString("leave_no");
						requested_on = rs1.getString("requested_on");
						leave_reason = rs1.getString("leave_reason");
						leave_status = rs1.getString("leave_status");
						frwd_to = rs1.getString("frwd_to");
						frwd_on = rs1.getString("frwd_on");
						apprd_01_by = rs1.getString("apprd_01_by");
						apprd_01_on = rs1.getString("apprd_01_on");
						apprd_01_comments = rs1.getString("apprd_01_comments");
						status_show = rs1.getString("status_show");
						requested_on_show = rs1.getString("requested_on_show");
						red = rs1.getString("red");
						blue = rs1.getString("blue");
						green = rs1.getString("green");
						worked_on = rs1.getString("WORKED_ON");
						compoff_on = rs1.getString("COMPOFF_ON");
						// Null columns become "" so the replace calls and the string-built INSERT
						// below do not fail.
						desg  = (desg  == null ? "" : desg );
						emp_name = (emp_name == null ? "" : emp_name);
						emp_id = (emp_id == null ? "" : emp_id);
						leave_no = (leave_no== null ? "" : leave_no );
						requested_on = (requested_on == null ? "" : requested_on);
						leave_reason = (leave_reason== null ? "" : leave_reason );
						leave_status = (leave_status== null ? "" : leave_status );
						frwd_to = (frwd_to== null ? "" : frwd_to );
						frwd_on = (frwd_on== null ? "" : frwd_on );
						apprd_01_by = (apprd_01_by== null ? "" : apprd_01_by );
						apprd_01_on = (apprd_01_on== null ? "" : apprd_01_on );
						apprd_01_comments = (apprd_01_comments== null ? "" : apprd_01_comments );
						status_show = (status_show== null ? "" : status_show );
						requested_on_show = (requested_on_show == null ? "" : requested_on_show);
						red = (red == null ? "" : red); 
						blue = (blue == null ? "" : blue); 
						green = (green == null ? "" : green); 
						worked_on = (worked_on == null ? "" : worked_on);
						compoff_on = (compoff_on== null ? "" : compoff_on );
						
						// Quotes are stripped because each value is pasted into a quoted SQL
						// literal.
						desg  = desg.replace("'", "");
						emp_name = emp_name.replace("'", "");
						emp_id = emp_id.replace("'", "");
						leave_no  = leave_no.replace("'", "");
						requested_on = requested_on.replace("'", "");
						leave_reason = leave_reason.replace("'", "");
						leave_status = leave_status.replace("'", "");
						frwd_to = frwd_to.replace("'", "");
						frwd_on = frwd_on.replace("'", "");
						apprd_01_by = apprd_01_by.replace("'", "");
						apprd_01_on = apprd_01_on.replace("'", "");
						apprd_01_comments = apprd_01_comments.replace("'", "");
						status_show = status_show.replace("'", "");
						requested_on_show = requested_on_show.replace("'", "");
						red = red.replace("'", "");
						blue = blue.replace("'", "");
						green = green.replace("'", "");
						worked_on = worked_on.replace("'", "");
						compoff_on = compoff_on.replace("'", "");
						
						String qs ="";
						// The INSERT has no column list, so its 19 values must match the column
						// order and count of t_compoffhrs_list.
						qs = "INSERT INTO t_compoffhrs_list VALUES('"+desg+"','"+emp_name+"','"+emp_id+"','"+leave_no+"','"+requested_on+"','"+leave_reason+"','"+leave_status+"','"+frwd_to+"','"+frwd_on+"','"+apprd_01_by+"','"+apprd_01_on+"','"+apprd_01_comments+"','"+status_show+"','"+requested_on_show+"','"+red+"','"+blue+"','"+green+"','"+worked_on+"','"+compoff_on+"')";
						hma_db.execSQL(qs);
						
						}catch(Exception tr){
							rs1.close();
							cs.close();
							return false;
						}
						// count adds record rows and time rows together, so 0 records plus 1 time
						// row gives 1, which still replaces the live list with an empty one.
						count = count + 1;
					}
				}
				
				cs.getMoreResults();
				rs1 = cs.getResultSet();
				if(rs1 != null){
					while (rs1.next()) {
						String TIME_LOAD, TIME_TO_SHOW;
						try{TIME_LOAD = rs1.getString("TIME_LOAD");
						TIME_TO_SHOW = rs1.getString("TIME_TO_SHOW");
						TIME_LOAD = (TIME_LOAD == null ? "" : TIME_LOAD);
						TIME_TO_SHOW = (TIME_TO_SHOW == null ? "" : TIME_TO_SHOW);
						// Here quotes are doubled rather than removed, so a value O'X is stored as
						// O'X.
						TIME_LOAD = TIME_LOAD.replace("'", "''");
						TIME_TO_SHOW = TIME_TO_SHOW.replace("'", "''");
						String qs = "INSERT INTO t_compoffhrs_list_time values ('"+TIME_LOAD.trim()+"','"+TIME_TO_SHOW.trim()+"');";
						hma_db.execSQL(qs);
						}catch(Exception tt){
							rs1.close();
							cs.close();
							return false;
						}
						count = count + 1;
					}
				}
	        	// The live tables are replaced only when at least one row arrived from either set;
	        	// with zero rows they keep their old contents.
	        	if(count > 0){
	        		String qs;
					  // The live list is cleared and refilled from staging, then staging is
					  // emptied; the sync-time tables follow the same order.
					  qs ="DELETE FROM compoffhrs_list";
					  hma_db.execSQL(qs);
					  
					  qs = "INSERT INTO compoffhrs_list (desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON) SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON FROM t_compoffhrs_list";
					  hma_db.execSQL(qs);
					  
					  qs ="DELETE FROM t_compoffhrs_list"; hma_db.execSQL(qs);
					  
					  qs ="DELETE FROM compoffhrs_list_time"; hma_db.execSQL(qs);
					  qs = "INSERT INTO compoffhrs_list_time (time_load, time_to_show) SELECT time_load, time_to_show FROM t_compoffhrs_list_time;"; hma_db.execSQL(qs);
					  qs ="DELETE FROM t_compoffhrs_list_time";hma_db.execSQL(qs);
	
	        	}
				rs1.close();
				cs.close();
		}catch(Exception e){
				return false;
		}
			// msg becomes OK only after every step has finished without error.
			msg="OK";
			return true;
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			if(success == true){
				enter3();
			}else{
				enter4();
			}
		}
		
		@Override
		protected void onCancelled() {
			enter4();
		}
	}
}
