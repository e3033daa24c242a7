/*
 * Stand-in for the Fabric crash-reporting kit (served by no registry here). It only lets the app's
 * start-up code run: no kit is started and no crash is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
