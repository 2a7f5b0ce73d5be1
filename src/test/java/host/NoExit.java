/*
 * Turns System.exit into a thrown ExitCalled by installing a security manager whose only real
 * check is checkExit; install does nothing if that guard is already set, and uninstall clears it
 * so exit works again.
 */
package host;

import java.security.Permission;

/** The app calls System.exit(0) from onDestroy and from dialogs; this turns that call into an exception. */
public final class NoExit {
    public static final class ExitCalled extends SecurityException {
        ExitCalled() { super("System.exit called"); }
    }

    private NoExit() { }

    @SuppressWarnings("removal")
    public static synchronized void install() {
        // Returning early keeps repeated installs from replacing the guard.
        if (System.getSecurityManager() instanceof Guard) return;
        System.setSecurityManager(new Guard());
    }

    @SuppressWarnings("removal")
    public static synchronized void uninstall() {
        System.setSecurityManager(null);
    }

    @SuppressWarnings("removal")
    private static final class Guard extends SecurityManager {
        /**
         * These empty overrides grant every other permission, so only exit is ever refused.
         */
        @Override public void checkPermission(Permission perm) { }
        @Override public void checkPermission(Permission perm, Object context) { }
        @Override public void checkExit(int status) {
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                if (frame.getClassName().startsWith("org.apache.maven.surefire.")) return; // the test runner's own exit
            }
            // Being a SecurityException, this is thrown out of System.exit, so the JVM keeps
            // running.
            throw new ExitCalled();
        }
    }
}
