// Stands in for SwipeListView's BaseSwipeListViewListener: empty callbacks to override.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {
	public void onClickFrontView(int position) { }
	public void onClickBackView(int position) { }
	public void onDismiss(int[] reverseSortedPositions) { }
}
