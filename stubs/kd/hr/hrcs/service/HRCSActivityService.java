/* Replacement for the hrcs activity service (IHRCSActivityService), a server of its own that can't be had here. */
package kd.hr.hrcs.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Ends an activity task that is still to be assigned ("10") or processing ("20"). */
public class HRCSActivityService {
    private static final String ACTIVITY_INS = "hrcs_activityins";

    /** The task is consented: "30". */
    public OperationResult consentTask(Long activityInsId, Long userId, String opinion) {
        return finishTask(activityInsId, userId, "30");
    }

    /** The task is terminated: "40". */
    public OperationResult terminateTask(Long activityInsId, Long userId, String opinion) {
        return finishTask(activityInsId, userId, "40");
    }

    private OperationResult finishTask(Long activityInsId, Long userId, String taskStatus) {
        DynamicObject activityIns = BusinessDataServiceHelper.loadSingle(activityInsId, ACTIVITY_INS);
        if (activityIns == null) {
            return new OperationResult(false, "活动任务实例不存在");
        }
        String status = activityIns.getString("taskstatus");
        if (!"10".equals(status) && !"20".equals(status)) {
            return new OperationResult(false, "活动任务已处理，不能再次处理");
        }
        activityIns.set("taskstatus", taskStatus);
        activityIns.set("handler", userId);
        activityIns.set("handletime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{activityIns});
        return new OperationResult(true, null);
    }
}
