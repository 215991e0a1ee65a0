/*
 * A bound service that hands out a Messenger on bind. Each incoming Message is run through
 * CommandHandler.doCommand on the handler's thread. The Parcelable result, together with the
 * plugin API level, is put in a Bundle and sent back to msg.replyTo under the same what code.
 */
package com.torvilix.plugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import com.torvilix.plugin.model.Constants;

/** Bound service that executes plugin commands received as messages */
public class PluginInterfaceService extends Service {

	private static final String TAG = "TransPluginService";
	
    /**
     * Handler to process messages from clients.
     * Messages are processed one at a time, sequentially.
     */
    class MessageHandler extends Handler {
    	
    	/**
    	 * The Handler is built without a Looper, so it runs on the thread that constructs the
    	 * service, which for an Android service is the main thread.
    	 */
    	public void handleMessage(Message msg) {
    		
    		Log.d(TAG, "Executing command:" + msg);
    		
    		Parcelable result = CommandHandler.doCommand(PluginInterfaceService.this, msg);
    		
    		Log.d(TAG, "Result:" + result);

    		// Send result as reply

    		Bundle bundle = new Bundle();
    		bundle.putParcelable(Constants.RESULT_BUNDLE_KEY, result);
    		bundle.putInt(Constants.RESULT_BUNDLE_KEY_API_LEVEL, Constants.PLUGIN_API_LEVEL);
    		
    		// A message without replyTo is still executed, but no reply is sent.
    		if (msg.replyTo != null) {
    			
    			// The reply reuses msg.what so the client can match it to the command it sent.
    			Message reply = Message.obtain(null, msg.what);
    			reply.setData(bundle);
    			
    			try {
    				Log.d(TAG, "Send reply:" + reply);
    				msg.replyTo.send(reply);
    			} catch (RemoteException e) {
    				// A RemoteException means the client's messenger is gone; the command's
    				// effects stay and only the reply is lost.
    				e.printStackTrace();
    			}
    		}
    		
    		return;
    	}
    		
    }
    
    /**
     * Target we publish for clients to send messages to MessageHandler.
     */
    final Messenger mMessenger = new Messenger(new MessageHandler());
    
    @Override
    public IBinder onBind(Intent intent) {
    	Log.d(TAG, "onBind:" + intent);
        return mMessenger.getBinder();
    }
    
    public PluginInterfaceService() {
    	
    	Log.d(TAG, "TransPluginService.created()");
    	
    	return;
    }
    
}
