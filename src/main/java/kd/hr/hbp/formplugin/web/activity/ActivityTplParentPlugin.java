/*
 * Holds the shared action logic for activity bill plugins. Subclasses check the bill, then call
 * doOperation with the operation key, the instance id and row, the view and the loaded bill.
 * doOperation checks the task status for each action. It then calls the remote activity service
 * (consent, terminate), opens a modal dialog (reject, transfer) or shows the workflow chart, and
 * refreshes the view. Dialog results come back through closedCallBack, which refreshes and shows
 * success only when the dialog returns the string success.
 */
package kd.hr.hbp.formplugin.web.activity;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.ActivityServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

@ExcludeFromJacocoGeneratedReport
public class ActivityTplParentPlugin extends HRDataBaseEdit {
    /**
     * Operation keys that doOperation handles; subclasses return early from beforeDoOperation for
     * any other key. As a static field, the list is shared by every instance.
     */
    public static List operation = Lists.newArrayList("consent", "reject", "terminate", "transfer", "viewflowpicture");

    /**
     * A failed status check shows a tip, cancels args and returns before the final refresh. An op
     * that matches no case goes straight to the refresh without acting.
     */
    protected void doOperation(BeforeDoOperationEventArgs args, String op, Long activityinsid, DynamicObject activityInsById, IFormView view, DynamicObject billDy) {
        switch (op) {
            case "consent": // 同意
                // 处理中或待分配的任务，才允许同意
                if (!ActivityServiceHelper.checkProcessingOrAssignStatus(activityInsById)) {
                    view.showTipNotification(ResManager.loadKDString("只有待分配或运行中的任务允许处理", "ActivityBillTplPlugin_1", "hrmp-hbp-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // The service receives the instance id, the current user id and an empty third
                // argument. Its OperationResult is passed to showErrorMessage together with args.
                OperationResult operationResult = (OperationResult)DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSActivityService", "consentTask", new Object[]{activityinsid, RequestContext.get().getCurrUserId(), ""});
                ActivityServiceHelper.showErrorMessage(operationResult, this.getView(), args);
                // 同意成功后更新单据状态
                if (operationResult.isSuccess()) {
                    this.updateBillStatus(billDy);
                }
                break;
            case "reject": // 驳回
                // 只有运行中的任务允许驳回
                if (!ActivityServiceHelper.checkProcessingStatus(activityInsById)) {
                    view.showTipNotification(ResManager.loadKDString("只有运行中的任务允许驳回", "ActivityBillTplPlugin_0", "hrmp-hbp-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // Reject is carried out by the modal hbp_activityreject form, not here. That form
                // gets the instance id, the bill id and the bill entity name, and its result
                // reaches closedCallBack under the action id activityreject.
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("hbp_activityreject");
                showParameter.setCustomParam("activityinsid", activityinsid);
                // 主单据ID
                showParameter.setCustomParam("billId", billDy.getPkValue());
                // 单据标识
                showParameter.setCustomParam("billNumber", billDy.getDataEntityType().getName());
                showParameter.setCloseCallBack(new CloseCallBack(this, "activityreject"));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                view.showForm(showParameter);
                break;
            case "terminate": // 终止
                // 处理中或待分配的任务，才允许终止
                if (!ActivityServiceHelper.checkProcessingOrAssignStatus(activityInsById)) {
                    view.showTipNotification(ResManager.loadKDString("只有待分配或运行中的任务允许终止", "ActivityBillTplPlugin_2", "hrmp-hbp-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // Terminate calls terminateTask the same way consent calls consentTask, but it
                // does not change billstatus.
                OperationResult terminateResult = (OperationResult)DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSActivityService", "terminateTask", new Object[]{activityinsid, RequestContext.get().getCurrUserId(), ""});
                ActivityServiceHelper.showErrorMessage(terminateResult, this.getView(), args);
                break;
            case "transfer": // 转交
                // 处理中或待分配的任务，才允许转交
                if (!ActivityServiceHelper.checkProcessingOrAssignStatus(activityInsById)) {
                    view.showTipNotification(ResManager.loadKDString("只有待分配或运行中的任务允许转交", "ActivityBillTplPlugin_3", "hrmp-hbp-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // Transfer mirrors reject: it opens hbp_activityassign with the same three
                // parameters, and the result returns under the action id activityassign.
                FormShowParameter assignShowParameter = new FormShowParameter();
                assignShowParameter.setFormId("hbp_activityassign");
                assignShowParameter.setCustomParam("activityinsid", activityinsid);
                // 主单据ID
                assignShowParameter.setCustomParam("billId", billDy.getPkValue());
                // 单据标识
                assignShowParameter.setCustomParam("billNumber", billDy.getDataEntityType().getName());
                assignShowParameter.setCloseCallBack(new CloseCallBack(this, "activityassign"));
                assignShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(assignShowParameter);
                break;
            case "viewflowpicture": // 查看流程图
                // bizbillid is read from the bill, not from the activity instance, so this case
                // still works when activityInsById is null.
                Object bizbillid = billDy.get("bizbillid");
                if (bizbillid == null) {
                    view.showTipNotification(ResManager.loadKDString("主单据ID为空", "ActivityBillTplPlugin_7", "hrmp-hbp-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // 查看流程图
                WorkflowServiceHelper.viewFlowchart(view.getPageId(), bizbillid);
                break;
        }
        // Refresh runs after every case that did not return, including reject and transfer right
        // after their dialogs open. A second refresh comes from showSuccessTip once the dialog
        // reports success.
        view.invokeOperation("refresh");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Both dialog action ids get the same handling.
        if ("activityreject".equals(actionId)) { // 驳回成功后
            this.showSuccessTip(closedCallBackEvent);
        } else if ("activityassign".equals(actionId)) { // 转交成功后
            this.showSuccessTip(closedCallBackEvent);
        }
    }

    private void showSuccessTip(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        // Only the exact String success triggers the refresh and the success tip; null, other
        // strings or non-String return data do nothing.
        if (returnData instanceof String) {
            String successFlag = (String)returnData;
            if ("success".equals(successFlag)) {
                this.getView().invokeOperation("refresh");
                this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "ActivityBillTplPlugin_6", "hrmp-hbp-formplugin", new Object[0]));
            }
        }

    }

    /**
     * Stamps the current user and the current time as handler on the bill and writes the bill
     * through the given helper. Callers skip this for reject, transfer and viewflowpicture.
     */
    protected void updateDealUser(DynamicObject billDy, HRBaseServiceHelper serviceHelper) {
        billDy.set("dealuser", RequestContext.get().getCurrUserId());
        billDy.set("dealtime", new Date());
        serviceHelper.updateOne(billDy);
    }

    /**
     * Called only after a successful consent. It saves through SaveServiceHelper rather than the
     * HR helper that updateDealUser uses.
     */
    private void updateBillStatus(DynamicObject billDy) {
        // 将单据状态置为C并保存
        billDy.set("billstatus", "C");
        SaveServiceHelper.save(new DynamicObject[]{billDy});
    }


}
