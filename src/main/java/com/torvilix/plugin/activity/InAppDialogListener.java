/*
 * Callback pair for an in-app dialog opening and closing, with result.
 */
package com.torvilix.plugin.activity;

import android.os.Bundle;
import android.view.View;

public interface InAppDialogListener {
    public void onDialogOpened(View source);
    public void onDialogClosed(View source, Bundle result);
}
