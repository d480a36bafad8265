/*
 * Loads each test class again through the MIDlet's class loader before handing it to JUnit, so its
 * references to game classes reach the same class objects the running emulator uses.
 */
package unnamed;

import java.io.File;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts the game once per JVM in headless MicroEmulator and runs each test class through the
 * MIDlet's class loader, so tests reach the running StartMidlet, GameData and GameCanvas.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {

    private static final String[] SHARED = { "org.junit.Test", "org.junit.Assert", "org.junit.Before",
            "org.junit.BeforeClass", "org.junit.runner.RunWith", EmulatorRunner.class.getName() };

    private static MIDletClassLoader loader;

    public EmulatorRunner(Class<?> testClass) throws InitializationError, ClassNotFoundException {
        super(midletLoader().loadClass(testClass.getName()));
    }

    private static synchronized MIDletClassLoader midletLoader() {
        if (loader == null) {
            // Started once per JVM, guarded by the null check under synchronized, with in-memory
            // record stores, game.jad properties and both class folders on the app classpath; the
            // loader is then taken from the MIDlet it started.
            Headless.main(new String[] { "--rms", "memory", "--propertiesjad", "game.jad", "--appclasspath",
                    "target/classes" + File.pathSeparator + "target/test-classes",
                    "com.game.engine.midlet.StartMidlet" });
            loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            for (int i = 0; i < SHARED.length; i++) {
                loader.disableClassPreporcessing(SHARED[i]);
            }
        }
        return loader;
    }
}
