/*
 * Shows podcasts, one row per PodcastsItem, each with a cover image fetched through the
 * application's image loader, a title and a lead text in OpenSans fonts. Rows handed back by the
 * list view are rebound instead of inflated again. Tapping the row layout or the lead text starts
 * aPodcast with the podcast's id in the podcast_id extra.
 */
package ru.lorrolix.apptractor.ui.lists.podcasts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.TheApp;
import ru.lorrolix.apptractor.data.models.Podcast;
import ru.lorrolix.apptractor.ui.aMain;
import ru.lorrolix.apptractor.ui.aPodcast;

public class PodcastsAdapter extends BaseAdapter {

	public aMain activity;
	public ArrayList<PodcastsItem> objects;
	public LayoutInflater inflater;

	private final ImageLoader imageLoader;
	private final DisplayImageOptions pictureOptions;

	public PodcastsAdapter(aMain activity, ArrayList<PodcastsItem> objects) {
		this.activity = activity;
		this.objects = objects;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The loader comes from the application object, so this adapter uses the same loader
		// instance the application hands to other screens.
		imageLoader = ((TheApp) activity.getApplication()).getImageLoader();
		// Built once per adapter: the not-found placeholder shows both while loading and on
		// failure, disk caching is on, and power-of-two subsampling decodes a smaller bitmap when
		// the target view is smaller than the image.
		pictureOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.showImageOnLoading(R.drawable.placeholder_image_not_found)
				.showImageOnFail(R.drawable.placeholder_image_not_found).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public PodcastsItem getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.f_main_podcasts_item, parent, false);
		}

		Podcast item = getItem(position).podcast;

		ImageView pic = (ImageView) view.findViewById(R.id.iv_podcast_item_pic);
		TextView title = (TextView) view.findViewById(R.id.tv_podcast_item_title);
		TextView content = (TextView) view.findViewById(R.id.tv_podcast_item_content);

		// The loading placeholder replaces any cover left on a recycled row before the new image
		// arrives.
		imageLoader.displayImage(getItem(position).podcast.cover_url, pic, pictureOptions);

		title.setText(item.name);
		title.setTypeface(activity.app.typeface_OpenSans_Semibold);

		content.setText(item.lead);
		content.setTypeface(activity.app.typeface_OpenSans_Regular);

		View point = view.findViewById(R.id.podcast_item_layout);
		// New listeners are attached on each bind, replacing those of the row's previous item; the
		// final position makes the click open the item bound here.
		point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, aPodcast.class);
				// Only the numeric id crosses to the new screen, under the key podcast_id.
				intent.putExtra("podcast_id", getItem(position).podcast.id);
				activity.startActivity(intent);

			}
		});
		
		
		// При нажатии на Content - открываем активити с подкастом
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, aPodcast.class);
				intent.putExtra("podcast_id", getItem(position).podcast.id);
				activity.startActivity(intent);

			}
		});

		return view;
	}

}
