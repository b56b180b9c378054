/*
 * Shows on the invitenum label how many tnd_inviteletter ids the service returns, and opens those
 * letters as a list in a new tab when the label is clicked. afterBindData caches an id filter
 * under the label's key, and click reads it back.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;
import java.util.Set;

import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.tnd.service.TndBillServiceImpl;

public class TndQueryTodoPlugin extends AbstractFormPlugin {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("invitenum");
    }

    /**
     * 设置数量
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        TndBillServiceImpl serviceImp = new TndBillServiceImpl();
        Set<Long> inviteIdSet = serviceImp.getDataByQueryPlugin("tnd_inviteletter");
        Label invitenum = this.getView().getControl("invitenum");
        // When the service returns null, the label keeps its text and nothing is cached, so
        // clicking it opens nothing.
        if (inviteIdSet != null) {
            invitenum.setText(String.valueOf(inviteIdSet.size()));
            QFilter idFilter = new QFilter("id", "in", inviteIdSet);
            // The filter is stored as a serialized string, and click rebuilds it with
            // fromSerializedString.
            this.getPageCache().put("invitenum", idFilter.toSerializedString());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "invitenum":
                String qfilterStr = this.getPageCache().get(key);
                if (qfilterStr != null) {
                    QFilter qFilter = QFilter.fromSerializedString(qfilterStr);
                    OpenFormUtils.openListPage(this.getView(), "tnd_inviteletter", ShowType.MainNewTabPage, null, qFilter, null);
                }
                break;
        }
    }
}
