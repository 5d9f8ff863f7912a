// Plain stand-in for the sign-in service's FacebookError (com.facebook.android); the stand-in never
// raises it.
package com.facebook.android;

/**
 * An error the service answered with.
 */
public class FacebookError extends RuntimeException {
}
