/*
 * getView puts the root's children in a vertical column inside a ScrollView, and each node becomes
 * a box holding its holder's view over a hidden column for its children. A tap fills that column
 * on the first open, then flips the node's expanded flag, the column's visibility and the holder's
 * toggle together, so the three stay in step.
 */
package com.tmall.wireless.disguiser.charles.view.tree.library;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Shows a TreeNode's children as a scrolling list; a tap on a node with children opens or closes
 * it. Children are drawn when their node is first opened.
 */
public class AndroidTreeView {
    private final Context context;
    private final TreeNode root;
    private boolean animation;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setDefaultAnimation(boolean animation) {
        this.animation = animation;
    }

    public View getView() {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout list = newColumn();
        addChildren(list, root);
        scrollView.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    private LinearLayout newColumn() {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // The flag is read each time a column is made, including columns made later on a tap, so
        // changing it after getView affects only columns not yet built.
        if (animation) {
            column.setLayoutTransition(new LayoutTransition());
        }
        return column;
    }

    private void addChildren(LinearLayout column, TreeNode parent) {
        for (TreeNode child : parent.getChildren()) {
            column.addView(nodeView(child));
        }
    }

    private View nodeView(final TreeNode node) {
        final LinearLayout box = newColumn();
        final TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        // Holders cache their view, so a node's view can sit in only one parent: build the tree
        // view once per tree.
        View view = holder.getView(node);
        box.addView(view);
        final LinearLayout children = newColumn();
        children.setVisibility(View.GONE);
        box.addView(children);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.isLeaf()) {
                    return;
                }
                // An empty column means the children were never drawn. They are added only once,
                // so children added to the node later don't show.
                if (children.getChildCount() == 0) {
                    addChildren(children, node);
                }
                node.setExpanded(!node.isExpanded());
                children.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
                holder.toggle(node.isExpanded());
            }
        });
        return box;
    }
}
