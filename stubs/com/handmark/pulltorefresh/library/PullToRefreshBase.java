package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for the pull-to-refresh library's base view (the library as the app uses it is not
 * served): a vertical layout around the refreshable view with a header and a footer loading
 * layout. A vertical drag down at the start (or up at the end) of the content shows the header
 * (footer) with its pull label, switches to the release label past a threshold and, released
 * there, calls onRefresh while that layout stays shown, until onRefreshComplete() hides it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Only the modes and states this stub uses. The library's Mode also has DISABLED and
     * MANUAL_REFRESH_ONLY, and its State also has MANUAL_REFRESHING and OVERSCROLLING.
     */
    public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

    public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** Sets a value on both loading layouts. */
    public class LoadingLayoutProxy {
        public void setTextColor(int color) {
            header.setTextColor(color);
            footer.setTextColor(color);
        }
    }

    private final Mode mode;
    private final T refreshableView;
    private final LoadingLayout header, footer;
    private final int touchSlop, threshold;
    private State state = State.RESET;
    private Mode direction = Mode.PULL_FROM_START;
    private float startY;
    private boolean dragging;
    private OnRefreshListener<T> refreshListener;
    private OnPullEventListener<T> pullListener;

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        setOrientation(VERTICAL);
        this.mode = mode;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context, true);
        footer = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addLoadingLayouts(header, footer);
    }

    /** Makes the view that is pulled. */
    protected abstract T createRefreshableView(Context context);

    /** Places the header and the footer. */
    protected abstract void addLoadingLayouts(LoadingLayout header, LoadingLayout footer);

    /** Whether the content shows its start, so a drag down pulls the header. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the content shows its end, so a drag up pulls the footer. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayout getHeaderLayout() {
        return header;
    }

    public LoadingLayout getFooterLayout() {
        return footer;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return new LoadingLayoutProxy();
    }

    public void setOnRefreshListener(OnRefreshListener<T> l) {
        refreshListener = l;
    }

    public void setOnPullEventListener(OnPullEventListener<T> l) {
        pullListener = l;
    }

    /** Refreshes from the header, as if it had been pulled and released. */
    public void setRefreshing() {
        if (state == State.REFRESHING)
            return;
        direction = Mode.PULL_FROM_START;
        setState(State.REFRESHING);
    }

    /** Ends a refresh: the loading layout hides. */
    public void onRefreshComplete() {
        setState(State.RESET);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Keeps the gesture when nothing below took its start.
        return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /** Follows a gesture; true while it is a pull of this view. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = ev.getY();
            dragging = false;
            return false;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - startY;
            if (!dragging && state != State.REFRESHING && Math.abs(dy) > touchSlop) {
                if (dy > 0 && mode != Mode.PULL_FROM_END && isReadyForPullStart())
                    direction = Mode.PULL_FROM_START;
                else if (dy < 0 && mode != Mode.PULL_FROM_START && isReadyForPullEnd())
                    direction = Mode.PULL_FROM_END;
                else
                    return false;
                dragging = true;
            }
            // Only the loading layout's label and visibility change here, and the content does not
            // move with the finger. The library instead scrolls the header or footer into view by
            // the drag distance.
            if (dragging)
                setState((direction == Mode.PULL_FROM_START ? dy : -dy) >= threshold ? State.RELEASE_TO_REFRESH
                        : State.PULL_TO_REFRESH);
            return dragging;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!dragging)
                return false;
            dragging = false;
            boolean release = state == State.RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP;
            setState(release ? State.REFRESHING : State.RESET);
            return true;
        default:
            return dragging;
        }
    }

    private void setState(State s) {
        if (s == state)
            return;
        state = s;
        header.show(direction == Mode.PULL_FROM_START ? s : State.RESET);
        footer.show(direction == Mode.PULL_FROM_END ? s : State.RESET);
        if (pullListener != null)
            pullListener.onPullEvent(this, s, direction);
        if (s == State.REFRESHING && refreshListener != null)
            refreshListener.onRefresh(this);
    }
}
