/*
 * Binds news headers from a database helper to list rows in one of two modes. The tab constructor
 * selects rows by the tab's category and day, ordered by position; the keyword constructor matches
 * the keyword in title or description, ordered by update time. createRowView builds an empty row
 * with tagged views, fillRowView finds those views by tag and fills them from an item, and a tap
 * opens the article screen.
 */
package com.jalsalio.kuailiyu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.kuailiyu.data.CateTab;
import com.jalsalio.kuailiyu.data.NewsHeader;
import com.jalsalio.kuailiyu.theme.Fonts;
import com.jalsalio.kuailiyu.theme.Theme;

import meldatia.action.GoAction;
import meldatia.adapter.FaceDataAdapter;
import meldatia.cache.lazyloader.ImageLoader;
import meldatia.database.GenericHelper;
import meldatia.view.LayoutMaker;

public class NewsListAdapter<T extends NewsHeader> extends FaceDataAdapter<T> {

	protected CateTab tab;
	protected ImageLoader loader;
	/**
	 * In search mode tab stays null, and in tab mode keyword stays null.
	 */
	protected boolean searchMode;
	protected String keyword;
	
	public NewsListAdapter(Context context, GenericHelper<T> helper, ImageLoader loader, CateTab tab) {
		super(context, helper, "where categoryID='" + escapeSql(String.valueOf(tab.getId())) + "' and dayID='" + escapeSql(String.valueOf(tab.getDay())) + "' order by position", false);
		this.tab = tab;
		this.loader = loader;
		searchMode = false;
	}
	
	public NewsListAdapter(Context context, GenericHelper<T> helper, ImageLoader loader, String keyword) {
		super(context, helper, "where title like '%"+escapeSql(keyword)+"%' or description like '%"+escapeSql(keyword)+"%' order by updatetime", true);
		this.loader = loader;
		searchMode = true;
		this.keyword = keyword;
	}

	// doubles single quotes so a value stays inside the SQL string literal
	private static String escapeSql(String value) {
		// For example, it's becomes it''s; a null value is passed through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public View createRowView(int index, final T item) {
		LinearLayout layout = new LinearLayout(context);
		LayoutMaker m = new LayoutMaker(context, layout, false);
		m.setScalablePadding(layout, 20, 10, 20, 10);
		ImageView iv = m.addImage(R.drawable.news_pic, m.layAbsolute(0, 0, 133, 90));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The tags let fillRowView find each view again when a row is reused.
		iv.setTag("THUMB");
		m.addColLayout();
		m.setScalablePadding(m.getLastLayout(), 10, 0, 0, 0);
		m.add(m.createStyledText("").tag("TITLE").size(Fonts.get().getSizeMajor()).color(Theme.get().getColorText()).maxLine(2).nowrap().get());
		m.add(m.createStyledText("").tag("DATE").size(Fonts.get().getSizeMinor()).color(Theme.get().getColorTextLight()).right().get(), m.layFW(0));
		m.escape();
		return layout;
	}

	@Override
	public void fillRowView(int index, View view, T item) {
		// The thumbnail is loaded through the shared ImageLoader, and the date text goes through
		// Config.convertDateTime.
		loader.displayImage(item.getThumb(), findView(view, "THUMB", ImageView.class));
		findView(view, "TITLE", TextView.class).setText(item.getTitle());
		findView(view, "DATE", TextView.class).setText(Config.convertDateTime(item.getDatetime()));		
	}
	
	@Override
	public void onClickItem(int index, View view, T item) {
		// The current screen is removed as the article opens, and the article is identified by its
		// category id and article id.
		new GoAction(context, FrameArticle.class).removeOldFace().addBundleObject("ARTICLE_CATID", item.getCatid()).addBundleObject("ARTICLE_ID", item.getId()).execute();
		((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

}
