/*
 * Stores values as files under cacheDir/ACache, one file per key, named by the URL-encoded key.
 * Text is stored as bytes in the platform charset, and JSON arrays as their text. Other objects
 * are stored by Java serialization. One static lock covers every read and write in all instances.
 * Failures are logged and become null on read or a skipped write.
 */
package com.example.langpeiteacher.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A small file cache in the app's cache directory: each key is one file holding a text or a
 * serialized object.
 */
public class ACache {
	/**
	 * Static, so instances made by separate get calls still exclude one another.
	 */
	private static final Object LOCK = new Object();
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		// Each call makes a new instance over the same directory, so values put through one are
		// read through another.
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		try {
			// Encoding makes each key a single file name, for example "a/b" becomes a%2Fb rather
			// than a subfolder.
			return new File(dir, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	private void write(String key, byte[] data) {
		synchronized (LOCK) {
			try {
				// The directory is made on the first write. Reads need no directory, because a
				// missing file gives null.
				dir.mkdirs();
				// Opening without append replaces any earlier value stored under the key.
				FileOutputStream out = new FileOutputStream(file(key));
				out.write(data);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private byte[] read(String key) {
		synchronized (LOCK) {
			File file = file(key);
			// A key that was never put gives null, and every getter passes that on.
			if (!file.exists()) {
				return null;
			}
			try {
				InputStream in = new FileInputStream(file);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				return out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public void put(String key, String value) {
		// getAsString decodes with the same default charset, so text round-trips on one device.
		write(key, value.getBytes());
	}

	public void put(String key, JSONArray value) {
		// Stored as text, so getAsString and getAsJSONArray both read it back.
		put(key, value.toString());
	}

	public void put(String key, Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Everything reachable from the value must be serializable. If not, the IOException is
			// logged and nothing is written.
			out.writeObject(value);
			out.close();
			write(key, bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The text put under key, or null. */
	public String getAsString(String key) {
		byte[] data = read(key);
		// Decoded with the default charset, the same one put(String) used.
		return data == null ? null : new String(data);
	}

	/** The JSON array put under key, or null. */
	public JSONArray getAsJSONArray(String key) {
		String text = getAsString(key);
		if (text == null) {
			return null;
		}
		try {
			// Text that is not a JSON array gives null, not an exception.
			return new JSONArray(text);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The object put under key, or null. */
	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			// If the stored class is missing or can't be read now, the catch below returns null.
			Object value = in.readObject();
			in.close();
			return value;
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
