/*
 * Builds a Screen describing the text-bearing widgets under a root view. walk starts a recursion
 * that, at each view group, first turns every direct child into a ScreenData through a type
 * dispatch and keeps those whose string resource has a non-empty idString, then descends into each
 * child in turn. Most builders pair a StringResource, looked up through TorvilixAspect from the
 * widget's text rendered as HTML, with style properties and an on-screen rectangle from one of the
 * two getPosition overloads. The only shared state is the Screen passed down the recursion, which
 * accumulates every kept entry in visiting order.
 */
package com.torvilix.plugin.core;

import android.graphics.Rect;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torvilix.plugin.aspect.TorvilixAspect;
import com.torvilix.plugin.model.Screen;
import com.torvilix.plugin.model.ScreenData;
import com.torvilix.plugin.model.StringResource;
import com.torvilix.plugin.model.StyleData;

/**
 * Traverses the view hierarchy of the screen currently displayed by the application, collecting the direct children
 * of each view group before descending into them
 */
public class BFS {

	/** start the traversal from the given root view */
	public Screen walk(View rootView) {

		Screen screen = new Screen();
		// The root itself is never turned into a ScreenData; only its descendants are, so a root
		// that is not a ViewGroup yields an empty Screen.
		walkOnScreen(rootView, screen);
		return screen;
	}

