package com.torvilix.plugin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.model.Translation;
import com.torvilix.plugin.nativer_launcher.NativerLauncher;
import com.torvilix.plugin.service.CommandHandler;
import com.torvilix.plugin.service.CommandListener;
import com.torvilix.plugin.service.IPluginCommands;

import java.util.ArrayList;

/**
 * A container for logic which, when attached to a parent activity, starts a secondary
 * activity from the exact location of a view in the parent activity, and keeps that
 * activity informed about layout changes.
 */
public class InAppDialog implements ViewTreeObserver.OnGlobalLayoutListener {

	
	protected static final String TAG = "InAppDialog";
	
	/**
	 * View.setTag() key marking the view the dialog was opened from; it is later
	 * replaced by the received translation.
	 */
	protected static final int INAPP_TARGET_VIEW_TAG = 76451245; // use a "unique" number
	
	private static final String RELAYOUT_BROADCAST_ACTION =
			"com.appround.InappDialog.RELAYOUT";

	private static final String FINISHED_BROADCAST_ACTION =
			"com.appround.InappDialog.FINISHED";
	
	/** The activity owning the overlay dialog activity */
	private Activity parentAct;
	private View originView;
	private int screenW, screenH; // parent layout params
	private BroadcastReceiver closed_receiver;
	private InAppDialogListener callback;
	
	private int originX, originY, originW, originH; // target view params

	private boolean dialogOpen = false;
	
	public InAppDialog (Activity parentActivity) {
		if (parentActivity != null) {
			parentAct = parentActivity;
			dialogOpen = false;
		} else {
			throw new IllegalArgumentException("InAppDialog: parent Activity must be specified.");
		}
	}
	
	/**
	 * Immediately bring up an activity in dialog style from a view.
	 * @param originView The view hit to open the activity.
	 * @param intent The intent of activity to show
	 * @throws IllegalArgumentException if a parameter is null or there is no root view
	 */
	public void enterFromView (final View originView, Intent intent)
			throws IllegalArgumentException {
		View rootView = getRootView();
		if (originView != null && intent != null && rootView != null) {
		
			ViewTreeObserver vto = rootView.getViewTreeObserver();
			
			// Removing first means a repeated enterFromView leaves exactly one registration, not
			// two.
			vto.removeGlobalOnLayoutListener(this); // If exists
			vto.addOnGlobalLayoutListener(this);
			
			// Read at call time. Before the first layout pass these sizes are 0, and
			// onGlobalLayout then reports the real values.
			screenW = rootView.getWidth();
			intent.putExtra("screenW", screenW);
			screenH = rootView.getHeight();
			intent.putExtra("screenH", screenH);
			
			// Get the coordinates of our source view
			Rect originBox = getViewRegion(rootView, originView);
			originX = originBox.left;
			intent.putExtra("originX", originX);
			
			originY = originBox.top;
			intent.putExtra("originY", originY);
			
			// The "W" and "H" extras carry width and height, not right and bottom edges. For
			// example, a 300x48 view at screen (20, 200) under a root at y=80 yields (20, 120,
			// 300, 48).
			originW = originBox.right;
			intent.putExtra("originW", originW);
			
			originH = originBox.bottom;
			intent.putExtra("originH", originH);
			
			/* Specify the originating view as "active" */
			originView.setTag(INAPP_TARGET_VIEW_TAG, 1);
			this.originView = originView;
			
			// Our activity may need to do/send stuff back, add listener; as with the layout
			// listener, a repeated enterFromView first drops the receiver of the earlier dialog.
			if (closed_receiver != null) {
				parentAct.unregisterReceiver(closed_receiver);
			}
			closed_receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The receiver unregisters itself, so it fires at most once per opened dialog.
					parentAct.unregisterReceiver(closed_receiver);
					closed_receiver = null;
					dialogOpen = false;
					if (callback != null) {
						callback.onDialogClosed(originView, intent.getExtras());
					}
					Log.w(TAG,"In-app dialog activity ended");
				}
			};
			
			parentAct.registerReceiver(closed_receiver, 
					new IntentFilter(FINISHED_BROADCAST_ACTION)
					);
			
			// Command code 2: AddTranslation
			CommandHandler.addCommandListener(new CommandListener (IPluginCommands.FUNC_ADDTRANSLATION) {
				
				@Override
				public void onCommandReceived(int cmdCode, Message message) {
					Bundle data = message.getData();
					// Without the activity's class loader, the bundle cannot unmarshal the custom
					// Translation parcelable.
					data.setClassLoader(parentAct.getClassLoader());
					Translation trans = data.getParcelable(Constants.ADD_TRANSLATION_BUNDLE_KEY_TRANSLATION);
					if (trans != null) {
						Log.i(TAG, "AddTranslation command received: " + trans);
						ArrayList<View> views = new ArrayList<View>();
						// The whole decor view is searched, not just the content root. Only
						// TextView leaves are collected.
						View rootView = parentAct.getWindow().getDecorView();
						if (rootView instanceof ViewGroup) {
							getViewTree((ViewGroup)rootView, TextView.class, views);
						}
						
						boolean didTranslate = false;
						for (View view : views) {
							if (view.getTag(INAPP_TARGET_VIEW_TAG) instanceof Integer) {
								// Only a view still holding Integer 1 matches. Replacing the tag
								// with the Translation means each marked view is filled once.
								if (view.getTag(INAPP_TARGET_VIEW_TAG).equals(1)) {
									view.setTag(INAPP_TARGET_VIEW_TAG, trans);
									didTranslate = true;
									// If several views carry the marker, only the first in tree
									// order receives the translation.
									break;
								}
							}
						}
						if (!didTranslate)
							Log.w(TAG, "AddTranslation: target view not found!");
					} else {
						Log.e(TAG, "AddTranslation command received with no translation!");
					}
				}
			});
			
