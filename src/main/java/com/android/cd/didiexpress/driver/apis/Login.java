/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.cd.didiexpress.driver.apis;

public class Login {

}
