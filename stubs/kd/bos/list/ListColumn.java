/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;

public class ListColumn {
    private String key;
    private String listFieldKey;
    private String fieldName;
    private LocaleString caption;
    private String parentViewKey;
    private Container parent;
    private int visible;

    public void setKey(String key) {
        this.key = key;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setParentViewKey(String parentViewKey) {
        this.parentViewKey = parentViewKey;
    }

    public void setParent(Container parent) {
        this.parent = parent;
    }

    /** Bit flags of the places the column shows in. */
    public void setVisible(int visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "ListColumn{key=" + key + ", listFieldKey=" + listFieldKey + ", fieldName=" + fieldName + ", caption="
                + caption + ", parentViewKey=" + parentViewKey + ", parent=" + (parent == null ? null : parent.getKey())
                + ", visible=" + visible + "}";
    }
}
