/*
 * Tests the activity bill form, list and template plugins against the store that
 * BusinessDataServiceHelper.clear resets. Before each test, a fresh activity instance with task
 * status 20 is saved, along with a bill linked to it with business bill id 5001, and the current
 * user is set to 7. Plugins are opened through the example helpers and operations are run by name.
 * Assertions read the stored records back and check the messages the view records in
 * FormView.SHOWN. One test swaps the registered activity service for one that refuses consent,
 * then restores the default.
 */
package kd.hr.hbp.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.formplugin.web.activity.ActivityBillTplListPlugin;
import kd.hr.hbp.formplugin.web.activity.ActivityBillTplPlugin;
import kd.hr.hbp.formplugin.web.activity.ActivityTemplateFormPlugin;
import kd.hr.hrcs.service.HRCSActivityService;

class ActivityPluginsTest {
    /**
     * This field and the bill are recreated and saved before each test, so no test sees another's
     * records.
     */
    private DynamicObject activityIns;
    private DynamicObject bill;

    @BeforeEach
    void saveBill() {
        // Clears stored records and recorded view messages, so each test's SHOWN list starts
        // empty.
        BusinessDataServiceHelper.clear();
        FormView.SHOWN.clear();
        // User 7 is the id the tests later expect in dealuser and handler.
        RequestContext.get().setCurrUserId(7L);
        activityIns = new DynamicObject(ActivityExample.ACTIVITY_INS);
        // Status 20 lets every operation proceed. The tests use 30 for a finished consent, 40 for
        // a terminated task, and 10 to make reject refuse.
        activityIns.set("taskstatus", "20");
        SaveServiceHelper.save(new DynamicObject[]{activityIns});
        bill = new DynamicObject(ActivityExample.BILL);
        // Operations reach the instance through this link; once the instance table is cleared,
        // they report the instance as missing.
        bill.set("activityins", activityIns);
        // 5001 is the id the flowchart test expects to see shown.
        bill.set("bizbillid", 5001L);
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    /**
     * Opens the bill form and runs beforeBindData, which records the button visibility line in
     * SHOWN.
     */
    private ActivityBillTplPlugin openForm(DynamicObject data) {
        ActivityBillTplPlugin plugin = new ActivityBillTplPlugin();
        ActivityExample.open(plugin, "page", new FormShowParameter(), data);
        plugin.beforeBindData(new EventObject(plugin));
        return plugin;
    }

    /**
     * Reloads the record by primary key and entity name, so assertions check what was saved rather
     * than the object in hand.
     */
    private String stored(DynamicObject object, String field) {
        return BusinessDataServiceHelper.loadSingle(object.getPkValue(), object.getDataEntityType().getName()).getString(field);
    }

    @Test
    void formShowsButtonsAndConsents() {
        ActivityBillTplPlugin plugin = openForm(bill);
        // Consent at status 20 marks the bill C, records user 7 and the time, and moves the task
        // to 30 with user 7 as handler.
        assertFalse(ActivityExample.doOperation(plugin, "consent", null).isCancel());
        assertEquals(Arrays.asList("visible true [consent, reject, terminate, transfer]", "operation refresh"), FormView.SHOWN);
        assertEquals("C", stored(bill, "billstatus"));
        assertEquals("7", stored(bill, "dealuser"));
        assertNotNull(stored(bill, "dealtime"));
        assertEquals("30", stored(activityIns, "taskstatus"));
        assertEquals("7", stored(activityIns, "handler"));
    }

    /** The activity service of a flow that refuses the consent. */
    public static class RefusingActivityService extends HRCSActivityService {
        @Override
        public OperationResult consentTask(Long activityInsId, Long userId, String opinion) {
            return new OperationResult(false, "审批流拒绝");
        }
    }

    @Test
    void refusedConsentShowsTheErrorAndLeavesTheBillStatus() {
        ActivityBillTplPlugin plugin = openForm(bill);
        // The service is registered after openForm, so opening the form used the default service.
        // The finally block restores the default even if the assertion fails, so later tests are
        // not affected.
        DispatchServiceHelper.register("IHRCSActivityService", new RefusingActivityService());
        try {
            assertTrue(ActivityExample.doOperation(plugin, "consent", null).isCancel());
        } finally {
            DispatchServiceHelper.register("IHRCSActivityService", new HRCSActivityService());
        }
        assertEquals(Arrays.asList("visible true [consent, reject, terminate, transfer]", "error: 审批流拒绝", "operation refresh"), FormView.SHOWN);
        // The refused consent leaves the bill status unset and the task at 20.
        assertNull(stored(bill, "billstatus"));
        assertEquals("20", stored(activityIns, "taskstatus"));
    }

    @Test
    void buttonsHiddenForFinishedOrMissingInstance() {
        // Status 30 hides the buttons on the first open; clearing the instance table hides them on
        // the second, so two identical lines are expected.
        ActivityExample.setTaskStatus(activityIns, "30");
        openForm(bill);
        BusinessDataServiceHelper.table(ActivityExample.ACTIVITY_INS.getName()).clear();
        openForm(bill);
        assertEquals(Collections.nCopies(2, "visible false [consent, reject, terminate, transfer]"), FormView.SHOWN);
    }

    @Test
    void formTerminates() {
        // Terminate sets the task to 40 and records the deal user, but unlike consent it leaves
        // the bill status unset.
        assertFalse(ActivityExample.doOperation(openForm(bill), "terminate", null).isCancel());
        assertEquals("40", stored(activityIns, "taskstatus"));
        assertEquals("7", stored(bill, "dealuser"));
        assertNull(stored(bill, "billstatus"));
    }

    @Test
    void rejectAndTransferOpenTheirDialogAndShowSuccessOnClose() {
        ActivityBillTplPlugin plugin = openForm(bill);
        FormView view = (FormView) plugin.getView();
        // These dialog parameters are expected for both operations: the instance id, the bill id
        // and the bill form number.
        String params = "{activityinsid=" + activityIns.getPkValue() + ", billId=" + bill.getPkValue() + ", billNumber=hbp_activitybilltpl}";
        for (String op : new String[]{"reject", "transfer"}) {
            FormView.SHOWN.clear();
            ActivityExample.doOperation(plugin, op, null);
            // Closing with cancel adds nothing to SHOWN, while the success close below adds a
            // refresh and the success tip.
            view.closeShownForm("cancel");
            ActivityExample.doOperation(plugin, op, null);
            view.closeShownForm("success");
            String form = "form " + ("reject".equals(op) ? "hbp_activityreject" : "hbp_activityassign") + " Modal " + params;
            assertEquals(Arrays.asList(form, "operation refresh", form, "operation refresh", "operation refresh", "success: 操作成功"), FormView.SHOWN);
        }
        // Neither dialog round writes the deal user or changes the task status.
        assertNull(stored(bill, "dealuser"));
        assertEquals("20", stored(activityIns, "taskstatus"));
    }

    @Test
    void flowchartIsShownForBizBillIdAndRefusedWithoutIt() {
        // The instance table is cleared before opening, yet the flowchart is still shown for
        // bizbillid 5001; only a null bizbillid is refused, with a tip.
        BusinessDataServiceHelper.table(ActivityExample.ACTIVITY_INS.getName()).clear();
        ActivityBillTplPlugin plugin = openForm(bill);
        // Drops the hidden-button line that openForm recorded, so only the flowchart messages
        // remain.
        FormView.SHOWN.clear();
        assertFalse(ActivityExample.doOperation(plugin, "viewflowpicture", null).isCancel());
        bill.set("bizbillid", null);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        assertTrue(ActivityExample.doOperation(plugin, "viewflowpicture", null).isCancel());
        assertEquals(Arrays.asList("flowchart of 5001 on page page", "operation refresh", "tip: 主单据ID为空"), FormView.SHOWN);
    }

    @Test
    void formRefusesUnsavedBillMissingInstanceAndWrongStatus() {
        // A bill that was never saved is refused with a data-not-found tip before any button line
        // is recorded.
        assertTrue(ActivityExample.doOperation(openForm(new DynamicObject(ActivityExample.BILL)), "viewflowpicture", null).isCancel());
        ActivityBillTplPlugin plugin = openForm(bill);
        // Status 10 refuses reject only; status 30 then refuses consent, terminate and transfer,
        // each with its own tip in call order.
        ActivityExample.setTaskStatus(activityIns, "10");
        assertTrue(ActivityExample.doOperation(plugin, "reject", null).isCancel());
        ActivityExample.setTaskStatus(activityIns, "30");
        for (String op : new String[]{"consent", "terminate", "transfer"}) {
            assertTrue(ActivityExample.doOperation(plugin, op, null).isCancel());
        }
        BusinessDataServiceHelper.table(ActivityExample.ACTIVITY_INS.getName()).clear();
        // With the instance table cleared, consent is refused with the missing-instance tip.
        assertTrue(ActivityExample.doOperation(plugin, "consent", null).isCancel());
        assertEquals(Arrays.asList("tip: 数据不存在", "visible true [consent, reject, terminate, transfer]",
                "tip: 只有运行中的任务允许驳回", "tip: 只有待分配或运行中的任务允许处理", "tip: 只有待分配或运行中的任务允许终止",
                "tip: 只有待分配或运行中的任务允许转交", "tip: 活动任务实例不存在"), FormView.SHOWN);
        // consent and terminate write the deal user before the status check refuses them
        assertEquals("7", stored(bill, "dealuser"));
        // Bill status stays unset because no operation got past its checks.
        assertNull(stored(bill, "billstatus"));
    }

    @Test
    void listConsentsTheOneSelectedRowAndRefusesSeveral() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(ActivityExample.BILL.getName());
        ActivityBillTplListPlugin plugin = new ActivityBillTplListPlugin();
        ActivityExample.open(plugin, "list", parameter, null);
        // Two selected rows are refused with a single-selection tip; a single row is then
        // consented, marking the bill C and the task 30.
        assertTrue(ActivityExample.doOperation(plugin, "consent", ActivityExample.rows(bill.getPkValue(), 2L)).isCancel());
        assertFalse(ActivityExample.doOperation(plugin, "consent", ActivityExample.rows(bill.getPkValue())).isCancel());
        assertEquals("30", stored(activityIns, "taskstatus"));
        assertEquals("C", stored(bill, "billstatus"));
        BusinessDataServiceHelper.table(ActivityExample.ACTIVITY_INS.getName()).clear();
        // Once the instance table is cleared, terminate on the single row is refused.
        assertTrue(ActivityExample.doOperation(plugin, "terminate", ActivityExample.rows(bill.getPkValue())).isCancel());
        // Besides the two refusal tips, only the successful consent's refresh is recorded.
        assertEquals(Arrays.asList("tip: 只允许选择一条数据", "operation refresh", "tip: 活动任务实例不存在"), FormView.SHOWN);
    }

