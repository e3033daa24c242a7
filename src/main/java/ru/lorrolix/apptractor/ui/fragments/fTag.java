/*
 * Shows the news of one tag in a list, newest first, filled from the local ActiveAndroid database
 * and extended from the network. A pull to refresh puts newer items at the top. Scrolling near the
 * bottom adds older ones, first from the database and then by a network request. Network results
 * come back through the public onLoad methods, which edit the adapter's objects list in place and
 * keep the scroll position. setId must run before onCreateView, because onCreateView attaches the
 * adapter that setId builds.
 */
package ru.lorrolix.apptractor.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activeandroid.query.Select;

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
import ru.lorrolix.apptractor.ui.aMain;
import ru.lorrolix.apptractor.ui.aPostDetail;
import ru.lorrolix.apptractor.ui.lists.menu.MenuItem;
import ru.lorrolix.apptractor.ui.lists.tag.TagAdapter;
import ru.lorrolix.apptractor.ui.lists.tag.TagItem;
import ru.lorrolix.apptractor.util.BaseFragment;

public class fTag extends BaseFragment {

    public static final String TAG = fTag.class.getSimpleName();

    View rootView;
    aMain activity;
    ListView list;
    public View footer;
    public SwipeRefreshLayout refreshLayout;

    TagAdapter adapter;

