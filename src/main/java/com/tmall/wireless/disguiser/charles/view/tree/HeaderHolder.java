/*
 * Renders a tree node row whose arrow is indented three spaces per level and shows ＋ or －. The
 * constructor builds the indent once. createNodeView inflates the row and keeps the arrow view
 * that toggle later updates, so toggle needs createNodeView to have run first.
 */
package com.tmall.wireless.disguiser.charles.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tmall.wireless.disguiser.R;
import com.tmall.wireless.disguiser.charles.view.tree.library.TreeNode;

public class HeaderHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

    private TextView tvArrow = null;
    private StringBuffer space = new StringBuffer();

    public HeaderHolder(Context context, int level) {
        super(context);
        // Level 2 gives six spaces; a level of zero or less gives no indent.
        for (int i = 0; i < level; i++) {
            space.append("   ");
        }
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItemHolder.IconTreeItem value) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_header_node, null, false);
        TextView tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.text);

        tvArrow = (TextView) view.findViewById(R.id.node_arrow);
        tvArrow.setText(this.space.toString() + "＋");
        return view;
    }

    @Override
    public void toggle(boolean active) {
        // Keeps the same indent and swaps only the sign, showing "－" when active and "＋"
        // otherwise.
        tvArrow.setText(this.space.toString() + (active ? "－" : "＋"));
    }
}
