package com.pelvodex.paymentcenter.util;

import android.content.Context;

/**
 * Looks resources up by type and entry name in the application's package, so the SDK needs no
 * generated R class.
 */
public class ResourceUtil {
	private static final ResourceUtil instance = new ResourceUtil();

	public static ResourceUtil getInstance() {
		return instance;
	}

	/** Returns 0 when no resource of that type and name exists. */
	public int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
