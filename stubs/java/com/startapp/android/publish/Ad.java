/*
 * Stand-in for the StartApp ad SDK (an ad service, not served by any registry): what a loaded ad
 * hands to its AdEventListener.
 */
package com.startapp.android.publish;

public class Ad {
}
