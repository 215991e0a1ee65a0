/*
 * Binds to a service in the package named by NativerLauncher.NATIVER_PACKAGE_NAME and reads its
 * base URL. The constructor only starts binding. The AIDL proxy arrives later in the connection
 * callback, which sets serviceBound and notifies the listener, so getBaseURL must wait until then.
 * close unbinds and clears the flag.
 */
package com.torvilix.plugin.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.torvilix.plugin.model.Constants;
import com.torvilix.plugin.model.aidl.ServerManagerServiceInterface;
import com.torvilix.plugin.nativer_launcher.NativerLauncher;

public class ServerManagerServiceClient {
	
	private ServerManagerServiceInterface service;
	private boolean serviceBound;
	private Context context;
	private OnServiceConnectedListener listener;
	
	public static interface OnServiceConnectedListener {
		void onServiceConnected(ServerManagerServiceClient client);
	}
	
	/**
	 * Throws when bindService reports that binding cannot start; returning normally does not mean
	 * the service is connected yet.
	 */
	public ServerManagerServiceClient(Context context, OnServiceConnectedListener listener) throws Exception {
		this.context = context;
		this.listener = listener;

		Intent intent = new Intent();
		intent.setClassName(NativerLauncher.NATIVER_PACKAGE_NAME, Constants.SERVER_MANAGER_SERVICE_CLASS);

		boolean bindInitSuccessful = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

		if (bindInitSuccessful) Log.d("ServerManagerServiceClient", "Successfully initiated binding of ServerManagerService");
		else throw new Exception("Failed to initiate binding of ServerManagerService.");
	}

	
	/**
	 * Throws a RuntimeException when not bound, and returns null when the remote call raises
	 * RemoteException.
	 */
	public String getBaseURL() {
		if (serviceBound) {
			try {
				String serverUrl = service.getBaseURL();
				Log.d("ServerManagerServiceClient", "Server URL loaded from Nativer: " + serverUrl);
				return serverUrl;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			throw new RuntimeException("The ServerManagerService is not bound.");
		}
		
		return null;
	}
	
	public boolean isServiceBound() {
		return serviceBound;
	}
	
	/**
	 * Passes the same connection object given to bindService, which unbindService needs to match
	 * the binding.
	 */
	public void close() {
		context.unbindService(connection);
		serviceBound = false;
	}
	
	/**
	 * Instance field initializers run before the constructor body, so this object already exists
	 * when the constructor hands it to bindService.
	 */
	ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			Log.d("ServerManagerServiceClient", "onServiceConnected called");
			service = ServerManagerServiceInterface.Stub.asInterface(binder);
			serviceBound = true;
			if (listener != null) {
				listener.onServiceConnected(ServerManagerServiceClient.this);
			}
		}

		// Clears the proxy so getBaseURL throws rather than calling a dead binder until
		// onServiceConnected runs again.
		public void onServiceDisconnected(ComponentName className) {
			Log.d("ServerManagerServiceClient", "onServiceDisconnected called");
			service = null;
			serviceBound = false;
		}
	};

	
}
