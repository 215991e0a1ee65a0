package com.torvilix.plugin.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.torvilix.plugin.aspect.TorvilixAspect;

import java.util.ArrayList;

// Translatable in-app dialog that animates from its origin view to the screen center and back.

@TorvilixAspect.DontTouchThis
@TargetApi(14)
public class InAppDialogActivity extends TranslatableActivity implements Animator.AnimatorListener,
                                                                         View.OnTouchListener,
                                                                         ViewTreeObserver.OnGlobalLayoutListener  {


	public static final String RELAYOUT_BROADCAST_ACTION = "com.appround.InappDialog.RELAYOUT";
	public static final String FINISHED_BROADCAST_ACTION = "com.appround.InappDialog.FINISHED";
	
	private BroadcastReceiver relayoutReceiver;
	private AnimatorSet
		exitAnim = null,
		enterAnim = null,
		resizeAnim = null;

	// Contents to animate in case of resize: the container frame.
	private View container = null;

	/**
	 * -1 means "not set" for the geometry. For fingerX and fingerY it means no press outside the
	 * dialog is being tracked.
	 */
	private float
		screenW = -1, screenH = -1,
		originX = -1, originY = -1,
		originW = -1, originH = -1,
		fingerX = -1, fingerY = -1;
	
	/**
	 * Stays null until the first createAnims() call.
	 */
	private Rect dlgRect = null;
	
	private final int
		exitDuration = 200,
		enterDuration = 300,
		maxTouchMovementPx = 25;
	// "final" fields above are "compile-time constants".	
	
	
	/*
	 * Activity result; child classes can set this through setDialogResult(), e.g. from their
	 * own button click handlers.
	 */
	private Bundle activityResult = null;

	/**
	 * Both are empty here, so arguments are only formatted in an override.
	 */
	public void log(String txt, Object... args) { };
	public void logw(String txt, Object... args) { };

	/*
	 * For animation and dimensions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// The launch extras replace the saved state for every geometry read below. The saved state
		// is not used after super.onCreate().
		savedInstanceState = getIntent().getExtras(); // override

		// Both the launch extras and a container set through setContainerView() are required.
		// Without either, no receiver, touch listener or animation is set up, so finish() ends the
		// activity at once.
		if (savedInstanceState == null || container == null) {
			logw("No screen info passed through to InAppDialogActivity; animation disabled.");
			return;
		}
		
        screenW = savedInstanceState.getInt("screenW", -1);
        screenH = savedInstanceState.getInt("screenH", -1);
        originX = savedInstanceState.getInt("originX", -1);
        originY = savedInstanceState.getInt("originY", -1);
        originW = savedInstanceState.getInt("originW", -1);
        originH = savedInstanceState.getInt("originH", -1);
        
        // Each missing key reads as -1, so any absent value stops setup here.
        if (screenW == -1 ||
        	screenH == -1 ||
        	originX == -1 ||
        	originY == -1 ||
        	originW == -1 ||
        	originH == -1) {

			logw("Invalid parameters passed through to InAppDialogActivity; disabling animation.");
			return;
		}
		
		log("screen is %.0fx%.0f, origin is (%.0f,%.0f)(%.0fx%.0f)",
			screenW, screenH, originX, originY, originW, originH);

		// Make the window fill the screen.
		getWindow().setLayout(-1, -1);

		// Now make sure the size of the dialog is considerably smaller than the screen...
		setDialogSize();
		
		// dialog geometry may need adjustment if parent moves/resizes; use these updated params at exit time.
		relayoutReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Intent info: screen size, parent new origin and size.
				Bundle newpos = intent.getExtras();
				if (newpos == null)
					return;

				// Missing keys read as -1, which differs from the stored values and so triggers a
				// relayout with them.
				final int[]
					screen = {	newpos.getInt("screenW", -1), newpos.getInt("screenH", -1) },
					origin = {	newpos.getInt("originX", -1), newpos.getInt("originY", -1),
								newpos.getInt("originW", -1), newpos.getInt("originH", -1)	};

				// Only relayout when something has changed.
				if (screenW != screen[0] || screenH != screen[1] ||
					originX != origin[0] ||	originY != origin[1] ||
					originW != origin[2] || originH != origin[3]) {

					screenW = screen[0];
			        screenH = screen[1];
			        originX = origin[0];
			        originY = origin[1];
			        originW = origin[2];
			        originH = origin[3];

					parentRelayout();
				}
			}
		};

		// Only registered when setup passes the checks above. It is unregistered in onDestroy().
		registerReceiver(relayoutReceiver, new IntentFilter(RELAYOUT_BROADCAST_ACTION));

		// Scale around the top left corner.
		container.setPivotX(0);
		container.setPivotY(0);

		View root = getRoot();
		root.setOnTouchListener(this);
		// Removing first keeps the listener from being added twice.
		root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		root.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	protected final void setContainerView(View cnt) {
		container = cnt;
	}

	protected final void setContainerView(int viewId) {
		setContainerView(findViewById(viewId));
	}

	protected final void setDialogResult(Bundle result) {
		activityResult = result;
	}

	/**
	 * Closing goes through the exit animation. realFinish() is what calls the framework finish().
	 */
	@Override
	public void finish() {
		hide();
	}

	public void hide() {

		// Further calls do nothing while the exit set runs. Touch handling is detached first so an
		// outside tap cannot restart it.
		if (exitAnim != null) {

			if (!exitAnim.isStarted()) {
				getRoot().setOnTouchListener(null);
				exitAnim.start(); // callback is onAnimationEnd()
			}
		}
		else
			realFinish();
	}

	/**
	 * Broadcasts the result, if any, and then ends the activity. A broadcast failure is only
	 * printed, so the activity still finishes.
	 */
	protected final void realFinish() {
		Intent intnt = new Intent(FINISHED_BROADCAST_ACTION);

		if (activityResult != null)
			intnt.putExtras(activityResult);

		try {
			sendBroadcast(intnt);
		} catch(Exception e) {
			e.printStackTrace();
		}

		super.finish();
	}

	public void btnClick(View b) { };
	
    @Override
    public void onDestroy() {
    	
    	// Null when onCreate() returned early, so nothing is unregistered that was never
    	// registered.
    	if (relayoutReceiver != null)
    		unregisterReceiver(relayoutReceiver);

    	relayoutReceiver = null;
    	container = null;
    	resizeAnim = null;
    	enterAnim = null;
    	exitAnim = null;
    	
        super.onDestroy();
    }

	@Override
	public void onGlobalLayout() {
		// On the first layout pass the container has its size, so both sets are built and the
		// enter animation plays once. Later passes play only a pending resize set, and clearing it
		// keeps it from playing again.
		if (enterAnim == null || exitAnim == null) {
			log("onGlobalLayout(): first");
			
			createAnims(container);
			enterAnim.start();
		}
		else if (resizeAnim != null) {
			log("onGlobalLayout(): resize");
			resizeAnim.start();
			resizeAnim = null;
		}
	}
	
	/**
	 * Runs from the relayout broadcast after the stored geometry has been updated.
	 */
	private void parentRelayout() {
		
		// Resize container first....
		int[] newSize = setDialogSize();
		
		// ...then generate new exit animation.
		createAnims(container, newSize[0], newSize[1], true);

		// Only animate the position.
		ArrayList<Animator> anims = new ArrayList<Animator>();

		// Both keyframes are the new rect corner, so the container is placed there rather than
		// slid.
		anims.add(ObjectAnimator.ofFloat(container, "X", new float[] { dlgRect.left, dlgRect.left }));
		anims.add(ObjectAnimator.ofFloat(container, "Y", new float[] { dlgRect.top, dlgRect.top }));

		resizeAnim = new AnimatorSet();
		resizeAnim.playTogether(anims);
		resizeAnim.setDuration(enterDuration);
		// Started from onGlobalLayout() once the new size from setDialogSize() has been laid out.
		resizeAnim.setStartDelay(16);
		
		log("parentRelayout(): new origin is (%d,%d)(%dx%d); screen is %dx%d",
			(int)originX, (int)originY, (int)originW, (int)originH, (int)screenW, (int)screenH);
	}
	
	private int[] setDialogSize() {
		
		// The width is 87% of the screen, at least 250 px, and capped at 99.7% of the screen. For
		// example, 1080 gives 939, and 200 gives 199 because the cap wins over 250.
		int dlgWidth = (int)Math.min(
						Math.max(
								screenW*.87f, 250),
						screenW*.997f);
		
		container.setLayoutParams(new FrameLayout.LayoutParams(dlgWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
		container.setPadding(0, 0, 0, 0);
		
		// getHeight() still reports the height from the last layout pass, not the one just
		// requested.
		return new int[] { dlgWidth, container.getHeight() };
	}

	// w & h <= 0: use the container's current size; creates both enter and exit animations.
	private void createAnims(View cnt) {
		createAnims(cnt, 0, 0, false);
	}
	
	private void createAnims(View cnt, float dlgW, float dlgH, boolean exitAnimOnly) {
		
		final int[] cntScreenXY = new int[2];

		float
			startX = originX,
			startY = originY,
			startScaleX, startScaleY,
			endX, endY;

		// A zero or negative size falls back to the container's current size. The scale divisions
		// below need it to be nonzero.
		if (dlgW <= 0 || dlgH <= 0) {
			dlgW = cnt.getWidth(); dlgH = cnt.getHeight();
		}

		// This is the scale at which the dialog matches the origin view. For example, an origin
		// 200 wide over a dialog 800 wide starts at 0.25.
		startScaleX = originW / dlgW;
		startScaleY = originH / dlgH;
		
		// Yoffset for "windowContent"
		getWindow().getDecorView().getLocationOnScreen(cntScreenXY);
		// Only Y is offset. startX is used as passed in.
		startY += cntScreenXY[1];
		
		// Center on screen.
		endX = screenW/2 - dlgW/2;
		endY = screenH/2 - dlgH/2;
		
		// For example, a 1080x1920 screen with a 939x600 dialog ends at (70.5, 660), and the rect
		// truncates to (70,660)-(1009,1260).
		dlgRect = new Rect((int)endX, (int)endY, (int)(endX + dlgW), (int)(endY + dlgH));

		log("createAnims() dialog size is %.0fx%.0f [container Yoffset %d]", dlgW, dlgH, cntScreenXY[1]);
		
		ArrayList<Animator> anims = new ArrayList<Animator>();
		
		// On relayout the existing enter set is kept and only the exit set is rebuilt.
		if (!exitAnimOnly) { // enter-only

			// Enter: from the origin to the screen center.
			anims.add(ObjectAnimator.ofFloat(cnt, "X", new float[] { startX, endX } ));
			anims.add(ObjectAnimator.ofFloat(cnt, "Y", new float[] { startY, endY } ));
			anims.add(ObjectAnimator.ofFloat(cnt, "scaleX", new float[] { startScaleX, 1 } ));
			anims.add(ObjectAnimator.ofFloat(cnt, "scaleY", new float[] { startScaleY, 1 } ));
			anims.add(ObjectAnimator.ofFloat(cnt, "alpha", new float[] { .5f, 1 } ));

			enterAnim = new AnimatorSet();
			enterAnim.setDuration(enterDuration);
			enterAnim.playTogether(anims);
		}

		// Exit: the enter animation reversed.
		anims.clear();

		anims.add(ObjectAnimator.ofFloat(cnt, "X", new float[] { endX, startX } ));
		anims.add(ObjectAnimator.ofFloat(cnt, "Y", new float[] { endY, startY } ));
		anims.add(ObjectAnimator.ofFloat(cnt, "scaleX", new float[] { 1, startScaleX } ));
		anims.add(ObjectAnimator.ofFloat(cnt, "scaleY", new float[] { 1, startScaleY } ));
		anims.add(ObjectAnimator.ofFloat(cnt, "alpha", new float[] { 1, .5f } ));

		if (exitAnim != null) // exitAnim changed - no more callback after the current (resize) one
			exitAnim.removeAllListeners();

		exitAnim = new AnimatorSet();
		exitAnim.setDuration(exitDuration);
		exitAnim.playTogether(anims);
		// Once animations exist, this listener is the only path from hide() to realFinish().
		exitAnim.addListener(this);
	}
	
	// Animator listener: when done closing, send notification to parent and destroy dialog.
	@Override
	public void onAnimationEnd(Animator animator) {
		// A replaced exit set has had its listeners removed, and the enter and resize sets never
		// get this listener, so only the current exit set ends the activity.
		if (animator.equals(exitAnim))
			realFinish();
	}

	@Override
	public void onAnimationCancel(Animator animation) { };

	@Override
	public void onAnimationRepeat(Animator animation) { };

	@Override
	public void onAnimationStart(Animator animation) { };

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Check press location upon press down, and gesture on release, then emit cancel.
		
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A press inside the dialog leaves fingerX at -1, so its release never dismisses.
			if (!dlgRect.contains((int)event.getX(), (int)event.getY())) {
				fingerX = event.getX();
				fingerY = event.getY();
			}
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Movement is |dx|+|dy|. For example, 20 px right and 10 px down gives 30, which is
			// over 25, so the tap is dropped and the event is not consumed.
			if (Math.abs(fingerX - event.getX()) + Math.abs(fingerY - event.getY()) > maxTouchMovementPx) {
				fingerX = fingerY = -1;
				return false;
			}
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if (fingerX != -1) {
				fingerY = fingerX = -1;

				// Released outside the dialog.
				if (!dlgRect.contains((int)event.getX(), (int)event.getY()))
					finish();
			}
		}

		return true; // consume always
	}

	@SuppressWarnings("deprecation")
	private View getRoot() {
		return findViewById(android.R.id.content); // same as Dialog.findViewById(Window.ID_ANDROID_CONTENT)
	}
}
