package com.torvilix.plugin.activity;

import android.view.Menu;

/**
 * Implemented by activities that support in-app translation.
 */
public interface ITranslatableActivity {

    /**
     * Gives the plugin the activity's options menu, stored for later translation work.
     */
    public void setOptionsMenuReference (Menu m);

    /**
     * Reports whether a translate intent has begun a translation.
     */
    public boolean isTranslationStarting();

    public void setTranslationStarting(boolean translationStarting);
}
