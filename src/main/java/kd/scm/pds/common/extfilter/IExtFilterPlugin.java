package kd.scm.pds.common.extfilter;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/** A filter scheme registered as pds_extfilter.<number> in extplugins.properties. */
public interface IExtFilterPlugin {

    QFilter getQFilter(IFormView view, Map<String, Object> params);
}
