/*
 * Builds a list footer from the xlistview_footer layout. It exposes helpers that switch its hint
 * or progress display, collapse or restore its content height, and read or set the content's
 * bottom margin. Every helper works on views looked up once in init, so init must run before any
 * other call, as both constructors ensure.
 */
package com.pelrelio.widget.pullSwipeMenuListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;

public class PullToRefreshListFooter extends LinearLayout {
	public Context context;

	public View contentView;
	public View progressBar;
	public TextView hintTextView;

	public PullToRefreshListFooter(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public final void init(Context context) {
		this.context = context;
		// Inflated without a parent, so its layout params are set explicitly after addView.
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintTextView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		// state 1 松开提示  2 显示进度  其他 正常提示
		hintTextView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		hintTextView.setVisibility(View.INVISIBLE);
		// Both views start hidden; 1 shows the ready hint, 2 shows only the progress view, and any
		// other value shows the normal hint.
		if (state == 1) {
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == 2) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void show() {
		// The cast assumes the content view's parent in the layout is a LinearLayout.
		LayoutParams param3 = (LayoutParams)contentView.getLayoutParams();
		param3.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(param3);
		
	}

	public void hide() {
		LayoutParams param2 = (LayoutParams)contentView.getLayoutParams();
		// Height 0 collapses the content while the view stays attached; show restores
		// WRAP_CONTENT.
		param2.height = 0;
		contentView.setLayoutParams(param2);
	}

	public int getBottomMargin() {
		LayoutParams param3 = (LayoutParams)contentView.getLayoutParams();
		return param3.bottomMargin;
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored and leave the margin unchanged, while zero is applied.
		if (height < 0)
		{
			return;
		}
		LayoutParams param3 = (LayoutParams)contentView.getLayoutParams();
		param3.bottomMargin = height;
		contentView.setLayoutParams(param3);
	}
}
