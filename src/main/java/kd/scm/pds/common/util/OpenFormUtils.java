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

    // list of entity, started with filter
    public static void openListPage(IFormView view, String entity, ShowType showType, Map<String, Object> params, QFilter filter, String caption) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId(entity);
        if (filter != null) p.getListFilterParameter().getQFilters().add(filter);
        show(view, p, showType, params, caption);
    }

    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params, String caption) {
        openDynamicPage(view, formId, showType, params, caption, null);
    }

    // a non-blank pageId brings back that page when it is already open
    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params, String caption, String pageId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        if (StringUtils.isNotBlank(pageId)) p.setPageId(pageId);
        show(view, p, showType, params, caption);
    }

    // the opened form keeps the caller's app id
    private static void show(IFormView view, FormShowParameter p, ShowType showType, Map<String, Object> params, String caption) {
        p.setAppId(view.getFormShowParameter().getAppId());
        p.getOpenStyle().setShowType(showType);
        if (params != null) p.setCustomParams(params);
        if (caption != null) p.setCaption(caption);
        view.showForm(p);
    }
}
