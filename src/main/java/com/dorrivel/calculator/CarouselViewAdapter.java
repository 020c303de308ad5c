/*
 * Keeps the full theme list and a filtered copy. getCount, getView and getItemId read the filtered
 * copy, so positions count only the themes shown. The Filter rebuilds the filtered copy from the
 * full list by title substring, then swaps it in and calls notifyDataSetChanged so the carousel
 * redraws. Callers convert a carousel position to a full-list index with getItemId before calling
 * getItem.
 */
package com.dorrivel.calculator;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each theme's preview and title in the carousel. The typed filter narrows the items shown;
 * an item's id is its index in the full theme list, and getItem takes that index.
 */
@SuppressWarnings("deprecation")
public class CarouselViewAdapter extends BaseAdapter implements Filterable {
	/**
	 * The cast means the adapter works only inside SelectTheme, whose BitmapFromPackage supplies
	 * each preview image.
	 */
	private final SelectTheme mContext;
	/**
	 * Never replaced. The filter always searches this whole list, so a narrow query followed by a
	 * wider one still finds every match.
	 */
	private final ArrayList<ThemeInfo> mThemes;
	/**
	 * Starts as a copy of the full list and is later swapped for each filter result, so the filter
	 * never alters mThemes.
	 */
	private ArrayList<ThemeInfo> mShown;
	/**
	 * Pixel size of each preview image, which also sets the width of each carousel item.
	 */
	private final int mWidth, mHeight;
	private Filter mFilter;

	public CarouselViewAdapter(Context context, ArrayList<ThemeInfo> themes, int width, int height) {
		mContext = (SelectTheme) context;
		mThemes = themes;
		mShown = new ArrayList<ThemeInfo>(themes);
		mWidth = width;
		mHeight = height;
	}

	public int getCount() {
		return mShown.size();
	}

	/**
	 * Returns the theme at this index of the full list, or null while the filter hides it.
	 */
	public Object getItem(int index) {
		// An index outside the full list throws from ArrayList.get. A theme hidden by the filter
		// gives null instead.
		ThemeInfo ti = mThemes.get(index);
		return mShown.contains(ti) ? ti : null;
	}

	public long getItemId(int position) {
		// Example: with themes [Default, Ocean] filtered down to [Ocean], position 0 gives id 1.
		return mThemes.indexOf(mShown.get(position));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeInfo ti = mShown.get(position);
		// convertView is ignored, so every call builds a new item and loads the preview bitmap
		// again.
		LinearLayout item = new LinearLayout(mContext);
		item.setOrientation(LinearLayout.VERTICAL);
		// Gallery.LayoutParams, because the carousel is a Gallery and places its children with
		// this type.
		item.setLayoutParams(new Gallery.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView preview = new ImageView(mContext);
		preview.setScaleType(ImageView.ScaleType.FIT_XY);
		preview.setImageBitmap(mContext.BitmapFromPackage(ti.pkgname, "preview"));
		// FIT_XY stretches the preview to exactly mWidth by mHeight, whatever its own aspect
		// ratio.
		item.addView(preview, new LinearLayout.LayoutParams(mWidth, mHeight));

		TextView title = new TextView(mContext);
		title.setText(ti.title);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		// The vertical orientation places the title under the preview at its natural height.
		item.addView(title);
		return item;
	}

	public Filter getFilter() {
		// Created on first use and then reused, so repeated queries go through one Filter.
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Built from mThemes on every query, never from the currently shown list.
					ArrayList<ThemeInfo> found = new ArrayList<ThemeInfo>();
					for (ThemeInfo ti : mThemes)
						if (ti.title.contains(constraint))
							found.add(ti);
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Filter publishes its results on the UI thread, so getCount and getView never
					// see the list change partway through a layout pass.
					mShown = (ArrayList<ThemeInfo>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
