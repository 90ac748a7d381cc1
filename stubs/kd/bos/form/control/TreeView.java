/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.form.control;

import kd.bos.entity.tree.TreeNode;
import kd.bos.mvc.form.FormView;

/** A tree control; focusing a node is what the user sees. */
public class TreeView {
    public void showNode(String nodeId) {
    }

    public void treeNodeClick(String parentId, String nodeId) {
    }

    public void checkNode(TreeNode node) {
    }

    public void focusNode(TreeNode node) {
        FormView.show("focusNode " + node.getId() + " " + node.getText());
    }
}
