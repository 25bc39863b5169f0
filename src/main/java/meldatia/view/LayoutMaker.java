/*
 * Builds view hierarchies in code around a stack whose top is the current container. addLinear and
 * addFrame push new containers, escape pops back, and add places views in the top one after
 * turning their layout params into that container's kind. Absolute sizes go through px with a
 * static scale set by setDrawableDesignWidth, so the scale must be set before params are made;
 * params made earlier keep their old pixel values. createButton, createEditText and
 * createStyledText build views without adding them and pass them through the ViewDesigner when one
 * is set.
 */
package meldatia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayDeque;

import meldatia.adapter.ObjectAdapter;

/**
 * Builds a screen in code. It keeps a stack of containers: add() puts a view into the current
 * one, addColLayout / addRowLayout / addFrame open a new one inside it, escape() goes back to its
 * parent. Sizes given in design units are scaled to the screen once setDrawableDesignWidth is
 * called (the scale is process-wide, as the screen is).
 */
public class LayoutMaker {

    /**
     * Shared by all makers. It is 1 until setDrawableDesignWidth runs, so design units are plain
     * pixels before then.
     */
    protected static float scale = 1;

    protected Context context;
    protected LinearLayout root;
    /**
     * Never empty: the root stays at the bottom, since escape never pops the last entry.
     */
    protected ArrayDeque<ViewGroup> stack = new ArrayDeque<ViewGroup>();
    protected ViewDesigner designer;

    /** Makes a vertical root and sets it as the activity's content view. */
    public LayoutMaker(Activity activity) {
        this(activity, new LinearLayout(activity), false);
        // Setting the orientation after the delegate constructor is fine, because with scrollable
        // false that constructor adds nothing.
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds into the given layout; with scrollable, into a scrolling column added to it first.
     */
    public LayoutMaker(Context context, LinearLayout layout, boolean scrollable) {
        this.context = context;
        root = layout;
        // The root is the bottom of the stack. With scrollable, the new column goes on top, so
        // everything added later lands inside the scroll view.
        stack.push(layout);
        if (scrollable)
            addColLayout(true);
    }

    public void setDesigner(ViewDesigner designer) {
        this.designer = designer;
    }

    /** One design unit becomes screen width / designWidth pixels. */
    public void setDrawableDesignWidth(Context ctx, int designWidth) {
        // Example: a 1080 px screen and a designWidth of 720 give a scale of 1.5, so 10 units
        // become 15 px.
        scale = ctx.getResources().getDisplayMetrics().widthPixels / (float) designWidth;
    }

    /** Scales design units to pixels. */
    public Matrix getMatrix() {
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        return m;
    }

    /**
     * 0 and the negative constants MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unscaled.
     * Any positive size becomes at least 1 px: 1 unit at scale 0.3 rounds to 0 and is raised to 1.
     */
    protected int px(int units) {
        return units <= 0 ? units : Math.max(1, Math.round(units * scale));
    }

    public void setScalablePadding(View v, int l, int t, int r, int b) {
        v.setPadding(px(l), px(t), px(r), px(b));
    }

    // containers

    public ViewGroup getLastLayout() {
        // The container that add() currently fills.
        return stack.peek();
    }

    public LinearLayout getRootLayout() {
        return root;
    }

    /** The whole layout made, to show or to anchor popups to. */
    public LinearLayout getMainLayout() {
        // Same as getRootLayout: with a scrolling root column it is still the outer layout given
        // to the constructor, not the column.
        return root;
    }

    public LinearLayout addColLayout() {
        return addColLayout(false);
    }

    public LinearLayout addColLayout(boolean scrollable) {
        // layFF fills what is left of the parent, with weight 1.
        return addColLayout(scrollable, layFF());
    }

    public LinearLayout addColLayout(boolean scrollable, LayoutParams lp) {
        return addLinear(LinearLayout.VERTICAL, scrollable, lp);
    }

    public LinearLayout addRowLayout() {
        return addRowLayout(false, layFW());
    }

    public LinearLayout addRowLayout(boolean scrollable, LayoutParams lp) {
        return addLinear(LinearLayout.HORIZONTAL, scrollable, lp);
    }

    /**
     * Opens a LinearLayout and pushes it; callers leave it with escape.
     */
    protected LinearLayout addLinear(int orientation, boolean scrollable, LayoutParams lp) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(orientation);
        if (scrollable) {
            boolean col = orientation == LinearLayout.VERTICAL;
            // When scrollable, lp goes to the scroll view, and the layout inside it is what gets
            // pushed, so children land in the scrolled content. The inner layout wraps along the
            // scroll direction (height for a column, width for a row) and fills the other, so it
            // can grow past the visible area.
            FrameLayout sv = col ? new ScrollView(context) : new HorizontalScrollView(context);
            sv.addView(ll, new FrameLayout.LayoutParams(col ? LayoutParams.MATCH_PARENT
                    : LayoutParams.WRAP_CONTENT, col ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT));
            add(sv, lp);
        } else
            add(ll, lp);
        stack.push(ll);
        return ll;
    }

