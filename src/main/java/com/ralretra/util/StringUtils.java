/*
 * String checks, URL escaping and MD5 hex hashing. escapeUrl splits a URL, decodes and re-encodes
 * its parts through URI, then splices in a query escaped byte by byte by escapeQuery.
 */
package com.ralretra.util;

import com.ralretra.commons.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;

public final class StringUtils {

	/**
	 * True for null or exactly ""; a string of spaces such as " " is not null here, unlike in
	 * isBlank.
	 */
	public static boolean isNull(String currentString) {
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
			// Decoding the user info, path and fragment first, then letting the multi-argument URI
			// constructor re-encode, avoids double encoding. The query keeps its existing escapes and
			// only illegal characters get escaped. Both "a b" and "a%20b" become "a%20b". Returns null
			// on any failure.
			URL url = new URL(urlString);
			URI uri = new URI(url.getProtocol(), decodePart(url.getUserInfo()), url.getHost(), url.getPort(), decodePart(url.getPath()), null, decodePart(url.getRef()));
			String escaped = uri.toURL().toString();
			if (url.getQuery() == null)
			{
				return escaped;
			}
			int hash = escaped.indexOf('#');
			if (hash < 0)
			{
				hash = escaped.length();
			}
			return escaped.substring(0, hash) + "?" + escapeQuery(url.getQuery()) + escaped.substring(hash);
		} 
		catch (Exception e) 
		{
			Log.e("Cannot escape illegal characters", e);
			return null;
		} 
	}
	
	private static String decodePart(String part) throws UnsupportedEncodingException
	{
		return part == null ? null : URLDecoder.decode(part, "UTF-8");
	}
	
	private static String escapeQuery(String query) throws UnsupportedEncodingException
	{
		byte[] bytes = query.getBytes("UTF-8");
		StringBuilder builder = new StringBuilder(bytes.length);
		for (int i = 0; i < bytes.length; i++)
		{
			// Masking makes the bytes of multibyte characters 128 to 255, so each is escaped on
			// its own: "é" becomes "%C3%A9".
			int b = bytes[i] & 0xFF;
			// A percent sign is kept only with two hex digits after it, so "%2G" becomes "%252G".
			boolean keep = b < 0x80 && (Character.isLetterOrDigit(b) || "-._~!$&'()*+,;=:@/?".indexOf(b) >= 0
					|| (b == '%' && i + 2 < bytes.length && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0));
			builder.append(keep ? String.valueOf((char) b) : String.format("%%%02X", b));
		}
		return builder.toString();
	}
	
	public static String md5(String string) {

		// A null string fails at getBytes and, like any failure, is logged and returns null.
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] texts = string.getBytes("UTF-8");
			byte[] bytes = messageDigest.digest(texts);
			StringBuilder builder = new StringBuilder(bytes.length * 2);
			for (byte element : bytes) {
				// Two lowercase hex digits per digest byte give 32 characters.
				builder.append(String.format("%02x", element & 0xFF));
			}
			return builder.toString();
		} catch (Exception e) {
			Log.e(String.format("Problem with parsing md5 from text: %s", string), e);
			return null;
		}
	}
	
}
