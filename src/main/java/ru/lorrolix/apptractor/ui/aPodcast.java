/*
 * Shows one podcast, loaded from the local database by the "podcast_id" extra, and controls
 * playback through the sMediaPlayer service. Each button press and each seek release starts the
 * service with an Intent that carries one of the ACTION_ strings and the podcast's id; onCreate
 * sends ACTION_LOAD and every resume sends ACTION_CHECK. While started, player events from the
 * default EventBus update the play icon, the buffered and played progress for the matching
 * podcast, and ePlayerRefreshPodcast replaces the podcast on screen. When no podcast matches the
 * extra, no views are bound and no intents are sent.
 */
package ru.lorrolix.apptractor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.data.models.Podcast;
import ru.lorrolix.apptractor.events.ePlayerRefreshPodcast;
import ru.lorrolix.apptractor.events.ePlayerStart;
import ru.lorrolix.apptractor.events.ePlayerStop;
import ru.lorrolix.apptractor.events.ePlayerUdateProgress;
import ru.lorrolix.apptractor.events.ePlayerUpdatePreload;
import ru.lorrolix.apptractor.services.sMediaPlayer;
import ru.lorrolix.apptractor.util.BaseActivity;

public class aPodcast extends BaseActivity {
	public static final String 		TAG = aPodcast.class.getSimpleName();
	
	/**
	 * Intent actions the service tells apart; each is sent together with a "podcast_id" extra
	 * holding podcast.id.
	 */
	public final static String 		ACTION_LOAD  			= "ru.lorrolix.apptractor.player.action_load";
	public final static String 		ACTION_STARTorSTOP  	= "ru.lorrolix.apptractor.player.action_start_or_stop";
	public final static String 		ACTION_gotoNEXT  		= "ru.lorrolix.apptractor.player.action_goto_next";
	public final static String 		ACTION_gotoPREV  		= "ru.lorrolix.apptractor.player.action_goto_prev";
	public final static String 		ACTION_GOTOTIME  		= "ru.lorrolix.apptractor.player.action_go_to_time";
	public final static String 		ACTION_CHECK  			= "ru.lorrolix.apptractor.player.action_check";
	
	Podcast podcast;
	int podcast_id;
	
	ImageView image;
	SeekBar progressBar;
	ImageView btnPlay;
	ImageView btnBack;
	ImageView btnNext;
	TextView title;
	TextView content;
	TextView date;
	
	
	/**
	 * Every stored podcast, sorted by comparator so the oldest pubdate comes first.
	 */
	List<Podcast> 				dbList;
	
	DisplayImageOptions   pictureOptions;
	ImageLoader imageLoader;
	

