// Stand-in for the Facebook Audience Network SDK: no ad server, so no error is ever reported.
package com.facebook.ads;

/**
 * This stub is empty, unlike the SDK's AdError, which carries an error code and message.
 */
public class AdError {
}
