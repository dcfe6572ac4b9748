/*
 * Initializes the ad SDK with the given context through the shared holder, swallowing any
 * exception.
 */
package com.caltavia.publics.ap.csj;

import android.content.Context;

import com.caltavia.publics.ap.inter.InterAdInit;

public class InitBean implements InterAdInit {
	@Override
	public void init(Context object) {
		try {
			TTAdManagerHolder.one().init(object);
		} catch (Exception e) {
		}
	}
}
