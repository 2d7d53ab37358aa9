// Stands in for weavey LoadingLayout: wraps its content and shows it (Success), a loading page,
// or a tip page with picture and text for Empty, Error and No_Network; the last two carry a
// reload button. The tip texts, pictures and loading page come from the global Config.
package com.weavey.loading.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {
	public static final int Success = 0;
	public static final int Empty = 1;
	public static final int Error = 2;
	public static final int No_Network = 3;
	public static final int Loading = 4;

	public interface OnReloadListener {
		void onReload(View v);
	}

	public static class Config {
		String errorText = "Error";
		String emptyText = "No data";
		String noNetworkText = "No network";
		int errorImage;
		int emptyImage;
		int noNetworkImage;
		int tipTextColor;
		int tipTextSize = 14;
		String reloadText = "Reload";
		int reloadTextSize = 14;
		int reloadTextColor;
		int loadingLayout;
		int buttonWidth = -1;
		int buttonHeight = -1;

		public Config setErrorText(String text) { errorText = text; return this; }
		public Config setEmptyText(String text) { emptyText = text; return this; }
		public Config setNoNetworkText(String text) { noNetworkText = text; return this; }
		public Config setErrorImage(int resId) { errorImage = resId; return this; }
		public Config setEmptyImage(int resId) { emptyImage = resId; return this; }
		public Config setNoNetworkImage(int resId) { noNetworkImage = resId; return this; }
		public Config setAllTipTextColor(int colorRes) { tipTextColor = colorRes; return this; }
		public Config setAllTipTextSize(int sp) { tipTextSize = sp; return this; }
		public Config setReloadButtonText(String text) { reloadText = text; return this; }
		public Config setReloadButtonTextSize(int sp) { reloadTextSize = sp; return this; }
		public Config setReloadButtonTextColor(int colorRes) { reloadTextColor = colorRes; return this; }
		public Config setLoadingPageLayout(int layoutRes) { loadingLayout = layoutRes; return this; }

		public Config setReloadButtonWidthAndHeight(int widthDp, int heightDp) {
			buttonWidth = widthDp;
			buttonHeight = heightDp;
			return this;
		}
	}

	private static final Config CONFIG = new Config();

	public static Config getConfig() { return CONFIG; }

	private OnReloadListener listener;
	private View page;
	private int status = Success;

	public LoadingLayout(Context context) { super(context); }
	public LoadingLayout(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setOnReloadListener(OnReloadListener listener) { this.listener = listener; }
	public int getStatus() { return status; }

	public void setStatus(int status) {
		this.status = status;
		if (page != null) { removeView(page); page = null; }
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(status == Success ? VISIBLE : GONE);
		}
		if (status == Success) { return; }
		page = status == Loading ? loadingPage() : tipPage(status);
		addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private View loadingPage() {
		if (CONFIG.loadingLayout != 0) {
			try {
				return LayoutInflater.from(getContext()).inflate(CONFIG.loadingLayout, this, false);
			} catch (RuntimeException ignored) { }
		}
		FrameLayout f = new FrameLayout(getContext());
		f.addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return f;
	}

	private View tipPage(int status) {
		LinearLayout l = new LinearLayout(getContext());
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		int image = status == Empty ? CONFIG.emptyImage : status == Error ? CONFIG.errorImage : CONFIG.noNetworkImage;
		if (image != 0) {
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(image);
			l.addView(iv);
		}
		TextView tv = new TextView(getContext());
		tv.setText(status == Empty ? CONFIG.emptyText : status == Error ? CONFIG.errorText : CONFIG.noNetworkText);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONFIG.tipTextSize);
		if (CONFIG.tipTextColor != 0) { tv.setTextColor(getResources().getColor(CONFIG.tipTextColor)); }
		tv.setGravity(Gravity.CENTER);
		l.addView(tv);
		if (status != Empty) {
			Button b = new Button(getContext());
			b.setText(CONFIG.reloadText);
			b.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONFIG.reloadTextSize);
			if (CONFIG.reloadTextColor != 0) { b.setTextColor(getResources().getColor(CONFIG.reloadTextColor)); }
			float d = getResources().getDisplayMetrics().density;
			l.addView(b, new LinearLayout.LayoutParams(
					CONFIG.buttonWidth > 0 ? (int) (CONFIG.buttonWidth * d) : LayoutParams.WRAP_CONTENT,
					CONFIG.buttonHeight > 0 ? (int) (CONFIG.buttonHeight * d) : LayoutParams.WRAP_CONTENT));
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) { listener.onReload(v); }
				}
			});
		}
		return l;
	}
}
