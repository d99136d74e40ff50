/*
 * Holds, in one static field, the application that init was last given.
 */
package com.sdk;

import android.app.Application;

/**
 * Keeps the application for the fission (invite) service.
 */
public class FissionManager {
    private static Application _application;

    public static void init(Application application) {
        _application = application;
    }
}
