/*
 * Puts a menu panel and the activity's content in one FrameLayout. The menu is added first, so the
 * content frame, added second, is drawn over it. slide moves the content frame by translationX and
 * makes the menu visible before opening; hideBehind makes it invisible again once the content
 * covers it. attachToActivity must run after the activity's content view is set.
 */
package meldatia.slidemenu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import meldatia.view.LayoutMaker;

/**
 * A left menu behind the screen's content. Opening it slides the content right by the menu's
 * width (four fifths of the screen); while closed the menu is hidden and takes no touches.
 */
public class SlidingMenu extends FrameLayout {

    protected LinearLayout behind;
    protected FrameLayout above;
    protected int behindWidth;
    protected int touchModeAbove;
    protected boolean showing;

    /**
     * Hides the menu only while it is still closed, so the end of a close animation cannot hide a
     * menu that was reopened in the meantime.
     */
    private final Runnable hideBehind = new Runnable() {
        @Override
        public void run() {
            if (!showing)
                behind.setVisibility(INVISIBLE);
        }
    };

    public SlidingMenu(Activity activity) {
        super(activity);
        // For example, a 1080 px wide screen gives a menu 864 px wide.
        behindWidth = Math.round(activity.getResources().getDisplayMetrics().widthPixels * 0.8F);
        behind = new LinearLayout(activity);
        behind.setOrientation(LinearLayout.VERTICAL);
        behind.setVisibility(INVISIBLE);
        addView(behind, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
        above = new FrameLayout(activity);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** A maker building the menu. */
    public LayoutMaker createLeftMenuMaker() {
        return new LayoutMaker(getContext(), behind, false);
    }

    /** Stored only: the menu opens and closes through toggle and showContent. */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    /**
     * Takes the activity's content view above the menu and puts the menu in its place (slideStyle 1,
     * sliding the content only, is the one supported).
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Child 0 of android.R.id.content is the view given to setContentView. It moves into
        // above, and this view takes its place.
        View view = content.getChildAt(0);
        content.removeView(view);
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        slide(!showing, animate);
    }

    public void showContent(boolean animate) {
        slide(false, animate);
    }

    protected void slide(boolean open, boolean animate) {
        // showing changes at once, before any animation, so isMenuShowing and toggle already see
        // the target state.
        showing = open;
        // The menu is made visible first, so it can be seen as the content slides off it.
        if (open)
            behind.setVisibility(VISIBLE);
        // Stops a running slide where it is, so the new one starts from that position.
        above.animate().cancel();
        float x = open ? behindWidth : 0;
        if (animate)
            above.animate().translationX(x).setDuration(250).withEndAction(hideBehind);
        else {
            above.setTranslationX(x);
            // Without animation the hide check runs at once; after an open it leaves the menu
            // visible.
            hideBehind.run();
        }
    }
}
