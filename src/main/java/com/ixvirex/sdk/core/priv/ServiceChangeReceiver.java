/*
 * Copies an id pair and a package name from an incoming broadcast into the "config" persisted
 * settings, and sets the unbind flag whenever the stored package name changes.
 */
package com.ixvirex.sdk.core.priv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvirex.sdk.internal.DroiLog;

public class ServiceChangeReceiver extends BroadcastReceiver {
	
	private final static String TAG = "ServiceChangeReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		long idH = intent.getLongExtra("uidu", 0);
		long idL = intent.getLongExtra("uidl", 0);
		String pkgName = intent.getStringExtra("pkgName");
		
		DroiLog.d(TAG, "Receiver for service changed. id: ("+idH + "," + idL + "), pkg: " + pkgName);
		DroiLog.d(TAG, "My package: " + context.getPackageName());
		
		PersistSettings settings = PersistSettings.instance("config");
		
		// Both halves must be nonzero, and a missing extra reads as 0, so a partial id never
		// overwrites the stored one.
		if(idH != 0 && idL != 0) {
			settings.setLong("uid_u", idH);
			settings.setLong("uid_l", idL);
		}
		if(pkgName != null) {
			String pkg = settings.getString("pkgname", null);
			// A stored null or a different name triggers the update; an identical name changes
			// nothing.
			if(pkg == null || !pkg.equals(pkgName)) {
				settings.setString("pkgname", pkgName);
				
				// Clear an existing unbind flag before setting it again
				UnbindFlags flags = UnbindFlags.getInstance();
				if(flags.contains("key_unbind")) {
					flags.set("key_unbind", false);
				}
				flags.set("key_unbind", true);
			}
		}
	}

}
