package com.torvilix.plugin.aspect;

import android.app.Activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TorvilixAspect$AjcClosure5 extends AroundClosure {
	public TorvilixAspect$AjcClosure5(Object[] args) {
		super(args);
	}

	/**
	 * This adds formatArgs in state slot 3, which moves the join point to slot 4. The Activity
	 * still comes from args[0].
	 */
	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		return TorvilixAspect.getString_aroundBody4(
				(TorvilixAspect) state[0] /* aspect */,
				(Activity) args[0] /* _this */,
				Conversions.intValue(state[2]) /* id */,
				(Object[]) state[3] /* formatArgs */,
				(JoinPoint) state[4] /* thisJoinPoint */);
	}
}
