/*
 * Opens the Nativer app from a plugin, or sends the user to an app store to get it.
 * launchOrDownloadNativer checks the installed packages through the PackageManager. When Nativer
 * is present it starts Nativer's launch intent, tagged with this app's package name. Otherwise
 * launchApplicationStore picks Samsung Apps or Google Play from flags in the shared preferences
 * and from string resources. All calls go through the Context passed to the constructor.
 */
package com.torvilix.plugin.nativer_launcher;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.torvilix.plugin.R;
import com.torvilix.plugin.config.Config;
import com.torvilix.plugin.model.Constants;

public class NativerLauncher {

	private Context context;
	
	public static final String NATIVER_PACKAGE_NAME = "com.torvilix.nativer";
	public static final String NATIVER_EXTRA_KEY_PLUGINAPP_PACKAGE = "pluginapp_package";
	
	public NativerLauncher(Context context){
		this.context = context;
	}
    
    /**
     * Asks for package info with no extra flags, and a NameNotFoundException means the package is
     * absent, which yields false.
     */
    public boolean isApplicationInstalled(String packageName) {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = null;
      try {
        packageInfo = packageManager.getPackageInfo(packageName, 0);
      } catch (NameNotFoundException e) {
        return false;
      }
      if (packageInfo == null) {
        return false;
      } else {
        return true;
      }
    }
	
	public boolean isNativerInstalled(){
		return isApplicationInstalled(NATIVER_PACKAGE_NAME);
	}
	
	public void launchOrDownloadNativer(){
		if(this.isNativerInstalled()){
			// Launch Nativer
			launchNativer();
		}else{
			// Launch the application store
			launchApplicationStore(NATIVER_PACKAGE_NAME);
		}
	}
	

	
	/**
	 * Try to launch either Google Play or Samsung Apps, depending on which store
	 * is enabled or forced by the store_type resource. Samsung Apps is only
	 * considered on Samsung devices.
	 */
	public void launchApplicationStore(String whichAppPackageToDisplay){
		// Both store flags default to false, so with no stored configuration only a forced
		// store_type resource can pick a store.
		SharedPreferences sp = context.getSharedPreferences(Config.CONFIGURATION_NAME, Context.MODE_PRIVATE);
		boolean g = sp.getBoolean(Config.PLUGIN_GOOGLE_STORE_ENABLED, false);
		boolean s = sp.getBoolean(Config.PLUGIN_SAMSUNG_STORE_ENABLED, false);
		
		// Mark this launch as a referral.
		sp.edit().putBoolean("isReferrer", true).commit();
		
		// For example, on a Samsung device with the Samsung flag set but Samsung Apps not
		// installed, control falls through to the Google check below. If that check also fails,
		// the only result is the log entry and the toast.
		if(Build.MANUFACTURER.equalsIgnoreCase("samsung")){
			if(
					s || 							// Samsung store is enabled or
					context.getString(R.string.torvilix_force_samsung).equals(context.getString(R.string.store_type)) 	// Samsung store is forced by configuration.
			){
				if(isSamsungAppsInstalled()){
					launchSamsungApps(whichAppPackageToDisplay);
					return;
				}
			}
		}
		
		if(
				g ||																// Enabled or
				context.getString(R.string.torvilix_force_google).equals(context.getString(R.string.store_type))	// forced by configuration.
		){
			launchGooglePlay(whichAppPackageToDisplay);
			return;
		}else{
			Log.e("NativerLauncher", "Unable to launch application store, as neither Google Play, nor Samsung Apps are available and enabled on the server");
			Toast.makeText(context, this.context.getString(R.string.torvilix_no_store_available), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * If possible, launches Google Play, otherwise opens whichAppPackageToDisplay in a browser.
	 */
	public void launchGooglePlay(String whichAppPackageToDisplay){
		try {
		    // The referrer parameter is percent-encoded, so it decodes to utm_source=<this
		    // package>&utm_medium=plugin&utm_campaign=NLE.
		    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
		            .parse("market://details?id=" + whichAppPackageToDisplay
		                    + "&referrer=utm_source%3D" + context.getPackageName() + 
		                    "%26utm_medium%3Dplugin%26utm_campaign%3DNLE")));
		} catch (android.content.ActivityNotFoundException anfe) {

		    // When no app handles market: URIs, the same details page is opened as a web URL
		    // instead.
		    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
		            .parse("http://play.google.com/store/apps/details?id="
		                    + whichAppPackageToDisplay + "&referrer=utm_source%3D" + context.getPackageName() + 
		                    "%26utm_medium%3Dplugin%26utm_campaign%3DNLE")));
		}
	}
	
	/**
	 * Launch the Samsung Apps market to download whichAppPackageToDisplay.
	 */
	public void launchSamsungApps(String whichAppPackageToDisplay){
		// The intent carries only data and no action, so resolving it relies on the samsungapps:
		// scheme.
		Intent intent = new Intent();
		intent.setData(Uri.parse("samsungapps://ProductDetail/"+whichAppPackageToDisplay));
		context.startActivity(intent);
	}

	/**
	 * Checks, if Samsung Apps is installed on this device.
	 */
	public boolean isSamsungAppsInstalled(){
		return isApplicationInstalled(Constants.SAMSUNG_APPS_PACKAGE_NAME);
	}
	
	
	public void launchNativer(){
		// Throws rather than opening a store, so a caller that does not know whether Nativer is
		// installed should use launchOrDownloadNativer.
		if(isNativerInstalled()){
			// Launch the Nativer
			Log.e("PlugInfil", "infi launchNativer()!");
			 PackageManager manager = context.getPackageManager();
			 Intent i = manager.getLaunchIntentForPackage(NATIVER_PACKAGE_NAME);
			 // Tells Nativer which plugin package launched it.
			 i.putExtra(NATIVER_EXTRA_KEY_PLUGINAPP_PACKAGE, context.getPackageName());
			 // ActivityOptions and startActivity with an options Bundle exist only from Jelly Bean
			 // onward, so older versions start Nativer without the slide animation.
			 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				 launchNativerAnim(context, i);
			 }else{
				 context.startActivity(i);
			 }
			 
		}else{
			throw new RuntimeException("Nativer is not installed.");
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void launchNativerAnim(Context context, Intent launchIntent){
		ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.anim.activity_in_right_to_left, R.anim.activity_out_right_to_left);
		  context.startActivity(launchIntent,options.toBundle()); 
	}
}
