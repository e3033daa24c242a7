/*
 * Fragment base carrying a public tag id and menu item type.
 */
package ru.lorrolix.apptractor.util;

import android.app.Fragment;

import ru.lorrolix.apptractor.ui.lists.menu.MenuItem;

public class BaseFragment extends Fragment {
    public int tagId;
    public MenuItem.Type type;
}
