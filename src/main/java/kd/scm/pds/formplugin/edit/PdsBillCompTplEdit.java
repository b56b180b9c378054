package kd.scm.pds.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;

/** Base of the tendering bill plug-ins. */
public class PdsBillCompTplEdit extends AbstractBillPlugIn {
}
