/*
 * Drives the activity bill plug-ins the way the host would, against an in-memory store. It saves
 * one activity instance and one bill that references it, then opens the bill form, the bill list
 * and the activity template form in turn. Before each scenario the stored instance's taskstatus is
 * reset to "20" through setTaskStatus. It then fires an operation or a click on the plug-in and
 * prints the stored bill and instance with printStored. open must run before any plug-in event,
 * since it gives the plug-in its view and model.
 */
package kd.hr.hbp.examples;

import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.formplugin.web.activity.ActivityBillTplListPlugin;
import kd.hr.hbp.formplugin.web.activity.ActivityBillTplPlugin;
import kd.hr.hbp.formplugin.web.activity.ActivityTemplateFormPlugin;

/**
 * Activity task bills as the host runs them: a saved bill with its activity instance, the bill form,
 * the bill list and the activity template form.
 */
public class ActivityExample {
    /**
     * Entity names and table names; the names are what loadSingle and the list parameter use to
     * find records.
     */
    static final MainEntityType BILL = new MainEntityType("hbp_activitybilltpl", "t_hbp_activitybilltpl");
    static final MainEntityType ACTIVITY_INS = new MainEntityType("hrcs_activityins", "t_hrcs_activityins");
    static final MainEntityType TEMPLATE = new MainEntityType("hbp_activitytemplate", "t_hbp_activitytemplate");

    public static void main(String[] args) {
        // The operations below run as user 10086 of this request context.
        RequestContext.get().setCurrUserId(10086L);
        DynamicObject activityIns = new DynamicObject(ACTIVITY_INS);
        activityIns.set("taskstatus", "20");
        // The instance is saved before the bill, so the bill's activityins field points at a
        // record already in the store.
        SaveServiceHelper.save(new DynamicObject[]{activityIns});
        DynamicObject bill = new DynamicObject(BILL);
        bill.set("activityins", activityIns);
        bill.set("bizbillid", 5001L);
        bill.set("billstatus", "B");
        SaveServiceHelper.save(new DynamicObject[]{bill});

        System.out.println("== bill form: open the saved bill (instance taskstatus 20)");
        ActivityBillTplPlugin formPlugin = new ActivityBillTplPlugin();
        FormView formView = open(formPlugin, "bill-page", new FormShowParameter(), bill);
        // beforeBindData is called once, after open and before any operation.
        formPlugin.beforeBindData(new EventObject(formPlugin));
        for (String op : new String[]{"consent", "terminate", "reject", "transfer", "viewflowpicture"}) {
            System.out.println("== bill form: " + op);
            // Each operation starts from a processing instance, whatever the previous operation
            // stored, so the five results can be compared.
            setTaskStatus(activityIns, "20");
            doOperation(formPlugin, op, null);
            // Only reject and transfer are followed by closing the shown form with "success"; the
            // other three get no close event before printing.
            if ("reject".equals(op) || "transfer".equals(op)) {
                System.out.println("   the dialog closes with \"success\"");
                formView.closeShownForm("success");
            }
            printStored(bill, activityIns);
        }

        System.out.println("== bill list: consent with one selected row");
        setTaskStatus(activityIns, "20");
        // The list parameter names the bill form so the list plug-in sees which bill type it
        // lists; a list page is opened with no data model.
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setBillFormId(BILL.getName());
        ActivityBillTplListPlugin listPlugin = new ActivityBillTplListPlugin();
        open(listPlugin, "list-page", listParameter, null);
        doOperation(listPlugin, "consent", rows(bill.getPkValue()));
        printStored(bill, activityIns);
        System.out.println("== bill list: consent with two selected rows");
        // The second key, 42, matches no saved bill, so this call shows how the plug-in reacts to
        // two selected rows; nothing is printed from the store afterwards.
        doOperation(listPlugin, "consent", rows(bill.getPkValue(), 42L));

        System.out.println("== activity template form: submit with activityinsid \"12a\", then with the instance id");
        setTaskStatus(activityIns, "20");
        ActivityTemplateFormPlugin templatePlugin = new ActivityTemplateFormPlugin();
        FormView templateView = open(templatePlugin, "template-page", new FormShowParameter(), new DynamicObject(TEMPLATE));
        // "12a" is not a number, while the second value is the instance's primary key written as a
        // string, so one submit runs with an id that cannot be parsed and one with a real
        // instance.
        for (String id : new String[]{"12a", String.valueOf(activityIns.getPkValue())}) {
            templateView.getModel().setValue("activityinsid", id);
            templatePlugin.itemClick(new ItemClickEvent(templatePlugin, "cussubmit"));
            // actualendtime is read back from the template model after each submit to show whether
            // the plug-in filled it.
            System.out.println("   actualendtime: " + templateView.getModel().getValue("actualendtime"));
        }
        printStored(bill, activityIns);
    }

    /** The host creates the view over the data, hands it to the plug-in and registers its listeners. */
    static FormView open(AbstractFormPlugin plugin, String pageId, FormShowParameter parameter, DynamicObject data) {
        // A null data object gives a view with no model.
        FormView view = new FormView(pageId, parameter, data == null ? null : new DataModel(data));
        plugin.setView(view);
        // Listeners are registered after setView, so the plug-in already has its view when it
        // registers.
        plugin.registerListener(new EventObject(plugin));
        return view;
    }

    static BeforeDoOperationEventArgs doOperation(AbstractFormPlugin plugin, String op, ListSelectedRowCollection rows) {
        // rows is null for form operations and carries the selection for list operations; the
        // plug-in cancels through the args, which this method reports.
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new AbstractOperate(op), rows);
        plugin.beforeDoOperation(args);
        if (args.isCancel()) {
            System.out.println("   " + op + " cancelled");
        }
        return args;
    }

    /**
     * Builds a selection from primary keys in the given order, one row per key; duplicates are
     * kept as separate rows.
     */
    static ListSelectedRowCollection rows(Object... pkValues) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pkValue : pkValues) {
            rows.add(new ListSelectedRow(pkValue));
        }
        return rows;
    }

    /** A new task of the instance starts processing. */
    static void setTaskStatus(DynamicObject activityIns, String taskStatus) {
        // The stored copy is loaded and saved, not the in-memory activityIns, so the change
        // reaches the store that the plug-ins read.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(activityIns.getPkValue(), ACTIVITY_INS.getName());
        stored.set("taskstatus", taskStatus);
        SaveServiceHelper.save(new DynamicObject[]{stored});
    }

    private static void printStored(DynamicObject bill, DynamicObject activityIns) {
        // Both records are reloaded by primary key so the printed values are what the plug-ins
        // saved, not the in-memory objects built in main.
        DynamicObject storedBill = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), BILL.getName());
        DynamicObject storedIns = BusinessDataServiceHelper.loadSingle(activityIns.getPkValue(), ACTIVITY_INS.getName());
        System.out.println("   stored bill: billstatus=" + storedBill.get("billstatus") + " dealuser=" + storedBill.get("dealuser")
                + " dealtime=" + format(storedBill.get("dealtime")));
        System.out.println("   stored instance: taskstatus=" + storedIns.get("taskstatus") + " handler=" + storedIns.get("handler")
                + " handletime=" + format(storedIns.get("handletime")));
    }

    private static String format(Object date) {
        // %<tT reuses the same argument, so one Date prints as date then time, e.g. 2026-03-01
        // 14:05:09; null stays null, and a value that is not a Date throws ClassCastException.
        return date == null ? null : String.format("%tF %<tT", (Date) date);
    }
}
