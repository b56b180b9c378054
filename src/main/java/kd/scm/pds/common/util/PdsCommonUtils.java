/*
 * Gathers the conversions and view helpers shared by the tendering plug-ins: lenient converters
 * from objects to strings, longs and booleans; supplier lookup for the current user through
 * business partners; filling an entry grid from another entity; and small form tasks such as
 * selection checks and parent refresh. The converters never throw on bad input and fall back to a
 * default instead, so callers test for 0 or false rather than catching exceptions.
 */
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;

import org.apache.commons.lang3.StringUtils;

/** Shared helpers of the tendering plug-ins. */
public class PdsCommonUtils {

    public static String object2String(Object value, String dft) {
        return value == null ? dft : value.toString();
    }

    /** null, blank or non-numeric text -> 0 */
    public static long object2Long(Object value) {
        // Numbers are cut, not rounded, so a Double of 4.9 gives 4.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // Text is trimmed first, so " 42 " gives 42, while "4.5", "abc" or a number beyond the
            // long range give 0.
            return value == null ? 0L : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Boolean as is; text "true" or "1" -> true; anything else false */
    public static boolean object2Boolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Any other object is judged by its text, so Integer 1 and "TRUE" give true, while "yes"
        // or 2 give false.
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public static Object getCustomParamValue(IFormView view, String key) {
        return view.getFormShowParameter().getCustomParams().get(key);
    }

    /** "<page id of the top-most ancestor>|<formId>|<key>"; the separator is "|" */
    public static String getPageIdKey(IFormView view, String formId, String key) {
        IFormView top = view;
        // Walks up the parents to the root view, so a child of page p1 gives "p1|formId|key"; a
        // root whose page id is null gives an empty first part.
        while (top != null && top.getParentView() != null) {
            top = top.getParentView();
        }
        return buildString(top == null ? "" : object2String(top.getPageId(), ""), "|", formId, "|", key);
    }

    /** ids of bd_bizpartner records the current user belongs to (bd_bizpartneruser rows) */
    static Set<Long> getBizPartnerIds() {
        Set<Long> ids = new HashSet<>();
        // Reads only the rows of the user in the current request; the set drops duplicates.
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        for (DynamicObject row : QueryServiceHelper.query("bd_bizpartneruser", "bizpartner.id", filter.toArray())) {
            ids.add(row.getLong("bizpartner.id"));
        }
        return ids;
    }

    /** ids of the bd_supplier records of the current user's business partners */
    public static List<Long> getSupplierByUserOfBizPartner() {
        List<Long> ids = new ArrayList<>();
        // Works in two steps: first the user's business partners, then the suppliers linked to any
        // of them.
        QFilter filter = new QFilter("bizpartner", "in", getBizPartnerIds());
        for (DynamicObject row : QueryServiceHelper.query("bd_supplier", "id", filter.toArray())) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    public static boolean isSelectEntry(IFormView view, String entryKey) {
        EntryGrid grid = view.getControl(entryKey);
        // A missing grid and a grid with no selected row both show the same tip and give false.
        if (grid == null || grid.getSelectRows() == null || grid.getSelectRows().length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "PdsCommonUtils_0",
                    "scm-pds-common", new Object[0]));
            return false;
        }
        return true;
    }

    /** the tender app "tnd" opened by an outside user (user type "3") */
    public static boolean isTnd(String appId, String userType) {
        return "tnd".equals(appId) && "3".equals(userType);
    }

    public static void refreshParentView(IFormView view) {
        IFormView parent = view.getParentView();
        if (parent != null) {
            // A view without a parent is left alone.
            parent.invokeOperation("refresh");
        }
    }

    public static String buildString(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // StringBuilder writes a null part as "null".
            sb.append(part);
        }
        return sb.toString();
    }

    /** replaces the entry rows by one row per matching row of entity, copying the grid's columns */
    public static void createEntryEntity(IFormView view, String entity, QFilter filter, Set<String> excludedFields,
            String entryKey) {
        IDataModel model = view.getModel();
        // Old rows are removed first, so even when no column remains the entry ends up empty.
        model.deleteEntryData(entryKey);
        List<String> cols = DynamicObjectUtil.getContainerProperties(view.getControl(entryKey));
        if (excludedFields != null) {
            // Excluded fields are dropped from the list used for both loading and copying.
            cols.removeAll(excludedFields);
        }
        if (cols.isEmpty()) {
            return;
        }
        QFilter[] filters = filter == null ? null : filter.toArray();
        // The grid's column keys double as the select list, so they must be field names of entity.
        for (DynamicObject src : BusinessDataServiceHelper.load(entity, String.join(",", cols), filters)) {
            int row = model.createNewEntryRow(entryKey);
            for (String col : cols) {
                Object value = src.get(col);
                // Null values are skipped, so the new row keeps its defaults.
                if (value != null) {
                    model.setValue(col, value, row);
                }
            }
        }
    }

    public static boolean isValidBillType(IFormView view) {
        return view != null && StringUtils.isNotBlank(view.getEntityId());
    }

    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        // Each part is a copy, so later changes to the source do not reach it; five items with
        // size 2 give [a,b], [c,d] and [e].
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }
}