    @Test
    void templateFormConsentsTheTypedIdAndRefusesNonIntegerOrFailedConsent() {
        ActivityTemplateFormPlugin plugin = new ActivityTemplateFormPlugin();
        FormView view = ActivityExample.open(plugin, "tpl", new FormShowParameter(), new DynamicObject(ActivityExample.TEMPLATE));
        // 12a is not an integer, so the submit stops with a tip and leaves actualendtime unset.
        view.getModel().setValue("activityinsid", "12a");
        plugin.itemClick(new ItemClickEvent(plugin, "cussubmit"));
        assertNull(view.getModel().getValue("actualendtime"));
        view.getModel().setValue("activityinsid", String.valueOf(activityIns.getPkValue()));
        // Status 30 makes the consent fail with an already-handled error; resetting the status to
        // 20 lets the next submit set actualendtime and move the task to 30.
        ActivityExample.setTaskStatus(activityIns, "30");
        plugin.itemClick(new ItemClickEvent(plugin, "cussubmit"));
        assertNull(view.getModel().getValue("actualendtime"));
        assertEquals(Arrays.asList("tip: 活动实例id必须为整数类型", "error: 活动任务已处理，不能再次处理"), FormView.SHOWN);
        ActivityExample.setTaskStatus(activityIns, "20");
        plugin.itemClick(new ItemClickEvent(plugin, "cussubmit"));
        assertNotNull(view.getModel().getValue("actualendtime"));
        assertEquals("30", stored(activityIns, "taskstatus"));
    }
}
