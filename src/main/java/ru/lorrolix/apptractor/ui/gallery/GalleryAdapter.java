/*
 * ViewPager adapter that gives one full-screen ImageView per URL. Each page is created when the
 * pager asks for it and removed when the pager lets it go. Images load asynchronously through the
 * application's shared image loader, with options built once in the constructor. The page object
 * handed to the pager is the view itself, which is why isViewFromObject compares by identity.
 */
package ru.lorrolix.apptractor.ui.gallery;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.TheApp;

/**
 * Pages of the fullscreen gallery: one image per photo URL, shown through the app's image loader.
 */
public class GalleryAdapter extends PagerAdapter {
    /**
     * The list is stored as passed, not copied. If it changes, the pager must be told through
     * notifyDataSetChanged.
     */
    private final List<String> photos;
    private final Activity activity;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions pictureOptions;

    public GalleryAdapter(List<String> photos, Activity activity) {
        this.photos = photos;
        this.activity = activity;
        // The cast requires the activity's Application to be TheApp.
        imageLoader = ((TheApp) activity.getApplication()).getImageLoader();
        pictureOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.placeholder_image_not_found)
                .showImageOnFail(R.drawable.placeholder_image_not_found)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new ImageView is made for every page; views are not recycled between positions.
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageLoader.displayImage(photos.get(position), image, pictureOptions);
        // MATCH_PARENT in both directions, together with FIT_CENTER, shows the whole picture
        // scaled to the page with its aspect ratio kept.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the ImageView that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
