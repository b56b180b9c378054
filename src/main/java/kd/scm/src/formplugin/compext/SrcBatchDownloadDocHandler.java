/*
 * Extension step for the selected rows of the entryentity grid. For each row it reads the
 * attachment collection from the field named by the "attachment" plug-in parameter. It then starts
 * a download for every attachment whose url is not blank. It returns at once when no row is
 * selected.
 */
package kd.scm.src.formplugin.compext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;

import org.apache.commons.lang3.StringUtils;

/** Downloads the attachments in field paramMap "attachment" of the selected "entryentity" rows. */
public class SrcBatchDownloadDocHandler implements IExtendPlugin {
    @Override
    public void process(ExtPluginContext context) {
        IFormView view = context.getView();
        if (!PdsCommonUtils.isSelectEntry(view, "entryentity")) {
            return;
        }
        String field = (String) context.getParamMap().get("attachment");
        EntryGrid grid = view.getControl("entryentity");
        for (int row : grid.getSelectRows()) {
            Object atts = view.getModel().getValue(field, row);
            // Null or non-collection values in the field are skipped, so rows without attachments
            // cause no error.
            if (!(atts instanceof Iterable)) {
                continue;
            }
            for (Object att : (Iterable<?>) atts) {
                String url = ((DynamicObject) att).getString("url");
                if (StringUtils.isNotBlank(url)) {
                    view.download(url);
                }
            }
        }
    }
}
