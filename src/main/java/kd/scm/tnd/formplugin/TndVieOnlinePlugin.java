/*
 * Runs the supplier-side online bidding hall. On creation it stores this page id in a shared pool
 * and stamps the supplier's online status with the current time. Before binding, it loads the
 * bidding bill, the parameters and the data through refreshData. Two countdowns drive refreshes
 * through TndVieFacade, toolbar operations are dispatched by key in beforeDoOperation, and field
 * edits reprice or recalculate entries. Closing is refused while the bid is in progress; otherwise
 * the status is reset, an exit log may be written and the parent view is refreshed.
 */
package kd.scm.tnd.formplugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CountDown;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BidStatusEnum;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;
import kd.scm.pds.common.util.SrcCalImpl;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.tnd.common.vie.TndEnterOrExitVieHallLog;
import kd.scm.tnd.common.vie.TndVieFacade;
import kd.scm.tnd.common.vie.TndVieFactory;

/**
 * 供应商在线竞价
 */
public class TndVieOnlinePlugin extends AbstractFormPlugin implements CountDownListener {

    /**
     * One calculator per plugin instance, used by propertyChanged to recompute entry values after
     * a field edit.
     */
    private ICal cal = new SrcCalImpl();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        CountDown cdoAp = getControl("countdownap");
        // Either countdown may be absent from the layout, and the null checks let the plugin work
        // without it.
        if (cdoAp != null) cdoAp.addCountDownListener(this);
        CountDown cdoRf = getControl("autorefresh_cd");
        if (cdoRf != null) cdoRf.addCountDownListener(this);
    }

    @Override
    public void initialize() {
        super.initialize();
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String projectId = PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(this.getView(), "projectid"), "");
        String vieturns = PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(this.getView(), "vieturns"), "");
        // The pool key joins the parent view, the tnd_quotebill key and projectId_vieturns. For
        // example, project 1001 in turn 2 gives the suffix 1001_2, and missing params fall back to
        // empty strings, giving just "_".
        PdsObjectPools.putInstance(PdsCommonUtils.getPageIdKey(this.getView().getParentView(), "tnd_quotebill",
                projectId + '_' + vieturns), this.getView().getPageId());
        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        // Stamps the online status when the page is created. refreshData stamps it again later
        // with the flag set to true.
        PdsVieHelper.setSupplierOnlineStatus(context, SrcDateUtils.getCurrentDateTime(), false);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // initializeData runs first so that viebill and the bidding parameters are on the model
        // before tndrefreshtimes is read for auto-refresh.
        initializeData();
        PdsVieHelper.setAutoRefreshTimes(this.getView(), this.getModel().getDataEntity().getInt("tndrefreshtimes"));
    }

    @Override
    public void afterBindData(EventObject e) {
        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        // The enter/exit log handler is looked up by its simple class name and may be missing, in
        // which case no entry log is written.
        TndEnterOrExitVieHallLog handler = (TndEnterOrExitVieHallLog) ExtPluginFactory.getInstance().getExtPluginInstance(TndEnterOrExitVieHallLog.class.getSimpleName());
        if (null != handler) {
            // "initial" marks entering the hall, and beforeClosed uses "exit" with the same
            // handler.
            context.setHandleType("initial");
            handler.process(context);
        }
    }

    /**
     * 数据初始化
     */
    protected void initializeData() {
        BizLog.log("### TndVieOnlinePlugin initializeData");
        // viebill is set first so that the parameter load and the refresh that follow see the
        // project on the model.
        this.setVieBillId();
        PdsVieHelper.setVieParameter(this.getView());
        this.refreshData();
    }

    /**
     * 从参数中获取招标项目ID赋予关联表实体，以便加载参数
     */
    protected void setVieBillId() {
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // This is the same projectid param that keyed the page pool in afterCreateNewData, now
        // used as the viebill reference.
        long vieBillId = PdsCommonUtils.object2Long(params.get("projectid"));
        this.getView().getModel().setValue("viebill", vieBillId);
        BizLog.log("### TndVieOnlinePlugin setVieBillId:" + vieBillId);
    }

    @Override
    public void onCountDownEnd(CountDownEvent countDownEvt) {
        CountDown countDown = (CountDown) countDownEvt.getSource();
        // autorefresh_cd triggers refreshByCountDown and countdownap triggers refreshByTimeOut.
        // Countdowns with any other key are ignored.
        switch (countDown.getKey()) {
            case "autorefresh_cd":
                TndVieFacade.refreshByCountDown(this.getView());
                break;
            case "countdownap":
                TndVieFacade.refreshByTimeOut(this.getView());
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs event) {
        super.beforeDoOperation(event);
        String operateKey = ((AbstractOperate) event.getSource()).getOperateKey();
        switch (operateKey) {
            case "commit":
                commitData();
                break;
            case "attachment":
                // The attachment page gets this hall's own custom params, so it sees the same
                // projectid and vieturns.
                Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
                OpenFormUtils.openDynamicPage(this.getView(), "tnd_vie_attachment", ShowType.Modal, paraMap, null);
                break;
            case "analyse":
                analyseQuote();
                break;
            case "refresh":
                refreshData();
                break;
            case "close":
                this.getView().close();
                break;
            case "add":
                // add and sub run with no selection check, while batchadd and batchsub run only
                // when an entryentity row is selected. The last flag is false for adding and true
                // for subtracting.
                TndVieFacade.calculatePrice(this.getView(), null, false);
                break;
            case "batchadd":
                if (PdsCommonUtils.isSelectEntry(this.getView(), "entryentity"))
                    TndVieFacade.calculatePrice(this.getView(), null, false);
                break;
            case "sub":
                TndVieFacade.calculatePrice(this.getView(), null, true);
                break;
            case "batchsub":
                if (PdsCommonUtils.isSelectEntry(this.getView(), "entryentity"))
                    TndVieFacade.calculatePrice(this.getView(), null, true);
                break;
            case "lastquotedate":
                // Uses the viebill reference set in setVieBillId.
                PdsPurlistUtils.updateLastPrice(this.getView(), this.getModel().getDataEntity().getDynamicObject("viebill"));
                break;
            case "logquery":
                bizLogQuery();
                break;
            case "batchdownload":
                ExtPluginContext context = new ExtPluginContext();
                context.setView(this.getView());
                // Tells the batch download handler which attachment field to collect.
                context.getParamMap().put("attachment", "purlistentry_fj");
                ExtPluginFactory.executeExtplugin("SrcBatchDownloadDocHandler", context, true,
                        "kd.scm.src.formplugin.compext.SrcBatchDownloadDocHandler");
                break;
            default:
                break;
        }
    }

    public void beforeClosed(BeforeClosedEvent evt) {
        // While bidstatusval equals the BIDDING value, the close is cancelled with a tip and
        // nothing below runs. The online status is then left unchanged and no exit log is written.
        if (BidStatusEnum.BIDDING.getVal().equals(getModel().getDataEntity().getString("bidstatusval"))) {
            this.getView().showTipNotification(ResManager.loadKDString("当前项目正在竞价中，请勿关闭竞价大厅。", "TndVieOnlinePlugin_1", "scm-tnd-formplugin", new Object[0]));
            evt.setCancel(true);
            return;
        }
        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        // Leaving the hall writes "0" in place of the current-time stamp used on entry and
        // refresh.
        PdsVieHelper.setSupplierOnlineStatus(context, "0", false);
        TndEnterOrExitVieHallLog handler = (TndEnterOrExitVieHallLog) ExtPluginFactory.getInstance().getExtPluginInstance(TndEnterOrExitVieHallLog.class.getSimpleName());
        if (null != handler) {
            context.setHandleType("exit");
            handler.process(context);
        }
        PdsCommonUtils.refreshParentView(this.getView());
    }

    /**
     * 提交即包含校验
     */
    protected void commitData() {
        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        // verifyQuote sets the verify flag and message on the context. Commit, rank refresh and
        // dynamic reload run only when the check passes.
        TndVieFacade.verifyQuote(context);
        if (context.isVerify()) {
            TndVieFacade.commitQuote(context);
            TndVieFacade.refreshRank(context);
            TndVieFacade.initVieDynamic(context);
        }
        // Change flags and selection are reset whether or not the check passed, and any message
        // left on the context is shown afterwards.
        this.initChangeAndSelectStatus();
        if (!StringUtils.isBlank(context.getMessage()))
            this.getView().showMessage(ResManager.loadKDString("提交报价处理结果", "TndVieOnlinePlugin_0", "scm-tnd-formplugin", new Object[0]), context.getMessage(), MessageTypes.Default);
    }

    protected void initChangeAndSelectStatus() {
        for (int i = 0; i < this.getModel().getEntryRowCount("entryentity"); i++) {
            // Clears ischanged on every entry row so that no row stays flagged after a commit
            // attempt.
            this.getModel().setValue("ischanged", Boolean.FALSE, i);
        }
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.selectRows(-1);
    }

    /**
     * 跳转到竞价分析
     */
    protected void analyseQuote() {
        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        // A positive supplier id limits the analysis to that supplier. Zero or a negative id falls
        // back to every supplier linked to the current user's business partner.
        if (context.getSupplierId() > 0)
            qfilter.and("supplier", "=", context.getSupplierId());
        else qfilter.and("supplier", "in", PdsCommonUtils.getSupplierByUserOfBizPartner());
        OpenFormUtils.openListPage(this.getView(), "tnd_vieanalyze", ShowType.MainNewTabPage, null, qfilter, null);
    }

    /**
     * 刷新报价：静态竞价组及竞价
     */
    protected void refreshData() {
        BizLog.log("### TndVieOnlinePlugin refreshData");
        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        // Static data loads before dynamic data. Remaining time and rank are then computed on the
        // same context.
        TndVieFacade.initVieStatic(context);
        BizLog.log("### TndVieOnlinePlugin refreshData initVieStatic finish");
        TndVieFacade.initVieDynamic(context);
        PdsVieHelper.setRestOfTime(context);
        BizLog.log("### TndVieOnlinePlugin refreshData initVieDynamic finish");
        if (null != context) {
            TndVieFacade.refreshRank(context);
        }
        BizLog.log("### TndVieOnlinePlugin refreshData refreshRank finish");
        // Only entryentity is repainted, and the online status is stamped last with the flag set
        // to true.
        this.getView().updateView("entryentity");
        PdsVieHelper.setSupplierOnlineStatus(context, SrcDateUtils.getCurrentDateTime(), true);
        BizLog.log("### TndVieOnlinePlugin refreshData end truns=" + (null == context ? null : context.getTurns()));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        IFormView currView = this.getView();
        String fieldKey = evt.getProperty().getName();
        ChangeData[] changes = evt.getChangeSet();
        // Only the first entry in the change set is read, and a null first entry ends the
        // handling.
        if (null == changes[0]) return;

        // For vieratio or viediffer, prices are recalculated with the current viepattern: vietype
        // "A" passes true, any other type passes false. The row-selection and calculator steps
        // below are then skipped.
        if ("vieratio".equals(fieldKey) || "viediffer".equals(fieldKey)) {
            String vieType = currView.getModel().getDataEntity().getString("viebill.vietype");
            if (vieType.equals("A"))
                TndVieFacade.calculatePrice(currView, currView.getModel().getDataEntity().getString("viepattern"), true);
            else
                TndVieFacade.calculatePrice(currView, currView.getModel().getDataEntity().getString("viepattern"), false);
            return;
        }

        // When the edited row differs from the current row, it is added to the grid selection. For
        // example, editing row 3 while row 0 is current selects row 3, and a negative row index
        // skips this step.
        int rowIndex = evt.getChangeSet()[0].getRowIndex();
        int currRowIndex = currView.getModel().getEntryCurrentRowIndex("entryentity");
        if (rowIndex >= 0 && currRowIndex != rowIndex) {
            EntryGrid grid = this.getView().getControl("entryentity");
            grid.selectRows(rowIndex, true);
        }
        cal.proChanged(currView.getModel(), "entryentity", fieldKey);
    }

    public void bizLogQuery() {
        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        // Lists only the operation log entries for src_competebill in this project and the current
        // bidding turn.
        QFilter qFilter = new QFilter("project", "=", context.getProjectId());
        qFilter.and("entitykey", "=", "src_competebill");
        qFilter.and("turns", "=", context.getTurns());
        OpenFormUtils.openListPage(this.getView(), "tnd_bizoperatelog", ShowType.MainNewTabPage, null, qFilter, null);
    }
}
