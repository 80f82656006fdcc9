/*
 * Each holder is built with its depth and turns a node's IconTreeItem into a plain TextView whose
 * text carries the indent.
 */
package com.tmall.wireless.disguiser.charles.view.tree;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tmall.wireless.disguiser.charles.view.tree.library.TreeNode;

/**
 * A leaf of the response tree: its text, indented three spaces per level.
 */
public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {
    private final int level;

    public IconTreeItemHolder(Context context, int level) {
        super(context);
        this.level = level;
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        // Level 2 with text "Price" gives six spaces and then "Price"; level 0 adds no indent.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < level; i++) {
            text.append("   ");
        }
        TextView textView = new TextView(context);
        textView.setText(text.append(value.text));
        return textView;
    }

    /**
     * The value a TreeNode carries for this holder; the drawn view shows only its text.
     */
    public static class IconTreeItem {
        public int icon;
        public String text;

        public IconTreeItem(int icon, String text) {
            this.icon = icon;
            this.text = text;
        }
    }
}
