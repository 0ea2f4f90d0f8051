/*
 * Shows a portrait-only "Not Connected" screen with the keyboard kept hidden; onCreate only sets
 * up its layout and toolbar.
 */
package com.lannoren.lannoren.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.lannoren.lannoren.R;

import androidx.appcompat.app.AppCompatActivity;
import app.listeners.NavigationClickListener2;

/**
 * Activity responsible for notifying the user of a lost connection.
 */
public class NoInternetActivity extends AppCompatActivity {
    public static final int DELIVER_TO = 0;
    /**
     * Default constant.
     */
    public static final int NONE = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout is set before findViewById, since the toolbar lookup needs the inflated view.
        setContentView(R.layout.activity_no_internet);

        // Setup toolbar.
        Toolbar _toolbar = findViewById(R.id.my_toolbar);
        _toolbar.setTitle("Not Connected");
        _toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        // The back arrow hands this activity and the argument 2 to NavigationClickListener2; the
        // system back key keeps its default behaviour, as onBackPressed is not overridden.
        _toolbar.setNavigationOnClickListener(new NavigationClickListener2(NoInternetActivity.this, 2));
    }
}
