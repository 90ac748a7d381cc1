/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.servicehelper.workflow;

import kd.bos.mvc.form.FormView;

public class WorkflowServiceHelper {
    /** Shows the workflow chart of the business object on the page. */
    public static void viewFlowchart(String pageId, Object businessKey) {
        FormView.show("flowchart of " + businessKey + " on page " + pageId);
    }
}
