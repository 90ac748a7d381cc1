/*
 * Drives the activity actions on a single bill form. Before data binds, it shows or hides the four
 * action buttons according to the linked activity instance and its taskstatus. Before an operation
 * in the shared operation list runs, it loads the stored bill by the form's key and checks that
 * the instance exists. It then records the handler where needed and delegates to the parent's
 * doOperation. Both methods read the bill through HRBaseServiceHelper, keyed by the form's entity
 * name and primary key.
 */
package kd.hr.hbp.formplugin.web.activity;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.ActivityServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

@ExcludeFromJacocoGeneratedReport
public class ActivityBillTplPlugin extends ActivityTplParentPlugin {
    private static final Log LOGGER = LogFactory.getLog(ActivityBillTplPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("consent", "reject", "terminate", "transfer", "viewflowpicture");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // A null or zero primary key means there is no stored bill to read, so button visibility
        // is left as it is.
        Long pkValue = (Long)this.getModel().getDataEntity().getPkValue();
        if (pkValue != null && pkValue != 0L) {
            String name = this.getModel().getDataEntityType().getName();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(name);
            DynamicObject billDy = serviceHelper.loadSingle(pkValue);
            long activityInsId = billDy.getLong("activityins.id");
            DynamicObject activityInsItem = ActivityServiceHelper.getActivityInsById(null, activityInsId);
            if (activityInsItem == null) {
                // With no activity instance there is nothing to act on, so all four action buttons
                // are hidden.
                this.getView().setVisible(Boolean.FALSE, new String[]{"consent", "reject", "terminate", "transfer"});
            } else {
                Object status = activityInsItem.get("taskstatus");
                // 只有任务状态为20或10的实例数据才展示操作按钮
                if (!"20".equals(status) && !"10".equals(status)) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"consent", "reject", "terminate", "transfer"});
                } else {
                    this.getView().setVisible(Boolean.TRUE, new String[]{"consent", "reject", "terminate", "transfer"});
                }
            }

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String op = ((AbstractOperate) args.getSource()).getOperateKey();
        // Operation keys outside the shared list pass through without any checks.
        if(!operation.contains(op)) return;
        String name = this.getModel().getDataEntityType().getName(); // 服务端单据标识
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(name);
        Long pkValue = (Long)this.getModel().getDataEntity().getPkValue();
        // A null or zero key cancels the operation and shows the "data does not exist" tip in the
        // else branch.
        if (pkValue != null && pkValue != 0L) {
            DynamicObject billDy = serviceHelper.loadSingle(pkValue);
            long activityInsId = billDy.getLong("activityins.id"); // 获取活动实例ID
            DynamicObject activityInsItem = ActivityServiceHelper.getActivityInsById(null, activityInsId);

            // 查看流程图不依赖活动实例，所以活动实例为空时也不提示
            if (activityInsItem == null && !"viewflowpicture".equals(op)) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("活动任务实例不存在", "ActivityBillTplPlugin_5", "hrmp-hbp-formplugin", new Object[0]));
                return;
            }
            // 驳回/转交不需要更新处理人和处理时间
            if (!"viewflowpicture".equals(op) && !"transfer".equals(op)&& !"reject".equals(op)) {
                updateDealUser(billDy, serviceHelper);
            }
            super.doOperation(args, op, activityInsId, activityInsItem, this.getView(), billDy);
        } else {
            args.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("数据不存在", "ActivityBillTplPlugin_4", "hrmp-hbp-formplugin", new Object[0]));
        }
    }

}
