/*
 * Opens bill lists and dynamic forms from a view. The public methods build a ListShowParameter or
 * FormShowParameter and hand it to show, which applies the caller's app id, the show type, the
 * custom parameters and the caption, then displays the form.
 */
package kd.scm.pds.common.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

/** Builds show parameters and opens forms from a view. */
public class OpenFormUtils {

    /** list of entity, started with filter */
    public static void openListPage(IFormView view, String entity, ShowType showType, Map<String, Object> params,
            QFilter filter, String caption) {
        ListShowParameter listParameter = new ListShowParameter();
        // The list opens in the generic list form bos_list, with the bill entity as its content.
        listParameter.setFormId("bos_list");
        listParameter.setBillFormId(entity);
        // A null filter opens the list without a filter.
        if (filter != null) {
            listParameter.getListFilterParameter().getQFilters().add(filter);
        }
        show(view, listParameter, showType, params, caption);
    }

    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            String caption) {
        // Passes a null page id, so no page id is set.
        openDynamicPage(view, formId, showType, params, caption, null);
    }

    /** a non-blank pageId brings back that page when it is already open */
    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            String caption, String pageId) {
        FormShowParameter formParameter = new FormShowParameter();
        formParameter.setFormId(formId);
        // A blank id is ignored, and the parameter keeps whatever page id it already has.
        if (StringUtils.isNotBlank(pageId)) {
            formParameter.setPageId(pageId);
        }
        show(view, formParameter, showType, params, caption);
    }

    /** the opened form keeps the caller's app id */
    private static void show(IFormView view, FormShowParameter showParameter, ShowType showType,
            Map<String, Object> params, String caption) {
        // Copying the app id makes the opened form run under the caller's app.
        showParameter.setAppId(view.getFormShowParameter().getAppId());
        showParameter.getOpenStyle().setShowType(showType);
        // A null params or caption leaves the parameter's own values in place.
        if (params != null) {
            showParameter.setCustomParams(params);
        }
        if (caption != null) {
            showParameter.setCaption(caption);
        }
        view.showForm(showParameter);
    }
}
