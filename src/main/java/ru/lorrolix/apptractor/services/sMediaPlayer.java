/*
 * Plays podcast audio in a started service that reacts to intent actions, holding one MediaPlayer
 * for the current podcast and streaming from its download_url. In onCreate, every podcast is read
 * from the database and sorted by publication date; its neighbours in that list become the next
 * and previous podcasts. Preparation is asynchronous, so a play request made before onPrepared is
 * kept in isNeedPlay and carried out there. State goes to the UI as EventBus events: start, stop,
 * progress percent, buffering percent and podcast change. ACTION_LOAD must set the first podcast
 * before other actions act, and an ongoing notification sends these same actions back when its
 * buttons are pressed.
 */
package ru.lorrolix.apptractor.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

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
import ru.lorrolix.apptractor.TheApp;
import ru.lorrolix.apptractor.data.models.Podcast;
import ru.lorrolix.apptractor.events.ePlayerRefreshPodcast;
import ru.lorrolix.apptractor.events.ePlayerStart;
import ru.lorrolix.apptractor.events.ePlayerStop;
import ru.lorrolix.apptractor.events.ePlayerUdateProgress;
import ru.lorrolix.apptractor.events.ePlayerUpdatePreload;

/**
 * Has no binder, so clients drive it only through startService with one of the ACTION_ strings and
 * the extras "podcast_id" or "new_progress".
 */
public class sMediaPlayer extends Service {
	public static final String TAG = sMediaPlayer.class.getSimpleName();

	/**
	 * Every action reads the "podcast_id" extra; ACTION_GOTOTIME also reads "new_progress" as a
	 * percent from 0 to 100.
	 */
	public static final String ACTION_LOAD = "ru.lorrolix.apptractor.player.action_load";
	public static final String ACTION_GOTOTIME = "ru.lorrolix.apptractor.player.action_go_to_time";
	public static final String ACTION_CLOSE = "ru.lorrolix.apptractor.player.action_close";
	public static final String ACTION_STARTorSTOP = "ru.lorrolix.apptractor.player.action_start_or_stop";
	public static final String ACTION_CHECK = "ru.lorrolix.apptractor.player.action_check";

	/**
	 * Step along dbList: next is the newer neighbour, prev the older one, because the list is
	 * sorted in ascending date order.
	 */
	public static final String ACTION_gotoNEXT = "ru.lorrolix.apptractor.player.action_goto_next";
	public static final String ACTION_gotoPREV = "ru.lorrolix.apptractor.player.action_goto_prev";

	/**
	 * The RemoteViews object is created once and edited in place; isInNot is set by the first
	 * startPlay and cleared by closePlay, so the notification is rebuilt after a close.
	 */
	NotificationManager mNotifiManager;
	RemoteViews mRemoteViews = null;
	Notification mNotification;
	boolean isInNot = false;

	TheApp app;

	/**
	 * Created when the service is constructed, on the main thread, and used only for the
	 * one-second progress ticks.
	 */
	Handler handler = new Handler();

	/**
	 * podcast is the one loaded into mediaPlayer; backgroundPodcast is one chosen by ACTION_LOAD
	 * while another was loaded, waiting for ACTION_STARTorSTOP to switch to it.
	 */
	MediaPlayer mediaPlayer;
	Podcast podcast;
	Podcast backgroundPodcast;
	Podcast nextPodcast;
	Podcast prevPodcast;
	/**
	 * Loaded once in onCreate; podcasts saved to the database later are not in it until the
	 * service is created again.
	 */
	List<Podcast> dbList;

	ImageLoader imageLoader;
	DisplayImageOptions pictureOptions;

	/**
	 * isNeedPlay is a pending play request that onPrepared honours; isPrepared is reset to false
	 * each time a new player is built, so it describes only the current instance.
	 */
	boolean isNeedPlay = false;
	boolean isPrepared = false;

	public sMediaPlayer() {
	}

