/*
 * Holds a user, host, display name and suffix and builds two strings from them lazily: a full form
 * with an optional scheme prefix and a display form without one. Subclasses supply the scheme
 * through getScheme. recycle puts an instance into a per-class pool and obtain takes one back with
 * its old fields unchanged, so set must be called on a reused one. Parceling writes and reads the
 * four parts in the same order.
 */
package com.ralretra.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class Uri implements Parcelable {

	/**
	 * One bounded queue per concrete class; every access synchronizes on this map.
	 */
	private static final Map<Class<? extends Uri>, Queue<Uri>> pools = new HashMap<Class<? extends Uri>, Queue<Uri>>();
	public String user;
	public String host;
	public String displayName;
	public String suffix;
	private String displayCache;
	private String fullCache;

	protected Uri() {
	}

	public Uri(Parcel source) {
		this(source.readString(), source.readString(), source.readString(), source.readString());
	}

	public Uri(String user) {
		this(user, null, null, null);
	}

	public Uri(String user, String host, String displayName, String suffix) {
		set(user, host, displayName, suffix);
	}

	public String getScheme() {
		return "";
	}

	public final void set(String user, String host, String displayName, String suffix) {
		this.user = user;
		this.host = host;
		this.displayName = displayName;
		this.suffix = suffix;
		// Clears the cached strings so they are rebuilt from the new parts. displayName appears in
		// neither string.
		displayCache = null;
		fullCache = null;
	}

	private void buildCaches() {
		final String suffixText = suffix == null ? "" : suffix;
		if (displayCache == null) {
			if (!StringUtils.isBlank(host)) {
				displayCache = String.format("%s@%s%s", user, host, suffixText);
			}
			else {
				displayCache = user;
			}
		}
		if (fullCache == null) {
			final String scheme = getScheme();
			final String schemePrefix;
			if (StringUtils.isBlank(scheme)) {
				schemePrefix = "";
			}
			else {
				schemePrefix = scheme + ":";
			}
			if (!StringUtils.isBlank(host)) {
				fullCache = String.format("%s%s@%s%s", schemePrefix, user, host, suffixText);
			}
			else {
				fullCache = String.format("%s%s%s", schemePrefix, user, suffixText);
			}
		}
	}

	public final String getFullUri() {
		buildCaches();
		return fullCache;
	}

	public final String getDisplayString() {
		buildCaches();
		return displayCache;
	}

	public boolean isComplete() {
		return !StringUtils.isBlank(user) && !StringUtils.isBlank(host);
	}

	@Override
	public String toString() {
		return getFullUri();
	}

	public static Uri obtain(final Class<? extends Uri> clazz) {
		synchronized (pools) {
			final Queue<Uri> pool = pools.get(clazz);
			Uri result = null;
			if (pool != null) {
				// Returns null when the pool is missing or empty, so the caller then has to
				// construct its own instance.
				result = pool.poll();
			}
			return result;
		}
	}

	public final void recycle() {
		final Class<? extends Uri> clazz = getClass();
		synchronized (pools) {
			Queue<Uri> pool = pools.get(clazz);
			if (pool == null) {
				// offer on a queue already holding 20 returns false, so extra recycled instances
				// are dropped.
				pool = new ArrayBlockingQueue<Uri>(20);
				pools.put(clazz, pool);
			}
			pool.offer(this);
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null) {
			if (o == this) {
				result = true;
			}
			else if (o.getClass() == getClass()) {
				// Equal only for the same concrete class with the same full string, so displayName is
				// ignored.
				result = ((Uri) o).getFullUri().equals(getFullUri());
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return user.hashCode();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in Uri(Parcel): user, host, displayName, suffix.
		dest.writeString(user);
		dest.writeString(host);
		dest.writeString(displayName);
		dest.writeString(suffix);
	}

	public static final Parcelable.Creator<Uri> CREATOR = new Parcelable.Creator<Uri>() {
		public Uri createFromParcel(Parcel in) {
			// Always builds a base Uri, so a subclass comes back from a Parcel with the base
			// class's empty scheme.
			return new Uri(in);
		}

		public Uri[] newArray(int size) {
			return new Uri[size];
		}
	};
}
