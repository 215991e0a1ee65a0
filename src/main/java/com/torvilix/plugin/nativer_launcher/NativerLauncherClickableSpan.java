/*
 * A text span that, when tapped, relaunches the host activity's own class with the
 * start-translation action, sending the intent through a PendingIntent.
 */
package com.torvilix.plugin.nativer_launcher;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.torvilix.plugin.model.Constants;

public class NativerLauncherClickableSpan extends ClickableSpan {

    private Activity activity;

    public NativerLauncherClickableSpan(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, activity.getClass());
        // SINGLE_TOP makes an instance already on top receive the intent in onNewIntent instead of
        // a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Constants.START_TRANSLATION_INTENT_ACTION);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
