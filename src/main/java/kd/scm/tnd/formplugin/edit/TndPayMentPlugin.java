/*
 * Handles the fee payment bill. Before binding, it prefills the payment fields of an unpaid bill
 * or locks them otherwise. After a successful submit or unsubmit, it refreshes the parent view. On
 * closing, it asks for confirmation while the bill is still in saved status. A Yes answer in
 * confirmCallBack sets isExiting and reissues close, so the second beforeClosed returns at once
 * instead of asking again.
 */
package kd.scm.tnd.formplugin.edit;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

import org.apache.commons.lang3.StringUtils;

public class TndPayMentPlugin extends AbstractBillPlugIn {

	/**
	 * Set only after the user confirms the exit prompt and never reset, so once it is set, any
	 * later close of this page skips the prompt.
	 */
	private volatile boolean isExiting = false;

	@Override
	// 绑定数据前根据缴费状态设置缴费字段
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		//根据缴费状态对缴费金额和缴费日期赋值，已缴费则锁定相关字段
		IDataModel model = this.getModel();
		Object paystatus = model.getValue("paystatus");
		//paystatus为未缴费
		if (PayStatusEnums.NOPAY.getValue().equals(paystatus.toString())) {
			// The amount defaults to the bill amount only when the payment amount is zero, so an
			// entered amount is kept; the pay date is always reset to the current time from
			// TimeServiceHelper.
			if (BigDecimal.ZERO.compareTo((BigDecimal)model.getValue("payamount")) ==0){
				model.setValue("payamount",model.getValue("amount"));
			}
			model.setValue("paydate", TimeServiceHelper.now());
			// Clearing the changed flag keeps these defaults from marking the bill as modified.
			this.getModel().setDataChanged(false);
		} else {
			// For any other pay status, the three fields are disabled and the two required flags
			// are dropped, so locked fields are not demanded as input.
			this.getView().setEnable(false, new String[] {"payamount","paydate","remark"});
			DecimalEdit payamount = this.getView().getControl("payamount");
			DateTimeEdit paydate = this.getView().getControl("paydate");
			payamount.setMustInput(false);
			paydate.setMustInput(false);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		String key = evt.getOperateKey();
		if ("submit".equals(key) || "unsubmit".equals(key)) {
			if (evt.getOperationResult() != null && evt.getOperationResult().isSuccess()) {
				// 刷新父视图
				PdsCommonUtils.refreshParentView(this.getView());
				this.getModel().setDataChanged(false);
			}
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent evt) {
		super.beforeClosed(evt);
		//在退出打开页面时，如存在处于暂存状态的单据则出现提示，防止用户点击退出按钮时，直接退出导致接下来的清单上拉无法拉取到最新的缴费结果
		if (isExiting || evt.isCancel() || !BillStatusEnum.SAVE.getVal().equals(this.getModel().getDataEntity().getString("entrystatus"))) {
            return;
        }
        // Checks the stored row: if its entrystatus in the database is not saved (A), the close
        // goes ahead without a prompt.
        QFilter filter = new QFilter("entrystatus", "!=", BillStatusEnum.SAVE.getVal());
        filter.and("id", "=", this.getModel().getDataEntity().getPkValue());
		if (QueryServiceHelper.exists(this.getView().getEntityId(), filter.toArray())) {
            return;
		}
		// A page cache value of 1 under this key also suppresses the prompt.
		String callBackId = this.getPageCache().get("pdsCompDataChangeCallBackKey");
		if ("1".equals(callBackId)) {
			return;
		}
		// The close is cancelled before the confirmation is shown; the callback id exit is what
		// confirmCallBack matches.
		evt.setCancel(true);
		this.getView().showConfirm(ResManager.loadKDString("您当前处理的缴费单未完成缴费，请进行提交(完成缴费)或保存(暂存数据)，是否继续退出？", "TndPayMentPlugin_0", "scm-tnd-formplugin", new Object[0]),
				MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("exit"));
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		super.confirmCallBack(evt);
		// Only a Yes to the exit prompt closes the page; No leaves the close cancelled.
		if (StringUtils.equals("exit", evt.getCallBackId())) {
			if (evt.getResult().equals(MessageBoxResult.Yes)) {
				isExiting = true;
				this.getView().invokeOperation("close");
			}
		}
	}
}
