/*
 * Reads extension class names from extplugins.properties once, when the class loads, and creates
 * instances of them by reflection. getExtPluginInstance makes a new object on each call, while
 * getExtPluginInstanceSingle keeps one object per class name. executeExtplugin runs the process
 * method of the registered plug-ins with a context the caller has filled. A key missing from the
 * file falls back to the given default class name, or to nothing.
 */
package kd.scm.pds.common.extplugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.BizLog;

/** Extension registry: classpath extplugins.properties, key=class name[,class name...]. */
public class ExtPluginFactory {

    private static final ExtPluginFactory INSTANCE = new ExtPluginFactory();
    private final Properties registry = new Properties();
    private final Map<String, Object> singles = new ConcurrentHashMap<>();

    private ExtPluginFactory() {
        // A missing file leaves the registry empty, so every lookup uses the default name or gives
        // null; read errors are logged, not thrown.
        try (InputStream in = ExtPluginFactory.class.getClassLoader().getResourceAsStream("extplugins.properties")) {
            if (in != null) {
                registry.load(in);
            }
        } catch (Exception e) {
            BizLog.log("ExtPluginFactory: extplugins.properties not read: " + e);
        }
    }

    public static ExtPluginFactory getInstance() {
        return INSTANCE;
    }

    /**
     * a new instance of the first class registered for key, or null
     */
    public Object getExtPluginInstance(String key) {
        return create(className(key, null));
    }

    /**
     * one shared instance of the registered (else the default) class, or null
     */
    public Object getExtPluginInstanceSingle(String key, String defaultClassName) {
        String name = className(key, defaultClassName);
        if (name == null) {
            return null;
        }
        // Objects are cached by class name, so two keys naming the same class share one object. A
        // failed creation is not cached and is tried again on the next call.
        Object plugin = singles.get(name);
        if (plugin == null) {
            plugin = create(name);
            if (plugin != null) {
                singles.put(name, plugin);
            }
        }
        return plugin;
    }

    public static void executeExtplugin(String key, ExtPluginContext context, boolean single) {
        executeExtplugin(key, context, single, null);
    }

    /**
     * runs the first (single) or every plug-in registered for key, else the default class
     */
    public static void executeExtplugin(String key, ExtPluginContext context, boolean single, String defaultClassName) {
        String names = getInstance().registry.getProperty(key, defaultClassName);
        if (names == null) {
            return;
        }
        // With the names "a.B, c.D", each name is created and run in order; with single, only a.B
        // is created and tried.
        for (String name : names.split(",")) {
            Object plugin = getInstance().create(name.trim());
            // Classes that do not implement IExtendPlugin, or that fail to load, are skipped
            // without an error.
            if (plugin instanceof IExtendPlugin) {
                ((IExtendPlugin) plugin).process(context);
            }
            // The break follows the first name whether or not that plug-in ran.
            if (single) {
                break;
            }
        }
    }

    private String className(String key, String defaultClassName) {
        String names = registry.getProperty(key, defaultClassName);
        // Takes the first comma-separated name, trimmed, so "a.B, c.D" gives "a.B".
        return names == null ? null : names.split(",")[0].trim();
    }

    private Object create(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        try {
            // Needs a no-argument constructor; any failure is logged and gives null.
            return Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            BizLog.log("ExtPluginFactory: cannot create " + name + ": " + e);
            return null;
        }
    }
}
