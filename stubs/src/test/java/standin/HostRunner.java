// Stand-in for the part of the Android host that Robolectric leaves out: a device installs the
// content providers of the manifest (FirebaseInitProvider among them) before Application.onCreate;
// Robolectric 4.18.1 can do it but keeps it switched off. Tests and the start command run with this
// runner so that the app starts as it does on a device.
package standin;

import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class)
                .invoke(environment, true);
        // A device starts the app in a new process: the singletons of the Bluetooth layer and of
        // the database (bound to the previous test's application and files) and the simulated
        // toys' state do not outlive the application of the previous test.
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        for (String name : new String[]{"com.allania.btservice.work.BtWork", "com.allania.btservice.DxBtUtils",
                "com.allania.lvs.connect.dao.DatabaseHelper", "com.allania.lvs.connect.dao.DaoUtils"}) {
            for (java.lang.reflect.Field field : Class.forName(name, false, loader).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                        && !field.getType().isPrimitive() && (field.getName().equals("instance") || name.endsWith("DaoUtils"))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Class.forName("com.xtremeprog.sdk.ble.ToyBle", true, loader).getMethod("reload").invoke(null);
        // A device has been up a while when the app starts, and Robolectric's elapsedRealtime()
        // starts each test at 100 ms and stands still. AndroidAsync's selector orders its immediate
        // jobs by a count that it takes for a time before elapsedRealtime(); from the 101st in one
        // run, a job (the app's listen(), which the main thread waits for) never came due. An
        // hour's deep sleep moves elapsedRealtime() alone, not the loopers' uptime clock.
        Method deepSleep = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock", true, loader)
                .getDeclaredMethod("deepSleep", long.class);
        deepSleep.setAccessible(true);
        deepSleep.invoke(null, 3_600_000L);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
