package com.ralretra.util;

import com.ralretra.commons.util.Log;
import com.ralretra.networking.ServerUrls;

public final class WebApiServersProvider implements NameResolver {

	// the one server setting (ServerUrls) points the web API elsewhere for runs and tests
	private static final String DEFAULT_BASE_URL = "https://webapi.example/";

	private String baseUrl = configuredBaseUrl();

	private static String configuredBaseUrl() {
		return ServerUrls.resolve(DEFAULT_BASE_URL);
	}

	public final void reset() {
		baseUrl = configuredBaseUrl();
	}

	public final String resolveName(String methodName) {
		Log.d("WebApiServersProvider: will conent through: " + baseUrl);
		// Method names must be relative. For example, "user/info" resolves to baseUrl followed by
		// "user/info".
		if (methodName.startsWith("http") || methodName.startsWith("www")) {
			throw new IllegalArgumentException("method can't contain full wa address");
		}
		// Callers pass "/x.ashx" as well as "x": the base's own trailing slash joins them.
		if (baseUrl.endsWith("/") && methodName.startsWith("/")) {
			return baseUrl + methodName.substring(1);
		}
		return baseUrl + methodName;
	}
}
