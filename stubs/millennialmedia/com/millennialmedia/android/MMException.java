// Stand-in for the Millennial Media ad SDK (not served by any registry): only the members the app
// calls, and it shows no ads.
package com.millennialmedia.android;

public class MMException extends Exception {
	private final int code;

	public MMException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
