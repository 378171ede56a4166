/*
 * Shows a list of comp-off requests cached in a local SQLite database, filters it by search text,
 * and refreshes it from a remote stored procedure. onCreate calls start_move to open the database,
 * find the views and check verification, then reads the intent extra to choose between showing
 * cached rows, starting a download, or showing a result dialog. download shows a spinner and
 * starts the view_others_leave task, whose QuerySQL1 fills staging tables and copies them into
 * compoff_list and compoff_list_time. The task then calls enter3 or enter4, which relaunch this
 * activity with a status extra of "OK" or the value of the static msg field.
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

public class HMA_KL_Activity extends Activity {
	/**
	 * Static so that the inner task and the watcher thread in download use the same handle that
	 * start_move opened.
	 */
	static SQLiteDatabase hma_db;
	ListView lv_kl_main;
	TextView txt_kl_notf;
	EditText edt_searchText;
	ArrayList<String> lno_arr=null;
	CustomAdapter AD;
	ProgressDialog progressBar;
	private int progressBarStatus = 0;
	/**
	 * Polled by the watcher thread in download; download resets it to 0 and enter3/enter4 set it
	 * to 100.
	 */
	private static int loading_completed;
	private view_others_leave mAuthTask = null;
	/**
	 * msg starts as "ERR" in start_move and is changed by QuerySQL1 to "NO_DATA" or "OK"; enter4
	 * passes its current value to the next instance.
	 */
	static String sel_usrcd,sel_usrname,sel_leave_no,sel_comment,msg;
	String searchText,par_stat;
	/**
	 * Key of the intent extra that carries a download's outcome into the relaunched instance.
	 */
	public static final String extra_message_HMA_KL_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_KL_01";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_kl);
		start_move();
		// chk_auth inside start_move may already have called finish() when no verified row exists,
		// so the rest of setup is skipped.
		if (isFinishing()) {
			return;
		}
		Intent i=getIntent();
		String par1=i.getStringExtra(HMA_KL_Activity.extra_message_HMA_KL_01);
		// A launch without the extra counts as the empty case, which is the first-open path below.
		if(par1==null){par1="";};
		// NO_DATA: the procedure reported no rows and compoff_list was emptied, so the sync time,
		// if any, is shown next to an empty list and an alert.
		if(par1.equals("NO_DATA")){
			Cursor c=hma_db.rawQuery("SELECT time_load, time_to_show FROM compoff_list_time;", null);
			if(c.getCount()<1){
				txt_kl_notf.setText("No data found!!");
			}else{
				// Only the first row of compoff_list_time is read; its time_to_show is trimmed and
				// upper-cased for display.
				c.moveToFirst();
				String time_to_show=c.getString(c.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_kl_notf.setText("Data synced at "+time_to_show);
			}
			c.close();
			bind_screen();
			AlertDialog.Builder builder1 = new AlertDialog.Builder(HMA_KL_Activity.this);
		    builder1.setMessage("No Data.");
		    builder1.setCancelable(true);
		    builder1.setNegativeButton("OK",
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		                }
		            });
		    AlertDialog alert11 = builder1.create();
		    alert11.show();
		}else if (par1.equals("")){
			Cursor c=hma_db.rawQuery("SELECT time_load, time_to_show FROM compoff_list_time;", null);
			if(c.getCount()<1){
				txt_kl_notf.setText("No data found!!");
				download();
			}else{
				c.moveToFirst();
				String time_to_show=c.getString(c.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_kl_notf.setText("Data synced at "+time_to_show);
				bind_screen();
			}
			c.close();
		}else if(par1.equals("OK")){
			Cursor c=hma_db.rawQuery("SELECT time_load, time_to_show FROM compoff_list_time;", null);
			if(c.getCount()<1){
				txt_kl_notf.setText("No data found!!");
			}else{
				c.moveToFirst();
				String time_to_show=c.getString(c.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_kl_notf.setText("Data synced at "+time_to_show);
			}
			c.close();
			bind_screen();
		}else if (par1.equals("ERR")){
			Cursor c=hma_db.rawQuery("SELECT time_load, time_to_show FROM compoff_list_time;", null);
			if(c.getCount()<1){
				txt_kl_notf.setText("No data found!!");
			}else{
				c.moveToFirst();
				String time_to_show=c.getString(c.getColumnIndex("time_to_show")).trim().toUpperCase();
				txt_kl_notf.setText("Data synced at "+time_to_show);
			}
			c.close();
			bind_screen();
			AlertDialog.Builder builder1 = new AlertDialog.Builder(HMA_KL_Activity.this);
		    builder1.setMessage("Failed to download CompOff. \n" +
		    		"Please check connection and try again.");
		    builder1.setCancelable(true);
		    builder1.setNegativeButton("OK",
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		                }
		            });
		    AlertDialog alert11 = builder1.create();
		    alert11.show();
		}		
		edt_searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable e) {
				// Single quotes are removed because the text is placed inside a quoted SQL
				// literal; empty text leaves the current list as it is rather than resetting it.
				searchText=edt_searchText.getText().toString().trim().replace("'", "");
				if(!searchText.equalsIgnoreCase("")){
					// The LIKE runs against emp_id, emp_name, desg and status_show joined with no
					// separator, so a match can cross a boundary: emp_id "E1" and emp_name "Ann"
					// give "E1Ann…", which the search "1A" matches.
					String plus_query="SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON FROM compoff_list where 1=1 "+
							" and emp_id || emp_name || desg || status_show LIKE '%"+searchText+"%'  order by requested_on desc";
							filterScreen(plus_query);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}});
			
		 // Keeps the soft keyboard from opening on its own even though the layout contains the
		 // search box.
		 this.getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
	}
	@Override
	public void onBackPressed(){
		// Back always goes to HMA_C2_Activity and finishes this one instead of returning to the
		// previous screen.
		go_home();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hma__h_, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Refresh starts a new download, the home button behaves like back, and any other item is
		// reported as handled too.
		switch (item.getItemId()) {
		case R.id.action_h_refresh:
			download();
			return true;
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return true;
	}
	/**
	 * Only checks that an active network exists and is connected or connecting; it says nothing
	 * about whether the remote server can be reached.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =
		(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting())
		{
		return true;
		}
		return false;
	}
	public void err(){
		Intent i=new Intent(this, HMA_A_Activity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}
	public void go_home(){
		Intent i=new Intent(this, HMA_C2_Activity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}
	
	/**
	 * Must run after setContentView because it looks up views; the database is opened in private
	 * mode and created if absent.
	 */
	protected void start_move(){
		hma_db=this.openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);   
		lno_arr=new ArrayList<String>();
		lv_kl_main=(ListView) findViewById(R.id.lv_kl_main);
		edt_searchText=(EditText) findViewById(R.id.edt_kl_searchText );
		edt_searchText.setText("");
		txt_kl_notf=(TextView) findViewById(R.id.txt_kl_notf );
		sel_usrcd="";sel_usrname="";sel_leave_no="";sel_comment="";
		// Any download path that does not set msg therefore relaunches this screen as "ERR".
		msg="ERR";
		chk_auth();
	}	
	
	/**
	 * Without a verified row the user is sent to HMA_A_Activity; otherwise the first usr_fdtl row
	 * supplies sel_usrcd (trimmed, upper-cased), which QuerySLQ1 passes to the stored procedure.
	 */
	public void chk_auth(){
		Cursor c=hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
		if(c.getCount()==0){
		Intent i=new Intent(this, HMA_A_Activity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
		}else{
		c.close();
		Cursor credt=hma_db.rawQuery("select * from usr_fdtl;", null);
		if(credt.getCount()>0){
			credt.moveToFirst();
			String usrcd=credt.getString(credt.getColumnIndex("usrcd")).trim().toUpperCase();
			String usrname=credt.getString(credt.getColumnIndex("usrname")).trim();
			sel_usrcd = usrcd;sel_usrname = usrname;
		}
			credt.close();
		}
	}
	/**
	 * Runs the given query, builds one map per row and replaces the list adapter; lno_arr is
	 * rebuilt in the same order, so list position i holds leave number lno_arr.get(i).
	 */
	public void filterScreen(String plus_query){
		List<Map<String,String>> data=new ArrayList<Map<String,String>>();
		Map<String, String> datum;
		lno_arr=new ArrayList<String>();
		int ttl_rec=0;
		
		Cursor c=hma_db.rawQuery(plus_query, null);
		ttl_rec=c.getCount();
		if(ttl_rec>0){
			c.moveToFirst();
			for(int i=0;i<ttl_rec;i=i+1){
				// The trim calls rely on QuerySQL1 having stored every NULL column as an empty
				// string.
				String empid=c.getString(c.getColumnIndex("emp_id")).trim();// A3
				String desg=c.getString(c.getColumnIndex("desg")).trim();// A2
				String empname=c.getString(c.getColumnIndex("emp_name")).trim();// A1
				String leave_no=c.getString(c.getColumnIndex("leave_no")).trim();// A
				String requested_on_show=c.getString(c.getColumnIndex("requested_on_show")).trim();// B
				String red=c.getString(c.getColumnIndex("red")).trim();// F1
				String blue=c.getString(c.getColumnIndex("blue")).trim();// F2
				String green=c.getString(c.getColumnIndex("green")).trim();// F3
				String worked_on=c.getString(c.getColumnIndex("WORKED_ON")).trim();// C
				String compoff_on=c.getString(c.getColumnIndex("COMPOFF_ON")).trim();// E
				String leave_reason=c.getString(c.getColumnIndex("leave_reason")).trim();// D
				// The 4 is only an initial capacity; the map grows to hold all eleven keys.
				datum=new HashMap<String, String>(4);
				datum.put("A3", empid);
				datum.put("A1", empname);
				datum.put("A2", desg);
				datum.put("A", leave_no);
				datum.put("B", requested_on_show);
				datum.put("C", worked_on);
				datum.put("D", leave_reason);
				datum.put("E", compoff_on);
				datum.put("F1", red);
				datum.put("F2", blue);
				datum.put("F3", green);
				data.add(datum);
				lno_arr.add(leave_no);
				c.moveToNext();
				}
		
		}
		
		c.close();
		// from and to are paired by position, for example "A3" to txt_empid and "F3" to
		// txt_status_green, so a new column must be added to both arrays at the same index.
		String[] from = {"A3","A1","A2","A","B","C","D", "E", "F1", "F2", "F3"};
		int[] to = {R.id.txt_empid,R.id.txt_empname,R.id.txt_desg,R.id.txt_no,R.id.txt_date,
				R.id.txt_workedon,R.id.txt_reason,R.id.txt_compoff_on,R.id.txt_status_red,R.id.txt_status_blue,R.id.txt_status_green};
		AD= new CustomAdapter(this, data,
				R.layout.compoff_list, from, to);
		lv_kl_main.setAdapter(AD);
		
}
	
public void bind_screen(){
		
		// Same columns as the search query with no filter, newest requested_on first.
		String plus_query="SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON FROM compoff_list where 1=1 order by requested_on desc";
		filterScreen(plus_query);	
	
	}
/**
 * Passes everything to SimpleAdapter and overrides nothing, so rows are bound by key to view id as
 * set up in filterScreen.
 */
public class CustomAdapter extends SimpleAdapter {

	public CustomAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	
	}
}

	public void download(){
		// The dialog cannot be cancelled, so it stays until enter3 or enter4 (or the watcher
		// thread) dismisses it.
		progressBar = new ProgressDialog(this,-3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!!" + " \nLoading Details!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		loading_completed=0;
		progressBarStatus = 0;
		// Start lengthy operation in a background thread
		new Thread(new Runnable() {
			// The thread starts the task through showProgress and then acts as a watchdog over
			// loading_completed.
			public void run() {
				showProgress(true);
				// Starting from 0, the loop leaves after its first 4-second sleep unless the value
				// is 50; if enter3/enter4 have set 100 by then, the thread waits another 4 seconds
				// and dismisses the dialog again.
				while (loading_completed != 100) {
					try {
						Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					if(loading_completed!=50){break;}					
					}
				if(loading_completed==100){
					try {
						Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						};
						progressBar.dismiss();
					}
				if(loading_completed==50){
					try {
						Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						};
						progressBar.dismiss();
					}	
			}
		}).start();
	}
	public void showProgress(boolean show) {
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once; the show argument is ignored.
		mAuthTask = new view_others_leave();
		mAuthTask.execute((Void) null);
	}
	/**
	 * doInBackground waits 4 seconds, then runs spin_details only when isOnline is true; being
	 * offline or throwing yields false, which leads to enter4.
	 */
	public class view_others_leave extends AsyncTask<Void, Void, Boolean> {
		boolean doit=false;
		Connection CONN;
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				return false;
			}
			if(isOnline()){
				try{
				return spin_details();
				}catch (Exception e) {
				doit=true;	
				return false;
			}
			}
			doit=true;
			return false;
		}
		protected Boolean spin_details(){
			String conString = "{CALL HMAPP_SP_COMPOFF_VIEW_B_0(?)}";
			return QuerySQL1(conString);
			}
		public boolean QuerySQL1(String Query_String){
			boolean suc_task=false;
			Connection CONN;
			// Staging tables are cleared first, so a failed run leaves compoff_list and
			// compoff_list_time as they were.
			hma_db.execSQL("DELETE FROM t_compoff_list;");
			hma_db.execSQL("DELETE FROM t_compoff_list_time;");
					try 
						{
							CONN=BasicFunction.Conn8();
							// The procedure is called with sel_usrcd and is read as three results
							// in order: a status set with a START column, the list rows, then the
							// sync time.
							CallableStatement mysqlCall = CONN.prepareCall(Query_String);
							mysqlCall.setString(1, sel_usrcd);
							mysqlCall.execute();
							ResultSet rst = mysqlCall.getResultSet();
							int ttl_rec=0;suc_task=false;
							// Scans results until a row with START "Y" is found; "N" means no
							// data, so compoff_list is emptied and false is returned with msg
							// "NO_DATA", while other values are skipped.
							while(!suc_task){
								try{
											if (rst!=null){
												while(rst.next()){
													String start_val=rst.getString("START").trim();
													try{
														if(start_val.equals("Y")){
															suc_task=true;
															ttl_rec=ttl_rec+1;
															break;
														}else if (start_val.equals("N")){
															msg="NO_DATA";
															hma_db.execSQL("DELETE FROM compoff_list;");
															rst.close();
															mysqlCall.close();
															return false;
														}
														
													}catch(Exception e){
														rst.close();
														mysqlCall.close();
														return false;
													}
												}
												// A set used up without Y or N: move on to the next one.
												if(!suc_task){rst=null;}
												}else{
													// A null result set means the current result is not
													// a row set, so the cursor moves on to the next one.
													// With none left the download fails.
													if(!mysqlCall.getMoreResults() && mysqlCall.getUpdateCount()==-1){
														mysqlCall.close();
														return false;
													}
													rst=mysqlCall.getResultSet();
												}
								}catch (Exception e) {
									if(rst!=null){rst.close();}
									mysqlCall.close();
									return false;
							}
						}
							
							if (!suc_task){
								rst.close();
								mysqlCall.close();
								return false;
							}else{
								suc_task=false;
							}
							
							// Moves to the second result, which holds the list rows.
							mysqlCall.getMoreResults();
							ResultSet rst1 = mysqlCall.getResultSet();
							ttl_rec=0;
							if(rst1!=null){
								try{
								while(rst1.next()){												
									String desg=rst1.getString("desg");
									String emp_name=rst1.getString("emp_name");
									String emp_id=rst1.getString("emp_id");
									String leave_no=rst1.getString("leave_no");
									String requested_on=rst1.getString("requested_on");
									String leave_reason=rst1.getString("leave_reason");
									String leave_status=rst1.getString("leave_status");
									String frwd_to=rst1.getString("frwd_to");
									String frwd_on=rst1.getString("frwd_on");
									String apprd_01_by=rst1.getString("apprd_01_by");
									String apprd_01_on=rst1.getString("apprd_01_on");
									String apprd_01_comments=rst1.getString("apprd_01_comments");
									String status_show=rst1.getString("status_show");
									String requested_on_show=rst1.getString("requested_on_show");
									String red=rst1.getString("red");
									String blue=rst1.getString("blue");
									String green=rst1.getString("green");
									String WORKED_ON=rst1.getString("WORKED_ON");
									String COMPOFF_ON=rst1.getString("COMPOFF_ON");
									// NULLs become empty strings so the display code can trim
									// every column without a null check.
									if (desg==null){desg="";}
									if (emp_name==null){emp_name="";}
									if (emp_id==null){emp_id="";}
									if (leave_no==null){leave_no="";}
									if (requested_on==null){requested_on="";}
									if (leave_reason==null){leave_reason="";}
									if (leave_status==null){leave_status="";}
									if (frwd_to==null){frwd_to="";}
									if (frwd_on==null){frwd_on="";}
									if (apprd_01_by==null){apprd_01_by="";}
									if (apprd_01_on==null){apprd_01_on="";}
									if (apprd_01_comments==null){apprd_01_comments="";}
									if (status_show==null){status_show="";}
									if (requested_on_show==null){requested_on_show="";}
									if (red==null){red="";}
									if (blue==null){blue="";}
									if (green==null){green="";}
									if (WORKED_ON==null){WORKED_ON="";}
									if (COMPOFF_ON==null){COMPOFF_ON="";}
						
										// Quotes are removed from these values, since each is
										// placed inside a quoted literal in the INSERT below.
										desg=desg.replace("'", "");emp_name=emp_name.replace("'", "");emp_id=emp_id.replace("'", "");
										leave_no=leave_no.replace("'", "");requested_on=requested_on.replace("'", "");
										leave_reason=leave_reason.replace("'", "");leave_status=leave_status.replace("'", "");
										frwd_to=frwd_to.replace("'", "");frwd_on=frwd_on.replace("'", "");
										apprd_01_by=apprd_01_by.replace("'", "");apprd_01_on=apprd_01_on.replace("'", "");
										apprd_01_comments=apprd_01_comments.replace("'", "");status_show=status_show.replace("'", "");
										requested_on_show=requested_on_show.replace("'", "");red=red.replace("'", "");
										blue=blue.replace("'", "");green=green.replace("'", "");WORKED_ON=WORKED_ON.replace("'", "");
										COMPOFF_ON=COMPOFF_ON.replace("'", "");
											try{
												// The 19 values are inserted by position, so their
												// order must match the column order of
												// t_compoff_list.
												hma_db.execSQL("INSERT INTO t_compoff_list VALUES('"+desg+"','"+emp_name+"','"+emp_id+"'," +
													"'"+leave_no+"','"+requested_on+"','"+leave_reason+"','"+leave_status+"','"+frwd_to+"'," +
													"'"+frwd_on+"','"+apprd_01_by+"','"+apprd_01_on+"','"+apprd_01_comments+"'," +
													"'"+status_show+"','"+requested_on_show+"','"+red+"','"+blue+"','"+green+"'," +
													"'"+WORKED_ON+"','"+COMPOFF_ON+"');");
												ttl_rec=ttl_rec+1;
												}catch (Exception e) {
													rst1.close();
													mysqlCall.close();
													return false;													
												}
												
								}
								}catch (Exception e) {
									rst1.close();
									mysqlCall.close();
									return false;
								}
								}
									// Moves to the third result, which holds the sync-time rows.
									mysqlCall.getMoreResults();
									rst1=mysqlCall.getResultSet();
									if(rst1!=null){
										try{
										while(rst1.next()){												
													String time_load=rst1.getString("TIME_LOAD");
													String time_to_show=rst1.getString("TIME_TO_SHOW");
													
													if (time_load==null){time_load="";}
													if (time_to_show==null){time_to_show="";}
						
													// Here quotes are doubled rather than removed, so
													// apostrophes in the time text are kept.
													time_load=time_load.replace("'", "''");
													time_to_show=time_to_show.replace("'", "''");
													
															hma_db.execSQL("INSERT INTO t_compoff_list_time values ('"+time_load.trim()+"','"+time_to_show.trim()+"');");
															ttl_rec=ttl_rec+1;
											}		
										}catch (Exception e) {
											rst1.close();
											mysqlCall.close();
											return false;													
										}
										}
									// ttl_rec counts list rows plus time rows after the reset
									// above; 3 list rows and 1 time row give 4. Only a nonzero
									// count replaces the live tables, and an empty download still
									// returns true with the old cache left in place.
									if(ttl_rec>0){
										hma_db.execSQL("DELETE FROM compoff_list");
										hma_db.execSQL("INSERT INTO compoff_list (desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON)" +
											" SELECT desg , emp_name , emp_id , leave_no , requested_on , leave_reason , leave_status , frwd_to , frwd_on , apprd_01_by , apprd_01_on , apprd_01_comments , status_show , requested_on_show , red , blue , green , WORKED_ON , COMPOFF_ON FROM t_compoff_list");
										hma_db.execSQL("DELETE FROM t_compoff_list");

										hma_db.execSQL("DELETE FROM compoff_list_time");
										hma_db.execSQL("INSERT INTO compoff_list_time (time_load, time_to_show)" +
											" SELECT time_load, time_to_show FROM t_compoff_list_time");
										hma_db.execSQL("DELETE FROM t_compoff_list_time");
									}
									rst1.close();
									mysqlCall.close();
									// Reaching this point means the status, list and time results
									// were all read, so the relaunch shows "OK".
									msg="OK";
									return true;
						}catch (Exception e){
							return false;
						}
			
			}
		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			// true relaunches with "OK" through enter3; false relaunches with msg through enter4.
			if (success) {
			enter3();	
			} else {
			enter4();
			}
			
		}
		 @Override
	        protected void onCancelled() {
			// Cancellation is handled like a failed download.
			enter4();
		 }

	}	
	
	public void enter3(){
		// Setting 100 lets the watcher thread stop polling; a new instance is started and this one
		// finished, so onCreate reloads from the updated tables.
		loading_completed=100;
		progressBar.dismiss();
		Intent i=new Intent(this, HMA_KL_Activity.class);
		i.putExtra(extra_message_HMA_KL_01, "OK");
		startActivity(i);
		finish();
	}
	public void enter4(){
		// Same as enter3, but the extra is msg, "NO_DATA" or "ERR", which picks the matching alert
		// branch in onCreate.
		loading_completed=100;
		progressBar.dismiss();
		Intent i=new Intent(this, HMA_KL_Activity.class);
		i.putExtra(extra_message_HMA_KL_01, msg);
		startActivity(i);
		finish();
	}	


}
