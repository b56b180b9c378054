/*
 * Manages a quote bill's tender attachments inside the electronic bidding detail form; the bill id
 * arrives as the billid custom parameter. New data locks editing when that bill is already audited
 * and fills the purchase-list entry, and binding loads the bill's stored attachments into the
 * panel. After a successful confirm, the panel's attachments are uploaded against tnd_quotebill.
 * Files removed in the panel are deleted by name from bos_attachment, which works only because
 * registerListener adds this plugin as the panel's upload listener.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 电子竞价详情插件中的附件-投标附件管理
 */
public class TndVieAttachmentEdit extends AbstractFormPlugin implements UploadListener {

    @Override
    public void afterCreateNewData(EventObject e){
        // The lock check runs before the entry is filled from the purchase-list query built from
        // the project, supplier and turns parameters.
        setAttachmentEnable();
        setEntryAttachment();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setBillAttachment();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEvt) {
        super.afterDoOperation(afterDoOperationEvt);
        // Uploads only after a successful confirm; any failure shows a retry message and is
        // rethrown as a KDBizException carrying the stack trace.
        if(afterDoOperationEvt.getOperateKey().equals("confirm") && afterDoOperationEvt.getOperationResult().isSuccess()){
            try
            {
                commitBillAttachment();
                this.getView().showMessage(ResManager.loadKDString("附件上传成功。", "TndVieAttachmentEdit_0", "scm-tnd-formplugin", new Object[0]));
            }
            catch (Exception e)
            {
                this.getView().showMessage(ResManager.loadKDString("附件上传失败，请稍候重试。", "TndVieAttachmentEdit_1", "scm-tnd-formplugin", new Object[0]));
                throw new KDBizException(ExceptionUtil.getStackTrace(e));
            }
        }
    }

    // 删除附件
    public void afterRemove(UploadEvent evt) {
        List<String> fileNames = new ArrayList<>(8);
        for (Object url : evt.getUrls()) {
            // Each removed URL entry is a map whose name key holds the file name.
            Map<String, Object> map = (Map<String, Object>)url;
            fileNames.add((String)map.get("name"));
        }

        // Rows match on bill id as a string, this panel and the tnd_quotebill bill type, and then
        // by name, so every stored attachment sharing a removed file name is deleted.
        QFilter qfilters = new QFilter("finterid", "=", String.valueOf(getBillId()));
        qfilters.and("fattachmentpanel", "=", "attachmentpanel");
        qfilters.and("fbilltype", "=", "tnd_quotebill");
        qfilters.and("fattachmentname", "in", fileNames);
        DeleteServiceHelper.delete("bos_attachment", qfilters.toArray());
    }

    //附件保存
    protected void commitBillAttachment() {
        // The panel must exist, or reading its data fails.
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
        List<Map<String,Object>> attachments = attachmentPanel.getAttachmentData();
        // A null or empty attachment list uploads nothing.
        if (null != attachments && 0 != attachments.size()) {
            // 将临时附件转换成正式数据
            AttachmentUtils.convertTempAttachments(attachments);
            // Temporary attachments are converted first, so the upload stores formal attachment
            // data keyed by bill id and panel key.
            AttachmentServiceHelper.upload("tnd_quotebill", getBillId(), "attachmentpanel", attachments);
        }

    }

    //设置明细附件控件标识
    private void setEntryAttachment(){
        Set<String> excFields = new HashSet<String>();
        //采购申请附件
        QFilter qfilter = getPurlistFilter();
        // Entry rows come from src_purlistf7 records matching the project, supplier, turns and
        // billtype 2 filter; no fields are excluded.
        PdsCommonUtils.createEntryEntity(this.getView(), "src_purlistf7", qfilter, excFields, "entryentity");
    }

    //设置投标附件
    private void setBillAttachment(){
        QFilter qfilter = new QFilter("id", "=", getBillId());
        // Loads the attachments of the single quote bill matching getBillId into the panel.
        AttachmentUtils.setQuoteBillAttachment(this.getView(), qfilter, "attachmentpanel", "attachmentpanel");
    }

    //投标附件是否可编辑
    public void setAttachmentEnable(){
        // Once the bill is audited, the panel, purlistentry_supfj and entryentity2 become
        // read-only, and the confirm, new-entry and delete-entry buttons are hidden.
        if(isQuoteBillAudit()){
            this.getView().setEnable(false, new String[] { "attachmentpanel" });
            this.getView().setVisible(false, new String[] { "bar_confirm" });
            this.getView().setEnable(false, -1, new String[] { "purlistentry_supfj" });
            this.getView().setEnable(false,
                    new String[] { "entryentity2" });
            this.getView().setVisible(false,
                    new String[] { "newentry", "deleteentry" });
        }
    }
    //是否已报价
    private boolean isQuoteBillAudit(){
        QFilter qfilters = new QFilter("id", "=", getBillId());
        qfilters.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        // True only if a tnd_quotebill with this id already has the audited billstatus.
        if(QueryServiceHelper.exists("tnd_quotebill", qfilters.toArray())){
            return true;
        }else {
            return false;
        }
    }
    //投标单id
    private long getBillId(){
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // The billid custom parameter is converted to long by object2Long.
        return PdsCommonUtils.object2Long(params.get("billid"));
    }
    //采购申请单查询参数
    private QFilter getPurlistFilter(){
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        long projectId = PdsCommonUtils.object2Long(params.get("projectid"));
        long supplierId = PdsCommonUtils.object2Long(params.get("supplierid"));
        // turns defaults to "1" when the parameter is absent; billtype 2 limits the query to that
        // kind of purchase-list record.
        String turns = PdsCommonUtils.object2String(params.get("turns"), "1");

        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("supplier", "=", supplierId);
        qfilter.and("turns", "=", turns);
        qfilter.and("billtype", "=", "2");

        return qfilter;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
        // Without this registration the panel would not call afterRemove, and removed files would
        // stay stored.
        attachmentPanel.addUploadListener(this);
    }

}
