/*
 * Rectangles that give a view's position relative to an origin view, clipped to the screen and
 * pooled for reuse. obtain and obtainWithParent take a pooled instance or create one, then
 * overwrite its fields; recycle returns it to the pool. The pool is a static, unsynchronized
 * LinkedList, so it must be used from one thread.
 */
package app.boot;

import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Queue;

public class ViewInfo {
    /**
     * Capped at 100 by recycle; instances recycled beyond that are left to the garbage collector.
     */
    private static Queue<ViewInfo> pool = new LinkedList<>();

    public boolean isTextView;
    public int top, bottom, left, right;
    public int marginTop, marginBottom, marginLeft, marginRight;

    /**
     * Recycle an instance only once and stop using it afterwards, or the pool holds it twice.
     */
    public void recycle() {
        if (pool.size() < 100) {
            pool.add(this);
        }
    }

    public static ViewInfo obtain(View child, View origin) {
        ViewInfo vi = pool.poll();
        if (vi == null) {
            vi = new ViewInfo();
        }

        int[] loc = ScreenUtils.getOffsetTo(child, origin);

        // Example: with screen width 1080, x offset -50 and width 300, the rectangle becomes left
        // 0, right 250.
        int l = Math.max(0, loc[0]);
        int r = Math.min(ScreenUtils.screenWidth, loc[0] + child.getWidth());
        int t = Math.max(0, loc[1]);
        int b = Math.min(ScreenUtils.screenHeight, loc[1] + child.getHeight());

        boolean isTextView = child instanceof TextView;

        vi.isTextView = isTextView;
        vi.left = l;
        vi.right = r;
        vi.top = t;
        vi.bottom = b;
        // Every rectangle gets a fixed margin of 10 on each side.
        vi.marginBottom = 10;
        vi.marginTop = 10;
        vi.marginLeft = 10;
        vi.marginRight = 10;

        return vi;
    }

    /**
     * Clips the child to the screen and to its direct parent. If the parent is not a View, no
     * field is written: a new instance stays zero, and a pooled one keeps its old values.
     */
    public static ViewInfo obtainWithParent(View child, View origin) {
        ViewInfo vi = pool.poll();
        if (vi == null) {
            vi = new ViewInfo();
        }

        ViewParent parent = child.getParent();

        if (parent instanceof View) {
            View pp = (View) parent;

            int[] loc = ScreenUtils.getOffsetTo(pp, origin);

            int t1 = Math.max(0, loc[1]);
            int b1 = Math.min(ScreenUtils.screenHeight, loc[1] + pp.getHeight());
            int l1 = Math.max(0, loc[0]);
            int r1 = Math.min(ScreenUtils.screenWidth, loc[0] + pp.getWidth());

            loc = ScreenUtils.getOffsetTo(child, origin);

            boolean isTextView = child instanceof TextView;

            int l2 = Math.max(0, loc[0]);
            int r2 = Math.min(ScreenUtils.screenWidth, loc[0] + child.getWidth());
            int t2 = Math.max(0, loc[1]);
            int b2 = Math.min(ScreenUtils.screenHeight, loc[1] + child.getHeight());

            vi.isTextView = isTextView;
            // Example: a parent spanning x 0 to 500 and a child spanning 400 to 700 give left 400,
            // right 500.
            vi.left = Math.max(l2, l1);
            vi.right = Math.min(r2, r1);
            vi.top = Math.max(t2, t1);
            vi.bottom = Math.min(b2, b1);
            vi.marginTop = 10;
            vi.marginBottom = 10;
            vi.marginLeft = 10;
            vi.marginRight = 10;

            // Emptiness is judged on the child's own clipped size, not on the intersection, so an
            // on-screen child that lies fully outside its parent keeps right below left; a child
            // with no area on screen is zeroed, margins included.
            if ((r2 - l2) <= 0 || (b2 - t2) <= 0) {
                vi.left = 0;
                vi.right = 0;
                vi.top = 0;
                vi.bottom = 0;
                vi.marginTop = 0;
                vi.marginBottom = 0;
                vi.marginLeft = 0;
                vi.marginRight = 0;
            }
        }

        return vi;
    }

    @Override
    public String toString() {
        return "ViewInfo{" +
                "top=" + top +
                ", bottom=" + bottom +
                ", left=" + left +
                ", right=" + right +
                '}';
    }
}
