/*
 * Shows the news feed as a list backed by the local News table, newest first, and pages in more
 * rows from that table or from the network. onCreate fills the adapter with stored rows.
 * Pull-to-refresh prepends newer rows, and scrolling near the end appends older ones. The
 * onLoadNewsAfterDate and onLoadNewsBeforeDate methods add rows while keeping the visible scroll
 * position, and isLoadingOld plus the footer mark an outstanding server request for older news.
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
import ru.lorrolix.apptractor.data.SPManager;
import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.ui.aMain;
import ru.lorrolix.apptractor.ui.aPostDetail;
import ru.lorrolix.apptractor.ui.lists.home.HomeAdapter;
import ru.lorrolix.apptractor.ui.lists.home.HomeItem;
import ru.lorrolix.apptractor.ui.lists.menu.MenuItem;
import ru.lorrolix.apptractor.util.BaseFragment;

public class fHome extends BaseFragment {
    public static final String TAG = fHome.class.getSimpleName();
    View rootView;
    /**
     * Set in onAttach, which the framework calls before onCreate, so onCreate can build the
     * adapter with it; the cast throws ClassCastException if the host is not aMain.
     */
    aMain activity;
    HomeAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public ListView list;
    /**
     * True from the moment a server request for older news is sent until onLoadNewsBeforeDate
     * runs, so further scroll stops do not send another request.
     */
    public boolean isLoadingOld = false;
    public View footer;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (aMain) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = MenuItem.Type.Home;

        if (activity != null) {
            adapter = new HomeAdapter(activity, getFeedListItems());
        }
        else {
            Log.d(TAG, "adapter is null!");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_main_home, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_main_home);
        refreshLayout.setColorSchemeColors(Color.parseColor("#176785"), Color.parseColor("#499989"));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);

                // adapter.objects is kept newest first, so index 0 holds the newest date and the
                // last index the oldest; an empty feed falls through to a network load of 40.
                if(!adapter.objects.isEmpty()){
                    // проверяем наличие новостей новее чем самая свежая новость в списке

                    List<News> updList = new Select().
                            from(News.class).
                            where("news_date > ?", adapter.objects.get(0).news.date).
                            orderBy("news_date ASC").
                            execute();

                    // Stored rows come back oldest first because onLoadNewsAfterDate inserts each
                    // at index 0, so the newest ends on top: rows at 10:00 then 11:00 become
                    // [11:00, 10:00, ...]. This call picks the List overload, which also stops the
                    // refresh spinner.
                    if(updList.size() > 0){
                        onLoadNewsAfterDate(updList);
                    } else {
                        activity.app.net.loadNewsAfterDate(20, adapter.objects.get(0).news.date);
                    }

                }else {
                    activity.app.net.loadLastNews(40);
                }
            }
        });

        list = (ListView) rootView.findViewById(R.id.lv_main_home);

        LayoutInflater inflater_footer = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        footer = inflater_footer.inflate(R.layout.f_main_home_footer, null, false);
        footer.setVisibility(View.GONE);
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView after an adapter is set. It holds no item, so it is not selectable and a
        // tap on it opens nothing.
        list.addFooterView(footer, null, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(activity, aPostDetail.class);
                // The item is read through parent.getAdapter(), the wrapper ListView builds once a
                // footer is added, so the position is resolved by the same adapter that produced
                // it.
                intent.putExtra("news_id", ((HomeItem) parent.getAdapter().getItem(position)).news.id);
                startActivity(intent);
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes the footer, so with 40 items the count is 41 and loading
                    // starts once the last visible position reaches 41 - 1 - 10 = 30, about ten
                    // rows before the end.
                    if (list.getLastVisiblePosition() >= list.getCount() - 1 - 10) {
                        // The table query skips as many rows as are shown, relying on them being
                        // the newest rows in date order, and takes the next 20 older ones.
                        if (!isLoadingOld && !adapter.objects.isEmpty()) {

                            List<News> dbList = new Select().
                                    from(News.class).
                                    offset(adapter.objects.size()).
                                    limit(20).
                                    orderBy("news_date DESC").
                                    execute();

                            if (dbList.size() != 0) {
                                Log.d(TAG, "first date " + dbList.get(0).date);
                                Log.d(TAG, "last date " + dbList.get(dbList.size()-1).date);
                            }

                            // Stored rows are used only when the batch is non-empty and its oldest
                            // date is at or after the saved last main download date; otherwise the
                            // next page comes from the server, starting before the oldest date
                            // shown.
                            if (dbList.size() != 0&&compareDate(dbList.get(dbList.size()-1).date, SPManager.getLastMainDownloadDate(activity))) {
                                Log.d(TAG, "load from DB");
                                onLoadNewsBeforeDate(dbList);
                            } else {
                                Log.d(TAG, "load from server");
                                isLoadingOld = true;
                                activity.app.net.loadNewsBeforeDate(20, adapter.objects.get(adapter.objects.size()-1).news.date);
                                footer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        return rootView;
    }

    /**
     * Parses both strings as yyyy-MM-dd'T'HH:mm:ss with an RFC 822 zone offset such as +0300, and
     * returns true when date0 is the same instant as date1 or later, false when it is earlier.
     */
    public boolean compareDate(String date0, String date1) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone( TimeZone.getTimeZone("UTC") );

        Date resdate0 = new Date();
        Date resdate1 = new Date();
        // Both parses share one try, so if date0 fails date1 is not parsed either; an unparsed
        // side keeps the current time from its new Date().
        try {

            resdate0 = format.parse(date0);
            resdate1 = format.parse(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // true in first case => date0 newer
        if(!resdate0.before(resdate1)){
            return true;
        }
        return false;
    }

    /**
     * Reads at most 40 stored rows, newest first; refresh and paging rely on this order when they
     * read index 0 and the last index.
     */
    public ArrayList<HomeItem> getFeedListItems() {
        ArrayList<HomeItem> arList = new ArrayList<HomeItem>();
        List<News> dbList = new Select().
                from(News.class).
                limit(40).
                orderBy("news_date DESC").
                execute();
        Log.d(TAG, "выбрали для показа новостей: " + dbList.size());

        for (News i : dbList) {
            arList.add(new HomeItem(i));
        }

        return arList;
    }

    public void onLoadNewsAfterDate(List<News> updList) {
        if (list != null && adapter != null) {
            int index = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            int top = (v == null) ? 0 : (v.getTop() - list.getPaddingTop());

            for (News i : updList) {
                adapter.objects.add(0, new HomeItem(i));
            }

            adapter.notifyDataSetChanged();
            // Shifts the saved position by the number of prepended rows so the same row stays in
            // place: with index 3 and 2 new rows the list is set to 5 at the same offset, then
            // scrolls smoothly to the top.
            list.setSelectionFromTop(updList.size() + index, top);
            list.smoothScrollToPosition(0);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Java picks this overload for an ArrayList argument; it does the same as the List version but
     * leaves the refresh spinner as it is.
     */
    public void onLoadNewsAfterDate(ArrayList<News> updList) {
        if (list != null && adapter != null) {
            int index = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            int top = (v == null) ? 0 : (v.getTop() - list.getPaddingTop());

            for (News i : updList) {
                adapter.objects.add(0, new HomeItem(i));
            }

            adapter.notifyDataSetChanged();
            list.setSelectionFromTop(updList.size() + index, top);
            list.smoothScrollToPosition(0);
        }
    }

    public void onLoadNewsBeforeDate(ArrayList<News> updList) {
        // Cleared before the view check so that paging can request again even when the list is not
        // built.
        isLoadingOld = false;
        if (list != null && adapter != null) {
            int index = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            int top = (v == null) ? 0 : (v.getTop() - list.getPaddingTop());
            for (News i : updList) {
                adapter.objects.add(new HomeItem(i));
            }

            adapter.notifyDataSetChanged();
            // Rows are appended after the end, so the first visible row keeps its index and offset
            // and the view does not move.
            list.setSelectionFromTop(index, top);
        }
    }

    public void onLoadNewsBeforeDate(List<News> updList) {
        isLoadingOld = false;
        if (list != null && adapter != null) {
            int index = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            int top = (v == null) ? 0 : (v.getTop() - list.getPaddingTop());
            for (News i : updList) {
                adapter.objects.add(new HomeItem(i));
            }

            adapter.notifyDataSetChanged();
            list.setSelectionFromTop(index, top);
        }
    }

}
