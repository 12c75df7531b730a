import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless mode, inside this JVM, and runs test code in the
 * MIDlet's own class loader. Called from inside the MIDlet, it hands on to its copy outside,
 * where MicroEmulator's own classes live.
 */
public final class Emulator {

    private Emulator() {
    }

    /** A new emulator with an empty memory store; returns the new MIDlet's class loader. */
    public static ClassLoader launch() {
        // The bridge may still report the previous test's MIDlet, so keep it to tell the new one
        // apart.
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        // Test classes sit on the MIDlet's class path, so its loader can load the test class
        // again.
        Headless.main(new String[] {"--propertiesjad", "target/balda.jad",
                "--appclasspath", "target/classes" + java.io.File.pathSeparator + "target/test-classes", "Balda"});
        return loaderOfNew(old);
    }

    /**
     * Ends what the game of a finished test still does, since its saves would go into the store
     * of the next test: waits, at most 30 s, for the computer's search and replay, then suspends
     * the game, which stops its countdown.
     */
    public static void settle(ClassLoader loader) throws Throwable {
        long end = System.currentTimeMillis() + 30000;
        // A thread that has just been started may show none of its frames yet: quiet twice.
        for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // A frame of either class anywhere resets the count, so it takes two checks in a row,
            // 50 ms apart, with none.
            quiet = computerPlays() ? 0 : quiet + 1;
        }
        // Loaded through the MIDlet's loader, since this class may not see that copy of GameSave.
        // No profile means no game to suspend.
        Object game = loader.loadClass("GameSave").getMethod("getProfile").invoke(null);
        if (game != null) {
            game.getClass().getMethod("suspend").invoke(game);
        }
    }

    private static boolean computerPlays() {
        // Matches by class name only, so the threads of any loader count.
        for (StackTraceElement[] frames : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : frames) {
                String name = frame.getClassName();
                if (name.equals("BackgroundTask") || name.equals("HintAnimationTask")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the MIDlet again in the same emulator, so that the record store is kept. */
    public static ClassLoader relaunch() throws Throwable {
        // MIDletBridge here may be a copy apart from the one the running emulator uses.
        if (!outside()) {
            return (ClassLoader) callOutside("relaunch");
        }
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return loaderOfNew(old);
    }

    /** The MIDlet that the emulator runs now. */
    public static MIDlet currentMIDlet() throws Throwable {
        return outside() ? MIDletBridge.getCurrentMIDlet() : (MIDlet) callOutside("currentMIDlet");
    }

    private static boolean outside() {
        // Only the outside copy shares a loader with MIDlet and MicroEmulator.
        return Emulator.class.getClassLoader() == MIDlet.class.getClassLoader();
    }

    private static Object callOutside(String method) throws Throwable {
        try {
            return Class.forName("Emulator", true, MIDlet.class.getClassLoader()).getMethod(method).invoke(null);
        } catch (InvocationTargetException e) {
            // Unwrapped so the caller sees the real exception or assertion failure.
            throw e.getCause();
        }
    }

    private static ClassLoader loaderOfNew(MIDlet old) {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Null or the same MIDlet both mean the start did not replace it.
        if (midlet == null || midlet == old) {
            throw new IllegalStateException("the MIDlet did not start");
        }
        return midlet.getClass().getClassLoader();
    }

    /** Runs a public method without arguments of a new instance of the named class in loader. */
    public static void call(ClassLoader loader, String className, String method) throws Throwable {
        try {
            Class<?> type = loader.loadClass(className);
            Method m = type.getMethod(method);
            // Needs a public constructor without arguments; every call gets a new instance.
            m.invoke(type.getDeclaredConstructor().newInstance());
        } catch (InvocationTargetException e) {
            // Rethrows the cause, so JUnit reports the test's own AssertionError.
            throw e.getCause();
        }
    }
}
