/*
 * A Gallery subclass that has only the Context constructor, so it is built in code and cannot be
 * inflated from an XML layout.
 */
package com.dorrivel.calculator;

import android.content.Context;
import android.widget.Gallery;

/**
 * The theme carousel: a horizontally scrolling row of previews with one item selected.
 */
@SuppressWarnings("deprecation")
public class CarouselView extends Gallery {

	public CarouselView(Context context) {
		super(context);
	}
}
