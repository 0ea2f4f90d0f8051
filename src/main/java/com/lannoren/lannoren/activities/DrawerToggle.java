/*
 * ActionBarDrawerToggle that links a toolbar's navigation icon to a DrawerLayout and passes
 * navigation_drawer_open and navigation_drawer_close as its accessibility descriptions. Both
 * overrides only call the superclass, so opening and closing behave as in ActionBarDrawerToggle.
 */
package com.lannoren.lannoren.activities;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.lannoren.lannoren.R;

public final class DrawerToggle extends ActionBarDrawerToggle
    {
        public DrawerToggle(
                Activity activity,
                DrawerLayout drawerLayout,
                Toolbar toolbar)
        {
            // The two string resources describe the open and close actions for accessibility
            // services.
            super(
                    activity,
                    drawerLayout,
                    toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
        }

        @Override
        public final void onDrawerOpened(View drawerView)
        {

            super.onDrawerOpened(drawerView);

        }

        @Override
        public final void onDrawerClosed(View drawerView)
        {

            super.onDrawerClosed(drawerView);

        }
    }
