/*
 * Lists news entries, one row per TagItem, each showing a featured image loaded through the
 * application's image loader, the title rendered from HTML, and up to six small tag icons. Each
 * icon's visibility comes from a flag that TagItem computed from the news tags when it was built,
 * so getView only reads flags. Rows handed back by the list view are rebound, so every icon is set
 * either visible or gone on each bind.
 */
package ru.lorrolix.apptractor.ui.lists.tag;

import android.content.Context;
import android.text.Html;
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
import ru.lorrolix.apptractor.util.BaseActivity;

public class TagAdapter extends BaseAdapter {

	/**
	 * Typed as BaseActivity so any screen deriving from it can host this list; its app field
	 * supplies the teaser font.
	 */
	public BaseActivity activity;
	public ArrayList<TagItem> objects;
	public LayoutInflater inflater;

	private final ImageLoader imageLoader;
	private final DisplayImageOptions pictureOptions;

	public TagAdapter(BaseActivity activity, ArrayList<TagItem> objects) {
		this.activity = activity;
		this.objects = objects;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The same loader instance the application hands out, rather than one per adapter.
		imageLoader = ((TheApp) activity.getApplication()).getImageLoader();
		// Built once per adapter: the not-found placeholder covers both loading and failure, and
		// power-of-two subsampling decodes a smaller bitmap when the view is smaller than the
		// image.
		pictureOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.showImageOnLoading(R.drawable.placeholder_image_not_found)
				.showImageOnFail(R.drawable.placeholder_image_not_found).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public TagItem getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.f_main_tag_item, parent, false);
		}

		ImageView pic = (ImageView) view.findViewById(R.id.iv_tag_pic);
		ImageView iconInterview = (ImageView) view.findViewById(R.id.iv_tag_item_icon_interview);
		ImageView icon4Users  = (ImageView) view.findViewById(R.id.iv_tag_item_icon_4users);
		ImageView icon4Developers  = (ImageView) view.findViewById(R.id.iv_tag_item_icon_4developers);
		ImageView icon4Marketing  = (ImageView) view.findViewById(R.id.iv_tag_item_icon_4marketing);
		ImageView icon4Company  = (ImageView) view.findViewById(R.id.iv_tag_item_icon_4company);
		ImageView iconInternetOfThings  = (ImageView) view.findViewById(R.id.iv_tag_item_icon_internet_of_things);

		TextView teaser = (TextView) view.findViewById(R.id.tv_tag_teaser);
		teaser.setTypeface(activity.app.typeface_OpenSans_Regular);
		// Html.fromHtml turns markup and entities in the title into styled text instead of showing
		// them literally.
		teaser.setText(Html.fromHtml(getItem(position).news.title));

		// The loading placeholder replaces any image left on a recycled row from its previous
		// item.
		imageLoader.displayImage(getItem(position).news.featured_image, pic, pictureOptions);
		
		// Each flag sets its icon both ways; setting only VISIBLE would leave icons from a
		// recycled row's previous item on screen.
		if(getItem(position).inInterview){
			iconInterview.setVisibility(View.VISIBLE);
			
		} else {
			iconInterview.setVisibility(View.GONE);

		}
		
		if(getItem(position).in4Users){
			icon4Users.setVisibility(View.VISIBLE);
			
		} else {
			icon4Users.setVisibility(View.GONE);

		}
		if(getItem(position).in4Developers){
			icon4Developers.setVisibility(View.VISIBLE);
			
		} else {
			icon4Developers.setVisibility(View.GONE);

		}
		if(getItem(position).in4Marketing){
			icon4Marketing.setVisibility(View.VISIBLE);
			
		} else {
			icon4Marketing.setVisibility(View.GONE);

		}
		if(getItem(position).in4Company){
			icon4Company.setVisibility(View.VISIBLE);
			
		} else {
			icon4Company.setVisibility(View.GONE);

		}
		// Follows in4IntenetOfThings, the flag TagItem sets for tag id 311.
		if(getItem(position).in4IntenetOfThings){
			iconInternetOfThings.setVisibility(View.VISIBLE);
			
		} else {
			iconInternetOfThings.setVisibility(View.GONE);

		}

		return view;
	}

}
