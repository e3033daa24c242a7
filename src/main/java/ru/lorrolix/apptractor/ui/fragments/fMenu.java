/*
 * Builds the side menu list and forwards taps to the host activity. The list is made on each view
 * creation from fixed entries plus six tag entries looked up in the local Tag table by tag_id. Its
 * first entry, Home, is marked current, and each tap hands the chosen MenuItem to aMain.gotoItem.
 */
package ru.lorrolix.apptractor.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activeandroid.query.Select;

import java.util.ArrayList;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.data.models.Tag;
import ru.lorrolix.apptractor.ui.aMain;
import ru.lorrolix.apptractor.ui.lists.menu.MenuAdapter;
import ru.lorrolix.apptractor.ui.lists.menu.MenuItem;

public class fMenu extends Fragment {
    public static final String TAG = fMenu.class.getSimpleName();
    aMain activity;
    public MenuItem currentItem;
    ListView lvMenu;
    public MenuAdapter adapter;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not aMain; onCreateView needs activity
        // for the adapter and for gotoItem.
        this.activity = (aMain) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_main_menu, container, false);
        adapter = new MenuAdapter(activity, getMenuItemList());
        // A new adapter is built on every view creation, so the current marker resets to Home each
        // time the view is recreated.
        currentItem = adapter.getItem(0);
        currentItem.isCurrent = true;


        lvMenu = (ListView) rootView.findViewById(R.id.lv_main_menu);
        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                activity.gotoItem(adapter.getItem(position));
                // Redraws the rows after gotoItem so changes it made to the items show.
                adapter.notifyDataSetChanged();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lets this fragment add entries to the options menu through the fragment callbacks.
        setHasOptionsMenu(true);
    }

    // создание списка пунктов меню
    private ArrayList<MenuItem> getMenuItemList() {
        // Entry order here is the order shown: Home at index 0, six tags, then Events, Podcasts,
        // Mailing, Contacts and About, twelve in all.
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        // главная
        list.add(new MenuItem("Главная", MenuItem.Type.Home));


        // Each tag row is read by a fixed tag_id, and its name and id are copied into the entry,
        // so these six ids decide which tags the menu shows and in what order.
        Tag tag = new Select().
                from(Tag.class).
                where("tag_id = ?", 123).
                executeSingle();
        list.add(new MenuItem(tag.name, MenuItem.Type.Tag, tag.id));

         tag = new Select().
                from(Tag.class).
                where("tag_id = ?", 96).
                executeSingle();
        list.add(new MenuItem(tag.name, MenuItem.Type.Tag, tag.id));

        tag = new Select().
                from(Tag.class).
                where("tag_id = ?", 92).
                executeSingle();
        list.add(new MenuItem(tag.name, MenuItem.Type.Tag, tag.id));

        tag = new Select().
                from(Tag.class).
                where("tag_id = ?", 93).
                executeSingle();
        list.add(new MenuItem(tag.name, MenuItem.Type.Tag, tag.id));

        tag = new Select().
                from(Tag.class).
                where("tag_id = ?", 101).
                executeSingle();
        list.add(new MenuItem(tag.name, MenuItem.Type.Tag, tag.id));

        tag = new Select().
                from(Tag.class).
                where("tag_id = ?", 311).
                executeSingle();
        list.add(new MenuItem(tag.name, MenuItem.Type.Tag, tag.id));

        // мероприятия
        list.add(new MenuItem("Мероприятия", MenuItem.Type.Events));
        // подкасты
        list.add(new MenuItem("Подкасты", MenuItem.Type.Podcasts));
        // рассылки
        list.add(new MenuItem("Рассылки", MenuItem.Type.Mailing));
        // контакты
        list.add(new MenuItem("Контакты", MenuItem.Type.Contacts));
        // о нас
        list.add(new MenuItem("О нас", MenuItem.Type.About));
        return list;
    }



}
