/*
 * Static helpers around activity instances: loading one by id, testing its taskstatus code, and
 * turning a failed operation result into an error shown on the view and a cancelled operation.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * 活动任务实例
 */
public class ActivityServiceHelper {
    private static final String ACTIVITY_INS = "hrcs_activityins";

    /**
     * 按ID取活动实例，不存在时返回null
     */
    public static DynamicObject getActivityInsById(String selectFields, long id) {
        return new HRBaseServiceHelper(ACTIVITY_INS).loadSingle(id);
    }

    /**
     * 待分配(10)或运行中(20)
     */
    public static boolean checkProcessingOrAssignStatus(DynamicObject activityIns) {
        // A null or other status returns false, since equals is called on the constants.
        String status = activityIns.getString("taskstatus");
        return "10".equals(status) || "20".equals(status);
    }

    /**
     * 运行中(20)
     */
    public static boolean checkProcessingStatus(DynamicObject activityIns) {
        return "20".equals(activityIns.getString("taskstatus"));
    }

    /**
     * 操作失败时提示错误信息并取消操作
     */
    public static void showErrorMessage(OperationResult result, IFormView view, BeforeDoOperationEventArgs args) {
        // On success nothing happens and the operation goes on; on failure the message is shown
        // before the args are cancelled.
        if (!result.isSuccess()) {
            view.showErrorNotification(result.getMessage());
            args.setCancel(true);
        }
    }
}
