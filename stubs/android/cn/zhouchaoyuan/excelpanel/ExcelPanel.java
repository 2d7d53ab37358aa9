// Stands in for ExcelPanel: a scrollable table with a title row on top, a title column on the
// left and the adapter's cells, rebuilt whenever the adapter's data changes.
package cn.zhouchaoyuan.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ExcelPanel extends FrameLayout {
	private final TableLayout table;
	private BaseExcelPanelAdapter<?, ?, ?> adapter;

	public ExcelPanel(Context context) { this(context, null); }

	public ExcelPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScrollView vertical = new ScrollView(context);
		HorizontalScrollView horizontal = new HorizontalScrollView(context);
		table = new TableLayout(context);
		horizontal.addView(table);
		vertical.addView(horizontal);
		addView(vertical, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(BaseExcelPanelAdapter<?, ?, ?> adapter) {
		this.adapter = adapter;
		adapter.attach(this);
		rebuild();
	}

	public BaseExcelPanelAdapter<?, ?, ?> getAdapter() { return adapter; }

	/**
	 * Builds and binds a view for every title and cell at once into one TableLayout, with no
	 * recycling, and never reads the header or footer flags, whereas the library lays these out in
	 * RecyclerViews.
	 */
	void rebuild() {
		table.removeAllViews();
		if (adapter == null) { return; }
		TableRow top = new TableRow(getContext());
		View corner = adapter.onCreateTopLeftView();
		top.addView(corner != null ? corner : new View(getContext()));
		for (int c = 0; c < adapter.getTopData().size(); c++) {
			RecyclerView.ViewHolder h = adapter.onCreateTopViewHolder(top, 0);
			adapter.onBindTopViewHolder(h, c);
			top.addView(detach(h.itemView));
		}
		table.addView(top);
		for (int r = 0; r < adapter.getLeftData().size(); r++) {
			TableRow row = new TableRow(getContext());
			RecyclerView.ViewHolder left = adapter.onCreateLeftViewHolder(row, 0);
			adapter.onBindLeftViewHolder(left, r);
			row.addView(detach(left.itemView));
			int columns = r < adapter.getMajorData().size() ? adapter.getMajorData().get(r).size() : 0;
			for (int c = 0; c < columns; c++) {
				RecyclerView.ViewHolder cell = adapter.onCreateCellViewHolder(row, 0);
				adapter.onBindCellViewHolder(cell, r, c);
				row.addView(detach(cell.itemView));
			}
			table.addView(row);
		}
	}

	private static View detach(View v) {
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		// TableRow needs its own layout params on each child.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		v.setLayoutParams(lp == null ? new TableRow.LayoutParams()
				: new TableRow.LayoutParams(lp.width, lp.height));
		return v;
	}
}
