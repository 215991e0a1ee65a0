/*
 * Shows a full-screen translucent dialog with a message that either closes itself after a timeout
 * or waits for the user. With a nonzero timeout, onCreate starts a background thread that sleeps
 * and then posts to a Handler bound to the thread that ran onCreate. That Handler dismisses only
 * while visible is still true, and onDetachedFromWindow clears the flag, so a dialog already
 * closed by a tap is not dismissed a second time. With a zero timeout an OK button is shown
 * instead.
 */
package com.torvilix.plugin.samsung;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilix.plugin.R;

public class CustomToast extends Dialog
{    
	String alertText;
	long timeout;
	boolean visible;
	Handler handler;

	public CustomToast (Context context, String alertText, long timeout)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.alertText = alertText;
		this.timeout = timeout;
	}
        
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		visible = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.itw_alert_popup);
		
		TextView tv_text = (TextView)findViewById(R.id.tv_alert_text);
		visible = true;	    	
	    		
		// A null or empty text leaves whatever text the layout defines in the view.
		if(alertText != null && !alertText.equals(""))
		{
			tv_text.setText(alertText);
		}
		
		// timeout goes straight to Thread.sleep, so it is in milliseconds; for example 3000 closes
		// the dialog about three seconds after it is created.
		if (timeout != 0) {
			// close after timeout
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (visible) {
						dismiss();
					}
				}
			};
			Runnable thread = new Runnable() {
				public void run() { 
					// An interrupted sleep is only printed and the message is still sent, so an
					// interrupt closes the dialog early rather than keeping it open.
					try {
						Thread.sleep(timeout); 
					} catch(InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendMessage(new Message()); 
				}
			};  
			new Thread(thread).start();
		} else {
			//show "ok" button
			Button btn_ok = (Button)findViewById(R.id.btn_itw_alert_popup_ok);
			btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});				
		}
		
		// Together with the root layout's click listener, any tap inside or outside the dialog
		// closes it, even while a timer is pending.
		setCanceledOnTouchOutside(true);       
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll_itw_alert_popup_root);
		if(ll != null)
		{
			ll.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});						
		}
	}
}
