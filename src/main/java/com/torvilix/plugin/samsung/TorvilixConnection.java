/*
 * Loads a class from another installed app's APK and calls one of its methods by reflection to ask
 * whether a contributor is logged in. getInstance lazily creates one shared instance, and each
 * later call replaces its stored Context, so package lookups use the most recent caller's context.
 * getHandlerClass finds the app's APK path through PackageManager and loads the named class with a
 * new PathClassLoader whose parent is the system class loader. isContributorLoggedIn prints the
 * stack trace and returns false on each caught failure: a missing app, class or method, or an
 * error while creating or calling it.
 */
package com.torvilix.plugin.samsung;

import android.content.Context;
import android.content.pm.PackageManager;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * Use reflection to communicate with Torvilix Nativer, loading its
 * plugin interface from the installed APK.
 */
public class TorvilixConnection {
	private static TorvilixConnection instance;
	private Context ctx;
	private static final String torvilixAppPacakge = "com.torvilix.nativer";
		
	private TorvilixConnection(Context ctx) {
	    setContext(ctx);
	}
	
	public static TorvilixConnection getInstance(Context ctx) {
		if (instance == null) {
			instance = new TorvilixConnection(ctx);
		} else {
			instance.setContext(ctx);
		}
		return instance;
	}
	
	private void setContext(Context ctx) {
		this.ctx = ctx;
	}
	
	private Class<?> getHandlerClass(String handlerClassName, String handlerPackageName, Context ctx) throws ClassNotFoundException, PackageManager.NameNotFoundException {
		String apkName = ctx.getPackageManager().getApplicationInfo(handlerPackageName, 0).sourceDir;
		PathClassLoader myClassLoader = new PathClassLoader(apkName, ClassLoader.getSystemClassLoader());
		return Class.forName(handlerClassName, true, myClassLoader);
	}
	
	public boolean isContributorLoggedIn() {
		Class<?> c = null;
		try {
			c = getHandlerClass("com.torvilix.nativer.plugin.interfaces.PluginInterface", torvilixAppPacakge, ctx);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (c == null) {
			return false;
		}
		
		Method m = null;
		try {
			m = c.getDeclaredMethod("isContributorLoggedIn"); 
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		if (m == null) {
			return false;
		}

		try {
			// The method takes no parameters and is called on a fresh object made by the class's
			// no-argument constructor, then the Boolean result is unboxed.
			return (Boolean) m.invoke(c.newInstance());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return false;
	}
}
