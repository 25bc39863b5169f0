/*
 * A fragment shows the comments for the item whose id is stored under "ID" in valueMap, rendered
 * as an HTML table in a web view, with a separate layout for the spinner or an empty message.
 * onCreateView builds the views, subscribes to "CREATE_COMMENT" events and starts the first load;
 * each event triggers reloadComments. reloadComments runs an AsyncAction whose execute fetches the
 * "parentPosts" object, and whose afterExecution flattens it and builds HTML through
 * appendCommentPanel. The alive and loading flags keep results away from a detached fragment and
 * prevent overlapping requests.
 */
package com.jalsalio.kuailiyu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.jalsalio.kuailiyu.theme.Fonts;
import com.jalsalio.kuailiyu.theme.Theme;

import meldatia.action.AsyncAction;
import meldatia.cache.ImageCacher;
import meldatia.cache.lazyloader.ImageLoader;
import meldatia.database.FaceData;
import meldatia.fancyview.AdvanceWebView;
import meldatia.net.Mon;
import meldatia.phone.PhoneUtil;
import meldatia.view.Face;
import meldatia.view.LayoutMaker;
import meldatia.view.fragment.Component;
import meldatia.view.fragment.DataEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentComment extends Component {
	/**
	 * Compared with each comment's author_key to label the viewer's own comments.
	 */
	protected String deviceID;
	/**
	 * Cleared in onDetach so afterExecution leaves the views untouched once the fragment is gone.
	 */
	protected boolean alive;
	protected LayoutMaker maker;
	protected LinearLayout layoutLoading;
	protected AdvanceWebView wv;
	/**
	 * While set, reloadComments returns at once, so an event arriving during a fetch does not
	 * start another load.
	 */
	protected boolean loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		maker = createLayoutMaker();
		alive = true;
		deviceID = PhoneUtil.getDeviceID(getActivity());

		maker.addFrame(maker.layFF());
		maker.getLastLayout().setBackgroundColor(Theme.get().getColorBG());

		maker.addColLayout(false, maker.layFrameFF());
		wv = new AdvanceWebView(getActivity());
		wv.setBackgroundColor(Theme.get().getColorBG());

		maker.add(wv, maker.layFF());
		maker.escape();

		layoutLoading = maker.addColLayout(false, maker.layFrameFF());
		maker.escape();
		// The loading layout centres whatever is placed in it: the spinner or the empty-comments
		// text.
		layoutLoading.setGravity(Gravity.CENTER);

		maker.escape();
		watchEvent("CREATE_COMMENT");
		reloadComments();
		return maker.getRootLayout();
	}

	@Override
	public void onDataEvent(DataEvent event, boolean isFromSelf) {
		reloadComments();
	}

	@Override
	public void onDetach() {
		alive = false;
		super.onDetach();
	}

	public void reloadComments() {
		// The spinner is placed before the "ID" check, so it also appears when no ID is set.
		if (loading)
			return;
		layoutLoading.removeAllViews();
		layoutLoading.addView(new ProgressBar(getActivity()));
		if (valueMap.containsKey("ID")) {
			loading = true;
			new ImageLoader(
					getActivity(),
					new ImageCacher(new FaceData(getActivity(),
							Config.DBNAME_IMAGE), getActivity().getExternalCacheDir()),
					58, 58, -1);

			new AsyncAction<JSONObject>(getActivity()) {
				@Override
				public void afterExecution(JSONObject t) {
					// Cleared before the alive check, so a fetch that finishes after detach still
					// releases the flag.
					loading = false;
					if (alive) {
						layoutLoading.removeAllViews();
						// t is null when execute set no result: a send or parse exception, or a
						// reply without "parentPosts".
						if (t == null)
							Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
						else {
							JSONArray comments = new JSONArray();
							JSONArray names = t.names();
							// names() is null for an empty object. So an empty "parentPosts", or a
							// non-object one that execute replaced with an empty object, shows the
							// no-comments text instead of a table.
							if (names != null) {
								for (int i = 0; i < names.length(); i++) {
									try {
										// Entries whose value is not an object are logged and
										// skipped; display order follows the key order that
										// names() returns.
										comments.put(t.getJSONObject(names.getString(i)));
									} catch (JSONException e) {
										Log.e(Config.TAG, null, e);
									}
								}

								StringBuilder sb = new StringBuilder();
								// Colours drop the alpha byte and print six hex digits; for
								// example, 0xFF333333 becomes #333333.
								sb.append("<table width='100%' style='word-wrap:break-word; overflow:hidden;font-size:"
										+ Fonts.get().getSizeHtmlComment()
										+ "pt;color:"
										+ String.format("#%06X", 0xffffff & Theme.get().getColorText()) + "'>");
								for (int i = 0; i < comments.length(); i++) {
									// Passing i != 0 draws a separator line before every comment
									// except the first.
									appendCommentPanel(sb, comments.optJSONObject(i), i != 0);
								}
								sb.append("</table>");
								wv.loadDataWithBaseURL("", sb.toString(), "text/html", "UTF-8", "");
							} else
								layoutLoading.addView(
										maker.createStyledText("尚无评论").size(Fonts.get().getSizeMajor())
												.color(Theme.get().getColorText()).get(), maker.layWW(0f));
						}
					}
				}

				@Override
				public boolean execute(Context context) {
					try {
						// Always asks for page 1 of the thread built from the "ID" value.
						String url = "http://www.newsapp.example/index.php?m=comment&c=index&a=mobilels&thread_key=content-1-"
								+ valueMap.get("ID").toString() + "-1&page=1";
						Mon mon = new Mon(url).asGet();
						String result = mon.send();
						JSONObject obj = JSONObjectInstrumentation.init(result);
						if (obj != null && obj.has("parentPosts")) {
							Object o = obj.get("parentPosts");
							if (o instanceof JSONObject)
								setResult(obj.getJSONObject("parentPosts"));
							else
								setResult(new JSONObject());
						}
					} catch (Exception ex) {
						Log.e(Config.TAG, null, ex);
					}
					// Result stays unset unless the reply parses and contains "parentPosts", which
					// is what makes afterExecution receive null.
					return false;
				}
			}.silence().execute();
		}
	}
	
	public StringBuilder appendCommentPanel(StringBuilder sb, JSONObject comment, boolean line) {
		// If author_key is empty, the label is author_name, or a fixed label when that is empty
		// too. Otherwise it is a fixed label for the viewer when author_key equals deviceID, and
		// another fixed label for every other author.
		String author = (comment.optString("author_key").equals("") ? (comment.optString("author_name",
				"").equals("") ? "访客" : comment.optString("author_name")) : (comment.optString(
				"author_key", "").equals(deviceID) ? "我" : "移动用户"));
		// Double quotes are doubled before HTML encoding, so a name a"b displays as a""b; the
		// message gets the same treatment below.
		if (author.contains("\""))
			author = author.replaceAll("\\\"", "\"\"");

		Log.d(Config.TAG, "author_avatar=" + comment.optString("author_avatar"));
		String iconData = comment.optString("author_avatar");
		// A comment without an avatar uses a local file path from the GUEST_ICON_PATH preference;
		// the cast requires the hosting activity to be a Face.
		if (iconData.equals(""))
			iconData = "file://" + ((Face) getActivity()).getData().getPreference("GUEST_ICON_PATH");
		sb.append("<tr><td colspan='4'>");
		if (line) {
			sb.append("<hr style='height:1px;border:none;color:")
					.append(String.format("#%06X", Theme.get().getColorTextLight() & 0xffffff))
					.append(";background-color:")
					.append(String.format("#%06X", Theme.get().getColorTextLight() & 0xffffff))
					.append("'/>");
		}
		// The avatar cell spans two rows. The first row holds the bold author and the
		// right-aligned date from Config.convertDateTime, and the second holds the encoded message
		// across two columns.
		sb.append("</tr><tr><td valign='top' rowspan='2' width='40'><img width='36' src='")
				.append(TextUtils.htmlEncode(iconData))
				.append("' class='avatar'></td><td><b>")
				.append(TextUtils.htmlEncode(author))
				.append("</b></td><td align='right' style='color:")
				.append(String.format("#%06X", Theme.get().getColorTextLight() & 0xffffff))
				.append(";font-size:80%'>")
				.append(Config.convertDateTime(comment.optString("datetime")))
				.append("</td></tr><tr><td valign='top' colspan='2'>")
				.append(TextUtils.htmlEncode(comment.optString("message").replaceAll("\\\"", "\"\"")))
				.append("</td></tr>");
		return sb;
	}
}
