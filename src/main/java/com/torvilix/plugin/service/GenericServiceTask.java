/*
 * Base for background tasks that produce a JSONObject. Subclasses supply doInBackground, and
 * onPostExecute, which AsyncTask runs on the UI thread, passes whatever that returned to the
 * handler given to the constructor. The context is also kept as parent when it is an Activity.
 */
package com.torvilix.plugin.service;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

public abstract class GenericServiceTask<T> extends AsyncTask<Object, Long, JSONObject> {
	private IServiceTaskCompleted<JSONObject> handler;
	private Context context; 
	private Activity parent;
	    
	public GenericServiceTask(Context context, IServiceTaskCompleted<JSONObject> handler) {
	    this.handler = handler;
	    this.context = context;
	    if (context instanceof Activity)
	    	this.parent = (Activity) this.context;
	}

	@Override
	protected void onPreExecute() {
	    //do nothing
	}

	@Override
	protected abstract JSONObject doInBackground(Object ... objects);
	
	@Override
	protected void onProgressUpdate(Long ... values) {
	    super.onProgressUpdate(values);
	}
	      
	@Override
	protected void onPostExecute(JSONObject result) {
		handler.onCompleted(result);
	}	 
}
