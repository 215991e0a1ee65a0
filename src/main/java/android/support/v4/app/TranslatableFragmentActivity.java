/*
 * Hooks the plugin into the FragmentActivity lifecycle: each key event and each resume reloads the
 * configuration, and only when it is enabled do keys also go to the ActivityContent and does
 * resume run UIParser.replaceActivity. An intent with START_TRANSLATION_INTENT_ACTION sets the
 * translationStarting flag and launches the translator activity. The interface methods read and
 * reset that flag. activityContent is created in onCreate, so the key, intent and menu paths need
 * onCreate to have run first.
 */
package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.torvilix.plugin.activity.ITranslatableActivity;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.core.ActivityContent;
import com.torvilix.plugin.model.Configuration;
import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.parser.UIParser;

/**
 * {@link FragmentActivity} that hooks in the Torvilix translation plugin:
 * key handling, UI replacement on resume and the translate intent.
 *
 * <p>
 * This class is meant to be instrumented with AspectJ, which adds behaviour
 * around some of the lifecycle methods.
 */
public class TranslatableFragmentActivity extends FragmentActivity implements ITranslatableActivity {

	private ActivityContent activityContent;

	/**
	 * Set to true only by the translation intent; afterwards only setTranslationStarting changes
	 * it.
	 */
	private boolean translationStarting = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContent = new com.torvilix.plugin.core.ActivityContent();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Configuration conf = Config.load(getBaseContext());
		if (conf.isEnabled) {
			// Every branch ends in super.dispatchKeyEvent, so the key reaches the framework
			// whatever keyHandler returns.
			if (activityContent.keyHandler(event, this)) {
				return super.dispatchKeyEvent(event);
			}

			return super.dispatchKeyEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Configuration conf = Config.load(getBaseContext());
		if (conf.isEnabled) {
			UIParser.replaceActivity(this);
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		if (Constants.START_TRANSLATION_INTENT_ACTION.equals(intent.getAction())) {
			translationStarting = true;
			activityContent.startTranslatorActivity(this, Config.load(this));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void setOptionsMenuReference(final Menu m) {
		this.activityContent.optionsMenu = m;
	}

	@Override
	public boolean isTranslationStarting() {
		return translationStarting;
	}

	@Override
	public void setTranslationStarting(boolean translationStarting) {
		this.translationStarting = translationStarting;
	}
}
