/*
 * Checks activity actions run from a bill list before they proceed. For an operation key in the
 * shared operation list, it requires exactly one selected row. It then loads that bill and its
 * linked activity instance, stamps the current user as handler where the action needs it, and
 * hands off to the parent's doOperation. Any failed check cancels the operation and shows a tip.
 */
package kd.hr.hbp.formplugin.web.activity;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.ActivityServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

@ExcludeFromJacocoGeneratedReport
public class ActivityBillTplListPlugin extends ActivityTplParentPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("consent", "reject", "terminate", "transfer");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String op = ((AbstractOperate) args.getSource()).getOperateKey();
        if (!operation.contains(op)) {
            return;
        }

        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        if (CollectionUtils.isEmpty(listSelectedData)) {
            return;
        }
        // The primary keys are collected only to count the selection; the single-row branch below
        // reads the key again from the first row.
        List<Object> pkValues = listSelectedData.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());

        // Two or more selected rows cancel the operation. The empty case has already returned, so
        // the else branch handles exactly one row.
        if (pkValues.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("只允许选择一条数据", "ActivityBillTplListPlugin_0", "hrmp-hbp-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        } else {
            ListSelectedRow listSelectedRow = listSelectedData.get(0);
            Object primaryKeyValue = listSelectedRow.getPrimaryKeyValue();
            // The entity name comes from the list's bill form id, so the same plugin works for
            // whichever bill list it is bound to.
            String name = ((IListView) this.getView()).getBillFormId();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(name);
            DynamicObject billDy = serviceHelper.loadSingle(primaryKeyValue);
            // The bill links to its activity instance through the activityins reference. A missing
            // instance is allowed only for viewflowpicture, which reads bizbillid from the bill
            // instead.
            long activityInsId = billDy.getLong("activityins.id");
            DynamicObject activityInsItem = ActivityServiceHelper.getActivityInsById(null, activityInsId);
            if (activityInsItem == null && !"viewflowpicture".equals(op)) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("活动任务实例不存在", "ActivityBillTplPlugin_5", "hrmp-hbp-formplugin", new Object[0]));
                return;
            }

            // 驳回/转交不需要更新处理人和处理时间
            if (!"viewflowpicture".equals(op) && !"transfer".equals(op) && !"reject".equals(op)) {
                updateDealUser(billDy, serviceHelper);
            }
            super.doOperation(args, op, activityInsId, activityInsItem, this.getView(), billDy);
        }
    }

}
