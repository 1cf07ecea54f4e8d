package com.android.cd.didiexpress.driver.view;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * Section indexer over consecutive sections: section i starts at the sum of the counts before it.
 * Example: counts {2,1} give section positions {0,2}; positions 0,1 are in section 0, position 2
 * in section 1.
 */
public class MySectionIndexer implements SectionIndexer {

	private final String[] mSections;
	private final int[] mPositions;
	private final int mCount;

	/**
	 * sections and counts must have the same length: bounds checks use mSections, positions come
	 * from counts.
	 */
	public MySectionIndexer(String[] sections, int[] counts) {
		mSections = sections;
		mPositions = new int[counts.length];
		int position = 0;
		for (int i = 0; i < counts.length; i++) {
			mPositions[i] = position;
			position += counts[i];
		}
		// Total number of rows; positions at or past it get -1.
		mCount = position;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/**
	 * Returns -1 for a section that does not exist.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length) {
			return -1;
		}
		return mPositions[section];
	}

	/**
	 * Returns -1 for a position outside the list.
	 */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}
		// binarySearch needs mPositions ascending, which holds while no count is negative.
		int index = Arrays.binarySearch(mPositions, position);
		// Empty sections share their start with the next one; the last section starting there
		// holds the position.
		if (index >= 0) {
			while (index < mPositions.length - 1 && mPositions[index + 1] == position) {
				index++;
			}
			return index;
		}
		// A miss gives -(insertion point) - 1; the section before the insertion point holds the
		// position. Example: positions {0,2}, position 1: search returns -2, giving section 0.
		return -index - 2;
	}
}
