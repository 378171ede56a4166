/*
 * Lets a verified user switch two background services on or off by keeping or deleting their rows
 * in the local service_required table, which those services poll. start_move opens the "HMA_1_0"
 * database, sends the user to HMA_A_Activity if no verification row is marked 'OK', and ticks each
 * box whose row exists. btn_settings writes the rows to match the boxes and relaunches this screen
 * with the extra set to "OK", so the new instance shows a "Settings Applied." dialog.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

public class Settings extends Activity {
	/**
	 * Intent extra key; only the value "OK", in any letter case, triggers the confirmation dialog.
	 */
	public final static String extra_message_Settings = "belvebex.webapp.humanapp.MESSAGE_Settings";
	
	//vars
	static String sel_usrcd;
	static String sel_desg;
	
	//SQLite Database
	static SQLiteDatabase hma_db;
	CheckBox chk_service_leave;
	CheckBox chk_service_my_attendance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		// start_move runs before the extra is read; even when chk_auth calls finish, the rest of
		// onCreate still runs.
		start_move();
		
		Intent intent = getIntent();
		String st_msg = intent.getStringExtra(Settings.extra_message_Settings);
		if (st_msg==null) {st_msg="";}
		
		if (st_msg.equalsIgnoreCase("OK"))
		{
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("Settings Applied.");
            builder1.setCancelable(true);

            builder1.setNegativeButton("OK",
                 new DialogInterface.OnClickListener() 
                 {
                     public void onClick(DialogInterface dialog, int id) 
                     {
                         dialog.cancel();
                     }
            });

            AlertDialog alert11 = builder1.create();
            alert11.show();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back always leads to HMA_C_Activity and closes this screen.
		Intent intent = new Intent(this, HMA_C_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                onBackPressed();
                return(true);
            }
        }
        // Items other than home are also reported as handled.
        return(true);
    }
	
	public boolean isOnline() 
	{
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
	}
	
	public void err()
	{
		Intent intent = new Intent(this, HMA_A_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}
	
	protected void start_move()
	{
		hma_db=openOrCreateDatabase("HMA_1_0", Context.MODE_PRIVATE, null); //create SQLite
		
		chk_service_leave = (CheckBox)findViewById(R.id.chk_service_leave);
		chk_service_my_attendance = (CheckBox)findViewById(R.id.chk_service_my_attendance);
		
		sel_usrcd = "";
		sel_desg = "";
		chk_auth();
		bind_screen();
	}
	
	public void chk_auth()
	{
		// With no row whose stat_verf is 'OK', the user is sent to HMA_A_Activity; the cursor is
		// closed either way.
		Cursor AUTH = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
		if (AUTH.getCount()==0)
		{
			Intent intent = new Intent(this, HMA_A_Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
		}
		AUTH.close();
	}
	
	public void bind_screen()
	{
		// Boxes are only ever checked here, never cleared, so a missing row leaves the layout's
		// default state.
		Cursor chk = hma_db.rawQuery("select * from service_required where service_name = 'ServiceForLeave';", null);
		if (chk.getCount()>0)
		{
			chk_service_leave.setChecked(true);
		}
		chk.close();
		
		Cursor chk1 = hma_db.rawQuery("select * from service_required where service_name = 'ServiceForMyAttendance';", null);
		if (chk1.getCount()>0)
		{
			chk_service_my_attendance.setChecked(true);
		}
		chk1.close();
	}
	
	public void btn_settings(View view)
	{
		// Deleting before inserting keeps at most one row per service, however often the button is
		// pressed.
		if (chk_service_leave.isChecked())
		{
			hma_db.execSQL("DELETE FROM service_required WHERE service_name = 'ServiceForLeave';");
			hma_db.execSQL("INSERT INTO service_required (service_name) VALUES('ServiceForLeave');");
		}
		else
		{
			hma_db.execSQL("DELETE FROM service_required WHERE service_name = 'ServiceForLeave';");
		}
		
		if (chk_service_my_attendance.isChecked())
		{
			hma_db.execSQL("DELETE FROM service_required WHERE service_name = 'ServiceForMyAttendance';");
			hma_db.execSQL("INSERT INTO service_required (service_name) VALUES('ServiceForMyAttendance');");
		}
		else
		{
			hma_db.execSQL("DELETE FROM service_required WHERE service_name = 'ServiceForMyAttendance';");
		}
		
		// Restarts this activity with "OK" so the fresh instance re-reads the rows and shows the
		// confirmation.
		Intent intent = new Intent(this, Settings.class);
		intent.putExtra(extra_message_Settings, "OK");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding any items to the menu.
		return(true);
	}

}
