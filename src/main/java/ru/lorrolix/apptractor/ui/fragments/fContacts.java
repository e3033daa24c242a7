/*
 * Fragment for the Contacts menu entry that shows fixed contact details as HTML in a WebView.
 * mailto links open a mail chooser and tel links open the dialer, while any other URL loads in the
 * WebView.
 */
package ru.lorrolix.apptractor.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.ui.lists.menu.MenuItem;
import ru.lorrolix.apptractor.util.BaseFragment;

public class fContacts extends BaseFragment {
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the type field inherited from BaseFragment to mark this fragment as the Contacts
        // menu item.
        type = MenuItem.Type.Contacts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_main_contacts, container, false);
        WebView wv_contacts = (WebView) rootView.findViewById(R.id.wv_main_contacts_screen);
        String text1 =
                "<div class=\"android_contacts\">" +
                        "Вопросы редакции, добавления информации: " +
                        "<a href=\"mailto:info@news-site.example\">info@news-site.example</a>" +
                        "<br>" +
                        "<p>" +
                        "        Вопросы сотрудничества, публикации пресс-релизов, PR: " +
                        "<a href=\"mailto:pr@news-site.example\">pr@news-site.example</a>" +
                        "<br>" +
                        "<p>" +
                        "        Реклама: " +
                        "<a href=\"mailto:adv@news-site.example\">adv@news-site.example</a>" +
                        "<br>" +
                        "<p>" +
                        "        Телефон: " +
                        "<a href=\"tel:+70000000000\">+7 (000) 000-00-00</a>" +
                        "</div>";
        // false places the horizontal scrollbar outside the content instead of drawing it over the
        // text.
        wv_contacts.setHorizontalScrollbarOverlay(false);
        wv_contacts.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // res stays false for any other scheme, which lets the WebView load the link
                // itself.
                boolean res = false;
                if (url.startsWith("mailto:")) {
                    res = true;
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setType("text/plain");
                    emailIntent.setData(Uri.parse(url));
                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                } else if (url.startsWith("tel:")) {
                    res = true;
                    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it
                    // does not place the call.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                return res;
            }
        });
        // The relative stylesheet path resolves against the assets base URL, and overflow hidden
        // on body stops the page content from scrolling inside the WebView.
        wv_contacts.loadDataWithBaseURL("file:///android_asset/", "<HTML><HEAD><LINK href=\"css\\style4android_contacts.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body style=\"overflow: hidden;\">" + text1 + "</body></HTML>", "text/html", "utf-8", null);
        return rootView;
    }
}
