package com.android.cd.didiexpress.driver.apis;

/**
 * The envelope of every reply, read by ResponseHandler before the body goes to a parser.
 */
public class BaseResponseType {

	/**
	 * -1 stays when the reply has no status member (the weather reply), so such a reply is not
	 * taken for a failure (0).
	 */
	int status = -1;

	/**
	 * Left null when the reply has no msg member.
	 */
	String msg;
}
