/*
 * Contract for a method registered with CoreService under a code; process turns the request Bundle
 * into a reply Bundle.
 */
package com.ixvirex.sdk.core;

import android.os.Bundle;

interface CoreServiceHandler {

	public abstract Bundle process(Bundle in);
}
