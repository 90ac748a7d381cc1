/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.form;

import kd.bos.entity.datamodel.DataModel;

public interface IFormView {
    DataModel getModel();

    String getPageId();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    <T> T getControl(String key);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void invokeOperation(String operateKey);

    Object getReturnData();

    void returnDataToParent(Object data);
}
