/*
 * Single, lazily created store of AppItem entries shared by the receiver, the activities and the
 * adapters. Every change builds a fresh list copy and hands it to setItems, which re-sorts it and
 * notifies observers. Readers copy the current list before filtering, so each category view is
 * derived on every call. Sorting is by name unless size order is chosen and every item has stats.
 */
package com.brabenia.apptosd;

import android.content.pm.PackageStats;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AppItems {

	private static AppItems instance;

	private List<AppItem> items;
	private final Set<DataSetObserver> observers;
	/**
	 * Const.SORT_BY_NAME or SORT_BY_SIZE; it is kept across setItems calls.
	 */
	private int sorting;

	private AppItems() {
		super();
		items = Collections.synchronizedList(new ArrayList<AppItem>());
		observers = new LinkedHashSet<DataSetObserver>(1);
		sorting = Const.SORT_BY_NAME;
	}

	public synchronized static AppItems getInstance() {
		if (instance == null) {
			instance = new AppItems();
		}
		return instance;
	}

	public void clear() {
		setItems(new ArrayList<AppItem>());
	}

	public synchronized void setItems(List<AppItem> appItems) {
		this.items = new ArrayList<AppItem>(appItems);
		sort();
		notifyDataSetChanged();
	}

	public void addItem(AppItem item) {
		// Equality is by package name, so an item for a package already present replaces the old
		// one in place instead of being added twice.
		List<AppItem> tempItems = new ArrayList<AppItem>(items);
		int idx = tempItems.indexOf(item);
		if (idx != -1) {
			tempItems.set(idx, item);
		} else {
			tempItems.add(item);
		}
		setItems(tempItems);
	}

	public void remove(AppItem item) {
		List<AppItem> tempItems = new ArrayList<AppItem>(items);
		tempItems.remove(item);
		setItems(tempItems);
	}

	private void sort() {
		boolean nameSort = false;
		// A single item without stats forces name order, because the size comparator reads stats
		// fields directly.
		for (AppItem item : items) {
			if (item.getPackageStats() == null) {
				nameSort = true;
				break;
			}
		}
		if (nameSort || sorting == Const.SORT_BY_NAME) {
			Collections.sort(items, new Comparator<AppItem>() {

				@Override
				public int compare(AppItem item1, AppItem item2) {
					return item1.getName().toLowerCase()
							.compareTo(item2.getName().toLowerCase());
				}
			});
		} else {
			// Largest code size first: code sizes of 200 and 5000 end up ordered 5000, then 200.
			Collections.sort(items, new Comparator<AppItem>() {

				@Override
				public int compare(AppItem item1, AppItem item2) {
					PackageStats stats1 = item1.getPackageStats();
					PackageStats stats2 = item2.getPackageStats();

					return new Long(stats2.codeSize).compareTo(new Long(
							stats1.codeSize));
				}
			});
		}
	}

	private void notifyDataSetChanged() {
		for (DataSetObserver observer : observers) {
			observer.onChanged();
		}
	}

	public List<AppItem> getItems(int appFlag) {
		List<AppItem> tempItems = new ArrayList<AppItem>(items);
		for (Iterator<AppItem> iterator = tempItems.iterator(); iterator.hasNext();) {
			AppItem item = iterator.next();
			if (!chkFlag(item, appFlag)) {
				iterator.remove();
			}
		}
		return tempItems;
	}

	public AppItem getItem(String packageName) {
		AppItem result = null;
		List<AppItem> tempItems = new ArrayList<AppItem>(items);
		for (AppItem item : tempItems) {
			if (item.getApplicationInfo().packageName.equals(packageName)) {
				result = item;
				break;
			}
		}
		return result;
	}

	public int size(int appFlag) {
		int size = 0;
		List<AppItem> tempItems = new ArrayList<AppItem>(items);
		for (AppItem item : tempItems) {
			if (chkFlag(item, appFlag)) {
				size++;
			}
		}
		return size;
	}

	/**
	 * Filters the whole list on each lookup. Position must be below size(appFlag) for the same
	 * flag.
	 */
	public AppItem get(int appFlag, int position) {
		return getItems(appFlag).get(position);
	}

	public void addObserver(DataSetObserver o) {
		observers.add(o);
	}

	public void removeObserver(DataSetObserver o) {
		observers.remove(o);
	}

	private boolean chkFlag(AppItem item, int flag) {
		// IN_PHONE also matches every MOVABLE item, since neither is on the card. For example, a
		// movable internal app counts for both of those tabs, while an app on the card counts only
		// for ON_CARD.
		return (flag == AppHelper.MOVABLE && !item.isInstalledAtSd() && item
				.isMovable())
				|| (flag == AppHelper.IN_PHONE && !item.isInstalledAtSd())
				|| (flag == AppHelper.ON_CARD && item.isInstalledAtSd());
	}

	public void sortBy(int sortType) {
		this.sorting = sortType;
		// Re-sorts the current list under the new mode and notifies observers.
		setItems(items);
	}
}
