/*
 * Runs a screen for raising a comp-off request: the user picks a worked-on date and a comp-off
 * date, types a reason and chooses an approver, and the request goes to a remote stored procedure.
 * A local SQLite database holds the approver master, a sync timestamp and the results of each
 * server call. A refresh downloads that master through staging tables and swaps it in once rows
 * have arrived. Both server calls run in AsyncTasks started from a watcher thread behind a
 * non-cancelable progress dialog. Each outcome restarts this same activity with a status extra
 * (OK, ERR, DATAOK, DATAERR) that onCreate reads to choose what to load and which dialog to show,
 * and the static fields carry the database, user code, dates and progress flag across those
 * restarts.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_K_Activity extends Activity {

	/**
	 * Key of the status extra carried by each restart of this activity; onCreate branches on its
	 * value, and an absent value counts as a first open.
	 */
	public final static String extra_message_HMA_K_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_K_01";
	/**
	 * Opened in start_move and shared statically; every local query and both background tasks go
	 * through it.
	 */
	static SQLiteDatabase hma_db;
	/**
	 * AD shows approver names; sel_usrcd is the user code read from usr_fdtl and is sent as the
	 * first parameter to both stored procedures.
	 */
	CustomAdapter AD;					    static String sel_usrcd;					        static String sel_desg;
	/**
	 * approver_arr holds emp_ids in the same order as the spinner rows, so a spinner position
	 * indexes it directly; sel_from_dt and sel_to_dt hold the dates as 'yyyy-MM-dd 00:00:00.001'
	 * strings built by set_date.
	 */
	ArrayList<String> slno_arr=null;        ArrayList<String> approver_arr=null;                static String sel_from_dt;
	                                        Spinner spin_k_to;                                  static String sel_to_dt;

	         TextView txt_k_workedon,txt_k_compoff,txt_k_notf,txt_k_error;                      EditText edt_k_reason;
	  /**
	   * saved becomes true once the apply call returns a LEAVE_NO row, and it gates the mail
	   * request; leave_no holds the number read back from the leave_no table.
	   */
	  boolean saved	   = false;  String leave_no	= "";  private calc mAuthTaskcLB = null;
	  /**
	   * year/month/day keep the last picked date with a zero-based month and seed the date
	   * pickers; loading_completed is polled by the watcher threads, and 100 means a task has
	   * finished.
	   */
	  private int year, month, day;			    static private int loading_completed;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_k);
		// start_move may already have finished the activity when no verified login exists, so the
		// check below stops before the extra is read.
		start_move();
		if (isFinishing()) {
			return;
		}
		final Intent intent 	        = getIntent();
		String message_chk1 	        = intent.getStringExtra(extra_message_HMA_K_01);
			   // A missing extra is treated the same as an empty one, which means a first open.
			   if(message_chk1 == null) message_chk1 = "";

		// OK arrives from enter3 after a successful master download, so the stored list is shown
		// without downloading again.
		if(message_chk1.equals("OK") == true){
			//ALREADY MASTER DOWNLOADED
			Cursor cu2 = hma_db.rawQuery("SELECT time_load, time_to_show FROM approver_time;", null);
	        // Shows the first approver_time row's display time, or a no-data note when the table
	        // is empty; the DATAOK and ERR branches repeat this block.
	        if(cu2.getCount()<1){txt_k_notf.setText("No data found!!");}
	        else{cu2.moveToFirst();String time_show =cu2.getString(cu2.getColumnIndex("time_to_show")).trim().toUpperCase();
	        txt_k_notf.setText("Data synced at "+time_show);}cu2.close();
			bind_screen();
		}
		else if("DATAOK".equals(message_chk1) == true){
			//COMP-OFF SAVED
			Cursor cu2 = hma_db.rawQuery("SELECT time_load, time_to_show FROM approver_time;", null);
	        if(cu2.getCount()<1){txt_k_notf.setText("No data found!!");}
	        else{cu2.moveToFirst();String time_show =cu2.getString(cu2.getColumnIndex("time_to_show")).trim().toUpperCase();
	        txt_k_notf.setText("Data synced at "+time_show);}cu2.close();
			bind_screen();
			// Only DATAOK adds this confirmation; it arrives from entercLBSucess when the server
			// reported no ERR remark.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HMA_K_Activity.this);
			alertDialogBuilder.setMessage("CompOff Raised Successfully.");
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog,int id) { dialog.cancel(); }                });
			AlertDialog alertDialog = alertDialogBuilder.create(); alertDialog.show();
		}
		else if(message_chk1.equals("") == true){
			//FIRST OPEN, MASTER DOWNLOADED ONLY IF NOT SYNCED YET
			if(moveAhead() == true){bind_screen();    	}
			else                   {download();			}
		}
		else if("ERR".equals(message_chk1) == true){
			//MASTER DOWNLOAD FAILED
			Cursor cu2 = hma_db.rawQuery("SELECT time_load, time_to_show FROM approver_time;", null);
	        // ERR arrives from enter4 when the download failed or was cancelled; the spinner is
	        // still rebuilt from whatever approver rows are stored locally.
	        if(cu2.getCount()<1){txt_k_notf.setText("No data found!!");}
	        else{cu2.moveToFirst();String time_show =cu2.getString(cu2.getColumnIndex("time_to_show")).trim().toUpperCase();
	        txt_k_notf.setText("Data synced at "+time_show);}cu2.close();
	        bind_screen();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HMA_K_Activity.this);
			alertDialogBuilder.setMessage("Failed to download Master. \nPlease check connection and try again.");
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog,int id) { dialog.cancel(); }                });
			AlertDialog alertDialog = alertDialogBuilder.create();alertDialog.show();
		}
		else if(message_chk1.equals("DATAERR") == true){
			// DATAERR arrives from entercLBFailure; the list is rebound only when a sync time is
			// stored, then a generic error dialog is shown.
			if(moveAhead() == true)bind_screen();
			AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(HMA_K_Activity.this);
			alertDialogBuilder2.setMessage("Some Error Occurred. \nPlease try again."); 
			alertDialogBuilder2.setCancelable(true);
			alertDialogBuilder2.setNegativeButton("Ok",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog,int id) { dialog.cancel(); }});
			AlertDialog alertDialog2 = alertDialogBuilder2.create();alertDialog2.show();
		}
		
		// Hides the soft keyboard whenever the window gains focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Back goes to HMA_C2_Activity and finishes this screen instead of returning to the previous
	 * one.
	 */
	public void onBackPressed() {
		go_home();
		}	/*--- Back button override ---*/


	@Override	                /*--- Display menus 'N' Menu options ---*/
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hma__f_, menu);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh re-downloads the master and the home/up item behaves like Back; every item is
		// reported as handled.
		int id = item.getItemId();	
		switch (id) {
		case R.id.action_f_refresh:
			download();					break;
		case android.R.id.home:
			onBackPressed();	            break;
		}	
		return true;
	}				
							   
	/**
	 * True when the active network is connected or connecting; both tasks check this after their
	 * initial 4-second sleep and report failure when offline.
	 */
	public boolean isOnline() {
		 ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	            return true;	}
	        return false;
	}			/*--- Device Network Check ---*/

	/**
	 * Sends the user to HMA_A_Activity and closes this screen.
	 */
	public void err(){				
		Intent i1 = new Intent(this, HMA_A_Activity.class);				
		startActivity(i1);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up); 
		finish();
	}
	
	public void go_home(){
		Intent i1 = new Intent(this, HMA_C2_Activity.class);				
		startActivity(i1);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up); 
		finish();
	}

	/**
	 * Order matters: the database must be open and the views found before set_date writes the date
	 * labels and bind_screen fills the spinner. Both dates start at today, so a zero-based month 2
	 * and day 5 show as '05-Mar-<year> '.
	 */
	protected void start_move() {
		hma_db    	= this.openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);
    	slno_arr	= new ArrayList<String>();
    	approver_arr= new ArrayList<String>();
    	// Reset here, so a user with no usr_fdtl row sends an empty code to the server.
    	sel_usrcd   = ""; sel_desg = "";

    	txt_k_workedon 	= (TextView)findViewById(R.id.txt_k_workedon); 
    	txt_k_compoff   = (TextView)findViewById(R.id.txt_k_compoff);
    	txt_k_notf 		= (TextView)findViewById(R.id.txt_k_notf);
    	txt_k_error		= (TextView)findViewById(R.id.txt_k_error);
    	
    	edt_k_reason	= (EditText)findViewById(R.id.edt_k_reason);
    	spin_k_to 	    = (Spinner)findViewById(R.id.spin_k_to);
    	// Adding 0 days leaves the calendar at the current date.
    	final Calendar c= Calendar.getInstance();c.add(Calendar.DATE, 0);    year = 0;month = 0;day = 0;	    
    	year			= c.get(Calendar.YEAR);    month = c.get(Calendar.MONTH);	    
    	day 			= c.get(Calendar.DATE);    
    	set_date("OK","FROM",year, month, day);
    	set_date("OK","TO",year, month, day);
    	// chk_auth may start HMA_A_Activity and finish this activity; bind_screen still runs
    	// afterwards, and onCreate checks isFinishing once this method returns.
    	chk_auth();
    	bind_screen();
 	}		/* -- Initiate Refresh, Variables etc. --*/	
	
	/**
	 * Requires a verf_dtl row with stat_verf 'OK', and sends the user to HMA_A_Activity without
	 * one. Otherwise the first usr_fdtl row supplies the user code and designation, trimmed and
	 * upper-cased.
	 */
	public void chk_auth(){
		Cursor cu = hma_db.rawQuery("SELECT * FROM " +"verf_dtl" + " WHERE " +    "stat_verf" + " = 'OK';",null); 
			if(cu.getCount() == 0){
				Intent i = new Intent(this, HMA_A_Activity.class);				
				startActivity(i);				
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up); 
				finish();
				}    
		else{	cu.close();			Cursor cu1 = hma_db.rawQuery("select * from usr_fdtl;",null);
				if(cu1.getCount() > 0){		cu1.moveToFirst();
					String usrcd    = cu1.getString(cu1.getColumnIndex("usrcd")).trim().toUpperCase();
                    String desg     = cu1.getString(cu1.getColumnIndex("desg")).trim().toUpperCase();
					sel_usrcd	= usrcd;		
	    	        sel_desg    = desg; 	}
			cu1.close();	}	}
	
	/**
	 * Reports whether approver_time holds a sync timestamp and shows it; the result decides
	 * whether a first open downloads the master or just binds the stored list.
	 */
	public boolean moveAhead(){
		Cursor cu2 = hma_db.rawQuery("SELECT time_load, time_to_show FROM approver_time;", null);
		boolean has_data = true; int cu2_got = cu2.getCount();
        if(cu2_got<1){	txt_k_notf.setText(getString(R.string.NoData));	}
        else{	cu2.moveToFirst();
        String time_show =cu2.getString(cu2.getColumnIndex("time_to_show")).trim().toUpperCase();
        txt_k_notf.setText("Data synced at "+time_show);	}cu2.close();
        if(cu2_got<1){has_data = false;}return has_data;	}
	
	/**
	 * Rebuilds the approver spinner from local approver rows of type 'CO'. Each row becomes a map
	 * with emp_id under A and emp_name under B, and only B is displayed. emp_id is appended to
	 * approver_arr in the same pass, so spinner position n and approver_arr index n name the same
	 * approver.
	 */
	public void bind_screen(){
		 final List<Map<String, String>> 	myRecords 	= new ArrayList<Map<String, String>>();
		 approver_arr=new ArrayList<String>();				String emp_id = "";						String emp_name = "";
		 List<Map<String, String  >> AL1 = new ArrayList<Map<String, String  >>();	    
	     Cursor c11			=hma_db.rawQuery("SELECT emp_id , emp_name FROM approver where typ = 'CO'", null);		
	     int  c11_got		=c11.getCount();
	     if(c11_got > 0){	c11.moveToFirst();		        for(int i = 0; i < c11_got ; i++){
	     emp_id 				= c11.getString(c11.getColumnIndex("emp_id")).trim();
	     emp_name 				= c11.getString(c11.getColumnIndex("emp_name")).trim();
	     Map<String, String> H1=new HashMap<String, String>();H1.put("A", emp_id);H1.put("B", emp_name);
	     AL1.add(H1);           approver_arr.add(emp_id);       c11.moveToNext();	}	    }
	   	 c11.close();			String[] from = {"B"};    int[] to = {R.id.spin};
	     AD 	= new CustomAdapter(this,AL1,R.layout.spinner, from, to);
	     spin_k_to.setAdapter(AD);									      
	}
	
		
	/**
	 * Tapping the worked-on label opens dialog id 1 (FROM) and tapping the comp-off label opens id
	 * 2 (TO).
	 */
	public void txt_workedon_click(View v){    showDialog(1);      }

	public void txt_compoff_click(View v)  {    showDialog(2);      }

	/**
	 * Activity.showDialog calls this once per id and reuses that dialog afterwards, so the shared
	 * year/month/day seed only each picker's first opening.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {      
		case 1:    return new DatePickerDialog(this, datePickerListenerFrom, year, month, day);   
		case 2:    return new DatePickerDialog(this, datePickerListenerTo, year, month, day);    }
		return null;	}
	
	/**
	 * Formats a date with a zero-based month into a label and a server string for FROM or TO;
	 * MODIFY callers pass a one-based month, which is shifted down first. Trace: month1=8, day1=7
	 * gives mm1 '09' (8<9, so padded), dd1 '07' and str_month 'Sep', producing '<year>-09-07
	 * 00:00:00.001' and the label '07-Sep-<year> '; month1=9 gives '10' with no padding.
	 */
	@SuppressWarnings("SameParameterValue")
    public void set_date(String caller, String type, int year1, int month1, int day1){
	 	if(caller.equals("MODIFY") == true ){		month1=month1-1;}
		String mm1 = "";					        String dd1 = "";
		if(month1<9){	mm1 = "0"+Integer.toString(month1+1);	}
		else   {	mm1 = Integer.toString(month1+1);            }
		if(day1<10){							    	dd1 = "0"+Integer.toString(day1);	}
		else{								    	dd1 = Integer.toString(day1);		}  
		// Month numbers outside 0 to 11 keep the default 'Jan'.
		String str_month = "Jan";
		if(month1 == 0 ){	        str_month = "Jan";	}
		else if(month1 == 1 ){		str_month = "Feb";
		}else if(month1 == 2  ){		str_month = "Mar";
		}else if(month1 == 3  ){		str_month = "Apr";
		}else if(month1 == 4  ){		str_month = "May";
		}else if(month1 == 5  ){		str_month = "Jun";
		}else if(month1 == 6  ){		str_month = "Jul";
		}else if(month1 == 7  ){		str_month = "Aug";
		}else if(month1 == 8  ){     str_month = "Sep";
		}else if(month1 == 9  ){     str_month = "Oct";
		}else if(month1 == 10 ){		str_month = "Nov";
		}else if(month1 == 11 ){		str_month = "Dec";  }

		// FROM feeds the worked-on label and sel_from_dt, which is the second procedure parameter;
		// TO feeds the comp-off label and sel_to_dt, which is the fourth.
		if(type.equals("FROM")){	sel_from_dt				= Integer.toString(year1)+"-"+mm1+"-"+dd1+" 00:00:00.001";
		txt_k_workedon.setText(new StringBuilder().append(dd1).append("-").append(str_month).append("-").append(year1).append(" "));	}
		if(type.equals("TO")){	sel_to_dt				= Integer.toString(year1)+"-"+mm1+"-"+dd1+" 00:00:00.001";
		txt_k_compoff.setText(new StringBuilder().append(dd1).append("-").append(str_month).append("-").append(year1).append(" "));	}
	}				/*--- set_date ---*/
	
	private int progressBarStatus = 0;

	/**
	 * Both listeners overwrite the same year/month/day fields, so those fields always hold the
	 * most recent date picked in either picker.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerFrom = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

			year = selectedYear;  month = selectedMonth;  day = selectedDay;
			set_date("OK", "FROM",year, month, day);	}			};
	private DatePickerDialog.OnDateSetListener datePickerListenerTo = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

			year = selectedYear;  month = selectedMonth;  day = selectedDay;
			set_date("OK", "TO",year, month, day);	}			};

	/**
	 * Shows the dialog, resets loading_completed and starts a watcher thread that launches the
	 * download task. The watcher sleeps 4 seconds and then leaves its loop unless
	 * loading_completed is 50. Starting from 0, it exits after one sleep without dismissing, and
	 * the dismissal then comes from enter3 or enter4. If it sees 100 or 50, it sleeps another 4
	 * seconds and then dismisses.
	 */
	public void download(){
	// prepare for a progress bar dialog
		progressBar = new ProgressDialog(this,-3);progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nLoading Details!!");progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		//reset progress bar status
		loading_completed = 0;progressBarStatus = 0;
		// create a new thread to process job
		Thread progress_thread=new Thread(new Runnable() { public void run() {	showProgress(true);
		while (loading_completed!= 100) {
				try {Thread.sleep(4000);	} // sleep 4 seconds
				catch (InterruptedException e) {e.printStackTrace();}
				if(loading_completed != 50){break;}}
				if (loading_completed== 100){ try {Thread.sleep(4000);} 
				catch (InterruptedException e) {e.printStackTrace();}
				progressBar.dismiss();	}
				if (loading_completed == 50){try {Thread.sleep(4000);} 
				catch (InterruptedException e) {    e.printStackTrace();	}progressBar.dismiss();}	} });
		progress_thread.start(); // start the background thread
		}				
	ProgressDialog progressBar;	private view_others_leave mAuthTask = null;
	
	/**
	 * Creates and executes a new view_others_leave on each call; the watcher thread in download is
	 * the caller.
	 */
	public void showProgress(final boolean show) { mAuthTask = new view_others_leave(); mAuthTask.execute((Void) null); }

	/**
	 * Downloads the approver master in the background and restarts the activity with OK or ERR
	 * when it finishes.
	 */
	public class view_others_leave extends AsyncTask<Void,Void,Boolean>{			
	    boolean doit = false;                                   Connection CONN;
	    /**
	     * Waits 4 seconds and then runs the download only when online; an exception from it, or no
	     * network, gives false, which onPostExecute turns into enter4.
	     */
	    protected Boolean doInBackground(Void... params) {
		try {Thread.sleep(4000); }   
		catch (InterruptedException e) {         return false;	}
		if(isOnline() == true){									try {return spin_details();		}
		catch (Exception e)	    { doit = true;	return false;	}}										
		else                    { doit = true;  return false;   }   }
	protected Boolean spin_details(){
		String sql = "{CALL HMAPP_SP_DWNLD_APPROVER_A_0(?)}";	return QuerySQL1(sql);	}

	/**
	 * Clears the staging tables, calls the procedure with the user code and reads its result sets
	 * in a fixed order: a START gate, hours codes, periods, approvers, then the sync time. Rows go
	 * into the t_ tables first and replace the live tables only when at least one row arrived, so
	 * an empty reply leaves the stored master as it was. Any exception while reading the sets
	 * returns false.
	 */
	public boolean QuerySQL1(String sql){
		hma_db.execSQL("DELETE FROM t_hours_coff;");
		hma_db.execSQL("DELETE FROM t_period_coff;");               hma_db.execSQL("DELETE FROM t_approver;");
		ResultSet rs1 ; int rows=0;	CallableStatement callableStatement    = null;
		try{	callableStatement 					= BasicFunction.Conn8().prepareCall( sql );
				callableStatement.setString(1, sel_usrcd);

				callableStatement.execute();
				rs1 	 = callableStatement.getResultSet();

				// wait for the START result: Y goes on; N, a START set without Y or N, or no result set stops
				boolean proceed = false;
				while (proceed != true) {
					try{
					if(rs1 != null){while((rs1.next())) {
						String START               = rs1.getString("START").trim();
					try{if(START.equals("Y")){  proceed =true; break;   	}
					else if(START.equals("N")){ rs1.close(); callableStatement.close();
					return false;		        		        }		}
					catch(Exception e) {        rs1.close(); callableStatement.close();
							                        return false;							}        }
						break;	}
					// getMoreResults returning false with an update count of -1 means no results
					// remain; otherwise update counts are stepped over until a result set appears.
					if(!callableStatement.getMoreResults() && callableStatement.getUpdateCount() == -1){ callableStatement.close(); return false; } rs1=callableStatement.getResultSet();	}
					catch(Exception e) {	rs1.close(); callableStatement.close();
											return false;	}
				}
							if(proceed != true){		rs1.close(); callableStatement.close();
													return false;				        }
		//DOWNLOAD NOW FOR HOURSCODE
		callableStatement.getMoreResults(); rs1 = 	callableStatement.getResultSet();
				if(rs1 != null){try{while((rs1.next())) {	        String c = "'";
					String hrscd            = rs1.getString("hrscd"   );                String hrsnm    = rs1.getString("hrsnm");
					if(hrscd == null){hrscd = "";}                                      if(hrsnm == null){hrsnm = "";}
					// Apostrophes are removed from hours codes and names, while the other tables
					// double them; either way the values can sit inside the quoted INSERT literal.
					// Hours values are also not trimmed.
					String hrscd_upd				           =	hrscd.replace(c,"");    String hrsnm_upd=hrsnm.replace(c,"");
					hma_db.execSQL("INSERT INTO t_hours_coff VALUES('" + hrscd_upd+ "','"+hrsnm_upd+ "');");
						     	rows=rows+1; }   }
				catch(Exception e){ rs1.close(); callableStatement.close(); return false; }   }
		callableStatement.getMoreResults(); rs1 = 	callableStatement.getResultSet();
				if(rs1 != null){try{while((rs1.next())) {	        String c = "'";
					String prcd             = rs1.getString("prcd"      );              String prnm     =rs1.getString("prnm"     );      String wt = rs1.getString("wt");
					if(prcd == null){prcd = "";}    if(prnm == null){prnm = "";}    if(wt == null){wt = "";}
					// Doubling turns it's into it''s, which SQLite stores as a single apostrophe.
					String prcd_upd=prcd.replace(c,"''");  String prnm_upd=prnm.replace(c,"''");  String wt_upd=wt.replace(c,"''");
					hma_db.execSQL("INSERT INTO t_period_coff values ('" + prcd_upd.trim()+ "','"+prnm_upd.trim()+ "','"+wt_upd.trim()+"');");
						     	rows=rows+1; }            }
				catch(Exception e){ rs1.close(); callableStatement.close(); return false; }   }
			 
		callableStatement.getMoreResults(); rs1 = 	callableStatement.getResultSet();
				if(rs1 != null){try{while((rs1.next())) {	    String c = "'";
					String emp_id             = rs1.getString("emp_id"   );              String emp_name    = rs1.getString("emp_name");String typ=rs1.getString("typ");
					if(emp_id == null){emp_id = "";}    if(emp_name == null){emp_name = "";}    if(typ == null){typ = "";}
					String emp_id_upd=emp_id.replace(c,"''");String emp_name_upd=emp_name.replace(c,"''");String typ_upd=typ.replace(c,"''");
					hma_db.execSQL("INSERT INTO t_approver values ('" + emp_id_upd.trim()+ "','"+emp_name_upd.trim()+ "','"+typ_upd.trim()+"');");
				    rows=rows+1; }       }
				catch(Exception e){ rs1.close(); callableStatement.close(); return false; }   }

			 
		callableStatement.getMoreResults(); rs1 = 	callableStatement.getResultSet();
				if(rs1 != null){try{while((rs1.next())) {	        String c = "'";
					String time_load             = rs1.getString("TIME_LOAD"   );              String time_to_show    = rs1.getString("TIME_TO_SHOW");
					if(time_load == null){time_load = "";}    if(time_to_show == null){time_to_show = "";}
					String time_load_upd=time_load.replace(c,"''");String time_to_show_upd=time_to_show.replace(c,"''");
					hma_db.execSQL("INSERT INTO t_approver_time values ('" + time_load_upd.trim()+ "','"+time_to_show_upd.trim()+"');");
				    rows=rows+1; }                 }
				catch(Exception e){ rs1.close(); callableStatement.close(); return false; }   }
		
		// The swap depends on the row total across all four sets, so a reply holding only a sync
		// time still clears and refills every live table, leaving hours, periods and approvers
		// empty.
		if(rows>0){	hma_db.execSQL("DELETE FROM hours_coff");
			        hma_db.execSQL("INSERT INTO hours_coff (hrscd, hrsnm) SELECT hrscd, hrsnm FROM t_hours_coff");
			        hma_db.execSQL("DELETE FROM t_hours_coff");
					hma_db.execSQL("DELETE FROM period_coff");
			        hma_db.execSQL("INSERT INTO period_coff (prcd, prnm, wt) SELECT prcd, prnm, wt FROM t_period_coff");
			        hma_db.execSQL("DELETE FROM t_period_coff");                
					hma_db.execSQL("DELETE FROM approver");
			        hma_db.execSQL("INSERT INTO approver (emp_id, emp_name, typ) SELECT emp_id, emp_name, typ FROM t_approver");
			        hma_db.execSQL("DELETE FROM t_approver");
					hma_db.execSQL("DELETE FROM approver_time");
			        hma_db.execSQL("INSERT INTO approver_time (time_load, time_to_show) SELECT time_load, time_to_show FROM t_approver_time");
			        // The live tables read elsewhere (approver, approver_time) are changed only in
			        // this block, after every set has been read.
			        hma_db.execSQL("DELETE FROM t_approver_time");	}				rs1.close(); callableStatement.close();
		return true;
		}catch(Exception e){  return false; 	}	}
	
	
	
	
	/**
	 * Success restarts through enter3 and failure through enter4; both set loading_completed to
	 * 100 and dismiss the dialog.
	 */
	@Override			protected void onPostExecute(final Boolean success) {mAuthTask = null;
							if (success) 	{        enter3();	    }
						else 			    {        enter4();		}     }
	
	@Override			protected void onCancelled() {enter4();}						
    	}                                                       				/*--- view_others_leave ---*/

	/**
	 * Restarting with OK makes onCreate bind the freshly stored approvers and show the new sync
	 * time instead of downloading again.
	 */
	public void enter3(){   loading_completed = 100;progressBar.dismiss(); 		
		Intent i = new Intent(this, HMA_K_Activity.class);				
        i.putExtra(HMA_K_Activity.extra_message_HMA_K_01,"OK");
		startActivity(i);	finish();
		}						
	
	/**
	 * ERR makes the new instance show the download-failed dialog over whatever master is stored.
	 */
	public void enter4(){loading_completed = 100;progressBar.dismiss();			
			Intent i = new Intent(this, HMA_K_Activity.class);
			i.putExtra(HMA_K_Activity.extra_message_HMA_K_01, "ERR");
			startActivity(i);finish();}
	
	/**
	 * A blank or whitespace-only reason shows the reason error and stops; otherwise apply sends
	 * the request.
	 */
	public void  btn_cal (View v)    {
	 if( (edt_k_reason.getText ()).toString().trim().equals(""))
	 {txt_k_error.setText(getString(R.string.CompOffErrorReason));}
     else	apply();
    	}
	
	/**
	 * Uses the same dialog and watcher pattern as download, but the watcher launches calc;
	 * entercLBSucess and entercLBFailure set loading_completed to 100 and dismiss the dialog.
	 */
	public void apply(){ 
		// prepare for a progress bar dialog
		progressBar = new ProgressDialog(this,-3);progressBar.setCancelable(false);
		progressBar.setMessage("Applying... \nComp Off!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER); progressBar.show();
		//reset progress bar status
		loading_completed = 0;
		progressBarStatus = 0;
		// create a new thread to process job
		Thread start=new Thread(new Runnable() {
			public void run() {	showProgresscLB(true);
			while (loading_completed!= 100) {
			try {   Thread.sleep(4000);	} // sleep 4 seconds
			catch (InterruptedException  e) {e.printStackTrace();		}
				if(loading_completed != 50){break;}					}
				if (loading_completed== 100){ try {Thread.sleep(4000);} 
				catch (InterruptedException   e) {e.printStackTrace();}
				progressBar.dismiss();	    	}
				if (loading_completed == 50){try {Thread.sleep(4000);} 
				catch (InterruptedException   e) {    e.printStackTrace();	}progressBar.dismiss();}
				} });
		start.start(); // start the background thread
		}
public void showProgresscLB(final boolean show) { mAuthTaskcLB = new calc();mAuthTaskcLB.execute((Void) null);}

/**
 * Sends the comp-off request and, when it succeeds, the mail request; the outcome routes to
 * entercLBSucess or entercLBFailure.
 */
public class calc extends AsyncTask<Void,Void, Boolean> {
	/**
	 * Waits 4 seconds and then calls the procedure only when online; being offline, or any
	 * exception, including one thrown while Query reads its inputs, gives false.
	 */
	boolean doit = false;Connection CONN;		protected Boolean doInBackground(Void... params) {       
	try {Thread.sleep(4000); }catch (InterruptedException e) { return false;       }	
	if(isOnline() == true){									try {return queryCall();		}
	catch (Exception e)	    { doit = true;	return false;	}}										
	else                    { doit = true;  return false;   }  }
	
    private Boolean queryCall(){
		String sql = "{CALL HMAPP_SP_LEAVE_COMPOFF_A_00(?,?,?,?,?)}";	return Query(sql);	}

	/**
	 * Calls the five-parameter procedure with the user code, from date, reason, to date and
	 * approver, then reads its result sets in order: HIT checks, CMM/REM validation, a START
	 * decision, REM/COMM remarks and, when START is OK, the new LEAVE_NO. START 'OK' succeeds only
	 * if a leave number came back and urlCall returns true. Any other START value closes and
	 * returns true, leaving the remarks table to decide the outcome in entercLBSucess.
	 */
	private boolean Query(String sql) {
		final String SEL_EMP_ID 	    = sel_usrcd;                    final String SEL_ST_DT 	= sel_from_dt;
        final String SEL_REASON 	    = (edt_k_reason.getText ()).toString().trim().replace("'","''");
        // The approver is looked up by spinner position, which matches the approver_arr order from
        // bind_screen. With no approvers the position is -1 and get throws; this line is outside
        // any try, so the exception reaches doInBackground and the task fails.
        final String SEL_END_DT 	    = sel_to_dt;                    final String SEL_APP 	= approver_arr.get(spin_k_to.getSelectedItemPosition());

		
		CallableStatement cs 		= null;                         ResultSet result		= null;
	    try{cs 						= BasicFunction.Conn8().prepareCall( sql );				
			cs.setString(1, SEL_EMP_ID);            cs.setString(2, SEL_ST_DT);             cs.setString(3, SEL_REASON);            cs.setString(4, SEL_END_DT);            cs.setString(5, SEL_APP);
			cs.execute();                           result				        			= cs.getResultSet();					
	}catch(Exception e){ return false;   }
		// every HIT row must be YES
		if(result != null){	try{ while(result.next()) {                                           
            String hit 				        			= result.getString("HIT").trim();
			if(hit.equals("YES")){        			                    }
			else{result.close(); cs.close();              
			      return false;                                                    }		}	}
			catch(Exception e){try{result.close(); cs.close();}catch(Exception e1){ }       return false;					}		}
					
					
	try {	cs.getMoreResults(); result = cs.getResultSet();	}catch(Exception e){ return false;   }
			if(result != null){
				try{ while(result.next()) {
					// Any row whose CMM is not OK stores its REM text as the only leave_dwn_dtl
					// row and fails the request.
					String CMM 		= result.getString("CMM").trim();
					String REM 		= result.getString("REM").trim();	
					try{
						if(CMM.equals("OK")){                   }					
						else                {	hma_db.execSQL("DELETE FROM leave_dwn_dtl;");
										// The REM text is bound as an argument rather than spliced
										// into the SQL, so no quote doubling is needed here.
										hma_db.execSQL("INSERT INTO leave_dwn_dtl SELECT 'Y', ?;", new Object[]{REM.trim()});
										result.close(); 
										cs.close();
										return false;		}                   }
					catch(Exception e) {
						result.close(); 
						cs.close();
						return false;
				}				}				}
				catch(Exception e){try{result.close(); cs.close();}catch(Exception e1){ }       return false;	}	}
			
			// skip ahead to the result holding START
			ResultSet start_rs = null;                                  String DECIDE 		= "";
	// Advances past result sets until one whose first row has a START column. A set without it
	// throws in getString and is dropped by nulling start_rs, and running out of results returns
	// false.
	try {	while(start_rs == null){	if(!cs.getMoreResults() && cs.getUpdateCount() == -1){ cs.close(); return false; } start_rs = cs.getResultSet();
				if(start_rs != null){		start_rs.next();
					try {                                          DECIDE 		= start_rs.getString("START").trim();
					}catch(Exception e){start_rs  = null;                                             }	}	}						 	

			// The set right after START carries REM and COMM.
			cs.getMoreResults(); result = cs.getResultSet();
	}catch(Exception e){ return false;   }
			if(result != null){
				try{ while(result.next()) {
					String REM 		= result.getString("REM");
					String COMM		= result.getString("COMM");
					if(REM==null){REM="";}
					if(COMM==null){COMM="";}
					String b_rem	= REM.replace("'","''");
					String b_comm1	= COMM.replace("'","''");
					// leave_remarks is cleared for each row, so only the last row survives; when
					// this set has no rows, the previous run's row stays and entercLBSucess reads
					// that one.
					hma_db.execSQL("DELETE FROM leave_remarks;");
					hma_db.execSQL("INSERT INTO leave_remarks values ('"+b_rem.trim()+"','"+b_comm1.trim()+"');");
				}	}
						catch(Exception e) {	try{result.close(); 
							cs.close();}catch(Exception e1){ }
							return false;	   }	}
			// Only START 'OK' goes on to read the leave number.
			try{if(DECIDE.equals("OK")){
				cs.getMoreResults(); result = cs.getResultSet();
						if(result != null){
						try{ for(int i=0; ;i++){       String leave_no                  = "";

								if(result.next() == true){
									// Each row marks saved and replaces the single leave_no row,
									// so the last LEAVE_NO wins.
									leave_no = result.getString("LEAVE_NO");saved = true;if(leave_no == null){leave_no = "";}
									String b_leave_no   = leave_no .replace("'", "''");
									hma_db.execSQL("DELETE FROM leave_no;");
									hma_db.execSQL("INSERT INTO leave_no(leave_no) values ('"+b_leave_no.trim()+"');");			}
	
								else	{break;}			}	}
						catch(Exception e) {	result.close(); 
													cs.close();
													return false;	   }
		} 
				}else{result.close(); cs.close();return true;}
				} 						catch(Exception e) {	return false;	   }
		// With START 'OK' but saved still false, meaning no LEAVE_NO row arrived, the request
		// counts as failed.
		if(saved == true)	return urlCall();
		return false;	}										/*--- Query ---*/

	/**
	 * Reads the stored leave number back, upper-cased, and builds the mail request URL with type
	 * COMPOFF and that number, both URL-encoded. An empty leave_no table leaves the field at its
	 * previous value, which starts empty.
	 */
	protected Boolean urlCall(){	
		Cursor c1 		= hma_db.rawQuery("SELECT leave_no FROM leave_no",null);
		int c1_got  	= c1.getCount();						if(c1_got > 0){c1.moveToFirst();
		leave_no  		= c1.getString(c1.getColumnIndex("leave_no")).trim().toUpperCase();
		                                                                    }c1.close();
		String type				= "";
		String urlData       	= "";
		try{		type            = URLEncoder.encode("COMPOFF", "UTF-8");
					urlData           	        	+= "http://mail-service.example/HuManAppMailApply.aspx?type="+type;
					String leave_no2         = URLEncoder.encode(leave_no, "UTF-8");            
		urlData       	        	+= "&leave_no="  + leave_no2;	return urlEmailCall(urlData);
			}catch(UnsupportedEncodingException e2){return true;}	}
	
	/**
	 * Sends a POST with an empty body and reads the response code to complete the exchange. I/O
	 * errors and other exceptions still return true, so at this stage only a malformed URL makes
	 * the apply fail.
	 */
	public Boolean urlEmailCall(String urlString) {            HttpURLConnection urlConnection = null;URL url=null;
		   try{			try{	url					=new URL(urlString);  }
		   	catch(MalformedURLException e){  return false;  }
		   try{
		   urlConnection = (HttpURLConnection) url.openConnection();                   
		   urlConnection.setDoOutput(true);            urlConnection.setUseCaches(false);
		   urlConnection.setRequestMethod("POST");     urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		   OutputStream out = urlConnection.getOutputStream(); out.close();     int serverResponseCode = urlConnection.getResponseCode();
		   }catch(IOException e)  { return true;        }finally {if(urlConnection != null) {urlConnection.disconnect(); }}                }
		   	catch(Exception e3){  return true;	}        return true; }         				
	
	@Override			protected void onPostExecute(final Boolean success) {
		mAuthTaskcLB = null;								if (success) 	{entercLBSucess();		}
		else 															{entercLBFailure();		}    }
	 @Override			protected void onCancelled() {	entercLBFailure();		}	}	/*--- calc ---*/

/**
 * Reads the stored outcome: the first leave_dwn_dtl row fills errcd and errdesc, and the first
 * leave_remarks row decides. A REM of ERR, upper-cased before comparing, shows COMM under the form
 * and keeps the user's input on screen. Anything else, including no remarks row, restarts with
 * DATAOK.
 */
public void entercLBSucess(){
	 
	loading_completed = 100;
	progressBar.dismiss();                                  String msg = "";
	String s_errcd 	= "";
	Cursor c 		= hma_db.rawQuery("SELECT errcd, errdesc FROM leave_dwn_dtl",null);
	int c_got  		= c.getCount();if(c_got > 0){	c.moveToFirst(); 
	s_errcd         = c.getString(c.getColumnIndex("errcd")).trim().toUpperCase();
	msg  			= c.getString(c.getColumnIndex("errdesc")).trim();}c.close();
	String s_rem 		= "";
	String remarks 		= "";
	Cursor c1 		= hma_db.rawQuery("SELECT rem, comm FROM leave_remarks",null);
	int c1_got  	= c1.getCount();					if(c1_got > 0)	          {
	c1.moveToFirst();   s_rem     = c1.getString(c1.getColumnIndex("rem")).trim().toUpperCase();
	remarks		= c1.getString(c1.getColumnIndex("comm")).trim();            }c1.close();

	if( s_rem.equals("ERR") == true){//ERROR REPORTED BY SERVER
		txt_k_error.setText(remarks);	}
	else{
		Intent i = new Intent(this, HMA_K_Activity.class);
        i.putExtra(HMA_K_Activity.extra_message_HMA_K_01, "DATAOK");			
		startActivity(i);	overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up); 
		finish();	}        }

/**
 * Any failure of the apply task restarts with DATAERR; the new instance resets both dates to today
 * and onCreate shows a generic error.
 */
public void entercLBFailure(){
	loading_completed = 100;
	progressBar.dismiss();
	
		Intent i      = new Intent(this, HMA_K_Activity.class);
		i.putExtra(HMA_K_Activity.extra_message_HMA_K_01, "DATAERR");			
		startActivity(i);	
		finish();	     }		

/**
 * SimpleAdapter subclass used for the approver spinner; it adds no behaviour of its own.
 */
public class CustomAdapter extends SimpleAdapter{
    @SuppressWarnings("SameParameterValue")
    public CustomAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);}	} 
	
}
