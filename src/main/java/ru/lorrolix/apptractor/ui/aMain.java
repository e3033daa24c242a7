/*
 * Runs the app's main screen: a side drawer holding the menu fragment, and a content frame whose
 * fragment changes as the user picks menu entries. onCreate sets up the toolbar and drawer toggle,
 * creates one instance of each section plus one tag fragment per tag id, and opens the home feed.
 * While started, the activity is registered on the default EventBus and passes each news-load or
 * mailing result to the fragment that asked for it, stopping its spinner or footer on success and
 * failure alike. gotoItem handles menu navigation and onBackPressed handles back; back returns to
 * home before the task goes to the background.
 */
package ru.lorrolix.apptractor.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.events.eLoadNewsAfterDate;
import ru.lorrolix.apptractor.events.eLoadNewsBeforeDate;
import ru.lorrolix.apptractor.events.eLoadNewsByTagAfterDate;
import ru.lorrolix.apptractor.events.eLoadNewsByTagBeforeDate;
import ru.lorrolix.apptractor.events.eMailingComplete;
import ru.lorrolix.apptractor.ui.fragments.fAbout;
import ru.lorrolix.apptractor.ui.fragments.fContacts;
import ru.lorrolix.apptractor.ui.fragments.fEvents;
import ru.lorrolix.apptractor.ui.fragments.fHome;
import ru.lorrolix.apptractor.ui.fragments.fMailing;
import ru.lorrolix.apptractor.ui.fragments.fMenu;
import ru.lorrolix.apptractor.ui.fragments.fPodcasts;
import ru.lorrolix.apptractor.ui.fragments.fTag;
import ru.lorrolix.apptractor.ui.lists.menu.MenuItem;
import ru.lorrolix.apptractor.util.BaseActivity;
import ru.lorrolix.apptractor.util.BaseFragment;

/** Главное окно. Смена фрагментов и боковое меню для навигации по основным разделам приложения. **/

public class aMain extends BaseActivity {
	public static final String 		TAG = aMain.class.getSimpleName();

	/**
	 * Drawer that is opened and closed by the toolbar toggle, and closed by gotoItem and by back.
	 */
	DrawerLayout 				dlMain;

	/**
	 * Found in the layout rather than created here; its currentItem marks the selected menu entry.
	 */
	fMenu 				fMenu;
	FragmentManager		fragmentManager;
	
	fHome				fHome;	
	fTag				fTag;	
	fContacts			fContacts; 	
	fAbout				fAbout;	
	fMailing			fMailing;
	fEvents 			fEvents;
	fPodcasts 			fPodcasts;
	
