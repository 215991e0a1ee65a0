/*
 * Callback that receives a finished task's result, as GenericServiceTask does with its JSONObject.
 */
package com.torvilix.plugin.service;

public interface IServiceTaskCompleted<T> {
	 public void onCompleted(T serviceResult);	
}
