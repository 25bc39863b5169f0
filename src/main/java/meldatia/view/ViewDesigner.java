/*
 * Styling hook for buttons and text views; the base versions return the view they were given
 * unchanged, so callers can chain on the result.
 */
package meldatia.view;

import android.widget.Button;
import android.widget.TextView;

/**
 * Styles the views a LayoutMaker creates (see LayoutMaker.setDesigner). The base designer leaves
 * them as they are; subclasses override and call super.
 */
public class ViewDesigner {

    public Button stylise(Button btn) {
        return btn;
    }

    public TextView stylise(TextView tv) {
        return tv;
    }
}
