/*
 * Prints the texts of the example activity before and after two translations are stored, for a
 * person to read; it asserts nothing. printTexts walks the view tree depth first. It prints each
 * TextView, Buttons included, descends into ViewGroups and skips every other view.
 */
package com.torvilix.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the example app under Robolectric through the woven plugin and prints the texts on its
 * screen, then again after a translation has been stored as the translator app stores one.
 * Run: mvn -q test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

	@Test
	public void start() throws Exception {
		Host.reset();
		Host.installTranslator();
		ActivityController<MainActivity> controller = Host.launch(MainActivity.class);
		MainActivity activity = controller.get();
		print("As built", activity.findViewById(android.R.id.content));

		Host.storeTranslation(activity, "hello_text", "Hallo, Welt!");
		Host.storeTranslation(activity, "greet_button", "Grüßen");
		// Pausing and resuming, then idling, is what makes the stored translations appear, as
		// ExampleAppTest checks.
		controller.pause().resume();
		Host.idle();
		print("After storing translations", activity.findViewById(android.R.id.content));
	}

	private static void print(String title, View root) {
		System.out.println(title + ":");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// Buttons are TextViews, so the greet button prints here under its own class name.
		if (view instanceof TextView) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
