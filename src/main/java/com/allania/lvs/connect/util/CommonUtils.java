/*
 * Starts activities from a Context or Activity with FLAG_ACTIVITY_NO_ANIMATION set, so no
 * transition animation plays. Variants attach a Bundle of extras, or ask for a result under a
 * request code, or both. startActivityForResultWithExtra wraps a single string extra in a new
 * Bundle and delegates to startActivityForResultWithBundle.
 */
package com.allania.lvs.connect.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CommonUtils {
	public static void startActivity(Context packageContext, Class<?> cls) {
		Intent intent = new Intent(packageContext, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		packageContext.startActivity(intent);
	}

	public static void startActivityWithBundle(Context packageContext, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(packageContext, cls);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		packageContext.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls,
	                                          int requestCode) {
		Intent intent = new Intent(activity, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The result comes back to this activity's onActivityResult with the same requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startActivityForResultWithBundle(Activity activity,
	                                                    Class<?> cls, int requestCode, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startActivityForResultWithExtra(Activity activity,
	                                                   Class<?> cls, int requestCode, String name, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(name, value);
		startActivityForResultWithBundle(activity, cls, requestCode, bundle);
	}
}
