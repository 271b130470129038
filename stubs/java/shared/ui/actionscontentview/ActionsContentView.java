/*
 * Stand-in for ActionsContentView, written from the app's callers: a slide-out actions pane
 * beside the content. Its two XML children are the actions pane (first) and the content pane
 * (second). The content covers the whole view and slides right to show the actions at its left;
 * the content pane needs a background of its own to hide the actions.
 */
package shared.ui.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ActionsContentView extends ViewGroup {

    /** setSwipingType: a swipe anywhere on the content opens the actions, or only at its left edge. */
    public static final int SWIPING_ALL = 0;
    public static final int SWIPING_EDGE = 1;
    /** setFadeType: no fading, or the actions fade in as they slide out. */
    public static final int FADE_NONE = 0;
    public static final int FADE_ACTIONS = 1;
    /** setSpacingType: the spacing width is what stays of the content at the right, or the actions' width. */
    public static final int SPACING_RIGHT_OFFSET = 0;
    public static final int SPACING_ACTIONS_WIDTH = 1;

    private static final int DURATION = 250;

    private final int touchSlop;
    private final int edgeWidth;
    private int swipingType = SWIPING_ALL;
    private int fadeType = FADE_NONE;
    private int spacingType = SPACING_RIGHT_OFFSET;
    private int spacingWidth;
    private int actionsWidth;
    private boolean actionsShown;
    private boolean tracking;
    private float downX;

    public ActionsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeWidth = Math.round(32 * getResources().getDisplayMetrics().density);
    }

    public void setSwipingType(int swipingType) {
        this.swipingType = swipingType;
    }

    public void setFadeType(int fadeType) {
        this.fadeType = fadeType;
    }

    public void setSpacingType(int spacingType) {
        this.spacingType = spacingType;
        requestLayout();
    }

    public void setSpacingWidth(int spacingWidth) {
        this.spacingWidth = spacingWidth;
        requestLayout();
    }

    public void toggleActions() {
        if (actionsShown) {
            showContent();
        } else {
            slide(true);
        }
    }

    public void showContent() {
        slide(false);
    }

    private void slide(final boolean show) {
        actionsShown = show;
        final View actions = getChildAt(0);
        if (fadeType == FADE_ACTIONS) {
            if (show && actions.getVisibility() != VISIBLE) {
                actions.setAlpha(0);
            }
            actions.animate().alpha(show ? 1 : 0).setDuration(DURATION);
        }
        if (show) {
            actions.setVisibility(VISIBLE);
        }
        getChildAt(1).animate().translationX(show ? actionsWidth : 0).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // hidden actions must not take the touches the content leaves
                        if (!actionsShown) {
                            actions.setVisibility(INVISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        actionsWidth = Math.max(0, spacingType == SPACING_ACTIONS_WIDTH ? Math.min(spacingWidth, width) : width - spacingWidth);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(actionsWidth, MeasureSpec.EXACTLY), exactHeight);
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(0, 0, actionsWidth, b - t);
        getChildAt(1).layout(0, 0, r - l, b - t);
        getChildAt(1).setTranslationX(actionsShown ? actionsWidth : 0);
    }

    /**
     * With the actions shown, a touch on the content is taken: a tap or a swipe to the left shows
     * the content. With the content shown, a swipe to the right (from the left edge with
     * SWIPING_EDGE) shows the actions.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            tracking = actionsShown ? downX >= actionsWidth : swipingType == SWIPING_ALL || downX < edgeWidth;
            return actionsShown && tracking;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && tracking
                && event.getX() - downX > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && tracking) {
            tracking = false;
            float dx = event.getX() - downX;
            if (actionsShown && dx <= touchSlop) {
                showContent();
            } else if (!actionsShown && dx > touchSlop) {
                slide(true);
            }
        }
        return true;
    }
}
