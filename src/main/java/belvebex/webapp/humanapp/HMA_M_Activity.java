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
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Screen for entering a note title and content and saving them to the local HMA_1_0 database. It
 * opens HMA_A_Activity instead when verf_dtl has no row with stat_verf = 'OK'.
 */
public class HMA_M_Activity extends Activity 
{
    static SQLiteDatabase hma_db; // DB

    public static final String extra_message_HMA_M_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_M_01"; // Intent Extra Message

    static String	sel_usrcd; // User ID Holder
    static String	sel_desg; // Designation Holder

    //Declaration - Text Views
    TextView	txt_m_error;
	
    //Declaration - Edit Texts
    EditText	edt_m_title;
    EditText	edt_m_content;
    
    //Declaration - Array Lists
    ArrayList<String>	slno_arr = null; // get Sl No Array


    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hma_m); // Layout
        start_move();
        Intent m = getIntent();
        m.getStringExtra(extra_message_HMA_M_01);
        // Keeps the keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
        // Every menu item is reported as handled.
        return (true);
    }	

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

    public void err() 
    {
        // Go To Login Screen
        Intent z = new Intent(HMA_M_Activity.this, HMA_A_Activity.class); // Go To Login Screen
        startActivity(z); // Move To Login Screen
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up); // Move Forward
        finish(); // Finish Current Screen
    }
	
    public void go_home() 
    {
        // Go to Home Screen
        Intent f = new Intent(HMA_M_Activity.this, HMA_C_Activity.class); // Home Screen
        startActivity(f); // Move To Home Screen
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up); // Move Forward
        finish(); // Finish Current Screen
    }	

    protected void start_move() 
    {
    	hma_db = openOrCreateDatabase("HMA_1_0", MODE_PRIVATE, null); // Database HMA

    	slno_arr = new ArrayList<String>(); // Sl No Array
    	
    	// These are static and shared, so they are reset before chk_auth. They stay "" when
    	// usr_fdtl has no row.
    	sel_usrcd = ""; // User ID
    	sel_desg = ""; // Designation
    	
        //Assigning - Edit Texts
    	edt_m_title = (EditText) findViewById(R.id.edt_m_title);
    	edt_m_content = (EditText) findViewById(R.id.edt_m_content);
    	
        //Assigning - Text Views
    	txt_m_error = (TextView) findViewById(R.id.txt_m_error);
    	
        // finish() inside chk_auth does not return early, so bind_screen still runs afterwards.
        chk_auth(); // Check If Authorised    
        
        bind_screen(); // Bind Screen
    }
	
    public void chk_auth() 
    {
        // Check If Authorised
        Cursor rs = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null); // Check If Authorised
        if (rs.getCount() == 0) // If Not Authorised
        {
            Intent z = new Intent(HMA_M_Activity.this, HMA_A_Activity.class); // Go To Login Screen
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
                
                // Only the first usr_fdtl row is used. Values are trimmed and upper-cased.
                String x_usrcd = rs.getString(rs.getColumnIndex("usrcd")).trim().toUpperCase(); // User ID
            	String x_desg = rs.getString(rs.getColumnIndex("desg")).trim().toUpperCase(); // Designation
            	
            	sel_usrcd = x_usrcd; // User ID
        		sel_desg = x_desg; // Designation
            }
            rs.close(); // Close Cursor
        }
    }
    	
    // Bind Screen
    public void bind_screen() 
    {
    }
    
    public void btn_m_cancel(View view) 
    {
    	go_home(); // Go Home  
    }
    
    @SuppressWarnings("resource")
	public void btn_m_save(View view) 
    {
    	// Single quotes are doubled so the text stays inside the SQL string literal built below,
    	// e.g. Ram's becomes Ram''s. Trimming first means whitespace-only input counts as empty.
    	String gu_m_title = edt_m_title.getText().toString().trim().replace("'", "''");
    	String gu_m_content = edt_m_content.getText().toString().trim().replace("'", "''");
    	
    	// Title is checked before content, so only the first missing field is reported.
    	if (gu_m_title.equals(""))
    	{
    		txt_m_error.setText("Please Enter Title!!");
    	}
    	else if (gu_m_content.equals(""))
    	{
    		txt_m_error.setText("Please Enter Content!!");
    	}
    	else
    	{
    		Cursor sqrs;
    		sqrs = hma_db.rawQuery("select note_id from notes;", null); // Get Records
            // The next note_id is the row count of notes plus one, e.g. 4 rows gives note_id 5.
            int nslno = sqrs.getCount(); // Get Sl No
            sqrs.close(); // Close Cursor
            
            // strftime('%w') gives 0 for Sunday through 6 for Saturday, and *3+1 picks the
            // three-letter day, e.g. Tuesday is 2, start 7, giving "Tue". dt is local time as
            // yyyy-MM-dd HH:mm:ss with ".001" appended. uploaded starts as 'N'.
            hma_db.execSQL("INSERT INTO t_notes " 
    				+ "(note_id, day, dt, emp_id, title, content, uploaded) values ('" 
    				+ (nslno+1) + "', substr('SunMonTueWedThuFriSat',strftime('%w','now', 'localtime')*3+1,3), rtrim(strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime')) || '.001','" 
    				+ sel_usrcd + "','" + gu_m_title + "','" + gu_m_content + "','N'" + ")"); // Save To Temp Table
            
            // Copies the row staged in t_notes into notes, then empties t_notes for the next note.
            hma_db.execSQL("INSERT INTO notes " 
    				+ "(note_id, day, dt, emp_id, title, content, uploaded) " 
    				+ "SELECT note_id, day, dt, emp_id, title, content, uploaded FROM t_notes"); // Copy Into Notes
            hma_db.execSQL("DELETE FROM t_notes"); // Clear Temp Table
    	}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return true;
    }
}
