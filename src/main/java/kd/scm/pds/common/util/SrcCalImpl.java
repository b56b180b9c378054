package kd.scm.pds.common.util;

import java.math.BigDecimal;

import kd.bos.entity.datamodel.IDataModel;
import kd.scm.common.util.cal.ICal;

/** A price or qty edit on the entry's current row sets amount = price x qty and marks the row ischanged. */
public class SrcCalImpl implements ICal {
    @Override
    public void proChanged(IDataModel model, String entry, String field) {
        int row = model.getEntryCurrentRowIndex(entry);
        if (row < 0 || !("price".equals(field) || "qty".equals(field))) {
            return;
        }
        model.setValue("amount", dec(model.getValue("price", row)).multiply(dec(model.getValue("qty", row))), row);
        model.setValue("ischanged", Boolean.TRUE, row);
    }

    /** A number value as BigDecimal, null as zero. */
    public static BigDecimal dec(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        } else if (value == null) {
            return BigDecimal.ZERO;
        } else {
            return new BigDecimal(value.toString());
        }
    }
}
