/*
 * Checks that the example MainActivity, whose superclass is TranslatableActivity, shows its
 * built-in text until a translation for hello_text is stored, and shows the stored text
 * afterwards. The greet button has no stored translation and keeps its own text.
 */
package com.torvilix.example;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.torvilix.plugin.activity.TranslatableActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExampleAppTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.installTranslator();
	}

	@Test
	public void showsItsOwnTextUntilATranslationIsStored() {
		ActivityController<MainActivity> controller = Host.launch(MainActivity.class);
		MainActivity activity = controller.get();
		assertEquals(TranslatableActivity.class, MainActivity.class.getSuperclass());
		TextView hello = activity.findViewById(R.id.hello);
		assertEquals("Hello, world!", hello.getText().toString());

		Host.storeTranslation(activity, "hello_text", "Hallo, Welt!");
		// Storing alone does not change the screen; the pause and resume cycle followed by idling
		// brings the new text on.
		controller.pause().resume();
		Host.idle();

		assertEquals("Hallo, Welt!", hello.getText().toString());
		assertEquals("Greet", ((TextView) activity.findViewById(R.id.greet)).getText().toString());
	}
}
