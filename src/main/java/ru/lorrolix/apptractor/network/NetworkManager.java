/*
 * Loads posts, podcasts and a mailing signup over HTTP and stores what it gets in the local
 * ActiveAndroid database. Results are not returned to the caller but announced as EventBus events.
 * Each post loader adds a query to the posts base URL and parses the JSON body with Gson. In one
 * transaction it then saves each post whose remote id is not stored yet, together with that post's
 * tags, post-tag links and attachments. Paging cursors are post dates: the main feed's cursor is
 * kept through SPManager and each tag's in Tag.last_download_date, and callers pass such dates
 * back as the after or before bound.
 */
package ru.lorrolix.apptractor.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import ru.lorrolix.apptractor.TheApp;
import ru.lorrolix.apptractor.data.SPManager;
import ru.lorrolix.apptractor.data.gson.gsonAttachment;
import ru.lorrolix.apptractor.data.gson.gsonNews;
import ru.lorrolix.apptractor.data.gson.gsonNewsArray;
import ru.lorrolix.apptractor.data.gson.gsonPodcast;
import ru.lorrolix.apptractor.data.gson.gsonPodcastsArray;
import ru.lorrolix.apptractor.data.gson.gsonTag;
import ru.lorrolix.apptractor.data.models.Attachment;
import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.data.models.NewsInTag;
import ru.lorrolix.apptractor.data.models.Podcast;
import ru.lorrolix.apptractor.data.models.Tag;
import ru.lorrolix.apptractor.events.eLoadLastNews;
import ru.lorrolix.apptractor.events.eLoadLastNewsByTag;
import ru.lorrolix.apptractor.events.eLoadNewsAfterDate;
import ru.lorrolix.apptractor.events.eLoadNewsBeforeDate;
import ru.lorrolix.apptractor.events.eLoadNewsByTagAfterDate;
import ru.lorrolix.apptractor.events.eLoadNewsByTagBeforeDate;
import ru.lorrolix.apptractor.events.eMailingComplete;
import ru.lorrolix.apptractor.events.ePodcastsComplete;

/**
 * One AsyncHttpClient and one Gson are built once and reused by every request method. Each public
 * method only starts a request and returns at once. Its work continues in the handler's onSuccess
 * or onFailure, and each branch handled there ends by posting a success or failure event of that
 * method's type.
 */
public class NetworkManager {
    private static final String TAG = NetworkManager.class.getSimpleName();

    /**
     * Passed as the Context of every request, and also used for SPManager writes and the toast
     * shown when a tag has no older posts.
     */
    private TheApp application;
    private AsyncHttpClient client;
    private Gson gson;
    /**
     * Root for every post request: the loaders append "posts/" and a query string, so this value
     * has to end with a slash.
     */
    private String BASE_URL = "https://public-api.wordpress.com/rest/v1.1/sites/newsportal.example/"; //for wordpress.com
    /**
     * Target of the form POST in mailing(); only an EMAIL field is sent.
     */
    private String MAILING_URL = "https://newsportal.us3.list-manage.example/subscribe/post?u=YOUR_MAILCHIMP_USER_ID&id=YOUR_MAILCHIMP_LIST_ID";
    /**
     * Requested as it stands, with its query already inside: one call of up to 1000 results from
     * offset 0, and no further pages are asked for.
     */
    private String PODCASTS_URL = "https://api.podster.fm/v1/podcasts/search?format=json&query=newsportal&limit=1000&offset=0";

