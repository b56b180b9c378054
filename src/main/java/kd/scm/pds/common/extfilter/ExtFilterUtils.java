package kd.scm.pds.common.extfilter;

import java.util.Map;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class ExtFilterUtils {

    /**
     * the filter of the scheme registered as entity + "." + number, or null
     */
    public static QFilter getExtQFilters(String entity, String number, IFormView view, Map<String, Object> params) {
        Object scheme = ExtPluginFactory.getInstance().getExtPluginInstance(entity + "." + number);
        return scheme instanceof IExtFilterPlugin ? ((IExtFilterPlugin) scheme).getQFilter(view, params) : null;
    }

    /**
     * a multi-valued base-data field matches when any of its elements is in ids
     */
    public static QFilter getMultiBaseDataFilter(String field, Set<Long> ids) {
        return new QFilter(field + ".id", "in", ids);
    }
}
