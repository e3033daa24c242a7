/*
 * Robolectric tests of three pages reached from the main menu: the mailing form, contacts and
 * about. Each test gets its page through open, which runs the inherited first start and picks a
 * menu entry by number, then works on the views of that same activity. The page tests ask the
 * WebView's client how it routes mailto, tel and web links.
 */
package ru.lorrolix.apptractor;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import ru.lorrolix.apptractor.ui.aMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTest {
    /**
     * Returns the main activity with the given entry chosen, so findViewById then finds that
     * entry's views.
     */
    private aMain open(int entry) throws Exception {
        aMain main = firstStart();
        choose(main, entry);
        return main;
    }

    @Test
    public void mailingChecksTheAddressPostsItAndShowsTheReply() throws Exception {
        aMain main = open(9);
        EditText email = (EditText) main.findViewById(R.id.et_mailing);
        TextView send = (TextView) main.findViewById(R.id.tv_btn_mailing);
        final TextView status = (TextView) main.findViewById(R.id.tv_mailing_resultstatus);

        // With the field empty the click is rejected before any request, and the bad-format
        // address below is rejected the same way.
        send.performClick();
        assertEquals("Вы не указали адрес вашей почты!", status.getText().toString());
        email.setText("reader@mail");
        send.performClick();
        assertEquals("Вы ввели неверный формат почты!", status.getText().toString());

        email.setText("reader@example.com");
        // A well-formed address shows the sending status at once, and waitFor polls until the
        // server's reply replaces it; the same address sent again gets the error reply instead.
        send.performClick();
        assertEquals("отправка запроса...", status.getText().toString());
        waitFor(() -> status.getText().toString().startsWith("Нам нужно подтвердить"));
        send.performClick();
        waitFor(() -> status.getText().toString().startsWith("Произошла ошибка."));

        // With the servers down the failure comes as a toast, not in the status line; the reset
        // keeps an older toast from matching.
        serversDown();
        ShadowToast.reset();
        send.performClick();
        waitFor(() -> "Не удалось отправить запрос. Попробуйте позже.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The next started activity must be a chooser; the intent the page actually started rides in
     * its EXTRA_INTENT.
     */
    private static Intent chosen(aMain main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void contactsShowTheirPageAndOpenMailAndDialer() throws Exception {
        aMain main = open(10);
        WebView page = (WebView) main.findViewById(R.id.wv_main_contacts_screen);
        ShadowWebView web = shadowOf(page);
        // The HTML is loaded with the assets folder as base URL, so the stylesheet it names is
        // read from assets; the next two lines check that the HTML names it and that the asset
        // exists.
        assertEquals("file:///android_asset/", web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("css\\style4android_contacts.css"));
        assertNotNull(app().getAssets().open("css/style4android_contacts.css"));

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, "mailto:pr@news-site.example"));
        Intent mail = chosen(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:pr@news-site.example"), mail.getData());

        // A tel link starts ACTION_VIEW directly, without a chooser, so it is read straight from
        // the started activities.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, "tel:+70000000000"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:+70000000000"), dial.getData());
    }

    @Test
    public void aboutShowsItsPageOpensMailAndKeepsOtherLinks() throws Exception {
        aMain main = open(11);
        WebView page = (WebView) main.findViewById(R.id.wv_main_about_information);
        ShadowWebView web = shadowOf(page);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("css\\style4android.css"));
        assertNotNull(app().getAssets().open("css/style4android.css"));

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, "mailto:info@news-site.example"));
        assertEquals(Uri.parse("mailto:info@news-site.example"), chosen(main).getData());
        // Returning false leaves the http link to the WebView itself, so no activity is started
        // for it.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(page, "http://news-site.example/"));
    }
}
