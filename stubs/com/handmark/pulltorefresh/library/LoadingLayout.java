package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library's loading layout (the library as the app uses it is not
 * served): an icon and a label that shows the pull, release or refreshing text of its state.
 */
public class LoadingLayout extends LinearLayout {
    private final ImageView image;
    private final TextView label;
    private CharSequence pullLabel, releaseLabel, refreshingLabel = "正在载入…";

    public LoadingLayout(Context context, boolean header) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        image = new ImageView(context);
        addView(image, new LayoutParams(4 * pad, 4 * pad));
        label = new TextView(context);
        label.setPadding(pad, 0, 0, 0);
        addView(label);
        pullLabel = header ? "下拉刷新" : "上拉载入更多";
        releaseLabel = header ? "放开以刷新" : "放开以载入更多";
        setVisibility(GONE);
    }

    public void setDefaultDrawableResId(int resId) {
        image.setImageResource(resId);
    }

    public void setPullLabel(CharSequence s) {
        pullLabel = s;
    }

    public void setReleaseLabel(CharSequence s) {
        releaseLabel = s;
    }

    public void setRefreshingLabel(CharSequence s) {
        refreshingLabel = s;
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    /** Shows the layout in the given state (RESET hides it); the icon turns while refreshing. */
    void show(PullToRefreshBase.State state) {
        setVisibility(state == PullToRefreshBase.State.RESET ? GONE : VISIBLE);
        label.setText(state == PullToRefreshBase.State.RELEASE_TO_REFRESH ? releaseLabel
                : state == PullToRefreshBase.State.REFRESHING ? refreshingLabel : pullLabel);
        if (state != PullToRefreshBase.State.REFRESHING)
            image.clearAnimation();
        else {
            Animation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            turn.setDuration(1000);
            turn.setRepeatCount(Animation.INFINITE);
            turn.setInterpolator(new LinearInterpolator());
            image.startAnimation(turn);
        }
    }
}
