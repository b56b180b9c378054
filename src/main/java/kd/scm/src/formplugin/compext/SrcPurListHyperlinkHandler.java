/*
 * Handles a hyperlink click in a grid by reading the clicked cell's value. When that value is a
 * record reference, it opens the record's form in a new main tab, using the entity name and
 * primary key. Clicks on plain values or empty cells do nothing.
 */
package kd.scm.src.formplugin.compext;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtendPlugin;

/** Opens, in a new main tab, the record that the clicked grid cell links to. */
public class SrcPurListHyperlinkHandler implements IExtendPlugin {
    @Override
    public void process(ExtPluginContext context) {
        HyperLinkClickEvent evt = context.getHyperLinkClickEvent();
        Object value = context.getView().getModel().getValue(evt.getFieldName(), evt.getRowIndex());
        if (!(value instanceof DynamicObject)) {
            return;
        }
        DynamicObject target = (DynamicObject) value;
        BillShowParameter billParameter = new BillShowParameter();
        // The form id comes from the referenced object's entity type, so no per-field mapping is
        // needed.
        billParameter.setFormId(target.getDynamicObjectType().getName());
        billParameter.setPkId(target.getPkValue());
        billParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        context.getView().showForm(billParameter);
    }
}
