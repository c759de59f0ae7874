/*
 * Keeps a string key-value map behind one lazily created shared instance and persists it as JSON
 * under "skv" in the "config" settings. put marks the map dirty, save writes it and clears the
 * flag, and hasChanged checks the dirty flag against the stored copy.
 */
package com.ixvirex.sdk.core.priv;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class KvCache {
	private static KvCache instance;
	private HashMap<String, String> values = new HashMap<String, String>();
	private boolean changed = false;

	public static KvCache getInstance() {
		if (null == instance) {
			instance = new KvCache();
		}

		return instance;
	}

	public void put(String key, String value) {
		values.put(key, value);
		changed = true;
	}

	public void save() {
		JSONObject object = new JSONObject(values);
		PersistSettings.instance("config").setString("skv", object.toString());

		this.changed = false;
	}

	public JSONObject toJson() {
		return new JSONObject(values);
	}

	/**
	 * The flag only triggers a comparison. The result is true on a size mismatch, a missing or
	 * differing key, or stored text that fails to parse. For example, map {a=1} against stored
	 * {"a":"2"} returns true.
	 */
	public boolean hasChanged() {
		if (!changed) {
			return false;
		}

		PersistSettings properties = PersistSettings.instance("config");
		String content = properties.getString("skv", null);
		if (null == content) {
			// With nothing stored, an empty map counts as unchanged.
			return (values.size() > 0);
		}

		try {
			JSONObject root = new JSONObject(content);
			if (root.length() != values.size()) {
				return true;
			}

			Set<String> keys = values.keySet();
			for (String key : keys) {
				boolean found = false;

				for (Iterator<String> cur = root.keys(); cur.hasNext();) {
					String root_key = cur.next();

					if (root_key.equals(key)) {
						found = true;
						if (values.get(key).equals(root.getString(key))) {
							break;
						}

						return true;
					}
				}

				if (!found) {
					return true;
				}
			}

			// reset
			changed = false;

			return false;

		} catch (JSONException e) {
		}

		return true;
	}
}
