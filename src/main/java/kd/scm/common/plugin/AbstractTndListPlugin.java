package kd.scm.common.plugin;

import kd.bos.list.plugin.AbstractListPlugin;

/** Base of the tendering list plug-ins. */
public abstract class AbstractTndListPlugin extends AbstractListPlugin {
}
