/*
 * Checks that the example Screens activities and adapters display texts from translations saved
 * with Host.storeTranslation, keyed by string resource name. Each test stores its texts before
 * launching, so they are in place when the views are built. Strings with nothing stored keep their
 * English text. Besides plain views, it covers getString calls, tracing formatted and appended
 * strings back to their resources, options menus, dialogs, list, spinner and simple adapters,
 * pagers, fragments, and the Translatable base classes the example activities extend.
 */
package com.torvilix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torvilix.plugin.activity.*;
import com.torvilix.plugin.adapter.TranslatableListAdapter;
import com.torvilix.plugin.adapter.TranslatableSimpleAdapter;
import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.model.StringResource;
import com.torvilix.plugin.parser.UIParser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** What a host app shows comes from the local store when a translation is stored. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {


	@Before
	public void setUp() throws Exception {
		Host.reset();
		// Every test here runs with the translator installed.
		Host.installTranslator();
	}

	private void store(String resource, String text) {
		// Stores into the application context, so every activity launched afterwards sees the
		// translation.
		Host.storeTranslation(Host.app(), resource, text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void viewsOfEachKindShowTheirTranslationButATaggedViewKeepsItsText() {
		store("hello_text", "Hallo, Welt!");
		store("check_label", "Merken");
		store("radio_label", "Wahl A");
		store("toggle_on", "Licht an");
		store("toggle_off", "Licht aus");
		store("untouched", "Nicht mich");
		// Launched only after every store call, so the views are built with the translations
		// already saved.
		Screens.Widgets activity = Host.launch(Screens.Widgets.class).get();

		assertEquals("Hallo, Welt!", text(activity, R.id.hello));
		// The greet button has no stored translation and keeps its English text.
		assertEquals("Greet", text(activity, R.id.greet));
		assertEquals("Merken", ((CheckBox) activity.findViewById(R.id.check)).getText().toString());
		assertEquals("Wahl A", ((RadioButton) activity.findViewById(R.id.radio)).getText().toString());
		ToggleButton toggle = activity.findViewById(R.id.toggle);
		assertEquals("Licht an", toggle.getTextOn().toString());
		assertEquals("Licht aus", toggle.getTextOff().toString());
		// The toggle is unchecked, so its shown text equals the translated off text.
		assertEquals("Licht aus", toggle.getText().toString());
		// A translation for untouched is stored, yet the view keeps its own text.
		assertEquals("Leave me", text(activity, R.id.untouched));
	}

	@Test
	public void getStringAndResourcesGetStringAreTranslatedWithAndWithoutArguments() {
		store("hello_text", "Hallo, Welt!");
		store("welcome_format", "Willkommen, %1$s!");
		Screens.Widgets activity = Host.launch(Screens.Widgets.class).get();

		// plain, formatted and fromResources are filled while the activity starts; the argument
		// ("Ann", "Bob") is put into the translated pattern.
		assertEquals("Hallo, Welt!", activity.plain);
		assertEquals("Willkommen, Ann!", activity.formatted);
		assertEquals("Willkommen, Bob!", activity.fromResources);
		StringResource styled = new StringResource();
		styled.id = R.string.styled_text;
		styled.originalDisplayText = "<b>Bold</b> text";
		// With no translation stored for styled_text, the result is the resource's original text
		// with its markup, not the plain "Bold text" passed in.
		assertEquals("<b>Bold</b> text", UIParser.replaceStringResource(activity, styled, "Bold text"));
	}

	@Test
	public void formattedAndAppendedTextsAreTrackedToTheirResources() {
		Screens.Widgets activity = Host.launch(Screens.Widgets.class).get();
		// compose builds the composed and appended strings after launch, and getStringResource
		// maps each string back to the resource it came from.
		activity.compose();

		StringResource composed = TorvilixAspect.getStringResource(activity.composed);
		assertEquals("Welcome, Eve!", activity.composed);
		assertEquals("welcome_format", composed.idString);
		StringResource appended = TorvilixAspect.getStringResource(activity.appended);
		assertEquals("total_prefix", appended.idString);
		// The appended string is marked as concatenated, while its resource is still total_prefix.
		assertTrue(appended.concatenated);
	}

	@Test
	public void optionsMenuTitlesAreTranslated() {
		store("menu_settings", "Einstellungen");
		MainActivity activity = Host.launch(MainActivity.class).get();
		RoboMenu menu = new RoboMenu(activity);
		// The menu is built by calling onCreateOptionsMenu directly on a RoboMenu, since no real
		// menu is created in this run.
		activity.onCreateOptionsMenu(menu);

		assertEquals("Einstellungen", menu.findItem(R.id.settings).getTitle().toString());
		// The share item has no title, and it stays null instead of getting one.
		assertNull(menu.findItem(R.id.share).getTitle());
	}

	@Test
	public void dialogsAreTranslatedWhenShown() {
		store("dialog_title", "Bestätigen");
		store("dialog_message", "Sind Sie sicher?");
		Screens.Widgets activity = Host.launch(Screens.Widgets.class).get();

		// Three ways of showing the same message: showDialog, AlertDialog.Builder.show, and a
		// plain Dialog; each must show the German text.
		activity.openDialog();
		Dialog fromShowDialog = ShadowDialog.getLatestDialog();
		assertEquals("Sind Sie sicher?", ((TextView) fromShowDialog.findViewById(android.R.id.message)).getText().toString());
		AlertDialog built = activity.builderShow();
		assertEquals("Sind Sie sicher?", ((TextView) built.findViewById(android.R.id.message)).getText().toString());
		Dialog plain = activity.dialogShow();
		// The plain dialog's text view is the first child of its content frame.
		assertEquals("Sind Sie sicher?", ((TextView) ((FrameLayout) plain.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		// Dialogs shown this way are also recorded in TorvilixAspect.shownDialogs.
		assertTrue(TorvilixAspect.shownDialogs.contains(plain));
	}

	@Test
	public void listAndSpinnerAdaptersAreWrappedAndTranslatedButTheAppSeesItsOwn() {
		store("spinner_prompt", "Farbe wählen");
		Host.storeTranslation(Host.app(), "colors", "Rot");
		new com.torvilix.plugin.service.PluginCommandsImpl().addTranslation(Host.app(),
				new com.torvilix.plugin.model.Translation("colors", "en", "Grün", 1, -1));
		Screens.Widgets activity = Host.launch(Screens.Widgets.class).get();

		ListView list = activity.findViewById(R.id.list);
		assertTrue(list.getAdapter() instanceof TranslatableListAdapter);
		// The ListView holds a TranslatableListAdapter wrapper, but the app's own getter still
		// returns the adapter it created.
		assertSame(activity.colors, activity.listAdapter());
		assertEquals("Grün", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		assertEquals("Grün", list.getAdapter().getItem(1));
		Spinner spinner = activity.findViewById(R.id.spinner);
		assertEquals("Farbe wählen", spinner.getPrompt().toString());
		assertEquals("Grün", ((TextView) spinner.getAdapter().getDropDownView(1, null, spinner)).getText().toString());
		// The spinner holds a different object from the adapter the app created, which is the
		// wrapper.
		assertFalse(activity.spinnerAdapter() == spinner.getAdapter());

		// Clearing through the app leaves both views with a null adapter rather than an empty
		// wrapper.
		activity.clearAdapters();
		assertNull(list.getAdapter());
		assertNull(spinner.getAdapter());
	}

	@Test
	public void simpleAdaptersAreTranslatedAndCursorOrAnnotatedAdaptersLeftAlone() {
		store("hello_text", "Hallo, Welt!");
		Screens.Widgets activity = Host.launch(Screens.Widgets.class).get();
		ListView list = activity.findViewById(R.id.list);

		assertTrue(activity.simpleAdapter() instanceof TranslatableSimpleAdapter);
		assertEquals("Hallo, Welt!", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		List<Map<String, String>> rows = Collections.singletonList(Collections.singletonMap("name", "Hello, world!"));
		// A Rows adapter built directly also translates the values of its row maps, here the
		// English hello text in the name column.
		assertEquals("Hallo, Welt!", ((Map<?, ?>) new Screens.Rows(activity, rows).getItem(0)).get("name"));
		activity.setUntouchedAdapter();
		// The adapters set by these two calls stay as they are, with no translating wrapper.
		assertTrue(list.getAdapter() instanceof Screens.UntouchedAdapter);
		activity.setCursorAdapter();
		assertTrue(list.getAdapter() instanceof android.widget.CursorAdapter);
	}

	@Test
	public void pagerItemsFragmentPageTitlesAndFragmentsAreTranslated() {
		store("page_title", "Erste Seite");
		store("hello_text", "Hallo, Welt!");
		Screens.Fragments activity = Host.launch(Screens.Fragments.class).get();

		ViewPager pager = new ViewPager(activity);
		// instantiateItem is called on a bare ViewPager so the page text can be read without
		// laying out the pager.
		TextView page = (TextView) new Screens.Pages().instantiateItem(pager, 0);
		assertEquals("Erste Seite", page.getText().toString());
		assertEquals("Erste Seite", new Screens.FragmentPages(activity.getSupportFragmentManager()).getPageTitle(0).toString());
		// Page 1 has no title, and it stays null.
		assertNull(new Screens.FragmentPages(activity.getSupportFragmentManager()).getPageTitle(1));
		assertEquals("Hallo, Welt!", text(activity, R.id.hello));
		Screens.TextFragment late = new Screens.TextFragment();
		// A fragment added after launch with commitNow is translated as well.
		activity.getSupportFragmentManager().beginTransaction().add(R.id.list, late).commitNow();
		assertEquals("Hallo, Welt!", ((TextView) late.getView()).getText().toString());
	}

	@Test
	public void everyPlatformActivityTypeAndSimpleAdapterSubclassGetsItsTranslatableBase() {
		// These superclass checks show each example activity and the Rows adapter ended up
		// extending its Translatable counterpart.
		assertEquals(TranslatableListActivity.class, Screens.Listing.class.getSuperclass());
		assertEquals(TranslatableExpandableListActivity.class, Screens.ExpandableListing.class.getSuperclass());
		assertEquals(TranslatableTabActivity.class, Screens.Tabs.class.getSuperclass());
		assertEquals(TranslatableActivityGroup.class, Screens.Group.class.getSuperclass());
		assertEquals(TranslatableAliasActivity.class, Screens.Alias.class.getSuperclass());
		assertEquals(TranslatableLauncherActivity.class, Screens.Launcher.class.getSuperclass());
		assertEquals(TranslatablePreferenceActivity.class, Screens.Preferences.class.getSuperclass());
		assertEquals(TranslatableAccountAuthenticatorActivity.class, Screens.Authenticator.class.getSuperclass());
		assertEquals(android.support.v4.app.TranslatableFragmentActivity.class, Screens.Fragments.class.getSuperclass());
		assertEquals(TranslatableActionBarActivity.class, Screens.Bar.class.getSuperclass());
		assertEquals(TranslatableMapActivity.class, Screens.Maps.class.getSuperclass());
		// Untouched is the one class left extending Activity directly.
		assertEquals(Activity.class, Screens.Untouched.class.getSuperclass());
		assertEquals(TranslatableSimpleAdapter.class, Screens.Rows.class.getSuperclass());
	}

	@Test
	public void anActionBarActivityIsTranslatedAndAnUntouchedOneIsNot() {
		store("hello_text", "Hallo, Welt!");
		assertEquals("Hallo, Welt!", text(Host.launch(Screens.Bar.class).get(), R.id.hello));
		// Untouched keeps English although the same translation is stored, because it has no
		// translatable base.
		assertEquals("Hello, world!", text(Host.launch(Screens.Untouched.class).get(), R.id.hello));
	}
}
