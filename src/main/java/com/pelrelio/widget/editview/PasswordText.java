/*
 * A password field that rebuilds its input filters from XML attributes and can switch between
 * masked and plain display. applyXmlFilters runs from both constructors. setPassworLengthFilters
 * later replaces the whole filter list with one MaxLengthFilter, which shows a toast when input is
 * cut.
 */
package com.pelrelio.widget.editview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelrelio.R;
import com.nordaren.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import filter.DigitsFilter;
import filter.LengthLimitFilter;

public class PasswordText extends EditText {

    public Context context = null;

    public PasswordText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyXmlFilters(context, attrs);
        this.context = context;
    }

    public PasswordText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyXmlFilters(context, attrs);
        this.context = context;
    }

    /**
     * An inner class so it can reach the outer context for its toast. It stores one less than the
     * length given, so 9 allows 8 characters and the message shows 8.
     */
    public class MaxLengthFilter implements InputFilter {
        public int maxLength;

        public MaxLengthFilter(int max) {
            this.maxLength = max - 1;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Get the maximum number of characters that we can input.
            int keep = maxLength - (dest.length() - (dend - dstart));
            if (keep < end - start) {
                ToastHelper.showShortText(context,
                        String.format(
                                context.getResources().getString(
                                        R.string.wifi_length), maxLength));
            }
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null;
            } else {
                return source.subSequence(start, start + keep);
            }
        }
    }

    public final String androidNamespace = "http://schemas.android.com/apk/res/android";

    /**
     * Drops any InputFilter.LengthFilter, such as the one EditText builds from android:maxLength.
     * It then adds LengthLimitFilter for a positive maxLength and DigitsFilter for non-empty
     * digits, keeping every other filter.
     */
    public final void applyXmlFilters(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        InputFilter[] filters = getFilters();

        List<InputFilter> list = new ArrayList<InputFilter>();
        for (int i = 0; i < filters.length; i++) {
            list.add(filters[i]);
        }
        int tempCount;
        if (list.size() > 0) {
            tempCount = list.size();
            // Stepping i and tempCount back re-checks the element that shifted into the removed
            // slot, so adjacent length filters are all removed.
            for (int i = 0; i < tempCount; i++) {
                if (list.get(i) instanceof InputFilter.LengthFilter) {
                    list.remove(i);
                    --tempCount;
                    --i;
                }
            }
        }

        int[] attr = new int[]{android.R.attr.maxLength,
                android.R.attr.digits,};
        TypedArray array = context.obtainStyledAttributes(attrs, attr);

        // A missing maxLength reads as 0 and adds no length filter.
        int maxLength = array.getInt(0, 0);
        String digits = array.getString(1);

        if (maxLength > 0) {
            list.add(new LengthLimitFilter(maxLength));
        }
        if (!TextUtils.isEmpty(digits)) {
            list.add(new DigitsFilter(digits));
        }

        setFilters(list.toArray(new InputFilter[list.size()]));
        array.recycle();
    }

    public boolean passwordVisible;

    public boolean getPswVisible() {
        return passwordVisible;
    }

    /**
     * Discards every existing filter, including those from applyXmlFilters.
     */
    public void setPassworLengthFilters(int length) {
        InputFilter[] m_filters = new InputFilter[1];
        m_filters[0] = new MaxLengthFilter(length);
        setFilters(m_filters);
    }

    public void setPswVisible(boolean visible) {
        this.passwordVisible = visible;
        if (visible) {
            setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }

        // When focused, the caret goes to the end of the text after the switch.
        Editable etext = null;
        if (isFocused()) {
            etext = getText();
        }
        if (etext != null) {
            Selection.setSelection(etext, etext.length());
        }
    }
}
