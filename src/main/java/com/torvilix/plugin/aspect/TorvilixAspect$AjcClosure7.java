package com.torvilix.plugin.aspect;

import android.app.Activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TorvilixAspect$AjcClosure7 extends AroundClosure {
	public TorvilixAspect$AjcClosure7(Object[] args) {
		super(args);
	}

	/**
	 * This uses the same slot layout as AjcClosure1, but it delegates to getString_aroundBody6
	 * with the boxed id unboxed.
	 */
	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		return TorvilixAspect.getString_aroundBody6(
				(TorvilixAspect) state[0] /* aspect */,
				(Activity) args[0] /* _this */,
				Conversions.intValue(state[2]) /* id */,
				(JoinPoint) state[3] /* thisJoinPoint */);
	}
}