    public FrameLayout addFrame(LayoutParams lp) {
        FrameLayout frame = add(new FrameLayout(context), lp);
        stack.push(frame);
        return frame;
    }

    /** Back to the container the current one was opened in. */
    public void escape() {
        // Popping stops at the root, so an extra escape does nothing.
        if (stack.size() > 1)
            stack.pop();
    }

    // views

    public <V extends View> V add(V v) {
        // Without params, the container's default params apply.
        getLastLayout().addView(v);
        return v;
    }

    /** Adds with the given params, turned into the current container's kind where they differ. */
    public <V extends View> V add(V v, LayoutParams lp) {
        ViewGroup g = getLastLayout();
        // The MarginLayoutParams copy keeps margins, and gravity is carried across between
        // LinearLayout and FrameLayout params. For example, layAbsolute added into a frame keeps
        // its pixel margins. Other container kinds receive lp unchanged.
        if (g instanceof FrameLayout && !(lp instanceof FrameLayout.LayoutParams)) {
            FrameLayout.LayoutParams f = lp instanceof MarginLayoutParams
                    ? new FrameLayout.LayoutParams((MarginLayoutParams) lp) : new FrameLayout.LayoutParams(lp);
            if (lp instanceof LinearLayout.LayoutParams)
                f.gravity = ((LinearLayout.LayoutParams) lp).gravity;
            lp = f;
        } else if (g instanceof LinearLayout && !(lp instanceof LinearLayout.LayoutParams)) {
            LinearLayout.LayoutParams l = lp instanceof MarginLayoutParams
                    ? new LinearLayout.LayoutParams((MarginLayoutParams) lp) : new LinearLayout.LayoutParams(lp);
            if (lp instanceof FrameLayout.LayoutParams)
                l.gravity = ((FrameLayout.LayoutParams) lp).gravity;
            lp = l;
        }
        g.addView(v, lp);
        return v;
    }

    /** An image of the resource (none for 0). */
    public ImageView addImage(int res, LayoutParams lp) {
        ImageView iv = new ImageView(context);
        // 0 is not a valid resource id, so it leaves the view empty, for example to set the image
        // later.
        if (res != 0)
            iv.setImageResource(res);
        return add(iv, lp);
    }

    public ImageView addImage(Bitmap bmp, LayoutParams lp) {
        ImageView iv = new ImageView(context);
        iv.setImageBitmap(bmp);
        return add(iv, lp);
    }

