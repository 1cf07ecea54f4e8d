package com.android.cd.didiexpress.driver.apis;

import java.lang.reflect.Type;

/**
 * Turns a reply body into T. ResponseHandler makes a new instance with the no-arg constructor and
 * calls handleParse by reflection.
 */
public abstract class BaseParseMethod<T> {

	/**
	 * Kept public with no arguments, since ResponseHandler creates parsers through it.
	 */
	public BaseParseMethod() {
	}

	public abstract Type getType();

	public abstract T handleParse(String response);

	public abstract void handleInsert(T t);
}
