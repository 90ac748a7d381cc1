/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    /** The bill entity that the list shows. */
    String getBillFormId();
}
