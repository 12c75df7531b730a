import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Runs each test method in a fresh MIDlet with an empty record store: the test class is loaded
 * again through the MIDlet's class loader, so that it sees the game's classes as the phone runs
 * them.
 */
public final class InEmulator extends BlockJUnit4ClassRunner {

    public InEmulator(Class<?> type) throws InitializationError {
        super(type);
    }

    @Override
    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                ClassLoader loader = Emulator.launch();
                try {
                    // By name, so the class is loaded again through the MIDlet's loader.
                    Emulator.call(loader, method.getDeclaringClass().getName(), method.getName());
                } finally {
                    // Runs even when the test fails, so its game cannot write into the next test's
                    // store.
                    Emulator.settle(loader);
                }
            }
        };
    }
}