    /**
     * The client is built before the URL fields are replaced from system properties. A property
     * therefore takes effect only if it is set before this constructor runs; later changes are not
     * seen by an existing instance.
     */
    public NetworkManager(TheApp application) {
        this.application = application;
        client = new AsyncHttpClient() {
            // Each request gets a context of its own, over the client's shared one: requests that
            // run at once otherwise read each other's connection from the shared context, and one
            // whose connection was just released fails.
            @Override
            protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                String contentType, ResponseHandlerInterface responseHandler, Context context) {
                // A BasicHttpContext made with a parent looks up any attribute it does not hold in
                // that parent. Shared settings stay visible this way, while each request's own
                // attributes are written only to the child.
                return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
            }
        };
        // Thirty seconds, in milliseconds, for every request made through this client.
        client.setTimeout(30000);
        client.setURLEncodingEnabled(true);
        // Plain Gson with no custom adapters, so the gson* classes' field names must match the
        // JSON keys for their fields to be filled.
        gson = new Gson();
        // Settings: each server's address can be set as a system property; the written one stays
        // the default.
        BASE_URL = System.getProperty("apptractor.posts_url", BASE_URL);
        MAILING_URL = System.getProperty("apptractor.mailing_url", MAILING_URL);
        PODCASTS_URL = System.getProperty("apptractor.podcasts_url", PODCASTS_URL);
    }

    /**
     * Fetches the newest number posts with no date bound. For number = 20 the URL is BASE_URL +
     * "posts/?number=20". Because number is always appended, params is never just "?" and the
     * empty-query branch is never taken here.
     */
    public void loadLastNews(int number) {
        String request = "posts/";
        String params = "?";
        params += "number=" + number;
        String final_request = BASE_URL + request + (params.equals("?") ? "" : params);
        client.get(application, final_request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8 before parsing. Gson returns null for an empty
                    // body, and that case leads to the failure event below.
                    gsonNewsArray newsArray = gson.fromJson(new String(responseBody, "UTF-8"), gsonNewsArray.class);
                    String lastDate = "";
                    if (newsArray != null) {
                        // All inserts for the page share one transaction, so they are committed as
                        // one write instead of one write per row.
                        ActiveAndroid.beginTransaction();
                        for (gsonNews i : newsArray.posts) {
                            // Posts are matched on their remote id (news_id). A post that is
                            // already stored is left unchanged, and its tags and attachments are
                            // not looked at again.
                            News news = new Select().from(News.class).where("news_id = ?", i.id).executeSingle();
                            if (news == null) {
                                news = new News(i);
                                news.save();
                                // The tags map is keyed by name; only the values are used. Each
                                // tag is looked up by its remote id and created when it is
                                // missing, so a tag shared by many posts gets a single row.
                                for (Map.Entry<String, gsonTag> j : i.tags.entrySet()) {
                                    Tag tag = new Select().from(Tag.class).where("tag_id = ?", j.getValue().id).executeSingle();
                                    if (tag == null) {
                                        tag = new Tag(j.getValue());
                                        tag.save();
                                    }
                                    // getId() is the local row id, which exists only after save();
                                    // that is why news and tag are saved first. Checking both
                                    // columns before inserting keeps a post-tag pair from being
                                    // linked twice.
                                    NewsInTag nit = new Select().from(NewsInTag.class).where("tag = ?", tag.getId()).where("news = ?", news.getId()).executeSingle();
                                    if (nit == null) {
                                        nit = new NewsInTag(news, tag);
                                        nit.save();
                                    }
                                }
                                for (Map.Entry<String, gsonAttachment> j : i.attachments.entrySet()) {
                                    Attachment attachment = new Select().from(Attachment.class).where("attachment_id = ?", j.getValue().id).executeSingle();
                                    if (attachment == null) {
                                        attachment = new Attachment(j.getValue());
                                        // The owner is set before save(), so the stored attachment
                                        // row refers to the post row saved just above.
                                        attachment.news = news;
                                        attachment.save();
                                    }
                                }
                            }
                            // Taken from every post, whether new or already stored, so lastDate
                            // ends as the date of the last post in the order the server returned
                            // them. For posts dated 10:00, 09:00 and 08:00 in that order, the
                            // cursor becomes 08:00.
                            lastDate = news.date;
                        }
                        // Without setTransactionSuccessful, endTransaction would roll back every
                        // insert made since beginTransaction.
                        ActiveAndroid.setTransactionSuccessful();
                        ActiveAndroid.endTransaction();
                        // Written after the commit as the main feed's cursor. Unlike
                        // loadNewsBeforeDate, it is written even when the page is empty, in which
                        // case lastDate still holds its initial value.
                        SPManager.setLastMainDownloadDate(application, lastDate);

                        // The event carries no list, so subscribers read the posts back from the
                        // database.
                        EventBus.getDefault().post(new eLoadLastNews(true));
                    } else {
                        Log.d(TAG, "List of news is null!");
                        EventBus.getDefault().post(new eLoadLastNews(false));
                    }
                } catch (UnsupportedEncodingException e) {
                    encodingError("loadLastNews", e);
                    EventBus.getDefault().post(new eLoadLastNews(false));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Logs the failure only; the event on the next line is what tells subscribers.
                requestError("loadLastNews", statusCode, headers, responseBody, error);
                EventBus.getDefault().post(new eLoadLastNews(false));
            }
        });
    }

    /**
     * Fetches up to number posts newer than date. URLEncoder escapes the date for the query:
     * "2015-01-02T10:00:00+03:00" becomes "2015-01-02T10%3A00%3A00%2B03%3A00", so the plus sign is
     * not read as a space.
     */
    public void loadNewsAfterDate(int number, String date) {
        String request = "posts/";
        String params = "?";
        params += "number=" + number;
        try {
            params += "&after=" + URLEncoder.encode(date, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String final_request = BASE_URL + request + (params.equals("?") ? "" : params);
        // The full request URL is logged so the date bound actually sent can be checked.
        Log.d(TAG, "request: "+final_request);
        client.get(application, final_request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    gsonNewsArray newsArray = gson.fromJson(new String(responseBody, "UTF-8"), gsonNewsArray.class);
                    // Unlike loadLastNews, a body that parses but has no posts array also counts
                    // as a failure here.
                    if (newsArray != null && newsArray.posts != null) {
                        ArrayList<News> updateList = new ArrayList<>();
                        ActiveAndroid.beginTransaction();
                        for (gsonNews i : newsArray.posts) {
                            News news = new Select().from(News.class).where("news_id = ?", i.id).executeSingle();
                            if (news == null) {
                                news = new News(i);
                                news.save();
                                // Only newly stored posts go into the list. Each is inserted at
                                // the front, so the list is in reverse of the server's order: new
                                // posts A, B, C come out as [C, B, A].
                                updateList.add(0, news);

                                for (Map.Entry<String, gsonTag> j : i.tags.entrySet()) {
                                    Tag tag = new Select().from(Tag.class).where("tag_id = ?", j.getValue().id).executeSingle();
                                    if (tag == null) {
                                        tag = new Tag(j.getValue());
                                        tag.save();
                                    }
                                    NewsInTag nit = new Select().from(NewsInTag.class).where("tag = ?", tag.getId()).where("news = ?", news.getId()).executeSingle();
                                    if (nit == null) {
                                        new NewsInTag(news, tag).save();
                                    }
                                }
                                for (Map.Entry<String, gsonAttachment> j : i.attachments.entrySet()) {
                                    Attachment attachment = new Select().from(Attachment.class).where("attachment_id = ?", j.getValue().id).executeSingle();
                                    if (attachment == null) {
                                        attachment = new Attachment(j.getValue());
                                        attachment.news = news;
                                        attachment.save();
                                    }
                                }
                            }
                        }
                        ActiveAndroid.setTransactionSuccessful();
                        ActiveAndroid.endTransaction();
                        // No cursor is written here; subscribers get the new posts directly in the
                        // event.
                        EventBus.getDefault().post(new eLoadNewsAfterDate(true, updateList));
                    } else {
                        Log.d(TAG, "List of news is null!");
                        EventBus.getDefault().post(new eLoadNewsAfterDate(false));
                    }
                } catch (UnsupportedEncodingException e) {
                    encodingError("loadNewsAfterDate", e);
                    EventBus.getDefault().post(new eLoadNewsAfterDate(false));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                requestError("loadNewsAfterDate", statusCode, headers, responseBody, error);
                EventBus.getDefault().post(new eLoadNewsAfterDate(false));
            }
        });
    }

    /**
     * Fetches up to number posts older than date, the next page back in the main feed. The date is
     * escaped the same way as in loadNewsAfterDate, and a null date drops the bound.
     */
    public void loadNewsBeforeDate(int number, String date) {
        String request = "posts/";
        String params = "?";
        params += "number=" + number;
        try {
            params += "&before=" + URLEncoder.encode(date, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String final_request = BASE_URL + request + (params.equals("?") ? "" : params);
        client.get(application, final_request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    gsonNewsArray newsArray = gson.fromJson(new String(responseBody, "UTF-8"), gsonNewsArray.class);
                    String lastDate = "";
                    if (newsArray != null) {
                        // Counts only newly stored posts, and is used only for the log message
                        // after the commit.
                        int update_count = 0;
                        ArrayList<News> updateList = new ArrayList<>();
                        ActiveAndroid.beginTransaction();
                        for (gsonNews i : newsArray.posts) {
                            Log.d(TAG, "news: " + i.title + ",\n\t\t attachments: " + i.attachments.size());
                            News news = new Select().from(News.class).where("news_id = ?", i.id).executeSingle();
                            if (news == null) {
                                news = new News(i);
                                news.save();
                                update_count++;
                                for (Map.Entry<String, gsonTag> j : i.tags.entrySet()) {
                                    Tag tag = new Select().from(Tag.class).where("tag_id = ?", j.getValue().id).executeSingle();
                                    if (tag == null) {
                                        tag = new Tag(j.getValue());
                                        tag.save();
                                    }
                                    NewsInTag nit = new Select().from(NewsInTag.class).where("tag = ?", tag.getId()).where("news = ?", news.getId()).executeSingle();
                                    if (nit == null) {
                                        nit = new NewsInTag(news, tag);
                                        nit.save();
                                    }
                                }
                                for (Map.Entry<String, gsonAttachment> j : i.attachments.entrySet()) {
                                    Attachment attachment = new Select().from(Attachment.class).where("attachment_id = ?", j.getValue().id).executeSingle();
                                    if (attachment == null) {
                                        attachment = new Attachment(j.getValue());
                                        attachment.news = news;
                                        attachment.save();
                                    }
                                }
                            }
                            // Every post on the page goes into the list, new or already stored, in
                            // the server's order. This differs from the after-date loaders, which
                            // return only new posts in reverse.
                            updateList.add(news);
                            lastDate = news.date;
                        }
                        ActiveAndroid.setTransactionSuccessful();
                        ActiveAndroid.endTransaction();
                        // An empty page, at the end of the feed, keeps the cursor it had.
                        if (!lastDate.equals("")) {
                            SPManager.setLastMainDownloadDate(application, lastDate);
                        }

                        // The two messages log either how many new posts were saved or that every
                        // loaded post was already stored.
                        if (update_count != 0) {
                            Log.d(TAG, "Новые посты загружены в базу: " + update_count);
                        } else {
                            Log.d(TAG, "Все загруженные новости уже были в базе!");
                        }
                        // Success is posted even when every post was already stored; the list
                        // still holds the whole page.
                        EventBus.getDefault().post(new eLoadNewsBeforeDate(true, updateList));
                    } else {
                        Log.d(TAG, "List of news is null!");
                        EventBus.getDefault().post(new eLoadNewsBeforeDate(false));
                    }
                } catch (UnsupportedEncodingException e) {
                    encodingError("loadNewsBeforeDate", e);
                    EventBus.getDefault().post(new eLoadNewsBeforeDate(false));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                requestError("loadNewsBeforeDate", statusCode, headers, responseBody, error);
                EventBus.getDefault().post(new eLoadNewsBeforeDate(false));
            }
        });
    }

    /**
     * Fetches the newest number posts for one tag slug. The slug is appended to the query as
     * given, and it is also used below to find the local Tag row.
     */
    public void loadNewsByTag(int number, final String tag) {
        String request = "posts/";
        String params = "?";
        params += "number=" + number + "&tag=" + tag;
        String final_request = BASE_URL + request + (params.equals("?") ? "" : params);
        client.get(application, final_request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    gsonNewsArray newsArray = gson.fromJson(new String(responseBody, "UTF-8"), gsonNewsArray.class);
                    String lastDate = "";
                    // The tag's row is looked up once, before the loop, because after the loop its
                    // download date is updated. A Tag row with this slug is expected to be stored
                    // already.
                    Tag dbTag = new Select().from(Tag.class).where("tag_slug = ?", tag).executeSingle();
                    if (newsArray != null && newsArray.posts != null) {
                        ActiveAndroid.beginTransaction();
                        for (gsonNews i : newsArray.posts) {
                            News news = new Select().from(News.class).where("news_id = ?", i.id).executeSingle();
                            if (news == null) {
                                news = new News(i);
                                news.save();
                                for (Map.Entry<String, gsonTag> j : i.tags.entrySet()) {
                                    // Inside this loop the name tag means a Tag row and hides the
                                    // captured slug string. After the loop it means the slug
                                    // again, so the event below receives the string.
                                    Tag tag = new Select().from(Tag.class).where("tag_id = ?", j.getValue().id).executeSingle();
                                    if (tag == null) {
                                        tag = new Tag(j.getValue());
                                        tag.save();
                                    }
                                    NewsInTag nit = new Select().from(NewsInTag.class).where("tag = ?", tag.getId()).where("news = ?", news.getId()).executeSingle();
                                    if (nit == null) {
                                        nit = new NewsInTag(news, tag);
                                        nit.save();
                                    }
                                }
                                for (Map.Entry<String, gsonAttachment> j : i.attachments.entrySet()) {
                                    Attachment attachment = new Select().from(Attachment.class).where("attachment_id = ?", j.getValue().id).executeSingle();
                                    if (attachment == null) {
                                        attachment = new Attachment(j.getValue());
                                        attachment.news = news;
                                        attachment.save();
                                    }
                                }
                            }
                            lastDate = news.date;
                        }
                        // The per-tag cursor is saved inside the same transaction as the posts, so
                        // both are committed together or not at all.
                        dbTag.last_download_date = lastDate;
                        dbTag.save();
                        ActiveAndroid.setTransactionSuccessful();
                        ActiveAndroid.endTransaction();

                        // Carries both the slug and the updated Tag row, so subscribers can read
                        // the new last_download_date without running a query.
                        EventBus.getDefault().post(new eLoadLastNewsByTag(true, tag, dbTag));
                    } else {
                        Log.d(TAG, "List of news is null!");
                        EventBus.getDefault().post(new eLoadLastNewsByTag(false));
                    }
                } catch (UnsupportedEncodingException e) {
                    encodingError("loadNewsByTag", e);
                    EventBus.getDefault().post(new eLoadLastNewsByTag(false));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                requestError("loadNewsByTag", statusCode, headers, responseBody, error);
                EventBus.getDefault().post(new eLoadLastNewsByTag(false));
            }
        });
    }

    /**
     * Fetches up to number posts for one tag that are newer than date. The date is escaped, while
     * the tag is appended as given.
     */
    public void loadNewsByTagAfterDate(int number, final String tag, String date) {
        String request = "posts/";
        String params = "?";
        params += "number=" + number + "&tag=" + tag;
        try {
            params += "&after=" + URLEncoder.encode(date, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String final_request = BASE_URL + request + (params.equals("?") ? "" : params);
        // The full request URL is logged for checking.
        Log.d(TAG, "request="+final_request);
        client.get(application, final_request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    gsonNewsArray newsArray = gson.fromJson(new String(responseBody, "UTF-8"), gsonNewsArray.class);
                    if (newsArray != null && newsArray.posts != null) {
                        int update_count = 0;
                        ArrayList<News> updateList = new ArrayList<>();
                        ActiveAndroid.beginTransaction();
                        for (gsonNews i : newsArray.posts) {
                            News news = new Select().from(News.class).where("news_id = ?", i.id).executeSingle();
                            if (news == null) {
                                news = new News(i);
                                news.save();
                                update_count++;
                                // As in loadNewsAfterDate, only new posts are listed, each put at
                                // the front, so the list is in reverse of the server's order.
                                updateList.add(0, news);

                                for (Map.Entry<String, gsonTag> j : i.tags.entrySet()) {
                                    Tag tag = new Select().from(Tag.class).where("tag_id = ?", j.getValue().id).executeSingle();
                                    if (tag == null) {
                                        tag = new Tag(j.getValue());
                                        tag.save();
                                    }
                                    NewsInTag nit = new Select().from(NewsInTag.class).where("tag = ?", tag.getId()).where("news = ?", news.getId()).executeSingle();
                                    if (nit == null) {
                                        new NewsInTag(news, tag).save();
                                    }
                                }
                                for (Map.Entry<String, gsonAttachment> j : i.attachments.entrySet()) {
                                    Attachment attachment = new Select().from(Attachment.class).where("attachment_id = ?", j.getValue().id).executeSingle();
                                    if (attachment == null) {
                                        attachment = new Attachment(j.getValue());
                                        attachment.news = news;
                                        attachment.save();
                                    }
                                }
                            }
                        }
                        ActiveAndroid.setTransactionSuccessful();
                        ActiveAndroid.endTransaction();

                        // The two messages log either how many new posts were saved or that all
                        // were already stored.
                        if (update_count != 0) {
                            Log.d(TAG, "Новые посты загружены в базу: " + update_count);
                        } else {
                            Log.d(TAG, "Все загруженные новости уже были в базе!");
                        }
                        // No cursor is written; the list alone tells subscribers what was added
                        // for this tag.
                        EventBus.getDefault().post(new eLoadNewsByTagAfterDate(true, tag, updateList));
                    } else {
                        Log.d(TAG, "List of news is null!");
                        // Failure events still carry the slug, so a subscriber can tell which
                        // tag's load failed; the list is null.
                        EventBus.getDefault().post(new eLoadNewsByTagAfterDate(false, tag, null));
                    }
                } catch (UnsupportedEncodingException e) {
                    encodingError("loadNewsByTagAfterDate", e);
                    EventBus.getDefault().post(new eLoadNewsByTagAfterDate(false, tag, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                requestError("loadNewsByTagAfterDate", statusCode, headers, responseBody, error);
                EventBus.getDefault().post(new eLoadNewsByTagAfterDate(false, tag, null));
            }
        });
    }

    /**
     * Fetches up to number older posts for one tag. Here both the tag and the date are escaped, so
     * "a b" is sent as "a+b". Both encodes share one try: if the tag is null, neither the tag nor
     * the date is added.
     */
    public void loadNewsByTagBeforeDate(int number, final String tag, String date) {
        String request = "posts/";
        String params = "?";
        params += "number=" + number;
        try {
            params += "&tag=" + URLEncoder.encode(tag, "UTF-8");
            params += "&before=" + URLEncoder.encode(date, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String final_request = BASE_URL + request + (params.equals("?") ? "" : params);
        client.get(application, final_request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    gsonNewsArray newsArray = gson.fromJson(new String(responseBody, "UTF-8"), gsonNewsArray.class);
                    String lastDate = "";
                    // Looked up by slug before the page is processed, because its
                    // last_download_date becomes the tag's next cursor.
                    Tag dbTag = new Select().from(Tag.class).where("tag_slug = ?", tag).executeSingle();
                    if (newsArray != null) {
                        // An empty page means there are no older posts for this tag. A short toast
                        // is shown and a success event with an empty list is posted, and the tag's
                        // download date is left as it was.
                        if (newsArray.posts.size() != 0) {
                            int update_count = 0;
                            ArrayList<News> updateList = new ArrayList<>();
                            ActiveAndroid.beginTransaction();
                            for (gsonNews i : newsArray.posts) {
                                News news = new Select().from(News.class).where("news_id = ?", i.id).executeSingle();
                                if (news == null) {
                                    news = new News(i);
                                    news.save();
                                    update_count++;
                                    for (Map.Entry<String, gsonTag> j : i.tags.entrySet()) {
                                        Tag tag = new Select().from(Tag.class).where("tag_id = ?", j.getValue().id).executeSingle();
                                        if (tag == null) {
                                            tag = new Tag(j.getValue());
                                            tag.save();
                                        }
                                        NewsInTag nit = new Select().from(NewsInTag.class).where("tag = ?", tag.getId()).where("news = ?", news.getId()).executeSingle();
                                        if (nit == null) {
                                            nit = new NewsInTag(news, tag);
                                            nit.save();
                                        }
                                    }
                                    for (Map.Entry<String, gsonAttachment> j : i.attachments.entrySet()) {
                                        Attachment attachment = new Select().from(Attachment.class).where("attachment_id = ?", j.getValue().id).executeSingle();
                                        if (attachment == null) {
                                            attachment = new Attachment(j.getValue());
                                            attachment.news = news;
                                            attachment.save();
                                        }
                                    }
                                }
                                // Every post on the page goes into the list, new or already
                                // stored, in the server's order, as in loadNewsBeforeDate.
                                updateList.add(news);
                                lastDate = news.date;
                            }
                            // The cursor moves to the last post's date and is committed with the
                            // posts.
                            dbTag.last_download_date = lastDate;
                            dbTag.save();
                            ActiveAndroid.setTransactionSuccessful();
                            ActiveAndroid.endTransaction();

                            if (update_count != 0) {
                                Log.d(TAG, "Новые посты загружены в базу: " + update_count);
                            } else {
                                Log.d(TAG, "Все загруженные новости уже были в базе!");
                            }
                            EventBus.getDefault().post(new eLoadNewsByTagBeforeDate(true, tag, updateList));
                        }
                        else {
                            Toast.makeText(application, "больше нет..", Toast.LENGTH_SHORT).show();
                            // Success is posted with an empty list, while the failure paths send
                            // null. Subscribers can tell "no more posts" apart from an error this
                            // way.
                            EventBus.getDefault().post(new eLoadNewsByTagBeforeDate(true, tag, new ArrayList<News>()));
                        }
                    } else {
                        Log.d(TAG, "List of news is null!");
                        EventBus.getDefault().post(new eLoadNewsByTagBeforeDate(false, tag, null));
                    }
                } catch (UnsupportedEncodingException e) {
                    encodingError("loadNewsByTagBeforeDate", e);
                    EventBus.getDefault().post(new eLoadNewsByTagBeforeDate(false, tag, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                requestError("loadNewsByTagBeforeDate", statusCode, headers, responseBody, error);
                EventBus.getDefault().post(new eLoadNewsByTagBeforeDate(false, tag, null));
            }
        });
    }

    /**
     * Posts the address as a form field, so the body is EMAIL=<address> with the address escaped.
     */
    public void mailing(final String email) {
        RequestParams params = new RequestParams("EMAIL", email);
        client.post(application, MAILING_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 counts as success here; any other status that reaches onSuccess
                // produces a failure event.
                if (statusCode == 200) {
                    try {
                        String response = new String(responseBody, "UTF-8");
                        // The response text is passed on as it was received, and subscribers are
                        // left to interpret it.
                        EventBus.getDefault().post(new eMailingComplete(true, response));
                    } catch (UnsupportedEncodingException e) {
                        // An empty request name is logged for this call.
                        encodingError("", e);
                        EventBus.getDefault().post(new eMailingComplete(false));
                    }
                } else {
                    EventBus.getDefault().post(new eMailingComplete(false));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                requestError("mailing", statusCode, headers, responseBody, error);
                EventBus.getDefault().post(new eMailingComplete(false));
            }
        });
    }

    /**
     * Fetches the podcast list once and stores the podcasts not seen before.
     */
    public void podcasts() {
        client.get(application, PODCASTS_URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Any exception from here on is caught below, including one caused by a body
                    // that parses to null, and it becomes a failure event.
                    gsonPodcastsArray array = gson.fromJson(new String(responseBody, "UTF-8"), gsonPodcastsArray.class);
                    for (gsonPodcast i : array.podcasts) {
                        // Matched on the remote podcast_id: podcasts already stored are not
                        // updated. Unlike the post loaders, no transaction is opened, so each new
                        // podcast is written on its own.
                        Podcast podcast = new Select().from(Podcast.class).where("podcast_id = ?", i.id).executeSingle();
                        if (podcast == null) {
                            podcast = new Podcast(i);
                            podcast.save();
                        }
                    }
                    EventBus.getDefault().post(new ePodcastsComplete(true));
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new ePodcastsComplete(false));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                requestError("podcasts", statusCode, headers, responseBody, error);
                EventBus.getDefault().post(new ePodcastsComplete(false));
            }
        });
    }

    /**
     * Logs only the request name and status code; each caller posts its own failure event after
     * this returns.
     */
    private void requestError(String request, int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.d(TAG, "ERROR! requestError(): request=" + request + ", statusCode=" + statusCode);
    }

    /**
     * Logs the request name and the exception message, then prints the stack trace; each caller
     * posts its own failure event.
     */
    private void encodingError(String request, UnsupportedEncodingException e) {
        Log.d(TAG, "ERROR! encodingError(): request=" + request+"message="+e.getMessage());
        e.printStackTrace();
    }
}
