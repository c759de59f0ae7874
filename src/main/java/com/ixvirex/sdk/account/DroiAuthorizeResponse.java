/*
 * Wraps a binder-backed IDroiAuthorizeResponse callback so it can travel inside a Parcel or an
 * Intent extra and still deliver cancel, success and error notifications to the object that
 * created it. Parceling writes only the binder, and the Parcel constructor rebuilds an interface
 * from it with Stub.asInterface. attachToIntent and fromIntent use the same "extra_response" key.
 * The static send methods do nothing for a null callback. Success and error also do nothing for an
 * empty result. They catch RuntimeException and RemoteException, and sendSuccess then tries to
 * report a JSON error through onError.
 */
package com.ixvirex.sdk.account;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ixvirex.account.IDroiAuthorizeResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录状态回调的封装类。
 */
public class DroiAuthorizeResponse implements Parcelable {
	/**
	 * Target of every notification; writeToParcel calls asBinder on it, so it must be non-null
	 * before the object is parceled.
	 */
	private IDroiAuthorizeResponse remoteResponse;

	/**
	 * Parcelable requires this static CREATOR field so the platform can rebuild instances when
	 * unparceling.
	 */
	public static final Parcelable.Creator<DroiAuthorizeResponse> CREATOR = new DroiAuthorizeResponseCreator();

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Only the binder goes into the parcel, so the receiver talks to the same callback object
		// rather than to a copy of any state.
		dest.writeStrongBinder(remoteResponse.asBinder());
	}

	public static final String TAG = DroiAuthorizeResponse.class.getName();

	public DroiAuthorizeResponse(IDroiAuthorizeResponse r) {
		remoteResponse = r;
	}

	public DroiAuthorizeResponse(Parcel p) {
		// asInterface returns the local object when the binder lives in this process, otherwise a
		// proxy that makes IPC calls.
		remoteResponse = IDroiAuthorizeResponse.Stub.asInterface(p
				.readStrongBinder());
	}

	public static void sendCancel(IDroiAuthorizeResponse r) {
		if (r == null) {
			return;
		}
		try {
			r.onCancel();
		} catch (RuntimeException exception) {
			Log.e(TAG, "RuntimeException", exception);
		} catch (RemoteException exception) {
			Log.e(TAG, "RemoteException", exception);
		}
	}

	/**
	 * A null callback or empty result is dropped silently; neither onSuccess nor onError is
	 * called.
	 */
	public static void sendSuccess(IDroiAuthorizeResponse r, String result) {
		if (r == null) {
			return;
		}
		if (TextUtils.isEmpty(result)) {
			return;
		}
		try {
			r.onSuccess(result);
		} catch (RuntimeException exception) {
			Log.e(TAG, "RemoteException", exception);
			// The fallback error payload has result -1 and desc set to the caught exception's
			// toString(); a failure while sending it is swallowed.
			JSONObject error = new JSONObject();
			try {
				error.put("result", -1);
				error.put("desc", exception.toString());
				r.onError(error.toString());
			} catch (JSONException e) {
			} catch (RemoteException e) {
			}
		} catch (RemoteException exception) {
			Log.e(TAG, "RemoteException", exception);
			JSONObject error = new JSONObject();
			try {
				error.put("result", -1);
				error.put("desc", exception.toString());
				r.onError(error.toString());
			} catch (JSONException e) {
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Unlike sendSuccess, a RemoteException here is only logged; only a RuntimeException triggers
	 * a second onError with the generated JSON.
	 */
	public static void sendError(IDroiAuthorizeResponse r, String result) {
		if (r == null) {
			return;
		}
		if (TextUtils.isEmpty(result)) {
			return;
		}
		try {
			r.onError(result);
		} catch (RuntimeException exception) {
			Log.e(TAG, "RemoteException", exception);
			JSONObject error = new JSONObject();
			try {
				error.put("result", -1);
				error.put("desc", exception.toString());
				r.onError(error.toString());
			} catch (JSONException e) {
			} catch (RemoteException e) {
			}
		} catch (RemoteException exception) {
			Log.e(TAG, "RemoteException", exception);
		}
	}

	/**
	 * 登录取消时调用
	 */
	public void notifyCancel() {
		sendCancel(remoteResponse);
	}

	/**
	 * 登录成功或者失败时调用
	 * 
	 * @param success
	 *            true:success
	 * @param result
	 *            登录信息，包括错误信息
	 */
	public void notifyResult(boolean success, String result) {
		// The flag only picks the callback method; an empty result is ignored by both paths.
		if (success) {
			sendSuccess(remoteResponse, result);
		} else {
			sendError(remoteResponse, result);
		}
	}

	/**
	 * 将登录回调封装到Intent里
	 */
	public void attachToIntent(Intent intent) {
		if (intent != null) {
			// Stores this object under "extra_response"; a null intent is ignored.
			intent.putExtra("extra_response", this);
		}
	}

	/**
	 * 从封装登录回调的Intent里解析出登录回调
	 */
	public static DroiAuthorizeResponse fromIntent(Intent intent) {
		// Returns null when the extra is absent; the intent itself must not be null.
		return intent.getParcelableExtra("extra_response");
	}
}
