/*
 * Builds the settings screen as one padded column of rows made through maker, each row opened by
 * addRow and closed by maker.escape(). The switches and the font-size radio group read their
 * preference once when built and write it back on every change, and each change also marks the
 * screen's result. The font-size preference holds an index into FONTS, which other screens read
 * through fontIndex. The two clickable rows open the feedback screen and a web page at the about
 * address.
 */
package com.jalsalio.kuailiyu;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalsalio.kuailiyu.theme.Fonts;
import com.jalsalio.kuailiyu.theme.LargeFonts;
import com.jalsalio.kuailiyu.theme.MidFonts;
import com.jalsalio.kuailiyu.theme.SmallFonts;
import com.jalsalio.kuailiyu.theme.Theme;

import meldatia.action.GoAction;
import meldatia.data.DataAgent;

/**
 * Settings: night mode, font size, images and offline caching over mobile data, feedback and
 * about. Any change sets RESULT_OK, so the news screen is rebuilt in the new theme and sizes.
 */
public class FrameSetting extends KuailiyuFace {

    /**
     * Indexed by the "SETTING_FONT_SIZE" preference: "0" small, "1" middle (default), "2" large.
     */
    public static final Fonts[] FONTS = {new SmallFonts(), new MidFonts(), new LargeFonts()};
    /**
     * Captions for the radio buttons, in the same order as FONTS, so index i names FONTS[i].
     */
    protected static final String[] FONT_NAMES = {"小", "中", "大"};

    /** The index in FONTS of the stored font size. */
    public static int fontIndex(DataAgent data) {
        // The stored value must be "0", "1" or "2" for parseInt and the array index to work; for
        // example "2" gives index 2, the large fonts, and radio id 3.
        return Integer.parseInt(data.getPreference("SETTING_FONT_SIZE", "1"));
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This column is closed by the last maker.escape() at the end of onCreate; every layout
        // opened in between is closed before it.
        maker.addColLayout(true);
        maker.setScalablePadding(maker.getLastLayout(), 20, 20, 20, 20);

        addSwitch("夜间模式", "SETTING_NIGHT_MODE", "0");

        addRow(Theme.get().getResSettingPanelLarge(), "字体大小");
        RadioGroup group = maker.add(new RadioGroup(this), maker.layWW(0));
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < FONTS.length; i++) {
            RadioButton rb = new RadioButton(this);
            // Ids run from 1 to 3, one above the FONTS index, so the listener turns a checked id
            // back into an index by subtracting 1.
            rb.setId(i + 1);
            rb.setText(FONT_NAMES[i]);
            rb.setTextSize(Fonts.get().getSizeMajor());
            rb.setTextColor(Theme.get().getColorText());
            group.addView(rb);
        }
        // Checked before the listener is attached, so showing the stored choice does not write the
        // preference or set the result.
        group.check(fontIndex(getData()) + 1);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                getData().putPreference("SETTING_FONT_SIZE", String.valueOf(checkedId - 1));
                // Calls apply() on the chosen Fonts at once, so later views in the app use the new
                // sizes.
                FONTS[checkedId - 1].apply();
                setResult(RESULT_OK);
            }
        });
        // Closes the font-size row that addRow opened.
        maker.escape();

        addSwitch("3G网络下显示图片", "SETTING_3G_IMAGE", "1");
        addSwitch("3G网络下离线缓存", "SETTING_3G_CACHE", "0");

        addRow(Theme.get().getResSettingPanelClickable(), "意见反馈");
        // The click listener goes on the row layout that addRow just opened, so the whole row acts
        // as the button.
        setButtonEvent(maker.getLastLayout(), new GoAction(this, FrameFeedback.class));
        maker.escape();

        addRow(Theme.get().getResSettingPanelClickable(), "关于我们");
        setButtonEvent(maker.getLastLayout(), new GoAction(this, FrameWeb.class)
                .addBundleObject("URL", Config.SITE_ABOUT));
        maker.escape();

        maker.escape();
    }

    /**
     * Opens a row on the given panel with its caption; the caller adds the control and escapes.
     */
    protected void addRow(int background, String caption) {
        maker.addRowLayout(false, maker.layFW(0)).setGravity(Gravity.CENTER_VERTICAL);
        maker.getLastLayout().setBackgroundResource(background);
        maker.setScalablePadding(maker.getLastLayout(), 24, 24, 24, 24);
        maker.add(maker.createStyledText(caption).size(Fonts.get().getSizeMajor())
                .color(Theme.get().getColorText()).get(), maker.layWW(1));
    }

    /**
     * A row whose check box stores "1" or "0" under key; def is the value read when none is
     * stored.
     */
    protected void addSwitch(String caption, final String key, String def) {
        addRow(Theme.get().getResSettingPanelSmall(), caption);
        CheckBox cb = maker.add(new CheckBox(this), maker.layWW(0));
        // Set before the listener is attached, so showing the stored state does not write it back
        // or set the result.
        cb.setChecked("1".equals(getData().getPreference(key, def)));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                getData().putPreference(key, checked ? "1" : "0");
                setResult(RESULT_OK);
            }
        });
        maker.escape();
    }
}
