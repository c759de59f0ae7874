package com.ixvirex.sdk.oauth.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;
import com.ixvirex.sdk.oauth.callback.DroiAccountLoginCallBack;

import java.io.IOException;
import java.io.InputStream;

public class OauthUtils {

    /**
     * A login needs the INTERNET permission and an app id. A missing one is reported through the
     * callback's onError, since the caller returns without a word when this gives false.
     */
    public static boolean checkLoginPrerequisites(Activity activity, DroiAccountLoginCallBack callback) {
        String error = null;
        // INTERNET is checked first, so only one error reaches the callback even when both are
        // missing.
        if (!AccountUtils.hasPermission(activity, Manifest.permission.INTERNET)) {
            error = "Permission android.permission.INTERNET is needed, please fix AndroidManifest!";
        } else if (TextUtils.isEmpty(DroiAccountSDKCoreHelper.getAppId())) {
            error = "The appid is null or empty string, please fix AndroidManifest!";
        }
        // With a null callback the only sign of failure is the false return.
        if (error != null && callback != null) {
            callback.onError(error);
        }
        return error == null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns null when the asset is missing or unreadable.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // decodeStream also returns null when the asset isn't a decodable image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            AccountLog.logError(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    // A close failure is ignored; the bitmap has already been decoded.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
