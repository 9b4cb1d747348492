/*
 * The start command's launcher (not a test): starts the backend (through GameTestBase) and package
 * stand-ins on this machine, launches AppActivity under Robolectric as the system would, and lets it run
 * for launch.seconds (default 20), printing each call that reaches Lua. When the game restarts itself (System.exit after
 * its data download), the launcher starts it again, as the launch intent would.
 *   mvn test -Dtest=GameLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;

import stubs.backend.BackendServer;
import stubs.pkg.PackageServer;

public class GameLauncher extends GameTestBase {

    @Test
    public void run() throws Exception {
        PackageServer pkg = new PackageServer(new File("stubs/pkg/data"), 18572);
        blockExit();
        try {
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launch.seconds", 20);
            launch();
            while (System.currentTimeMillis() < end) {
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                } catch (SecurityException exit) {
                    System.out.println("[launcher] the game exits (" + exit.getMessage() + ") and starts again");
                    launch();
                }
                Thread.sleep(50);
            }
        } finally {
            System.setSecurityManager(null);
            pkg.stop();
            BackendServer.stop();
        }
    }
}
