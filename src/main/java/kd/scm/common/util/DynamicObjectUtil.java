/*
 * Collects the keys of an entry grid's child controls in grid order, for use as field names. A
 * null grid gives an empty, modifiable list rather than null.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;

public class DynamicObjectUtil {

    /**
     * keys of the grid's columns (empty for a missing grid)
     */
    public static List<String> getContainerProperties(EntryGrid grid) {
        List<String> keys = new ArrayList<>();
        if (grid != null) {
            for (Control control : grid.getItems()) {
                keys.add(control.getKey());
            }
        }
        return keys;
    }
}
