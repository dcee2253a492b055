package com.ralretra.util;

import com.ralretra.commons.util.Log;

import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;

public final class StringUtils {

	public static boolean isNull(String currentString) {
		// True for null or "". Whitespace does not count as empty here; isBlank treats it as
		// empty.
		if (currentString == null || currentString.equals("")) {
			return true;
		}
		return false;
	}
	
	public static boolean isBlank(String currentString)
	{
		if( currentString == null || currentString.trim().equals("") )
		{
			return true;
		}
		return false;
	}
	
	public static String escapeUrl(String urlString)
	{
		try 
		{
			// Decoding first, then letting the multi-argument URI constructor re-encode, avoids
			// double encoding. Both "a b" and "a%20b" become "a%20b". Returns null on any failure.
			String urlDecoding = URLDecoder.decode(urlString, "UTF-8");
			URL url = new URL(urlDecoding);
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			return uri.toURL().toString();
		} 
		catch (Exception e) 
		{
			Log.e("Cannot escape illegal characters", e);
			return null;
		} 
	}
	
	public static String md5(String string) {

		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] texts = string.getBytes("UTF-8");
			byte[] bytes = messageDigest.digest(texts);
			StringBuilder builder = new StringBuilder(bytes.length * 2);
			for (byte element : bytes) {
				// The & 0xFF keeps negative bytes from sign-extending, so -1 prints as "ff". A
				// 16-byte digest gives 32 hex characters.
				builder.append(String.format("%02x", element & 0xFF));
			}
			return builder.toString();
		} catch (Exception e) {
			Log.e(String.format("Problem with parsing md5 from text: %s", string), e);
			return null;
		}
	}
	
}
