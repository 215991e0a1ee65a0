/*
 * Weaves run-time string translation into a host Android app through AspectJ advice that runs on
 * one shared aspect instance. Declare-parents rules swap the superclasses of app activities and
 * adapters for translatable bases. Call and execution advice builds a map from displayed text to
 * its string resource and serves translated text from ResourceCache. Lifecycle advice loads
 * resource names on the first top-level onCreate, checks splash and notification data with a
 * server, posts a notification, and re-translates activities, menus, fragments and dialogs through
 * UIParser. Nearly all state is static, and most advice reads configuration, so a top-level
 * onCreate is expected to run first.
 */
package com.torvilix.plugin.aspect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RemoteViews;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torvilix.plugin.R;
import com.torvilix.plugin.activity.ITranslatableActivity;
import com.torvilix.plugin.activity.RefreshScreen;
import com.torvilix.plugin.adapter.TranslatableAdapter;
import com.torvilix.plugin.adapter.TranslatableListAdapter;
import com.torvilix.plugin.adapter.TranslatableSimpleAdapter;
import com.torvilix.plugin.adapter.TranslatableSpinnerAdapter;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.listener.ShakeListener;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.model.StringResource;
import com.torvilix.plugin.nativer_launcher.NativerLauncher;
import com.torvilix.plugin.parser.ResourceCache;
import com.torvilix.plugin.parser.UIParser;
import com.torvilix.plugin.samsung.CustomToast;
import com.torvilix.plugin.service.IServiceTaskCompleted;
import com.torvilix.plugin.service.RetrieveSplashTask;
import com.torvilix.plugin.service.ServerManagerServiceClient;
import com.torvilix.plugin.util.TorvilixUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.internal.lang.annotation.ajcDeclareParents;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences weaver warnings for advice that matches nothing and for types the weaver cannot see,
 * because many pointcuts name types or methods that a given app may not use.
 */
@SuppressAjWarnings({"adviceDidNotMatch", "typeNotExposedToWeaver"})
@Aspect
public class TorvilixAspect {
	// Holds the dialogs an activity built in onCreateDialog, keyed by the int id it was given, so
	// afterShowDialog can find the Dialog for the same id. A later dialog created with the same id
	// replaces the entry.
	private static HashMap<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();
	// Central lookup from a string's displayed form to the resource it came from. Keys are either
	// the Html.toHtml form with its outer p tag stripped (for loaded resources) or the text
	// returned at run time by getString, String.format and StringBuilder.append. When two
	// resources share one text, the later put wins.
	private static HashMap<String, StringResource> resources = new HashMap<String, StringResource>();
	// Maps each resource id to its R field name for every string and array field that
	// loadResources read. The getString advice uses it to fill idString, which forms the cache
	// key.
	private static HashMap<Integer, String> resourceNames = new HashMap<Integer, String>();
	// Holds the resource each TextView showed before its text was translated. It is recorded once
	// per view, so a later pass can still find the id after the view holds translated text.
	private static HashMap<TextView, StringResource> textViewOriginalResources = new HashMap<TextView, StringResource>();
	// Holds the on-text and off-text resources of each ToggleButton, in that order, in a
	// two-element array.
	private static HashMap<ToggleButton, StringResource[]> toggleButtonOriginalResources = new HashMap<ToggleButton, StringResource[]>();
	// Set when a splash reply carried both splash texts; cleared with the other check flags when
	// the root activity finishes.
	private static boolean splashChecked = false;
	// Cleared in afterTopLevelOnStop together with the other check flags.
	private static boolean translationChecked = false;
	// Set when the notification service call completes, whatever its result, and cleared when the
	// root activity finishes.
	private static boolean notificationChecked = false;
	// Read from preferences on each top-level onCreate. It is true once a splash has been shown in
	// an earlier run, which suppresses the SPLASH_FIRST mode.
	private static boolean splashShownFirst = false;
	// Process-wide marker for SPLASH_ALWAYS: set when the settings dialog opens and cleared when
	// the root activity finishes, so the dialog appears once per app session.
	private static boolean splashShown = false;
	// Lets only the first posted notification carry ticker text. It is set after each notify and
	// is not cleared anywhere in this class.
	private static boolean tickerShown = false;
	// Reset along with the other flags when the root activity finishes.
	private static boolean translationAvailableShown = false;
	// Fixed id for the single notification. Each notify replaces the previous notification, and
	// the onPause advice cancels it using the same id.
	private static int notificationId = 123456789;
	// Shared configuration, loaded lazily through Config.get or Config.load by whichever advice
	// needs it first. Several advice methods read isEnabled without a null check, so they depend
	// on an earlier advice, such as the top-level onCreate one, having set it.
	public static Configuration configuration;
	// Screen orientation seen at a top-level create; -1 means none has been seen yet. The splash
	// logic compares against it to tell a rotation recreate from a fresh start.
	private static int lastOrientation = -1;
	// Dialogs seen since the last top-level onCreate, without duplicates. After the user returns
	// from the settings screen, each one still showing is re-translated.
	public static ArrayList<Dialog> shownDialogs = new ArrayList<Dialog>();

	// Instance field on the singleton. It is created on the first MAIN launch, receives a new
	// shake handler on each MAIN launch, and is paused and dropped when the root activity
	// finishes.
	private ShakeListener shakeListener;
	// Index into configuration.prefLangCodes of the language the last shake selected. It starts at
	// 0 and wraps back to 0 past the end.
	private static int currPreferredLanguage = 0;

	// Created eagerly, so aspectOf never returns null.
	private static final TorvilixAspect instance = new TorvilixAspect();

	// The single instance that all advice runs on.
	public static TorvilixAspect aspectOf() {
		return instance;
	}
	
	// Returns the saved on and off resources for this exact button instance. It returns null when
	// none were saved, either because the save method was never called or because one of the texts
	// was not a known resource.
	public static StringResource[] getOriginalResourcesForToggleButton(ToggleButton b) {
		if (toggleButtonOriginalResources.containsKey(b)) {
			return toggleButtonOriginalResources.get(b);
		}
		return null;
	}
	
	// Returns null when no resource was recorded for this view instance.
	public static StringResource getOriginalResourceForTextView(TextView tv) {
		if (textViewOriginalResources.containsKey(tv)) {
			return textViewOriginalResources.get(tv);
		}
		return null;
	}
	
	public static void saveOriginalResourceIdsForToggleButton(ToggleButton b) {
		//save the resource ids for textOn and textOff, because those are getting
		//translated, so their ids are not known when we get them in replaceView
		if (!toggleButtonOriginalResources.containsKey(b)) {
			// Both texts must be known keys in resources; if either is missing, nothing is stored,
			// so a later call checks again. Example: textOn "On" and textOff "Off", both loaded
			// from R.string, store {On resource, Off resource}.
			String strOn = b.getTextOn().toString();
			String strOff = b.getTextOff().toString();

			if (resources.containsKey(strOn) && resources.containsKey(strOff)) {
				StringResource onResource = resources.get(strOn);
				StringResource offResource = resources.get(strOff);
				StringResource[] onAndOff = new StringResource[] { onResource, offResource };
				toggleButtonOriginalResources.put(b, onAndOff);
			}
		}
	}
	
	public static void saveOriginalResourceIdForTextView(TextView tv) {
		//save the resource id for text, because that is getting
		//translated, so its id is not known when we get it in replaceView
		if (!textViewOriginalResources.containsKey(tv)) {
			// The text is matched by its displayed form. An unknown text records nothing, so a
			// later call for the same view can try again.
			String strOrig = tv.getText().toString();

			if (resources.containsKey(strOrig)) {
				StringResource res = resources.get(strOrig);
				textViewOriginalResources.put(tv, res);
			}
		}
	}
	
