package meldatia.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app store page of a package.
 */
public class StoreAction extends ContextAction {
    protected String pkg;

    public StoreAction(Context context, String pkg) {
        super(context);
        this.pkg = pkg;
    }

    @Override
    public boolean execute(Context c) {
        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        return true;
    }
}
