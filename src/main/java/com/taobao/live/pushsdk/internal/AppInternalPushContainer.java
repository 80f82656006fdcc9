/*
 * A FrameLayout that lets the user dismiss a foreground push banner by swiping it, and reports a
 * tap on it. Touch events go to a GestureDetector. Its scroll callback locks each drag to one axis
 * and moves the content: a horizontal drag moves only the first child, and a vertical drag moves
 * the whole container. On release or fling the banner animates out sideways or upward, and the end
 * of that animation calls the disappear listener once. setUp must run after the content child is
 * added, because every drag and dismiss path does nothing until that child is known.
 */
package com.taobao.live.pushsdk.internal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.taobao.live.base.log.TaoLog;
import com.taobao.live.pushsdk.util.DensityUtils;

/**
 * <p>
 * 前台推送通知滑动删除逻辑
 */
public class AppInternalPushContainer extends FrameLayout implements Animator.AnimatorListener {
    private static final String TAG = "SwipeNotification";

    //向左滑消失
    private static final int DIRECTION_LEFT = 1;
    //向右滑消失
    private static final int DIRECTION_RIGHT = 2;

    /**
     * These are the values mScrollDirection takes once a drag has an axis; -1 means the axis is
     * not decided yet.
     */
    private static final int HORIZONTAL = 10;
    private static final int VERTICAL = 20;

    // 手势判断器
    private GestureDetector mDetector;

    //判断方向
    private int mScrollDirection = -1;

    //动画逻辑停止标识
    private boolean isDisappearing = false;

    //屏幕两旁空余间距
    private int mScreenSideSpace;

    //Y轴最大移动范围
    private int mMaxMoveDistanceInY;

    //内容布局实例
    private View mFirstChild;

    //动画执行器,消失时使用
    private Animator mDisappearAnimator;

    //通知消失监听器
    private OnDisappearListener mDisappearListener;

    //点击通知监听器
    private OnClickNotificationListener mClickNotificationListener;

    public AppInternalPushContainer(@NonNull Context context) {
        this(context, null);
    }

    public AppInternalPushContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppInternalPushContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        //最大移动范围45dp
        mMaxMoveDistanceInY = DensityUtils.dip2px(context, 45);

        mDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false for the down event does no harm, because onTouchEvent always
                // returns true and so this view still receives the rest of the gesture.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                TaoLog.Logi(TAG, "onSingleTapUp: ");

                // Taps are swallowed during a dismiss animation, so a banner that is leaving
                // cannot be opened.
                if (isDisappearing) {
                    return true;
                }

