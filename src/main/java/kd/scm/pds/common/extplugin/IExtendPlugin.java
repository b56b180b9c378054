package kd.scm.pds.common.extplugin;

import java.io.Serializable;

/** An extension plug-in registered in extplugins.properties. */
public interface IExtendPlugin extends Serializable {

    default void process(ExtPluginContext context) {
    }
}
