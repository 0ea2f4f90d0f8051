package com.lannoren.lannoren.activities;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import compat.DrawerToggleBase;

public final class DrawerToggle extends DrawerToggleBase
    {
        public DrawerToggle(
                Activity paramActivity,
                DrawerLayout paramDrawerLayout,
                Toolbar paramToolbar)
        {
            super(
                    paramActivity,
                    paramDrawerLayout,
                    paramToolbar);
        }

        @Override
        public final void onDrawerOpened()
        {

            setPosition(1.0F);
            if (this.drawerIndicatorEnabled)
                this.delegate.setActionBarDescription(this.openDescRes);

        }

        @Override
        public final void onDrawerClosed()
        {

            setPosition(0.0F);
            if (this.drawerIndicatorEnabled)
                this.delegate.setActionBarDescription(this.closeDescRes);

        }
    }
