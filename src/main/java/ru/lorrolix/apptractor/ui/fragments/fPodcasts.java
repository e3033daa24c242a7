/*
 * Shows all stored podcasts as a list, newest first, and opens aPodcast with the chosen podcast's
 * id on tap. The adapter is filled once in onCreate from the Podcast table, sorted by the static
 * comparator, which parses each pubdate string.
 */
package ru.lorrolix.apptractor.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activeandroid.query.Select;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.data.models.Podcast;
import ru.lorrolix.apptractor.ui.aMain;
import ru.lorrolix.apptractor.ui.aPodcast;
import ru.lorrolix.apptractor.ui.lists.menu.MenuItem;
import ru.lorrolix.apptractor.ui.lists.podcasts.PodcastsAdapter;
import ru.lorrolix.apptractor.ui.lists.podcasts.PodcastsItem;
import ru.lorrolix.apptractor.util.BaseFragment;

public class fPodcasts extends BaseFragment {
    public static final String TAG = fPodcasts.class.getSimpleName();
    View rootView;
    aMain activity;
    PodcastsAdapter adapter;
    ListView list;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before onCreate runs, so onCreate can build the adapter; the cast fails with
        // ClassCastException for a host that is not aMain.
        this.activity = (aMain) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = MenuItem.Type.Podcasts;

        if (activity != null) {
            adapter = new PodcastsAdapter(activity, getFeedListItems());
        }
        else {
            Log.d(TAG, "adapter is null!");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_main_podcasts, container, false);

        list = (ListView) rootView.findViewById(R.id.lv_main_podcasts);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(activity, aPodcast.class);
                // This list has no header or footer, so the click position indexes the adapter
                // directly.
                intent.putExtra("podcast_id", adapter.getItem(position).podcast.id);
                startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * pubdate is day-first ("dd-MM-yyyy HH:mm:ss") and read as UTC. A positive result when o1 is
     * older puts older podcasts later.
     */
    public static Comparator<Podcast> comparator = new Comparator<Podcast>() {
        @Override
        public int compare(Podcast o1, Podcast o2) {

            // A new formatter is made on every comparison, so each pubdate is parsed again each
            // time it is compared during a sort.
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date resdate0 = new Date();
            Date resdate1 = new Date();
            // Each side is parsed in its own try, so a bad pubdate on one podcast does not stop
            // the other from parsing; the bad side keeps the current time from new Date().
            try {

                resdate0 = format.parse(o1.pubdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                resdate1 = format.parse(o2.pubdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // newer podcasts go first; equal dates compare as 0
            return resdate1.compareTo(resdate0);
        }
    };

    public ArrayList<PodcastsItem> getFeedListItems() {
        ArrayList<PodcastsItem> arList = new ArrayList<PodcastsItem>();
        // Loads every podcast row with no limit; Collections.sort is stable, so podcasts with
        // equal dates keep the table's order.
        List<Podcast> dbList = new Select().from(Podcast.class).execute();
        Collections.sort(dbList, comparator);
        for (Podcast i : dbList) {
            arList.add(new PodcastsItem(i));
        }

        return arList;
    }
}
