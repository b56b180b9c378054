/*
 * Shows the filereq field only when the project on the parent tender bill has issplitdoc set, and
 * hides it otherwise; this is rechecked every time data is bound.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class TndBiddocTndEdit extends AbstractBillPlugIn {
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		hideByIssplitdoc();
	}
	
	private void hideByIssplitdoc() {
		// 若数据来源非法则不处理
		if (!PdsCommonUtils.isValidBillType(this.getView().getParentView())) {
			return;
		}
		// 获取上层单据的实体标识
		String parentkey = this.getView().getParentView().getEntityId();

		// 若上层单据非投标单
		if (!StringUtils.equals("tnd_tenderbill", parentkey)) {
			return;
		}
		DynamicObject projectObj = this.getView().getParentView().getModel().getDataEntity()
				.getDynamicObject("project");
		if (projectObj == null) {
			return;
		}
		Boolean issplitdoc = projectObj.getBoolean("issplitdoc");
		if (!issplitdoc) {
			this.getView().setVisible(false, new String[] { "filereq" });
		} else {
			this.getView().setVisible(true, new String[] { "filereq" });
		}
	}
}
