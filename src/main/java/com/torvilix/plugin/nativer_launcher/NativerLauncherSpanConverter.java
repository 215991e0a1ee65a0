/*
 * Turns link spans of rich text into launcher spans: any URL containing the launcher marker yields
 * a NativerLauncherClickableSpan bound to the stored activity, while every other span is returned
 * unchanged and keeps its normal link behaviour.
 */
package com.torvilix.plugin.nativer_launcher;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;

import com.torvilix.plugin.clickable_span_utils.RichTextUtils;
import com.torvilix.plugin.model.Constants;

/**
 * SpanConverter implementation to identify and convert RUN_NATIVER URLSpan for Nativer Launcher specific clickable span
 */
public class NativerLauncherSpanConverter implements RichTextUtils.SpanConverter<URLSpan, ClickableSpan> {

    Activity activity;

    public NativerLauncherSpanConverter(Activity activity){
        this.activity = activity;
    }

    @Override
    public ClickableSpan convert(URLSpan span) {
        // A substring match, so the marker may sit anywhere in the href; each match is logged and
        // gets a fresh span.
        if (span.getURL().contains(Constants.NATIVER_LAUNCHER_HYPERLINK_HREF)) {
            Log.d("NativerLauncherSpanConverter", "Converted URLSpan found with URL " + span.getURL());
            return new NativerLauncherClickableSpan(activity);
        } else {
            Log.d("NativerLauncherSpanConverter", "Not converted URLSpan found with URL " + span.getURL());
            return span;
        }
    }
}
