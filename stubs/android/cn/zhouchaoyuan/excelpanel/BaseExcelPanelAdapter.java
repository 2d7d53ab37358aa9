// Stands in for ExcelPanel's adapter base: top titles, left titles and the cells between them,
// each view made and filled by the subclass through view holders.
package cn.zhouchaoyuan.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseExcelPanelAdapter<T, L, M> {
	protected final Context context;
	private List<T> topData = new ArrayList<T>();
	private List<L> leftData = new ArrayList<L>();
	private List<List<M>> majorData = new ArrayList<List<M>>();
	private boolean headerEnabled = true;
	private boolean footerEnabled = true;
	private ExcelPanel panel;

	public BaseExcelPanelAdapter(Context context) { this.context = context; }

	/** majorData.get(row).get(column): one row per left title, one column per top title. */
	public void setAllData(List<L> leftData, List<T> topData, List<List<M>> majorData) {
		this.leftData = leftData;
		this.topData = topData;
		this.majorData = majorData;
		notifyDataSetChanged();
	}

	public List<T> getTopData() { return topData; }
	public List<L> getLeftData() { return leftData; }
	public List<List<M>> getMajorData() { return majorData; }
	public T getTopItem(int position) { return topData.get(position); }
	public L getLeftItem(int position) { return leftData.get(position); }
	public M getMajorItem(int row, int column) { return majorData.get(row).get(column); }

	/** Header and footer are the panel's load-more rows; this panel loads everything at once. */
	public void disableHeader() { headerEnabled = false; }
	public void disableFooter() { footerEnabled = false; }
	public boolean isHeaderEnabled() { return headerEnabled; }
	public boolean isFooterEnabled() { return footerEnabled; }

	public void notifyDataSetChanged() {
		if (panel != null) { panel.rebuild(); }
	}

	void attach(ExcelPanel panel) { this.panel = panel; }

	public abstract RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindCellViewHolder(RecyclerView.ViewHolder holder, int verticalPosition, int horizontalPosition);

	public abstract RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindTopViewHolder(RecyclerView.ViewHolder holder, int position);

	public abstract RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int position);

	public abstract View onCreateTopLeftView();
}
