/*
 * Shows the news of one tag, chosen by the tag_id extra, as a list that grows at both ends. The
 * first 40 rows come from the local database, newest first. Scrolling near the bottom, and
 * pull-to-refresh on a non-empty list, read the database first and fall back to a request on
 * app.net. Replies come back as EventBus events, filtered by tag id, that prepend newer items or
 * append older ones. adapter.objects is the list both paths edit, and isLoadingOld with the footer
 * spinner marks a pending request for older news.
 */
package ru.lorrolix.apptractor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.data.models.NewsInTag;
import ru.lorrolix.apptractor.data.models.Tag;
import ru.lorrolix.apptractor.events.eLoadNewsByTagAfterDate;
import ru.lorrolix.apptractor.events.eLoadNewsByTagBeforeDate;
import ru.lorrolix.apptractor.ui.lists.tag.TagAdapter;
import ru.lorrolix.apptractor.ui.lists.tag.TagItem;
import ru.lorrolix.apptractor.util.BaseActivity;

public class aCustomTag extends BaseActivity {

    public static final String TAG = aCustomTag.class.getSimpleName();

    /**
     * Becomes -1 when the intent lacks the extra; then no tag is looked up and the list, adapter
     * and listeners are never set up.
     */
    int tag_id = 0;

    // main
    ListView list;
    TagAdapter adapter;

    Tag tag;

