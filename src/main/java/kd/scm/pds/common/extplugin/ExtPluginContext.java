/*
 * Carries what an extension plug-in receives: the form view, a parameter map and the clicked
 * hyperlink event. Callers fill it through the setters and the map's getter before handing it to
 * ExtPluginFactory.executeExtplugin.
 */
package kd.scm.pds.common.extplugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickEvent;

/** What an extension plug-in works on: the view, free parameters, the clicked link. */
public class ExtPluginContext {

    private IFormView view;
    /**
     * The map is created once and never replaced; callers add entries through getParamMap, since
     * there is no setter.
     */
    private final Map<String, Object> paramMap = new HashMap<>();
    private HyperLinkClickEvent hyperLinkClickEvent;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public void setHyperLinkClickEvent(HyperLinkClickEvent hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }
}
