/*
 * Stand-in for the Smack StringUtils bundled with appkefu: parseName only.
 */
package com.appkefu.smack.util;

public class StringUtils {

	/** The part before '@' ("user@host/res" gives "user"), the whole string if there is none. */
	public static String parseName(String address) {
		if (address == null) {
			return null;
		}
		int at = address.indexOf('@');
		// Smack takes the last '@' and gives an empty string without one; here the whole string
		// comes back.
		return at < 0 ? address : address.substring(0, at);
	}
}
