/*
 * When the bid document upload form is opened from a tender bill that has a linked supplier, fills
 * its entryentity rows from a stored component record for the same bill. afterCreateNewData reads
 * the bill id, project, split flag and supplier from the parent view and passes them to
 * copyDataFromBidDoc. That method loads the source record and clears the current entry. It then
 * copies a fixed set of row fields, plus project and supplier values, into a TableValueSetter and
 * creates all rows in one batch. getSupplierPackageIdSet supplies an optional package filter from
 * the project's supplier invitation record.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

public class TndBidDocUploadEdit extends AbstractBillPlugIn {
	
	// 基础资料字段 父编码
    public static final String PARENTID = "parentid";
	
	/**
	 * Acts only when the form has a parent view whose entity is tnd_tenderbill and whose supplier
	 * id is positive, so a bill without a linked supplier leaves the new entry untouched.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		
		// 如果父内容不存在则退出
		IFormView parentView = this.getView().getParentView();
		if (Objects.isNull(parentView)) {
			return;
		}
		
		// 获取父单据数据
		String entityId = parentView.getEntityId();
		
		// 若父单据为投标单，则复制文件分录
		if (entityId.equals("tnd_tenderbill")) {
			
			// Values come from the parent's current data model, not from a fresh database load.
			DynamicObject obj = parentView.getModel().getDataEntity();
			// id
			long billId = PdsCommonUtils.object2Long(obj.getPkValue());
			// 项目
			long projectId = obj.getLong("project.id");
			// 是否分包招标
			boolean isSplitBidDoc = obj.getBoolean("issplitdoc");
			// 关联供应商
			long supplierId = obj.getLong("supplier.id");
			
			// 若已关联供应商
			if (supplierId > 0) {
				// 复制
				copyDataFromBidDoc(billId, projectId, supplierId, isSplitBidDoc);
			}
		}
	}
	
	/**
	 * The source record is found and checked for rows before the current entry is deleted, so a
	 * missing or empty source leaves the existing rows in place.
	 */
	private void copyDataFromBidDoc(long billId, long projectId, long supplierId, boolean isSplitBidDoc) {
		
		String compKey = this.getView().getEntityId();
		
		// 不是分标招标走招标组件
		if (!isSplitBidDoc && !compKey.equals("src_biddoc_src") ) {
			compKey = "src_biddoc_src";
		}
		
		// Matches a record whose parentid equals the bill id as text, or whose id equals the bill
		// id.
		QFilter qFilter = new QFilter(TndBidDocUploadEdit.PARENTID, "=", String.valueOf(billId)).or("id", "=", billId);
        
		
		String entityId = this.getView().getEntityId();
		HashSet<Long> packageIdSet = null;
		// The package filter is built only for src_biddoc_tnd; for other forms packageIdSet stays
		// null and no package restriction applies.
		if (StringUtils.equals("src_biddoc_tnd", entityId)) {
			// 获取包数据
			packageIdSet = getSupplierPackageIdSet(projectId, supplierId);
		}
        
        // The first load fetches only the id, and the second load by primary key brings the full
        // record with its entry rows.
        DynamicObject tempObj = BusinessDataServiceHelper.loadSingle(compKey, "id", new QFilter[]{qFilter});
        if (tempObj == null) {
            return;
        }

        DynamicObject compObj = BusinessDataServiceHelper.loadSingle(tempObj.getPkValue(), compKey);
        if (compObj == null) {
            return;
        }
        DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
        if (rows == null || rows.size() == 0) {
            return;
        }

        // 清空分录和获取复制分录字段
        IFormView view = getView();
		AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        model.deleteEntryData("entryentity");

        // 获取等待复制的字段
        EntryGrid entryGrid = view.getControl("entryentity");
        // Only field keys shown in the grid are considered, and of those only the listed ones are
        // copied, with basedata values reduced to their primary key.
        List<String> properties = DynamicObjectUtil.getContainerProperties(entryGrid);
        
        // 创建分录的值设置器
		TableValueSetter ts = new TableValueSetter();
		// 项目的项目管理类型
		DynamicObject projectInfo = BusinessDataServiceHelper.loadSingle("src_project", "id,managetype",
				new QFilter[] { new QFilter("id", "=", projectId) });
		String managetype = "1";// 默认项目类型无标段
		if (projectInfo != null) {
			managetype = projectInfo.getString("managetype");
		}
		final String supType = SupplierUtil.getSupType(null);
        // 拼接表格属性值
        int i = 0;
        for (DynamicObject row : rows) {
        	// 若是分包项目
			if (StringUtils.equals("2", managetype)) {
				long packageId = SrmCommonUtil.getPkValue(row.getDynamicObject("package"));
				// 若是不在邀请供应商的包内，则不拉取
				if (packageId == 0 || (packageIdSet != null && packageIdSet.size() > 0 && !packageIdSet.contains(packageId))) {
					continue;
				}
			}
			
            for (String pro : properties) {
            	if (pro.equals("package") || pro.equals("packfiletype") || pro.equals("fileclassid")
            			|| pro.equals("fileclass") || pro.equals("isneedbiddoc")
            			|| pro.equals("entrystatus") || pro.equals("srcentryid")) {
            		if (row.get(pro) instanceof DynamicObject) {
                        ts.set(pro,row.getDynamicObject(pro).getPkValue(), i);
                    } else {
                        ts.set(pro, row.get(pro), i);
                    }
            	}
            	
            	// Project, supplier type, supplier and bill type get the same values on every
            	// copied row.
            	ts.set("project", projectId, i);
            	ts.set("suppliertype", supType, i);
            	ts.set("supplier", supplierId, i);
            	ts.set("billtype", "2", i);// 投标文件类型
            }
            // i counts only copied rows, so skipped rows leave no gaps in the target row indices.
            i++;
        }
        // Creates rows 0 to i-1 from the setter in one call.
        model.batchCreateNewEntryRow("entryentity", ts);
	}
	
	/**
	 * Returns null when there is no invitation record or it has no supplier rows. Returns an empty
	 * set when the supplier has no invited row with a package. The caller treats both as no
	 * restriction.
	 */
	private HashSet<Long> getSupplierPackageIdSet(long projectId, long supplierId) {
		HashSet<Long> packageIdSet = null;
		// 查询参与的包id
		QFilter qFilter = new QFilter(TndBidDocUploadEdit.PARENTID, "=", String.valueOf(projectId)).or("id", "=", projectId);
		DynamicObject tempObj = BusinessDataServiceHelper.loadSingle("src_supplier_invite", "entrysupplier,entrysupplier.package"
				+ ",entrysupplier.suppliertype,entrysupplier.supplier,entrysupplier.isinvite", new QFilter[] { qFilter });
		if (tempObj == null) {
			return packageIdSet;
		}
		
		DynamicObjectCollection inviteRows = tempObj.getDynamicObjectCollection("entrysupplier");
		if (inviteRows == null || inviteRows.size() == 0) {
			return packageIdSet;
		}
		
		packageIdSet = new HashSet<>();
		for (DynamicObject inviteRow : inviteRows) {
			String supType = inviteRow.getString("suppliertype");
			// Each invitation row's supplier is converted by its supplier type before its id is
			// compared with the supplier id taken from the tender bill.
			DynamicObject bdSup = SupplierUtil.getBdSupplier(inviteRow.getDynamicObject("supplier"), supType);
			long invitedSupplierId = SrmCommonUtil.getPkValue(bdSup);
			// 若是参与人则获取
			if (supplierId == invitedSupplierId && inviteRow.getBoolean("isinvite")) {
				DynamicObject packageInfo = inviteRow.getDynamicObject("package");
				if (packageInfo != null) {
					// 直接判断是否存在
					packageIdSet.add(SrmCommonUtil.getPkValue(inviteRow.getDynamicObject("package")));
				}
			}
		}
		return packageIdSet;
	}

}