			// overridePendingTransition must directly follow startActivity, or the default
			// animation plays.
			parentAct.startActivity(intent);
			// Open without a transition animation
			parentAct.overridePendingTransition(0, 0);
			// Cleared again only when the FINISHED broadcast arrives.
			dialogOpen = true;
			if (callback != null) {
				callback.onDialogOpened(originView);
			}
		} else {
			throw new IllegalArgumentException("Invalid parameters to InAppDialog");
		}
	}
	
	/**
	 * Immediately bring up an activity in dialog style from a view.
	 * @param parent The parent activity that launches the dialog activity.
	 * @param originView The view hit to open the activity.
	 * @param intent The intent of activity to show
	 * @throws IllegalArgumentException if an invalid argument is passed
	 */
	public static InAppDialog startFromView (final Activity parent,
			Intent intent, final View originView)
			throws IllegalArgumentException {
		InAppDialog dlg = new InAppDialog(parent);
		dlg.enterFromView(originView, intent);
		return dlg;
	}
	
	public void setDialogListener(InAppDialogListener dialogListener) {
		this.callback = dialogListener;
	}
	
	public boolean isDialogOpen() {
		return dialogOpen;
	}
	
	/**
	 * Callback from ViewTree - new layout, recalculate our positions
	 */
	@Override
	public void onGlobalLayout() {
		// Runs on every layout pass while registered, so it must stay cheap and send only on an
		// actual change.
		View changedView = getRootView();
		int newW = changedView.getWidth();
		int newH = changedView.getHeight();
		Rect originBox = getViewRegion(changedView, originView);
		
		// Any change needing an update? Important we use != instead of > or < , because if
		// originBox or screenW/H increase or decrease by any amount this is a change!
		if (screenW != newW || screenH != newH
				|| originX != originBox.left
				|| originY != originBox.top
				|| originW != originBox.right
				|| originH != originBox.bottom) {
			Intent relayoutIntent = new Intent(RELAYOUT_BROADCAST_ACTION);
			// Restricting the broadcast to one package keeps other apps from receiving the dialog
			// geometry.
			relayoutIntent.setPackage(NativerLauncher.NATIVER_PACKAGE_NAME);
			
			// The assignments inside putExtra update the stored values, so the next pass compares
			// against what was last sent.
			relayoutIntent.putExtra("screenW", screenW = changedView.getWidth());
			relayoutIntent.putExtra("screenH", screenH = changedView.getHeight());
			// Get the coordinates of our source view
			relayoutIntent.putExtra("originX", originX = originBox.left);
			relayoutIntent.putExtra("originY", originY = originBox.top);
			relayoutIntent.putExtra("originW", originW = originBox.right);
			relayoutIntent.putExtra("originH", originH = originBox.bottom);
			parentAct.sendBroadcast(relayoutIntent);
		}
	}
	
	/**
	 * Get the position of a view relative to another root view.
	 * <p>
	 * Return a "region" of a view on the screen relative to another view, such as its parent
	 * root view. The right and bottom fields hold the width and height of the view.
	 * @param parentView The parent root view to calculate relative to.
	 * @param inputView The target to get its screen rectangle region.
	 * @return The rectangle area of the inputView.
	 */
	private static Rect getViewRegion (View parentView, View inputView) {
		int[] coord = {0,0};
		int[] childcoord = {0,0};
		inputView.getLocationOnScreen(childcoord);
		parentView.getLocationOnScreen(coord);
		// Only y is made relative to the parent view; x stays in screen coordinates.
		childcoord[1] -= coord[1]; // subtract part of the screen above our window
		// Rect is built as (left, top, width, height), so right and bottom hold the view's size.
		return new Rect(childcoord[0], childcoord[1], inputView.getWidth(), inputView.getHeight());
	}
	
	public void log (String message, Object... args) {
		Log.i(this.getClass().getSimpleName(), String.format(message, args));
	}
	
	public void logw (String message, Object... args) {
		Log.w(this.getClass().getSimpleName(), String.format(message, args));
	}
	
	private View getRootView() {
		return parentAct.findViewById(android.R.id.content);
	}

	/**
	 * Get all child views in the tree of specified root view.
	 * @param rootView The view we wish to enumerate.
	 * @return A list of all descendants of rootView that are not view groups.
	 */
	public static ArrayList<View> getViewTree (ViewGroup rootView)
	{
		// A null type collects every non-group descendant.
		return getViewTree(rootView, null, new ArrayList<View>());
	}
	
	public static ArrayList<View> getViewTree (ViewGroup rootView, Class<? extends View> compareType) {
		return getViewTree(rootView, compareType, new ArrayList<View>());
	}
	
	/**
	 * Enumerate all child views in a hierarchy, and return them.
	 * @param rootView The view to search.
	 * @param compareType If not null, enumerates and returns only views of this type.
	 * @param viewArray The list the found views are added to.
	 * @return The same list you specified as viewArray, possibly with new added elements.
	 */
	private static ArrayList<View> getViewTree (
		ViewGroup rootView, Class<? extends View> compareType, ArrayList<View> viewArray
	) {
        final int cc = rootView.getChildCount();
        for (int i = 0; i < cc; i++) {
            final View view = rootView.getChildAt(i);

            // ViewGroups are recursed into but never added, even when they match compareType.
            // Recursion depth follows the nesting depth of the hierarchy.
            if (view instanceof ViewGroup) {
            	getViewTree((ViewGroup) view, compareType, viewArray);
            } else {
            	if (compareType == null || compareType.isInstance(view)) {
            		viewArray.add(view);
            	}
            }
        }

        // Results are appended in depth-first child order to the list the caller passed in.
        return viewArray;
	}

}
