/*
 * Adds a custom submit button that completes the activity instance whose id is entered in the
 * activityinsid field. It calls the consentTask business service for the current user and sets
 * actualendtime on the form when the call succeeds.
 */
package kd.hr.hbp.formplugin.web.activity;

import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

@ExcludeFromJacocoGeneratedReport
public class ActivityTemplateFormPlugin extends HRDataBaseEdit {
    /**
     * Key of the custom submit button, used both to register the listener and to match the clicked
     * item.
     */
    private static final String CUS_SUBMIT = "cussubmit";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] {CUS_SUBMIT});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if (HRStringUtils.equals(evt.getItemKey(), CUS_SUBMIT)) {
            Long activityInsId;
            String activityInsIdStr = (String) this.getModel().getValue("activityinsid");
            try{
                // The field value is read as a String. A null, blank or non-numeric value such as
                // 12a makes Long.valueOf throw, which is caught to show a tip and stop.
                activityInsId = Long.valueOf(activityInsIdStr);
            }catch (Exception exception){
                this.getView().showTipNotification(ResManager.loadKDString("活动实例id必须为整数类型","ActivityTemplateFormPlugin_0","hrmp-hbp-formplugin",new Object[0]));
                return;
            }
            // Unlike the parent plugin's consent call, this one passes OK as the third argument. A
            // failed result shows its message as an error and leaves actualendtime untouched.
            OperationResult operationResult = (OperationResult) DispatchServiceHelper.invokeBizService(
                    "hrmp", "hrcs", "IHRCSActivityService", "consentTask",
                    new Object[] { activityInsId, RequestContext.get().getCurrUserId(), "OK" });
            if (!operationResult.isSuccess()) {
                this.getView().showErrorNotification(operationResult.getMessage());
                return;
            }
            // 提交成功后更新单据实际完成时间
            this.getModel().setValue("actualendtime", new Date());
        }
    }
}
