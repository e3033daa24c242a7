/*
 * Fragment for the About menu entry. It renders a fixed Russian HTML description in a WebView,
 * styled by a stylesheet from the app assets. mailto links open the system mail chooser, and all
 * other links are left to the WebView to load.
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

public class fAbout extends BaseFragment {
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type is inherited from BaseFragment and set before any view exists; it marks this
        // fragment as the About menu item.
        type = MenuItem.Type.About;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.f_main_about, container, false);
        String text1 =
                "<div class=\"android_information\">" +
                        "<p>" +
                        "AppTractor пишет о мобильных технологиях," +
                        " мобильном рынке, людях, инструментах, помогающих вести бизнес." +
                        "<p>" +
                        "Команда AppTractor делает" +
                        "<ul>" +
                        "<li>Сайт <a href='http://news-site.example/'>news-site.example</a> о мобильной разработке" +
                        "</li>" +
                        "<li>Сайт <a href='http://marketing-site.example/'>marketing-site.example</a> о мобильном маркетинге " +
                        "</li>" +
                        "<li><a href='http://news-site.example/about#spec/'>Специальные проекты</a> для Ваших сервисов и приложений" +
                        "</li>" +
                        "<li>Контент для проектов <a href='http://partner-site.example/'>Partner</a>" +
                        "</li>" +
                        "<li><a href='mailto:pr@news-site.example'>PR</a>" +
                        "</li>" +
                        "<li><a href='http://news-site.example/organizatsiya-it-meropriyatiy'>Мероприятия</a>" +
                        "</li>" +
                        "<li><a href='mailto:info@news-site.example'>Консалтинг</a> для мобильных приложений" +
                        "</li>" +
                        "<li><a href='mailto:info@news-site.example'>Исследования</a> рынка</a>" +
                        "</li>" +
                        "</ul>" +
                        "<p>" +
                        "</div>";
        // The stylesheet path is relative, so it resolves against the asset base URL passed to
        // loadDataWithBaseURL below.
        String html_string = "<html><head><LINK href=\"css\\style4android.css\" type=\"text/css\" rel=\"stylesheet\"/></head><body style=\"background:#fafafa\">" + text1 + "</body></html>";
        WebView wv_about_info = (WebView) rootView.findViewById(R.id.wv_main_about_information);
        wv_about_info.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A mailto link becomes an ACTION_SENDTO intent shown through a chooser; returning
                // true stops the WebView from trying to load it.
                if (url.startsWith("mailto:")) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setType("text/plain");
                    emailIntent.setData(Uri.parse(url));
                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    return true;
                }
                // Returning false lets the WebView open http links inside itself.
                return false;
            }
        });
        wv_about_info.loadDataWithBaseURL("file:///android_asset/", html_string, "text/html", "utf-8", null);
        return rootView;
    }
}
