package kd.scm.tnd.formplugin.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusData;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandlerFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.util.TndListFilterUtil;

/**
 * @Description 招标项目列表,处理项目待办状态显示
 *
 */
public class TndProjectListHandler implements IExtendPlugin {
	private static final long serialVersionUID = 1L;

	/** 处理工作流节点状态 */
    private static ExecutorService threadPool = ThreadPools.newCachedExecutorService("TndProjectListHandler",10,50);
    
    /**  处理行状态,返回行  */
    public DynamicObjectCollection handleNodeStatus(DynamicObjectCollection rows) {
    	
    	// 保存需要处理的待办,其他状态处理完毕不处理
    	DynamicObjectCollection todoRows = new DynamicObjectCollection();
    	
		// Rows are changed in place, and the same collection is returned, so the caller sees every
		// update.
		for (DynamicObject row : rows) {
			String openStatus = row.getString("openstatus");
			// 已定标
			if (BidOpenStatusEnums.DECISION.getValue().equals(openStatus)) {
				row.set("todotask", "--");
				row.set("donetask", ResManager.loadKDString("已定标", "TndProjectListHandler_0", "scm-tnd-formplugin", new Object[0]));
				continue;
			}
			// 已归档
			if (BidOpenStatusEnums.ARCHIVED.getValue().equals(openStatus)) {
				row.set("todotask", "--");
				row.set("donetask", ResManager.loadKDString("已归档", "TndProjectListHandler_1", "scm-tnd-formplugin", new Object[0]));
				continue;
			}
			// 已终止
			if (BidOpenStatusEnums.TERMINATED.getValue().equals(openStatus)) {
				row.set("todotask", "--");
				// Terminated projects are labelled in `closetask`; decided and archived ones go to
				// `donetask`.
				row.set("closetask", ResManager.loadKDString("已终止", "TndProjectListHandler_2", "scm-tnd-formplugin", new Object[0]));
				continue;
			}
			todoRows.add(row);
		}

		// 没有行需要处理,直接返回
		if (todoRows.size() > 0) {
			// 多线程获取流程当前节点
			getNodeStatusByThreads(todoRows);
		}
		// Returned even if the wait timed out; rows not yet processed keep the values they were
		// loaded with.
		return rows;
	}
    
    /** 多线程获取流程当前节点  */
    private void getNodeStatusByThreads(DynamicObjectCollection rows){
    
        // 多线程获取流程当前节点
        List<List<DynamicObject>> splitList = PdsCommonUtils.splitList(rows, 10);
        // There is one future per sublist from `splitList`, all awaited together below.
        CompletableFuture<?>[] futures = new CompletableFuture[splitList.size()];
		for (int i = 0; i < splitList.size(); i++) {
			// Each sublist is wrapped in a collection of the first row's type. The caller only
			// gets here with at least one row, so `get(0)` has a row to read.
			DynamicObjectCollection splitRows = new DynamicObjectCollection(rows.get(0).getDynamicObjectType(),
					null, splitList.get(i));
			futures[i] = CompletableFuture.runAsync(() -> getNodeStatus(splitRows), threadPool);
		}
       
        try {
            // Waits at most 60 seconds for all chunks. Any exception, including the timeout, is
            // caught and logged, and the method returns without rethrowing.
            CompletableFuture.allOf(futures).get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            BizLog.log("TndProjectListHandler getNodeStatusByThreads:" + ExceptionUtil.getStackTrace(e));
        }
    }
    
    
    /** 获取当前流程节点及待办信息 */
    private void getNodeStatus(DynamicObjectCollection rows) {
        
        // 当前页面项目
        Set<Long> projectIds = rows.stream().map(e->e.getLong("id")).collect(Collectors.toSet());
        
		// Only projects in this sublist are queried. Rows whose project is not returned get no
		// context and keep their values.
		QFilter qfilter = new QFilter("id", "in", projectIds);
        String selectFields = "id,tendertype,srctypeid.isneedinvite,srctypeid.id,isneedinvite";
        DynamicObjectCollection projectObjs = QueryServiceHelper.query("tnd_project", selectFields, qfilter.toArray());
        if (null == projectObjs || projectObjs.size() == 0) {
            return;
        }
        // The map is keyed by project id, which `setTaskStatusInfo` matches against each row's
        // primary key.
        Map<Long, SrcNodeStatusContext> nodeStatusMap = new HashMap<>(projectObjs.size());
        for (DynamicObject projectObj : projectObjs) {
            getProjectNodeStatus(projectObj, nodeStatusMap);
        }
        
        // 设置到业务对象
        setTaskStatusInfo(rows,nodeStatusMap);
    }
    
    /**
     * A project without flow nodes is never put in the map, so its row is skipped when statuses
     * are written.
     */
    private void getProjectNodeStatus(DynamicObject projectObj, Map<Long, SrcNodeStatusContext> nodeStatusMap) {
        
        List<DynamicObject> bizNodes = getBizNodes(projectObj);
        if (null == bizNodes || bizNodes.size() == 0) {
            return;
        }
        // The context carries the current user's business-partner suppliers and `bd_supplier` as
        // the supplier type.
        SrcNodeStatusContext context = createNodeStatusContext();
        context.setProjectId(projectObj.getLong("id"));
        context.setNodeList(new ArrayList<>());
        // 是否需要邀请
        TndListFilterUtil.isConfirm(projectObj, context);
        // The agent filter is built with a null control type and stored on the context for the
        // node handlers.
        QFilter agentFilter = TndListFilterUtil.getAgentFilter(null);
        context.setExtFilter(agentFilter);
        
        int index = 0;
        for (DynamicObject bizNode : bizNodes) {
            context.setNodeObj(bizNode);
            // The node sequence is the node's position in the list returned by `getBizNodes`.
            context.setNodeSeq(index);
            // 处理节点状态
            SrcNodeStatusHandler nodeHandler = SrcNodeStatusHandlerFactory.getStrategyInstance(context);
            // 节点可能没有对应的处理器
            if (nodeHandler != null) {
                // Nodes without a registered handler are skipped, but they still advance the
                // sequence index.
                nodeHandler.nodeStatusHandle(context);
            }
            ++index;
        }
        // 赋值为null
        context.setRows(null);
        // Rows and the current node are cleared so the stored context keeps only the collected
        // node list.
        context.setNodeObj(null);
        nodeStatusMap.put(projectObj.getLong("id"), context);
        
    }

