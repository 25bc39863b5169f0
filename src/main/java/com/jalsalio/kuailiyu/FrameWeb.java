/*
 * Hosts a single AdvanceWebView that fills the screen and loads the address passed by the caller,
 * for example the about page opened from the settings screen; it shows no menu.
 */
package com.jalsalio.kuailiyu;

import android.os.Bundle;

import meldatia.fancyview.AdvanceWebView;

/**
 * Shows the page at the intent extra "URL" below the title bar, whose Back button closes it.
 */
public class FrameWeb extends KuailiyuFace {

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdvanceWebView awv = new AdvanceWebView(this);
        maker.add(awv, maker.layFF());
        awv.loadUrl(getIntent().getStringExtra("URL"));
    }
}
