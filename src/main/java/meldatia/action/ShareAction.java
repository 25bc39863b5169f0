/*
 * Builds a plain-text SEND intent each time it runs, with title as the subject and content as the
 * text, and opens the system chooser over it so the user picks the app. The setters chain and can
 * be called in any order before execute.
 */
package meldatia.action;

import android.content.Context;
import android.content.Intent;

/**
 * Offers a text to the apps that can send it, in a chooser captioned setDialogCaption.
 */
public class ShareAction extends ContextAction {
    protected String title, content, dialogCaption;

    public ShareAction(Context context) {
        super(context);
    }

    public ShareAction setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction setContent(String content) {
        this.content = content;
        return this;
    }

    public ShareAction setDialogCaption(String dialogCaption) {
        this.dialogCaption = dialogCaption;
        return this;
    }

    @Override
    public boolean execute(Context c) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, content);
        c.startActivity(Intent.createChooser(send, dialogCaption));
        return true;
    }
}