    /** 节点状态NodeStatus */
    public List<DynamicObject> getBizNodes(DynamicObject projectObj) {

        // Tender type defaults to "1". Invite is needed if the source type says so or the
        // project's own `isneedinvite` is "2".
        String tendertype = PdsCommonUtils.object2String(projectObj.get("tendertype"), "1");
        boolean isNeedInvite = projectObj.getBoolean("srctypeid.isneedinvite");
        if (!isNeedInvite) {
            isNeedInvite = "2".equals(projectObj.getString("isneedinvite"));//项目
        }
        // A flow configuration matches on `issupplier` '1' and the project's tender type; only the
        // first match's id is used.
        QFilter srctypeFilter = new QFilter("issupplier", "=", '1');
        srctypeFilter.and("tendertype", "=", tendertype);

        StringBuilder key = new StringBuilder();
        // For example, tender type "1" with invite needed gives the key
        // `TndProjectListHandler|pds_flowconfig|1|1`.
        key.append("TndProjectListHandler").append('|').append("pds_flowconfig").append('|').append(tendertype).append('|').append(isNeedInvite?"1":"0");
        // A cached list is returned as is and shared by every thread and call using the same key.
        List<DynamicObject> bizNodeList = (List<DynamicObject>) PdsObjectPools.getInstance(key.toString());
        if (null != bizNodeList) {
            return bizNodeList;
        }
        DynamicObject tempObj = QueryServiceHelper.queryOne("pds_flowconfig", "id", srctypeFilter.toArray());
        if (null == tempObj) {
            // A missing configuration or an empty entry is not cached, so it is queried again next
            // time.
            return null;
        }

        DynamicObject flowConfigObj = BusinessDataServiceHelper.loadSingle(tempObj.getLong("id"),"pds_flowconfig");
        DynamicObjectCollection bizNodes = flowConfigObj.getDynamicObjectCollection("entrynode");
        if (null == bizNodes || bizNodes.size() == 0) {
            return null;
        }
        
        if (!isNeedInvite) {
            // Without invite, entries whose `biznode.number` is "34" are dropped, and the
            // remaining entries keep their order.
            bizNodeList = bizNodes.stream().filter(e -> !e.getString("biznode.number").equals("34")).collect(Collectors.toList());
        }else{
            bizNodeList = bizNodes;
        }
        
        // Only non-empty node lists reach the cache.
        PdsObjectPools.putInstance(key.toString(), bizNodeList);

        return bizNodeList;
    }
    
    /**
     * Collects the context's nodes whose business status is in the given list. To-do text is
     * `entity|billId` per node, comma-joined, for example "x|5,y|7". Other text is comma-joined
     * node names. With no match, to-do text is "" and other text is "--".
     */
    public String getTaskNameByBizStatus(SrcNodeStatusContext context,List<String>  bizStatusSet,boolean isTodoTask){
        List<SrcNodeStatusData> tasks = context.getNodeList().stream().filter(e->bizStatusSet.contains(e.getBizStatus())).collect(Collectors.toList());
        
        if (null == tasks || tasks.size() == 0) {
            return isTodoTask?"":"--";
        }
        
        StringBuilder sb = new StringBuilder();
        for(SrcNodeStatusData task:tasks){
            if(isTodoTask){
                sb.append(task.getEntityName()).append('|').append(task.getBillId());
            }else{
                sb.append(task.getNodeName());
            }
            sb.append(',');
        }
        
        // Cuts the trailing comma left by the loop.
        return sb.substring(0,sb.toString().lastIndexOf(','));
    }
    
    private void setTaskStatusInfo(DynamicObjectCollection rows,Map<Long, SrcNodeStatusContext> nodeStatusMap){
        
        for(DynamicObject row:rows){
            
            // Rows whose project produced no context keep their current column values.
            SrcNodeStatusContext context = nodeStatusMap.get(PdsCommonUtils.object2Long(row.getPkValue()));
            if(null==context){
                continue;
            }
            
            // 待办任务
            String todoTask = this.getTaskNameByBizStatus(context, Arrays.asList("A","B"),true);
            row.set("todotask", todoTask);
            
            // 已完成
            String doneTask = this.getTaskNameByBizStatus(context, Collections.singletonList("C"),false);
            row.set("donetask", doneTask);
            
            // 已关闭
            String closeTask = this.getTaskNameByBizStatus(context, Arrays.asList("D","E"),false);
            row.set("closetask", closeTask);
        }
        
    }
    
    
	/**
	 * A fresh context is built per project so the node lists never mix between projects.
	 */
	private SrcNodeStatusContext createNodeStatusContext() {
		SrcNodeStatusContext context = new SrcNodeStatusContext();
		// 供应商ID
		List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		context.setSupplierList(supplierList);
		context.setSupplierType("bd_supplier");
		return context;
	}

}
