/*
 * Opens a settings dialog that shows a web page with a JavaScript bridge, logging in first on the
 * first opening. All state is static and shared. context must be set before openSettingsDialog is
 * called. firstTime decides whether a login request runs, while opened, dialog and dialogContext
 * decide whether a new dialog must be built. callService performs an HTTP GET in a
 * GenericServiceTask and parses the response body into the task's JSONObject result.
 */
package com.torvilix.plugin.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.torvilix.plugin.R;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.service.GenericServiceTask;
import com.torvilix.plugin.service.IServiceTaskCompleted;
import com.torvilix.plugin.service.JSInterface;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class TorvilixUtils {
	public static boolean firstTime = true;
	public static boolean opened = false;
	public static Context context;
	public static Context dialogContext;
	public static Dialog dialog;

	/**
	 * The first call opens the dialog only after a session id has been saved; later calls open it
	 * at once.
	 */
	public static void openSettingsDialog() {
		SharedPreferences sp = context.getSharedPreferences(Config.CONFIGURATION_NAME, Context.MODE_PRIVATE);

		if (firstTime) {
			// Cleared before the asynchronous request starts, so calls made while the request is
			// pending go straight to openDialog instead of logging in again.
			firstTime = false;
	
			String url = Config.get(context).baseURL
					+ context.getString(R.string.torvilix_login_service_url, "0", UUID.randomUUID(), "plugin");
			
			callService(context, url, new IServiceTaskCompleted<JSONObject>() {

				@Override
				public void onCompleted(JSONObject json) {
					try {
						JSONObject jsonObj = json.getJSONObject("trUser");
						String sessid = jsonObj.getString("sessid");
						// The session id is committed before the dialog loads its page.
						SharedPreferences.Editor edt = sp.edit();
						edt.putString("sessid", sessid);
						edt.commit();
						openDialog();
					} catch (Exception e) {
						// no answer or no session in it: the next opening logs in again
						firstTime = true;
						Log.e("TorvilixPlugin", "Login failed, the settings dialog stays closed", e);
					}
				}
			});
		} else {
			openDialog();
		}
	}

	private static void openDialog() {
		// A new dialog is built when none is showing, or when context differs from the one the
		// last dialog was built with, so a dialog tied to an old context is replaced; otherwise
		// the call does nothing.
		if (!opened || dialog == null || !dialog.isShowing() || dialogContext != context) {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.torvilix_splash_web);
			dialog.setCancelable(true);
			WebView webView = (WebView) dialog.findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			// Pages loaded in the dialog reach JSInterface through the JavaScript object named
			// nativer.
			webView.addJavascriptInterface(new JSInterface(context, dialog),
					"nativer");
			
			webView.loadUrl(Config.get(context).baseURL
					+ context.getString(R.string.torvilix_htmlui_url, Config.get(context).displayLanguage));
			
			ImageView image = (ImageView) dialog.findViewById(R.id.close);
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancelling also dismisses the dialog, so both listeners below reset opened.
					TorvilixUtils.dialog.cancel();
				}
			});

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					opened = false;
				}
			});
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					opened = false;
				}
			});

	
			// Remembered so the next call can tell whether context has changed since this dialog
			// was built.
			dialogContext = context;
			opened = true;
			dialog.show();
		}
	}
	
	/**
	 * The callback is handed to GenericServiceTask; this override only produces the JSONObject
	 * result.
	 */
	public static void callService(final Context context, final String url, final IServiceTaskCompleted<JSONObject> callback) {
		GenericServiceTask<ArrayList<String>> task = new GenericServiceTask<ArrayList<String>>(context, callback) {
			@Override
			protected JSONObject doInBackground(Object... params) {
				JSONObject json = null;
				try {
					final StringBuilder stringBuilder = new StringBuilder();
					
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url);
					
					HttpResponse httpResponse = httpClient.execute(httpGet);
					StatusLine statusLine = httpResponse.getStatusLine();
					int statusCode = statusLine.getStatusCode();

					// Any other status leaves the builder empty, so the parse below throws and the
					// result stays null.
					if (statusCode == 200) {
						HttpEntity httpEntity = httpResponse.getEntity();
						InputStream inputStream = httpEntity.getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
						String line = "";
						while ((line = br.readLine()) != null) {
							stringBuilder.append(line);
						}
						br.close();
					} else {
						Log.e("Torvilix Plugin", "Failed to call service:" + url);
					}
					httpClient.getConnectionManager().shutdown();
					
					// A body that is not a JSON object also throws here and leaves json null.
					json = new JSONObject(stringBuilder.toString().trim());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return json;
			}
		};
		// execute gets no parameters; the URL comes from the captured final variable.
		task.execute();
	}
}