	Intent iPlay;
	int mediaFileLengthInMilliseconds;
	/**
	 * Latest seek bar position, sent to the service only when the finger is lifted.
	 */
	int tempProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_podcast);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        initToolbar();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mTitle.setText(R.string.podscast_screen_title);

		// Gives -1 when the extra is absent. When no row matches, podcast stays null and the views
		// below are never bound.
		podcast_id = getIntent().getIntExtra("podcast_id", -1);
		
		podcast = new Select()
				.from(Podcast.class)
				.where("podcast_id = ?", podcast_id)
				.executeSingle();
		
		if(podcast != null){
			
			dbList = new Select()
				.from(Podcast.class)
				.execute();
			Collections.sort(dbList, comparator);
			
			progressBar = (SeekBar) findViewById(R.id.sb_podcast_progress);
			image = (ImageView) findViewById(R.id.iv_podcast_pic);
			btnPlay = (ImageView) findViewById(R.id.iv_podcast_playbutton);
			btnBack = (ImageView) findViewById(R.id.iv_podcast_backbutton);
			btnNext = (ImageView) findViewById(R.id.iv_podcast_nextbutton);
			title = (TextView) findViewById(R.id.tv_podcast_title);
			content= (TextView) findViewById(R.id.tv_podcast_content);
			date = (TextView) findViewById(R.id.tv_podcast_date);
			
			imageLoader = app.getImageLoader();
	        // Caches images on disk, shows the placeholder while loading and on failure, and
	        // scales down by powers of two.
	        pictureOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
	        		.showImageOnLoading(R.drawable.placeholder_image_not_found)
	        		.showImageOnFail(R.drawable.placeholder_image_not_found)
	        		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	        		.build();
			imageLoader.displayImage(podcast.cover_url, image, pictureOptions);
			
			title.setText(podcast.name);
			title.setTypeface(app.typeface_OpenSans_Semibold);
			
			content.setTypeface(app.typeface_OpenSans_Regular);
			content.setText(podcast.lead);
			
			// pubdate is read as UTC and shown in the device's time zone in a different order, so
			// 18:30:00 UTC reads as 21:30 on a device at UTC+3.
			SimpleDateFormat sourceFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	        SimpleDateFormat resultFormat = new SimpleDateFormat("HH:mm dd-MM-yyyy");
	        sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	        // If pubdate fails to parse, the current time is shown instead.
	        Date sourceDate = new Date();
	        try {
	            sourceDate = sourceFormat.parse(podcast.pubdate);
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
	        String result = resultFormat.format(sourceDate);
	        date.setText(result);
	        
			
			date.setTypeface(app.typeface_OpenSans_Regular);
			
			// One action for both play and pause; the icon changes only when ePlayerStart or
			// ePlayerStop arrives.
			btnPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iPlay = new Intent(aPodcast.this, sMediaPlayer.class);
					iPlay.setAction(ACTION_STARTorSTOP);
					iPlay.putExtra("podcast_id", podcast.id);
					startService(iPlay); 
				}
			});
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iPlay = new Intent(aPodcast.this, sMediaPlayer.class);
					iPlay.setAction(ACTION_gotoPREV); 
					iPlay.putExtra("podcast_id", podcast.id);
					startService(iPlay);
				}
			});
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iPlay = new Intent(aPodcast.this, sMediaPlayer.class);
					iPlay.setAction(ACTION_gotoNEXT); 
					iPlay.putExtra("podcast_id", podcast.id);
					startService(iPlay);
				}
			});
			
			// Sent once at creation so the service loads this podcast before the user presses
			// play.
			iPlay = new Intent(aPodcast.this, sMediaPlayer.class);
			iPlay.setAction(ACTION_LOAD);
			iPlay.putExtra("podcast_id", podcast.id);
			startService(iPlay);
			
			// The seek bar uses a 0 to 99 scale, and new_progress is sent in that same scale.
			progressBar.setMax(99);
			progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					tempProgress = progress;
				}
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				// Seeking happens once per drag, on release, with the last value stored in
				// tempProgress.
				public void onStopTrackingTouch(SeekBar seekBar) {
					iPlay = new Intent(aPodcast.this, sMediaPlayer.class);
					iPlay.setAction(ACTION_GOTOTIME);
					iPlay.putExtra("podcast_id", podcast.id);
					iPlay.putExtra("new_progress", tempProgress);
					startService(iPlay);
				}
			});
		}

	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Without a podcast no views are bound, so the player's events are not taken.
		if(podcast != null)
			EventBus.getDefault().register(this);
		Log.d(TAG, "onStart");
		if(podcast != null)
			Log.d(TAG, "id="+podcast.id);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(podcast == null)
			return;
		// Sent on every resume, including the first one right after ACTION_LOAD, always with the
		// id of the podcast currently on screen.
		iPlay = new Intent(aPodcast.this, sMediaPlayer.class);
		iPlay.setAction(ACTION_CHECK); 
		iPlay.putExtra("podcast_id", podcast.id);
		startService(iPlay);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.m_podcast, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	//Отправка названия и ссылки подкаста по кнопке «поделиться»
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.action_share:
			// Without a podcast there is nothing to share.
			if(podcast != null){
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// Shared text is the podcast's name, a newline, then its url.
				shareIntent.putExtra(Intent.EXTRA_TEXT, podcast.name+" \n"+podcast.url);
				startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
			}
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	
	/**
	 * Compares by pubdate parsed as UTC. A side that fails to parse counts as the current time.
	 * Equal dates compare as 0.
	 */
	public static Comparator<Podcast> comparator = new Comparator<Podcast>() {
		@Override
		public int compare(Podcast o1, Podcast o2) {
			// A new formatter on each call means the shared static comparator never uses one
			// SimpleDateFormat from several threads.
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date resdate0 = new Date();
			Date resdate1 = new Date();
			try {
				resdate0 = format.parse(o1.pubdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				resdate1 = format.parse(o2.pubdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return resdate0.compareTo(resdate1);
		}
	};
	
	/**
	 * The pause icon appears only when the started podcast is the one on screen; any other podcast
	 * starting sets the play icon.
	 */
	public void onEvent(ePlayerStart event) {
		Log.d(TAG,"ePlayerStart");
		if(event.podcast != null && podcast != null && event.podcast.id == podcast.id){
			btnPlay.setImageResource(R.drawable.icon_btn_pause);
		}else{
			btnPlay.setImageResource(R.drawable.icon_btn_play);
		}
	}
	/**
	 * Any stop shows the play icon.
	 */
	public void onEvent(ePlayerStop event) {
		Log.d(TAG,"ePlayerStop");
		if(event.podcast != null && podcast != null && event.podcast.id == podcast.id){
			btnPlay.setImageResource(R.drawable.icon_btn_play);
		}else{
			btnPlay.setImageResource(R.drawable.icon_btn_play);
		}
	}
	
	/**
	 * The buffered amount is shown as the seek bar's secondary progress, for the podcast on screen
	 * only.
	 */
	public void onEvent(ePlayerUpdatePreload event) {
		if(event.podcast != null)
			Log.d(TAG, "loading... ["+event.podcast.id+": %"+event.percent+"]");
		if(event.podcast != null && podcast != null && event.podcast.id == podcast.id){
			progressBar.setSecondaryProgress(event.percent);
		}
	}
	
	public void onEvent(ePlayerUdateProgress event) {
		if(event.podcast != null && podcast != null && event.podcast.id == podcast.id){
			progressBar.setProgress(event.to);
		}
	}
	
	/**
	 * Later button intents and id checks use the new podcast's id. The title, lead and date are
	 * redrawn; the date uses the same UTC format as onCreate.
	 */
	public void onEvent(ePlayerRefreshPodcast event) {
		podcast = event.podcast;
		title.setText(podcast.name);
		content.setText(podcast.lead);
		
		SimpleDateFormat sourceFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        SimpleDateFormat resultFormat = new SimpleDateFormat("HH:mm dd-MM-yyyy");
        sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date sourceDate = new Date();
        try {
            sourceDate = sourceFormat.parse(podcast.pubdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String result = resultFormat.format(sourceDate);
        date.setText(result);
	}
	
}
