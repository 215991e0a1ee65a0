/*
 * Drives the plugin's service the way the translator app does: each command is a Message with a
 * numeric code, optional Parcelable data under one key, and a replyTo Messenger. send() copies the
 * outgoing and returned bundles through a Parcel as an inter-process call would, idles the main
 * looper so the service's handler runs, and expects exactly one reply carrying apilevel 2 and a
 * "result" Parcelable. The tests cover listing the app's strings, adding and deleting translations
 * one by one or as a list, reporting the app's information, reading and saving the configuration,
 * and the listeners CommandHandler calls for each command.
 */
package com.torvilix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.PluginInfoData;
import com.torvilix.plugin.model.ServiceResult;
import com.torvilix.plugin.model.Translation;
import com.torvilix.plugin.model.TranslationList;
import com.torvilix.plugin.parser.ResourceCache;
import com.torvilix.plugin.service.CommandHandler;
import com.torvilix.plugin.service.CommandListener;
import com.torvilix.plugin.service.PluginInterfaceService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The translator app's commands, sent to the plugin service through its Messenger. */
@RunWith(RobolectricTestRunner.class)
public class PluginServiceTest {

	/**
	 * Messenger around the binder the service returns from onBind, made fresh for each test after
	 * Host.reset().
	 */
	private Messenger service;
	/**
	 * Filled by the reply handler on the main looper; cleared before each send so its size counts
	 * the replies to one command.
	 */
	private final List<Message> replies = new ArrayList<Message>();
	private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) copies the reply, because the message handed to handleMessage is
			// recycled once it returns.
			replies.add(Message.obtain(msg));
		}
	});

	@Before
	public void setUp() {
		Host.reset();
		// The service is created by Robolectric with no real bind; onBind is called directly with
		// the ping action and its binder wrapped in a Messenger.
		service = new Messenger(Robolectric.buildService(PluginInterfaceService.class).create().get()
				.onBind(new Intent("com.torvilix.tools.PING")));
	}

	/** Sends one command and returns the reply's result. */
	private Parcelable send(int command, String key, Parcelable value) throws Exception {
		Message msg = Message.obtain(null, command);
		// With no key no data bundle is set, which is how commands without an argument are sent.
		if (key != null) {
			Bundle data = new Bundle();
			data.putParcelable(key, value);
			// Copying through a Parcel checks that the value survives the trip and gives the
			// service a bundle like one from another process.
			msg.setData(acrossProcesses(data));
		}
		msg.replyTo = replyTo;
		replies.clear();
		service.send(msg);
		// Replies are handled on the main looper, so it must run before replies is read.
		Host.idle();
		assertEquals(1, replies.size());
		Bundle reply = acrossProcesses(replies.get(0).getData());
		// Every reply carries apilevel 2 beside its result.
		assertEquals(2, reply.getInt("apilevel"));
		return reply.getParcelable("result");
	}

	/** The bundle as the other process gets it: written to a Parcel and read back. */
	private Bundle acrossProcesses(Bundle bundle) {
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle copy = Bundle.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The unparceled bundle needs a class loader that knows the plugin's model classes before
		// getParcelable can rebuild them.
		copy.setClassLoader(getClass().getClassLoader());
		return copy;
	}

	/**
	 * Linear search for the entry with this resource id, array index and quantity; callers pass -1
	 * for an index or quantity that does not apply, and null comes back when nothing matches.
	 */
	private static Translation find(TranslationList list, String resource, int aIndex, int quantity) {
		for (int i = 0; i < list.size(); i++) {
			Translation t = list.get(i);
			if (t.key.resource_id.equals(resource) && t.key.aIndex == aIndex && t.key.quantity == quantity) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void listsStringsArrayItemsAndPlurals() throws Exception {
		// Command 1 without data returns every string, array item and plural quantity.
		TranslationList all = (TranslationList) send(1, null, null);

		assertEquals("Hello, world!", find(all, "hello_text", -1, -1).text);
		// Array items are keyed by index, so index 1 of colors is its second item.
		assertEquals("Green", find(all, "colors", 1, -1).text);
		// Plurals are keyed by quantity: 1 gives the singular form, 5 the plural.
		assertEquals("%d apple", find(all, "apples", -1, 1).text);
		assertEquals("%d apples", find(all, "apples", -1, 5).text);
	}

	@Test
	public void addsAndDeletesOneTranslationAndTheCacheFollowsTheDisplayLanguage() throws Exception {
		String lang = Config.get(Host.app()).displayLanguage;
		ResourceCache.init(Host.app());

		// Command 2 stores one translation; one in the display language also enters the cache
		// under resource_aIndex_quantity, here "hello_text_-1_-1".
		assertEquals(ServiceResult.SUCCESS.code, ((ServiceResult) send(2, "trans", new Translation("hello_text", lang, "Hallo"))).code);
		assertEquals("Hallo", ResourceCache.get("hello_text_-1_-1").text);
		// A null text is refused with ERROR_PLUGIN.
		assertEquals(ServiceResult.ERROR_PLUGIN.code, ((ServiceResult) send(2, "trans", new Translation("hello_text", lang, null))).code);
		// A translation in another language leaves the cached display-language entry as it was.
		send(2, "trans", new Translation("hello_text", "fr", "Bonjour"));
		assertEquals("Hallo", ResourceCache.get("hello_text_-1_-1").text);
		// Command 3 deletes: the entry leaves the cache at once, and a reload from the store shows
		// it is gone there too.
		send(3, "trans", new Translation("hello_text", lang, "Hallo"));
		assertNull(ResourceCache.get("hello_text_-1_-1"));
		ResourceCache.reload(Host.app());
		assertNull(ResourceCache.get("hello_text_-1_-1"));
	}

	@Test
	public void storesAWholeListAndAnEmptyListDeletesThemAll() throws Exception {
		String lang = Config.get(Host.app()).displayLanguage;
		TranslationList list = new TranslationList();
		list.add(new Translation("hello_text", lang, "Hallo"));
		list.add(new Translation("colors", lang, "Rot", 0, -1));
		// Command 4 stores a whole list; the reload reads it back from the store.
		send(4, "trans", list);
		ResourceCache.reload(Host.app());
		assertEquals("Rot", ResourceCache.get("colors_0_-1").text);

		// An empty list deletes every stored translation.
		send(4, "trans", new TranslationList());
		ResourceCache.reload(Host.app());
		assertNull(ResourceCache.get("hello_text_-1_-1"));
		assertNull(ResourceCache.get("colors_0_-1"));
	}

	@Test
	public void tellsTheAppsInformation() throws Exception {
		// A stored referrer flag and an 8 by 8 bitmap icon for the app.
		Host.app().getSharedPreferences("APPROUND_CONFIG", 0).edit().putBoolean("isReferrer", true).commit();
		shadowOf(Host.app().getPackageManager()).setApplicationIcon("com.torvilix.example",
				new BitmapDrawable(Host.app().getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		// Command 5 returns the app's name, version, package, icon and referrer flag, and the
		// plugin's version.
		PluginInfoData info = (PluginInfoData) send(5, null, null);

		assertEquals("Example", info.appInfo.appName);
		assertEquals("1.2", info.appInfo.appVersion);
		assertEquals("com.torvilix.example", info.appInfo.packageName);
		assertNotNull(info.appInfo.appIcon);
		assertTrue(info.appInfo.isReferrer);
		assertEquals(1, info.pluginInfo.pluginVersion);

		// A drawable that is not a BitmapDrawable; the icon still comes back as a bitmap, 48
		// pixels wide as the drawable's set size.
		GradientDrawable adaptive = new GradientDrawable();
		adaptive.setSize(48, 48);
		shadowOf(Host.app().getPackageManager()).setApplicationIcon("com.torvilix.example", adaptive);
		info = (PluginInfoData) send(5, null, null);
		assertEquals("Example", info.appInfo.appName);
		assertEquals(48, info.appInfo.appIcon.getWidth());
	}

	@Test
	public void givesAndSavesTheConfigurationAndANewLanguageResetsTheChecks() throws Exception {
		// Command 6 returns the current configuration, by default enabled and with splash mode 2.
		Configuration config = (Configuration) send(6, null, null);
		assertTrue(config.isEnabled);
		assertEquals(2, config.splashState);
		// Both checks are marked done, so the asserts below pass only if saving a new language
		// makes them due again.
		Config.setSplashCheckedNow(Host.app());
		Config.setNotificationCheckedNow(Host.app());

		config.displayLanguage = "de";
		config.startTranslation = 1;
		// Command 7 saves the configuration sent under "config".
		send(7, "config", config);

		Configuration saved = Config.load(Host.app());
		assertEquals("de", saved.displayLanguage);
		assertEquals(1, saved.startTranslation);
		// baseURL does not cross a Parcel, so the saved configuration keeps the current web API
		// address rather than the copy's default.
		assertEquals(Host.webApi(), Config.get(Host.app()).baseURL);
		// A new display language flags the cache for reload and makes both checks due.
		assertTrue(Config.isCacheReloadNeeded(Host.app()));
		assertTrue(Config.splashShouldBeChecked(Host.app()));
		assertTrue(Config.notificationShouldBeChecked(Host.app()));
	}

	@Test
	public void commandListenersHearAllCommandsOrTheirOwn() throws Exception {
		final List<String> heard = new ArrayList<String>();
		// A listener built with 0 hears every command, one built with 6 hears only command 6, and
		// the expected list shows them called in the order they were added.
		CommandHandler.addCommandListener(new CommandListener(0) {
			@Override
			public void onCommandReceived(int cmdCode, Message msg) {
				heard.add("all:" + cmdCode);
			}
		});
		CommandHandler.addCommandListener(new CommandListener(6) {
			@Override
			public void onCommandReceived(int cmdCode, Message msg) {
				heard.add("six:" + cmdCode);
			}
		});

		send(5, null, null);
		send(6, null, null);

		assertEquals("[all:5, all:6, six:6]", heard.toString());
		assertFalse(heard.contains("six:5"));
	}
}
