/*
 * Downloads an image from the first URL passed to execute, on a background thread, and decodes it
 * into a Bitmap. When external storage is mounted and the image-path string resource is non-empty,
 * it writes the image as a PNG under that directory. It then records the saved path in the
 * plugin's private SharedPreferences. Every error is logged, not thrown.
 */
package com.torvilix.plugin.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.torvilix.plugin.R;
import com.torvilix.plugin.config.Config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RetrieveSplashTask extends AsyncTask<String, Integer, Boolean>
{
	private Context context = null;
	private Exception exception;
	private URL url;
	private HttpURLConnection urlConnection = null;
	private BufferedInputStream in = null;
	private Bitmap bitmap;

	public RetrieveSplashTask(Context c)
	{
		this.context = c;
	}
	
    /**
     * Only urls[0] is read; an empty array throws ArrayIndexOutOfBoundsException, which the catch
     * below logs.
     */
    protected Boolean doInBackground(String... urls) {
    	try {
    		
    		this.url = new URL(urls[0]);
			this.urlConnection = (HttpURLConnection) url.openConnection();
			this.in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
			// decodeStream returns null for data it cannot decode; compress on that null bitmap
			// then throws and ends in the catch.
			this.bitmap = BitmapFactory.decodeStream(in);
			this.in.close();

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String sdRoot = Environment.getExternalStorageDirectory().toString();
				String imgDirPath = "";
				try {
					// A missing resource falls back to an empty path, which skips saving below.
					imgDirPath = context.getResources().getString(R.string.torvilix_image_path);
				} catch (Resources.NotFoundException nfe) {
					imgDirPath = "";
				}
				
				String fileName = "splashscreen.png";
				if (imgDirPath != null && ! imgDirPath.equals("")) {
					
					File d = new File(sdRoot + imgDirPath);
					// A failed mkdirs only logs; opening the FileOutputStream in the missing
					// directory then throws and is caught.
					if (!d.exists()) {
						if (d.mkdirs()) {
							Log.d("TR plugin", "Directories for splash screen image did not exist, but created.");
						} else {
							Log.w("TR plugin", "Could not create directories for splash screen image!");
						}
					}

					File f = new File(sdRoot + imgDirPath, fileName);
					FileOutputStream out = new FileOutputStream(f);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();

					SharedPreferences sp = context.getSharedPreferences(Config.CONFIGURATION_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// Written only after the PNG has been compressed and closed, so a failed write
					// never stores a path.
					editor.putString(Config.PLUGIN_SPLASHIMAGEPATH, sdRoot + imgDirPath + fileName);
					editor.commit();
				
				} else {
					Log.w("TR plugin", "Path directory is an empty string, splash screen was not saved!");
				}

			} else {
				Log.w("TR plugin", "Storage is not mounted, saving splash image skipped!");
			}
			
			
    	} catch (Exception e) {
    		Log.e("TorvilixPlugin", "Error saving configuration!", e);
    	} finally {
    		// Runs on success and failure alike, releasing the connection opened above.
    		if (this.urlConnection != null) {
    			this.urlConnection.disconnect();
    		}
    	}
    	// Always true, whatever happened above; the outcome shows only in the log and in whether
    	// the preference was written.
    	return true;
    }
}
