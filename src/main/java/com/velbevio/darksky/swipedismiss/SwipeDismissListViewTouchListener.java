/*
 * Follows one gesture at a time. ACTION_DOWN finds the row under the finger and its adapter
 * position. ACTION_MOVE decides whether the gesture is a horizontal swipe and, if so, slides the
 * row with the finger. ACTION_UP or ACTION_CANCEL puts the row back and, for a long enough lift,
 * reports its position. The listener from makeScrollListener must be set on the same list for
 * scrolling to pause swipes.
 */
package com.velbevio.darksky.swipedismiss;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe to dismiss for the rows of a ListView: a row dragged sideways by more than a third of its
 * width is handed to the callback; a shorter drag puts it back. While the list scrolls, swipes
 * are ignored.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface OnDismissCallback {
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final OnDismissCallback mCallback;
    /**
     * Touch slop in pixels; a horizontal drag must exceed it before it counts as a swipe.
     */
    private final int mSlop;
    private boolean mPaused;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private View mDownView;
    private int mDownPosition = ListView.INVALID_POSITION;

    public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
        mListView = listView;
        mCallback = callback;
        mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Swipes are paused only while the finger is scrolling the list; during a fling or
                // when idle they are allowed again.
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mPaused) {
                    return false;
                }
                // List-relative coordinates match the children's hit rectangles; the drag itself
                // is measured in raw screen coordinates.
                mDownView = childAt((int) event.getX(), (int) event.getY());
                if (mDownView != null) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDownPosition = mListView.getPositionForView(mDownView);
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDownView == null || mPaused) {
                    return false;
                }
                float deltaX = event.getRawX() - mDownX;
                // Example: with a slop of 16, a move 20 across and 5 down starts a swipe, but 20
                // across and 30 down does not. Once set, the swipe lasts until the gesture ends,
                // and the list is told not to take over the touch.
                if (Math.abs(deltaX) > mSlop && Math.abs(deltaX) > Math.abs(event.getRawY() - mDownY)) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = mSwiping;
                if (mDownView != null && mSwiping) {
                    mDownView.setTranslationX(0);
                    // Only a lift can dismiss; a cancel always just restores the row. Example: on
                    // a list 900 pixels wide, a lift more than 300 pixels from the start
                    // dismisses.
                    boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(event.getRawX() - mDownX) > mListView.getWidth() / 3f;
                    if (dismiss && mDownPosition != ListView.INVALID_POSITION) {
                        mCallback.onDismiss(mListView, new int[] {mDownPosition});
                    }
                }
                // Reset on every up or cancel, so the next gesture starts with no row and no
                // swipe.
                mDownView = null;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;
                // The event counts as consumed only when it ended a swipe.
                return handled;
            default:
                return false;
        }
    }

    /**
     * Returns the visible child whose hit rectangle contains the point, or null when the point is
     * over no row.
     */
    private View childAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }
}
