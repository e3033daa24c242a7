/*
 * Sets up shared services when the application process starts: crash reporting, an analytics
 * tracker, fonts, a network helper, a one-time seed of preset tags in the local database, the
 * background updater service, and the image loader with its disk cache. The class also registers
 * itself as its own activity lifecycle listener. As a result, every activity start and resume
 * sends analytics hits through the tracker built in onCreate. Other code reaches the shared fonts,
 * network helper, image loader and connectivity check through this application object.
 */
package ru.lorrolix.apptractor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.app.Application;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import ru.lorrolix.apptractor.data.SPManager;
import ru.lorrolix.apptractor.data.models.Tag;
import ru.lorrolix.apptractor.network.NetworkManager;
import ru.lorrolix.apptractor.services.sUpdater;

/**
 * Extends the ActiveAndroid application base class so the ORM is set up for the whole process. It
 * also listens to every activity's lifecycle through the callbacks below.
 */
public class TheApp extends com.activeandroid.app.Application implements android.app.Application.ActivityLifecycleCallbacks{

	private ImageLoader imageLoader;
	private File cacheDir;
	public static final int player_notification_id = 248;
	public static final String TAG = TheApp.class.getSimpleName();

	public Typeface typeface_OpenSans_Regular;
	public Typeface typeface_OpenSans_Semibold;

	public Typeface typeface_Roboto_Medium;
	public Typeface typeface_Roboto_Regular;

	public NetworkManager net;

	public boolean isMainInFocus = false;

	public void initTracker() {
		mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
	}

	/**
	 * Stays null until initTracker runs. The lifecycle callbacks below use it without a null
	 * check, so the tracker must exist before any activity starts.
	 */
	public Tracker mTracker = null;

