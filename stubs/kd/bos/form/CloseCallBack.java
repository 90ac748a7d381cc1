/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.form;

/** Whom the host tells, and with which action id, when a shown form closes. */
public class CloseCallBack {
    private final Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
