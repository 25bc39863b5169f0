/*
 * Builds a JavaScript loop over every element with a given tag name in the WebView's page and
 * applies queued style statements to each element. The setters return this so they can be chained,
 * and each appends statements that use the loop variable obj. apply runs the script through
 * loadUrl and then clears the queue, so the setters must be called again before the next apply.
 */
package com.jalsalio.kuailiyu.html;

import android.webkit.WebView;

import java.util.ArrayList;

public class HtmlStylisher {

    protected WebView wv;
    protected IteratorExecutor executor;

    public HtmlStylisher(WebView wv) {
        this.wv = wv;
        executor = new IteratorExecutor();
    }

    public void apply(String tag) {
        executor.execute(tag);
        executor.reset();
    }

    public HtmlStylisher fixWidth() {
        // The brace opened here is closed by the fourth command, so width and height change only
        // for elements that pass the test; the test reads obj.src, which image tags have.
        executor.addCommands("if(obj.className != 'avatar' && obj.id != 'clockImage' && obj.src.indexOf('gif', obj.src.length - 3) == -1){");
        executor.addCommands("obj.style.width = '100%';");
        executor.addCommands("obj.style.height = 'auto';");
        executor.addCommands("}");
        return this;
    }

    public HtmlStylisher setLineHeight(int lineHeightPercent) {
        executor.addCommands("obj.style.lineHeight = '" + lineHeightPercent + "%';");
        return this;
    }

    public HtmlStylisher setFontSize(int fontSizePercent) {
        executor.addCommands("obj.style.fontSize = '" + fontSizePercent + "%';");
        return this;
    }

    public HtmlStylisher setFontColor(int color) {
        // Masking with 0xFFFFFF drops the alpha byte, so 0x80FF0000 becomes '#FF0000'.
        executor.addCommands("obj.style.color = '" + String.format("#%06X", (0xFFFFFF & color)) + "';");
        return this;
    }

    public HtmlStylisher setBackground(int color) {
        executor.addCommands("obj.style.backgroundColor = '" + String.format("#%06X", (0xFFFFFF & color)) + "';");
        return this;
    }

    class IteratorExecutor {

        ArrayList<String> cmds = new ArrayList<>();

        public void addCommands(String js) {
            cmds.add(js);
        }

        public void reset() {
            cmds.clear();
        }

        public void execute(String tag) {
            String js = "javascript:var objs = document.getElementsByTagName(\""
                    + tag
                    + "\");     "
                    + "for (var i=0, len=objs.length; i<len; i++) {     "
                    + "var obj = objs[i];";

            for (String cmd : cmds) {
                js += cmd;
            }

            js += "}";
            wv.loadUrl(js);
        }
    }
}
