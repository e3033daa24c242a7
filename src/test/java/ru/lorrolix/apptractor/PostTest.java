/*
 * Robolectric tests of the post page and its fullscreen gallery, both started with a "news_id"
 * extra. The post test follows the page's outgoing intents: a picture tap opens the gallery at
 * that picture, and a tag tap opens that tag's feed. The gallery tests check paging, the picture
 * each page shows and what the share item sends, and that a post the database does not hold closes
 * the gallery.
 */
package ru.lorrolix.apptractor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.lorrolix.apptractor.ui.aCustomTag;
import ru.lorrolix.apptractor.ui.aFullscreenGallery;
import ru.lorrolix.apptractor.ui.aPostDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostTest extends AppTest {
    /**
     * The post page treats a load of such a URL as a tap on that picture, and the gallery gets the
     * same string as "current_pic".
     */
    private String picture(String name) {
        return servers.origin + "/wp-content/uploads/2015/06/" + name + ".png";
    }

    @Test
    public void postPageShowsThePostAndOpensGalleryAndTagFeed() throws Exception {
        firstStart();
        aPostDetail page = Robolectric.buildActivity(aPostDetail.class,
                new Intent().putExtra("news_id", 1071)).setup().get();
        assertEquals("Новость 71: носимые устройства",
                ((TextView) page.findViewById(R.id.tv_postdetail_title)).getText().toString());
        WebView content = (WebView) page.findViewById(R.id.wv_postdetail_content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("подробности в материале №71"));

        // A tap on the second picture of the post.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, picture("photo-2")));
        // The tap becomes a gallery intent carrying the post id and the tapped URL, so the gallery
        // can open on that picture.
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(aFullscreenGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1071, gallery.getIntExtra("news_id", -1));
        assertEquals(picture("photo-2"), gallery.getStringExtra("current_pic"));

        LinearLayout tags = (LinearLayout) page.findViewById(R.id.ll_postdetail_tags);
        assertEquals(1, tags.getChildCount());
        assertEquals("#Интернет вещей", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        Intent feed = shadowOf(page).getNextStartedActivity();
        assertEquals(aCustomTag.class.getName(), feed.getComponent().getClassName());
        // 311 is the id StartTest finds stored for the section with this tag's name.
        assertEquals(311, feed.getIntExtra("tag_id", -1));
    }

    /**
     * Reads one pixel of the shown bitmap; any other drawable, such as one whose picture is not
     * loaded yet, gives 0, so the waitFor below keeps polling.
     */
    private static int pixel(ImageView image) {
        Drawable drawable = image.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(10, 10) : 0;
    }

    /**
     * Native graphics mode gives the loaded bitmaps real pixels for pixel to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPagesThroughThePicturesAndSharesTheShownOne() throws Exception {
        firstStart();
        aFullscreenGallery gallery = Robolectric.buildActivity(aFullscreenGallery.class, new Intent()
                .putExtra("news_id", 1071).putExtra("current_pic", picture("photo-3"))).setup().get();
        TextView indicator = (TextView) gallery.findViewById(R.id.tv_gallery_indicator);
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.vp_gallery);
        // The featured picture first, then the attachments: photo-3 is the second of three.
        assertEquals("2 из 3", indicator.getText().toString());
        assertEquals(3, pager.getAdapter().getCount());
        // Each page shows its picture through the image loader.
        final Set<Integer> pictures = new HashSet<>(Arrays.asList(
                Color.parseColor("#4db6ac"), Color.parseColor("#aed581"), Color.parseColor("#f06292")));
        // A ViewPager keeps the pages beside the current one as children, so with the middle page
        // shown all three pictures should be present; comparing sets ignores the order of the
        // children.
        waitFor(() -> {
            Set<Integer> shown = new HashSet<>();
            for (int i = 0; i < pager.getChildCount(); i++) {
                shown.add(pixel((ImageView) pager.getChildAt(i)));
            }
            return shown.equals(pictures);
        });

        // The third page is photo-2, since photo-3 is the second; share sends the shown page's URL
        // as EXTRA_STREAM through a chooser.
        pager.setCurrentItem(2);
        assertEquals("3 из 3", indicator.getText().toString());
        shadowOf(gallery).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(picture("photo-2")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void galleryOfAnUnknownPostCloses() {
        // No first start runs here, so post 5 has no stored data; the gallery finishes during
        // setup and explains with a toast.
        aFullscreenGallery gallery = Robolectric.buildActivity(aFullscreenGallery.class,
                new Intent().putExtra("news_id", 5)).setup().get();
        assertTrue(gallery.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("Для данной новости галлерея недоступна.", ShadowToast.getTextOfLatestToast());
    }
}
