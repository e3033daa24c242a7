/*
 * Shows the images of one news item, chosen by the news_id extra, in a full-screen pager with an
 * "N из M" counter and a share action. The URL list is built once in onCreate from the attachment
 * URLs, with the featured image moved to the front. The current_pic extra picks the starting page,
 * and currentPosition follows the pager so sharing uses the visible image. Without the intent
 * extra or a matching news row, the activity shows a toast and finishes.
 */
package ru.lorrolix.apptractor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.data.models.Attachment;
import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.ui.gallery.GalleryAdapter;

public class aFullscreenGallery extends ActionBarActivity {
    private static final String TAG = aFullscreenGallery.class.getSimpleName();

    ViewPager viewPager;
    TextView indicator;
    List<String> photos;
    int currentPosition = 0;
    Intent extra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.a_fullscreengallery);
        indicator = (TextView) findViewById(R.id.tv_gallery_indicator);

        extra = getIntent();
        if (extra != null && extra.hasExtra("news_id")) {
            News news = new Select()
                            .from(News.class)
                            .where("news_id = ?", extra.getIntExtra("news_id", -1))
                            .executeSingle();
            String current_pic = extra.getStringExtra("current_pic");
            Log.d(TAG, "current_pic=" + current_pic);

            ArrayList<String> pics = new ArrayList<>();
            if (news != null) {
                // filling array with images
                for (Attachment i : news.getAttachments()) {
                    // Inserting at index 0 reverses the attachment order: attachments a, b, c give
                    // c, b, a.
                    pics.add(0, i.url);
                }

                // Removing the featured image first keeps it from appearing twice once it is put
                // in front; with c, b, a and featured b the result is b, c, a.
                if (pics.contains(news.featured_image)) {
                    pics.remove(news.featured_image);
                }

                // The featured image is always added, so a found news row always yields at least
                // one entry. The finish branch below is therefore reached only when the news row
                // or the intent extra is missing.
                pics.add(0, news.featured_image);

                photos = pics;

                // define position of current image for viewPager
                if (current_pic != null && current_pic.indexOf("wp-content") != -1) {
                    current_pic = current_pic.substring(current_pic.indexOf("wp-content"));
                    Log.d(TAG, "current_pic=" + current_pic);

                    for (int i = 0; i < photos.size(); i++) {
                        if (photos.get(i).contains(current_pic)) {
                            currentPosition = i;
                            Log.d(TAG, "currentPosition=" + currentPosition);
                            break;
                        }
                    }
                }
                else {
                    currentPosition = 0;
                }

                // Position is 0-based, so the counter adds one: the first of three images shows 1
                // из 3.
                indicator.setText(currentPosition + 1 + " из " + photos.size());
            }
            else {
                Log.d(TAG, "ERROR! Не получили News по полученному id!");
            }
        }
        else {
            Log.d(TAG, "ERROR! Не получили Intent с инфой!");
        }

        if (photos != null && !photos.isEmpty()) {
            viewPager = (ViewPager) findViewById(R.id.vp_gallery);
            viewPager.setAdapter(new GalleryAdapter(photos, this));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Kept in step with the pager so that shareImage sends the image on screen.
                    currentPosition = position;
                    indicator.setText(position + 1 + " из " + photos.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The pager already starts at page 0, so only a later page needs setting.
            if (currentPosition > 0) {
                viewPager.setCurrentItem(currentPosition);
            }

            configureToolbar();
        }
        else {
            Toast toast = Toast
                .makeText(
                    getApplicationContext(),
                    "Для данной новости галлерея недоступна.",
                    Toast.LENGTH_SHORT);
            toast.show();

            // закрываем активити, если фото для показа нет
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    protected void configureToolbar() {
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.tb_gallery_toolbar);
        setSupportActionBar(mainToolbar);
        mainToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // An empty title leaves only the back icon and the share menu on the toolbar.
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.m_gallery, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The toolbar navigation icon acts like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_share:
                shareImage();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void shareImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The picture's URL string itself goes into the stream extra, and it is always typed as
        // PNG.
        Uri uri = Uri.parse(photos.get(currentPosition));
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
    }
}
