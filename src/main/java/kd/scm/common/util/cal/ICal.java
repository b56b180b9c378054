package kd.scm.common.util.cal;

import kd.bos.entity.datamodel.IDataModel;

/** Recalculation after an entry field edit. */
public interface ICal {
    void proChanged(IDataModel model, String entry, String field);
}
