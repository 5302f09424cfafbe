package cn.aldevia.kaichi;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

import io.xlink.cloud.CloudServer;
import io.xlink.wifi.sdk.sim.SimulatedNetwork;

/**
 * Robolectric runner that starts the cloud stand-in inside the sandbox, with empty state, before
 * Robolectric creates KaichiApplication from the manifest, so the app's services point at it.
 */
public class KaichiTestRunner extends RobolectricTestRunner {

    public KaichiTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Uses the sandbox's copy of the class: only its static state is seen by the app code.
        Class<?> cloud = sandbox.bootstrappedClass(CloudServer.class);
        // Start, then reset, so every test begins with an empty cloud and an empty simulated
        // network.
        cloud.getMethod("start").invoke(null);
        cloud.getMethod("reset").invoke(null);
        Object network = sandbox.bootstrappedClass(SimulatedNetwork.class).getMethod("getInstance").invoke(null);
        network.getClass().getMethod("clear").invoke(network);
        // Called last because it creates the application, which must find the cloud already
        // running.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
