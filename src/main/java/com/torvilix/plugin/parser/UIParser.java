/*
 * Translates the visible text of an Android UI by walking a view hierarchy, looking up each text's
 * string resource through TorvilixAspect, and writing back the cached translation. Entry points
 * cover activities, dialogs, menus, adapters and single resources; all of them funnel into
 * doReplaceViewData or replaceText, which call translate for the display text. Texts are compared
 * in the HTML form produced by getHtmlString, so every lookup key passes through that method
 * first. replaceActivityAnimate and flipTV run the same swap inside a flip animation. The text is
 * changed at the point where the view is edge-on.
 */
package com.torvilix.plugin.parser;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torvilix.plugin.R;
import com.torvilix.plugin.adapter.TranslatableAdapter;
import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.model.StringResource;
import com.torvilix.plugin.samsung.Look;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public final class UIParser {
    private static final String TAG = "UIParser";

    // switches

    static final boolean vibrEnabled = true;

    // animation durations in ms

    static final int flipDuration = 222;
    static final int vibDuration = 550;

    // vibration

    static final float vibAmplitude = 0.3f; // * viewWidth
    /**
     * Multiplied by vibAmplitude and the view width at animation time: for a 200 px wide view the
     * offsets are -60, 60 and 0 px, so the view shakes left, right and settles back.
     */
    static final float[] vibWavefront = {-1, 1, 0}; // scaled by vibAmplitude * viewWidth


    public static void replaceActivity(final Context ctx) {
        Log.d(TAG, "replaceActivity(context)");
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity act = (Activity) ctx;
        View decorView = act.getWindow().getDecorView();
        if (decorView != null) {
            replaceView(ctx, decorView);
        } else {
            Log.e(TAG, "replaceActivity(context): decor view is null!");
        }
    }

    public static void replaceDialog(final Context ctx, Dialog dialog) {
        replaceView(ctx, dialog.getWindow().getDecorView());
    }

    public static void replaceDialog(Dialog dialog) {
        replaceView(dialog.getContext(), dialog.getWindow().getDecorView());
    }

    public static void replaceMenu(final Context ctx, Menu menu) {
        MenuItem item = null;
        for (int i = 0; i < menu.size(); i++) {
            item = menu.getItem(i);
            CharSequence cs = item.getTitle();
            // an item with only an icon has no title to translate
            if (cs == null) {
                continue;
            }
            // The title is first turned into the same HTML form used as a lookup key everywhere
            // else. The translation is then parsed from HTML and flattened to a plain String, so
            // menu titles lose any styling.
            StringResource sr = TorvilixAspect.aspectOf().getStringResource(getHtmlString(cs));
            item.setTitle(Html.fromHtml(translate(ctx, sr)).toString());
        }
    }

    public static void replaceAlertDialog(final Context ctx, AlertDialog adlg) {
        replaceView(ctx, adlg.getWindow().getDecorView());
    }

    public static void replaceActivity(final Activity activity) {
        Log.d(TAG, "replaceActivity(" + activity.getClass().getSimpleName() + ")");

        // On API 11 and later, invalidating the options menu makes the system build it again, so
        // menu titles are refreshed along with the views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.invalidateOptionsMenu();
        }

        // Unlike replaceView, this path does not refresh drawable state or force a layout after
        // the swap.
        doReplaceViewRoot(activity.getWindow().getDecorView());
    }

    public static void replaceView(final Context ctx, final View view) {
        doReplaceViewRoot(view);
        // forceLayout marks the root for a new layout pass, so views whose text length changed get
        // measured again.
        view.refreshDrawableState();
        view.forceLayout();
        return;
    }

    /**
     * Recurses depth-first into every nested ViewGroup and hands only leaf views to
     * doReplaceViewData. A ViewGroup itself is never translated.
     */
    private static void doReplaceViewRoot(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            View child = null;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                child = vg.getChildAt(i);
                if (child instanceof ViewGroup) {
                    doReplaceViewRoot(child);
                } else {
                    doReplaceViewData(child);
                }
            }
        } else {
            doReplaceViewData(root);
        }
    }

    private static void doReplaceViewData(View view) {
        // ToggleButton is a subclass of TextView, so this test must come first, or the toggle
        // would be handled as a plain TextView and its on/off texts would be skipped.
        if (view instanceof ToggleButton) {
            ToggleButton tbutton = (ToggleButton) view;
            // Original resource ids are saved only on the first visit, so a later pass does not
            // record already-translated text as the original.
            if (TorvilixAspect.getOriginalResourcesForToggleButton(tbutton) == null) {
                TorvilixAspect.saveOriginalResourceIdsForToggleButton(tbutton);
            }
            CharSequence cs = tbutton.getTextOff();
            StringResource srtxtoff = TorvilixAspect.aspectOf().getStringResource(getHtmlString(cs));
            cs = tbutton.getTextOn();
            StringResource srtxton = TorvilixAspect.getStringResource(getHtmlString(cs));
            // Neither text is changed unless both the off and the on text resolve to a resource,
            // so a toggle never shows one translated and one untranslated state.
            if ((srtxtoff != null) && (srtxton != null)) {
                tbutton.setTextOff(Html.fromHtml(translate(view.getContext(), srtxtoff)));
                tbutton.setTextOn(Html.fromHtml(translate(view.getContext(), srtxton)));
                // the shown label follows the new texts only when the checked state is set again
                tbutton.setChecked(tbutton.isChecked());
            }
        } else if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (TorvilixAspect.getOriginalResourceForTextView(tv) == null) {
                TorvilixAspect.saveOriginalResourceIdForTextView(tv);
            }
            StringResource string = TorvilixAspect.aspectOf().getStringResource(getHtmlString(tv.getText()));
            if (string != null) {
                String ignoreTag = view.getContext().getString(R.string.torvilix_donttouchthis);

                // views tagged with the ignore marker are left untouched
                if (!ignoreTag.equals((String) view.getTag(R.string.torvilix_donttouchthis))) {
                    tv.setText(Html.fromHtml(translate(view.getContext(), string)));
                    Look.addSamsungAirButton(view);
                }
            }
        }
        return;
    }


    /**
     * Example: for output such as <p dir="ltr">Hi</p>, the first '>' is at index 12. The substring
     * from 13 up to length minus 4 drops the closing </p> and leaves Hi. A trailing "<br>\n" (5
     * characters) is also cut, so the same text yields the same key whether or not it was wrapped.
     */
    public static String getHtmlString(CharSequence spanned) {
        String ss = Html.toHtml(new SpannableString(spanned)).trim();
        if (ss.startsWith("<p") && ss.endsWith("</p>")) {
            ss = ss.substring(ss.indexOf(">") + 1, ss.length() - 4);
        }
        if (ss.endsWith("<br>\n")) {
            ss = ss.substring(0, ss.length() - 5);
        }
        return ss;
    }


    /**
     * The current adapter must be a BaseAdapter, or the cast throws. It is wrapped in a
     * TranslatableAdapter and installed in its place, and the wrapper is returned to the caller.
     */
    public static TranslatableAdapter updateAdapter(final Context ctx, AbsSpinner list) {
        final BaseAdapter baseAdap = (BaseAdapter) list.getAdapter();
        TranslatableAdapter translatableAdap = new TranslatableAdapter(ctx, baseAdap);
        list.setAdapter(translatableAdap);
        return translatableAdap;
    }


    public static TranslatableAdapter updateAdapter(final Context ctx, AbsListView list) {
        final BaseAdapter baseAdap = (BaseAdapter) list.getAdapter();
        TranslatableAdapter translatableAdap = new TranslatableAdapter(ctx, baseAdap);
        list.setAdapter(translatableAdap);
        return translatableAdap;
    }


    /**
     * Builds the cache key from id string, array index and quantity, e.g. id string hello, index 0
     * and quantity 1 give hello_0_1. If there is no cache entry, or the resource is concatenated,
     * the original display text is kept. A null result becomes the empty string.
     */
    public static String translate(Context ctx, StringResource sr) {
        if (!ResourceCache.isCacheInitialized) {
            ResourceCache.init(ctx);
        }

        String displayText = sr.originalDisplayText;
        StringResource cacheEntry = ResourceCache.get(sr.idString + "_" + sr.aIndex + "_" + sr.quantity);
        if (null != cacheEntry && !sr.concatenated) {
            displayText = cacheEntry.displayText;
            String key = getHtmlString(new SpannableString(displayText));
            // Registers sr under the HTML form of the translated text, so a later pass that reads
            // the translated text back from a view can map it to the same resource.
            TorvilixAspect.addStringResource(key, sr);
        }
        displayText = (null != displayText) ? displayText : "";
        return displayText;
    }


    public static String replaceStringResource(final Context ctx, StringResource res, final String defaultValue) {
        // a styled string resource comes back as a Spanned, not a String
        CharSequence str = ctx.getText(res.id);
        if (str == null) {
            res.displayText = defaultValue;
            return translate(ctx, res);
        } else {
            return translate(ctx, res);
        }
    }


    public static void replaceActivityAnimate(final Activity activity) {
        Log.d(TAG, "replaceActivityAnimate(" + activity.getClass().getSimpleName() + ")");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.invalidateOptionsMenu();
        }

        // Only TextView leaves are collected when the decor view is a group. Each gets a list of
        // resources in off/on order for toggles, or a single entry otherwise.
        ArrayList<View> views = new ArrayList<View>();
        View current = activity.getWindow().getDecorView();
        if (current instanceof ViewGroup) {
            getViewTree((ViewGroup) current, TextView.class, views);
        } else {
            views.add(current);
        }

        final Context ctx = current.getContext();
        String ignoreTag = ctx.getString(R.string.torvilix_donttouchthis);

        HashMap<View, List<StringResource>> targetViews =  new HashMap<View, List<StringResource>>();
        for (View block : views) {
            List<StringResource> strs = new ArrayList<StringResource>(1);
            if (block instanceof ToggleButton) {
                ToggleButton tbutton = (ToggleButton) block;
                if (TorvilixAspect.getOriginalResourcesForToggleButton(tbutton) == null) {
                    TorvilixAspect.saveOriginalResourceIdsForToggleButton(tbutton);
                }
                CharSequence cs = tbutton.getTextOff();
                StringResource srtxtoff = TorvilixAspect.aspectOf().getStringResource(getHtmlString(cs));
                cs = tbutton.getTextOn();
                StringResource srtxton = TorvilixAspect.getStringResource(getHtmlString(cs));
                if ((srtxtoff != null) && (srtxton != null)) {
                    strs.add(srtxtoff);
                    strs.add(srtxton);
                }
            } else {
                TextView ts = (TextView) block;
                if (TorvilixAspect.getOriginalResourceForTextView(ts) == null) {
                    TorvilixAspect.saveOriginalResourceIdForTextView(ts);
                }
                StringResource string = TorvilixAspect.aspectOf().getStringResource(getHtmlString(ts.getText()));
                if (null != string) {
                    strs.add(string);
                }
            }

            // Views with no resolvable resource, or tagged with the ignore marker, are left out of
            // targetViews, so they neither animate nor change text.
            if (!strs.isEmpty()) {
                Object tag = block.getTag(R.string.torvilix_donttouchthis);
                if ((tag instanceof String) && ignoreTag.equals(tag)) {
                    continue;
                }
                targetViews.put(block, strs);
            }
        }

        boolean animEnabled = true;
        if (!animEnabled) {
            replaceText(ctx, targetViews);
            return;
        }

        final ArrayList<Animator> begins = new ArrayList<Animator>();
        final ArrayList<Animator> ends   = new ArrayList<Animator>();
        final ArrayList<Animator> vibrs = new ArrayList<Animator>();

        // group animations
        for (final View block : targetViews.keySet()) {
            // Each view turns from flat to edge-on, and later from -90 back to flat. Both
            // animators act on the same rotationX property.
            begins.add(ObjectAnimator.ofFloat(block, "rotationX", 0, 90));
            ends.add(  ObjectAnimator.ofFloat(block, "rotationX", -90, 0));
            if (vibrEnabled) {
                float[] translate = new float[vibWavefront.length];
                for (int i = 0; i < vibWavefront.length; i++) {
                    translate[i] = vibWavefront[i] * vibAmplitude * block.getWidth();
                }
                // With vibrEnabled false, vibrs stays empty and the views do not shake.
                vibrs.add(ObjectAnimator.ofFloat(block, "translationX", translate));
            }
        }

        final AnimatorSet beginAnim = new AnimatorSet();
        beginAnim.playTogether(begins);
        beginAnim.setDuration(flipDuration);
        // The 50 ms delay separates the shake from the flip. The whole sequence lasts about 550 +
        // 50 + 222 + 222 = 1044 ms.
        beginAnim.setStartDelay(50);

        final AnimatorSet endAnim = new AnimatorSet();
        endAnim.playTogether(ends);
        endAnim.setDuration(flipDuration);

        // The text is swapped when the views are at 90 degrees, edge-on and invisible. endAnim then
        // turns them in from -90 so they seem to keep rotating.
        beginAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on the animation thread, the UI thread for ObjectAnimator, so the text
                // setters here touch the views from the thread that owns them.
                replaceText(ctx, targetViews);
                // avoid multiple run for the same object
                beginAnim.removeAllListeners();
                endAnim.start();
            } // onAnimationEnd()

            @Override
            public void onAnimationCancel(Animator animation) { }
        });

        // The chain is vibrAnim (vibration), then beginAnim (flip out, text swap), then endAnim
        // (flip in). Only vibrAnim is started directly.
        final AnimatorSet vibrAnim = new AnimatorSet();
        vibrAnim.playTogether(vibrs);
        vibrAnim.setDuration(vibDuration);

        vibrAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // avoid multiple run for the same object
                vibrAnim.removeAllListeners();
                beginAnim.start();
            } // onAnimationEnd()

            @Override
            public void onAnimationCancel(Animator animation) { }
        });

        vibrAnim.start();

    } // replaceActivityAnimate()


    /**
     * A single-view version of the flip: 55 ms delay, 222 ms out, text set, 222 ms back in. There
     * is no vibration, and the new text is used as given, without translation.
     */
    public static void flipTV(final TextView view, final String newText) {
        // Clears any legacy view Animation still attached to the view. ObjectAnimators already
        // running on rotationX are not stopped by this call.
        view.clearAnimation();

        final ObjectAnimator begin = ObjectAnimator.ofFloat(view, "rotationX", 0, 90);
        final ObjectAnimator end =   ObjectAnimator.ofFloat(view, "rotationX", -90, 0);

        begin.setDuration(flipDuration);
        begin.setStartDelay(55);
        end.setDuration(flipDuration);

        begin.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setText(newText);
                // avoid multiple run for the same object
                begin.removeAllListeners();
                end.start();
            } // onAnimationEnd()

            @Override
            public void onAnimationCancel(Animator animation) { }
        });

        begin.start();
    }


    //==============================================================================================
    // private routines
    //==============================================================================================


    private static void replaceText(Context ctx, Map<View, List<StringResource>> targetViews) {
        // For toggles, index 0 is the off text and index 1 the on text, matching the order they
        // were added in replaceActivityAnimate. Setting the checked state again makes the visible
        // label show the new text.
        for (View bl : targetViews.keySet()) {
            List<StringResource> srlist = targetViews.get(bl);
            if (bl instanceof ToggleButton) {
                ((ToggleButton) bl).setTextOff(Html.fromHtml(translate(ctx, srlist.get(0))));
                ((ToggleButton) bl).setTextOn(Html.fromHtml(translate(ctx, srlist.get(1))));
                ((ToggleButton) bl).setChecked(((ToggleButton) bl).isChecked());
            } else {
                ((TextView) bl).setText(Html.fromHtml(translate(ctx, srlist.get(0))));
            }
        }
        return;
    }


    /**
     * Returns all leaf views (views that are not a <code>ViewGroup</code>)
     * found below the given root view.
     */
    public static ArrayList<View> getViewTree(ViewGroup rootView) {
        return getViewTree(rootView, null, new ArrayList<View>());
    }


    public static ArrayList<View> getViewTree(ViewGroup rootView, Class<? extends View> superType) {
        return getViewTree(rootView, superType, new ArrayList<View>());
    }


    /**
     * Fills and returns the same list that was passed in. A null superType accepts every leaf.
     * ViewGroups are only descended into, never added, even when they match superType.
     */
    private static ArrayList<View> getViewTree(ViewGroup current, Class<? extends View> superType, ArrayList<View> list) {
        int childCnt = current.getChildCount();
        for (int i = 0; i < childCnt; i++) {
            View curr = current.getChildAt(i);
            if (curr instanceof ViewGroup) {
                getViewTree((ViewGroup) curr, superType, list);
            } else {
                if (null == superType || superType.isInstance(curr)) {
                    list.add(curr);
                }
            }
        }
        return list;
    } // getViewTree(ViewGroup, Class<? extends View>, ArrayList<View>)

}