	/**
	 * Keys are tag ids written as decimal strings, so every lookup builds the key as ""+id; an id
	 * not put here in initFragments gives null.
	 */
	HashMap<String,fTag> 		tFragmentList = new HashMap<String,fTag>();
	ActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);
		
		fragmentManager = getFragmentManager();
		
		dlMain 			= (DrawerLayout) findViewById(R.id.dl_main);

		// The menu fragment comes from the layout inflated just above, so it exists once
		// setContentView returns.
		fMenu 			= (fMenu) fragmentManager.findFragmentById(R.id.fr_main);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        initToolbar();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        // Links the toolbar's drawer icon to dlMain; syncState below sets the icon to match
        // whether the drawer is open.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                dlMain,
                mToolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
		);
        
        dlMain.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
		
		// Must run before the replace below, because fHome is still null until initFragments
		// creates it.
		initFragments();
		
		fragmentManager.beginTransaction().replace(R.id.fl_main, fHome).commit();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Registered from onStart to onStop, so results are only received while the screen is
		// visible.
		EventBus.getDefault().register(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Shared flag on the application object: true between onResume and onPause.
		app.isMainInFocus = true;
	}
	@Override
	protected void onPause() {
		app.isMainInFocus = false;
		super.onPause();

	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		// Replies that come while stopped are not received, so the loads waiting for them end
		// here; what they stored shows on the next scroll or pull.
		fHome.isLoadingOld = false;
		if(fHome.footer != null)fHome.footer.setVisibility(View.GONE);
		if(fHome.refreshLayout != null)fHome.refreshLayout.setRefreshing(false);
		for(fTag section : tFragmentList.values()){
			section.isLoadingOld = false;
			if(section.footer != null)section.footer.setVisibility(View.GONE);
			if(section.refreshLayout != null)section.refreshLayout.setRefreshing(false);
		}
		super.onStop();
	}
	

	/**
	 * Section fragments are created only when still null, but the tag fragments are built and put
	 * into the map on every call. Each one gets its id through setId, so a menu item with tag_id
	 * 96 later finds the entry stored under "96".
	 */
	private void initFragments() {
		if(fHome == null) 
			fHome = new fHome();

		fTag tagInterview = new fTag(); tFragmentList.put("123", tagInterview); tagInterview.setId(this,123);
		fTag tagForUsers = new fTag(); tFragmentList.put("96", tagForUsers); tagForUsers.setId(this,96);
		fTag tagForDevelopers = new fTag(); tFragmentList.put("92", tagForDevelopers); tagForDevelopers.setId(this,92);
		fTag tagForMarketers = new fTag(); tFragmentList.put("93", tagForMarketers); tagForMarketers.setId(this,93);
		fTag tagForCompanies = new fTag(); tFragmentList.put("101", tagForCompanies); tagForCompanies.setId(this,101);
		fTag tagInternetOfThings = new fTag(); tFragmentList.put("311", tagInternetOfThings); tagInternetOfThings.setId(this,311);
		if(fTag == null) 
			fTag = new fTag();
		
		if(fContacts == null)
			fContacts = new fContacts();
		
		if(fAbout == null)
			fAbout = new fAbout();
		
		if(fMailing == null)
			fMailing = new fMailing();
			
		if(fEvents == null)
			fEvents = new fEvents();
		
		if(fPodcasts == null) 
			fPodcasts = new fPodcasts();
		
	}
	
	/**
	 * Moves the current-item mark from the old menu entry to the new one, puts that section's
	 * fragment into the content frame, sets the title and closes the drawer. For a Tag item with
	 * tag_id 311 the frame shows the map entry "311". A type with no case leaves the frame
	 * unchanged but still sets the title and closes the drawer.
	 */
	public void gotoItem(ru.lorrolix.apptractor.ui.lists.menu.MenuItem item){
		
		fMenu.currentItem.isCurrent = false;
		fMenu.currentItem = item;
		fMenu.currentItem.isCurrent = true;
		
		switch (item.type) {
		case Home:
			fragmentManager.beginTransaction().replace(R.id.fl_main, fHome).commit();
			break;
			
		case Tag:
			fragmentManager.beginTransaction().replace(R.id.fl_main, tFragmentList.get(""+item.tag_id)).commit();
			break;
			
		case Contacts:
			fragmentManager.beginTransaction().replace(R.id.fl_main, fContacts).commit();
			break;
		
		case About:
			fragmentManager.beginTransaction().replace(R.id.fl_main, fAbout).commit();
			break;
			
		case Mailing:
			fragmentManager.beginTransaction().replace(R.id.fl_main, fMailing).commit();
			break;
		
		case Events:
			fragmentManager.beginTransaction().replace(R.id.fl_main, fEvents).commit();
			break;
			
		case Podcasts:
			fragmentManager.beginTransaction().replace(R.id.fl_main, fPodcasts).commit();
			break;
			
		default:
			break;
		}
		
		// Home shows the app name; every other section shows the menu item's name.
		if(item.type != MenuItem.Type.Home){
			mTitle.setText(item.name);
		}else{
			mTitle.setText(R.string.app_name);
		}
			
		dlMain.closeDrawers();
	}
	
	
	@Override
	public void onBackPressed() {
		// The checks run in order: an open drawer is closed first; otherwise a section other than
		// home goes back to home; home itself sends the task to the background.
		final View fr_main = findViewById(R.id.fr_main);
		if(dlMain.isDrawerOpen(fr_main)){
			dlMain.closeDrawer(fr_main);
		}else
		if(((BaseFragment)fragmentManager.findFragmentById(R.id.fl_main)).type != MenuItem.Type.Home){
			if(((BaseFragment)fragmentManager.findFragmentById(R.id.fl_main)).type == MenuItem.Type.Events){
				// In Events, back steps through the web page's history first and leaves the
				// section only when that history is empty.
				if(fEvents.webView.canGoBack()){
					fEvents.webView.goBack();
				}else{
					fragmentManager.beginTransaction().replace(R.id.fl_main, fHome).commit();
					mTitle.setText(R.string.app_name);
				}
			}else{
				fragmentManager.beginTransaction().replace(R.id.fl_main, fHome).commit();
				mTitle.setText(R.string.app_name);
			}
		}else{
			// Sends the task to the background instead of finishing the activity, so the fragments
			// and loaded content stay in memory.
			moveTaskToBack(true);
		}
	}
	
	/**
	 * Result of loading newer home news. The refresh spinner stops whether or not the load worked.
	 */
	public void onEvent(eLoadNewsAfterDate event){
		if( fHome.refreshLayout != null)fHome.refreshLayout.setRefreshing(false);
		if(event.isSuccess){
			// An empty list, or another section on screen, leaves the feed unchanged.
			if(event.list.size() != 0 && ((BaseFragment)fragmentManager.findFragmentById(R.id.fl_main)).type == MenuItem.Type.Home){
				fHome.onLoadNewsAfterDate(event.list);
			}
		}else{
			Toast.makeText(this, "Не удалось обновить контент. Попробуйте позже.", Toast.LENGTH_SHORT).show();
		}
	}
	public void onEvent(eLoadNewsBeforeDate event){
		// Cleared first so the next scroll to the bottom can request older news again; the footer
		// is hidden last, for both outcomes.
		fHome.isLoadingOld = false;
		if(event.isSuccess){
			if(event.list.size() != 0){
				fHome.onLoadNewsBeforeDate(event.list);
			}
		}else{
			Toast.makeText(this, "Не удалось загрузить контент. Попробуйте позже.", Toast.LENGTH_SHORT).show();
		}
		if(fHome.footer != null)fHome.footer.setVisibility(View.GONE);
	}
	/**
	 * Routed to a tag fragment by event.id. Unlike home, the list is passed on even when empty and
	 * whichever section is on screen.
	 */
	public void onEvent(eLoadNewsByTagAfterDate event){
		if(tFragmentList.get(""+event.id).refreshLayout != null)tFragmentList.get(""+event.id).refreshLayout.setRefreshing(false);
		if(event.isSuccess){
			tFragmentList.get(""+event.id).onLoadNewsByTagAfterDate(event.list);
		}else{
			Toast.makeText(this, "Не удалось загрузить контент. Попробуйте позже.", Toast.LENGTH_SHORT).show();
		}
	}
	public void onEvent(eLoadNewsByTagBeforeDate event){
		tFragmentList.get(""+event.id).isLoadingOld = false;
		if(event.isSuccess){
			// A null or empty list leaves the tag's feed as it is, but the loading flag and footer
			// are still reset.
			if(event.list != null && event.list.size() != 0){
				tFragmentList.get(""+event.id).onLoadNewsByTagBeforeDate(event.list);
			}
		}else{
			Toast.makeText(this, "Не удалось загрузить контент. Попробуйте позже.", Toast.LENGTH_SHORT).show();
		}
		if(tFragmentList.get(""+event.id).footer != null)tFragmentList.get(""+event.id).footer.setVisibility(View.GONE);
	}
	/**
	 * The result goes to the mailing fragment only on success; a failure shows a toast.
	 */
	public void onEvent(eMailingComplete event){
		if(event.isSuccess){
			if(fMailing != null)fMailing.onMailing(event);
		}else{
			Toast.makeText(this, "Не удалось отправить запрос. Попробуйте позже.", Toast.LENGTH_SHORT).show();
		}
	}

}
