/*
 * Shows one category of the shared AppItems list as rows. Count and items are read live from
 * AppItems, filtered by the adapter's flag. Observers are registered directly on AppItems, so
 * every change there triggers a redraw. Each row shows the label, the icon and, once known, the
 * code, cache and data sizes. A click on a row opens that app's management screen.
 */
package com.brabenia.apptosd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AppItemAdapter extends BaseAdapter {

	private final PackageManager pkgMgr;
	private LayoutInflater inflater;
	/**
	 * Category filter passed to AppItems.size and AppItems.get on every call.
	 */
	private final int appFlag;
	private final Context ctx;

	public AppItemAdapter(Context ctx, int appFlag) {
		this.ctx = ctx;
		this.appFlag = appFlag;
		pkgMgr = ctx.getPackageManager();
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return AppItems.getInstance().size(appFlag);
	}

	@Override
	public Object getItem(int position) {
		return AppItems.getInstance().get(appFlag, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		AppItems.getInstance().addObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		AppItems.getInstance().removeObserver(observer);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View appView = convertView;
		// Position indexes the filtered list, which AppItems rebuilds on each call.
		final AppItem appItem = AppItems.getInstance().get(appFlag, position);
		// A reused row has its label, icon, size texts and click listener all overwritten below.
		if (appView == null) {
			appView = inflater.inflate(R.layout.app_item, null);
		}
		TextView nameView = (TextView) appView
				.findViewById(R.id.app_name_txt);
		nameView.setText(pkgMgr.getApplicationLabel(appItem
				.getApplicationInfo()));
		ImageView iconView = (ImageView) appView
				.findViewById(R.id.app_icon_img);
		iconView.setImageDrawable(pkgMgr.getApplicationIcon(appItem
				.getApplicationInfo()));
		appView.setClickable(true);

		PackageStats stats = appItem.getPackageStats();
		// Size texts are written once stats have arrived; until then a recycled row's are cleared.
		if (stats != null) {
			TextView appSizeView = (TextView) appView
					.findViewById(R.id.app_size);
			// Each size line is the label text followed by the sizeToStr output, such as the label
			// then "1,234 kb".
			appSizeView.setText(String.format("%s %s", ctx.getText(R.string.app_size),
					AppHelper.sizeToStr(stats.codeSize)));
			TextView cacheSizeView = (TextView) appView
					.findViewById(R.id.cache_size);
			cacheSizeView.setText(String.format("%s %s", ctx.getText(R.string.cache_size),
					AppHelper.sizeToStr(stats.cacheSize)));
			TextView dataSizeView = (TextView) appView
					.findViewById(R.id.data_size);
			dataSizeView.setText(String.format("%s %s", ctx.getText(R.string.data_size),
					AppHelper.sizeToStr(stats.dataSize)));
		} else {
			((TextView) appView.findViewById(R.id.app_size)).setText("");
			((TextView) appView.findViewById(R.id.cache_size)).setText("");
			((TextView) appView.findViewById(R.id.data_size)).setText("");
		}

		// The listener is replaced on each bind, so a reused row opens the item it now shows.
		appView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ManageApplicationHelper.open(ctx, appItem
						.getApplicationInfo().packageName);

			}
		});
		return appView;
	}
}
