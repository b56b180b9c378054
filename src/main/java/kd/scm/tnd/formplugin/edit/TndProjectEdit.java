/*
 * Guards and prepares the tender project bill form. Before the form opens, it cancels opening when
 * the tender feature has no license or when the record falls outside the extension filters. It
 * repeats the license check before every operation. Before binding, it fills the source type,
 * works out each main-flow node's business status and fills the template. After binding, it clears
 * the changed flag. The status pass sends every entrymainflow row through a strategy handler that
 * shares one SrcNodeStatusContext. It then either marks the next row as processing or closes the
 * flow, and keeps the handlers' node list as JSON in the page cache.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.FeatureCheckUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandlerFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;
import kd.scm.tnd.common.util.TndListFilterUtil;

public class TndProjectEdit extends PdsBillCompTplEdit {

	@Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        //校验是否有招采协同的授权
        super.preOpenForm(e);
        // The result map carries hasLicense and licenseMsg; when hasLicense is false, opening is
        // cancelled and licenseMsg is shown.
        Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
        if (!(Boolean) checkResult.get("hasLicense")) {
            e.setCancel(true);
            e.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
        } else {
            QFilter inviteFilter = ExtFilterUtils.getExtQFilters("pds_extfilter",
                "tnd_project", this.getView(), null);
            QFilter openFilter = ExtFilterUtils.getExtQFilters("pds_extfilter",
            		"tnd_apply", this.getView(), null);
        	// A record may be opened if it matches either the tnd_project or the tnd_apply
        	// extension filter, so the two filters are joined with OR.
        	QFilter qfilter = inviteFilter.or(openFilter);
        	
            // Stays 0 when the pk is neither a String nor a Long, so the existence check below is
            // then made against id 0.
            Long pkId = 0L;
            //校验是否有当前操作的权限，结合ExtFilter扩展过滤查询器
            BillShowParameter showParam = (BillShowParameter) e.getSource();
            Object pkIdStr = showParam.getPkId();
            if (pkIdStr instanceof String) {
                pkId = Long.parseLong(String.valueOf(pkIdStr));
            } else if (pkIdStr instanceof Long) {
                pkId = (Long) pkIdStr;
            }

            // Narrows the combined filter to the record being opened; if that record does not pass
            // it, the form is refused.
            qfilter.and("id", "=", pkId);
            boolean exists = QueryServiceHelper.exists(showParam.getFormId(), qfilter.toArray());
            if (!exists) {
                e.setCancel(true);
                e.setCancelMessage(ResManager.loadKDString("没有访问权限","TndProjectEdit_0",
                        "scm-tnd-formplugin", new Object[0]));
            }
        }
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    	super.beforeDoOperation(args);
		// The same license check as in preOpenForm, repeated here so that no operation runs
		// without a license.
		Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
        if (!(Boolean) checkResult.get("hasLicense")) {
            args.setCancel(true);
            args.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
            return;
        }
    }
	@Override
	public void beforeBindData(EventObject e) {
	    // These run before binding so that the values they write appear on first display.
	    setSourceType();
	    setBizStatus();
	    setTemplate();
	}

	/**
	 * 设置标书来源
	 */
	private void setSourceType() {
	    IDataModel model = this.getModel();
	    // Only fills srctype when it is empty, reading tendertype from the src_project row that
	    // has this bill's own id.
	    if (model.getDataEntity().getDynamicObject("srctype") == null) {	        
	        QFilter projectFilter = new QFilter("id","=",Long.parseLong(this.getModel().getDataEntity().getPkValue().toString()));
	        DynamicObject projectObj = QueryServiceHelper.queryOne("src_project", "sourcetype,tendertype", new QFilter[] {projectFilter});
	        if (projectObj == null) {
	            return;
	        }
	        String tendertype = projectObj.getString("tendertype");
	        // A blank tendertype falls back to "1" so that a flow config can still be found.
	        if (tendertype == null || tendertype.trim().equals("")) {
	            tendertype = "1";
	        }
	        // Takes one pds_flowconfig row with issupplier '1' and the same tendertype; if there
	        // is none, srctype stays empty.
	        QFilter srctypeFilter = new QFilter("issupplier","=",'1').and("tendertype","=",tendertype);
	        DynamicObject tempObj = QueryServiceHelper.queryOne("pds_flowconfig", "id", new QFilter[] {srctypeFilter});
	        if (tempObj != null) {
	            model.setValue("srctype", tempObj.getLong("id"));
	        }
	    }
	}
	/**
	 * 设置标书模板
	 */
	private void setTemplate() {
	    IDataModel model = this.getModel();
		// Only picks a template when none is set, taking the first scheme from
		// pds_tplconfig_filter for this entity and source type.
		if (model.getDataEntity().getDynamicObject("template") == null) {
			Map<String, Object> paramMap = new HashMap<>();
	        paramMap.put("biznodebizobject", this.getView().getEntityId());
	        paramMap.put("sourcetype", getModel().getDataEntity().getLong("sourcetype.id"));
			long templateId = SchemeFilterUtils.getFirstSchemeId(model.getDataEntity(),
			        "pds_tplconfig_filter", paramMap);
			// A templateId of 0 or less means no scheme matched, and the bill is left unchanged.
			if (templateId > 0) {
			    model.setValue("template", templateId);
			    DynamicObject obj = model.getDataEntity(true);
                // Loads the same pk as src_purlist so that the template's entry rows can be copied
                // into this bill.
                DynamicObject purListObj = BusinessDataServiceHelper.loadSingle(obj.getPkValue(),"src_purlist");
                //加载模板内容至单据
                TemplateUtil.createTplEntryData(purListObj, obj, true);
			}

        }
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// The values written in beforeBindData would otherwise leave the model marked as changed;
		// resetting the flag keeps them from counting as edits.
		this.getModel().setDataChanged(false);
	}

    
	private void setBizStatus() {
		DynamicObjectCollection bizNodes = this.getModel().getEntryEntity("entrymainflow");
		//如果不勾选 标书发售节点 则去除对应行
		DynamicObject billObj = this.getModel().getDataEntity();
		// The invite node (biznode.number "34") is kept when the source type needs invitation or
		// when the bill's own isneedinvite is "2"; otherwise its row is removed from the entry.
		boolean isNeedInvite = billObj.getBoolean("srctypeid.isneedinvite");
		
		if(!isNeedInvite) {
		    isNeedInvite = "2".equals(billObj.getString("isneedinvite"));
		    if(!isNeedInvite) {
        	    for (int i = 0; i < bizNodes.size(); i++) {
                    if (Objects.equals(bizNodes.get(i).getString("biznode.number"),"34")) {
                        bizNodes.remove(i);
                    }
                }
		    }
		}

		// The current user's supplier ids limit the status lookups made through the context and in
		// isEnd.
		List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();		
		long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());

		SrcNodeStatusContext context = new SrcNodeStatusContext();
		context.setProjectId(projectId);
		context.setSupplierList(supplierList);
		context.setNodeList(new ArrayList<>());
		// A missing, empty or bd_supplier parameter value gives bd_supplier; any other value gives
		// src_supplier.
		Object supplierType = ParamUtil.getParamObj("0DUM2+6E41IA", "suppliertype");
		if (supplierType == null || "".equals(supplierType) || "bd_supplier".equals(supplierType.toString())) {
			context.setSupplierType("bd_supplier");
		} else {
			context.setSupplierType("src_supplier");
		}
		// 是否参与确认函过滤
		TndListFilterUtil.isConfirm(this.getModel().getDataEntity(), context);
		// 是否代理商过滤
		QFilter agentFilter = TndListFilterUtil.getAgentFilter(null);
		context.setExtFilter(agentFilter);
		
		// index ties each handler's status to the row it came from; after the loop it equals the
		// number of rows.
		int index = 0;
		for (DynamicObject bizNode : bizNodes) {
			context.setNodeObj(bizNode);
			context.setNodeSeq(index);

			// The factory picks a handler from the node currently set on the context; when there
			// is no handler, that row's status is left as it was.
			SrcNodeStatusHandler nodeHandler = SrcNodeStatusHandlerFactory.getStrategyInstance(context);
			if (nodeHandler != null) {
				nodeHandler.nodeStatusHandle(context);
				this.getModel().setValue("flowbizstatus", context.getBizStatus(), index);
			}	
			index++;
		}
		setActivateNode(supplierList, projectId, index);
		
		// The node list that the handlers filled is cached under "data" as JSON for use elsewhere
		// on this page.
		Map<String, String> nodeDataMap = new HashMap<String, String>();
        String nodeListStr = SerializationUtils.toJsonString(context.getNodeList()); 
        nodeDataMap.put("data", nodeListStr);
        BizLog.log("setBizStatus nodeListStr:"+nodeListStr);
        this.getPageCache().put(nodeDataMap);
	}

	/**
	 * 激活洽谈节点
	 */
	private void setActivateNode(List<Long> supplierList, long projectId, int index) {
		// Walks the rows from last to first. lastIndex becomes the row after the latest processed
		// or closed row, or 0 if there is none. currIndex becomes the highest processing row above
		// it, or -1 if there is none.
		int lastIndex = 0;
		int currIndex = -1;
		for (int i = index-1; i >= 0; i--) {
			String status = (String) this.getModel().getValue("flowbizstatus", i);
			if (status.equals(ProcessStatusEnums.PROCESSED.getValue()) || status.equals(ProcessStatusEnums.CLOSED.getValue())) {
				lastIndex = i + 1;
				break;
			}else if(currIndex<0&&status.equals(ProcessStatusEnums.PROCESSING.getValue())){
				currIndex=i;
			}
		}
		boolean isEnd = isEnd(supplierList, projectId);
		if (isEnd) {
			// Once the flow has ended, every row that is not processed is set to closed.
			for (int i = 0; i < index; i++) {
				if (!this.getModel().getValue("flowbizstatus", i).equals(ProcessStatusEnums.PROCESSED.getValue())) {
					this.getModel().setValue("flowbizstatus", ProcessStatusEnums.CLOSED.getValue(), i);
				}
			}
		} else if (lastIndex >= 0 && lastIndex < index && lastIndex > currIndex) {
			this.getModel().setValue("flowbizstatus", ProcessStatusEnums.PROCESSING.getValue(), lastIndex);
		}
	}

	/**
	 * 判断流程是否不再往下进行
	 */
	private boolean isEnd(List<Long> supplierList, long projectId) {
		// The flow ends when the user's suppliers have an invite letter in cfmstatus C for this
		// project, or when stopbiddate has passed and they have no tender or quote bill in status
		// C.
		boolean isEnd = false;
		Date stopBidDate = this.getModel().getDataEntity().getDate("stopbiddate");
		Date currDate = new Date();
		// 询价信函
		QFilter commonFilter = new QFilter("project", "=", projectId);
		commonFilter.and("supplier.supplier", "in", supplierList);
		// The project and supplier filter is copied so that the cfmstatus condition does not carry
		// into the bill checks below.
		QFilter inviteFilter = commonFilter.copy();
		inviteFilter.and("cfmstatus", "=", "C");
		boolean isReject = QueryServiceHelper.exists("tnd_inviteletter", new QFilter[] { inviteFilter });
		if (isReject) {
			isEnd = true;
		}
		// 超过截止时间直接，判断是否有投标或者报价
		if (!isReject && null != stopBidDate && currDate.after(stopBidDate)) {
			// This condition is added to the shared filter only after the copy, so it applies to
			// both the tender and the quote query; the quote bill is queried only when no tender
			// bill is found.
			commonFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
			boolean isTender = QueryServiceHelper.exists("tnd_tenderbill", new QFilter[] { commonFilter });
			if (!isTender) {
				isTender = QueryServiceHelper.exists("tnd_quotebill", new QFilter[] { commonFilter });
				if (!isTender) {
					isEnd = true;
				}
			}
		}
		return isEnd;
	}

}
