/*
 * Shared activity base that caches the application as TheApp on creation and styles a custom
 * toolbar title with that application's typeface.
 */
package ru.lorrolix.apptractor.util;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.TheApp;

public class BaseActivity extends ActionBarActivity {
    public static final String TAG = BaseActivity.class.getSimpleName();
    public TheApp app;

    public Toolbar mToolbar;
    public TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (TheApp) getApplication();
    }

    /**
     * Initialize a toolbar
     */
    public void initToolbar() {
        // Needs mToolbar and mTitle assigned and onCreate run first; the built-in title is blanked
        // so only mTitle shows the app name.
        mToolbar.setTitle("");
        mTitle.setText(R.string.app_name);
        mTitle.setTextSize(20);
        mTitle.setTypeface(app.typeface_Roboto_Medium);
        mTitle.setTextColor(Color.parseColor("#FFFFFF"));
    }
}