	@Override
	public void onCreate() {
		// The parent onCreate must run first, because with the ActiveAndroid base it prepares the
		// database that loadDefaultTags writes to.
		super.onCreate();
		Log.d(TAG, "onCreate in App");
        Fabric.with(this, new Crashlytics());
		initTracker();
		// Registered only after initTracker, so the first activity callback already finds a
		// tracker in place.
		registerActivityLifecycleCallbacks(this);

		// Загружаем шрифты
		loadTypefaces();

		net = new NetworkManager(this);


		// Если первый запуск приложения (проверяем в сохраненных настройках),то создаем предустановленные рубрики
		if (SPManager.isFirstStart(getApplicationContext())) {
			Log.d(TAG, "Впервые запустили приложение. Инициализируем разделы.");
			// Runs only while the stored first-start flag says so. The flag is cleared after the
			// tags are saved, so if seeding throws, it is attempted again on the next launch.
			loadDefaultTags();
			// Сохраняем в настройках, что уже не первый запуск
			SPManager.setNotFirstStart(getApplicationContext());
		} else {
			Log.d(TAG, "Запустили приложение. Уже не в первый раз.");
		}

		// Старт обновляющего сервиса
		Intent startServ = new Intent(this, sUpdater.class);
		// Issued on every application launch, not only the first one.
		startService(startServ);

		imageLoader = ImageLoader.getInstance();
		// Кэш, который используется imageLoader-ом
		cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				"ImageLoader/cache");
		// Configures three worker threads at slightly below normal priority. Disk files are named
		// by URL hash code and expire after 172800 seconds, which is 48 hours. Connect and read
		// timeouts are 10 and 20 seconds, and load tasks run in FIFO order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.diskCache(new LimitedAgeDiscCache(cacheDir, 172800))
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(
						new BaseImageDownloader(this, 10 * 1000, 20 * 1000))
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		// The loader singleton must be initialized before any caller of getImageLoader uses it to
		// display images, so this has to stay in onCreate.
		imageLoader.init(config);
	}

	/**
	 * Returns the shared singleton that onCreate configured, not a new instance.
	 */
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Each font is read from the app assets once and kept in a public field, so screens can reuse
	 * the same Typeface instead of loading the file per view.
	 */
	private void loadTypefaces() {
		typeface_OpenSans_Regular = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Regular.ttf");
		typeface_OpenSans_Semibold = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Semibold.ttf");
		typeface_Roboto_Regular = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");
		typeface_Roboto_Medium = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.ttf");
	}

	/**
	 * Saves six preset tags inside one ActiveAndroid transaction so the inserts are committed
	 * together rather than one by one.
	 */
	private void loadDefaultTags(){
		ActiveAndroid.beginTransaction();

		Tag interview = new Tag(123, "Интервью", "interview", "", 0);
		interview.save();

		Tag forUsers = new Tag(96, "Для пользователей", "dlya-polzovateley", "Активно пользуетесь мобильными приложениями? В этой рубрике лучшие программы, самые интересные мобильные устройства, необычные подборки, занимательные примеры использования мобильных приложений!", 0);
		forUsers.save();

		Tag forDevelopers = new Tag(92, "Для разработчиков", "dlya-razrabotchikov", "Новости, статьи, интервью, исследования, инструменты для разработки мобильных приложений. Для iOS, Android, Windows Phone и всех других систем – мы пишем в самых подробностях о том, как разрабатывать лучшие программы для мобильных устройств." , 0);
		forDevelopers.save();

		Tag forMarketolog = new Tag(93, "Для маркетологов", "dlya-marketologov", "Мобильный маркетинг, маркетинг мобильных приложений, исследования рынка, лучшие практики мобильного маркетинга, продвижение приложений - лучшие новости, статьи, интервью и материалы в этой рубрике.", 0);
		forMarketolog.save();

		Tag forCompanies = new Tag(101, "Для компаний", "dlya-kompaniy", "Эта рубрика для тех, кто использует мобильные приложения в своем бизнесе или наблюдает за отраслью и ее перипетиями. Покупки компаний, B2B-маркетинг, корпоративные мобильные приложения, управление приложениями на предприятиях и многое другое.", 0);
		forCompanies.save();


		Tag internetOfThings = new Tag(311, "Интернет вещей", "internet-veshhey", "Сама концепция Интернета вещей появилась в недалеком 1999 году, целью ее является взаимодействие привычных нам в быту вещей друг с другом. <a href=\"http://news.example/internet-veshhey\">Интернет вещей</a> стремится к исключению из привычных нам процессов человеческого фактора. Концепция была сформулирована в 1999 году, как осмысление перспектив широкого применения средств радиочастотной идентификации для взаимодействия физических объектов между собой и с внешним окружением.", 0);
		internetOfThings.save();

		// Marking the transaction successful before ending it commits the saves. Ending it without
		// this mark rolls back all six inserts.
		ActiveAndroid.setTransactionSuccessful();
		ActiveAndroid.endTransaction();
	}


	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Fires each time any activity starts, not just on launch. Every start therefore sends a
		// screen view plus the two events below.
		mTracker.setScreenName(activity.getClass().getName());
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		// Version name and code are fixed here, giving the label "version: 1.3.0; code: 82".
		String app_version = String.format("version: %s; code: %d", "1.3.0", 82);
		mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("application_start")
						.setAction("app_version")
						.setLabel(app_version)
						.build()
		);

		// Joins brand, model and OS release. For brand X, model Y and release 9, the label is "X Y
		// v9".
		String device_model = String.format("%s %s v%s", Build.BRAND, Build.MODEL, Build.VERSION.RELEASE);
		mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("application_start")
						.setAction("device_model")
						.setLabel(device_model)
						.build()
		);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Sent on every resume, including a return from another app, and labelled with the
		// activity's full class name.
		mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("start_screen")
						.setAction("start_screen")
						.setLabel(activity.getClass().getName())
						.build()
		);
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	/**
	 * Returns false when the system reports no active network or a network that is not connected.
	 * It reflects only the link state, not whether any server can actually be reached.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
