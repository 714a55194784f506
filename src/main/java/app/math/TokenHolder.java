/*
 * Holds one shared string that is set on load if null; the vector classes read it and Vec4f may
 * replace it.
 */
package app.math;

public class TokenHolder {
	private static String token;
	static {
		if (getToken() == null) {
			setToken("tqGAFb");
		}
	}

	private TokenHolder() {
	}

	public static void setToken(String token) {
		TokenHolder.token = token;
	}

	public static String getToken() {
		return token;
	}
}