	/**
	 * collect all elements on the screen which need to be translated: first the children of a group, then the
	 * contents of each child
	 */
	private void walkOnScreen(View v, Screen screen) {

		if (v instanceof ViewGroup) {
			// First pass: describe every direct child of this group before any recursion, so
			// siblings sit next to each other in screenDatas and come before all of their own
			// descendants.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View child = ((ViewGroup) v).getChildAt(i);
				ScreenData data = makeScreenData(child);
				// Entries are dropped when the child type is unsupported (null), or when the
				// resource has no idString or an empty one.
				if (data != null && data.stringResource.idString != null && !data.stringResource.idString.equals("")) {
					screen.screenDatas.add(data);
				}
			}
			// Second pass: recurse into each child. Non-group children return at once, while
			// groups, including a RadioGroup already described above, have their own children
			// collected.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View child = ((ViewGroup) v).getChildAt(i);
				walkOnScreen(child, screen);
			}
		}

	}

	/** Get string resource Data to translate and its associated style properties */
	private ScreenData makeScreenData(View v) {

		// The order of the checks matters: CheckBox, ToggleButton and RadioButton are Buttons and
		// Buttons are TextViews, so the specific cases must come first or the generic builders
		// would take them.
		if (v instanceof CheckBox) {
			return getCheckBoxScreenData((CheckBox) v);
		}
		else if (v instanceof RadioGroup) {
			// A RadioGroup gets a fresh StringResource and StyleData with no text lookup, so
			// whether it is kept depends only on that resource's default idString.
			return getRadioGroupScreenData((RadioGroup) v);
		}
		else if (v instanceof ToggleButton) {
			return getToggleButtonScreenData((ToggleButton) v);
		}
		else if (v instanceof RadioButton) {
			return getRadioButtonScreenData((RadioButton) v);
		}
		else if (v instanceof Button) {
			return getButtonScreenData((Button) v);
		}
		else if (v instanceof Spinner) {
			return getSpinnerScreenData((Spinner) v);
		}
		else if (v instanceof TextView) {
			return getTextScreenData((TextView) v);
		}
		else {
			// Layouts, images and any other view not listed give null, which walkOnScreen skips.
			return null;
		}
	}

	private ScreenData getSpinnerScreenData(Spinner spinner) {

		ScreenData data = new ScreenData();

		// Defaults to an empty string so the lookup below still runs when nothing is selected or
		// the selected item is null.
		String ss = "";
		if (spinner.getItemAtPosition(spinner.getSelectedItemPosition()) != null) {
			ss = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
		}

		// A Spinner entry carries no StyleData; only its resource and position are set.
		StringResource stringResource = TorvilixAspect.getStringResource(ss);
		stringResource.displayText = ss;
		data.stringResource = stringResource;

		// The Spinner is not a TextView, so this resolves to the View overload and insets by plain
		// padding.
		Rect vR = getPosition(spinner);
		data.position = vR;

		return data;
	}

	private ScreenData getTextScreenData(TextView textView) {

		ScreenData data = new ScreenData();

		// The text is converted to HTML first so that spans such as bold or links become part of
		// the lookup key and displayText.
		String htmlString = getHtmlString(textView.getText());
		StringResource res = TorvilixAspect.getStringResource(htmlString);
		res.displayText = htmlString;
		data.stringResource = res;

		StyleData styleData = new StyleData();
		styleData.setTextSize(textView.getTextSize());
		styleData.setTextColor(textView.getTextColors().getDefaultColor());
		styleData.setEllipsize(textView.getEllipsize());
		styleData.setGravity(textView.getGravity());
		// The transformation installed by setSingleLine counts as single-line, and so does a
		// password field's unless its input is multi-line; an all-caps text is free to wrap.
		boolean isSingleLine = (textView.getTransformationMethod() instanceof SingleLineTransformationMethod)
				|| (textView.getTransformationMethod() instanceof PasswordTransformationMethod
						&& (textView.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
		styleData.setSingleLine(isSingleLine);
		// Typeface can be null when no typeface was set; the style is then left at StyleData's
		// default.
		if (textView.getTypeface() != null) {
			styleData.setTypeFace(textView.getTypeface().getStyle());
		}
		data.styleData = styleData;

		// The static type is TextView, so the compound-padding overload is used and the rectangle
		// excludes any compound drawables.
		Rect vR = getPosition(textView);
		// The text stays out of the log: it may be what the user typed, a password too.
		Log.d("ASPECT", textView.getClass().getSimpleName() + ": " + vR.toString());
		data.position = vR;

		return data;
	}

	private ScreenData getRadioGroupScreenData(RadioGroup rgroup) {

		ScreenData data = new ScreenData();
		StringResource res = new StringResource();
		data.stringResource = res;
		StyleData styleData = new StyleData();
		data.styleData = styleData;

		Rect vR = getPosition(rgroup);
		data.position = vR;

		return data;
	}

	private ScreenData getToggleButtonScreenData(ToggleButton toggleBtn) {

		ScreenData data = new ScreenData();

		String htmlString = getHtmlString(toggleBtn.getText());
		StringResource res = TorvilixAspect.getStringResource(htmlString);
		res.displayText = htmlString;
		data.stringResource = res;

		StyleData styleData = new StyleData();
		styleData.setTextSize(toggleBtn.getTextSize());
		styleData.setTextColor(toggleBtn.getTextColors().getDefaultColor());
		styleData.setEllipsize(toggleBtn.getEllipsize());
		styleData.setGravity(toggleBtn.getGravity());
		// Unlike plain TextViews, only a SingleLineTransformationMethod counts here; a password
		// transformation is not treated as single-line.
		boolean isSingleLine = (toggleBtn.getTransformationMethod() instanceof SingleLineTransformationMethod);
		styleData.setSingleLine(isSingleLine);
		if (toggleBtn.getTypeface() != null) {
			styleData.setTypeFace(toggleBtn.getTypeface().getStyle());
		}
		data.styleData = styleData;

		Rect vR = getPosition(toggleBtn);
		data.position = vR;
		return data;
	}

	/** Returns screen data for a button */
	private ScreenData getButtonScreenData(Button button) {

		ScreenData data = new ScreenData();

		String htmlString = getHtmlString(button.getText());
		StringResource res = TorvilixAspect.getStringResource(htmlString);
		res.displayText = htmlString;
		data.stringResource = res;

		StyleData styleData = new StyleData();
		styleData.setTextSize(button.getTextSize());
		styleData.setTextColor(button.getTextColors().getDefaultColor());
		styleData.setEllipsize(button.getEllipsize());
		boolean isSingleLine = (button.getTransformationMethod() instanceof SingleLineTransformationMethod);
		styleData.setSingleLine(isSingleLine);
		styleData.setGravity(button.getGravity());
		if (button.getTypeface() != null) {
			styleData.setTypeFace(button.getTypeface().getStyle());
		}
		data.styleData = styleData;

		Rect vR = getPosition(button);
		data.position = vR;

		return data;
	}

	/** Returns screen data for a radio button */
	private ScreenData getRadioButtonScreenData(RadioButton radioBtn) {

		ScreenData data = new ScreenData();

		String htmlString = getHtmlString(radioBtn.getText());
		StringResource res = TorvilixAspect.getStringResource(htmlString);
		res.displayText = htmlString;
		data.stringResource = res;

		StyleData styleData = new StyleData();
		styleData.setTextSize(radioBtn.getTextSize());
		styleData.setTextColor(radioBtn.getTextColors().getDefaultColor());
		styleData.setEllipsize(radioBtn.getEllipsize());
		styleData.setGravity(radioBtn.getGravity());
		boolean isSingleLine = (radioBtn.getTransformationMethod() instanceof SingleLineTransformationMethod);
		styleData.setSingleLine(isSingleLine);
		if (radioBtn.getTypeface() != null) {
			styleData.setTypeFace(radioBtn.getTypeface().getStyle());
		}
		data.styleData = styleData;

		Rect vR = getPosition(radioBtn);
		data.position = vR;

		return data;
	}

	/** Returns screen data for check boxes */
	private ScreenData getCheckBoxScreenData(CheckBox checkBox) {

		ScreenData data = new ScreenData();

		String htmlString = getHtmlString(checkBox.getText());
		StringResource res = TorvilixAspect.getStringResource(htmlString);
		res.displayText = htmlString;
		data.stringResource = res;

		StyleData styleData = new StyleData();

		styleData.setTextSize(checkBox.getTextSize());

		styleData.setTextColor(checkBox.getTextColors().getDefaultColor());
		styleData.setEllipsize(checkBox.getEllipsize());
		styleData.setGravity(checkBox.getGravity());
		boolean isSingleLine = (checkBox.getTransformationMethod() instanceof SingleLineTransformationMethod);
		styleData.setSingleLine(isSingleLine);
		if (checkBox.getTypeface() != null) {
			styleData.setTypeFace(checkBox.getTypeface().getStyle());
		}
		data.styleData = styleData;

		Rect vR = getPosition(checkBox);
		data.position = vR;

		return data;
	}

	/** Get position of view on screen */
	private Rect getPosition(TextView v) {

		// Starts from the globally visible rectangle, moves it so its top-left matches the view's
		// screen location, then shrinks it by the padding. The visible part's width and height are
		// kept, not the full view's.
		Rect vR = new Rect();
		v.getGlobalVisibleRect(vR);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Example: visible rect (10,120,110,170) with screen location (10,100) gives xdiff 0 and
		// ydiff -20, so the rect becomes (10,100,110,150).
		int xdiff = location[0] - vR.left;
		vR.left += xdiff;
		vR.right += xdiff;
		int ydiff = location[1] - vR.top;
		vR.top += ydiff;
		vR.bottom += ydiff;
		// Compound padding includes the space taken by compound drawables on each side, so the
		// result covers only the text area.
		int paddingLeft = v.getCompoundPaddingLeft();
		int paddingRight = v.getCompoundPaddingRight();
		int paddingTop = v.getCompoundPaddingTop();
		int paddingBottom = v.getCompoundPaddingBottom();
		vR.left += paddingLeft;
		vR.right -= paddingRight;
		vR.top += paddingTop;
		vR.bottom -= paddingBottom;
		return vR;
	}

	/** Get position of view on screen */
	private Rect getPosition(View v) {

		Rect vR = new Rect();
		v.getGlobalVisibleRect(vR);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int xdiff = location[0] - vR.left;
		vR.left += xdiff;
		vR.right += xdiff;
		int ydiff = location[1] - vR.top;
		vR.top += ydiff;
		vR.bottom += ydiff;

		// Plain padding is used because a general View has no compound drawables.
		int paddingLeft = v.getPaddingLeft();
		int paddingRight = v.getPaddingRight();
		int paddingTop = v.getPaddingTop();
		int paddingBottom = v.getPaddingBottom();
		vR.left += paddingLeft;
		vR.right -= paddingRight;
		vR.top += paddingTop;
		vR.bottom -= paddingBottom;
		return vR;
	}

	public String getHtmlString(CharSequence text) {

		SpannableString spannableString = new SpannableString(text);
		// Html.toHtml wraps the text in a paragraph element and turns spans into inline tags.
		String htmlText = Html.toHtml(spannableString);

		htmlText = htmlText.trim();

		// strip the enclosing paragraph tag added by Html.toHtml
		if (htmlText.startsWith("<p")) {

			if (htmlText.endsWith("</p>")) {

				// Cuts from after the first '>' up to the closing tag, e.g. "<p
				// dir=\"ltr\">Hello</p>" becomes "Hello". With several paragraphs, only the first
				// opening and last closing tags are removed and the inner ones stay.
				htmlText = htmlText.substring(htmlText.indexOf(">") + 1, htmlText.length() - 4);

			}

		}

		return htmlText;
	}

}
