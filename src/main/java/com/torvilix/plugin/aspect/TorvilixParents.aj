package com.torvilix.plugin.aspect;

/**
 * The declare-parents rules of TorvilixAspect (its @ajcDeclareParents methods), in the code style
 * that the weaver reads: ajc makes no declare parents from those annotations. The first rule
 * leaves out SupportActivity+, the support library's own activity bases below FragmentActivity.
 */
public aspect TorvilixParents {

	declare parents: (android.app.Activity+ && (!android.app.Activity && (!android.app.ListActivity+ && (!android.app.TabActivity+ && (!android.app.ExpandableListActivity+ && (!android.app.ActivityGroup+ && (!android.app.AliasActivity+ && (!android.support.v4.app.SupportActivity+ && (!android.app.LauncherActivity+ && (!android.accounts.AccountAuthenticatorActivity+ && (!com.google.android.maps.MapActivity+ && (!com.torvilix.plugin.activity.TranslatableActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis *))))))))))))) extends com.torvilix.plugin.activity.TranslatableActivity;
	declare parents: (com.google.android.maps.MapActivity+ && (!com.google.android.maps.MapActivity && (!com.torvilix.plugin.activity.TranslatableMapActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis *)))) extends com.torvilix.plugin.activity.TranslatableMapActivity;
	declare parents: (android.support.v4.app.FragmentActivity+ && (!android.support.v4.app.FragmentActivity && (!android.support.v7.app.ActionBarActivity+ && (!android.support.v4.app.TranslatableFragmentActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis *))))) extends android.support.v4.app.TranslatableFragmentActivity;
	declare parents: (android.support.v7.app.ActionBarActivity+ && (!android.support.v7.app.ActionBarActivity && (!com.torvilix.plugin.activity.TranslatableActionBarActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis *)))) extends com.torvilix.plugin.activity.TranslatableActionBarActivity;
	declare parents: (android.app.ListActivity+ && (!android.app.ListActivity && (!android.preference.PreferenceActivity+ && (!android.app.LauncherActivity+ && (!com.torvilix.plugin.activity.TranslatableListActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis *)))))) extends com.torvilix.plugin.activity.TranslatableListActivity;
	declare parents: (android.app.ActivityGroup+ && (!android.app.ActivityGroup && (!android.app.TabActivity+ && (!@com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis *)))) extends com.torvilix.plugin.activity.TranslatableActivityGroup;
	declare parents: (android.accounts.AccountAuthenticatorActivity+ && (!android.accounts.AccountAuthenticatorActivity && (!com.torvilix.plugin.activity.TranslatableAccountAuthenticatorActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis *)))) extends com.torvilix.plugin.activity.TranslatableAccountAuthenticatorActivity;
	declare parents: (android.app.AliasActivity+ && (!android.app.AliasActivity && (!com.torvilix.plugin.activity.TranslatableAliasActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis *)))) extends com.torvilix.plugin.activity.TranslatableAliasActivity;
	declare parents: (android.app.ExpandableListActivity+ && (!android.app.ExpandableListActivity && (!com.torvilix.plugin.activity.TranslatableExpandableListActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis *)))) extends com.torvilix.plugin.activity.TranslatableExpandableListActivity;
	declare parents: (android.app.LauncherActivity+ && (!android.app.LauncherActivity && (!com.torvilix.plugin.activity.TranslatableLauncherActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis *)))) extends com.torvilix.plugin.activity.TranslatableLauncherActivity;
	declare parents: (android.preference.PreferenceActivity+ && (!android.preference.PreferenceActivity && (!com.torvilix.plugin.activity.TranslatablePreferenceActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis *)))) extends com.torvilix.plugin.activity.TranslatablePreferenceActivity;
	declare parents: (android.app.TabActivity+ && (!android.app.TabActivity && (!com.torvilix.plugin.activity.TranslatableTabActivity && (!@com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis *)))) extends com.torvilix.plugin.activity.TranslatableTabActivity;
	declare parents: (android.widget.SimpleAdapter+ && (!android.widget.SimpleAdapter && (!com.torvilix.plugin.adapter.TranslatableSimpleAdapter && (!@com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis *)))) extends com.torvilix.plugin.adapter.TranslatableSimpleAdapter;
}