    /**
     * Set while a network request for older news is pending, so later idle scroll events near the
     * bottom send no duplicate requests. The two before-date load methods clear it.
     */
    public boolean isLoadingOld = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an aMain, or this cast throws ClassCastException. Its app field is the
        // way into the network layer used below.
        this.activity = (aMain) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = MenuItem.Type.Tag;
    }

    public void setId(aMain activity, int id) {
        // tagId has to be set before getFeedListItems runs, because that query filters on it.
        this.tagId = id;
        adapter = new TagAdapter(activity, getFeedListItems());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_main_tag, container, false);

        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.srl_main_tag);
        refreshLayout.setColorSchemeColors(Color.parseColor("#176785"), Color.parseColor("#499989"));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // refresh news in tag
                if (!adapter.objects.isEmpty()){
                    // если в списке есть новости в Тэге, то ищем в базе более новые и добавляем их в список
                    List<News> updList = new Select()
                            .from(News.class)
                            .innerJoin(NewsInTag.class).on("news.id=NewsInTag.news")
                            .innerJoin(Tag.class).on("NewsInTag.tag=tag.id")
                            .where("tag_id = ?", tagId)
                            .where("news_date > ?", adapter.objects.get(0).news.date)
                            .orderBy("news_date ASC")
                            .execute();
                    // The database rows come sorted oldest first, so adding each one at index 0 in
                    // turn leaves the newest on top. The network calls return nothing here, and
                    // their results arrive later through a load method.
                    if (updList.size()>0){
                        // A List argument picks this overload, which also stops the refresh
                        // indicator.
                        onLoadNewsByTagAfterDate(updList);
                    } else {
                        // Если не нашли в базе новых новостей, то запрашиваем их из сети
                        activity.app.net.loadNewsByTagAfterDate(20, ((Tag) new Select()
                                        .from(Tag.class)
                                        .where("tag_id = ?", tagId)
                                        .executeSingle()).slug,
                                adapter.objects.get(0).news.date);
                    }
                } else {
                    // если в списке нет новостей в Тэге, то скачиваем новости
                    activity.app.net.loadNewsByTag(40, ((Tag) new Select()
                            .from(Tag.class).where("tag_id = ?", tagId)
                            .executeSingle()).slug);
                }
            }
        });

        list = (ListView) rootView.findViewById(R.id.lv_main_tag);
        LayoutInflater lInflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is the "loading older" indicator. It counts in list.getCount() but not in
        // adapter.getCount(). It holds no item, so it is not selectable and a tap on it opens
        // nothing.
        footer = lInflater.inflate(R.layout.f_main_tag_footer, null, false);
        footer.setVisibility(View.GONE);
        list.addFooterView(footer, null, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View aView, int pos, long id) {
                Intent i = new Intent(activity, aPostDetail.class);
                // parent.getAdapter() is the footer-aware wrapper that ListView puts around
                // TagAdapter. Item positions map straight to TagAdapter entries.
                i.putExtra("news_id", ((TagItem) parent.getAdapter().getItem(pos)).news.id);
                startActivity(i);
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // getCount() includes the footer. With 40 items the count is 41, so loading starts
            // once scrolling stops with the last visible position at 30 or more, that is, within
            // ten rows of the end.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Если приблизились к нижней границе списка, и при этом еще не грузим добавочную часть данных
            // An empty list has no oldest date to ask before, so it waits for a pull to refresh.
            if(scrollState == SCROLL_STATE_IDLE && (list.getLastVisiblePosition() >= list.getCount() - 1 - 10)
                    && !isLoadingOld && !adapter.objects.isEmpty()) {
                // загружаем из базы заданное количество старых новостей
                Log.d(TAG, "Загружаем старые новости");
                // The offset equals the number of items already shown, so with DESC order this
                // reads the next 20 older rows. For example, 40 shown gives rows 41 to 60.
                List<News> dbList = new Select()
                        .from(News.class)
                        .innerJoin(NewsInTag.class).on("news.id=NewsInTag.news")
                        .innerJoin(Tag.class).on("NewsInTag.tag=tag.id")
                        .where("tag_id = ?", tagId)
                        .offset(adapter.getCount())
                        .limit(20)
                        .orderBy("news_date DESC")
                        .execute();
                Tag dbTag = new Select().from(Tag.class).where("tag_id = ?", tagId).executeSingle();
                // The database page is used only if it is non-empty and its oldest entry is not
                // earlier than the tag's last_download_date. A null or empty last_download_date
                // makes compareDate return false, so the network is asked instead.
                if (dbList.size()!=0 && compareDate(dbList.get(dbList.size() - 1).date, dbTag.last_download_date)) {
                    // отобразили данные из базы
                    Log.d(TAG, "load news from DB");
                    onLoadNewsBeforeDate(dbList);
                } else {
                    // если в базе закончились новости, то загружаем с сервера
                    isLoadingOld = true;
                    // Asks for 20 news older than the oldest item now shown. The flag set just
                    // above stays true until a before-date load method runs.
                    activity.app.net.loadNewsByTagBeforeDate(20, ((Tag) new Select()
                            .from(Tag.class)
                            .where("tag_id = ?", tagId)
                            .executeSingle()).slug,
                            adapter.objects.get(adapter.objects.size()-1).news.date);
                    // отображаем прогресс загрузки более старых новостей
                    footer.setVisibility(View.VISIBLE);
                }
            }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return rootView;
    }

    // Сравниваем даты (true - date0 не раньше date1; false, если date1 пустая)
    public boolean compareDate(String date0, String date1) {
        boolean out = false;
        if (date1 != null && !date1.equals("")) {
            // ISO date format parser
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            // Dates are read in UTC, and the pattern expects a numeric offset such as +0000 after
            // the seconds.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date resdate0 = new Date();
            Date resdate1 = new Date();
            try {
                resdate0 = formatter.parse(date0);
                resdate1 = formatter.parse(date1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // check if first date is not earlier
            if (!resdate0.before(resdate1)) out = true;
        }
        return out;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume tag=" + tagId);
    }

    public ArrayList<TagItem> getFeedListItems() {
        ArrayList<TagItem> arList = new ArrayList<TagItem>();
        // Reads the 40 newest news linked to this tag through NewsInTag. No matching rows gives an
        // empty list, and the refresh handler then downloads the full first batch from the
        // network.
        List<News> dbList = new Select()
                .from(News.class)
                .innerJoin(NewsInTag.class).on("news.id=NewsInTag.news")
                .innerJoin(Tag.class).on("NewsInTag.tag=tag.id")
                .where("tag_id = ?", tagId)
                .limit(40)
                .orderBy("news_date DESC")
                .execute();
        for (News i : dbList) {
            arList.add(new TagItem(i));
        }
        return arList;
    }

    // добавляем новые новости в начало списка и прокручиваем к началу
    public void onLoadNewsByTagAfterDate(List<News> updList){
        if (list!=null && adapter!=null) {
            // The first visible row's index and pixel offset are saved before the insert, so that
            // row can be pinned in place afterwards.
            int index = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop() - list.getPaddingTop();
            for (News i : updList) {
                adapter.objects.add(0, new TagItem(i));
            }
            adapter.notifyDataSetChanged();
            // Adding n items at the top shifts every row down by n. For example, first visible 5
            // with 3 new items becomes 8, so the view does not jump before smoothScrollToPosition
            // animates up to the top.
            list.setSelectionFromTop(index+updList.size(), top);
            list.smoothScrollToPosition(0);
            refreshLayout.setRefreshing(false);
        }
    }
    /**
     * An ArrayList argument picks this overload. It does nothing for a null or empty list.
     */
    public void onLoadNewsByTagAfterDate(ArrayList<News> updList){
        if (list!=null && adapter!=null && updList!=null && updList.size()!=0) {
            int index = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop() - list.getPaddingTop();
            for (News i : updList) {
                adapter.objects.add(0, new TagItem(i));
            }
            adapter.notifyDataSetChanged();
            list.setSelectionFromTop(index+updList.size(), top);
            list.smoothScrollToPosition(0);
        }
    }
    // добавляем старые новости в конец списка, текущая позиция остается прежней
    public void onLoadNewsByTagBeforeDate(ArrayList<News> updList){
        // The flag is cleared before the null check, so it is released even when the view no
        // longer exists.
        isLoadingOld = false;
        if (list!=null && adapter!=null) {
            int index = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop() - list.getPaddingTop();
            for (News i : updList) {
                adapter.objects.add(new TagItem(i));
            }
            adapter.notifyDataSetChanged();
            // Adding at the end leaves existing indices unchanged, so restoring the saved index
            // and offset keeps the visible rows where they were.
            list.setSelectionFromTop(index, top);
        }
    }
    /**
     * Same steps as the ArrayList version above. The scroll handler passes it the database page.
     */
    public void onLoadNewsBeforeDate(List<News> updList) {
        isLoadingOld = false;
        if (list!=null && adapter!=null) {
            int index = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop() - list.getPaddingTop();
            for (News i : updList) {
                adapter.objects.add(new TagItem(i));
            }
            adapter.notifyDataSetChanged();
            list.setSelectionFromTop(index, top);
        }
    }
}
