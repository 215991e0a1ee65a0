/*
 * Covers the in-app translation dialog from both ends. The first test drives InAppDialog in
 * MainActivity. Opening starts the translator's dialog activity with the origin view's geometry,
 * and a Translation sent through PluginInterfaceService's messenger is stored on the view's tag. A
 * layout change goes out as a RELAYOUT broadcast to the translator, and a FINISHED broadcast
 * closes the dialog and reaches the listener. The other tests run Screens.TranslatorDialog alone
 * with a chosen geometry and record each FINISHED broadcast's choice in events.
 */
package com.torvilix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilix.plugin.activity.InAppDialog;
import com.torvilix.plugin.activity.InAppDialogListener;
import com.torvilix.plugin.model.Translation;
import com.torvilix.plugin.service.PluginInterfaceService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The in-app translation dialog: the app's side (InAppDialog) and the dialog activity's. */
@RunWith(RobolectricTestRunner.class)
public class InAppDialogTest {

	/**
	 * Broadcast actions exchanged by the app and the dialog activity; the tests send and filter
	 * them by these names.
	 */
	private static final String FINISHED = "com.appround.InappDialog.FINISHED";
	private static final String RELAYOUT = "com.appround.InappDialog.RELAYOUT";
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.installTranslator();
	}

	private static void wait(int millis) {
		// Advances the main looper's clock, running animations and delayed posts that fall due
		// within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void theMarkedViewGetsTheTranslationSentForItAndTheAppHearsOpenAndClose() throws Exception {
		ActivityController<MainActivity> controller = Host.launch(MainActivity.class);
		MainActivity activity = controller.get();
		TextView hello = activity.findViewById(R.id.hello);
		InAppDialog dialog = new InAppDialog(activity);
		dialog.setDialogListener(new InAppDialogListener() {
			public void onDialogOpened(View source) {
				events.add("opened " + ((TextView) source).getText());
			}

			public void onDialogClosed(View source, Bundle result) {
				events.add("closed " + result.getString("choice"));
			}
		});
		TranslatorStartTest.lastStarted(activity);

		Intent open = new Intent().setComponent(new ComponentName(Host.TRANSLATOR,
				"com.torvilix.android.activity.plugin.InAppTranslationDialogActivity"));
		dialog.enterFromView(hello, open);
		// Opening twice is allowed. The expected events below show that onDialogOpened fires on
		// each call while the dialog stays open.
		dialog.enterFromView(hello, open);
		Intent started = TranslatorStartTest.lastStarted(activity);
		assertTrue(started.hasExtra("screenW") && started.hasExtra("originX") && started.hasExtra("originH"));
		assertEquals(1, hello.getTag(76451245));
		assertTrue(dialog.isDialogOpen());

		Message add = Message.obtain(null, 2);
		Bundle data = new Bundle();
		data.putParcelable("trans", new Translation("hello_text", "en", "Hallo, Welt!"));
		add.setData(data);
		// The service's binder is wrapped in a Messenger directly, so the message reaches its
		// handler without a real bind; afterwards the tag holds the Translation.
		new Messenger(Robolectric.buildService(PluginInterfaceService.class).create().get().onBind(new Intent())).send(add);
		Host.idle();
		assertTrue(hello.getTag(76451245) instanceof Translation);

		((LinearLayout) hello.getParent()).setPadding(0, 40, 0, 0);
		wait(100);
		Intent moved = null;
		for (Intent broadcast : shadowOf(Host.app()).getBroadcastIntents()) {
			if (RELAYOUT.equals(broadcast.getAction())) {
				moved = broadcast;
			}
		}
		assertEquals(Host.TRANSLATOR, moved.getPackage());

		// Sent as the dialog activity would send it; its choice extra arrives in the listener's
		// result bundle as saved.
		activity.sendBroadcast(new Intent(FINISHED).putExtra("choice", "saved"));
		Host.idle();
		assertFalse(dialog.isDialogOpen());
		// The stored translation reaches the text only after resume and a second of idle time.
		controller.pause().resume();
		wait(1000);

		assertEquals("Hallo, Welt!", hello.getText().toString());
		assertEquals("[opened Hello, world!, opened Hello, world!, closed saved]", events.toString());
	}

	private void listenForFinished() {
		Host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				events.add("finished " + intent.getStringExtra("choice"));
			}
		}, new IntentFilter(FINISHED));
	}

	/** The screen and origin view geometry, as InAppDialog sends it. */
	private static Intent geometry(int screenW) {
		return new Intent().putExtra("screenW", screenW).putExtra("screenH", 1600).putExtra("originX", 20)
				.putExtra("originY", 100).putExtra("originW", 300).putExtra("originH", 48);
	}

	private static void tap(View root, float x, float y) {
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theDialogGrowsFromItsOriginFollowsARelayoutAndClosesThroughItsExitAnimation() {
		listenForFinished();
		ActivityController<Screens.TranslatorDialog> controller =
				Robolectric.buildActivity(Screens.TranslatorDialog.class, geometry(1000)).setup();
		Screens.TranslatorDialog dialog = controller.get();
		wait(1000);
		// With screenW 1000 the box is 870 wide, 0.87 of the screen, and centred at x = (1000 −
		// 870) / 2 = 65. After the 800 relayout it is 696 wide at x = 52.
		assertEquals(870, ((FrameLayout.LayoutParams) dialog.box.getLayoutParams()).width);
		assertEquals(65f, dialog.box.getX(), 0.5f);

		// RELAYOUT carries a whole new geometry; here only the screen width changes.
		dialog.sendBroadcast(geometry(800).setAction(RELAYOUT));
		wait(1000);
		assertEquals(696, ((FrameLayout.LayoutParams) dialog.box.getLayoutParams()).width);
		assertEquals(52f, dialog.box.getX(), 0.5f);

		Bundle result = new Bundle();
		result.putString("choice", "kept");
		dialog.done(result);
		assertFalse("finish plays the exit animation first", dialog.isFinishing());
		wait(1000);
		assertTrue(dialog.isFinishing());
		assertEquals("[finished kept]", events.toString());
	}

	@Test
	public void aTapOutsideClosesTheDialog() {
		listenForFinished();
		Screens.TranslatorDialog dialog = Robolectric.buildActivity(Screens.TranslatorDialog.class, geometry(1000)).setup().get();
		wait(1000);

		// x = 5 lies left of the box, which begins at x = 65, so the tap lands outside it.
		tap(dialog.findViewById(android.R.id.content), 5, 5);
		wait(1000);

		assertTrue(dialog.isFinishing());
		// A tap-outside close broadcasts FINISHED without a choice extra, which is recorded as
		// null.
		assertEquals("[finished null]", events.toString());
	}

	@Test
	public void withoutGeometryTheDialogFinishesPlainly() {
		listenForFinished();
		Screens.TranslatorDialog dialog = Robolectric.buildActivity(Screens.TranslatorDialog.class).setup().get();

		Bundle result = new Bundle();
		result.putString("choice", "none");
		dialog.done(result);
		// Without geometry there is no exit animation to wait for, so a plain idle is enough.
		Host.idle();

		assertTrue(dialog.isFinishing());
		assertEquals("[finished none]", events.toString());
		assertNotNull(dialog.box);
	}
}
