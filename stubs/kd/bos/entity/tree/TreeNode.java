/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

/** A tree node; the getters and setters carry its JSON round trip. */
public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private List<TreeNode> children = new ArrayList<>();
    private boolean expend;
    private boolean isOpened;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    /** Adds to the list the nodes whose text contains the text, depth first, up to max of them. */
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> list, String text, int max) {
        if (list.size() < max && this.text != null && this.text.contains(text)) {
            list.add(this);
        }
        for (TreeNode child : children) {
            child.getTreeNodeListByText(list, text, max);
        }
        return list;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public boolean isExpend() {
        return expend;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }
}
