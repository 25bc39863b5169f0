/*
 * Shows one article in a WebView and lets the reader comment on it and share it. The article is
 * looked up in the local database by category id and article id, which come from the intent extras
 * or, when opened by URI, from the URI's host and path. If a cached copy with enough content
 * exists, it is shown at once and a background fetch refreshes the stored content and then appends
 * comments by JavaScript. It waits for pageLoaded first, which the WebView client sets. Otherwise
 * the article is fetched first and the pager is built afterwards. A ViewPager holds the article
 * page and, with a network, a comment list page, with a bottom bar for posting comments and
 * opening a four-target share popup.
 */
package com.jalsalio.kuailiyu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.kuailiyu.data.Article;
import com.jalsalio.kuailiyu.html.HtmlLocalizer;
import com.jalsalio.kuailiyu.html.HtmlStylisher;
import com.jalsalio.kuailiyu.theme.Fonts;
import com.jalsalio.kuailiyu.theme.Theme;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;

import meldatia.action.Action;
import meldatia.action.AlertAction;
import meldatia.action.AsyncAction;
import meldatia.action.BackAction;
import meldatia.action.ContextAction;
import meldatia.action.FinishAction;
import meldatia.action.ShareAction;
import meldatia.action.StoreAction;
import meldatia.cache.FileCacher;
import meldatia.database.FaceData;
import meldatia.database.GenericHelper;
import meldatia.fancyview.AdvanceWebView;
import meldatia.json.JSONConverter;
import meldatia.net.Mon;
import meldatia.phone.PackageUtil;
import meldatia.phone.PhoneUtil;
import meldatia.view.LayoutMaker;
import meldatia.view.fragment.Component;
import meldatia.view.fragment.DataEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameArticle extends KuailiyuFace
{
    /**
     * Created only inside the article page's onCreateView, so it stays null until the pager first
     * builds page 0; onResume and onKeyUp both test it for null.
     */
    protected AdvanceWebView awv;
    protected String catid, id;
    /**
     * Comment objects from the server response; onCreateView renders them into the page if they
     * are set before the page is built.
     */
    protected JSONArray comments;
    protected String threadID;
    /**
     * Row for the current article; it may be null after onCreate when nothing is cached, until the
     * no-cache fetch inserts one.
     */
    protected Article art;
    /**
     * Cached so the pager adapter returns the same fragment instance each time it asks for a page.
     */
    protected Component webPage, commentPage;
    protected FaceData fd;
    protected GenericHelper<Article> helper;
    protected ViewPager vp;
    protected HtmlLocalizer localizer;
    protected boolean canDownloadImage;
    /**
     * Written on the UI thread in onPageFinished and polled by the background fetch thread, so it
     * is volatile so the write is seen across threads.
     */
    protected volatile boolean pageLoaded;
    /**
     * One social service instance shared by the share handlers and onActivityResult, so an SSO
     * handler set while sharing can receive the login result later.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Article rows and image cache entries live in two separate databases, Config.DBNAME and
        // Config.DBNAME_IMAGE.
        fd = new FaceData(this, Config.DBNAME);
        localizer = new HtmlLocalizer(this, new FileCacher(new FaceData(this, Config.DBNAME_IMAGE)));

        helper = new GenericHelper<Article>(fd, Article.class);
        catid = getIntent().getStringExtra("ARTICLE_CATID");
        id = getIntent().getStringExtra("ARTICLE_ID");
        // Result may be null when no row matches or an extra is missing; onResume handles both the
        // cached and the uncached case.
        art = helper.selectSingle("where catid='" + escapeSql(catid) + "' and id='" + escapeSql(id) + "'");
    }

    // doubles single quotes so the value can be embedded in a SQL string literal
    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Images are allowed only with a network and then on Wi-Fi, or on mobile data when
        // SETTING_3G_IMAGE is "1", which is also its default. Recomputed on every resume so a
        // settings change takes effect.
        canDownloadImage = hasNetwork && (isWifiEnable || getData().getPreference("SETTING_3G_IMAGE", "1").equals("1"));
        // awv is still null only before the article page has been built, so the lookup and fetches
        // below run again on resumes until the WebView exists.
        if (awv == null)
        {
            // maybe open from scheme
            Intent intent = getIntent();
            String myScheme = intent.getScheme();
            if (myScheme != null)
            {
                Uri uri = intent.getData();
                // For a URI whose host is the category and whose path is "/123", catid becomes the
                // host and id becomes "123"; an empty path gives an empty id.
                catid = uri.getHost();
                id = uri.getPath().isEmpty() ? "" : uri.getPath().substring(1);
                art = helper.selectSingle("where catid='" + escapeSql(catid) + "' and id='" + escapeSql(id) + "'");
            }
            // A cached article is shown immediately only if it has at least 20 characters of
            // content and a thread id, which the comment post needs; anything shorter is fetched
            // first.
            if (art != null && art.getContent() != null && art.getContent().length() >= 20
                    && art.getThread_id() != null)
            {
                // The cached copy is displayed before the refresh starts, so the background result
                // is only stored for later and used to append comments.
                insertWebView();
                if (PhoneUtil.hasNetwork(this))
                    new AsyncAction<JSONObject>(this) {
                        // Runs on the response: the fresh content replaces the stored content in
                        // the database but not in the page already shown.
                        public void afterExecution(JSONObject t)
                        {
                            try
                            {
                                if (t != null && t.has("data") && t.getJSONObject("data").has("content"))
                                {
                                    art.setContent(t.getJSONObject("data").getString("content"));
                                    helper.update(art);

                                    if (t.has("comments") && t.get("comments") instanceof JSONArray)
                                    {
                                        // The comments replace whatever was loaded before; they
                                        // are added to the live page rather than by reloading it.
                                        comments = t.optJSONArray("comments");
                                        StringBuilder sb = new StringBuilder();
                                        // The table is appended through a javascript: URL whose
                                        // payload is one double-quoted JS string literal. That is
                                        // why the generated markup uses only single quotes, and
                                        // why comment text goes through encodeText so that
                                        // backslashes, percent signs and line breaks cannot end or
                                        // alter the literal.
                                        sb.append("javascript:document.body.innerHTML+=\"");
                                        sb.append("<table width='100%' style='word-wrap:break-word; overflow:hidden;font-size:"
                                                + Fonts.get().getSizeHtmlComment()
                                                + "pt;color:"
                                                + String.format("#%06X", 0xFFFFFF & Theme.get().getColorText())
                                                + "'>");
                                        for (int i = 0; i < comments.length(); i++)
                                            appendCommentPanel(sb, comments.optJSONObject(i));
                                        sb.append("</table>\";");
                                        Log.d(Config.TAG, "all comment html = " + sb.toString());
                                        // This only works after the page exists, which is why the
                                        // background thread below waits for pageLoaded before
                                        // returning its result.
                                        awv.loadUrl(sb.toString());
                                        Log.w(Config.TAG, "comments appended by js");
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                Log.e(Config.TAG, null, e);
                            }
                        }

                        @Override
                        public boolean execute(Context cntxt)
                        {
                            try
                            {
                                // GET request with op, a, catid and id; both fetch branches use
                                // the same request.
                                Mon m = new Mon("http://www.articles.example/api.php").put("op", "mobile").put("a",
                                        "show").put("catid", catid).put("id", id).asGet();
                                JSONObject response = m.sendAndWrap();
                                if (response.getJSONObject("data").has("content") && canDownloadImage)
                                {
                                    // The returned string is not kept here; the data object is
                                    // only marked with a localized flag before being passed on.
                                    localizer.localize(response.getJSONObject("data").getString("content"), true);
                                    response.getJSONObject("data").put("localized", true);
                                }
                                setResult(response);
                                // Blocks the background thread in 100 ms steps until
                                // onPageFinished sets pageLoaded, so afterExecution never injects
                                // comments into a page that is not loaded yet. An interrupt is
                                // ignored and the wait continues.
                                while (!pageLoaded)
                                    try
                                    {
                                        Thread.sleep(100);
                                    }
                                    catch (InterruptedException e)
                                    {
                                    }
                            }
                            catch (Exception e)
                            {
                                Log.e(Config.TAG, null, e);
                            }
                            return true;
                        }
                    }.silence().execute();
            }
            else
            {
                if (PhoneUtil.hasNetwork(this))
                    new AsyncAction<JSONObject>(this) {
                        @Override
                        public void afterExecution(JSONObject t)
                        {
                            try
                            {
                                // The article is shown only after a response with content; a
                                // missing or failed response leads to the alert below, whose
                                // action closes the screen.
                                if (t != null && t.has("data") && t.getJSONObject("data").has("content"))
                                {
                                    // A new row is inserted when nothing was cached; otherwise the
                                    // existing short or thread-less row is completed and marked
                                    // read.
                                    if (art == null)
                                    {
                                        art = JSONConverter.toObject(t.getJSONObject("data"), Article.class);
                                        art.setContent(t.getJSONObject("data").getString("content"));
                                        art.setThread_id(t.getJSONObject("data").optString("thread_id"));
                                        art.setRead(true);
                                        helper.insert(art);
                                    }
                                    else
                                    {
                                        art.setContent(t.getJSONObject("data").getString("content"));
                                        art.setThread_id(t.getJSONObject("data").optString("thread_id"));
                                        art.setRead(true);
                                        helper.update(art);
                                    }
                                    if (t.has("comments") && t.get("comments") instanceof JSONArray)
                                        comments = t.optJSONArray("comments");
                                    // Called after comments is assigned, so the page built by
                                    // onCreateView includes the comment table directly.
                                    insertWebView();
                                }
                                else
                                    new AlertAction(context).setData(null, "无法读取此文章，请稍候再试", new FinishAction(
                                            "关闭"), null).execute();
                            }
                            catch (JSONException e)
                            {
                                Log.e(Config.TAG, null, e);
                            }
                        }

                        @Override
                        public boolean execute(Context cntxt)
                        {
                            try
                            {
                                Mon m = new Mon("http://www.articles.example/api.php").put("op", "mobile").put("a",
                                        "show").put("catid", catid).put("id", id).asGet();
                                JSONObject response = m.sendAndWrap();
                                if (response.getJSONObject("data").has("content") && canDownloadImage)
                                {
                                    localizer.localize(response.getJSONObject("data").getString("content"), true);
                                    response.getJSONObject("data").put("localized", true);
                                }
                                setResult(response);
                            }
                            catch (Exception e)
                            {
                                Log.e(Config.TAG, null, e);
                            }
                            return true;
                        }
                    }.customizeLoadingBox().execute();
                else
                    new AlertAction(this).setData(null, "无法访问网络", new FinishAction("关闭"), null).execute();
            }
            // In the fetch branch art is usually still null here because the request is
            // asynchronous, so this event is logged only for articles found in the database.
            if (art != null)
                Config.logEvent(this, "EnterArticle", "articleCategory", art.getCatid(), "article", art.getId(),
                        "articleTitle", art.getTitle());
        }
    }

    /**
     * Requires art to be non-null. It adds the pager below the current last layout and, with a
     * network, the comment bar beneath it. The article page's HTML is built lazily when the pager
     * first creates page 0.
     */
    protected void insertWebView()
    {
        Log.d(Config.TAG, "article id=" + art.getId());
        // FragmentPagerAdapter names its fragments by the container's id, so the pager needs an
        // id; the last layout gets a different one.
        maker.getLastLayout().setId(1);
        vp = new ViewPager(this);
        vp.setId(2);
        // The page count is fixed while the pager shows: the comments page only with a network now.
        final int pages = PhoneUtil.hasNetwork(this) ? 2 : 1;
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i)
            {
                // Page 0 is the article; page 1, which exists only when pages is 2, is the comment
                // list for art's id.
                if (i == 0)
                {
                    if (webPage == null)
                        webPage = new Component() {
                            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState)
                            {
                                // Each call builds a new WebView and reassigns awv, so awv always
                                // points at the view currently on screen.
                                LayoutMaker maker = createLayoutMaker();
                                awv = new AdvanceWebView(FrameArticle.this);
                                awv.setBackgroundColor(Theme.get().getColorBG());
                                // The header carries the theme colors with alpha removed and the
                                // content font size as a percentage. It also holds the title,
                                // author and converted datetime, plus a clock icon whose file path
                                // comes from the DATE_ICON_PATH preference, sized 3 points above
                                // the comment font size.
                                String header = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"> \n"
                                        + "<body bgcolor='"
                                        + String.format("#%06X", Theme.get().getColorBG() & 0xFFFFFF)
                                        + "' style='color:"
                                        + String.format("#%06X", Theme.get().getColorText() & 0xFFFFFF)
                                        + ";"
                                        + "font-size:"
                                        + Fonts.get().getSizeHtmlContent()
                                        + "%;"
                                        + "line-height:150%'>"
                                        + "<div id='headerBlock'><div style='align:left;font-size: 112%;font-weight:900;width: 100%'>"
                                        + art.getTitle()
                                        + "</div><div style='text-align:right'><span style='float:left'>文&nbsp;|&nbsp;"
                                        + art.getUsername()
                                        + "</span><span><img id='clockImage' width='"
                                        + (Fonts.get().getSizeHtmlComment() + 3)
                                        + "pt' height='"
                                        + (Fonts.get().getSizeHtmlComment() + 3)
                                        + "pt' src='file://"
                                        + getData().getPreference("DATE_ICON_PATH")
                                        + "'/>&nbsp;"
                                        + Config.convertDateTime(art.getDatetime())
                                        + "</span></div></div>"
                                        + "<hr style='height:1px;border:none;color:"
                                        + String.format("#%06X", Theme.get().getColorTextLight() & 0xFFFFFF)
                                        + ";background-color:"
                                        + String.format("#%06X", Theme.get().getColorTextLight() & 0xFFFFFF) + "'/>\n";
                                StringBuilder sb = new StringBuilder();
                                sb.append(header);

                                sb.append("<div>");
                                // The stored content is replaced by the localizer's output before
                                // display, so later reads of art.getContent(), for example by the
                                // share handler, see the localized form.
                                art.setContent(localizer.localize(art.getContent(), false));
                                // Without image permission, only image tags pointing at local
                                // files survive.
                                if (!canDownloadImage)
                                    sb.append(removeOnlineImg(art.getContent()));
                                else
                                    sb.append(art.getContent());
                                sb.append("</div>");

                                // 回复区
                                if (comments != null && comments.length() > 0)
                                {
                                    sb.append("<table width='100%' style='word-wrap:break-word; overflow:hidden;font-size:"
                                            + Fonts.get().getSizeHtmlComment()
                                            + "pt;color:"
                                            + String.format("#%06X", 0xFFFFFF & Theme.get().getColorText())
                                            + "'>");

                                    for (int i = 0; i < comments.length(); i++)
                                        appendCommentPanel(sb, comments.optJSONObject(i));
                                    sb.append("</table>");
                                    Log.w(Config.TAG, "append comments table to html");
                                }
                                sb.append("</body>");
                                // The HTML is loaded from a string with an empty base URL, so
                                // images resolve only through absolute or file: sources.
                                awv.loadDataWithBaseURL("", sb.toString(), "text/html", "UTF-8", "");
                                awv.setWebViewClient(new WebViewClient()
                                {
                                    @Override
                                    public void onPageFinished(WebView webView, String url)
                                    {
                                        Log.w(Config.TAG, "on page finished");
                                        // Widths of images and tables are adjusted after load,
                                        // when the DOM exists to be styled.
                                        HtmlStylisher hs = new HtmlStylisher(webView);
                                        hs.fixWidth().apply("IMG");
                                        hs.fixWidth().apply("TABLE");
                                        // Releases the waiting background thread of the
                                        // cached-article fetch.
                                        pageLoaded = true;
                                    }
                                });
                                maker.add(awv, maker.layFW(1));
                                return maker.getMainLayout();
                            }
                        };
                    return webPage;
                }
                else
                {
                    if (commentPage == null)
                    {
                        // Created once; the ID key tells it which article's comments to list.
                        commentPage = new ComponentComment();
                        commentPage.addKeyValue("ID", art.getId());
                    }
                    return commentPage;
                }
            }

            @Override
            public int getCount()
            {
                // Captured when the adapter was made, so it does not follow later network changes.
                return pages;
            }
        });
        maker.add(vp, maker.layFW(1f));
        // The comment bar needs a network for posting, matching the rule used for the page count.
        if (PhoneUtil.hasNetwork(this))
            createCommentPanel();
    }

    protected boolean hasMenu()
    {
        return false;
    }

    protected boolean hasTitleBar()
    {
        return false;
    }

    protected String removeOnlineImg(String html)
    {
        // Works in place on a copy and removes whole image tags up to the next ">". For example
        // "a<img src='x.jpg'>b" becomes "ab", while a tag containing "file:" is left and skipped.
        StringBuilder sb = new StringBuilder(html);
        int pos = 0;
        // pos is not advanced after a delete because the following text shifts into that position.
        while ((pos = sb.indexOf("<img", pos)) >= 0)
        {
            int end = sb.indexOf(">", pos);
            if (end < 0)
                break;  // a tag left open, as in cut-off content, stays
            if (sb.substring(pos, end).contains("file:"))
            {
                pos = end + 1;
                continue;
            }
            sb.delete(pos, end + 1);
        }
        // Upper-case tags are scanned in a second pass starting from pos as the first pass left
        // it. That is -1 when the first pass ran out, which indexOf treats as the start, or the
        // position of an unclosed tag.
        while ((pos = sb.indexOf("<IMG", pos)) >= 0)
        {
            int end = sb.indexOf(">", pos);
            if (end < 0)
                break;  // a tag left open, as in cut-off content, stays
            if (sb.substring(pos, end).contains("file://"))
            {
                pos = end + 1;
                continue;
            }
            sb.delete(pos, end + 1);
        }
        return sb.toString();
    }

    /**
     * Adds a row with a back button, a single-line comment field and a share button below the
     * pager; maker.escape at the end closes that row.
     */
    protected void createCommentPanel()
    {
        maker.addRowLayout(false, maker.layFW(0)).setGravity(Gravity.CENTER_VERTICAL);
        maker.setScalablePadding(maker.getLastLayout(), 0, 0, 0, 0);
        setButtonEvent(maker.addImage(R.drawable.back, maker.layWW(0)), new BackAction(this));
        final EditText et = maker.add(maker.createEditText(""), maker.layWW(1));
        et.setBackgroundResource(R.drawable.search_form);
        et.setHint("给个评论吧!");
        et.setTextSize(14);
        et.setSingleLine();
        et.setLines(1);
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Any of the three IME actions submits. Empty text only shows a toast and returns
                // false; other actions are not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO)
                    if (v.getText().length() == 0)
                        Toast.makeText(FrameArticle.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    else
                    {
                        PhoneUtil.hideKeyboard(et);
                        // The field stays disabled while the post is in flight, which blocks
                        // duplicate submissions, and is re-enabled on every outcome.
                        et.setEnabled(false);
                        new AsyncAction<JSONObject>(FrameArticle.this) {
                            public void afterExecution(JSONObject t)
                            {
                                et.setEnabled(true);
                                // A null result is treated as a network failure, a result with
                                // errorMessage as a server refusal, and anything else as success.
                                if (t == null)
                                {
                                    Toast.makeText(context, "网络出了点问题，请稍后再试一次", Toast.LENGTH_SHORT).show();
                                    Config.logEvent(context, "ClickOnComment", "comment", et.getText().toString(),
                                            "isSuccess", "0");
                                }
                                else if (t.has("errorMessage"))
                                {
                                    Toast.makeText(context, t.optString("errorMessage", ""), Toast.LENGTH_SHORT).show();
                                    Config.logEvent(context, "ClickOnComment", "comment", et.getText().toString(),
                                            "isSuccess", "0");
                                }
                                else
                                {
                                    // Logged before the field is cleared so the event records the
                                    // posted text.
                                    Config.logEvent(context, "ClickOnComment", "comment", et.getText().toString(),
                                            "isSuccess", "1");
                                    et.setText("");
                                    // Switches to the comment page, which exists here because this
                                    // bar is built only with a network, and the event asks
                                    // listeners to refresh.
                                    vp.setCurrentItem(1);
                                    notifyEvent(new DataEvent("CREATE_COMMENT"));
                                    Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
                                    // The rating prompt appears at most once: after it is pushed,
                                    // RATING_ALARM is set to "1", and it is never shown once RATED
                                    // is "1".
                                    if (!getData().getPreference("RATED", "0").equals("1")
                                            && !getData().getPreference("RATING_ALARM", "0").equals("1"))
                                    {
                                        pushRating();
                                        getData().putPreference("RATING_ALARM", "1");
                                    }
                                }
                            }

                            @Override
                            public boolean execute(Context cntxt)
                            {
                                try
                                {
                                    // POST with the message, zero parent and root ids, the
                                    // article's thread id, and the device id as author_key;
                                    // appendCommentPanel later compares that key to label the
                                    // reader's own comments.
                                    JSONObject result = new Mon(
                                            "http://www.articles.example/index.php?m=comment&c=index&a=create&")
                                            .put("message", et.getText().toString()).put("parent_id", "0")
                                            .put("root_id", "0").put("thread_id", art.getThread_id())
                                            .put("author_key", PhoneUtil.getDeviceID(context)).asPost()
                                            .sendAndWrap();
                                    setResult(result);
                                }
                                catch (Exception e)
                                {
                                    Log.e(Config.TAG, null, e);
                                }
                                return true;
                            }
                        }.customizeLoadingBox().execute();
                        return true;
                    }
                return false;
            }
        });
        // Shares the stored title, thumb and URL through the popup built by share.
        setButtonEvent(maker.addImage(Theme.get().getResShare(), maker.layWW(0)), new ContextAction(this) {
            public boolean execute(Context cntxt)
            {
                share(art.getTitle(), art.getThumb(), art.getUrl());
                return true;
            }
        });
        maker.escape();
    }

    /**
     * Back first walks the WebView's own history; only when there is none does it close the screen
     * with a slide animation.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (awv != null && awv.canGoBack())
                awv.goBack();
            else
            {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Appends two table rows per comment: a separator row, then avatar, author and date, then the
     * message. It returns the same builder so calls can be chained.
     */
    public StringBuilder appendCommentPanel(StringBuilder sb, JSONObject comment)
    {
        // An empty author_key gives author_name, or the guest label if that is empty too; a key
        // equal to this device's id gives the self label; any other key gives the mobile-user
        // label.
        String author = comment.optString("author_key").equals("") ? comment.optString("author_name", "").equals("") ? "访客"
                : comment.optString("author_name") : comment.optString("author_key", "").equals(
                PhoneUtil.getDeviceID(this)) ? "我" : "移动用户";
        Log.d(Config.TAG, "author_avatar=" + comment.optString("author_avatar"));
        String iconURL = comment.optString("author_avatar");
        // Comments without an avatar use the local guest icon, whose path is stored in the
        // GUEST_ICON_PATH preference.
        if (iconURL.equals(""))
            iconURL = "file://" + getData().getPreference("GUEST_ICON_PATH");
        // The theme colors are concatenated into the pattern before formatting, and "80%%" formats
        // to a literal "80%". Only the four %s slots receive data, each passed through encodeText.
        sb.append(String
                .format("<tr>"
                        + "<td colspan='4'><hr style='height:1px;border:none;color:"
                        + String.format("#%06X", Theme.get().getColorTextLight() & 0xFFFFFF)
                        + ";background-color:"
                        + String.format("#%06X", Theme.get().getColorTextLight() & 0xFFFFFF)
                        + "'/></tr>"
                        + "<tr><td valign='top' rowspan='2' width='40'>"
                        + "<img width='36' src='%s' class='avatar'></td>"
                        + "<td><b>%s</b></td>"
                        + "<td align='right' style='color:"
                        + String.format("#%06X", Theme.get().getColorTextLight() & 0xFFFFFF)
                        + ";font-size:80%%'>%s</td></tr>" + "<tr><td valign='top' colspan='2'>%s</td></tr>",
                        encodeText(iconURL), encodeText(author),
                        encodeText(Config.convertDateTime(comment.optString("datetime"))),
                        encodeText(comment.optString("message")).replaceAll("\\\"", "\"\"")));
        return sb;
    }

    // encodes text for HTML output that may also be embedded in a javascript: url string literal
    private static String encodeText(String text)
    {
        if (text == null)
            return "";
        return TextUtils.htmlEncode(text).replace("\\", "&#92;").replace("%", "&#37;").replace("\n", "&#10;")
                .replace("\r", "&#13;");
    }

    public void share(final String title, final String image, final String url)
    {
        // With a 640-wide design width, four 160-wide tiles fill one row exactly.
        int boxW = 160;
        Config.logEvent(this, "ClickOnShare", "articleCategory", art.getCatid(), "article", art.getId(),
                "articleTitle", art.getTitle());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // The last argument makes the popup focusable so it receives touches and back presses.
        final PopupWindow mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LayoutMaker lm = new LayoutMaker(this, layout, false);
        lm.setDrawableDesignWidth(this, 640);

        // weixin
        lm.addRowLayout();
        // Each tile is a padded column holding a framed, centered icon and a label, and the tile's
        // layout is the click target.
        lm.addColLayout(false, lm.layAbsolute(0, 0, boxW, boxW));
        lm.setScalablePadding(lm.getLastLayout(), 10, 10, 10, 10);
        lm.addFrame(lm.layFW(1));
        lm.addImage(R.drawable.umeng_socialize_wxcircle, lm.layFrameAbsolute(0, 0, 100, 100, Gravity.CENTER));
        lm.escape();
        lm.add(lm.createStyledText("微信朋友圈").center().color(Theme.get().getColorTextLight())
                .size(Fonts.get().getSizeMinor()).get(), lm.layFW(0));
        setButtonEvent(lm.getLastLayout(), new ContextAction(this) {
            public boolean execute(Context cntxt)
            {
                CircleShareContent weixinContent = new CircleShareContent();
                if (image != null && image.length() > 0)
                    weixinContent.setShareImage(new UMImage(context, image));
                // The description is cut to at most 30 characters, so 45 characters become the
                // first 30 and 12 stay as 12. Double quotes in it and in the title are
                // backslash-escaped.
                weixinContent.setShareContent(art.getDescription()
                        .substring(0, Math.min(art.getDescription().length(), 30)).replace("\"", "\\\""));
                weixinContent.setTitle(art.getTitle().replace("\"", "\\\""));
                weixinContent.setTargetUrl(art.getUrl());
                mController.setShareMedia(weixinContent);
                String weixinAppID = "YOUR_WEIXIN_APP_ID";
                mController.getConfig().supportWXCirclePlatform(context, weixinAppID, null);
                mController.postShare(cntxt, SHARE_MEDIA.WEIXIN_CIRCLE, null);
                mPopupWindow.dismiss();
                return true;
            }
        });
        lm.escape();

        // weibo
        lm.addColLayout(false, lm.layAbsolute(0, 0, boxW, boxW));
        lm.setScalablePadding(lm.getLastLayout(), 10, 10, 10, 10);
        lm.addFrame(lm.layFW(1));
        lm.addImage(R.drawable.umeng_socialize_sina_on, lm.layFrameAbsolute(0, 0, 100, 100, Gravity.CENTER));
        lm.escape();
        lm.add(lm.createStyledText("新浪微博").center().color(Theme.get().getColorTextLight())
                .size(Fonts.get().getSizeMinor()).get(), lm.layFW(0));
        setButtonEvent(lm.getLastLayout(), new ContextAction(this) {
            public boolean execute(Context cntxt)
            {

                // The Sina SSO handler is registered on the shared service so onActivityResult can
                // pass the login result back to it.
                mController.getConfig().setSsoHandler(new SinaSsoHandler());
                mController.setShareContent(title + "@快鲤鱼  " + url);
                if (image != null && image.length() > 0)
                    mController.setShareImage(new UMImage(context, image));
                mController.postShare(cntxt, SHARE_MEDIA.SINA, null);
                mPopupWindow.dismiss();
                return true;
            }
        });
        lm.escape();

        // evernote
        lm.addColLayout(false, lm.layAbsolute(0, 0, boxW, boxW));
        lm.setScalablePadding(lm.getLastLayout(), 10, 10, 10, 10);
        lm.addFrame(lm.layFW(1));
        lm.addImage(R.drawable.evernote, lm.layFrameAbsolute(0, 0, 90, 90, Gravity.CENTER));
        lm.escape();
        lm.add(lm.createStyledText("印象笔记").center().color(Theme.get().getColorTextLight())
                .size(Fonts.get().getSizeMinor()).get(), lm.layFW(0));
        setButtonEvent(lm.getLastLayout(), new ContextAction(this) {
            public boolean execute(Context cntxt)
            {
                // Opens a new note with the title, the content converted from HTML to styled text,
                // and source fields. If no app handles that action, a toast is shown and the store
                // page for the package is opened.
                if (PackageUtil.isIntentAvailable(context, "com.evernote.action.CREATE_NEW_NOTE"))
                {
                    Intent i = new Intent("com.evernote.action.CREATE_NEW_NOTE");
                    i.putExtra(Intent.EXTRA_TITLE, art.getTitle());
                    i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(art.getContent()));
                    i.putExtra("SOURCE_URL", art.getUrl());
                    i.putExtra("SOURCE_APP", "快鲤鱼");
                    startActivity(i);
                }
                else
                {
                    Toast.makeText(context, "请先安装印象笔记", Toast.LENGTH_SHORT).show();
                    new StoreAction(context, "com.evernote").execute();
                }
                mPopupWindow.dismiss();
                return true;
            }
        });
        lm.escape();

        lm.addColLayout(false, lm.layAbsolute(0, 0, boxW, boxW));
        lm.setScalablePadding(lm.getLastLayout(), 10, 10, 10, 10);
        lm.addFrame(lm.layFW(1));
        lm.addImage(android.R.drawable.ic_menu_share, lm.layFrameAbsolute(0, 0, 90, 90, Gravity.CENTER));
        lm.escape();
        lm.add(lm.createStyledText("其它分享").center().color(Theme.get().getColorTextLight())
                .size(Fonts.get().getSizeMinor()).get(), lm.layFW(0));
        // The generic share is chained with an action that closes the popup after the share dialog
        // runs.
        setButtonEvent(
                lm.getLastLayout(),
                new ShareAction(this).setTitle(title).setContent(art.getTitle() + "@快鲤鱼  " + art.getUrl())
                        .setDialogCaption("分享至").concat(new Action() {
                    @Override
                    public boolean execute()
                    {
                        mPopupWindow.dismiss();
                        return true;
                    }
                }));

        lm.escape();

        // The earlier escape closes the last tile; this one closes the row that holds all four.
        lm.escape();

        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        // a background is needed to allow outside touch
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindow.showAtLocation(maker.getMainLayout(), Gravity.BOTTOM, 0, 0);
        mPopupWindow.update();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes that match a registered SSO handler, such as the Sina one set while
        // sharing, are forwarded; other results stop after the superclass call.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null)
        {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
