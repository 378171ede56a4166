/*
 * Shows a three-level organisation chart around one employee, read from the shared SQLite database
 * "HMA_1_0". onCreate runs start_move first, which opens the database and lets chk_auth load the
 * signed-in user and the centre employee from sel_hier_emp. bindScreen then fills three lists:
 * people reporting to that employee, the employee, and whom the employee reports to. A tap on an
 * upper or lower row writes that person into sel_hier_emp and restarts this screen, so the chart
 * moves one level. A long press writes the person into sel_emp and opens the D1 screen. Back leads
 * to HMA_N_Activity.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_N1_Activity extends Activity 
{
    /**
     * Shared by every instance; start_move reopens it on each create, so it is set before any
     * query here runs.
     */
    static SQLiteDatabase hma_db; // DB

    public static final String extra_message_HMA_N1_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_N1_01"; // Intent Extra Message

    static String	sel_usrcd; // User ID Holder
    static String	sel_desg; // Designation Holder
    /**
     * Id of the employee at the centre of the chart, filled by chk_auth from sel_hier_emp. Because
     * it is static, it keeps the last value when that table is empty. If it was never set,
     * String.valueOf turns null into the text "null", and no query matches.
     */
    static String	sel_emp;
    
    //Declaration - Array Lists
    ArrayList<String>	emp_arr = null; // employee array
    /**
     * Holds the ids of the upper list in row order, so a tapped position maps straight to an id,
     * as emp_arr does for the lower list.
     */
    ArrayList<String>	emp_up_arr = null; // employee array up
    
    //Declaration - List Views
    ListView lv_n1_empsumm;
    /**
     * Upper list of the chart; the lower list lv_n1_empsumm is declared above it.
     */
    ListView lv_n1_empsumm_up;
    /**
     * Single-row centre list showing the selected employee.
     */
    ListView lv_n1_sel_emp;
    
    //Declaration - My Adapter
    SimpleAdapter AD;
    
    //Declaration - Image Views
    ImageView img_n1_hier_up;
    /**
     * Arrow images; bindScreen shows each one only when its list has rows.
     */
    ImageView img_n1_hier_down;
    
    //Declaration - Strings
    String searchText;
    String emp_name;
    /**
     * bindScreen re-selects the centre employee in the side lists only when this is "Y". Nothing
     * in this class changes it from "".
     */
    String back = ""; // Back
    
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hma_n1); // Layout
        // Must come first: chk_auth inside it sets sel_emp, which every query in bindScreen uses.
        start_move();
        
        // Get Message from Intent
        Intent m = getIntent(); // Get Intent
        String var_back = m.getStringExtra(extra_message_HMA_N1_01); // Get Back
        // A null extra is treated as empty, so starting this screen without the extra still draws
        // the chart.
        if (var_back == null) 
        {
        	var_back = ""; // Set Back
        }
        
        // Both "" and "OK" draw the chart. Any other value, such as "BACK", leaves all three lists
        // without adapters, but the listeners below are still attached.
        if(var_back.equalsIgnoreCase(""))
        {
	        bindScreen(); // Bind Screen
        }
        else if(var_back.equalsIgnoreCase("OK"))
        {
        	bindScreen(); // Bind Screen
        }
        
        //List View Click
        lv_n1_empsumm.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	// Recentres the chart on the tapped subordinate.
            	go_lv_dtl(position);
            }
        });
        
        //List View Click Up
        lv_n1_empsumm_up.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	// Recentres the chart on the tapped superior.
            	go_lv_dtl_up(position);
            }
        });
        
        //List View Long Click Sel
        lv_n1_sel_emp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	// The centre list has one row, so its position is ignored and sel_emp is used.
            	go_long_lv_dtl("sel_emp", position);
                
                return true;
            }
        });
        
      //List View Long Click Down
        lv_n1_empsumm.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	go_long_lv_dtl("empsumm", position);
                
                return true;
            }
        });
        
      //List View Long Click Up
        lv_n1_empsumm_up.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	go_long_lv_dtl("empsumm_up", position);
                
                return true;
            }
        });
        
        // Keeps the keyboard hidden; the screen has no text input.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    /**
     * Resolves the employee id from whichever list was long-pressed and hands it to the D1 screen
     * through the database rather than the intent. An origin it does not recognise stores "" as
     * the id.
     */
    private void go_long_lv_dtl(String origin, int pos) 
    {
		final String get_emp;
		
		if(origin.equalsIgnoreCase("sel_emp"))
		{
			get_emp = sel_emp;
		}
    	else if(origin.equalsIgnoreCase("empsumm"))
		{
			get_emp = emp_arr.get(pos);
		}
    	else if(origin.equalsIgnoreCase("empsumm_up"))
		{
			get_emp = emp_up_arr.get(pos);
		}
    	else
    	{
    		get_emp = "";
    	}
    	
    	// Deleting before inserting leaves exactly one row, so readers of sel_emp see a single
    	// current choice.
    	hma_db.execSQL("DELETE FROM sel_emp");
    	hma_db.execSQL("INSERT INTO sel_emp VALUES (?);", new Object[] { String.valueOf(get_emp) }); // Selected Employee in DB
    	
    	hma_db.execSQL("DELETE FROM activity_from");
    	// Records this screen's class name in activity_from, which is kept to one row the same
    	// way.
    	hma_db.execSQL("INSERT INTO activity_from VALUES ('HMA_N1_Activity');"); // Activity From
    	
    	Intent d1 = new Intent(HMA_N1_Activity.this, HMA_D1_Activity.class); // D1 Screen
        startActivity(d1); // Move To D1 Screen
        // Finishing removes this screen from the back stack.
        finish(); // Finish Current Screen	
	}

	@Override
    public void onBackPressed() 
    {
        // Move Back
        go_home(); // Go Home
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case android.R.id.home:
                onBackPressed();
                return (true);
        }
        // Every item, known or not, is reported as handled.
        return (true);
    }	
    
    /**
     * The position indexes emp_arr, which bindScreen fills in the same order as the lower list.
     * Example: tapping row 2 takes the third subordinate's id.
     */
    public void go_lv_dtl(int position) 
    {
    	final String get_emp = emp_arr.get(position); // Get Employee
    	
    	hma_db.execSQL("DELETE FROM sel_hier_emp");
		// sel_hier_emp is the row chk_auth reads on the next start as the new centre.
		hma_db.execSQL("INSERT INTO sel_hier_emp VALUES (?);", new Object[] { String.valueOf(get_emp) }); // Selected Employee in DB
		
		Intent n1 = new Intent(HMA_N1_Activity.this, HMA_N1_Activity.class); // Organisation Chart
	    // "OK" makes the new instance draw the chart.
	    n1.putExtra(extra_message_HMA_N1_01, "OK"); // Passing Through Intent Extra
	    startActivity(n1); // Move To Organisation Chart
	    finish(); // Finish Current Screen
	}
    
	public void go_lv_dtl_up(int position) 
    {
    	final String get_emp = emp_up_arr.get(position); // Get Employee
    	
    	hma_db.execSQL("DELETE FROM sel_hier_emp");
		hma_db.execSQL("INSERT INTO sel_hier_emp VALUES (?);", new Object[] { String.valueOf(get_emp) }); // Selected Employee in DB
		
		Intent n1 = new Intent(HMA_N1_Activity.this, HMA_N1_Activity.class); // Organisation Chart
	    n1.putExtra(extra_message_HMA_N1_01, "OK"); // Passing Through Intent Extra
	    startActivity(n1); // Move To Organisation Chart
	    finish(); // Finish Current Screen
	}
	
    /**
     * Reports true when there is an active network that is connected or connecting, and false when
     * there is none.
     */
    public boolean isOnline() 
    {
        // Check if device is online
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) 
        {
            return (true);
        }
        return (false);
    }

    public void go_home() 
    {
    	// Go Home Screen
        Intent n = new Intent(HMA_N1_Activity.this, HMA_N_Activity.class); // Organisation Chart Screen
        // Uses this screen's own extra key with "BACK"; how HMA_N_Activity reads it is outside
        // this class.
        n.putExtra(extra_message_HMA_N1_01, "BACK"); // Passing Through Intent Extra
        startActivity(n); // Move To Organisation Chart Screen
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up); // Move Forward
        finish(); // Finish Current Screen
    }	

    protected void start_move() 
    {
    	// MODE_PRIVATE keeps the database file private to this app. The same name is opened by the
    	// other screens, so all of them share tables.
    	hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null); // Database HMA

    	emp_arr = new ArrayList<String>(); // Employee Array
    	emp_up_arr = new ArrayList<String>(); // Employee array up
    	
    	// Clears the statics so chk_auth can fill them. sel_emp is not cleared here.
    	sel_usrcd = ""; // User ID
    	sel_desg = ""; // Designation
    	
    	//Assigning - Image Views
    	
    	img_n1_hier_up = (ImageView) findViewById(R.id.img_n1_hier_up);
	    img_n1_hier_down = (ImageView) findViewById(R.id.img_n1_hier_down);
        
        //Assigning - List Views
	    
	    lv_n1_empsumm = (ListView) findViewById(R.id.lv_n1_empsumm);
	    lv_n1_empsumm_up = (ListView) findViewById(R.id.lv_n1_empsumm_up);
	    lv_n1_sel_emp = (ListView) findViewById(R.id.lv_n1_sel_emp);
        
        chk_auth(); // Check If Authorised    
    }
	
    /**
     * If no row in verf_dtl has stat_verf 'OK', it opens the login screen and finishes. Otherwise
     * it loads the user id and designation from the first usr_fdtl row, then the centre employee
     * from the first sel_hier_emp row, all trimmed and upper-cased.
     */
    public void chk_auth() 
    {
        // Check If Authorised
        Cursor rs = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null); // Check If Authorised
        if (rs.getCount() == 0) // If Not Authorised
        {
            Intent z = new Intent(HMA_N1_Activity.this, HMA_A_Activity.class); // Go To Login Screen
            startActivity(z); // Move To Login Screen
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up); // Move Forward
            finish(); // Finish Current Screen
            rs.close(); // Close Cursor
        } 
        else // Else
        {
            rs.close(); // Close Cursor
            
            rs = hma_db.rawQuery("select * from usr_fdtl;", null); // Get User Data
            if (rs.getCount() > 0) // If Record Found
            {
                rs.moveToFirst(); // Move To First Record
                
                String x_usrcd = rs.getString(rs.getColumnIndex("usrcd")).trim().toUpperCase(); // User ID
            	String x_desg = rs.getString(rs.getColumnIndex("desg")).trim().toUpperCase(); // Designation
            	
            	sel_usrcd = x_usrcd; // User ID
        		sel_desg = x_desg; // Designation
            }
            rs.close(); // Close Cursor
            
            rs = hma_db.rawQuery("select * from sel_hier_emp;", null); // Get Selected Employee
            if (rs.getCount() > 0) // If Record Found
            {
                rs.moveToFirst(); // Move To First Record
                
                // Upper-casing means the queries in bindScreen compare against an upper-case id.
                String x_emp = rs.getString(rs.getColumnIndex("emp_id")).trim().toUpperCase(); // Selected Employee
            	
                sel_emp = x_emp; // Selected Employee
            }
            rs.close(); // Close Cursor
        }
    }
	
	/**
	 * Builds the three lists in the order down, centre, up. Each list gets a fresh SimpleAdapter
	 * that maps key "B" ("name (id)") to es_a and key "C" (designation) to es_d.
	 */
	public void bindScreen()
	{
		//////CENTER DOWN
		emp_arr = new ArrayList<String>();
		
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		
		// Both arrows start hidden, so an empty level shows no arrow.
		img_n1_hier_up.setVisibility(View.GONE);
		img_n1_hier_down.setVisibility(View.GONE);
		
		// The left outer join keeps employees with no emp_grade row; their null grade sorts last
		// in descending order. Ties and ungraded people are then ordered by id compared as a
		// number, so "9" comes before "10".
		Cursor rs = hma_db.rawQuery("SELECT a.emp_id , emp_name , loc_id , dep_id , desg  FROM emp_mast a "
									+ "left outer join emp_grade b on a.emp_id = b.emp_id where a.emp_id in (select emp_id from hierarchy where rpt_to = ?) "
									+ "order by cast(b.grade as int) desc, CAST(a.emp_id AS DECIMAL)", new String[] { String.valueOf(sel_emp) });
		int nrow = rs.getCount();
		if(nrow > 0)
		{
			img_n1_hier_down.setVisibility(View.VISIBLE);
			
			rs.moveToFirst();
			
			for(int k1=0;k1 < nrow;k1++)
			{
				final String gu_emp = rs.getString(rs.getColumnIndex("emp_id")).trim();
				final String gu_emp_name = rs.getString(rs.getColumnIndex("emp_name")).trim();
				final String gu_loc = rs.getString(rs.getColumnIndex("loc_id")).trim();
				final String gu_dep = rs.getString(rs.getColumnIndex("dep_id")).trim();
				final String gu_desg = rs.getString(rs.getColumnIndex("desg")).trim();
				
				Map<String,String> datum = new HashMap<String,String>(2);
				datum.put("B", gu_emp_name + " (" + gu_emp + ")");
				datum.put("C", gu_desg);
				data.add(datum);
				
				// Kept parallel to data, so index k1 in emp_arr matches row k1 in the list.
				emp_arr.add(gu_emp);	
				
				rs.moveToNext();
			} 
		}
		rs.close(); // Close Cursor
		
		String[] from = {"B", "C"};
		// AD is replaced by each block, so after bindScreen it refers only to the upper-list
		// adapter.
		AD = new SimpleAdapter(this, data, R.layout.empsumm_updown, from, new int[] { R.id.es_a, R.id.es_d });
		lv_n1_empsumm.setAdapter(AD); // Set ListView Adapter
 		AD.notifyDataSetChanged(); // Notify Adapter
 		
 		try
		{
	        if(back.equalsIgnoreCase("Y"))
			{
				// indexOf gives -1 when sel_emp is not in this list. The try block catches
				// whatever setSelection may throw for that.
				int pos = emp_arr.indexOf(sel_emp);
				lv_n1_empsumm.setSelection(pos); 
			}
	 	}
	     catch(Exception s)
		{
			s.printStackTrace(); 
		}
		
		//////CENTER
		List<Map<String, String>> data2 = new ArrayList<Map<String, String>>();
		
		// Matches on emp_id alone, so a duplicate id would add more rows to the centre list.
		rs = hma_db.rawQuery("SELECT emp_id , emp_name , loc_id , dep_id , desg  FROM emp_mast where emp_id = ?", new String[] { String.valueOf(sel_emp) });
		nrow = rs.getCount();
		if(nrow > 0)
		{
			rs.moveToFirst();
			
			for(int k1=0;k1 < nrow;k1++)
			{
				final String gu_emp = rs.getString(rs.getColumnIndex("emp_id")).trim();
				final String gu_emp_name = rs.getString(rs.getColumnIndex("emp_name")).trim();
				final String gu_loc = rs.getString(rs.getColumnIndex("loc_id")).trim();
				final String gu_dep = rs.getString(rs.getColumnIndex("dep_id")).trim();
				final String gu_desg = rs.getString(rs.getColumnIndex("desg")).trim();
				
				Map<String,String> datum = new HashMap<String,String>(2);
				datum.put("B", gu_emp_name + " (" + gu_emp + ")");
				datum.put("C", gu_desg);
				data2.add(datum);
				
				rs.moveToNext();
			} 
		}
		rs.close(); // Close Cursor
		
		String[] from2 = {"B", "C"};
		// The centre list uses its own row layout, empsumm_center.
		AD = new SimpleAdapter(this, data2, R.layout.empsumm_center, from2, new int[] { R.id.es_a, R.id.es_d });
		lv_n1_sel_emp.setAdapter(AD); // Set ListView Adapter
 		AD.notifyDataSetChanged(); // Notify Adapter
		
		//////CENTER UP
		emp_up_arr = new ArrayList<String>();
		
		List<Map<String, String>> data3 = new ArrayList<Map<String, String>>();
		
		// Selects the employee's superiors: every rpt_to value listed for sel_emp in hierarchy, in
		// the same order as the lower list.
		rs = hma_db.rawQuery("SELECT a.emp_id , emp_name , loc_id , dep_id , desg  FROM emp_mast a "
						+ "left outer join emp_grade b on a.emp_id = b.emp_id where a.emp_id in (select rpt_to  from hierarchy where emp_id = ?) "
						+ "order by cast(b.grade as int) desc, CAST(a.emp_id AS DECIMAL)", new String[] { String.valueOf(sel_emp) });

		nrow = rs.getCount();
		if(nrow > 0)
		{
			// The up arrow appears only when a superior row exists.
			img_n1_hier_up.setVisibility(View.VISIBLE);
			
			rs.moveToFirst();
			
			for(int k1=0;k1 < nrow;k1++)
			{
				final String gu_emp = rs.getString(rs.getColumnIndex("emp_id")).trim();
				final String gu_emp_name = rs.getString(rs.getColumnIndex("emp_name")).trim();
				final String gu_loc = rs.getString(rs.getColumnIndex("loc_id")).trim();
				final String gu_dep = rs.getString(rs.getColumnIndex("dep_id")).trim();
				final String gu_desg = rs.getString(rs.getColumnIndex("desg")).trim();
				
				Map<String,String> datum = new HashMap<String,String>(2);
				datum.put("B", gu_emp_name + " (" + gu_emp + ")");
				datum.put("C", gu_desg);
				data3.add(datum);
				
				emp_up_arr.add(gu_emp);
				
				rs.moveToNext();
			} 
		}
		rs.close(); // Close Cursor
		
		String[] from3 = {"B", "C"};
		AD = new SimpleAdapter(this, data3, R.layout.empsumm_updown, from3, new int[] { R.id.es_a, R.id.es_d });
		lv_n1_empsumm_up.setAdapter(AD); // Set ListView Adapter
 		AD.notifyDataSetChanged(); // Notify Adapter
 		
 		try
		{
	        if(back.equalsIgnoreCase("Y"))
			{
				int pos = emp_up_arr.indexOf(sel_emp);
				lv_n1_empsumm_up.setSelection(pos); 
			}
	 	}
	     catch(Exception s)
		{
			s.printStackTrace(); 
		}
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Returns true without adding items, so the options menu stays empty.
        return true;
    }
}
