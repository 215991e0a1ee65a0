package com.torvilix.plugin.aspect;

import android.app.Activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TorvilixAspect$AjcClosure1 extends AroundClosure {
	public TorvilixAspect$AjcClosure1(Object[] args) {
		super(args);
	}

	/**
	 * State slots are fixed: 0 is the aspect, 2 the boxed id, 3 the join point. The Activity comes
	 * from args[0].
	 */
	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		return TorvilixAspect.getString_aroundBody0(
				(TorvilixAspect) state[0] /* aspect */,
				(Activity) args[0] /* _this */,
				Conversions.intValue(state[2]) /* id */,
				(JoinPoint) state[3] /* thisJoinPoint */);
	}
}
