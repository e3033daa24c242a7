/*
 * Stand-in for the Crashlytics kit (served by no registry here), handed to Fabric.with at start-up.
 * It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
