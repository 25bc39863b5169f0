/*
 * Offers a multi-line feedback box and a submit button. Input under three characters after
 * trimming only shows a toast. Otherwise an AsyncAction posts the text, with device brand, OS
 * version and app version appended, to the API's feedback endpoint. execute stores the response
 * with setResult, and afterExecution treats a null result as a network failure. Each outcome also
 * logs a "commenter" analytics event with a success flag, and success closes the screen.
 */
package com.jalsalio.kuailiyu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.jalsalio.kuailiyu.theme.Fonts;

import meldatia.action.AsyncAction;
import meldatia.action.ContextAction;
import meldatia.net.Mon;
import meldatia.phone.PhoneUtil;

import org.json.JSONObject;

public class FrameFeedback extends KuailiyuFace {
    /**
     * Read by the click handler, by the request body and by the result callback, so all three see
     * the same text.
     */
    private EditText et;

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maker.addColLayout(true).setGravity(Gravity.RIGHT);
        maker.setScalablePadding(maker.getLastLayout(), 19, 10, 19, 10);
        et = maker.add(maker.createEditText(""), maker.layFW(0.0F));
        et.setGravity(Gravity.TOP);
        et.setHint("请写下你的反馈意见");
        et.setLines(16);
        et.setTextSize(Fonts.get().getSizeMajor());

        setButtonEvent(maker.add(maker.createButton("提交"), maker.layWW(0.0F)),
                new ContextAction(FrameFeedback.this) {
                    @Override
                    public boolean execute(Context cntxt) {
                        String comment = et.getText().toString().trim();
                        // Length is checked after trimming. "  ok " becomes "ok", which has 2
                        // characters and only triggers the toast.
                        if (comment.length() < 3) {
                            Toast.makeText(context, "请留下您的宝贵意见", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            new AsyncAction<JSONObject>(context) {
                                public void afterExecution(JSONObject result) {
                                    if (result == null) {
                                        Toast.makeText(context, "网络出了点问题，请稍后再试一次", Toast.LENGTH_SHORT).show();
                                        // The arguments form the pairs commenter→device id,
                                        // comment→text and isSuccess→"0" for Config.logEvent.
                                        Config.logEvent(context, "commenter", PhoneUtil.getDeviceID(context), "comment", et.getText().toString(), "isSuccess", "0");
                                    } else {
                                        Log.d(Config.TAG, "send feedback result=" + result);

                                        Toast.makeText(context, "感谢您的宝贵意见", Toast.LENGTH_SHORT).show();
                                        // The event is logged before the text is cleared so it
                                        // still carries the comment. The new hint is what shows
                                        // once the box is empty.
                                        et.setHint("你的反馈意见已提交");
                                        Config.logEvent(context, "commenter", PhoneUtil.getDeviceID(context), "comment", et.getText().toString(), "isSuccess", "1");
                                        et.setText("");

                                        finish();
                                    }
                                }

                                @Override
                                public boolean execute(Context cntxt) {
                                    try {
                                        // Supplies versionName for the appended details. A lookup
                                        // failure lands in the catch below, so no result is set.
                                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                        // The request sends the untrimmed text, followed by a "=="
                                        // separator line and one line each for model, OS version
                                        // and app version.
                                        JSONObject result = new Mon(Config.SITE_API + "?op=mobile&a=feedback")
                                                .put("contact", PhoneUtil.getDeviceID(context))
                                                .put("content", et.getText().toString() +
                                                        "\n\n==\n" +
                                                        "机型:" + Build.BRAND + " " + Build.DEVICE + "\n" +
                                                        "OS版本:" + Build.VERSION.RELEASE + "\n" +
                                                        "App版本:" + pInfo.versionName)
                                                .asPost()
                                                .sendAndWrap();

                                        setResult(result);
                                    } catch (Exception ex) {
                                        Log.e(Config.TAG, null, ex);
                                    }
                                    // Returns true even when the request threw; the failure shows
                                    // up only as a missing result.
                                    return true;
                                }
                            }.customizeLoadingBox().message("请稍等").execute();
                        }
                        return true;
                    }
                }).setTextSize(Fonts.get().getSizeMenu());
        maker.escape();
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }
}
