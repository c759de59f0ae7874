package com.ixvirex.sdk.oauth;

import android.os.Parcel;
import android.os.Parcelable;

final class AuthorizeResponseCreator implements Parcelable.Creator<DroiAuthorizeResponse> {

    @Override
    public DroiAuthorizeResponse createFromParcel(Parcel source) {
        // The Parcel constructor must read values in the same order that writeToParcel wrote them.
        return new DroiAuthorizeResponse(source);
    }

    @Override
    public DroiAuthorizeResponse[] newArray(int size) {
        return new DroiAuthorizeResponse[size];
    }
}
