/*
 * Handles the quote cost detail view by sending each hyperlink click in the entryentity grid to
 * the extension plugin registered as SrcPurListHyperlinkHandler, with the view and the click event
 * packed into an ExtPluginContext.
 */
package kd.scm.tnd.formplugin;

import java.util.EventObject;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

/**
 * 报价成本明细
 */
public class TndVieOnlineCostDetail extends AbstractFormPlugin implements HyperLinkClickListener {

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // The listener is attached in registerListener, so the grid clicks reach hyperLinkClick.
        // Without this registration the handler is never called.
        entryGrid.addHyperClickListener(this);
    }
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        context.setHyperLinkClickEvent(evt);
        ExtPluginFactory.executeExtplugin("SrcPurListHyperlinkHandler", context, true);
    }
}
