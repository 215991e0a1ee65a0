/*
 * Host-app activities, adapters and fragments for the tests that run the plugin over each kind of
 * screen. Apart from the DontTouchThis tag and annotation and the TranslatorDialog subclass, they
 * use only ordinary framework calls: they load strings, set adapters and show dialogs the usual
 * way, and expose the results through public fields and methods so tests can compare what the host
 * got with what is shown. The empty subclasses give the tests one activity of each framework
 * Activity base class.
 */
package com.torvilix.example;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.AliasActivity;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.LauncherActivity;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.torvilix.plugin.aspect.TorvilixAspect.DontTouchThis;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Small screens of a host app, one for each surface the plugin translates. */
public class Screens {

	/** Views of each kind, a tagged view, a list and a spinner; dialogs and string lookups. */
	public static class Widgets extends Activity {
		/**
		 * Strings the activity obtained itself through each lookup path, kept for tests to
		 * compare.
		 */
		public String plain, formatted, fromResources, composed, appended;
		public ArrayAdapter<String> colors;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Read through Resources before setContentView, so this lookup happens while the
			// activity has no content view yet.
			fromResources = getResources().getString(R.string.welcome_format, "Bob");
			setContentView(R.layout.widgets);
			// The view's tag is keyed by the plugin's torvilix_donttouchthis string id, with that
			// string's own value as the tag.
			findViewById(R.id.untouched).setTag(com.torvilix.plugin.R.string.torvilix_donttouchthis,
					getString(com.torvilix.plugin.R.string.torvilix_donttouchthis));
			plain = getString(R.string.hello_text);
			formatted = getString(R.string.welcome_format, "Ann");
			// The list and the spinner show the same colors array through separate adapters.
			colors = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					getResources().getStringArray(R.array.colors));
			((ListView) findViewById(R.id.list)).setAdapter(colors);
			Spinner spinner = (Spinner) findViewById(R.id.spinner);
			spinner.setPrompt(getString(R.string.spinner_prompt));
			spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					getResources().getStringArray(R.array.colors)));
		}

		public void compose() {
			// Builds text outside getString's own formatting: the raw format string goes through
			// String.format, and the prefix string is joined with "5" by StringBuilder.
			composed = String.format(getString(R.string.welcome_format), "Eve");
			appended = new StringBuilder().append(getString(R.string.total_prefix)).append("5").toString();
		}

		/**
		 * Read back from the view, so tests see the adapter the ListView holds rather than the
		 * colors field.
		 */
		public ListAdapter listAdapter() {
			return ((ListView) findViewById(R.id.list)).getAdapter();
		}

		public SpinnerAdapter spinnerAdapter() {
			return ((Spinner) findViewById(R.id.spinner)).getAdapter();
		}

		public void setUntouchedAdapter() {
			((ListView) findViewById(R.id.list)).setAdapter(new UntouchedAdapter(this));
		}

		public void setCursorAdapter() {
			// SimpleCursorAdapter needs an "_id" column; the one row holds the hello_text string,
			// and flag 0 asks for no automatic requery.
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] { "_id", "name" });
			cursor.addRow(new Object[] { 1, getString(R.string.hello_text) });
			((ListView) findViewById(R.id.list)).setAdapter(new android.widget.SimpleCursorAdapter(this,
					android.R.layout.simple_list_item_1, cursor, new String[] { "name" }, new int[] { android.R.id.text1 }, 0));
		}

		/**
		 * Both views get a null adapter, the empty case.
		 */
		public void clearAdapters() {
			((ListView) findViewById(R.id.list)).setAdapter(null);
			((Spinner) findViewById(R.id.spinner)).setAdapter(null);
		}

		public SimpleAdapter simpleAdapter() {
			// One row whose "name" value is shown in text1.
			List<Map<String, String>> data = Collections.singletonList(
					Collections.singletonMap("name", getString(R.string.hello_text)));
			SimpleAdapter adapter = new SimpleAdapter(this, data, android.R.layout.simple_list_item_1,
					new String[] { "name" }, new int[] { android.R.id.text1 });
			((ListView) findViewById(R.id.list)).setAdapter(adapter);
			return adapter;
		}

		@Override
		protected Dialog onCreateDialog(int id) {
			return new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setMessage(R.string.dialog_message).create();
		}

		public void openDialog() {
			showDialog(1);
		}

		/**
		 * Builder.show() creates and shows in one call, a different path from create() or a bare
		 * Dialog.
		 */
		public AlertDialog builderShow() {
			return new AlertDialog.Builder(this).setMessage(R.string.dialog_message).show();
		}

		public Dialog dialogShow() {
			// A bare Dialog whose content is a TextView set from a resource id.
			Dialog dialog = new Dialog(this);
			TextView text = new TextView(this);
			text.setText(R.string.dialog_message);
			dialog.setContentView(text);
			dialog.show();
			return dialog;
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@DontTouchThis
	public static class UntouchedAdapter extends ArrayAdapter<String> {
		/**
		 * The same colors array as the list's adapter, in a class annotated DontTouchThis.
		 */
		public UntouchedAdapter(Activity activity) {
			super(activity, android.R.layout.simple_list_item_1, activity.getResources().getStringArray(R.array.colors));
		}
	}

	public static class Rows extends SimpleAdapter {
		/**
		 * A SimpleAdapter subclass that shows each row's "name" in text1, for data the caller
		 * passes.
		 */
		public Rows(Activity activity, List<Map<String, String>> data) {
			super(activity, data, android.R.layout.simple_list_item_1, new String[] { "name" }, new int[] { android.R.id.text1 });
		}
	}

	/** A pager whose items are views, as a host app writes one. */
	public static class Pages extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a TextView added to the container and returned as its own key, which
			// isViewFromObject then matches by identity.
			TextView page = new TextView(container.getContext());
			page.setText(R.string.page_title);
			container.addView(page);
			return page;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	public static class TextFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView text = new TextView(getActivity());
			text.setId(R.id.hello);
			// Text set through Resources.getText rather than getString, on a view with the hello
			// id so tests can find it.
			text.setText(getActivity().getResources().getText(R.string.hello_text));
			return text;
		}
	}

	public static class FragmentPages extends FragmentPagerAdapter {
		public FragmentPages(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Every position gets a new TextFragment; getCount allows only one page.
			return new TextFragment();
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Only the first page has a title.
			return position == 0 ? "First page" : null;
		}
	}

	public static class Fragments extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			// The root reuses R.id.list as its id so the fragment transaction has a container to
			// add into.
			root.setId(R.id.list);
			setContentView(root);
			getSupportFragmentManager().beginTransaction().add(R.id.list, new TextFragment()).commit();
		}
	}

	public static class Bar extends ActionBarActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// ActionBarActivity needs an AppCompat theme, so it is set before super.onCreate.
			setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
		}
	}

	@DontTouchThis
	public static class Untouched extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
		}
	}

	/** The translator app's in-app dialog, as it subclasses the plugin's dialog activity. */
	public static class TranslatorDialog extends com.torvilix.plugin.activity.InAppDialogActivity {
		public View box;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Content and container view are set before super.onCreate, so both already exist when
			// the plugin class's onCreate runs.
			FrameLayout root = new FrameLayout(this);
			TextView text = new TextView(this);
			text.setText("Translate this");
			root.addView(text, new FrameLayout.LayoutParams(200, 100));
			setContentView(root);
			// The container TextView, kept public so tests can reach it.
			box = text;
			setContainerView(text);
			super.onCreate(savedInstanceState);
		}

		public void done(Bundle result) {
			// The result is handed to the plugin class before the activity finishes.
			setDialogResult(result);
			finish();
		}
	}

	/**
	 * The empty subclasses here and below add no code: one for each framework Activity base class.
	 */
	public static class Listing extends ListActivity {
	}

	public static class ExpandableListing extends ExpandableListActivity {
	}

	public static class Tabs extends TabActivity {
	}

	public static class Group extends ActivityGroup {
	}

	public static class Alias extends AliasActivity {
	}

	public static class Launcher extends LauncherActivity {
	}

	public static class Preferences extends PreferenceActivity {
	}

	public static class Authenticator extends AccountAuthenticatorActivity {
	}

	public static class Maps extends MapActivity {
		/**
		 * MapActivity declares this method abstract; no route is displayed.
		 */
		@Override
		protected boolean isRouteDisplayed() {
			return false;
		}
	}
}