    /**
     * True only while a server request for older news is pending. It blocks further bottom-of-list
     * loads until the eLoadNewsByTagBeforeDate reply clears it. Database-only appends run at once
     * and never set it.
     */
    public boolean isLoadingOld = false;
    public View footer;
    public SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_customtag);

        // Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView)mToolbar.findViewById(R.id.toolbar_title);
        initToolbar();
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // get current tag_id
        tag_id = getIntent().getIntExtra("tag_id", -1);

        if (tag_id != -1) {
            tag = new Select().from(Tag.class).where("tag_id = ?", tag_id).executeSingle();
        }
        else {
            Toast toast = Toast.makeText(this, "Не удалось получить тэг!", Toast.LENGTH_SHORT);
            toast.show();
        }

        // With no matching tag row the screen keeps only its toolbar and no listeners are set up,
        // though EventBus registration below still happens.
        if (tag != null) {
            // set Tag name in header
            mTitle.setText(tag.name);

            // Adapter
            adapter = new TagAdapter(this, getFeedListItems());

            // SwipeRefreshLayout
            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_customtag);
            refreshLayout.setColorSchemeColors(
                    Color.parseColor("#176785"),
                    Color.parseColor("#499989")
            );
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshLayout.setRefreshing(true);
                    // Rows are newest first, so item 0 holds the latest date. Newer rows already
                    // in the database are shown without a request, and the server is asked only
                    // when there are none.
                    if (!adapter.objects.isEmpty()) {
                        // Ordered ascending so that prepending one at a time in
                        // onLoadNewsByTagAfterDate leaves the newest row on top.
                        List<News> updList = new Select()
                                .from(News.class)
                                .innerJoin(NewsInTag.class)
                                .on("news.id=NewsInTag.news")
                                .innerJoin(Tag.class)
                                .on("NewsInTag.tag=tag.id")
                                .where("tag_id = ?", tag_id)
                                .where("news_date > ?", adapter.objects.get(0).news.date)
                                .orderBy("news_date ASC").execute();

                        if (updList.size() > 0) {
                            onLoadNewsByTagAfterDate(updList);
                        }
                        else {
                            app.net.loadNewsByTagAfterDate(
                                    20,
                                    ((Tag) new Select().from(Tag.class).where("tag_id = ?", tag_id).executeSingle()).slug,
                                    adapter.objects.get(0).news.date );
                        }
                    }
                    else {
                        // An empty list has no date to compare against, so the first 40 news of
                        // the tag are requested by its slug.
                        app.net.loadNewsByTag(40,
                                ((Tag) new Select().from(Tag.class).where("tag_id = ?", tag_id).executeSingle()).slug);
                    }
                }
            });

            // ListView
            list = (ListView)findViewById(R.id.lv_customtag);

            // add progressBar footer for loading old news via scroll; it holds no item, so it is
            // not selectable and a tap on it opens nothing
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footer = inflater.inflate(R.layout.f_customtag_footer, null, false);
            // Hidden until a server request for older news starts.
            footer.setVisibility(View.GONE);
            list.addFooterView(footer, null, false);

            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(aCustomTag.this, aPostDetail.class);
                    intent.putExtra("news_id", adapter.getItem(position).news.id);
                    startActivity(intent);
                }
            });

            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // Fires once scrolling stops within ten rows of the end, and getCount
                        // includes the footer. Example: 40 items plus the footer give a count of
                        // 41, so a last visible position of 30 or more starts a load.
                        if (list.getLastVisiblePosition() >= list.getCount() - 1 - 10 && !isLoadingOld) {
                            // offset(adapter.getCount()) skips the rows already shown, so this
                            // reads the next 20 older rows of the tag.
                            List<News> dbList = new Select()
                                    .from(News.class)
                                    .innerJoin(NewsInTag.class)
                                    .on("news.id=NewsInTag.news")
                                    .innerJoin(Tag.class)
                                    .on("NewsInTag.tag=tag.id")
                                    .where("tag_id = ?", tag_id)
                                    .offset(adapter.getCount())
                                    .limit(20)
                                    .orderBy("news_date DESC")
                                    .execute();

                            Tag dbTag = new Select().from(Tag.class).where("tag_id = ?", tag_id).executeSingle();

                            // The database page is used only when its oldest row is not older than
                            // the tag's last_download_date. An empty page, or one whose oldest row
                            // is older than that date, goes to the server instead.
                            if (dbList.size() != 0 && compareDate(dbList.get(dbList.size() - 1).date, dbTag.last_download_date)) {
                                onLoadNewsByTagBeforeDate(dbList);
                            }
                            else {
                                isLoadingOld = true;
                                // The oldest shown item's date is the cursor. The footer spinner
                                // stays visible until the reply event hides it.
                                app.net.loadNewsByTagBeforeDate(
                                        20,
                                        ((Tag) new Select().from(Tag.class).where("tag_id = ?", tag_id).executeSingle()).slug,
                                        adapter.objects.get(adapter.objects.size() - 1).news.date);
                                footer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }

        // Registered until onDestroy, so a reply that comes while a post opened from this list is
        // in front still ends its load here. Each handler takes only this tag's events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads the 40 newest news of the tag through the NewsInTag join. An empty result gives an
     * empty list, which leaves the first refresh to the server.
     */
    public ArrayList<TagItem> getFeedListItems() {
        ArrayList<TagItem> arList = new ArrayList<>();

        List<News> dbList = new Select()
                .from(News.class)
                .innerJoin(NewsInTag.class)
                .on("news.id=NewsInTag.news")
                .innerJoin(Tag.class)
                .on("NewsInTag.tag=tag.id")
                .where("tag_id = ?", tag_id)
                .limit(40)
                .orderBy("news_date DESC")
                .execute();

        for (News i : dbList) {
            arList.add(new TagItem(i));
        }

        return arList;
    }

    // проверяем, выполнялась ли уже загрузка старых новостей по ленте для заданной даты
    // true - грузим старые из базы
    // false - грузим старые с сервера
    public boolean compareDate(String newsDate, String lastDownloadDate) {
        // Stays false when lastDownloadDate is null or empty, so without a recorded download older
        // news always comes from the server.
        boolean result = false;

        if (lastDownloadDate != null) {
            if (!lastDownloadDate.equals("")) {
                // даты разбираем в таймзоне UTC
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date parsedNewsDate = new Date();
                Date parsedLastDownloadDate = new Date();

                // A ParseException is only printed. A date that failed to parse keeps the current
                // time set just above, and that value then decides the comparison.
                try {
                    parsedNewsDate = format.parse(newsDate);
                    parsedLastDownloadDate = format.parse(lastDownloadDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // True when the news date equals or follows the download date. For example, news
                // one hour after the download date gives true, and news one second before it gives
                // false.
                if (!parsedNewsDate.before(parsedLastDownloadDate)) {
                    result = true;
                }
            }
        }

        return result;
    }

    // method for EventBus
    public void onEvent(eLoadNewsByTagAfterDate event) {
        // Events for other tags are ignored. The spinner stops on success and on failure alike,
        // including an empty reply.
        if (event.id != tag_id) return;
        refreshLayout.setRefreshing(false);

        if (event.isSuccess) {
            if (list != null && adapter != null && event.list != null && event.list.size() != 0) {
                int index = list.getFirstVisiblePosition();
                View v = list.getChildAt(0);
                // index and top record the first visible row and its pixel offset below the
                // padding, or 0 with no children, so the view can be put back after the insert.
                int top = (v == null) ? 0 : v.getTop() - list.getPaddingTop();

                for (News i : event.list) {
                    adapter.objects.add(0, new TagItem(i));
                }

                adapter.notifyDataSetChanged();
                // Shifting the index by the number of inserted rows keeps the same rows on screen.
                // Example: first visible 3 with five news inserted gives position 8 at the same
                // offset, and then the list scrolls smoothly up to the new top.
                list.setSelectionFromTop(index + event.list.size(), top);
                list.smoothScrollToPosition(0);
            }
        }
        else {
            Toast toast = Toast.makeText(this, "Не удалось загрузить контент. Попробуйте позже.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    // method for EventBus
    public void onEvent(eLoadNewsByTagBeforeDate event) {
        if (event.id != tag_id) return;
        if (event.isSuccess) {
            if (event.list != null && event.list.size() != 0) {
                onLoadNewsByTagBeforeDate(event.list);
            }
        } else {
            Toast toast = Toast.makeText(this, "Не удалось загрузить контент. Попробуйте позже.", Toast.LENGTH_SHORT);
            toast.show();
        }

        // The footer and isLoadingOld are reset on every reply for this tag, successful or not, so
        // a later scroll can start the next load.
        footer.setVisibility(View.GONE);
        isLoadingOld = false;
    }

    /**
     * Prepends updList one item at a time at index 0, which reverses it: an ascending list d1, d2,
     * d3 ends up as d3, d2, d1 above the old rows, newest first.
     */
    public void onLoadNewsByTagAfterDate(List<News> updList) {
        if (list != null && adapter != null && updList != null && updList.size() != 0) {
            int index = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop() - list.getPaddingTop();

            for (News i : updList) {
                adapter.objects.add(0, new TagItem(i));
            }

            adapter.notifyDataSetChanged();
            list.setSelectionFromTop(index + updList.size(), top);
            list.smoothScrollToPosition(0);
            // On the database path, the refresh spinner is stopped only here, and only for a
            // non-empty list.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Appends older rows at the end and restores the first visible row and its offset unchanged,
     * since nothing above them moved.
     */
    private void onLoadNewsByTagBeforeDate(List<News> dbList) {
        if (list != null && adapter != null) {
            int index = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop() - list.getPaddingTop();

            for (News i : dbList) {
                adapter.objects.add(new TagItem(i));
            }

            adapter.notifyDataSetChanged();
            list.setSelectionFromTop(index, top);
        }
    }
}
