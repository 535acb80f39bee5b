// Stand-in for the SwipeRevealLayout widget (com.chauthai.swipereveallayout): holds two children, the first the
// secondary view (laid out behind, at the right edge) and the second the main view. Dragging the main view to the
// left reveals the secondary view; dragging it back (or close()) hides it again.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    interface OnStateChangeListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private final int touchSlop;
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startTranslation;
    private OnStateChangeListener onStateChangeListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    /**
     * Reads no library attributes such as dragEdge or mode, unlike the real SwipeRevealLayout;
     * this stub always places the secondary view at the right edge and reveals it by dragging to
     * the left.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        setOpened(true, animation);
    }

    public void close(boolean animation) {
        setOpened(false, animation);
    }

    private void setOpened(boolean open, boolean animation) {
        opened = open;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChanged(this, open);
        }
        View main = getMainView();
        if (main == null) {
            return;
        }
        // Moves the main view by translationX, whereas the real layout slides it with
        // ViewDragHelper and so changes the view's left position.
        float target = open ? -getSecondaryWidth() : 0;
        if (animation) {
            main.animate().translationX(target).setDuration(150).start();
        } else {
            main.animate().cancel();
            main.setTranslationX(target);
        }
    }

    private View getMainView() {
        return getChildCount() < 2 ? null : getChildAt(1);
    }

    private int getSecondaryWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) {
            return;
        }
        View secondary = getChildAt(0);
        int width = right - left;
        secondary.layout(width - getPaddingRight() - secondary.getMeasuredWidth(), secondary.getTop(),
                width - getPaddingRight(), secondary.getBottom());
        getChildAt(1).setTranslationX(opened ? -secondary.getMeasuredWidth() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    startDrag(event);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private void startDrag(MotionEvent event) {
        dragging = true;
        downX = event.getX();
        View main = getMainView();
        startTranslation = main == null ? 0 : main.getTranslationX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View main = getMainView();
        if (main == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag(event);
                }
                if (dragging) {
                    float translation = startTranslation + event.getX() - downX;
                    main.setTranslationX(Math.max(-getSecondaryWidth(), Math.min(0, translation)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (main.getTranslationX() < -getSecondaryWidth() / 2f) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