	@Override
	public void onCreate() {
		super.onCreate();

		app = (TheApp)getApplication();
		// The list is sorted once with the date comparator at the end of this class, so index
		// order is publication order.
		dbList = new Select().from(Podcast.class).execute();
		Collections.sort(dbList, comparator);
		imageLoader = app.getImageLoader();
		// Cached on disk, with the same placeholder shown while loading and on failure, and
		// downsampled by powers of two.
		pictureOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.placeholder_image_not_found)
				.showImageOnFail(R.drawable.placeholder_image_not_found)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		mediaPlayer = new MediaPlayer();
		isPrepared = false;
		// Reads podcast only when called, so it uses whatever ACTION_LOAD assigned before
		// prepareAsync.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				Log.d(TAG, podcast.id + " PREPARED!");
				isPrepared = true;
				if (isNeedPlay){
					startPlay();
				}
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				Log.d(TAG, "loading... ["+podcast.id+": %" + percent + "]");
				// percent is the share of the stream buffered so far, sent with the podcast it
				// belongs to so the UI can match them.
				EventBus.getDefault().post(new ePlayerUpdatePreload(percent, podcast));
			}
		});

		/*Notification*/
		mNotifiManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can call this with a null intent when it restarts the service, and that case
		// does nothing.
		if (intent != null) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {

				// -1 means no id was given; ACTION_STARTorSTOP treats it as "toggle the current
				// podcast".
				int id = intent.getIntExtra("podcast_id", -1);

				// ACTION_LOAD has three cases: nothing loaded yet, the same podcast again, or a
				// different podcast.
				if (action.equals(ACTION_LOAD)) {

					// запускаем первый раз
					if (podcast == null) {
						podcast = new Select().from(Podcast.class).where("podcast_id = ?", id).executeSingle();
						try {
							// Only prepares: playback starts later, once ACTION_STARTorSTOP sets
							// isNeedPlay or calls startPlay.
							mediaPlayer.setDataSource(podcast.download_url);
							mediaPlayer.prepareAsync();

							// indexOf depends on Podcast equality. In a list of 5 with the podcast
							// at index 4, next is null and prev is index 3; at index 0, prev is
							// null.
							if (dbList.indexOf(podcast) != dbList.size()-1) {
								nextPodcast = dbList.get(dbList.indexOf(podcast)+1);
							} else {
								nextPodcast = null;
							}

							if (dbList.indexOf(podcast) != 0) {
								prevPodcast = dbList.get(dbList.indexOf(podcast)-1);
							} else {
								prevPodcast = null;
							}

							Log.d(TAG, "зашли в "+podcast.id);
						} catch (Exception e) {
							Log.d(TAG, "ERROR! Не смогли установить датасорс mediaPlayer!");
							Toast.makeText (getApplicationContext(), "Не удалось запустить подкаст", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
					else if (id == podcast.id) {

						Log.d(TAG, "Зашли в тот же подкаст");
						// Sends the current state again so a newly opened screen shows the right
						// button and position.
						if (mediaPlayer.isPlaying()) {
							EventBus.getDefault().post(new ePlayerStart(podcast));
						} else {
							EventBus.getDefault().post(new ePlayerStop(podcast));
						}

						// Float division keeps the fraction: 30000 ms of 120000 ms gives 0.25,
						// which becomes 25; integer division would give 0.
						int goTo = (int)(((float) mediaPlayer.getCurrentPosition()/mediaPlayer.getDuration())*100);
						EventBus.getDefault().post(new ePlayerUdateProgress(goTo, podcast));
					}
					// другой подкаст запоминаем, переключение по ACTION_STARTorSTOP
					else {
						Log.d(TAG, "Зашли в другой подкаст");
						// Only looked up; the current podcast keeps playing until
						// ACTION_STARTorSTOP arrives with this id.
						backgroundPodcast = new Select().from(Podcast.class).where("podcast_id = ?", id).executeSingle();
					}

				} else if (action.equals(ACTION_GOTOTIME) && intent.getIntExtra("podcast_id", 0) == podcast.id) {
					// Each percent is duration/100 whole milliseconds: for a duration of 123456 ms
					// and progress 50, that is 1234 * 50 = 61700 ms. The default id of 0 here
					// makes a request without an id match only a podcast with id 0.
					mediaPlayer.seekTo((mediaPlayer.getDuration() / 100) * intent.getIntExtra("new_progress", 0));
				} else if (action.equals(ACTION_CLOSE)) {
					closePlay();
				} else if (action.equals(ACTION_CHECK)) {
					if (mediaPlayer.isPlaying()) {
						EventBus.getDefault().post(new ePlayerStart(podcast));
					} else {
						EventBus.getDefault().post(new ePlayerStop(podcast));
					}
				} else if (action.equals(ACTION_STARTorSTOP)) {

					// Does nothing until ACTION_LOAD has set a podcast.
					if (podcast != null) {
						Log.d(TAG, "ACTION_STARTorSTOP: " + podcast.id);

						//переключаем подкаст
						if (id != podcast.id && id != -1) {
							// With no network nothing changes: the old player keeps running and
							// only a toast is shown.
							if (app.isNetworkAvailable()) {
								// A MediaPlayer cannot take a second data source once prepared, so
								// the old one is released and a new instance is built, with its
								// own listeners.
								// A player still preparing can't be stopped; release alone ends it.
								if (isPrepared) mediaPlayer.stop();
								mediaPlayer.release();
								// The remembered podcast is used only if it is the one asked for.
								if (backgroundPodcast != null && backgroundPodcast.id == id) {
									podcast = backgroundPodcast;
								} else {
									podcast = new Select().from(Podcast.class).where("podcast_id = ?", id).executeSingle();
								}
								// The new instance needs the same listeners that onCreate attached
								// to the first player.
								mediaPlayer = new MediaPlayer();
								isPrepared = false;
								mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									public void onPrepared (MediaPlayer mp){
										Log.d(TAG, podcast.id + " PREPARED!");
										isPrepared = true;
										if (isNeedPlay) {
											startPlay();
										} else {
											Log.d(TAG, "isNeedPlay is false");
										}
									}
								});
								mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
									@Override
									public void onBufferingUpdate(MediaPlayer mp, int percent) {
										Log.d(TAG, "loading... [" + podcast.id + ": %" + percent + "]");
										EventBus.getDefault().post(new ePlayerUpdatePreload(percent, podcast));
									}
								});
								try {
									mediaPlayer.setDataSource(podcast.download_url);
									mediaPlayer.prepareAsync();

									if (dbList.indexOf(podcast) != dbList.size()-1) {
										nextPodcast = dbList.get(dbList.indexOf(podcast)+1);
									} else {
										nextPodcast = null;
									}

									if (dbList.indexOf(podcast) != 0) {
										prevPodcast = dbList.get(dbList.indexOf(podcast)-1);
									} else {
										prevPodcast = null;
									}

								} catch (Exception e) {
									Log.d(TAG, "ERROR! Не смогли установить датасорс mediaPlayer!");
									Toast.makeText (getApplicationContext(), "Не удалось запустить подкаст", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
								// onPrepared comes back later on the main thread, after this
								// method returns, so setting the flag after prepareAsync still
								// makes the new podcast play on its own.
								isNeedPlay = true;
							} else {
								Log.d(TAG, "isNetworkAvailable return false");
								Toast.makeText (getApplicationContext(), "Нет свзяи. Проверьте подключение", Toast.LENGTH_SHORT).show();
							}
						}
						// старт и стоп
						else {
							// Pausing needs no network check; resuming does.
							if (mediaPlayer.isPlaying()) {
								stopPlay();
							} else {
								if (app.isNetworkAvailable()) {
									Log.d(TAG, "id="+id);
									// Starts at once if prepared; otherwise the request waits for
									// onPrepared.
									if (isPrepared) {
										startPlay();
									} else {
										isNeedPlay = true;
									}
								}
								else{
									Log.d(TAG, "isNetworkAvailable return false");
									Toast.makeText (getApplicationContext(), "Нет свзяи. Проверьте подключение", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
				// следующий
				else if (action.equals(ACTION_gotoNEXT)){
					Log.d(TAG, "ACTION_gotoNEXT");

					// At the newest podcast nextPodcast is null, and only a toast is shown.
					if (nextPodcast != null) {
						// stopPlay first switches the notification to the play icon and posts a
						// stop event for the outgoing podcast.
						stopPlay();
						if (isPrepared) mediaPlayer.stop();
						mediaPlayer.release();
						podcast = nextPodcast;
						mediaPlayer = new MediaPlayer();
						isPrepared = false;
						// Posted before the new source is set, so the UI shows the new podcast
						// while it is still preparing.
						EventBus.getDefault().post(new ePlayerRefreshPodcast(podcast));

						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							public void onPrepared (MediaPlayer mp){
								Log.d(TAG, podcast.id + " PREPARED!");
								isPrepared = true;
								if (isNeedPlay) {
									startPlay();
								}
							}
						});
						mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
							@Override
							public void onBufferingUpdate(MediaPlayer mp, int percent) {
								Log.d(TAG, "loading... [" + podcast.id + ": %" + percent + "]");
								EventBus.getDefault().post(new ePlayerUpdatePreload(percent, podcast));
							}
						});

						try {
							mediaPlayer.setDataSource(podcast.download_url);
							mediaPlayer.prepareAsync();

							if (dbList.indexOf(podcast) != dbList.size()-1) {
								nextPodcast = dbList.get(dbList.indexOf(podcast)+1);
							} else {
								nextPodcast = null;
							}

							if (dbList.indexOf(podcast) != 0) {
								prevPodcast = dbList.get(dbList.indexOf(podcast)-1);
							} else {
								prevPodcast = null;
							}

						} catch (Exception e) {
							Log.d(TAG, "ERROR! Не смогли установить датасорс mediaPlayer!");
							Toast.makeText (getApplicationContext(), "Не удалось запустить подкаст", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

						// Moving to the next podcast always plays it once it is prepared.
						isNeedPlay = true;

					} else {
						Toast.makeText (getApplicationContext(), "Больше нет..", Toast.LENGTH_SHORT).show();
					}
				}
				// предыдущий
				else if (action.equals(ACTION_gotoPREV)) {
					Log.d(TAG, "ACTION_gotoPREV");

					// Moves to the older neighbour, releasing the old player and building a new
					// one with the same listeners, then plays it once it is prepared.
					if (prevPodcast != null) {
						stopPlay();
						mediaPlayer.release();
						podcast = prevPodcast;
						mediaPlayer = new MediaPlayer();
						isPrepared = false;
						EventBus.getDefault().post(new ePlayerRefreshPodcast(podcast));

						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							public void onPrepared (MediaPlayer mp){
								Log.d(TAG, podcast.id + " PREPARED!");
								isPrepared = true;
								if (isNeedPlay) {
									startPlay();
								}
							}
						});
						mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
							@Override
							public void onBufferingUpdate(MediaPlayer mp, int percent) {
								Log.d(TAG, "loading... [" + podcast.id + ": %" + percent + "]");
								EventBus.getDefault().post(new ePlayerUpdatePreload(percent, podcast));
							}
						});

						try {
							mediaPlayer.setDataSource(podcast.download_url);
							mediaPlayer.prepareAsync();

							if (dbList.indexOf(podcast) != dbList.size()-1) {
								nextPodcast = dbList.get(dbList.indexOf(podcast)+1);
							} else {
								nextPodcast = null;
							}

							if (dbList.indexOf(podcast) != 0) {
								prevPodcast = dbList.get(dbList.indexOf(podcast)-1);
							} else {
								prevPodcast = null;
							}

						} catch (Exception e) {
							Log.d(TAG, "ERROR! Не смогли установить датасорс mediaPlayer!");
							Toast.makeText (getApplicationContext(), "Не удалось запустить подкаст", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

						isNeedPlay = true;

					} else {
						Toast.makeText (getApplicationContext(), "Больше нет..", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Starts playback of a prepared player and reflects it everywhere: the notification shows the
	 * pause icon and cover, an ePlayerStart event is posted and progress ticks begin.
	 */
	private void startPlay(){
		Log.d(TAG, "startPlay");

		if (!isInNot) {
			showControllerInNotification();
			isInNot = true;
		}

		if (mRemoteViews != null) {
			// loadImageSync returns the bitmap synchronously, for the drawable resource URI and
			// for the cover URL alike.
			mRemoteViews.setImageViewBitmap(R.id.iv_player_btn_playpause, imageLoader.loadImageSync("drawable://" + R.drawable.icon_btn_pause));
			mRemoteViews.setImageViewBitmap(R.id.iv_player_image, imageLoader.loadImageSync(podcast.cover_url));
		} else {
			closePlay();
		}

		if (mNotification != null) {
			// Notifying again with the same id replaces the shown notification, which pushes
			// the changed RemoteViews to it.
			mNotifiManager.notify(TheApp.player_notification_id, mNotification);
		} else {
			showControllerInNotification();
		}

		mediaPlayer.start();
		EventBus.getDefault().post(new ePlayerStart(podcast));

		// Starts a chain that reposts progress every 1000 ms, after dropping one still pending from
		// an earlier start; the chain ends by itself once the player is no longer playing.
		handler.removeCallbacksAndMessages(null);
		primarySeekBarProgressUpdater();

		// Clears the pending request so a later prepare does not start playback again.
		isNeedPlay = false;

	}

	/**
	 * Shows the play icon in the notification, pauses if playing and posts ePlayerStop; the
	 * progress chain stops at its next tick because the player is no longer playing.
	 */
	private void stopPlay() {
		Log.d(TAG, "stopPlay");

		if (mRemoteViews == null) {
			Log.d(TAG, "mRemoteViews is null");
			// Views are created here if needed, so there is always something to edit before
			// notifying.
			mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_player);
		}

		mRemoteViews.setImageViewBitmap(R.id.iv_player_btn_playpause, imageLoader.loadImageSync("drawable://" + R.drawable.icon_btn_play));

		if (mNotification != null) {
			mNotifiManager.notify(TheApp.player_notification_id, mNotification);
		} else {
			Log.d(TAG, "WAT?!");
			showControllerInNotification();
		}
		// Only a playing player can be paused; one that is preparing or prepared is left as it is.
		if (mediaPlayer.isPlaying()) mediaPlayer.pause();

		// ставим на паузу
		EventBus.getDefault().post(new ePlayerStop(podcast));
	}

	/**
	 * Pauses rather than releases, so the same prepared player can resume; also drops the
	 * notification. A player that is not playing is left as it is.
	 */
	private void closePlay(){
		if (mediaPlayer.isPlaying()) mediaPlayer.pause();
		// The stop event is posted even when nothing was playing, so listeners always switch to
		// their stopped state.
		EventBus.getDefault().post(new ePlayerStop(podcast));

		mNotifiManager.cancel(TheApp.player_notification_id);
		isInNot = false;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// The player and the pending progress updates end with the service.
		handler.removeCallbacksAndMessages(null);
		// After release this instance must not be used again; a new service creation builds a
		// fresh player.
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.d(TAG, "onTrimMemory");
		super.onTrimMemory(level);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d(TAG, "onTaskRemoved");
		// Swiping the app away pauses playback and removes the notification; the service itself is
		// not stopped here.
		closePlay();

		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Posts progress as a percent, then schedules itself again 1000 ms later while playing. At
	 * 45000 ms of 180000 ms it posts 25; once paused, the next tick posts one last value and
	 * schedules nothing.
	 */
	private void primarySeekBarProgressUpdater() {
		int goTo =  (int)(((float) mediaPlayer.getCurrentPosition()/mediaPlayer.getDuration())*100); // This math construction give a percentage of "was playing"/"song length"
		EventBus.getDefault().post(new ePlayerUdateProgress(goTo, podcast));
		if (mediaPlayer.isPlaying()) {
			Runnable nextUpdate = new Runnable() {
				public void run() {
					primarySeekBarProgressUpdater();
				}
			};
			handler.postDelayed(nextUpdate,1000);
		}
	}

	/**
	 * Builds and shows the controller notification for the current podcast, with four buttons that
	 * send actions back to this service; it does nothing while no podcast is loaded.
	 */
	private void showControllerInNotification () {

		if (podcast != null){
			if (mRemoteViews == null) {
				mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_player);
			}

			mRemoteViews.setImageViewBitmap(R.id.iv_player_image, imageLoader.loadImageSync(podcast.cover_url));
			mRemoteViews.setTextViewText(R.id.tv_player_title, "Apptractor");
			mRemoteViews.setTextViewText(R.id.tv_player_subtitle, "Подкасты");
			mRemoteViews.setImageViewBitmap(R.id.iv_player_image, imageLoader.loadImageSync(podcast.cover_url));
			// Starts with the pause icon, because this is reached from startPlay or when no
			// notification exists yet.
			mRemoteViews.setImageViewBitmap(R.id.iv_player_btn_playpause, imageLoader.loadImageSync("drawable://" + R.drawable.icon_btn_pause));

			Intent prevIntent = new Intent(ACTION_gotoPREV).setPackage(getPackageName());
			// All four PendingIntents share request code 123 but differ by action, so they stay
			// distinct; FLAG_UPDATE_CURRENT only refreshes extras of a matching one. The package
			// makes each intent explicit, as a service intent must be.
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 123, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.iv_player_btn_goto_prev, pendingIntent);

			Intent playPauseIntent = new Intent(ACTION_STARTorSTOP).setPackage(getPackageName());
			pendingIntent = PendingIntent.getService(getApplicationContext(), 123, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.iv_player_btn_playpause, pendingIntent);

			Intent nextIntent = new Intent(ACTION_gotoNEXT).setPackage(getPackageName());
			pendingIntent = PendingIntent.getService(getApplicationContext(), 123, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.iv_player_btn_goto_next, pendingIntent);

			Intent closeIntent = new Intent(ACTION_CLOSE).setPackage(getPackageName());
			pendingIntent = PendingIntent.getService(getApplicationContext(), 123, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.iv_player_btn_close, pendingIntent);

			// Ongoing, so the user cannot swipe it away; it is removed only through ACTION_CLOSE
			// or task removal, which cancel its id.
			mNotification = new NotificationCompat.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.icon_btn_play)
					.setOngoing(true)
					.setWhen(System.currentTimeMillis())
					.setContent(mRemoteViews)
					.build();
			// Uses the same id as startPlay, stopPlay and closePlay, so each of them updates or
			// cancels this one notification.
			mNotifiManager.notify(TheApp.player_notification_id, mNotification);
		}
	}

	// компаратор по дате публикации
	public static Comparator<Podcast> comparator = new Comparator<Podcast>() {
		public int compare(Podcast o1, Podcast o2) {

			SimpleDateFormat dateFormat= new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			// A pubdate that fails to parse keeps this default, the time of the comparison, so it
			// sorts after every parsable past date.
			Date resdate1= new Date();
			Date resdate2= new Date();
			try {
				resdate1 = dateFormat.parse(o1.pubdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				resdate2 = dateFormat.parse(o2.pubdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Equal dates compare as 0.
			return resdate1.compareTo(resdate2);
		}
	};

}
