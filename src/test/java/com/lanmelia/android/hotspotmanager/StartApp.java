package com.lanmelia.android.hotspotmanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (its host here): launches the launcher activity and prints
 * its screen. Not a test (the default run skips the name): mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Prints to standard output and asserts nothing, so it fails only if launching throws.
        System.out.println(Screen.describe(Screen.launch().get()));
    }
}