    /** A list filling the rest of the container; an ObjectAdapter hears its rows' clicks. */
    public ListView addListView(final ListAdapter adapter) {
        // Weight 1, so in a column the list takes the height left after the other children.
        ListView lv = add(new ListView(context), layFF());
        lv.setAdapter(adapter);
        if (adapter instanceof ObjectAdapter)
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ObjectAdapter<Object> oa = (ObjectAdapter<Object>) adapter;
                    // No header views are added here, so position matches the adapter index.
                    oa.onClickItem(position, view, oa.getItem(position));
                }
            });
        return lv;
    }

    public Button createButton(String s) {
        Button b = new Button(context);
        b.setText(s);
        // The designer may return a different view, and that one is the button returned.
        return designer == null ? b : designer.stylise(b);
    }

    public EditText createEditText(String s) {
        EditText et = new EditText(context);
        et.setText(s);
        // Styled in place; the EditText made here is the one returned.
        if (designer != null)
            designer.stylise(et);
        return et;
    }

    public StyledText createStyledText(String s) {
        TextView tv = new TextView(context);
        tv.setText(s);
        // The wrapper holds whatever view the designer returns.
        return new StyledText(designer == null ? tv : designer.stylise(tv));
    }

    /** Sets up a TextView step by step; get() gives it. */
    public class StyledText {
        protected TextView tv;

        StyledText(TextView tv) {
            this.tv = tv;
        }

        public StyledText tag(Object tag) {
            tv.setTag(tag);
            return this;
        }

        public StyledText size(float sp) {
            // setTextSize(float) takes sp, so the system text size setting applies and the design
            // scale does not.
            tv.setTextSize(sp);
            return this;
        }

        public StyledText color(int color) {
            tv.setTextColor(color);
            return this;
        }

        public StyledText maxLine(int lines) {
            tv.setMaxLines(lines);
            return this;
        }

        /** Text past the last line ends in "…". */
        public StyledText nowrap() {
            // Shows only once the text has a line limit, such as the one set by maxLine.
            tv.setEllipsize(TextUtils.TruncateAt.END);
            return this;
        }

        public StyledText right() {
            tv.setGravity(Gravity.RIGHT);
            return this;
        }

        public StyledText center() {
            tv.setGravity(Gravity.CENTER);
            return this;
        }

        public StyledText padding(int l, int t, int r, int b) {
            setScalablePadding(tv, l, t, r, b);
            return this;
        }

        public TextView get() {
            return tv;
        }
    }

    // layout params

    /** Full width, own height. */
    public LinearLayout.LayoutParams layFW() {
        return layFW(0);
    }

    public LinearLayout.LayoutParams layFW(float weight) {
        // The weight counts only inside a LinearLayout; when add() converts these params for a
        // frame, the weight is dropped.
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, weight);
    }

    /** Fills what the container has left. */
    public LinearLayout.LayoutParams layFF() {
        // MATCH_PARENT with weight 1: in a column whose other children have weight 0, this child
        // takes whatever is left.
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
    }

    public LinearLayout.LayoutParams layWW(float weight) {
        // With a weight, a row shares its spare width among its children in proportion to their
        // weights.
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight);
    }

    /** w x h design units (-1: fill) with left and top margins of x and y. */
    public LinearLayout.LayoutParams layAbsolute(int x, int y, int w, int h) {
        // Example at scale 1.5: layAbsolute(20, 10, 100, -1) gives 150 px wide and MATCH_PARENT
        // high, with margins of 30 left and 15 top. In a LinearLayout those margins offset the
        // view from the previous child.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px(w), px(h));
        lp.setMargins(px(x), px(y), 0, 0);
        return lp;
    }

    public FrameLayout.LayoutParams layFrameWW(int gravity) {
        return new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
    }

    public FrameLayout.LayoutParams layFrameFF() {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public FrameLayout.LayoutParams layFrameAbsolute(int x, int y, int w, int h) {
        // Anchored at the top-left corner, so x and y are distances from it.
        return layFrameAbsolute(x, y, w, h, Gravity.LEFT | Gravity.TOP);
    }

    public FrameLayout.LayoutParams layFrameAbsolute(int x, int y, int w, int h, int gravity) {
        // x and y become left and top margins, so they move the view only when the gravity anchors
        // it to the left and top; the right and bottom margins stay 0.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(px(w), px(h), gravity);
        lp.setMargins(px(x), px(y), 0, 0);
        return lp;
    }
}
