/*
 * Shows a searchable employee list and a favourites list, both read from a local SQLite database,
 * and refreshes that database from a remote stored procedure. onCreate first runs start_move,
 * which opens the database, checks verification in chk_auth and binds both lists. The intent
 * extras then decide whether to download, rebind or show a failure alert. download shows a spinner
 * and starts a thread that launches the spin_item task, which copies three remote result sets into
 * staging tables, swaps them into loc_mast, dep_mast and emp_mast, and restarts this activity with
 * "OK" or "ERR". Tapping an employee records it in sel_emp and ad_fav_emp_list before opening
 * HMA_MB_Activity.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_MA_Activity extends Activity {

	/**
	 * Extra key read in onCreate; enter3 and enter4 put "OK" or "ERR" under it when they restart
	 * this activity, and go_lv_dtl puts "OK" under it for HMA_MB_Activity.
	 */
	public final static String extra_message_HMA_MA_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_MA_01";

	/**
	 * These static fields outlive a single instance, so the restarted activity sees the same
	 * values; chk_auth sets sel_usrcd, sel_desg and sel_emp from the database.
	 */
	static SQLiteDatabase hma_db ;
	static String sel_desg ;
	static String sel_emp ; 
	static String sel_usrcd ; 

	SimpleAdapter empAdapter; 
	ListView lv_ma_empsumm  , lv_ma_empfav ;
	String emp_name ; 
	EditText edt_searchText ;
	String searchText ;
	/**
	 * Holds emp_id in the same order as the rows of lv_ma_empsumm, so a click position indexes it
	 * directly; bindScreen and searchText rebuild it together with the adapter.
	 */
	ArrayList<String> emp_arr = null  ;
	/**
	 * Same role as emp_arr, but for lv_ma_empfav; it is rebuilt by bindFavList and searchText.
	 */
	ArrayList<String> fav_emp_arr = null  ;
	/**
	 * Set to "Y" when HMA_MB_Activity returns with "BACK"; it makes bindScreen and bindFavList
	 * scroll to sel_emp.
	 */
	String back = "" ; 

	ProgressDialog progressBar;
	/**
	 * Reset to 0 by download and set to 100 by enter3 and enter4; the thread started in download
	 * reads it to pick its dismiss path.
	 */
	private static int loading_completed = 0;
	private int progressBarStatus = 0;
	private spin_item mAuthTask = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_ma);
		// start_move may call err(), which finishes the activity; the isFinishing check stops the
		// rest of setup in that case.
		start_move();
		if (isFinishing()) {
			return;
		}

		Intent In = getIntent() ;
		String Msg =  In.getStringExtra(extra_message_HMA_MA_01);
		String Msg1 =  In.getStringExtra("belvebex.webapp.humanapp.MESSAGE_HMA_MB_01");
		// Missing extras become "" so the equals calls below cannot throw.
		if ( Msg == null ) { Msg="";}
		if ( Msg1 == null ) { Msg1="";}
		// BACK from HMA_MB_Activity wins over the MA extra. With no MA extra, the first launch
		// downloads when download_yn is empty; after that download, the restarted instance arrives
		// with "OK" or "ERR".
		if ( Msg1.equalsIgnoreCase("BACK") )
		{
			back = "Y" ;
			bindScreen();
		}
		else
		if ( Msg.equalsIgnoreCase("") )
		{
			if ( !moveAhead() ) { download() ; }
			else { bindScreen(); }
		}
		else 
			if ( Msg.equals("OK") ) 
			{
				if ( moveAhead() ) { bindScreen(); }
			}
			else
				if ( Msg.equals("ERR") ) 
				{
					// On failure, data from an earlier successful download is still shown before
					// the alert appears.
					if ( moveAhead() ) { bindScreen(); }
					AlertDialog.Builder builder = new AlertDialog.Builder(HMA_MA_Activity.this);
					builder.setMessage("Failed to download. \nPlease check connection and try again.") ;
					builder.setCancelable(true);
					builder.setNegativeButton(
							"Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert11 = builder.create();
					alert11.show();
				}

		// position indexes emp_arr, which is valid only while the adapter and the array are
		// rebuilt together.
		lv_ma_empsumm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				go_lv_dtl(position,"");
			}
		});
		
		lv_ma_empfav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				go_lv_dtl(position,"FAV");
			}
		});
		
		// Only favourites can be deleted; returning true consumes the long press so the click
		// listener does not also open the employee.
		lv_ma_empfav.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				go_lv_delete(position);
				return true ;
			}
		});
		

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Each edit reruns both queries in searchText; start_move cleared the text before this
		// listener was attached, so that clear does not trigger a search.
		edt_searchText.addTextChangedListener(new TextWatcher() 
		{
			public void afterTextChanged(Editable et) { searchText() ; }
			public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});


	}
	
	
	/**
	 * emp_id is captured as final so the Delete listener can use it after this method returns.
	 */
	private void go_lv_delete(int position) {
		final String emp_id = fav_emp_arr.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(HMA_MA_Activity.this);
		builder.setMessage("Confirm Deleting Emp No: "+emp_id+" from Favourites");
		builder.setCancelable(true);
		builder.setNegativeButton("Cancel",	new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int id) 
			{ dialog.cancel(); }
		});
		builder.setPositiveButton("Delete",	new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int id) 
			{ 
				// bindScreen reloads both lists without the search filter, even though the search
				// box keeps its text.
				hma_db.execSQL("DELETE FROM ad_fav_emp_list WHERE emp_id = '"+emp_id+"'");
				bindScreen();
				dialog.cancel(); 
			}
		});
		AlertDialog alert11 = builder.create();
		alert11.show();
	}


	@Override
	public void onBackPressed()
	{
		// Back goes to HMA_C1_Activity and finishes, instead of only closing this screen.
		go_home();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hma__e_, menu);
		return true;
	}

	/**
	 * Home acts like Back, and refresh starts a new download; every item reports itself handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) 
		{
		case android.R.id.home: onBackPressed();
		break;
		case R.id.action_e_refresh: refresh_data() ;
		break;
		}
		return true;
	}

	public void refresh_data() {
		download() ;
	}
	/**
	 * list_type "FAV" picks the favourites list; any other value picks the main list.
	 */
	public void go_lv_dtl(int position, String list_type)
	{
		String emp_id;
		if(list_type.equals("FAV"))
			emp_id = fav_emp_arr.get(position);
		else
			emp_id = emp_arr.get(position);
		// sel_emp is kept to a single row by clearing it before each insert; chk_auth reads that
		// row on the next start.
		hma_db.execSQL("DELETE FROM sel_emp");
		hma_db.execSQL("INSERT INTO sel_emp VALUES ('"+emp_id+"');");
		// Deleting before inserting keeps one favourites row per employee, so opening the same
		// employee twice adds no duplicate.
		hma_db.execSQL("DELETE FROM ad_fav_emp_list WHERE emp_id = '"+emp_id+"'");
		hma_db.execSQL("INSERT INTO ad_fav_emp_list VALUES ('"+emp_id+"');");
		Intent i = new Intent(HMA_MA_Activity.this, HMA_MB_Activity.class);
		i.putExtra(extra_message_HMA_MA_01, "OK"  );
		startActivity(i); 
		finish();

	}

	/**
	 * Returns false when there is no active network, since getActiveNetworkInfo then gives null.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void err()
	{
		// Reached when chk_auth finds no verified row; it sends the user to HMA_A_Activity.
		startActivity(new Intent(this, HMA_A_Activity.class)); 
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up) ;
		finish();
	}

	public void go_home()
	{
		startActivity(new Intent(this, HMA_C1_Activity.class)); 
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up) ;
		finish();
	}

	protected void start_move() 
	{
		// Both lists must exist and the views must be found before bindScreen sets adapters on
		// them; chk_auth runs first so sel_emp is loaded before any selection is restored.
		hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null);
		emp_arr = new ArrayList<String>() ;
		fav_emp_arr = new ArrayList<String>() ;
		sel_usrcd = "" ;
		sel_desg = "" ;

		lv_ma_empsumm = (ListView) findViewById(R.id.lv_ma_empsumm);
		lv_ma_empfav = (ListView) findViewById(R.id.lv_ma_empfav);
		edt_searchText = (EditText) findViewById(R.id.edt_ma_searchText);
		edt_searchText.setText("");

		chk_auth();
		bindScreen() ;
	}

	public void chk_auth() 
	{
		// Verification needs at least one verf_dtl row whose stat_verf is 'OK'; otherwise err()
		// leaves this screen.
		Cursor verf_cursor = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
		if ( verf_cursor.getCount() == 0 ) { err(); verf_cursor.close(); }
		else
		{
			verf_cursor.close();

			Cursor usr_fdtl_cursor = hma_db.rawQuery("select * from usr_fdtl;", null);
			int usr_fdtl_cursor_cnt = usr_fdtl_cursor.getCount() ;

			if ( usr_fdtl_cursor_cnt > 0 ) 
			{
				// Only the first usr_fdtl row is used, trimmed and upper-cased; with no rows, the
				// two fields stay "".
				usr_fdtl_cursor.moveToFirst();
				String usrcd = usr_fdtl_cursor.getString(usr_fdtl_cursor.getColumnIndex("usrcd")) ;
				usrcd = usrcd.trim().toUpperCase() ;
				String desg = usr_fdtl_cursor.getString(usr_fdtl_cursor.getColumnIndex("desg")) ;
				desg = desg.trim().toUpperCase() ;
				sel_usrcd = usrcd ;
				sel_desg = desg ;
			} 
			usr_fdtl_cursor.close();

			Cursor sel_emp_cursor = hma_db.rawQuery("select * from sel_emp;", null);
			int sel_emp_cursor_cnt = sel_emp_cursor.getCount() ;
			// When sel_emp is empty, the static sel_emp keeps its earlier value.
			if ( sel_emp_cursor_cnt > 0 ) 
			{ 
				sel_emp_cursor.moveToFirst();
				sel_emp = sel_emp_cursor.getString(sel_emp_cursor.getColumnIndex("emp_id")) ;
				sel_emp = sel_emp.trim().toUpperCase() ;
			}
			sel_emp_cursor.close();

		}
	}

	public boolean moveAhead() 
	{
		// Only the row count matters; QuerySQL1 writes the single 'Y' row after a successful swap.
		Cursor download_yn_cursor = hma_db.rawQuery("select * from download_yn;", null);
		int download_yn_cursor_cnt = download_yn_cursor.getCount() ;
		download_yn_cursor.close();
		if ( download_yn_cursor_cnt > 0 ) { return true ; } 
		else { return false ; }
	}

	public void bindScreen() 
	{
		emp_arr = new ArrayList<String>() ;
		List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
		String emp_query = "";

		emp_query = emp_query + "SELECT emp_id , emp_name , loc_id , dep_id , desg  " ;
		emp_query = emp_query + "FROM emp_mast" ;

		String empid;
		String empname;
		String loc;
		String deptname; 
		String desgname;

		Cursor c4 =	hma_db.rawQuery(emp_query,null);
		int rws4 = c4.getCount();
		if (rws4 > 0) 
		{
			c4.moveToFirst();
			for (int cntr1 = 0; cntr1 < rws4; cntr1++) 
			{
				empid = c4.getString(c4.getColumnIndex("emp_id")).trim();
				empname = c4.getString(c4.getColumnIndex("emp_name")).trim();
				loc = c4.getString(c4.getColumnIndex("loc_id")).trim();
				deptname = c4.getString(c4.getColumnIndex("dep_id")).trim();
				desgname = c4.getString(c4.getColumnIndex("desg")).trim();

				Map<String, String> map = new HashMap<String, String>();
				map.put("A", empid );
				map.put("B", empname);
				map.put("C", desgname);
				list1.add(map);
				emp_arr.add(empid) ; 
				c4.moveToNext();
			}
		}
		c4.close();

		String[] from1 = { "A" , "B" , "C"  };
		// from1[i] is shown in views1[i]: emp_id goes to es_c, the name to es_a and the
		// designation to es_d.
		int[] views1 = { R.id.es_c , R.id.es_a, R.id.es_d };
		empAdapter = new SimpleAdapter(this, list1, R.layout.empsumm, from1, views1);
		lv_ma_empsumm.setAdapter(empAdapter);
		empAdapter.notifyDataSetChanged();
		
		try 
		{
			if ( back.equalsIgnoreCase("Y") )
			{
				// indexOf gives -1 when the last opened employee is not in the list.
				lv_ma_empsumm.setSelection( emp_arr.indexOf( sel_emp ) );
			}
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}
		
		// The favourites list is rebuilt on every bind, so fav_emp_arr always matches its adapter.
		bindFavList() ;
		
		
	}

	private void bindFavList() {
		fav_emp_arr = new ArrayList<String>() ;
		List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();			
		// The inner join hides a favourite whose emp_id is no longer in emp_mast after a download,
		// though its ad_fav_emp_list row stays.
		String fav_emp_query = "SELECT a.emp_id , emp_name , loc_id , dep_id , desg  " +
								"FROM emp_mast a INNER JOIN ad_fav_emp_list b ON a.emp_id = b.emp_id";
		
		String empid;
		String empname;
		String loc;
		String deptname; 
		String desgname;

		Cursor c5 =	hma_db.rawQuery(fav_emp_query,null);
		int rws5 = c5.getCount();
		if (rws5 > 0) 
		{
			c5.moveToFirst();
			for (int cntr1 = 0; cntr1 < rws5; cntr1++) 
			{
				empid = c5.getString(c5.getColumnIndex("emp_id")).trim();
				empname = c5.getString(c5.getColumnIndex("emp_name")).trim();
				loc = c5.getString(c5.getColumnIndex("loc_id")).trim();
				deptname = c5.getString(c5.getColumnIndex("dep_id")).trim();
				desgname = c5.getString(c5.getColumnIndex("desg")).trim();

				Map<String, String> map = new HashMap<String, String>();
				map.put("A", empid );
				map.put("B", empname);
				map.put("C", desgname);
				list2.add(map);
				fav_emp_arr.add(empid) ; 
				c5.moveToNext();
			}
		}
		c5.close();

		String[] from2 = { "A" , "B" , "C"  };
		int[] views2 = { R.id.es_c , R.id.es_a, R.id.es_d };
		empAdapter = new SimpleAdapter(this, list2, R.layout.empsumm, from2, views2);
		lv_ma_empfav.setAdapter(empAdapter);
		empAdapter.notifyDataSetChanged();
		
		try 
		{
			if ( back.equalsIgnoreCase("Y") )
			{
				lv_ma_empfav.setSelection( fav_emp_arr.indexOf( sel_emp ) );
			}
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}
	}

	public void searchText() 
	{
		@SuppressWarnings("unchecked")
		List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();
		String emp_query = "";
		emp_arr = new ArrayList<String>() ;

		// An empty box gives the pattern "%%", which matches every employee, because QuerySQL1
		// stores "" in place of nulls. SQLite LIKE ignores ASCII case, so "ana" matches a name
		// "ANAND".
		searchText = edt_searchText.getText().toString().trim() ;
		// search text is passed as a bound argument, not spliced into the SQL
		String[] search_args = { "%" + searchText + "%" };
		emp_query = emp_query + "SELECT emp_id , emp_name , a.loc_id , a.dep_id , desg  " ;
		emp_query = emp_query + "FROM emp_mast a LEFT OUTER JOIN loc_mast b ON a.loc_id = b.loc_id " ;
		emp_query = emp_query + "LEFT OUTER JOIN dep_mast c ON a.dep_id = c.dep_id " ;
		// SQLite's || gives NULL when any operand is NULL, so a missing loc_mast or dep_mast name
		// counts as empty. The fields are joined with no separator, so a match may span two
		// fields: id "E1" with name "AB" matches "1A".
		emp_query = emp_query + "where a.emp_id || a.emp_name || a.desg || IFNULL(b.loc_name, '') || IFNULL(c.dep_name, '') LIKE ?";

		String empid;
		String empname;
		String loc;
		String deptname; 
		String desgname;

		// Search results do not restore the sel_emp scroll position that bindScreen applies.
		Cursor c4 =	hma_db.rawQuery(emp_query,search_args);
		int rws4 = c4.getCount();
		if (rws4 > 0) 
		{
			c4.moveToFirst();
			for (int cntr1 = 0; cntr1 < rws4; cntr1++) 
			{
				empid = c4.getString(c4.getColumnIndex("emp_id")).trim();
				empname = c4.getString(c4.getColumnIndex("emp_name")).trim();
				loc = c4.getString(c4.getColumnIndex("loc_id")).trim();
				deptname = c4.getString(c4.getColumnIndex("dep_id")).trim();
				desgname = c4.getString(c4.getColumnIndex("desg")).trim();

				Map<String, String> map = new HashMap<String, String>();
				map.put("A", empid );
				map.put("B", empname);
				map.put("C", desgname);
				list2.add(map);
				emp_arr.add(empid) ; 
				c4.moveToNext();
			}
		}
		c4.close();

		String[] from2 = { "A" , "B" , "C" };
		int[] views2 = { R.id.es_c , R.id.es_a, R.id.es_d };
		empAdapter = new SimpleAdapter(this, list2, R.layout.empsumm, from2, views2);
		lv_ma_empsumm.setAdapter(empAdapter);
		empAdapter.notifyDataSetChanged();
		
	//============================ FAV EMPLOYEES =========================
		fav_emp_arr = new ArrayList<String>() ;
		List<Map<String, String>> list3 = new ArrayList<Map<String, String>>();
		String fav_emp_query = "";
		fav_emp_query = fav_emp_query + "SELECT a.emp_id , a.emp_name , a.loc_id , a.dep_id , a.desg  " ;
		fav_emp_query = fav_emp_query + "FROM emp_mast a INNER JOIN ad_fav_emp_list f ON a.emp_id = f.emp_id ";
		fav_emp_query = fav_emp_query + "LEFT OUTER JOIN loc_mast b ON a.loc_id = b.loc_id ";
		fav_emp_query = fav_emp_query + "LEFT OUTER JOIN dep_mast c ON a.dep_id = c.dep_id ";
		fav_emp_query = fav_emp_query + "where a.emp_id || a.emp_name || a.desg || IFNULL(b.loc_name, '') || IFNULL(c.dep_name, '') LIKE ?";
		Cursor c5 =	hma_db.rawQuery(fav_emp_query,search_args);
		int rws5 = c5.getCount();
		if (rws5 > 0) 
		{
			c5.moveToFirst();
			for (int cntr2 = 0; cntr2 < rws5; cntr2++) 
			{
				empid = c5.getString(c5.getColumnIndex("emp_id")).trim();
				empname = c5.getString(c5.getColumnIndex("emp_name")).trim();
				loc = c5.getString(c5.getColumnIndex("loc_id")).trim();
				deptname = c5.getString(c5.getColumnIndex("dep_id")).trim();
				desgname = c5.getString(c5.getColumnIndex("desg")).trim();

				Map<String, String> map = new HashMap<String, String>();
				map.put("A", empid );
				map.put("B", empname);
				map.put("C", desgname);
				list3.add(map);
				fav_emp_arr.add(empid) ; 
				c5.moveToNext();
			}
		}
		c5.close();
		String[] from3 = { "A" , "B" , "C" };
		int[] views3 = { R.id.es_c , R.id.es_a, R.id.es_d };
		empAdapter = new SimpleAdapter(this, list3, R.layout.empsumm, from3, views3);
		lv_ma_empfav.setAdapter(empAdapter);
		empAdapter.notifyDataSetChanged();
		//============================  FAV EMPLOYEES =========================
	}

	public void download()  
	{
		// The spinner cannot be cancelled, so the screen stays blocked until enter3 or enter4
		// dismisses it.
		progressBar = new ProgressDialog(this,-3);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please Wait!! \nDownloading!!");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();

		loading_completed = 0;
		progressBarStatus = 0;
		// After one 4 s sleep the loop ends unless loading_completed is 50. If the task has
		// already set 100, the thread waits another 4 s and dismisses the dialog; otherwise
		// dismissal is left to enter3 or enter4.
		new Thread(new Runnable() {
			public void run() {
				showProgress(true) ; 
				while ( loading_completed != 100 ) 
				{
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if ( loading_completed != 50 ) { break ; }
				}

				if ( loading_completed == 100 ) 
				{
					try { Thread.sleep(4000); } 
					catch (InterruptedException e) { e.printStackTrace(); }
					progressBar.dismiss();
				}
				
				if ( loading_completed == 50 ) 
				{
					try { Thread.sleep(4000); } 
					catch (InterruptedException e) { e.printStackTrace(); }
					progressBar.dismiss();
				}
			}
		}).start();
	}
	
	public void showProgress(final boolean show) 
	{
		// A new task is made on each call because an AsyncTask instance can only be executed once;
		// the show flag is not read.
		mAuthTask = new spin_item();
		mAuthTask.execute((Void) null); 
	}
	
	public class spin_item extends AsyncTask<Void, Void, Boolean> 
	{
		boolean doit = false ; 
		Connection CONN ; 
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// An interrupted wait returns false and leads to enter4. When offline, the task
			// returns false and ends in "ERR".
			try { Thread.sleep(4000); } 
			catch (InterruptedException e) { return false; }
			
			if(isOnline())
			{
				// An exception thrown out of spin_details still returns true, so the activity
				// restarts with "OK".
				try { return spin_details(); } 
				catch (Exception e) { doit = true ; return true ; } 
			}
			doit = true ; 
			return false;
		}

		protected Boolean spin_details() 
		{
			String query = "{CALL HMAPP_SP_DWNLD_SEARCH_MASTER_0(?)}";
			// The single call parameter is set to "" in QuerySQL1.
			return QuerySQL1(query);
		}
		
		public boolean QuerySQL1(String query) 
		{
			// Staging tables are cleared first, so rows from an earlier failed run cannot mix into
			// this one; the live tables are touched only at the swap below.
			hma_db.execSQL("DELETE FROM t_loc_mast;");
			hma_db.execSQL("DELETE FROM t_dep_mast;");
			hma_db.execSQL("DELETE FROM t_emp_mast;");
			
			boolean startFlag = true ;
			try
			{
				Connection con8 = BasicFunction.Conn8();
				CallableStatement cs = con8.prepareCall(query);
				cs.setString(1, "");
				cs.execute();
				ResultSet rs = cs.getResultSet();
				int cntr = 0 ; 
				boolean startok = false ; 
				// Update counts are skipped until the first result set appears; if the results run
				// out first, the download fails.
				while ( startFlag ) 
				{
					if ( rs!= null )  
					{
						//===================== start ==================================
						while (rs.next()) 
						{
							
							String start = rs.getString("START");
							// A null START value makes trim throw, which closes the statement and
							// fails the download.
							try { start = start.trim(); } catch(Exception e){ 
								try{ rs.close() ; cs.close() ;  }
								catch(Exception e1) {}
								return false ; } 
							// Only an exact "Y" after trimming counts; "y" does not.
							if ( start.equals("Y") )  { startFlag = false ; startok = true ;  break; } 
						}
						// The first result set decides: without a Y row the download fails below.
						startFlag = false ; 
					}
					else 
					{
						if ( !cs.getMoreResults() && cs.getUpdateCount() == -1 ) { cs.close() ; return false ; } 
						rs = cs.getResultSet() ; 
					}
				}

				if ( !startok ) { 
					try{ rs.close() ; cs.close() ;  } catch(Exception e1) {}
					return false ; } 
				//===================== start ==================================
				cs.getMoreResults() ; 
				rs = cs.getResultSet() ; 
				if (rs!= null) 
				{
					while (rs.next()) 
					{
						String loc_id = rs.getString("LOC_ID");
						String loc_name = rs.getString("LOC_NAME");
						String sort_order = rs.getString("SORT_ORDER");
						if ( loc_id == null ) { loc_id = "" ; }
						if ( loc_name == null ) { loc_name = "" ; }
						if ( sort_order == null ) { sort_order = "" ; }
						// Single quotes are removed because each value sits between quotes in the
						// INSERT text; "O'Neil" is stored as "ONeil".
						loc_id = loc_id.replace("'", "") ; 
						loc_name = loc_name.replace("'", "") ; 
						sort_order = sort_order.replace("'", "") ; 
							
						hma_db.execSQL("INSERT INTO t_loc_mast VALUES('"+loc_id+"','"+loc_name+"','"+sort_order+"');");
						// cntr counts rows across all three result sets together.
						cntr = cntr + 1 ;
					}
				}
				//===================== loc ==================================
				cs.getMoreResults() ; 
				rs = cs.getResultSet() ; 
				if (rs!= null) 
				{
					while (rs.next()) 
					{
						String dep_id = rs.getString("DEP_ID");
						String dep_name = rs.getString("DEP_NAME");
						String sort_order = rs.getString("SORT_ORDER");
						if ( dep_id == null ) { dep_id = "" ; }
						if ( dep_name == null ) { dep_name = "" ; }
						if ( sort_order == null ) { sort_order = "" ; }
						dep_id = dep_id.replace("'", "") ; 
						dep_name = dep_name.replace("'", "") ; 
						sort_order = sort_order.replace("'", "") ; 
						hma_db.execSQL("INSERT INTO t_dep_mast VALUES('"+dep_id+"','"+dep_name+"','"+sort_order+"');");
						cntr = cntr + 1 ; 
					}
				}
				//======================== dep ==================================
				//======================= emp ==================================
				cs.getMoreResults() ; 
				rs = cs.getResultSet() ; 
				if (rs!= null) 
				{
					
					while (rs.next()) 
					{

						String emp_id = rs.getString("EMP_ID");
						String emp_name = rs.getString("EMP_NAME");
						String loc_id = rs.getString("LOC_ID");
						String dep_id = rs.getString("DEP_ID");
						String desg = rs.getString("DESG");
							
						if ( emp_id == null ) { emp_id = "" ; }
						if ( emp_name == null ) { emp_name = "" ; }
						if ( loc_id == null ) { loc_id = "" ; }
						if ( dep_id == null ) { dep_id = "" ; }
						if ( desg == null ) { desg = "" ; }
							
						emp_id = emp_id.replace("'", "") ; 
						emp_name = emp_name.replace("'", "") ; 
						loc_id = loc_id.replace("'", "") ; 
						dep_id = dep_id.replace("'", "") ; 
						desg = desg.replace("'", "") ; 
							
						hma_db.execSQL("INSERT INTO t_emp_mast VALUES('"+emp_id+"','"+emp_name+"','"+loc_id+"','"+dep_id+"','"+desg+"');");
						cntr = cntr + 1 ; 
					}
					
				}
				
				// The swap runs when any row arrived at all. For example, 3 locations with 0
				// departments and 0 employees gives cntr 3, which empties emp_mast. With cntr 0
				// the old data stays, yet true is still returned.
				if ( cntr > 0 ) 
				{
					hma_db.execSQL("DELETE FROM loc_mast") ;
					hma_db.execSQL("DELETE FROM dep_mast") ;
					hma_db.execSQL("DELETE FROM emp_mast") ;
					
					
					hma_db.execSQL("INSERT INTO loc_mast (loc_id, loc_name, sort_order) SELECT loc_id, loc_name, sort_order FROM t_loc_mast") ;
					hma_db.execSQL("INSERT INTO dep_mast (dep_id, dep_name, sort_order) SELECT dep_id, dep_name, sort_order FROM t_dep_mast") ;
					hma_db.execSQL("INSERT INTO emp_mast (emp_id , emp_name , loc_id , dep_id , desg ) "+
					 "SELECT emp_id , emp_name , loc_id , dep_id , desg  FROM t_emp_mast") ;
					
					hma_db.execSQL("DELETE FROM t_loc_mast") ;
					hma_db.execSQL("DELETE FROM t_dep_mast") ;
					hma_db.execSQL("DELETE FROM t_emp_mast") ;
					// Replacing the marker with one 'Y' row makes moveAhead true from now on.
					hma_db.execSQL("DELETE FROM download_yn");
					hma_db.execSQL("INSERT INTO download_yn VALUES ('Y')");
				}
				rs.close() ; cs.close() ;
				return true ;
			}  
			catch (Exception e) 
			{ return false ; }
		}

		@Override
		protected void onPostExecute(final Boolean success) 
		{
			// Both outcomes restart this activity; only the extra differs.
			mAuthTask = null;
			if ( success ) 
			{ 
				enter3() ; 
			}
			else 
			{
				enter4() ; 
			}
			
		}

		@Override
		protected void onCancelled() 
		{ enter4() ; } 
	}
	
	
	public void enter3()
	{
		// Setting 100 lets the download thread take its dismiss path. The new instance reads "OK"
		// and binds the fresh tables once moveAhead is true.
		loading_completed = 100 ; 
		progressBar.dismiss();
		Intent i = new Intent(HMA_MA_Activity.this, HMA_MA_Activity.class);
		i.putExtra(extra_message_HMA_MA_01, "OK"  );
		startActivity(i);
		finish();
	}
	
	public void enter4()
	{			
		// The new instance reads "ERR", binds whatever data it has and shows the failure alert.
		loading_completed = 100 ; 
		progressBar.dismiss();
		Intent i = new Intent(HMA_MA_Activity.this, HMA_MA_Activity.class);
		i.putExtra(extra_message_HMA_MA_01, "ERR"  );
		startActivity(i); 
		finish();
	}
	
}