                OnClickNotificationListener listener = mClickNotificationListener;
                if (listener != null) {
                    try {
                        listener.onNotificationClick();
                    } catch (Throwable tr) {
                        TaoLog.Loge(TAG, "", tr);
                    }
                    // The listener is cleared after its first call, so repeated taps fire the
                    // click callback only once.
                    mClickNotificationListener = null;
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                try {
                    float startX = e1.getX();
                    float endX = e2.getX();
                    float startY = e1.getY();
                    float endY = e2.getY();
                    // Offsets are measured from the start of the gesture, not from the last event.
                    // Adding 0.5 before rounding pushes values up: 10.2 becomes round(10.7) = 11,
                    // and -3.4 becomes round(-2.9) = -3.
                    int deltaX = Math.round(endX - startX + 0.5f);//相对起始点滑行的偏移值
                    int deltaY = Math.round(endY - startY + 0.5f);//相对起始点滑行的偏移值
                    //distanceY > 0 往上滑动       distanceY < 0  往 下 滑动

                    //确定方向 -1标识不明确方向
                    if (mScrollDirection == -1) {
                        // The first scroll step's per-event distances fix the axis, and it stays
                        // until onUp resets it to -1. A drag that starts sideways therefore stays
                        // horizontal even if it later turns vertical.
                        if (Math.abs(distanceX) > Math.abs(distanceY)) {
                            mScrollDirection = HORIZONTAL;
                        } else {
                            mScrollDirection = VERTICAL;
                        }
                    }

                    if (mFirstChild != null) {
                        if (mScrollDirection == VERTICAL) {
                            layoutYWithAlpha(deltaY);
                        } else {
                            layoutXWithAlpha(deltaX);
                        }
                    }
                } catch (Throwable t) {
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    TaoLog.Logi(TAG, "onFling: =" + (e2.getX() - e1.getX()) + " velocityX=" + velocityX);

                    float distance = (e2.getX() - e1.getX());
                    //确定方向 -1标识不明确方向
                    if (mScrollDirection == -1) {
                        // This runs only when no scroll came before the fling. A container still
                        // above the 45dp limit is then treated as a vertical dismiss.
                        if (getTranslationY() < mMaxMoveDistanceInY) {
                            mScrollDirection = VERTICAL;
                        } else {
                            mScrollDirection = HORIZONTAL;
                        }
                    }

                    if (mScrollDirection == VERTICAL) {
                        autoDisappearY();
                    } else {
                        // The sign of the total horizontal travel picks the side. For example, a
                        // fling from x=200 to x=80 gives -120 and goes left.
                        if (distance > 0) {
                            disappear(DIRECTION_RIGHT);
                        } else {
                            disappear(DIRECTION_LEFT);
                        }
                    }
                } catch (Throwable t) {
                }
                // Returning false leaves the up event unconsumed, so onUp runs after the fling as
                // well. The isDisappearing checks stop it from starting a second animation.
                return false;
            }
        });
    }

    /**
     * This must run after the content view is added as child 0. Until then mFirstChild stays null
     * and every drag and dismiss returns early.
     */
    public void setUp() {
        if (getChildCount() > 0) {
            mFirstChild = getChildAt(0);
        }
    }

    private void layoutXWithAlpha(int deltaX) {
        if (mFirstChild == null) return;

        mFirstChild.setTranslationX(deltaX);

        int move = (mFirstChild.getWidth() + mScreenSideSpace);
        // Alpha falls in a straight line as the sideways offset grows, over the child's width plus
        // the side space. For example, width 300, side space 20 and offset -160 give 1 - 160/320 =
        // 0.5. A zero width and side space give alpha 0.
        float rate = move != 0 ? 1 - Math.abs(mFirstChild.getTranslationX()) / move : 0;
        mFirstChild.setAlpha(rate);
    }

    private void layoutYWithAlpha(int deltaY) {
        if (mFirstChild == null) return;
        // The new position is the current translation plus the offset from the gesture start. At
        // or past the limit it is clamped to the limit and the container is shown at full opacity.
        float currentPosition = getTranslationY() + deltaY;

        if (currentPosition >= mMaxMoveDistanceInY) {
            setTranslationY(mMaxMoveDistanceInY);
            setAlpha(1);
            return;
        }

        float oldY = getTranslationY();
        setTranslationY(currentPosition);

        float alpha;
        int move = (mMaxMoveDistanceInY + getHeight());
        // Alpha uses the translation from before this move, over the limit plus the container
        // height. For example, limit 90, height 200 and a previous translation of 0 give 1 -
        // 90/290 ≈ 0.69.
        alpha = move != 0 ? 1 - Math.abs(oldY - mMaxMoveDistanceInY) / move : 0;

        setAlpha(alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This always returns true, even when the detector is missing or throws, so this view
        // keeps receiving the whole gesture.
        try {
            if (mDetector == null) {
                return false;
            }

            boolean isUp = false;

            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                isUp = true;
            }

            boolean isConsumed = mDetector.onTouchEvent(ev);

            // A tap consumes the up event, so only unconsumed releases or cancels reach onUp to
            // dismiss the banner.
            if (!isConsumed && isUp) {
                onUp(ev);
            }
        } catch (Throwable t) {
        }
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The container hides itself when its window goes away, and it stays hidden unless
        // something shows it again.
        if (visibility == View.GONE) {
            setVisibility(GONE);
        }
    }

    private void onUp(MotionEvent event) {
        TaoLog.Logi(TAG, "onUp: ");

        if (mScrollDirection == VERTICAL) {
            autoDisappearY();
        } else {
            autoDisappearX();
        }

        // Cancel is handled the same way as release. The axis is reset afterwards, so the next
        // gesture works out its direction from scratch.
        mScrollDirection = -1;
    }

    private void autoDisappearX() {
        TaoLog.Logi(TAG, "autoDisappear: ");
        if (mFirstChild == null) {
            return;
        }

        if (isDisappearing) {
            return;
        } else {
            // A child left exactly at offset 0 does not animate. Any other offset, however small,
            // finishes the swipe toward its own side.
            if (mFirstChild.getTranslationX() < 0) {
                disappear(DIRECTION_LEFT);
            } else if (mFirstChild.getTranslationX() > 0) {
                disappear(DIRECTION_RIGHT);
            }
        }
    }

    private void autoDisappearY() {
        if (mFirstChild == null) {
            return;
        }

        if (isDisappearing) {
            return;
        } else {
            // Only a container above the 45dp limit is dismissed upward. One pulled down to the
            // limit stays where it is.
            if (getTranslationY() < mMaxMoveDistanceInY) {
                isDisappearing = true;

                float currentRate = getTranslationY();
                int move = (mMaxMoveDistanceInY + getHeight());
                int duration = 120;
                if (move != 0) {
                    // The duration grows as the container gets nearer the limit. For example,
                    // limit 90, height 200 and translation 0 give round((1 - 90/290) * 220) =
                    // 152ms. A result of 0 or less becomes 100ms, and a zero height and limit keep
                    // the default of 120ms.
                    duration = Math.round((1 - Math.abs(currentRate - mMaxMoveDistanceInY) / move) * 220);
                }

                // The whole container slides up to one full height above its resting place while
                // fading to 0.
                ObjectAnimator yAnim = ObjectAnimator.ofFloat(this, "translationY",
                        getTranslationY(),
                        -getHeight());

                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0);

                AnimatorSet animatorSet = new AnimatorSet();
                mDisappearAnimator = animatorSet;

                animatorSet.playTogether(yAnim, alphaAnim);
                animatorSet.setDuration(duration > 0 ? duration : 100);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                // This view listens for the end, so onAnimationEnd can notify the disappear
                // listener.
                animatorSet.addListener(this);
                animatorSet.start();
            }
        }
    }

    private void disappear(final int direction) {
        if (isDisappearing || mFirstChild == null) {
            return;
        }
        // Nothing in this class clears the flag, so only the first dismiss on a container
        // animates, and taps are ignored from then on.
        isDisappearing = true;

        if (direction == DIRECTION_LEFT) {
            int move = -(mFirstChild.getWidth() + mScreenSideSpace + 10);
            int duration;
            if (move != 0) {
                // The target is one child width plus the side space plus 10px past the edge. The
                // duration scales with the distance left; for example, width 300, side space 20
                // and offset -165 give round((1 - 165/330) * 220) = 110ms.
                duration = Math.round((1 - Math.abs(mFirstChild.getTranslationX() / move)) * 220);
            } else {
                duration = 150;
            }

            ObjectAnimator xAnim = ObjectAnimator.ofFloat(mFirstChild, "translationX",
                    mFirstChild.getTranslationX(),
                    -(mFirstChild.getWidth() + mScreenSideSpace + 10));

            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mFirstChild, "alpha", mFirstChild.getAlpha(), 0);

            AnimatorSet animatorSet = new AnimatorSet();
            mDisappearAnimator = animatorSet;

            animatorSet.playTogether(xAnim, alphaAnim);
            animatorSet.setDuration(duration > 0 ? duration : 100);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(this);
            animatorSet.start();
        } else {
            int move = (mFirstChild.getWidth() + mScreenSideSpace + 10);
            int duration;
            if (move != 0) {
                // This mirrors the left case with a positive target, but here the offset is not
                // made absolute. A child still left of 0 gets a longer run; for example, offset
                // -165 gives round(1.5 * 220) = 330ms.
                duration = Math.round((1 - mFirstChild.getTranslationX() / move) * 220);
            } else {
                duration = 150;
            }

            ObjectAnimator xAnim = ObjectAnimator.ofFloat(mFirstChild, "translationX",
                    mFirstChild.getTranslationX(),
                    (mFirstChild.getWidth() + mScreenSideSpace + 10));

            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mFirstChild, "alpha", mFirstChild.getAlpha(), 0);

            AnimatorSet animatorSet = new AnimatorSet();
            mDisappearAnimator = animatorSet;

            animatorSet.playTogether(xAnim, alphaAnim);
            animatorSet.setDuration(duration > 0 ? duration : 100);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(this);
            animatorSet.start();
        }
    }

    /**
     * The listener is called once, at the end of the next dismiss animation, and then dropped.
     */
    public void setOnDisappearListener(OnDisappearListener onDisappearListener) {
        mDisappearListener = onDisappearListener;
    }

    public interface OnDisappearListener {
        void onDisappear();
    }

    /**
     * The listener is called at most once, on the first tap that comes outside a dismiss
     * animation, and then dropped.
     */
    public void setOnClickNotificationListener(OnClickNotificationListener mClickNotificationListener) {
        this.mClickNotificationListener = mClickNotificationListener;
    }

    public interface OnClickNotificationListener {
        void onNotificationClick();
    }

    /**
     * This value is added directly to the child width for horizontal travel and fade, so it is in
     * pixels.
     */
    public void setScreenSideSpace(int screenSideSpace) {
        this.mScreenSideSpace = screenSideSpace;
    }

    /**
     * This only cancels a dismiss animation that is running. A cancelled Animator still reaches
     * onAnimationEnd, so the disappear listener is notified. If no animation is running, nothing
     * happens.
     */
    public void disappear() {
        Animator disappearAnimator = mDisappearAnimator;
        if (disappearAnimator != null && disappearAnimator.isRunning()) {
            disappearAnimator.cancel();
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {}

    @Override
    public void onAnimationEnd(Animator animator) {
        if (animator != null) {
            // Removing this view as listener stops it from being notified again if the same
            // animator is reused.
            animator.removeListener(this);
        }

        OnDisappearListener disListener = this.mDisappearListener;
        if (disListener != null) {
            try {
                disListener.onDisappear();
            } catch (Throwable tr) {
                TaoLog.Loge(TAG, "", tr);
            }
            mDisappearListener = null;
        }
        // Clearing the reference makes the public disappear() do nothing afterwards.
        mDisappearAnimator = null;
    }

    @Override
    public void onAnimationCancel(Animator animator) {}

    @Override
    public void onAnimationRepeat(Animator animator) {}
}
