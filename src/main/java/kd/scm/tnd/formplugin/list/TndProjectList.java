package kd.scm.tnd.formplugin.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.scm.common.plugin.AbstractTndListPlugin;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.util.TndProjectTaskUtils;

/**
 * @Description 招标项目列表,处理项目待办状态显示与打开 
 *
 */
public class TndProjectList extends AbstractTndListPlugin {
    
    /**
     * Replacing the provider means the handler's status columns are computed on every page load
     * and refresh.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        
        // 有无权限都需要知道待办任务，自行判断此操作是否可以打开
        args.setListDataProvider(new MyListDataProvider());
        
    }
    
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args){
        
        // 打开待办任务
        this.openProjectTask(args);
    }
    
    /**
     * Each of the four guards below ends silently, so an unrelated or unresolvable operation does
     * nothing.
     */
    private void openProjectTask(AfterDoOperationEventArgs args) {
        
        String taskOpKey = args.getOperateKey();
        // Only operation keys in the project-task set are handled; every other operation passes
        // through untouched.
        if(!TndProjectTaskUtils.getProjectTaskOpSet().contains(taskOpKey)){
            return;
        }
        
        BillList list = this.getView().getControl("billlistap");
        ListSelectedRow row = list.getCurrentSelectedRowInfo();
        // A primary key that converts to 0 is treated as no project.
        long projectId = PdsCommonUtils.object2Long(row.getPrimaryKeyValue());
        if(projectId==0L){
            return;
        }
        
        Object todoTaskStr = this.getView().getPageCache().get(String.valueOf(row.getPrimaryKeyValue()));
        if(null==todoTaskStr){
            return;
        }
        // 打开页面
        Map<String,Long> todoTaskMap = TndProjectTaskUtils.getTodoTaskMap(todoTaskStr.toString());
        Long billId = todoTaskMap.get(taskOpKey);
        if(null==billId){
            return;
        }
        
        // `PROP_NUMBER` (`billno`) is handed to the opener together with the resolved bill id.
        TndProjectTaskUtils.openProjectTask(this.getView(), this.getPluginName(), taskOpKey, billId, PROP_NUMBER);
    }
    

    private static final String PROP_NUMBER = "billno";
    
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        
        List<QFilter> qFilters = e.getQFilters();

        // The project list shows rows matching either the "tnd_project" or the "tnd_apply"
        // external filter scheme; a scheme that is not configured (null) adds nothing.
        QFilter inviteFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_project", this.getView(), null);
        QFilter openFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_apply", this.getView(), null);
        QFilter qfilter = openFilter;
        if (inviteFilter != null) {
            qfilter = inviteFilter.or(openFilter);
        }
        
        if (qfilter != null) {
            qFilters.add(qfilter);
        }
        
    }
    
    
    @Override
    public void packageData(PackageDataEvent e) {
        
        // Only the `taskhandleop` operation column is adjusted; other columns go straight to the
        // base handling.
        if((e.getSource() instanceof ListOperationColumnDesc)
                &&"taskhandleop".equals(((ListOperationColumnDesc) e.getSource()).getKey())){
            
            Map<String,String> taskMap = new HashMap<String,String>();
            taskMap.put(String.valueOf(e.getRowData().getLong("id")), e.getRowData().getString("todotask"));

            // This cache entry is what `openProjectTask` later reads for the same row id.
            this.getView().getPageCache().put(taskMap);
            Map<String,Long> todoTaskMap = TndProjectTaskUtils.getTodoTaskMap(e.getRowData().getString("todotask"));
            
            List<OperationColItem> operationColItems = (List<OperationColItem>) e.getFormatValue();
            for(OperationColItem operationColItem:operationColItems){
                // Items that are already hidden stay hidden. A visible item stays visible only if
                // its operation key maps to a bill in the row's to-do text; otherwise it is
                // hidden.
                if(operationColItem.isVisible()){
                    if(null!=todoTaskMap.get(operationColItem.getOperationKey())){
                        operationColItem.setVisible(true);
                    }else{
                        operationColItem.setVisible(false);
                    }
                }
            }
        }
        
        // The base class runs after the visibility changes, so it sees the adjusted items.
        super.packageData(e);
    }
    
    
    /**
     * Wraps the default provider, so paging and the query itself are unchanged; only the returned
     * rows are post-processed.
     */
    static class MyListDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            DynamicObjectCollection rows = super.getData(start, limit);

            // 如果返回没有数据，则可以直接返回，不需要处理是否隐藏
            if (rows.isEmpty()) {
            	return rows;
            }
            // 获取扩展的行数据处理方案
            TndProjectListHandler handler = (TndProjectListHandler) 
            		ExtPluginFactory.getInstance().getExtPluginInstanceSingle(TndProjectListHandler.class.getSimpleName(), null);
            // 如果返回的方案为空,则不处理
            if (null == handler) {
                return rows;
            }
			//处理节点状态
            return handler.handleNodeStatus(rows);
        }
    }
}
