package kd.scm.tnd.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/** Tasks of the project list: to-do bills of a project's flow and opening them. */
public class TndProjectTaskUtils {

    // the bill entities flow nodes point at (biznode.bizobject), the same keys as column taskhandleop in
    // lists/tnd_project.json
    private static final Set<String> TASK_OPS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "tnd_inviteletter", "tnd_apply", "tnd_payment", "tnd_tenderbill", "tnd_quotebill")));

    public static Set<String> getProjectTaskOpSet() {
        return TASK_OPS;
    }

    /**
     * "entity|billId,entity|billId" (a row's todotask) -> entity to bill id; parts without an id, such as "--",
     * are skipped
     */
    public static Map<String, Long> getTodoTaskMap(String tasks) {
        Map<String, Long> map = new HashMap<>();
        if (StringUtils.isBlank(tasks)) {
            return map;
        }
        for (String task : tasks.split(",")) {
            String[] parts = task.split("\\|");
            if (parts.length == 2) {
                map.put(parts[0], Long.valueOf(parts[1]));
            }
        }
        return map;
    }

    /**
     * opens bill billId of entity opKey in a new main tab of the same app; 0 opens a new bill
     */
    public static void openProjectTask(IFormView view, String pluginName, String opKey, long billId,
            String numberProp) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(opKey);
        param.setAppId(view.getFormShowParameter().getAppId());
        if (billId != 0L) {
            param.setPkId(billId);
        }
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(param);
    }
}
