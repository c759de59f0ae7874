package com.ixvirex.sdk.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds DroiAuthorizeResponse objects from a Parcel for the Parcelable framework.
 */
class DroiAuthorizeResponseCreator implements Parcelable.Creator<DroiAuthorizeResponse> {
    public DroiAuthorizeResponse createFromParcel(Parcel source) {
        return new DroiAuthorizeResponse(source);
    }

    public DroiAuthorizeResponse[] newArray(int size) {
        return new DroiAuthorizeResponse[size];
    }
}
