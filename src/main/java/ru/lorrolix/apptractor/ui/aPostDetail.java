/*
 * Shows one stored post, found in the local database by the intent's "news_id" extra, with its
 * title, featured picture, HTML body and a row of tag links. If no row matches, a toast appears
 * and the activity finishes before any view is filled. The featured picture and any image link
 * inside the body both go through openGallery, which hands the fullscreen gallery the post's id
 * and the tapped picture. Each tag becomes a clickable TextView that opens aCustomTag with that
 * tag's id. The toolbar's Up button acts as Back.
 */
package ru.lorrolix.apptractor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.data.models.NewsInTag;
import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.data.models.Tag;
import ru.lorrolix.apptractor.util.BaseActivity;

/**
 * Post page for the stored post with the intent's "news_id". A tap on a picture opens the gallery
 * at that picture; a tap on a tag opens that tag's feed.
 */
public class aPostDetail extends BaseActivity {
    public static final String TAG = aPostDetail.class.getSimpleName();

    /**
     * Set once in onCreate and read later by the click listeners and openGallery; these only exist
     * after the null check has passed, so they can assume it is non-null.
     */
    News news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_postdetail);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        initToolbar();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // With the extra missing, the query looks for news_id -1. When nothing matches,
        // executeSingle yields null and the branch below ends the screen.
        news = new Select()
                .from(News.class)
                .where("news_id = ?", getIntent().getIntExtra("news_id", -1))
                .executeSingle();
        if (news == null) {
            Toast.makeText(this, "Не удалось открыть новость.", Toast.LENGTH_SHORT).show();
            finish();
            // finish() does not stop onCreate, so without this return the code below would
            // dereference the null news.
            return;
        }

        TextView title = (TextView) findViewById(R.id.tv_postdetail_title);
        title.setTypeface(app.typeface_OpenSans_Semibold);
        // Html.fromHtml turns entities and inline tags in the stored title into styled text.
        title.setText(Html.fromHtml(news.title));

        ImageView picture = (ImageView) findViewById(R.id.iv_postdetail_pic);
        // The same placeholder covers both loading and failure. IN_SAMPLE_POWER_OF_2 decodes the
        // picture at a power-of-two downsample to keep memory low.
        DisplayImageOptions pictureOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.placeholder_image_not_found)
                .showImageOnFail(R.drawable.placeholder_image_not_found)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        app.getImageLoader().displayImage(news.featured_image, picture, pictureOptions);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery(news.featured_image);
            }
        });

        WebView content = (WebView) findViewById(R.id.wv_postdetail_content);
        content.setWebViewClient(new WebViewClient() {
            // The pattern ignores case and needs at least one character before a .jpg, .jpeg, .png
            // or .gif ending at the very end of the URL, so "a/B.JPG" matches but "a.png?x=1" does
            // not. Returning true stops the WebView from navigating to the picture.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to pictures open the gallery; other links load as usual.
                if (url.matches("(?i).+\\.(jpe?g|png|gif)$")) {
                    openGallery(url);
                    return true;
                }
                return false;
            }
        });
        // The stylesheet link is relative. It only resolves to the assets' css folder because of
        // the base URL passed below, and the post body is inserted as stored, unescaped.
        String html = "<html><head><LINK href=\"css/style4android.css\" type=\"text/css\" rel=\"stylesheet\"/></head><body>"
                + news.content + "</body></html>";
        content.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

        LinearLayout tags = (LinearLayout) findViewById(R.id.ll_postdetail_tags);
        for (NewsInTag i : news.getTags()) {
            // A fresh final local for each iteration lets each listener capture its own tag, so
            // every view opens the tag it shows.
            final Tag tag = i.tag;
            TextView tagView = new TextView(this);
            tagView.setTypeface(app.typeface_OpenSans_Regular);
            tagView.setTextColor(getResources().getColor(R.color.primary));
            // setPadding takes pixels, so the 8-pixel gap varies with screen density.
            tagView.setPadding(0, 8, 0, 8);
            tagView.setText("#" + tag.name);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(aPostDetail.this, aCustomTag.class);
                    intent.putExtra("tag_id", tag.id);
                    startActivity(intent);
                }
            });
            tags.addView(tagView);
        }
    }

    /**
     * Passes the post's id under "news_id" and the tapped URL, whether the featured picture or a
     * body link, under "current_pic".
     */
    void openGallery(String picture) {
        Intent intent = new Intent(this, aFullscreenGallery.class);
        intent.putExtra("news_id", news.id);
        intent.putExtra("current_pic", picture);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives as android.R.id.home. It is treated as Back, so
        // the previous screen resumes instead of a new one starting.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
