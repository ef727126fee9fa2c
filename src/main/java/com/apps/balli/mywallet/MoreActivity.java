/*
 * Shows a fixed menu of app sections as tappable rows, each with a label and an icon, in the
 * shared category_list layout. onCreate picks a label array and passes it to showListRow. The
 * array has eight entries when GlobalConfig.isProInstalled returns true and nine, adding remove
 * ads, otherwise. showListRow builds the rows and tags each with its index. A row's click handler
 * switches on that tag to open another activity or a store listing.
 */
package com.apps.balli.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MoreActivity extends Activity {

	LinearLayout moreRowLay;
	
	/**
	 * Icons are indexed in parallel with the label arrays, so entry i here must match label i.
	 * With nine entries the array also covers the shorter eight-label list.
	 */
	final int[] Imageid = {
			android.R.drawable.ic_menu_preferences, //settings
			android.R.drawable.ic_menu_upload, //backup restore
			android.R.drawable.ic_menu_agenda, //manage notes
			android.R.drawable.ic_menu_edit, //exp cats
			android.R.drawable.ic_menu_edit, //income cats
			android.R.drawable.ic_menu_edit, //payee
			android.R.drawable.ic_menu_edit, //payer
			android.R.drawable.btn_star_big_on, //rate now
			R.drawable.ic_launcher_key //remove ads
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.category_list);

        moreRowLay = (LinearLayout)findViewById(R.id.cat_row);
        View v = (View)findViewById(R.id.v);
        
	    TextView titleTV = (TextView)findViewById(R.id.title);
	    titleTV.setText(getString(R.string.more));
	    titleTV.setPadding(10,10,10,10);
	    
	    ImageButton addNewCategoryBtn = (ImageButton)findViewById(R.id.addBtn);
	    addNewCategoryBtn.setVisibility(View.GONE); //remove + button
	    
	    RelativeLayout titleLay = (RelativeLayout)findViewById(R.id.titleLay);
	    
	    // Both arrays share their first eight entries in the same order, so tags 0 to 7 mean the
	    // same in either; only the longer list can produce tag 8.
	    if (GlobalConfig.isProInstalled(this)) {
	    	String[] moreArrStr = {
	    			getString(R.string.settings),
	    			getString(R.string.backup_restore),
	    			getString(R.string.manage_notes),
	    			getString(R.string.exp_categories),
	    			getString(R.string.income_categories),
	    			getString(R.string.payee),
	    			getString(R.string.payer),
	    			getString(R.string.rate_now)
	    			};
	    	
	    	showListRow(moreArrStr);
	    }
	    else {
	    	String[] moreArrStr = {
	    			getString(R.string.settings),
	    			getString(R.string.backup_restore),
	    			getString(R.string.manage_notes),
	    			getString(R.string.exp_categories),
	    			getString(R.string.income_categories),
	    			getString(R.string.payee),
	    			getString(R.string.payer),
	    			getString(R.string.rate_now),
	    			getString(R.string.remove_ads)
	    			};
	    	
	    	showListRow(moreArrStr);
	    }
	    
	    
	    // Dark theme (THEME == 1) recolors the list background, title bar, title text and the view
	    // under the title.
	    if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
	        RelativeLayout listLay = (RelativeLayout)findViewById(R.id.catListLay);
	        listLay.setBackgroundColor(Color.parseColor("#222222"));
		    
	        titleLay.setBackgroundColor(Color.BLACK);
		
	        titleTV.setTextColor(Color.WHITE);
	        
	        v.setBackgroundColor(Color.parseColor("#63baea"));
	    }
    }

	/**
	 * Adds one row and a one-pixel divider for each label, in order. Index i is both the Imageid
	 * position and the tag the click switch reads, so reordering labels means reordering Imageid
	 * and the cases as well.
	 */
	private void showListRow(String[] moreArrStr) {
    	moreRowLay.removeAllViews();
    	
    	for (int i = 0; i < moreArrStr.length; i++) {
    		final View listrowView = LayoutInflater.from(this).inflate(R.layout.category_row, null);
    		
    		TextView labelTV = (TextView)listrowView.findViewById(R.id.text);
    		labelTV.setPadding(0,10,0,10);
    		// Fixed label color for the light theme; the dark-theme branch below replaces it with
    		// white.
    		labelTV.setTextColor(Color.parseColor("#333333"));
    		labelTV.setText(moreArrStr[i]);

    		View colorView = (View)listrowView.findViewById(R.id.colorView);
    		colorView.setVisibility(View.GONE); //hide color
    		    			 
    		    		
    		ImageView imag = (ImageView)listrowView.findViewById(R.id.imag);
    		imag.setVisibility(View.VISIBLE); //show image
    		imag.setBackgroundResource(Imageid[i]);
    			
    		 			  			  
    		View hRow = new View(this);
    		 			
    		LinearLayout.LayoutParams  params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
    		hRow.setLayoutParams(params);
    		hRow.setPadding(15,5,15,5);
    		hRow.setBackgroundColor(Color.LTGRAY);
    		
    		//fix for dark theme
    		if (GlobalConfig.settings.getInt("THEME", 0) == 1) {
    			labelTV.setTextColor(Color.WHITE);
    	        
    			hRow.setBackgroundColor(Color.parseColor("#444444"));
    		}
    		 			 	    		 
    		listrowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag is set only after this listener is created, but it is read at
						// click time, so it is present. The cast unboxes the Integer stored by
						// setTag(i).
						switch ((Integer)listrowView.getTag()) {
						case 0:
							startActivity(new Intent(MoreActivity.this, Settings.class));
							break;
						case 1:
							startActivity(new Intent(MoreActivity.this, BackupRestoreActivity.class));
							break;
						case 2:
							Intent noteIn = new Intent(MoreActivity.this, ManageNotes.class);
							// ManageNotes reads this value: -1 manages notes, 0 payees and 1
							// payers.
							noteIn.putExtra("NOTE_PAYEE_PAYER", -1);
							startActivity(noteIn);
							break;
						case 3:
							startActivity(new Intent(MoreActivity.this, CategoryList.class));
							break;
						case 4:
							Intent intent = new Intent(MoreActivity.this, CategoryList.class);
							// IS_INCOME 1 makes the category screen show income categories; case 3
							// passes no extra and gets expense categories.
							intent.putExtra("IS_INCOME", 1);
							startActivity(intent);
							break;
							
						case 5:
							Intent payeeIn = new Intent(MoreActivity.this, ManageNotes.class);
							payeeIn.putExtra("NOTE_PAYEE_PAYER", 0);
							startActivity(payeeIn);
							break;

						case 6:
							Intent payerIn = new Intent(MoreActivity.this, ManageNotes.class);
							payerIn.putExtra("NOTE_PAYEE_PAYER", 1);
							startActivity(payerIn);
							break;
							
						case 7:
							// Hands the store listing URI to whatever app handles ACTION_VIEW for
							// it.
							startActivity(new Intent(android.content.Intent.ACTION_VIEW,  
					                Uri.parse("https://play.google.com/store/apps/details?id=com.apps.balli.mywallet")));
							

							break;
						case 8: //upgrate to PRO
							
							startActivity(new Intent(android.content.Intent.ACTION_VIEW,  
					                Uri.parse("https://play.google.com/store/apps/details?id=com.apps.balli.mywallet.pro")));
						
							break;
							
						}
					}
    		 	});
    		 	listrowView.setTag(i);
    		 	moreRowLay.addView(listrowView);
    		 	moreRowLay.addView(hRow);
    	}
	}
}