	// Opt-out marker. A type carrying it is skipped by every declare-parents rule and every
	// pointcut with a !within test. A method carrying it shields its whole control flow from
	// pointcuts with a !cflowbelow test. An adapter whose class carries it is left unwrapped.
	// Runtime retention is needed because @args is checked at run time.
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD, ElementType.TYPE, ElementType.PARAMETER, ElementType.FIELD })
	public @interface DontTouchThis {
		
	}

	// Marks the lifecycle methods that a translatable base activity overrides.
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface ActivityLife {
	}

	// Gives a plain Activity subclass the TranslatableActivity superclass. Each activity family
	// that has its own translatable base is excluded here and handled by a later rule; for
	// example, a ListActivity subclass goes to declareParents5 and a FragmentActivity subclass
	// goes to declareParents3. Activity itself, TranslatableActivity and opted-out types are
	// skipped, so the base never becomes its own parent.
	@ajcDeclareParents(targetTypePattern = "(android.app.Activity+ && (!android.app.Activity && (!android.app.ListActivity+ && (!android.app.TabActivity+ && (!android.app.ExpandableListActivity+ && (!android.app.ActivityGroup+ && (!android.app.AliasActivity+ && (!android.support.v4.app.FragmentActivity+ && (!android.app.LauncherActivity+ && (!android.accounts.AccountAuthenticatorActivity+ && (!com.google.android.maps.MapActivity+ && (!com.torvilix.plugin.activity.TranslatableActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)))))))))))))", //
			parentTypes = "com.torvilix.plugin.activity.TranslatableActivity", isExtends = true)
	void declareParents1() {
	}

	// Gives MapActivity subclasses TranslatableMapActivity as their superclass, skipping
	// MapActivity, that base itself and opted-out types.
	@ajcDeclareParents(targetTypePattern = "(com.google.android.maps.MapActivity+ && (!com.google.android.maps.MapActivity && (!com.torvilix.plugin.activity.TranslatableMapActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))))", //
			parentTypes = "com.torvilix.plugin.activity.TranslatableMapActivity", isExtends = true)
	void declareParents2() {
	}

	// ActionBarActivity extends FragmentActivity, so it is excluded here and gets its own base in
	// declareParents4.
	@ajcDeclareParents(targetTypePattern = "(android.support.v4.app.FragmentActivity+ && (!android.support.v4.app.FragmentActivity && (!android.support.v7.app.ActionBarActivity+ && (!android.support.v4.app.TranslatableFragmentActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)))))", //
			parentTypes = "android.support.v4.app.TranslatableFragmentActivity", isExtends = true)
	void declareParents3() {
	}

	@ajcDeclareParents(targetTypePattern = "(android.support.v7.app.ActionBarActivity+ && (!android.support.v7.app.ActionBarActivity && (!com.torvilix.plugin.activity.TranslatableActionBarActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))))", //
			parentTypes = "com.torvilix.plugin.activity.TranslatableActionBarActivity", isExtends = true)
	void declareParents4() {
	}
	
	// PreferenceActivity and LauncherActivity both extend ListActivity, so they are excluded here
	// and receive their own bases in declareParents11 and declareParents10.
	@ajcDeclareParents(targetTypePattern = "(android.app.ListActivity+ && (!android.app.ListActivity && (!android.preference.PreferenceActivity+ && (!android.app.LauncherActivity+ && (!com.torvilix.plugin.activity.TranslatableListActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))))))", //
			parentTypes = "com.torvilix.plugin.activity.TranslatableListActivity", isExtends = true)
	void declareParents5() {
	}

	// TabActivity extends ActivityGroup, so it is excluded here and handled by declareParents12.
	@ajcDeclareParents(targetTypePattern = "(android.app.ActivityGroup+ && (!android.app.ActivityGroup && (!android.app.TabActivity+ && (!@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))))", //
			parentTypes = "com.torvilix.plugin.activity.TranslatableActivityGroup", isExtends = true)
	void declareParents6() {
	}

	@ajcDeclareParents(targetTypePattern = "(android.accounts.AccountAuthenticatorActivity+ && (!android.accounts.AccountAuthenticatorActivity && (!com.torvilix.plugin.activity.TranslatableAccountAuthenticatorActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))))", //
			parentTypes = "com.torvilix.plugin.activity.TranslatableAccountAuthenticatorActivity", isExtends = true)
	void declareParents7() {
	}

	@ajcDeclareParents(targetTypePattern = "(android.app.AliasActivity+ && (!android.app.AliasActivity && (!com.torvilix.plugin.activity.TranslatableAliasActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))))", //
			parentTypes = "com.torvilix.plugin.activity.TranslatableAliasActivity", isExtends = true)
	void declareParents8() {
	}

	@ajcDeclareParents(targetTypePattern = "(android.app.ExpandableListActivity+ && (!android.app.ExpandableListActivity && (!com.torvilix.plugin.activity.TranslatableExpandableListActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))))", //
			parentTypes = "com.torvilix.plugin.activity.TranslatableExpandableListActivity", isExtends = true)
	void declareParents9() {
	}

	// Reached only by LauncherActivity subclasses, which declareParents1 and declareParents5 both
	// leave out.
	@ajcDeclareParents(targetTypePattern = "(android.app.LauncherActivity+ && (!android.app.LauncherActivity && (!com.torvilix.plugin.activity.TranslatableLauncherActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))))", //
			parentTypes = "com.torvilix.plugin.activity.TranslatableLauncherActivity", isExtends = true)
	void declareParents10() {
	}

	// Reached only by PreferenceActivity subclasses, which declareParents1 and declareParents5
	// both leave out.
	@ajcDeclareParents(targetTypePattern = "(android.preference.PreferenceActivity+ && (!android.preference.PreferenceActivity && (!com.torvilix.plugin.activity.TranslatablePreferenceActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))))", //
			parentTypes = "com.torvilix.plugin.activity.TranslatablePreferenceActivity", isExtends = true)
	void declareParents11() {
	}

	// Reached only by TabActivity subclasses, which declareParents1 and declareParents6 both leave
	// out.
	@ajcDeclareParents(targetTypePattern = "(android.app.TabActivity+ && (!android.app.TabActivity && (!com.torvilix.plugin.activity.TranslatableTabActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))))", //
			parentTypes = "com.torvilix.plugin.activity.TranslatableTabActivity", isExtends = true)
	void declareParents12() {
	}

	// App subclasses of SimpleAdapter get TranslatableSimpleAdapter as their parent. Direct new
	// SimpleAdapter calls are instead swapped by aroundNewSimpleAdapter.
	@ajcDeclareParents(targetTypePattern = "(android.widget.SimpleAdapter+ && (!android.widget.SimpleAdapter && "
											+ "(!com.torvilix.plugin.adapter.TranslatableSimpleAdapter && "
											+ "(!@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))))", //
			parentTypes = "com.torvilix.plugin.adapter.TranslatableSimpleAdapter", isExtends = true)
	void declareParents13() {
	}

	// onResume fragment pointcut
	@Pointcut(value = "(" +
					"execution( !private void onResume(..)) && " +
					"(this(fragment) && " +
					"(!within(com.torvilix.plugin..*) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)))" +
					")" +
					")", //
			argNames = "fragment")
	void onFragmentResume(Fragment fragment) {
	}

	// Keeps only the outermost onResume of a fragment. When an override calls super.onResume on
	// another app class, the inner execution lies below the outer one and is dropped, so the
	// advice runs once per resume.
	@Pointcut(value = "onFragmentResume ( fragment ) && ! cflowbelow ( onFragmentResume ( android.support.v4.app.Fragment ) ) ", 
			argNames = "fragment")
	void topLevelOnFragmentResume(Fragment fragment){}

	// onActivityResult pointcut
	@Pointcut(value = "(" + 
					"execution( !private void onActivityResult(..)) && " +
					"(this(context) && " +
					"(args(requestCode, resultCode, data) && " +
					"(!within(com.torvilix.plugin..*) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)))" +
					")" +
					")" +
					")", //
			argNames = "context,requestCode,resultCode,data")
	void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
	}

	// Applies the same outermost-only filter to onActivityResult, so a chain of overrides calling
	// super triggers the settings-return handling only once.
	@Pointcut(value = "onActivityResult ( context , requestCode , resultCode , data ) && ! cflowbelow ( onActivityResult ( android.content.Context , int , int , android.content.Intent ) ) ", 
			argNames = "context,requestCode,resultCode,data")
	void topLevelOnActivityResult(Activity context, int requestCode, int resultCode, Intent data){}
	
	// onCreate fragment pointcut
	@Pointcut(value = "(" + 
					"execution( !private void onCreate(..)) && " +
					"(this(fragment) && " +
					"(!within(com.torvilix.plugin..*) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)))" +
					")" +
					")", //
			argNames = "fragment")
	void onFragmentCreate(Fragment fragment) {
	}
	
	@Pointcut(value = "onFragmentCreate ( fragment ) && ! cflowbelow ( onFragmentCreate ( android.support.v4.app.Fragment ) ) ", 
			argNames = "fragment")
	void topLevelOnFragmentCreate(Fragment fragment){}
	
	// onCreateView fragment pointcut
	@Pointcut(value = "(" + 
					"execution( !private android.view.View onCreateView(..)) && " +
					"(!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..))) && " +
					"(!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)) && " +
					"this(android.support.v4.app.Fragment))" +
					")" +
					")")
	void createFragmentView() {}

	// Fragment adapter
	@Pointcut(value = "(" + 
					"execution(public android.support.v4.app.Fragment getItem(..)) && " +
					"(!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..))) && " +
					"(!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)) && " +
					"this(android.support.v4.app.FragmentPagerAdapter))" +
					")" +
					")")
	void getFragmentItem() {}

	// Fragment adapter page title
	@Pointcut(value = "(" + 
					"execution(public java.lang.CharSequence getPageTitle(..)) && " +
					"(!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..))) && " +
					"(!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)) && " +
					"this(android.support.v4.app.FragmentPagerAdapter))" +
					")" +
					")")
	void getFragmentPageTitle() {}
	
	// set spinner adapter. The parameter pattern sees only the declared type, so args() leaves
	// out a CursorAdapter passed at run time.
	@Pointcut(value = "(" + 
					"call(public void setAdapter((android.widget.SpinnerAdapter && !android.widget.CursorAdapter+))) && " +
					"(args(adapter) && " +
					"(!@args(com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis) && !args(android.widget.CursorAdapter) && " +
					"(!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..))) && " + 
					"(!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)) && " +
					"(this(act) && " +
					"target(spinner))" +					
					")" +
					")" +
					")" +
					")" +
					")", //
			argNames = "act,adapter,spinner")
	void setSpinnerAdapter(Activity act, SpinnerAdapter adapter, Spinner spinner) {
	}

	// get adapter of listactivity
	@Pointcut(value = "((call(public * getAdapter(..)) || call(public * getListAdapter(..))) && this(act))", argNames = "act")
	void getAdapter(Activity act) {
	}
	
	// set list/grid adapter
	@Pointcut(value = "(" + 
					"call(public void set*Adapter((android.widget.ListAdapter && !android.widget.CursorAdapter+))) && " +
					"(args(adapter) && " +
					"(!@args(com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis) && !args(android.widget.CursorAdapter) && " +
					"(!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..))) && " + 
					"(!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)) && " +
					"this(act)" +					
					")" +
					")" +
					")" +
					")" +
					")", //
			argNames = "act,adapter")
	void setListAdapter(Context act, ListAdapter adapter) {
	}
	
	// set list/grid adapter in fragments
	@Pointcut(value = "(" + 
					"call(public void set*Adapter((android.widget.ListAdapter && !android.widget.CursorAdapter+))) && " +
					"(args(adapter) && " +
					"(!@args(com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis) && !args(android.widget.CursorAdapter) && " +
					"(!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..))) && " + 
					"(!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)) && " +
					"this(fragment)" +					
					")" +
					")" +
					")" +
					")" +
					")", //
			argNames = "fragment,adapter")
	void setListAdapterInFragment(Fragment fragment, ListAdapter adapter) {
	}
	
	// new simpleadapter
	@Pointcut(value = "(" + 
					"call(android.widget.SimpleAdapter.new(..)) && " +
					"(!within(com.torvilix.plugin.aspect.TorvilixAspect) && " + 
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))" +					
					")" +
					")")
	void newSimpleAdapter() {}
	
	// onCreate pointcut
	@Pointcut(value = "(" + 
					"execution( !private void onCreate(..)) && " +
					"(this(act) && " +
					"(!within(com.torvilix.plugin..*) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)))" +
					")" +
					")", //
			argNames = "act")
	void onCreate(Activity act) {
	}

	// Matches the outermost app onCreate. Because onCreate excludes the plugin's own packages, a
	// translatable base's onCreate never counts as the outer execution.
	@Pointcut(value = "onCreate ( act ) && ! cflowbelow ( onCreate ( android.app.Activity ) ) ", 
			argNames = "act")
	void topLevelOnCreate(Activity act){}
	
	// onResume pointcut
	@Pointcut(value = "(" + 
					"execution( !private void onResume(..)) && " +
					"(this(act) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))" +
					")" +
					")", //
			argNames = "act")
	void onResume(Activity act) {
	}

	// Unlike onCreate, onResume does not exclude the plugin package. A translatable base's
	// onResume can therefore be the matched execution when the app class does not override it.
	@Pointcut(value = "onResume ( act ) && ! cflowbelow ( onResume ( android.app.Activity ) ) ", 
			argNames = "act")
	void topLevelOnResume(Activity act){}
	
	// onStop pointcut
	@Pointcut(value = "(" + 
					"execution( !private void onStop(..)) && " +
					"(this(act) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))" +
					")" +
					")", //
			argNames = "act")
	void onStop(Activity act) {
	}

	// Matches the outermost onStop; plugin classes are included here as well.
	@Pointcut(value = "onStop ( act ) && ! cflowbelow ( onStop ( android.app.Activity ) ) ", 
			argNames = "act")
	void topLevelOnStop(Activity act){}
	
	// onPause pointcut
	@Pointcut(value = "(" + 
					"execution( !private void onPause(..)) && " +
					"(this(act) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))" +
					")" +
					")", //
			argNames = "act")
	void onPause(Activity act) {
	}

	@Pointcut(value = "onPause ( act ) && ! cflowbelow ( onPause ( android.app.Activity ) ) ", 
			argNames = "act")
	void topLevelOnPause(Activity act){}

	// onCreateOptionsMenu pointcut
	@Pointcut(value = "(" + 
					"execution(public boolean onCreateOptionsMenu(..)) && " +
					"(args(menu) && " +
					"(this(act) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))" +
					")" +
					")" +
					")", //
			argNames = "act,menu")
	void onCreateOptionsMenu(Activity act, Menu menu) {
	}
	
	// onCreateDialog pointcut
	@Pointcut(value = "(" + 
					"execution(protected android.app.Dialog onCreateDialog(..))" +
					" && (args(id) && " +
					"(target(act) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))" +
					")" +
					")" +
					")", //
			argNames = "act,id")
	void onCreateDialog(Activity act, int id) {
	}

	// showDialog pointcut
	@Pointcut(value = "(" + 
					"call(public final void showDialog(..)) && (args(id) && " +
					"(!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..))) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))" +
					")" +
					")" +
					")", //
			argNames = "id")
	void showDialog(int id) {
	}
	
	// new Dialog.show pointcut
	@Pointcut(value = "(" + 
					"call(public * show(..)) && " +
					"(target(dialog) && " + 
					"(!within(com.torvilix.plugin.samsung.*) && " +
					"(!within(com.torvilix.plugin.aspect.TorvilixAspect) && " +
					"(!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..))) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))" +
					")" +
					")" +
					")" +
					")" +
					")", //
			argNames = "dialog")
	void show(Dialog dialog) {
	}

	// new AlertDialog
	@Pointcut(value = "(" + 
					"call(public android.app.AlertDialog show(..)) && " + 
					"(!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..))) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)))" +
					")")
	void newAlertDialog() {
	}
	
	// instantiateItem pointcut
	@Pointcut(value = "(" + 
					"execution(public * instantiateItem(..)) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *))" +
					")")
	void instantiateItem() {
	}


	// getString pointcut for aroundGetString below
	@Pointcut(value = "(" + 
		"call(public java.lang.String android.content.Context.getString(..)) && " + 
		"(" + 
		"args(int, ..) && " + 
		"(" + 
		"target(context) && " + 
		"(" + 
		"(" + 
		"!within(com.torvilix.plugin.aspect.TorvilixAspect) || " + 
		"(withincode(* com.torvilix.plugin.aspect.TorvilixAspect.createNotification(..))" +
		")" + 
		") && " + 
		"(!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..))) && " + 
		"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)))" +
		")" + 
		")" + 
		")" +
		")", argNames = "context")
	void getString(Context context) {}
	
	// Mirrors getString for Resources.getString(int, ...), with the same exclusions. Calls inside
	// this aspect are skipped except those in createNotification, so the aspect's own lookups
	// return raw text while notification strings are translated.
	@Pointcut(value = "(" + 
		"call(public java.lang.String android.content.res.Resources.getString(..)) && " + 
		"(" + 
		"args(int, ..) && " + 
		"(" + 
		"target(res) && " + 
		"(" + 
		"(" + 
		"!within(com.torvilix.plugin.aspect.TorvilixAspect) || " + 
		"(withincode(* com.torvilix.plugin.aspect.TorvilixAspect.createNotification(..))" +
		")" + 
		") && " + 
		"(!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..))) && " + 
		"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)))" +
		")" + 
		")" + 
		")" +
		")", argNames = "res")
	void getStringFromResources(Resources res) {}
	
	// string.format pointcut
	@Pointcut(value = "(" + 
					"call(public java.lang.String java.lang.String.format(..)) && " + 
					"(args(template, ..) && " +
					"(!within(com.torvilix.plugin.aspect.TorvilixAspect) && " + 
					"(!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..))) && " +
					"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)))" +
					")" +
					")" +
					")", //
			argNames = "template")
	void format(String template) {
	}

	// set text pointcut
	@Pointcut(value = "(" + 
			"call(public * setText(..)) && " +
			"(args(string) && " +
			"(target(view) && " + 
			"(!within(com.torvilix.plugin.aspect.TorvilixAspect) && " + 
			"(!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..))) && " +
			"!within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)))" +
			")" + 
			")" +
			")" +
			")", //
			argNames = "string,view")
	void setText(String string, TextView view) {
	}
	
	// append pointcut
	@Pointcut(value = "("
				+ "call(java.lang.StringBuilder java.lang.StringBuilder.append(java.lang.String)) && (target(target) &&"
				+ " (args(text) && (!within(com.torvilix.plugin..*)"
				+ " && (!cflowbelow(execution(@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis * *(..)))"
				+ " && !within((@com.torvilix.plugin.aspect.TorvilixAspect$DontTouchThis *)))))))", argNames = "target,text")
	void append(StringBuilder target, String text) {
	}

	// Replaces every app call to Context.getString(int, ...) made outside this aspect. When
	// translation is enabled, it fetches the raw string, maps it back to its resource through
	// resources, and returns the cached translation if ResourceCache holds one under
	// idString_aIndex_quantity. Formatting arguments are then applied to whichever text was
	// chosen.
	@Around(value = "getString(context)", argNames = "context")
	public String aroundGetString(Context context, ProceedingJoinPoint pjp) throws Throwable {
		Object[] args = pjp.getArgs();
		String retString = "";
		
		if(configuration == null){
			// Loaded lazily because a getString call may run before the onCreate advice has loaded
			// configuration.
			configuration = Config.get(context);
		}
		
		if(configuration.isEnabled){
		    if(!ResourceCache.isCacheInitialized){
		    	// The cache is read below, so it is filled on first use.
		    	ResourceCache.init(context);
		    }
		    
			// This call lies inside the aspect and outside createNotification, so the pointcut
			// does not match it and it returns the untranslated text.
			retString = context.getString((Integer) args[0]);
			// Null when the text was never registered; in that case the raw string is returned.
			StringResource s = resources.get(retString);
			StringResource translatedResource = null;
			
			if (s != null) {
				// Key example: a plain string field named title gives "title_-1_-1", and element 2
				// of an array field named colors gives "colors_2_-1".
				translatedResource = ResourceCache.get(s.idString + "_" + s.aIndex + "_" +  s.quantity);
				if(translatedResource != null){
					retString = translatedResource.text;
				}
			}
			
			// args[1] holds the varargs formatting arguments as one Object[]. A call with only an
			// id has length 1 and is not formatted. A translation must therefore keep the same
			// format specifiers as its original.
			if (args.length > 1) {
				retString = String.format(retString, (Object[]) args[1]);

				// samo zato da bismo refresh-ali ovaj resource u hashu
				if (translatedResource != null) {
					// Stores the formatted text on the cached entry and hands that entry back to
					// ResourceCache, so each formatting call overwrites the previous displayText.
					translatedResource.displayText = retString;
					ResourceCache.add(translatedResource);
				}

			}
		}else{
			// In annotation-style around advice, proceed takes only the values the pointcut binds
			// (here the target), so the call keeps its original id and arguments.
			retString = (String)pjp.proceed(new Object[] { context });
		}
		
		return retString;
	}
	// Follows the same flow as aroundGetString, for Resources.getString(int, ...).
	@Around(value = "getStringFromResources(res)", argNames = "res")
	public String aroundGetStringFromResources(Resources res, ProceedingJoinPoint pjp) throws Throwable {
		Object[] args = pjp.getArgs();
		String retString = "";
		
		if(configuration == null) {
			// Resources carries no activity, so configuration and cache use the shared
			// TorvilixUtils.context, which the first activity's create sets.
			configuration = Config.get(TorvilixUtils.context);
		}
		
		if(configuration.isEnabled) {
		    if(!ResourceCache.isCacheInitialized){
		    	ResourceCache.init(TorvilixUtils.context);
		    }
		    
			// Not advised, for the same reason as the matching call in aroundGetString.
			retString = res.getString((Integer)args[0]);
			StringResource s = resources.get(retString);
			StringResource translatedResource = null;
			
			if (s != null) {
				translatedResource = ResourceCache.get(s.idString + "_" + s.aIndex + "_" +  s.quantity);
				if(translatedResource != null) {
					retString = translatedResource.text;
				}
			}
			
			if (args.length > 1) {
				retString = String.format(retString, (Object[]) args[1]);

				// samo zato da bismo refresh-ali ovaj resource u hashu
				if (translatedResource != null) {
					translatedResource.displayText = retString;
					ResourceCache.add(translatedResource);
				}
			}
		} else {
			retString = (String)pjp.proceed(new Object[] { res });
		}
		
		return retString;
	}

	// before oncreate
	@Before(value = "topLevelOnCreate(act)", argNames = "act")
	public void beforeTopLevelOnCreate(Activity act) {
		// Set only when empty, so a later activity does not replace it here. createNotification
		// and the splash step overwrite it with the current activity.
		if(TorvilixUtils.context == null) {
			// The Resources.getString advice reads this context, and may run before anything else sets it.
			TorvilixUtils.context = act;
		}
		if(configuration == null){
			configuration = Config.get(act);
		}
		
		if(configuration.isEnabled){
			// Recorded only at the first create; the splash runnable compares against it and
			// updates it afterwards.
			if(lastOrientation == -1) {
				lastOrientation = act.getResources().getConfiguration().orientation;
			}
			
			// Before creating a new activity, clear the shownDialogs ArrayList
			shownDialogs.clear();
			
			// Initialize this variable for Nativer, to know whether this is the
			// application's first start or not
			SharedPreferences prefs = act.getSharedPreferences(Config.CONFIGURATION_NAME, Context.MODE_PRIVATE);			
			// Records whether a splash was shown in any previous run. It is read here, before the
			// runnable may write the preference, so SPLASH_FIRST still sees false for the rest of
			// this create.
			splashShownFirst = prefs.getBoolean(Config.PLUGIN_SPLASHSHOWN, false);
			
			if (resources.isEmpty()) { 
				// The map stays filled for the life of the process, so this reflection pass
				// normally happens only once.
				loadResources(act);
			}
		}
	}
	
	// Reads every field of the app's generated R.string and R.array classes by reflection and
	// registers each text under its displayed HTML form. String entries get aIndex -1, and each
	// array element gets its position as aIndex; quantity is -1 throughout. A failing field is
	// logged and skipped. A missing R class ends the remaining work, so loaded strings stay even
	// if the array class is absent.
	private void loadResources(Activity act) {
		String appPackage = act.getPackageName();
		Class<?> cls = null;
		ClassLoader classLoader = act.getClass().getClassLoader();

		try {
			// R$string is the binary name of R.string in the app's own package. Loading it through
			// the activity's class loader reaches the app's generated class.
			cls = classLoader.loadClass(appPackage + ".R$string");
			Resources res = act.getResources();
			// The fields are static ints, so this instance only serves as the receiver for getInt.
			Object resinstance = cls.newInstance();
			Field[] f = cls.getFields();

			for (int i = 0; (f != null) && (i < f.length); i++) {
				try {
					Field field = f[i];
					int fieldId = field.getInt(resinstance);
					String fieldName = field.getName();
					// getText keeps styling spans, and Html.toHtml writes them as tags, so a
					// styled string is keyed by its marked-up form.
					CharSequence stringFromResource = res.getText(fieldId);
					SpannableString ss = new SpannableString(stringFromResource);

					String text = Html.toHtml(ss);

					// Example: a toHtml result such as "<p dir=\"ltr\">Save</p>" followed by a
					// newline becomes the key Save.
					text = stripPTag(text);

					resourceNames.put(fieldId, fieldName);

					StringResource stringResource = new StringResource();
					stringResource.id = fieldId;
					stringResource.idString = fieldName;
					stringResource.text = text;
					stringResource.displayText = text;
					stringResource.originalDisplayText = text;
					stringResource.aIndex = -1;
					stringResource.quantity = -1;

					// Keyed by text rather than id, because the advice later sees only displayed
					// strings. Two fields with the same text share one key, and the later field
					// wins.
					resources.put(text, stringResource);
				} catch (Exception iae) {
					Log.d("ASPECT", "Failed to load resource: " + f[i].getName());
				}
			}

			
			//ARRAY
			cls = classLoader.loadClass(appPackage + ".R$array");
			resinstance = cls.newInstance();
			f = cls.getFields();

			for (int i = 0; (f != null) && (i < f.length); i++) {
				try {
					Field field = f[i];
					int fieldId = field.getInt(resinstance);
					String fieldName = field.getName();
					resourceNames.put(fieldId, fieldName);

					CharSequence[] stringTextArray = res.getTextArray(fieldId);
					
					// Each element becomes its own entry. For example, "Red" at index 0 of colors
					// is found by its text and cached as colors_0_-1.
					for(int j=0;j<stringTextArray.length;j++){
						CharSequence stringFromResource = stringTextArray[j];
						SpannableString ss = new SpannableString(stringFromResource);
						String text = Html.toHtml(ss);

						text = stripPTag(text);

						StringResource stringResource = new StringResource();
						stringResource.id = fieldId;
						stringResource.idString = fieldName;
						stringResource.text = text;
						stringResource.displayText = text;
						stringResource.originalDisplayText = text;
						stringResource.aIndex = j;
						stringResource.quantity = -1;

						resources.put(text, stringResource);
					}	
				} catch (Exception iae) {
					Log.d("ASPECT", "Failed to load resource: " + f[i].getName());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Looks up a displayed text first as given and then in the HTML form that
	// UIParser.getHtmlString builds. It never returns null: an unmatched text gets a fresh
	// StringResource holding only the text, so callers can still display it.
	public static StringResource getStringResource(String text) {
		StringResource s = null;
		s = resources.get(text);
		if (s == null) {
			String tryThisText = UIParser.getHtmlString(new SpannableString(text));
			s = resources.get(tryThisText);
		}

		if (s == null) {
			// unknown text: wrap it in a resource without id
			s = new StringResource();
			s.displayText = text;
			s.originalDisplayText = text;
		}

		return s;
	}
	
	// Keeps the first registration for a key and ignores a later value for the same text. The
	// advice methods, by contrast, use put and overwrite.
	public static void addStringResource(String key, StringResource value) {
		if(!resources.containsKey(key)) {
			resources.put(key, value);
		}
	}
	
	// Registers the string a getString call returned, so later lookups can trace that text to its
	// id. The text field holds the raw resource text, while displayText holds the returned,
	// possibly translated and formatted, string. String arguments that are themselves known texts
	// are attached as child resources.
	@AfterReturning(
			pointcut = "getString(context)", 
			returning = "string", 
			argNames = "context,string")
	public void afterReturningGetString(Context context, String string, JoinPoint joinPoint) {
        // The around advice on the same pointcut starts before this advice can run and loads
        // configuration, so no null check is needed here.
        if(configuration.isEnabled) {  
        	Object[] args = joinPoint.getArgs();
            int id = (Integer) args[0];
            StringResource stringResource = new StringResource();
            stringResource.id = id;
            // Called from inside the aspect, so it is not advised and yields the untranslated
            // text.
            stringResource.text = context.getString(id);
            // Null for an id that loadResources never saw, such as a framework string.
            stringResource.idString = resourceNames.get(id);
            stringResource.aIndex = -1;
            stringResource.quantity = -1;
            stringResource.displayText = string;
            stringResource.originalDisplayText = string;
            
            if (args.length > 1) {
            	// args[1] is the varargs array. For example, getString(id, name) where name is
            	// itself a known resource text attaches that resource.
            	Object[] templateArgs = (Object[]) args[1];
                for (Object arg : templateArgs) {
                	try {
                		if (arg instanceof String) {
                			StringResource argStringResource = resources.get((String)arg);
                			if (argStringResource != null) {
                				stringResource.addResource(argStringResource);
                			}
                    	}
                    } catch (Exception ex) {
                    	ex.printStackTrace();
                    }
                }
            }
            
            // Keyed by the returned text, so this can replace an entry that loadResources made for
            // the same text.
            resources.put(string, stringResource);
        }
    }
	
	// Links the output of String.format back to its template resource when the template is a known
	// text; otherwise createResource adds nothing. A call with no further arguments is treated as
	// having an empty argument array.
	@AfterReturning(
			pointcut = "format(template)", 
			returning = "string", 
			argNames = "template,string")
	public void afterReturningFormat(String template, String string, JoinPoint joinPoint) {
		if (configuration.isEnabled) { 
			Object[] arguments = joinPoint.getArgs();
			Object[] templateArgs;

			if (arguments.length > 1) {
				// args(template, ..) requires a String first argument, so only format(String,
				// Object...) matches, and arguments[1] is its varargs array.
				templateArgs = (Object[]) arguments[1];
			} else {
				templateArgs = new Object[0];
			}

			createResource(template, templateArgs, string);
		}
    }
	
	// Runs before a String is appended to a StringBuilder. If the builder's current content is a
	// known text, the coming concatenation is registered as a copy of that resource, marked
	// concatenated, with the appended text attached when it is also known. Example: the builder
	// holds "Welcome" from a resource and " back" is appended, so "Welcome back" is registered
	// with the id of Welcome.
	@Before(
			value = "append(target, text)", 
			argNames = "target,text")
	public void beforeAppend(StringBuilder target, String text) {
		// Computed before the append runs, which is why this is before advice; it equals what the
		// builder will hold afterwards.
		String concatenatedString = target.toString() + text;
		String targetString = target.toString();
		StringResource targetResource = resources.get(targetString);
		StringResource stringResource = null;
		
		if (targetResource != null) {
			stringResource = new StringResource();
			stringResource.text = targetResource.text;
			stringResource.id = targetResource.id;
			stringResource.idString = targetResource.idString;
			stringResource.aIndex = targetResource.aIndex;
	        stringResource.displayText = concatenatedString;
	        stringResource.originalDisplayText = concatenatedString;
	        stringResource.quantity = -1;
	        stringResource.concatenated = true;
		        
	        StringResource argumentResource = resources.get(text);
			if (argumentResource != null) {
				stringResource.addResource(argumentResource);
			}
	        
	        resources.put(concatenatedString, stringResource);
		}
    }
	
	// Builds the resource for a formatted result from its template's resource, copying id,
	// idString and aIndex and attaching each String argument that is a known text. It returns null
	// and registers nothing when the template is unknown.
	private StringResource createResource(String template, Object[] templateArgs, String string) {
		StringResource templateResource = resources.get(template);
		StringResource stringResource = null;

		if (templateResource != null) {
			stringResource = new StringResource();
			stringResource.id = templateResource.id;
			// text keeps the unformatted template, while displayText holds the formatted output.
			stringResource.text = template;
			stringResource.idString = templateResource.idString;
			stringResource.aIndex = templateResource.aIndex;
			stringResource.displayText = string;
			stringResource.quantity = -1;

			for (Object arg : templateArgs) {
				try {
					if (arg instanceof String) {
						StringResource argStringResource = resources.get((String) arg);
						if (argStringResource != null) {
							stringResource.addResource(argStringResource);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			resources.put(string, stringResource);
			return stringResource;
		}
		
		return stringResource;
	}
	
	// A pager adapter's instantiateItem can return a page view; such a view is translated as soon
	// as it is built. Results that are not views are ignored.
	@AfterReturning(
			pointcut = "instantiateItem()", 
			returning = "o", 
			argNames = "o")
	public void afterReturningInstantiateItem(Object o) {
		if(configuration.isEnabled) {
			if(o != null && (o instanceof View)) {
				UIParser.replaceView(null,(View)o);
			}
		}   
	}

	// Wraps any non-null ListAdapter, other than a CursorAdapter, in TranslatableListAdapter
	// before it reaches a set*Adapter call made from a context, so the list receives the wrapper.
	// aroundGetAdapter undoes the wrap for getAdapter calls. A null adapter is passed through
	// unchanged.
	@Around(value = "setListAdapter(act, adapter)", argNames = "act,adapter")
	public void aroundSetListAdapter(Context act, ListAdapter adapter, ProceedingJoinPoint pjp) throws Throwable {		
		Log.d("plugin", "aspect setlist: "+(adapter == null ? null : adapter.getClass().getCanonicalName()));
		if(configuration == null){
			configuration = Config.get(act);
		}
		
		// a null adapter clears the list and is passed on as it is
		if(configuration.isEnabled && adapter != null){
			TranslatableListAdapter tradapter = new TranslatableListAdapter(act, adapter);    
			// proceed takes the bound this (the caller) followed by the argument; the target list
			// view is unbound and stays the same.
			pjp.proceed(new Object[] { act, tradapter });
		}else{
			pjp.proceed(new Object[] { act, adapter });
		}    
    }
	
	// The fragment counterpart of aroundSetListAdapter. It needs an attached fragment, because
	// getActivity supplies both the configuration context and the wrapper's context.
	@Around(value = "setListAdapterInFragment(fragment, adapter)", argNames = "fragment,adapter")
	public void aroundSetListAdapterInFragment(Fragment fragment, ListAdapter adapter, ProceedingJoinPoint pjp) throws Throwable {		
		Log.d("plugin", "aspect setlist: "+(adapter == null ? null : adapter.getClass().getCanonicalName()));
		if(configuration == null){
			configuration = Config.get(fragment.getActivity());
		}
		
		if(configuration.isEnabled && adapter != null){
			TranslatableListAdapter tradapter = new TranslatableListAdapter(fragment.getActivity(), adapter);    
			pjp.proceed(new Object[] { fragment, tradapter });
		}else{
			pjp.proceed(new Object[] { fragment, adapter });
		}    
    }

	
	// Besides wrapping the adapter, replaces the spinner's prompt with its translation when the
	// prompt text is a known resource that has a cached translation.
	@Around(value = "setSpinnerAdapter(act, adapter, spinner)", argNames = "act,adapter,spinner")
	public void aroundSetSpinnerAdapter(Activity act, SpinnerAdapter adapter, Spinner spinner, ProceedingJoinPoint pjp) throws Throwable {
		if (configuration.isEnabled && adapter != null) {
			Log.d("plugin", "setting adapter");
			if(!ResourceCache.isCacheInitialized){
		    	ResourceCache.init(act);
		    }
			
			if (spinner.getPrompt() != null){
				// Applies the same p-tag strip as stripPTag, inline, so the prompt matches the
				// keys that loadResources built.
				String htmlStr = Html.toHtml(new SpannableString(spinner.getPrompt()));
				String pStripped = htmlStr.trim();
				if(pStripped.startsWith("<p") && pStripped.endsWith("</p>")){
					pStripped = pStripped.substring(pStripped.indexOf(">") + 1, pStripped.length() - 4);
				}
				
				StringResource s = resources.get(pStripped);
				StringResource translatedResource = null;
				
				if (s != null) {
					translatedResource = ResourceCache.get(s.idString + "_" + s.aIndex + "_" +  s.quantity);
					if(translatedResource != null){
						Log.d("plugin", "replacing spinner.prompt: " + spinner.getPrompt() + " -> " + translatedResource.text);
						spinner.setPrompt(translatedResource.text);
					}
				}
			}
			
			TranslatableSpinnerAdapter tradapter = new TranslatableSpinnerAdapter(act, adapter);   
			// proceed takes the bound this, then target, then args
			pjp.proceed(new Object[] { act, spinner, tradapter });
		} else {
			pjp.proceed(new Object[] { act, spinner, adapter });
		}
    }
	
	// Proceeds first so the fragment builds its view, then translates that tree. A null view, from
	// a fragment without a view, is returned untouched.
	@Around(value = "createFragmentView()")
	public View aroundCreateFragmentView(ProceedingJoinPoint pjp) throws Throwable {
		View v = (View) pjp.proceed();
		// A view created after the activity has resumed is translated here, as pager views are.
		if(configuration.isEnabled && v != null) {
			UIParser.replaceView(null, v);
		}
		return v;
    }
	
	@Around(value = "getFragmentItem()")
	public Fragment aroundGetFragmentItem(ProceedingJoinPoint pjp) throws Throwable {
		Fragment f = (Fragment) pjp.proceed();
		return f;
    }
	
	@Around(value = "getFragmentPageTitle()")
	public CharSequence aroundGetFragmentPageTitle(ProceedingJoinPoint pjp) throws Throwable {
		// Runs whether or not translation is enabled, and an unmatched or null title is returned as is.
		CharSequence title = (CharSequence) pjp.proceed();
		if(title == null) {
			return null;
		}
		
		String htmlStr = Html.toHtml(new SpannableString(title));
		String pStripped = htmlStr.trim();
		
		if(pStripped.startsWith("<p") && pStripped.endsWith("</p>")) {
			pStripped = pStripped.substring(pStripped.indexOf(">") + 1, pStripped.length() - 4);
		}
		
		StringResource s = resources.get(pStripped);
		StringResource translatedResource = null;
		
		if (s != null) {
			translatedResource = ResourceCache.get(s.idString + "_" + s.aIndex + "_" +  s.quantity);
			if(translatedResource != null) {
				title = translatedResource.text;
			}
		}
		
		return title;
    }

	// Undoes the adapter wrapping for getAdapter and getListAdapter calls made from an activity,
	// so app code that casts the result to its own adapter class still gets that class. The
	// unwrapping applies only while translation is enabled; otherwise the result is returned as
	// is.
	@Around(value = "getAdapter(act)", argNames = "act")
	public Object aroundGetAdapter(Activity act, ProceedingJoinPoint pjp) throws Throwable {
		// Proceeds with the bound this; the call's target and arguments are left untouched.
		Object adapter = pjp.proceed(new Object[] { act });
		if (adapter instanceof TranslatableAdapter && configuration.isEnabled) {
			return ((TranslatableAdapter) adapter).getWrappedAdapter();    
		} else if (adapter instanceof TranslatableListAdapter && configuration.isEnabled) {
			return ((TranslatableListAdapter) adapter).getWrappedAdapter();  
		} else if(adapter instanceof TranslatableSpinnerAdapter && configuration.isEnabled) {
			return ((TranslatableSpinnerAdapter) adapter).getWrappedAdapter();  
		}
		return adapter;
    }

	
	// Records each dialog that onCreateDialog builds, under its id for afterShowDialog and in
	// shownDialogs for later re-translation. For an execution join point, target binds the same
	// object as this.
	@AfterReturning( // dohvati dialog
	pointcut = "onCreateDialog(act, id)", returning = "d", argNames = "act,id,d")
	public void afterReturningOnCreateDialog(Activity act, int id, Dialog d) {
		if (configuration.isEnabled) {
			dialogs.put(Integer.valueOf(id), d);
			if (!shownDialogs.contains(d)) {
				shownDialogs.add(d);
			}
		}
	}
		
	// Runs after showDialog(id) returns; by then the activity has created the dialog through
	// onCreateDialog, so the map normally holds it. An id that was never recorded passes null to
	// replaceDialog.
	@After(value = "showDialog(id)", argNames = "id")
	public void afterShowDialog(int id) {
		if(configuration.isEnabled) {
			Dialog d = dialogs.get(Integer.valueOf(id));
	        UIParser.replaceDialog(d);
		}       
    }

	// Translates a dialog after any show() call on it and remembers the dialog. The contains check
	// keeps one entry per dialog even when it is shown many times.
	@After(value = "show(dialog)", argNames = "dialog")
	public void afterShow(Dialog dialog) {
		if(configuration.isEnabled) {
			if (!shownDialogs.contains(dialog)){
				shownDialogs.add(dialog);
			}
			UIParser.replaceDialog(dialog);
		}               
    }	
	
	// AlertDialog.Builder.show() returns the dialog it created, so builder-made dialogs are caught
	// here even though the app never holds a reference to them before show.
	@AfterReturning(pointcut = "newAlertDialog()", returning = "dialog", argNames = "dialog")
	public void afterReturningNewAlertDialog(AlertDialog dialog) {
		if(configuration.isEnabled) {
			if (!shownDialogs.contains(dialog)){
				shownDialogs.add(dialog);
			}
			UIParser.replaceDialog(dialog);
		}               
    }	
	
	//whenever closing an activity (e.g. finishing it), re-check translation and splash screen
	@After(value = "topLevelOnStop(act)", argNames = "act")
	public void afterTopLevelOnStop(Activity act) {
		//the app is closing if the activity is the root activity and it is finishing
		if (act.isTaskRoot() && act.isFinishing()) { 
			Log.d("plugin", "finish on stop: "+(act.getClass().getName()));

			//reset global check & displayed variables
			splashShown = false;
			translationChecked = false;
			translationAvailableShown = false;
			splashChecked = false;
			notificationChecked = false;
			
			// The listener was built for an activity of this finishing task, so it is paused and
			// dropped; the next MAIN create builds a new one.
			if(shakeListener != null) {
				shakeListener.pause();
				shakeListener = null;
			} 
		}
	}
	
	// Re-translates the whole host activity after the outermost onResume of any app fragment.
	// Unlike most advice here, it makes no isEnabled check.
	@After(value = "topLevelOnFragmentResume(fragment)", argNames = "fragment")
	public void afterTopLevelOnFragmentResume(Fragment fragment) {
		Log.d("plugin", "replacing view after oncreate");

		//replace the components of the fragment's activity after onResume
		UIParser.replaceActivity(fragment.getActivity());
    }

	// Runs before every outermost onPause, so the notification disappears when an activity leaves
	// the foreground; afterTopLevelOnResume posts it again.
	@Before(value = "topLevelOnPause(act)", argNames = "act")
	public void beforeTopLevelOnPause(Activity act) {
		Log.d("plugin", "onPause, removing notification");

		// cancel notification if exists and is displayed
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);
    }

	//whenever a new (main) activity is created, show splash screen, and/or check for translation, and/or show notification
	@After(value = "topLevelOnCreate(act)", argNames = "act")
	public void afterTopLevelOnCreate(Activity act) { 
		
		// After the outermost onCreate of a MAIN launch, the work is wrapped in a runnable that
		// needs the server base URL. The runnable runs once the companion app's service reports
		// its address, or straight away when that app is missing or binding fails. Creates from
		// other intents, and creates inside the companion app's own package, skip the runnable
		// entirely.
		if(configuration == null){
			configuration = Config.get(act);
		}
		
		if(configuration.isEnabled){ 
			final Activity fact = act;
			
			//setup notification and start checking for translation if necessary
			final Runnable onServerAddressReceived = new Runnable() { 
				public void run() {
					
					// Defaults to 0. The splash branch below increments it and writes it back only
					// when it did not become positive.
					int rootCount = fact.getSharedPreferences(Config.CONFIGURATION_NAME, Context.MODE_PRIVATE).getInt(Config.PLUGIN_ROOTCOUNT, 0);

					// Shaking, splash and notification checks only when the application was started through MAIN
					if("android.intent.action.MAIN".equals(fact.getIntent().getAction())){
						
						//on shake, switch to the next preferred language and refresh the screen
						if(shakeListener==null){
							shakeListener = new ShakeListener(fact);
						}
						
						// The handler is replaced on every run, so shaking always refreshes the
						// activity of the latest MAIN create.
						shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {	
							public void onShake() {
								// Cycles through the preferred languages. Example: with three
								// codes and index 2, 2+1 is not below 3, so the index wraps to 0;
								// from the initial index 0, the first shake picks code 1.
								if(configuration.prefLangCodes != null && configuration.prefLangCodes.length > 0) {
									if(currPreferredLanguage+1 < configuration.prefLangCodes.length) {
										currPreferredLanguage++;
										configuration.displayLanguage = configuration.prefLangCodes[currPreferredLanguage];
									}else{
										currPreferredLanguage = 0;
										configuration.displayLanguage = configuration.prefLangCodes[currPreferredLanguage];
									}
									// Persists the new language, then reloads the cache and clears
									// the reload flag, so beforeTopLevelOnResume does not reload
									// again. The displayLanguage assignments above pass through
									// aroundSetDisplayLanguage, which drops a null code.
									Config.save(fact, configuration);
				
									//reload cache, reload GUI -> change text in real-time
									ResourceCache.reload(fact);
									Config.setCacheReloadNeeded(fact, false);
									UIParser.replaceActivityAnimate(fact);
								}else{
									//show custom toast on application screen to inform user no pref languages
									new CustomToast(fact, "Please select some preferred languages to use this function. You can do this in the Nativer application under the applicatino settings.", 4500).show();
								}
							}
						});
						
						// Stays 0 if the package lookup fails; the value is sent to the
						// notification service.
						int versionCode = 0;
						try {
							versionCode = fact.getPackageManager().getPackageInfo(fact.getPackageName(), 0 ).versionCode;
						}catch (Exception e) {
							Log.e("TorviLixPlugin", "Error getting version");
						}
						
						//check splash should be shown or not, on server side
						if(Config.splashShouldBeChecked(fact)) {
						
							// The service path comes from a format resource, filled with the
							// package name and display language and appended to baseURL.
							String splashCheckURL = configuration.baseURL + fact.getResources().getString(
								R.string.torvilix_splash_update_service_url, 
								new Object[]{fact.getPackageName(), configuration.displayLanguage});
							
							Log.d("TorvilixPlugin", splashCheckURL);
							
							// Handles the splash reply. An error reply naming an unknown package
							// shows a toast. A reply carrying both splash texts is stored in
							// preferences, and it starts a new image download when the image hash
							// differs from the saved one.
							TorvilixUtils.callService(fact, splashCheckURL, new IServiceTaskCompleted<JSONObject>() {
								public void onCompleted(JSONObject result) {
									String savedSplashMD5 = null; 
									
									try {
										// If the server returns a NonexistentPackageNameException,
										// show a message to the user saying that the application is not registered properly with Nativer.
										if(result != null) {
											if(result.has("result")) {  
												if(result.getString("result").equals("Exception")) {  // If there is an exception present...
													// getJSONObject and getString throw JSONException
													// when a key is missing; the outer catch logs it,
													// and the rest of this callback is skipped.
													if(result.getJSONObject("jsonErrorResponse").getString("errorType").equals("NonexistentPackageNameException")) {
													Toast.makeText(fact, fact.getString(R.string.torvilix_application_not_registered, fact.getPackageManager().getApplicationLabel(fact.getApplicationInfo())), Toast.LENGTH_LONG).show(); // ... Display the exception message on screen to the user.
													}
												}
											}
										}
									
										// Extract the MD5 value of the previously saved image (if any).
										try {	
											//get splash preferences from the application
											SharedPreferences sp = fact.getSharedPreferences(Config.CONFIGURATION_NAME, Context.MODE_PRIVATE);
											
											savedSplashMD5 = sp.getString(Config.PLUGIN_SPLASHMD5, null);
										} catch(Exception e ) {
											Log.e("TorvilixPlugin", "Saved splash screen MD5 hash was not found!", e);
										}
										
										if(result != null) {
											// Only replies carrying both texts count as splash
											// data. A missing boolean or hash key then throws
											// JSONException and ends the callback.
											if (result.has("splashtext1") && result.has("splashtext2")) { //splash info was loaded
												
												// Mark that the splash update has been checked
												splashChecked = true;
												
												// Set the splash checked flag in the app preferences
												Config.setSplashCheckedNow(fact);
			
												//get text properties from the JSON obtained from posting the package name
												String splashText1 = result.getString("splashtext1"); 
												String splashText2 = result.getString("splashtext2");  
												
												boolean googleStoreEnabled = result.getBoolean("enable_google_play");
												boolean samsungStoreEnabled = result.getBoolean("enable_samsung_store");
												boolean splashScreenEnabled = result.getBoolean("display_splash_screen");
												
												// Save downloaded splash text fields into application preferences
												try {
													SharedPreferences.Editor editor = fact.getSharedPreferences(Config.CONFIGURATION_NAME, Context.MODE_PRIVATE).edit();
													
													// Save the MD5 hash of the downloaded image
													if(!result.getString("splash_image_md5").equals(savedSplashMD5)) {
														// Only a changed hash is written, and the same
														// comparison below decides the download, so an
														// unchanged image is neither saved again nor
														// fetched.
														editor.putString(Config.PLUGIN_SPLASHMD5, result.getString("splash_image_md5"));
													}
													
													editor.putString(Config.PLUGIN_SPLASHTEXT1, splashText1);
													editor.putString(Config.PLUGIN_SPLASHTEXT2, splashText2);  
													editor.putBoolean(Config.PLUGIN_GOOGLE_STORE_ENABLED, googleStoreEnabled);
													editor.putBoolean(Config.PLUGIN_SAMSUNG_STORE_ENABLED, samsungStoreEnabled);
													editor.putBoolean(Config.PLUGIN_DISPLAY_SPLASH_SCREEN, splashScreenEnabled);
													 
													editor.commit();  		
							
													Log.d("TorvilixPlugin", "Splash: Downloaded splash screen information JSON"); 
													Log.d("TorvilixPlugin", "Splash: text 1: " + splashText1);  
													Log.d("TorvilixPlugin", "Splash: text 2: " + splashText2); 
													Log.d("TorvilixPlugin", "Splash: image URL: " + result.getString("imageurl")); 
													 
												} catch (Exception e) {
													Log.e("TorvilixPlugin", "Error saving configuration!", e);
												}
												
												// If the splash screen MD5 has changed and the URL is a valid string...
												if(!result.getString("splash_image_md5").equals(savedSplashMD5) && !(result.getString("imageurl").equals("null"))) {
													// A reply whose imageurl is the text null skips the
													// download.
													RetrieveSplashTask retrieveSplashTask = new RetrieveSplashTask(fact);
													retrieveSplashTask.execute(new String[] { result.getString("imageurl") });
												}
											}
										}
									} catch(JSONException jse) {
										Log.e("TorvilixPlugin", "JSONException was thrown during saving new splash version!", jse);
									}
								}
							});
						}
						
						// Check the notification data on the server according to the settings
						if(Config.notificationShouldBeChecked(fact)) {
							// Built like the splash URL, with the app's versionCode as a third
							// format argument.
							String notificationCheckURL = configuration.baseURL + fact.getResources().getString(
									R.string.torvilix_notification_check_service_url,
									new Object[]{fact.getPackageName(), configuration.displayLanguage, versionCode});
							Log.d("TorvilixPlugin", notificationCheckURL); 
							
							// Marks the check done as soon as the reply arrives, even a null one,
							// so a failed call still counts as checked.
							TorvilixUtils.callService(fact, notificationCheckURL, new IServiceTaskCompleted<JSONObject>() {
								public void onCompleted(JSONObject result) {
									
									notificationChecked = true;
									
									// Save the notification checked flag to the application preferences
									Config.setNotificationCheckedNow(fact);
									
									Log.d("TRP Notification", "callService to check notification has completed.");
									
									
									try {
										if(result != null) {
											SharedPreferences sp = fact.getSharedPreferences(Config.CONFIGURATION_NAME, Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sp.edit();
											
											// Only overwrite the values of the existing element if a value was present
											// Save the ticker into preferences
											if(result.has("ticker") && result.getString("ticker") != null) {
												// A present but empty ticker falls back to the app's
												// default ticker resource, while a missing key keeps
												// whatever was stored before. The title and text
												// below follow the same rule.
												editor.putString(Config.PLUGIN_NOTIFTICKER, "".equals(result.getString("ticker")) ? fact.getString(R.string.torvilix_notification_ticker) : result.getString("ticker"));
												Log.d("TRP Notification", "Ticker saved into SharedPreferences");
											}
														
											// Save the title into the preferences 
											if(result.has("title") && result.getString("title") != null) {
												editor.putString(Config.PLUGIN_NOTIFTITLE, "".equals(result.getString("title")) ? fact.getString(R.string.torvilix_notification_title) : result.getString("title"));
												Log.d("TRP Notification", "Title saved into SharedPreferences");
											}
														
											// Save the text into the preferences
											if(result.has("text") && result.getString("text") != null) {
												// The default text resource is a format string
												// filled with the activity title.
												editor.putString(Config.PLUGIN_NOTIFTEXT, "".equals(result.getString("text")) ? fact.getString(R.string.torvilix_notification_text, fact.getTitle()) : result.getString("text"));
												Log.d("TRP Notification", "Text saved into SharedPreferences");
											}
														
											// Save the image URI into the preferences
											if(result.has("imageuri") && result.getString("imageuri") != null) {
												editor.putString(Config.PLUGIN_NOTIFIMGURI, result.getString("imageuri"));
												Log.d("TRP Notification", "Image URI saved into SharedPreferences");
											}
											
											// Get the settings whether the notification should be displayed or not and save it to preferences
											if(result.has("display_notification")) {
												editor.putBoolean(Config.PLUGIN_DISPLAY_NOTIFICATION, result.getBoolean("display_notification"));
												Log.d("TRP Notification", "Notification enable/disable boolean setting saved into SharedPreferences");
											}
											
											editor.commit();
										}
									} catch (Resources.NotFoundException nfe) {
										Log.e("TRP Notification", "NotFoundException thrown after fetching notification data!", nfe);
									} catch (JSONException e) {
										Log.e("TRP Notification", "JSON exception thrown after fetching notification data from server!", e);
									}
								}
							});
						}
					}
					
					// Splash and notification both default to enabled when the server has never
					// answered.
					SharedPreferences sp = fact.getSharedPreferences(Config.CONFIGURATION_NAME, Context.MODE_PRIVATE);
					boolean splashDisabledFromServer = !sp.getBoolean(Config.PLUGIN_DISPLAY_SPLASH_SCREEN, true);
					
					
					// SPLASH_FIRST shows once ever, tracked by the preference read in
					// beforeTopLevelOnCreate; SPLASH_ALWAYS shows once per session, tracked by
					// splashShown. In both modes only MAIN launches qualify, and a server-side
					// disable wins.
					if(((!splashShownFirst && configuration.splashState == Configuration.SPLASH_FIRST)
					|| (!splashShown && configuration.splashState == Configuration.SPLASH_ALWAYS))
					&& "android.intent.action.MAIN".equals(fact.getIntent().getAction())
					&& !splashDisabledFromServer) {
						
						// Example: a first start with stored count 0 and unchanged orientation
						// gives 1, so the dialog opens. If the orientation differs from the last
						// recorded one, as after a rotation recreate, the count stays 0, is
						// stored, and nothing opens.
						if(lastOrientation == fact.getResources().getConfiguration().orientation){
							rootCount++;
						}
						
						lastOrientation = fact.getResources().getConfiguration().orientation;
						
						
						if(rootCount > 0) {
							// Recorded for state 2 in this process and for state 1 in preferences.
							splashShown = true;
							sp.edit().putBoolean(Config.PLUGIN_SPLASHSHOWN, true).commit();
							TorvilixUtils.context = fact; // Set the context to current active activity so that its options dialog can be opened via notification
							TorvilixUtils.openSettingsDialog();
						} else {
							try {
								SharedPreferences.Editor editor = fact.getSharedPreferences(Config.CONFIGURATION_NAME, Context.MODE_PRIVATE).edit();
								editor.putInt(Config.PLUGIN_ROOTCOUNT, rootCount);
								editor.commit();
							} catch (Exception e) {
								Log.e("TorvilixPlugin", "Error saving configuration!", e);
							}
						}
					} 
					
					// Translates the activity's views on every run, whatever the splash outcome.
					UIParser.replaceActivity(fact);
					
					// The notification callback runs asynchronously, so this read can see the flag
					// stored by an earlier reply.
					boolean notificationDisabledFromServer = !sp.getBoolean(Config.PLUGIN_DISPLAY_NOTIFICATION, true);
					if(!notificationDisabledFromServer) {
						createNotification(fact);
					}
				}	
			}; 

			// Only a MAIN launch schedules the runnable; creates from other intents do none of
			// this work.
			if("android.intent.action.MAIN".equals(act.getIntent().getAction())){
				// Inside the companion app's own package, nothing here runs.
				if(!fact.getApplicationContext().getPackageName().equals(NativerLauncher.NATIVER_PACKAGE_NAME)){
					NativerLauncher nl = new NativerLauncher(fact);
					if(nl.isNativerInstalled()) {
						//get server address from Nativer
						ServerManagerServiceClient.OnServiceConnectedListener listener = new ServerManagerServiceClient.OnServiceConnectedListener() {
							// A null address keeps the current baseURL; otherwise both the static
							// configuration and the object that Config.get returns get the new
							// address.
							public void onServiceConnected(ServerManagerServiceClient imanager) {
								String sa = imanager.getBaseURL();
								if(sa!=null){
									configuration.baseURL = sa;
									Config.get(fact).baseURL = sa;
								}
								
								imanager.close();
								onServerAddressReceived.run();
							}
						};
						
						try {
							new ServerManagerServiceClient(fact, listener);
						} catch(Exception e) {
							e.printStackTrace();
							// If binding throws, the checks still run with the existing baseURL.
							onServerAddressReceived.run();
						}
					}else{
						onServerAddressReceived.run();
					}
				}
			}
		}
    }
	
	// Reloads translations before the activity's own onResume runs, so any getString call in that
	// onResume already sees the new language. The flag is cleared, so the reload happens once per
	// change.
	@Before(value = "topLevelOnResume(act)", argNames = "act")
	public void beforeTopLevelOnResume(Activity act) {
		if(Config.isCacheReloadNeeded(act)) {
			Log.d("TorvilixPlugin", "Display language changed, reloading translation cache.");
			ResourceCache.reload(act);
			Config.setCacheReloadNeeded(act, false);
		}
    }
	
	@After(value = "topLevelOnResume(act)", argNames = "act")
	public void afterTopLevelOnResume(Activity act) {
		//show the notification again unless a translation is starting
		if(configuration == null){
			configuration = Config.load(act);
		}
		
		if(configuration.isEnabled){
			
			Log.d("plugin", "onResume");
	
			if(act instanceof ITranslatableActivity) {
				
				// No notification is posted while the activity reports that a translation is
				// starting, or when the server has disabled notifications. The flag is cleared
				// either way, so the following resume can post again.
				if(!((ITranslatableActivity)act).isTranslationStarting() 
				&& !configuration.notificationDisabledOnServer)
				{
					createNotification(act); 
				} 
				
				//reset the translation flag
				((ITranslatableActivity)act).setTranslationStarting(false); 
			}
		}
    }
	
	// Posts the notification only when startTranslation is 1 or 2. It also sets
	// TorvilixUtils.context, which aroundGetStringFromResources reads.
	private void createNotification(final Activity activity) {
		
		// Posts or replaces the single notification. Texts come from preferences, with resource
		// defaults; the icon comes from a stored resource name; click targets depend on the API
		// level and on whether the companion app is present.
		Log.d("TRP Notification", "creating notification for "+activity.getClass().getName());
		
		//set global context that is used by openSettingsDialog()
		TorvilixUtils.context = activity;
		if(configuration == null){
			configuration = Config.get(activity);
		}
		
		//if values from configuration say the notification should be shown...
		if(configuration.isEnabled && (configuration.startTranslation == Configuration.MODE_NOTIFICATION || configuration.startTranslation == Configuration.MODE_BOTH)) {  
			//get text properties from application's shared preferences
			SharedPreferences sp = activity.getSharedPreferences(Config.CONFIGURATION_NAME, Context.MODE_PRIVATE);

			// The default strings go through the getString advice, so they are translated as well
			String defaultTickerText = activity.getString(R.string.torvilix_notification_ticker);
			String tickerText = sp.getString(Config.PLUGIN_NOTIFTICKER, defaultTickerText);
			
			String defaultContentTitle = activity.getString(R.string.torvilix_notification_title);
			String contentTitle = sp.getString(Config.PLUGIN_NOTIFTITLE, defaultContentTitle);
			
			String defaultContentText = activity.getString(R.string.torvilix_notification_text, activity.getTitle());
			String contentText = sp.getString(Config.PLUGIN_NOTIFTEXT, defaultContentText);
			
			// An empty value means no stored icon name; the lookup below then yields 0 and the
			// default icon is used.
			String imageIconUri = sp.getString(Config.PLUGIN_NOTIFIMGURI, "");
			
			Log.d("TRP Notification", "Current notification: ticker: "+tickerText+", title: "+contentTitle+", text: "+contentText+", uri: "+imageIconUri);
			
			int imageIcon = R.drawable.torvilix_notification_orange;
			int currentIcon = -1;
			
			// getIdentifier returns 0 when the stored name does not resolve in the app's package,
			// which keeps the default icon.
			if((currentIcon = activity.getResources().getIdentifier(imageIconUri, null, activity.getPackageName())) != 0) {
				imageIcon = currentIcon;
				Log.d("TRP Notification", "Notification icon changed!");
			} else {
				Log.d("TRP Notification", "Notification URI invalid, using default notification icon.");
			}
			
			RemoteViews remoteViews = new RemoteViews(activity.getPackageName(), R.layout.torvilix_notification_layout);
			NativerLauncher nl = new NativerLauncher(activity);
			
			@SuppressWarnings("deprecation")
			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(activity)
			        .setSmallIcon(imageIcon)
			        .setContent(remoteViews)
			        .setContentTitle(contentTitle);
			
			// The ticker is only shown with the first notification
			if(!tickerShown) {
				mBuilder.setTicker(tickerText);
			}
			
			// Both intents target RefreshScreen and differ only in action. Intent equality for
			// pending intents includes the action, so the two PendingIntents stay separate despite
			// sharing request code 0, and FLAG_UPDATE_CURRENT refreshes each one's extras.
			Intent intent = new Intent(activity, RefreshScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(Constants.START_TRANSLATION_INTENT_ACTION);
			intent.putExtra("activity_class", activity.getClass().getName());
			PendingIntent translatePendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			intent = new Intent(activity, RefreshScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(Constants.OPEN_SETTINGS_DIALOG_INTENT_ACTION);
			intent.putExtra("activity_class", activity.getClass().getName());
			PendingIntent settingsPendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			remoteViews.setTextViewText(R.id.torvilix_notification_text, contentText);
			remoteViews.setImageViewResource(R.id.torvilix_notification_icon, imageIcon);
			
			// Clickable views in a custom notification need API 11 (3.0).
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// If Nativer is installed, enable the settings cog icon so that it can be clicked
				// on, and set the refresh screen to the translate intent. If it is not installed, hide the cog,
				// and set the whole notification to open the settings
				if(nl.isNativerInstalled()) {
					remoteViews.setViewVisibility(R.id.torvilix_notification_settings_icon, View.VISIBLE);
					remoteViews.setOnClickPendingIntent(R.id.torvilix_notification_wrapper, translatePendingIntent);
					remoteViews.setOnClickPendingIntent(R.id.torvilix_notification_settings_icon, settingsPendingIntent);
				} else {
					remoteViews.setViewVisibility(R.id.torvilix_notification_settings_icon, View.GONE);
					remoteViews.setTextViewText(R.id.torvilix_notification_text, activity.getString(R.string.torvilix_notification_setting_text));
					remoteViews.setOnClickPendingIntent(R.id.torvilix_notification_wrapper, settingsPendingIntent);
				}
			} else {
				// If the Android version is 2.3 or lower, show the simple notification
				mBuilder.setContentIntent(translatePendingIntent);
			}
			
			// Show the notification
			NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(notificationId, mBuilder.build());
			tickerShown = true;
		}
	}
	
	// Gives translatable activities the menu reference, then translates the menu items after the
	// app's onCreateOptionsMenu has filled it. It runs for every matching execution, not only the
	// outermost.
	@After(value = "onCreateOptionsMenu(act, menu)", argNames = "act,menu")
	public void afterOnCreateOptionsMenu(Activity act, Menu menu) {
		if(configuration == null){
			configuration = Config.get(act);
		}
		
		if(configuration.isEnabled){
			//if translatable activity, provide reference to options menu
			if(act instanceof ITranslatableActivity){
				((ITranslatableActivity)act).setOptionsMenuReference(menu); 
			}
	
			UIParser.replaceMenu(act, menu);
		}
    }
	
	
	// Replaces direct new SimpleAdapter(...) calls with a TranslatableSimpleAdapter built from the
	// same arguments. The casts assume the five-argument constructor order (context, data,
	// resource, from, to); any mismatch throws, and the catch falls back to the original
	// constructor.
	@SuppressWarnings("unchecked")
	@Around(value = "newSimpleAdapter()", argNames = "")
	public SimpleAdapter aroundNewSimpleAdapter(ProceedingJoinPoint pjp) throws Throwable {
		SimpleAdapter ret = null;
		
		if(configuration.isEnabled){
			Object[] arr = pjp.getArgs();

			List<? extends Map<String, ?>> data = null;

			// If several arguments are Lists, the last one found is used as the data.
			for(Object o : arr){
				if (o instanceof List<?> ){
					data = (List<? extends Map<String, ?>>) o;
				}
			}
			
			try{

				ret = new TranslatableSimpleAdapter((Context)arr[0], 
						data, 
						(Integer)arr[2], 
						(String[])arr[3], 
						(int[])arr[4]);
			}catch(Exception e){
				// Here proceed builds the original SimpleAdapter.
				ret = (SimpleAdapter) pjp.proceed();
			}   
		}else{
			ret = (SimpleAdapter) pjp.proceed();
		}

		return ret;
	}
	
	
	// Handles the return from the settings screen, identified by SESSIONGETTER_REQUEST_CODE,
	// before the app's own onActivityResult runs. It reloads the cache, re-translates the
	// activity, re-translates each still-showing dialog one second later, and starts
	// RefreshScreen. Other request codes pass straight through.
	@Before(value = "topLevelOnActivityResult(context, requestCode, resultCode, data)", argNames = "context,requestCode,resultCode,data")
	public void beforeTopLevelOnActivityResult(final Activity context, int requestCode, int resultCode, Intent data) {
		Log.d("plugin", "plugin.onactivityresult");
		if (requestCode == Constants.SESSIONGETTER_REQUEST_CODE) { 
			
			// reload the cache and display the right language immediately on the current screen
			ResourceCache.reload(context);
			Config.setCacheReloadNeeded(context, false);
			UIParser.replaceActivity(context);
			
			// Re-translate all the dialogs on the screen when the user returns
			// from the settings screen, so that the user does not need a shake to be able to see
			// the translated strings in the dialogs. The shownDialogs list contains both the alertdialog's and standard dialog's
			// references.
			
			for (final Dialog dialog : shownDialogs) {
				if(dialog != null && dialog.isShowing()) {
					// The Handler binds to the current thread's looper, which is the main thread
					// during onActivityResult; runOnUiThread then runs the work directly.
					Handler handler = new Handler(); 
					handler.postDelayed(new Runnable() { 
						public void run() {
							context.runOnUiThread(new Runnable() {
								public void run() {
									UIParser.replaceDialog(dialog);
								}
							});
						}
					}, 1000);
				}
			}
			
			final Intent intent = new Intent(context, RefreshScreen.class); 
			context.startActivity(intent); 
			
		}
    }

	// Removes one outer paragraph wrapper from Html.toHtml output. Example: "<p
	// dir=\"ltr\">Save</p>" becomes Save, because the first '>' ends the opening tag and the last
	// four characters are "</p>". A string that does not both start with <p and end with </p> is
	// only trimmed.
	private String stripPTag(String s) {
		String pStripped = s.trim();
		if(pStripped.startsWith("<p") && pStripped.endsWith("</p>")){
			pStripped = pStripped.substring(pStripped.indexOf(">") + 1, pStripped.length() - 4);
		}

		return pStripped;
	}
	
	// Guards every woven write to Configuration.displayLanguage. A null value is not assigned, so
	// the old language stays, and the current stack is printed to standard error; non-null values
	// are written as given.
	@Around(value = "(set(* com.torvilix.plugin.model.Configuration.displayLanguage) && (target(config) && args(newDisplayLang)))", argNames = "config,newDisplayLang")
	public void aroundSetDisplayLanguage(Configuration config, String newDisplayLang, ProceedingJoinPoint pjp) throws Throwable {
		if (newDisplayLang != null) { 
			pjp.proceed();
		} else {
			Thread.dumpStack();
		}
	}
}
