/*
 * Resolves layout, string and view resource names to ids at run time, searched in the given
 * context's package.
 */
package com.ixvirex.sdk.account.util;

import android.content.Context;

public class ResourceUtil {

    /**
     * Looks up resource ids by name in the application's package.
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * getIdentifier returns 0 when no resource has that name, which SingleToast.show treats as
     * absent.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
