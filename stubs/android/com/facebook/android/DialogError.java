// Plain stand-in for the sign-in service's DialogError (com.facebook.android); the stand-in's dialogs
// never raise it.
package com.facebook.android;

/**
 * A dialog that failed to load.
 */
public class DialogError extends Exception {
}
