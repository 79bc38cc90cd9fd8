/*
 * An EditText that shows a clear icon in its right drawable slot while it is focused and holds
 * text, and empties the text when a touch is released over that icon. The constructor calls
 * initClearIcon, which picks the icon, hides it and registers the view as its own focus and text
 * listener. onFocusChange and onTextChanged then switch the icon through setClearIconVisible, and
 * onTouchEvent reads the right slot to tell whether the icon is showing.
 */
package com.pelrelio.myview.sortlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelrelio.R;

@SuppressLint("AppCompatCustomView")
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	public Drawable clearIcon;

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClearIcon();
	}

	/** 初始化清除输入框内容的图标 */
	public final void initClearIcon() {
		// Index 2 of getCompoundDrawables is the right slot, so a right drawable set in the layout
		// wins over the bundled fallback icon.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
		}
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// once here to the icon's intrinsic size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit test only runs while the right slot is non-null, that is, while the icon is
		// shown; a release over the hidden icon clears nothing.
		if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
			// Only x is tested. For example, with width 400, right padding 20 and a 48-pixel icon,
			// x must lie strictly between 332 and 380.
			boolean isClear = (event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()))
					&& (event.getX() < ((getWidth() - getPaddingRight())));
			if (isClear) {
				setText("");
			}
		}
		// The event still goes to super, so normal cursor and focus handling happens even when the
		// text was cleared.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	public void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		// The other three slots are read back and passed unchanged, so only the right drawable
		// changes.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// This runs on every text change, whether or not the view has focus, including the
		// setText("") from onTouchEvent, which hides the icon again.
		setClearIconVisible(s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
