package com.ralretra.util;

import com.ralretra.commons.util.Log;

public final class WebApiServersProvider implements NameResolver {

	private String baseUrl = "https://webapi.example/";

	public final void reset() {
		baseUrl = "https://webapi.example/";
	}

	public final String resolveName(String methodName) {
		Log.d("WebApiServersProvider: will conent through: " + baseUrl);
		// Method names must be relative. For example, "user/info" resolves to baseUrl followed by
		// "user/info".
		if (methodName.startsWith("http") || methodName.startsWith("www")) {
			throw new IllegalArgumentException("method can't contain full wa address");
		}
		return baseUrl + methodName;
	}
}
