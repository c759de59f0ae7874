/*
 * Wraps a binder callback so it can travel inside an Intent as a Parcelable and be invoked from
 * another activity or process. Only the binder is parcelled, and the receiving side rebuilds a
 * proxy with asInterface. The static helpers skip a null target or an empty message and catch the
 * failures they handle. When delivering a success or error throws, they send a JSON error of the
 * form {"result":-1,"desc":...} through onError.
 */
package com.ixvirex.sdk.oauth;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixvirex.account.IDroiAuthorizeResponse;
import com.ixvirex.sdk.account.util.AccountLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DroiAuthorizeResponse implements Parcelable {

	public static final String CLASS_NAME = DroiAuthorizeResponse.class
			.getName();

	private IDroiAuthorizeResponse response;

	public DroiAuthorizeResponse(Parcel parcel) {
		response = IDroiAuthorizeResponse.Stub.asInterface(parcel
				.readStrongBinder());
	}

	public DroiAuthorizeResponse(IDroiAuthorizeResponse response) {
		this.response = response;
	}

	public static void cancelResponse(IDroiAuthorizeResponse response) {
		if (response == null) {
			return;
		}

		try {
			response.onCancel();
		} catch (RuntimeException e) {
			AccountLog.logError(e);
		} catch (RemoteException e) {
			AccountLog.logError(e);
		}
	}

	public static void notifySuccess(IDroiAuthorizeResponse response,
			String result) {
		// An empty result is dropped, and neither onSuccess nor onError is called.
		if (response == null || TextUtils.isEmpty(result)) {
			return;
		}
		try {
			response.onSuccess(result);
		} catch (RuntimeException e) {
			AccountLog.logError(e);
			// If onSuccess throws, the caller is told through onError instead, for example with
			// {"result":-1,"desc":"java.lang.IllegalStateException: ..."}. A failure of that
			// second call is only logged.
			JSONObject obj = new JSONObject();
			try {
				obj.put("result", -1);
				obj.put("desc", e.toString());
				response.onError(obj.toString());
			} catch (JSONException e1) {
				AccountLog.logError(e1);
			} catch (RemoteException e2) {
				AccountLog.logError(e2);
			}
		} catch (RemoteException e) {
			AccountLog.logError(e);
			JSONObject obj = new JSONObject();
			try {
				obj.put("result", -1);
				obj.put("desc", e.toString());
				response.onError(obj.toString());
			} catch (JSONException e1) {
				AccountLog.logError(e1);
			} catch (RemoteException e2) {
				AccountLog.logError(e2);
			}
		}
	}

	public static void notifyError(IDroiAuthorizeResponse response,
			String error) {
		if (response == null || TextUtils.isEmpty(error)) {
			return;
		}

		try {
			response.onError(error);
		} catch (RuntimeException e) {
			AccountLog.logError(e);

			// A runtime failure inside onError gets one retry in the JSON form. A RemoteException
			// is only logged.
			JSONObject obj = new JSONObject();
			try {
				obj.put("result", -1);
				obj.put("desc", e.toString());
				response.onError(obj.toString());
			} catch (JSONException e1) {
				AccountLog.logError(e1);
			} catch (RemoteException e2) {
				AccountLog.logError(e2);
			}
		} catch (RemoteException e) {
			AccountLog.logError(e);
		}
	}

	public void cancel() {
		cancelResponse(response);
	}

	public void notifyResult(boolean success, String result) {
		if (success) {
			notifySuccess(response, result);
		} else {
			notifyError(response, result);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only the binder, matching the Parcel constructor, which reads it back with
		// readStrongBinder.
		dest.writeStrongBinder(response.asBinder());
	}

	/**
	 * Android looks up this CREATOR field by name when the extra is unparcelled.
	 */
	public static final Parcelable.Creator<?> CREATOR = new AuthorizeResponseCreator();

	public void writeToIntent(Intent intent) {
		if (intent != null) {
			intent.putExtra("extra_response", this);
		}
	}

	public static DroiAuthorizeResponse fromIntent(Intent intent) {
		// Returns null when the intent has no "extra_response" extra.
		return intent.getParcelableExtra("extra_response");
	}
}
