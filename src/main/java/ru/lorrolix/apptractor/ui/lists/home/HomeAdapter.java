/*
 * Binds HomeItem entries to rows of the home news list. Each row shows the news title rendered
 * from HTML, its featured image loaded through the app's shared ImageLoader, and one icon per
 * topic flag. The adapter reads the public objects list directly, so code that changes that list
 * must call notifyDataSetChanged afterwards for the rows to update.
 */
package ru.lorrolix.apptractor.ui.lists.home;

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
import ru.lorrolix.apptractor.ui.aMain;

public class HomeAdapter extends BaseAdapter {
    public ArrayList<HomeItem> objects;

    public aMain activity;
    public LayoutInflater inflater;

    private final ImageLoader imageLoader;
    private final DisplayImageOptions pictureOptions;

    public HomeAdapter(aMain activity, ArrayList<HomeItem> objects) {
        this.activity = activity;
        this.objects = objects;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ((TheApp) activity.getApplication()).getImageLoader();
        // Images are cached on disk and show the same placeholder while loading and on failure.
        // They are downsampled by powers of two to reduce memory use.
        pictureOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.placeholder_image_not_found)
                .showImageOnFail(R.drawable.placeholder_image_not_found)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public HomeItem getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id changes when items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused, and only a missing one is inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.f_main_home_item, parent, false);
        }
        ImageView pic = (ImageView) view.findViewById(R.id.iv_home_pic);
        ImageView iconInterview = (ImageView) view.findViewById(R.id.iv_main_home_item_icon_interview);
        ImageView icon4Users = (ImageView) view.findViewById(R.id.iv_main_home_item_icon_4users);
        ImageView icon4Developers = (ImageView) view.findViewById(R.id.iv_main_home_item_icon_4developers);
        ImageView icon4Marketing = (ImageView) view.findViewById(R.id.iv_main_home_item_icon_4marketing);
        ImageView icon4Company = (ImageView) view.findViewById(R.id.iv_main_home_item_icon_4company);
        ImageView icon4IntenetOfThings = (ImageView) view.findViewById(R.id.iv_main_home_item_icon_internet_of_things);

        TextView teaser = (TextView) view.findViewById(R.id.tv_home_teaser);
        teaser.setTypeface(activity.app.typeface_OpenSans_Regular);
        // fromHtml renders the title's markup and entities as styled text instead of showing them
        // raw.
        teaser.setText(Html.fromHtml(getItem(position).news.title));

        // displayImage loads off the main thread and rebinds a recycled ImageView to the new URL.
        imageLoader.displayImage(getItem(position).news.featured_image, pic, pictureOptions);

        // Every icon gets both branches set, because a recycled row keeps the visibility from the
        // item it showed before. Without the GONE branch, an icon would show on rows whose item
        // lacks that tag.
        if (getItem(position).inInterview) {
            iconInterview.setVisibility(View.VISIBLE);
        } else {
            iconInterview.setVisibility(View.GONE);
        }
        if (getItem(position).in4Users) {
            icon4Users.setVisibility(View.VISIBLE);
        } else {
            icon4Users.setVisibility(View.GONE);
        }
        if (getItem(position).in4Developers) {
            icon4Developers.setVisibility(View.VISIBLE);
        } else {
            icon4Developers.setVisibility(View.GONE);
        }
        if (getItem(position).in4Marketing) {
            icon4Marketing.setVisibility(View.VISIBLE);
        } else {
            icon4Marketing.setVisibility(View.GONE);
        }
        if (getItem(position).in4Company) {
            icon4Company.setVisibility(View.VISIBLE);
        } else {
            icon4Company.setVisibility(View.GONE);
        }
        if (getItem(position).in4IntenetOfThings) {
            icon4IntenetOfThings.setVisibility(View.VISIBLE);
        } else {
            icon4IntenetOfThings.setVisibility(View.GONE);
        }
        return view;
    }
}
