/*
 * Shows the details of one leave request read from the local SQLite database "HMA_1_0" as a
 * two-column list, and can open an attached document. onCreate calls start_move, which opens the
 * database, finds the views, and reads the signed-in user, the selected employee and the selected
 * leave number from single-row tables. When the intent carries no extra, it shows the sync time
 * and calls bind_screen. bind_screen fills the list and, in step with it, detail_arr, which has
 * one entry per row, so a tap at a position can find the attached file name. go_lv_dtl passes only
 * .JPG or .PDF entries to doc_view, which shows the file's link in a WebView dialog when a network
 * is available.
 */
package belvebex.webapp.humanapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMA_GV1_Activity extends Activity 
{
	/**
	 * Extra key used in both directions: onCreate reads it from the incoming intent, and go_home
	 * sends "BACK" under it to HMA_GV_Activity.
	 */
	public final static String extra_message_HMA_GV1_01 = "belvebex.webapp.humanapp.MESSAGE_HMA_GV1_01";

	/**
	 * Static, so every instance of this activity shares the handle that the latest start_move
	 * opened.
	 */
	static SQLiteDatabase hma_db;
	ListView lv_gv1_main;

	TextView txt_gv1_notf, txt_gv1_leave_no;
	static String sel_usrcd,sel_desg;
	String sel_emp, sel_leave_no;
	/**
	 * Parallel to the list rows: index i holds the file name when row i is the Document row, and
	 * "" for every other row.
	 */
	ArrayList<String> detail_arr = null;

	/**
	 * Single-letter approval codes from the detail view and the labels derived from them. A label
	 * keeps its previous value when the code is not A, H or D.
	 */
	String apprd_01_status, apprd_02_status, apprd_01_show, apprd_02_show;

	SimpleAdapter AD;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hma_gv1);

		apprd_01_status = "";
		apprd_02_status = "";
		apprd_01_show = "";
		apprd_02_show = "";

		// Must run before the query below, because it opens hma_db, finds txt_gv1_notf and sets
		// sel_emp.
		start_move();

		Intent intent = getIntent();
		String tmp = intent.getStringExtra(extra_message_HMA_GV1_01);
		if(tmp == null)
		{
			tmp = "";
		}
		// An empty or absent extra is the normal entry. Any other value skips loading, so the list
		// gets no adapter and shows nothing.
		if(tmp.equals(""))
		{
			// sel_emp starts as null and is only set in chk_auth. String.valueOf turns a null into
			// the text "null", which is then bound as the parameter.
			Cursor cur = hma_db.rawQuery("SELECT time_load, time_to_show FROM leave_view_emp_time where emp_id = ?;", new String[]{ String.valueOf(sel_emp) });
			if(cur.getCount() < 1)
			{
				txt_gv1_notf.setText("No data found!!");
			}
			else
			{
				cur.moveToFirst();
				String time_to_show = cur.getString(cur.getColumnIndex("time_to_show")).trim().toUpperCase();

				txt_gv1_notf.setText("Data synced at " + time_to_show);

				// The list is built only when a sync-time row exists for the employee. Otherwise
				// only the "No data found!!" notice appears.
				bind_screen();
			}
			cur.close();
		}

		lv_gv1_main.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The tapped position is also the index into detail_arr, because bind_screen adds
				// exactly one entry per row it adds.
				go_lv_dtl(position);
			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Back does not pop the task stack. It always starts HMA_GV_Activity with the "BACK" extra and
	 * finishes this screen.
	 */
	public void onBackPressed() 
	{
		go_home();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding any items, so the menu has no entries.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId()) 
		{
		// The action-bar home button takes the same route as the back key.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}

	public void go_lv_dtl(int sel_pos)
	{
		// For the Document row this holds leave_file, and for any other row it holds "". The check
		// is case-insensitive: "scan.pdf" becomes "SCAN.PDF" and matches, while "scan.png" and ""
		// do nothing. doc_view runs its own query instead of using this string.
		String tmp = detail_arr.get(sel_pos);
		if(tmp.toUpperCase().contains(".JPG") || tmp.toUpperCase().contains(".PDF"))
		{
			doc_view();
		}
	}

	/**
	 * Returns true while the active network is connected or still connecting, and false when there
	 * is no active network.
	 */
	public boolean isOnline() 
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) 
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns to HMA_A_Activity with the slide animation and finishes this activity.
	 */
	public void err()
	{
		Intent intent = new Intent(this, HMA_A_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	public void go_home()
	{
		Intent intent = new Intent(this, HMA_GV_Activity.class);
		intent.putExtra(extra_message_HMA_GV1_01, "BACK");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	protected void start_move()
	{
		// MODE_PRIVATE keeps the database file private to this app.
		hma_db =this.openOrCreateDatabase ("HMA_1_0", MODE_PRIVATE, null);

		detail_arr = new ArrayList<String>();

		lv_gv1_main = (ListView)findViewById(R.id.lv_gv1_main); 

		txt_gv1_notf = (TextView)findViewById(R.id.txt_gv1_notf);
		txt_gv1_leave_no = (TextView)findViewById(R.id.txt_gv1_leave_no);

		// sel_emp is not reset here. It keeps any earlier value until chk_auth reads the sel_emp
		// table.
		sel_usrcd = ""; sel_desg = ""; sel_leave_no = "";

		// chk_auth runs before getLeaveNo. Both read the shared hma_db opened just above.
		chk_auth();

		getLeaveNo();
	}

	/**
	 * Reads the verification state, then the user and employee rows. With no row where stat_verf
	 * is 'OK', it starts HMA_A_Activity and returns before reading the user and employee tables.
	 */
	public void chk_auth()
	{
		//Verification data fetched or not
		Cursor cur = hma_db.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
		if (cur.getCount() == 0)
		{
			Intent intent_tmp = new Intent(this, HMA_A_Activity.class);
			startActivity(intent_tmp);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			finish();
			cur.close();
			return;
		}
		cur.close();

		Cursor c = null;

		//Fetch default field names
		c = hma_db.rawQuery("select * from usr_fdtl;", null);
		if (c.getCount() > 0) 
		{
			c.moveToFirst();
			// Only the first row is used. Values are trimmed and upper-cased before they are
			// stored in the static fields.
			String usrcd = c.getString(c.getColumnIndex("usrcd")).trim().toUpperCase();
			String desg = c.getString(c.getColumnIndex("desg")).trim().toUpperCase();

			sel_usrcd = usrcd;
			sel_desg = desg;
		}
		c.close();

		c = hma_db.rawQuery("select * from sel_emp;", null);
		if (c.getCount() > 0) 
		{
			c.moveToFirst();
			String emp_id = c.getString(c.getColumnIndex("emp_id")).trim().toUpperCase();

			sel_emp = emp_id;
		}
		c.close();

	}

	/**
	 * Stores the first leave_no from sel_leave_no, trimmed and upper-cased. If the table is empty,
	 * sel_leave_no stays at the "" set in start_move.
	 */
	public void getLeaveNo()
	{
		Cursor c = null;
		c = hma_db.rawQuery("select * from sel_leave_no;", null);
		if (c.getCount() > 0) 
		{
			c.moveToFirst();
			sel_leave_no = c.getString(c.getColumnIndex("leave_no")).trim().toUpperCase();
		}
		c.close();
	}

	public void bind_screen()
	{
		Cursor tmp = null;

		//For LV
		String[] lv_str_name = new String[]{ "A", "B"};
		// Key "A" holds a row's label and key "B" holds its value. The adapter below maps them to
		// these two TextViews in that order.
		int[] lv_int_name = new int[]{ R.id.lv_sec_1_a, R.id.lv_sec_1_b };

		List<Map<String, String>> lv_arr_detail = new ArrayList<Map<String,String>>();

		Map<String, String> map_lv;

		// A fresh list on every bind keeps the indices aligned with the adapter's rows.
		detail_arr = new ArrayList<String>();

		//Detail Section
		txt_gv1_leave_no.setText(sel_leave_no);

		// strftime with '%d-%m-%Y' turns leave_from and leave_to into day-month-year text before
		// they are shown.
		String tmp_str_01 = "SELECT emp_id, loccd, leave_no, requested_on, leave_nature, rtrim(strftime('%d-%m-%Y', leave_from)) leave_from, rtrim(strftime('%d-%m-%Y', leave_to)) leave_to, leave_start_at, leave_end_at, leave_reason, noofdays, leave_status, frwd_to, frwd_on, apprd_01_by, apprd_01_on, apprd_01_comments, apprd_01_status, apprd_02_req, apprd_02_by, apprd_02_on, apprd_02_comments, apprd_02_status, leave_add, leave_file, available_link, leave_mob, from_show, to_show, noofdays_show, status_show, requested_on_show, red, blue, green FROM leave_view_emp_detail where leave_no = ?";

		tmp = hma_db.rawQuery(tmp_str_01, new String[]{ String.valueOf(sel_leave_no) });

		int tot_tmp = tmp.getCount();

		if(tot_tmp > 0)
		{
			tmp.moveToFirst();

			// Each matching row adds its own block of rows. With several rows the blocks follow
			// one another, and the approval fields and labels hold the last row's values.
			for(int i = 0; i < tot_tmp; i++)
			{
				String requested_on = tmp.getString(tmp.getColumnIndex("requested_on_show")).trim();
				String days = tmp.getString(tmp.getColumnIndex("noofdays_show")).trim();
				String leave_from = tmp.getString(tmp.getColumnIndex("leave_from")).trim();
				String leave_start_at = tmp.getString(tmp.getColumnIndex("leave_start_at")).trim();
				String leave_to = tmp.getString(tmp.getColumnIndex("leave_to")).trim();
				String leave_end_at = tmp.getString(tmp.getColumnIndex("leave_end_at")).trim();
				String leave_reason = tmp.getString(tmp.getColumnIndex("leave_reason")).trim();
				String leave_add = tmp.getString(tmp.getColumnIndex("leave_add")).trim();
				String leave_mob = tmp.getString(tmp.getColumnIndex("leave_mob")).trim();
				String status_show = tmp.getString(tmp.getColumnIndex("status_show")).trim();
				String leave_file = tmp.getString(tmp.getColumnIndex("leave_file")).trim();

				String frwd_to = tmp.getString(tmp.getColumnIndex("frwd_to")).trim();
				String frwd_on = tmp.getString(tmp.getColumnIndex("frwd_on")).trim();
				String apprd_01_by = tmp.getString(tmp.getColumnIndex("apprd_01_by")).trim();
				String apprd_01_on = tmp.getString(tmp.getColumnIndex("apprd_01_on")).trim();
				String apprd_01_comments = tmp.getString(tmp.getColumnIndex("apprd_01_comments")).trim();
				apprd_01_status = tmp.getString(tmp.getColumnIndex("apprd_01_status")).trim();
				String apprd_02_by = tmp.getString(tmp.getColumnIndex("apprd_02_by")).trim();
				String apprd_02_on = tmp.getString(tmp.getColumnIndex("apprd_02_on")).trim();
				String apprd_02_comments = tmp.getString(tmp.getColumnIndex("apprd_02_comments")).trim();
				apprd_02_status = tmp.getString(tmp.getColumnIndex("apprd_02_status")).trim();
				
				// A becomes Approved, H becomes Held and D becomes Rejected. The number prefix
				// tells the first approval level from the second.
				if(apprd_01_status.equalsIgnoreCase("A"))
	    		{
					apprd_01_show = "1. Approved By";
	    		}
				if(apprd_01_status.equalsIgnoreCase("H"))
	    		{
					apprd_01_show = "1. Held By";
	    		}
				if(apprd_01_status.equalsIgnoreCase("D"))
	    		{
					apprd_01_show = "1. Rejected By";
	    		}
				if(apprd_02_status.equalsIgnoreCase("A"))
	    		{
					apprd_02_show = "2. Approved By";
	    		}
				if(apprd_02_status.equalsIgnoreCase("H"))
	    		{
					apprd_02_show = "2. Held By";
	    		}
				if(apprd_02_status.equalsIgnoreCase("D"))
	    		{
					apprd_02_show = "2. Rejected By";
	    		}

				// A blank row with an empty detail entry separates each block.
				map_lv = new HashMap<String,String>();
				map_lv.put("A", "");
	    		map_lv.put("B", "");
	    		detail_arr.add("");
				lv_arr_detail.add(map_lv);
				
				map_lv = new HashMap<String,String>();
				map_lv.put("A", "Raised On");
	    		map_lv.put("B", requested_on);
	    		detail_arr.add("");
				lv_arr_detail.add(map_lv);
				
				map_lv = new HashMap<String,String>();
				map_lv.put("A", "Duration/Type");
	    		map_lv.put("B", days);
	    		detail_arr.add("");
				lv_arr_detail.add(map_lv);

				// The from and to texts are compared as concatenations. When date and time match
				// exactly, one "On" row replaces the "From" and "To" pair, so the block is one row
				// shorter.
				if((leave_from + leave_start_at).equals(leave_to + leave_end_at))
				{
					map_lv = new HashMap<String,String>();
					map_lv.put("A", "On");
		    		map_lv.put("B", leave_from + " " + leave_start_at);
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);
				}
				else
				{
					map_lv = new HashMap<String,String>();
					map_lv.put("A", "From");
		    		map_lv.put("B", leave_from + " " + leave_start_at);
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);
					
					map_lv = new HashMap<String,String>();
					map_lv.put("A", "To");
		    		map_lv.put("B", leave_to + " " + leave_end_at);
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);
				}

				map_lv = new HashMap<String,String>();
				map_lv.put("A", "Reason");
	    		map_lv.put("B", leave_reason);
	    		detail_arr.add("");
				lv_arr_detail.add(map_lv);

				map_lv = new HashMap<String,String>();
				map_lv.put("A", "Address");
	    		map_lv.put("B", leave_add);
	    		detail_arr.add("");
				lv_arr_detail.add(map_lv);
				
				map_lv = new HashMap<String,String>();
				map_lv.put("A", "Contact");
	    		map_lv.put("B", leave_mob);
	    		detail_arr.add("");
				lv_arr_detail.add(map_lv);

				map_lv = new HashMap<String,String>();
				map_lv.put("A", "Status");
	    		map_lv.put("B", status_show);
	    		detail_arr.add("");
				lv_arr_detail.add(map_lv);
				
				// Adds a Document row only when a file name exists. Its detail entry is the name
				// itself, the only non-empty entry go_lv_dtl can act on.
				if(leave_file.equals("")){}
				else
				{
					map_lv = new HashMap<String,String>();
					map_lv.put("A", "Document");
		    		map_lv.put("B", leave_file + "\n(Tap to View)");
		    		detail_arr.add(leave_file);
					lv_arr_detail.add(map_lv);
				}

				// When a forward target exists, adds a spacer row plus "Forwarded To" and "On":
				// three rows and three detail entries.
				if(frwd_to.equals("")){}
				else
				{
					map_lv = new HashMap<String,String>();
					map_lv.put("A", "");
		    		map_lv.put("B", "");
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);
					
					map_lv = new HashMap<String,String>();
					map_lv.put("A", "Forwarded To");
		    		map_lv.put("B", frwd_to);
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);
					
					map_lv = new HashMap<String,String>();
					map_lv.put("A", "On");
		    		map_lv.put("B", frwd_on);
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);					
				}

				// Adds a four-row block (spacer, label with approver, date, comments) only when a
				// first-level approver is present. The label comes from the code mapped above.
				if(apprd_01_by.equals("")){}
				else
				{
					map_lv = new HashMap<String,String>();
					map_lv.put("A", "");
		    		map_lv.put("B", "");
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);
					
					map_lv = new HashMap<String,String>();
					map_lv.put("A", apprd_01_show);
		    		map_lv.put("B", apprd_01_by);
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);

					map_lv = new HashMap<String,String>();
					map_lv.put("A", "On");
		    		map_lv.put("B", apprd_01_on);
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);
					
					map_lv = new HashMap<String,String>();
					map_lv.put("A", "Comments");
		    		map_lv.put("B", apprd_01_comments);
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);
					
				}

				// Same four-row block for the second approval level, shown only when apprd_02_by
				// is not empty.
				if(apprd_02_by.equals("")){}
				else
				{
					map_lv = new HashMap<String,String>();
					map_lv.put("A", "");
		    		map_lv.put("B", "");
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);
					
					map_lv = new HashMap<String,String>();
					map_lv.put("A", apprd_02_show);
		    		map_lv.put("B", apprd_02_by);
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);

					map_lv = new HashMap<String,String>();
					map_lv.put("A", "On");
		    		map_lv.put("B", apprd_02_on);
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);
					
					map_lv = new HashMap<String,String>();
					map_lv.put("A", "Comments");
		    		map_lv.put("B", apprd_02_comments);
		    		detail_arr.add("");
					lv_arr_detail.add(map_lv);
					
				}
				// Moves to the next row before the next pass, so each block reads its own row.
				tmp.moveToNext();
				
			}
		}
		tmp.close();

		//Adapter For LV
		AD = new SimpleAdapter(this, lv_arr_detail, R.layout.lv_sec_1, lv_str_name, lv_int_name);
		lv_gv1_main.setAdapter(AD);
		AD.notifyDataSetChanged();
	}
	
	public void doc_view()
	{
		Cursor tmp = null;

		String link_doc = "";
		String link_doc_url = "";
		// Looks up the leave again by sel_leave_no and uses only the first row. With no row, both
		// strings stay "".
		String tmp_str_03 = "select leave_file, available_link from leave_view_emp_detail where leave_no = ?";
		tmp = hma_db.rawQuery(tmp_str_03, new String[]{ String.valueOf(sel_leave_no) });

    	int tot_tmp = tmp.getCount();

    	if(tot_tmp > 0)
    	{
    		tmp.moveToFirst();
    		link_doc = tmp.getString(tmp.getColumnIndex("leave_file")).trim();
    		link_doc_url = tmp.getString(tmp.getColumnIndex("available_link")).trim();
    	}
    	tmp.close();
    	
    	// A link containing ".PDF" is wrapped in the Google Docs viewer URL so the WebView can
    	// show it as a page. Any other link, such as an image, loads directly.
    	if(link_doc_url.toUpperCase().contains(".PDF"))
    	{
    		link_doc_url = "http://docs.google.com/gview?embedded=true&url=" + link_doc_url;
    	}

		// The file name becomes the dialog title and the link is the page to load.
		openLink(link_doc, link_doc_url);
	}
	
	public void openLink(String str_head, String str_link)
	{
		// Builds a dialog from R.layout.doc_view and loads str_link into its WebView when online.
		// Otherwise it shows an alert with an Ok button instead.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.doc_view);
		dialog.setTitle(str_head);
		
		WebView min_doc_view_wv = (WebView)dialog.findViewById(R.id.doc_view_wv);
		Button min_doc_view_close = (Button)dialog.findViewById(R.id.doc_view_btn_close);
		
		min_doc_view_wv.getSettings().setJavaScriptEnabled(true);
		min_doc_view_wv.getSettings().setPluginState(WebSettings.PluginState.ON);
		min_doc_view_wv.getSettings().setLoadsImagesAutomatically(true);
		min_doc_view_wv.getSettings().setBuiltInZoomControls(true);
		min_doc_view_wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		min_doc_view_wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// LOAD_NO_CACHE fetches the document from the network on each open rather than from the
		// WebView cache.
		min_doc_view_wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		min_doc_view_wv.getSettings().setLoadWithOverviewMode(true);
		min_doc_view_wv.getSettings().setUseWideViewPort(true);
        
        try 
        {
        	if(isOnline())
    		{
        		min_doc_view_wv.loadUrl(str_link);

        		// Returning true after loading the URL in the same view keeps followed links and
        		// redirects inside the dialog.
        		min_doc_view_wv.setWebViewClient(new WebViewClient() 
        	    {
        	        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        	        {
        	           view.loadUrl(url);
        	           return true;
        	        }
        	    });
        		min_doc_view_close.setOnClickListener(new View.OnClickListener() 
        		{
        			public void onClick(View v) 
        			{
    	        		dialog.dismiss();
        			}
        		});
        	    // The document dialog is shown only on the online path. When offline it is never
        	    // shown.
        	    dialog.show();  
    		}
    		else
    		{
    			AlertDialog.Builder dialog_err = new AlertDialog.Builder(this);
    		    dialog_err.setMessage("Please check connection and try again.");
    		    dialog_err.setCancelable(true);

    		    dialog_err.setNegativeButton("Ok",
    		    	new DialogInterface.OnClickListener() 
    		    	{
    		    		public void onClick(DialogInterface dialog, int id) 
    		    		{
    		    			dialog.cancel();
    		    		}
    		    	});
    		   	AlertDialog alert11 = dialog_err.create();
    		   	alert11.show();
    		}
        }
        catch(Exception e)
	    {
	    	// Any exception thrown while loading or showing is only printed, and no dialog or
	    	// alert appears.
	    	e.printStackTrace();
	    }
	}

}
