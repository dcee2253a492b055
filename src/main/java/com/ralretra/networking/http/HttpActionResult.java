/*
 * Carries the outcome of parsing a response: a status plus either result strings, a message with
 * an optional exception, or an integer code with an optional exception. Each constructor fills
 * only its own fields.
 */
package com.ralretra.networking.http;

public final class HttpActionResult {

	public ResultStatus status;
	public String[] strings;
    public int code;
    public Exception exception;
	private String message;


	public HttpActionResult(ResultStatus statusIn, String[] stringsIn) {
		this.status = statusIn;
		this.strings = stringsIn;
	}


    public HttpActionResult(ResultStatus statusIn, String message, Exception e) {
        this.status = statusIn;
        this.message = message;
        this.exception = e;
    }

    public HttpActionResult(ResultStatus statusIn, int code, Exception e) {
        this.status = statusIn;
        this.code = code;
        this.exception = e;
    }

	public static enum ResultStatus {
        OK, FAIL, VERIFICATION_FAIL
    }
}
