/*
 * Serializable table mapping each domain to its server addresses, built from lists whose first
 * entry is the domain; getAddress returns the entries after the domain in the first matching row.
 */
package com.ixvirex.sdk.push.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class ServerAddressBean implements Serializable {

    // Each row holds the domain first, followed by its addresses.
    private String[][] addresses;

    public ServerAddressBean(ArrayList<ArrayList<String>> domainAddresses) {
        // Null or empty input leaves addresses null, so getAddress then always returns null.
        if (domainAddresses == null || domainAddresses.isEmpty())
            return;

        int length = domainAddresses.size();
        addresses = new String[length][];
        for (int i = 0; i < length; i++) {
            ArrayList<String> list = domainAddresses.get(i);

            if (list.isEmpty())
                addresses[i] = new String[]{""};
            else
                addresses[i] = list.toArray(new String[list.size()]);
        }
    }

    public String[] getAddress(String domain) {
        if (addresses == null
                || TextUtils.isEmpty(domain))
            return null;

        for (int i = 0; i < addresses.length; i++) {
            if (!domain.equals(addresses[i][0]))
                continue;

            // Row [d, a, b] yields [a, b]; a row holding only the domain yields an empty array.
            return Arrays.copyOfRange(addresses[i], 1, addresses[i].length);
        }

        return null;
    }
}
