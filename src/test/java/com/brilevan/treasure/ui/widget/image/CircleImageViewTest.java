/*
 * Renders the profile layout's avatar CircleImageView into a bitmap with native graphics and
 * samples its pixels. It expects white in the ring at the top centre, the expected image colour at
 * the centre and just inside the ring, and transparency at the corner outside the circle.
 */
package com.brilevan.treasure.ui.widget.image;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.brilevan.treasure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageViewTest {

    @Test
    public void drawsTheBitmapInsideAnEdgeRingOfTheStyledColourAndWidth() {
        Application app = RuntimeEnvironment.getApplication();
        View profile = LayoutInflater.from(app).inflate(R.layout.dt_personal_layout_fragment_personal, null);
        CircleImageView avatar = profile.findViewById(R.id.iv_personal_avatar);
        avatar.setImageResource(R.drawable.dt_common_default_avatar_login);
        // the layout asks for a white 2dp edge on a 64dp view
        int size = avatar.getLayoutParams().width;
        avatar.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        avatar.layout(0, 0, size, size);

        // A new ARGB_8888 bitmap starts with every pixel transparent, which is why the corner
        // check at the end works.
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(out));

        // 2 dp converted to pixels and rounded; edge / 2 falls in the middle of the ring at the
        // top, and edge + 1 lies just inside it.
        int edge = Math.round(2 * app.getResources().getDisplayMetrics().density);
        assertEquals(Color.WHITE, out.getPixel(size / 2, edge / 2));
        assertEquals(Color.rgb(0xF5, 0x7C, 0x00), out.getPixel(size / 2, size / 2));
        assertEquals(Color.rgb(0xF5, 0x7C, 0x00), out.getPixel(size / 2, edge + 1));
        // The corner lies outside the circle, so nothing is drawn there.
        assertEquals(Color.TRANSPARENT, out.getPixel(0, 0));
    }
}
