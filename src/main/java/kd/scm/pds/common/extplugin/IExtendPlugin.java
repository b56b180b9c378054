package kd.scm.pds.common.extplugin;

/** An extension plug-in registered in extplugins.properties. */
public interface IExtendPlugin {

    default void process(ExtPluginContext context) {
    }
}
