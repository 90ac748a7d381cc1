/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;

/**
 * The one view of forms and lists. What it would show a user is printed as one line and kept in
 * {@link #SHOWN}.
 */
public class FormView implements IListView {
    public static final List<String> SHOWN = new ArrayList<>();

    private final String pageId;
    private final FormShowParameter formShowParameter;
    private final DataModel model;
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Object> controls = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private Object returnData;

    public FormView(String pageId, FormShowParameter formShowParameter, DataModel model) {
        this.pageId = pageId;
        this.formShowParameter = formShowParameter;
        this.model = model;
    }

    public static void show(String line) {
        System.out.println("  [shown] " + line);
        SHOWN.add(line);
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) formShowParameter).getBillFormId();
    }

    public void addControl(String key, Object control) {
        controls.put(key, control);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void showTipNotification(String message) {
        show("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        show("success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        show("error: " + message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        show("visible " + visible + " " + Arrays.toString(keys));
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // Nothing opens here. The parameter is only stacked for closeShownForm and printed,
        // whereas the platform shows the form to the user.
        shownForms.add(parameter);
        show("form " + parameter.getFormId() + " " + parameter.getOpenStyle().getShowType() + " " + parameter.getCustomParams());
    }

    /** The host's part when the last shown form closes: its close callback gets the return data. */
    public void closeShownForm(Object data) {
        CloseCallBack callBack = shownForms.remove(shownForms.size() - 1).getCloseCallBack();
        ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), data));
    }

    @Override
    public void invokeOperation(String operateKey) {
        // The operation never runs in this stub; only its key is printed.
        show("operation " + operateKey);
    }

    @Override
    public Object getReturnData() {
        return returnData;
    }

    /** What the list would return if it closed now, such as its selected rows. */
    public void setReturnData(Object returnData) {
        this.returnData = returnData;
    }

    @Override
    public void returnDataToParent(Object data) {
        // Only printed here; the platform passes the data to the parent form.
        show("returned to parent " + data);
    }
}
