/*
 * Builds a general-purpose message dialog with a title, scrollable text content, cancel and OK
 * buttons, and optionally extra buttons, a replacement content view or a single-line input field.
 * bindViews caches the layout's views, so every setter that touches a view needs it to have run
 * first; most setters return this for chaining. Whatever occupies the content area (the text view,
 * a view from setContentView2 or the input field) gets the id CONTENT_ID. The two built-in buttons
 * share onClick, which runs the matching listener and dismisses unless keepOpenOnOk is set. The
 * back key goes to the cancel listener when one is set.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrelio.R;
import com.nordaren.utils.StringUtils;

import filter.DigitsFilter;
import filter.LengthLimitFilter;

public class PwInfoDialog extends PwDialog implements View.OnClickListener {
    public TextView titleView;
    public TextView contentView;
    public ScrollView contentScroll;
    public Button cancelButton;
    public Button okButton;
    public ProgressBar progressBar;

    public LinearLayout buttonLayout;
    public RelativeLayout contentLayout;
    public FrameLayout separatorView;
    public LinearLayout.LayoutParams separatorParams;
    public FrameLayout titleLine;
    public FrameLayout titleLineTop;
    public EditText inputField = null;

    public DialogCancelListener cancelListener = null;
    public DialogOkListener okListener = null;
    /**
     * The initial 400 is overwritten in the constructor with half the display height, for example
     * 960 on a 1920-pixel-tall display.
     */
    public int maxHeight = 400;
    public int gap = 0;
    public boolean progressShown;
    /**
     * Shared id given to the content text view, to views passed to setContentView2 and to the
     * input field.
     */
    public static final int CONTENT_ID = R.id.dialog_content_id;
    /**
     * When true, tapping OK runs okListener but leaves the dialog open; cancel still dismisses.
     */
    public boolean keepOpenOnOk;

    public PwInfoDialog(Context context) {
        super(context, R.style.PwDialog, R.layout.dialog_info);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.setGravity(Gravity.CENTER);
        // -2 is WRAP_CONTENT for both dimensions, so the dialog sizes itself to its content.
        lp.width = -2;
        maxHeight = (int) (m.getDefaultDisplay().getHeight() / 2.0f);
        lp.height = -2;
        dialogWindow.setAttributes(lp);

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * A null okStr keeps the current button text, but the listener is always replaced, so passing
     * null for l removes the OK callback.
     */
    public PwInfoDialog setOkButton(String okStr, DialogOkListener l) {
        if (okStr != null) {
            okButton.setText(okStr);
        }

        okListener = l;

        return this;
    }

    /**
     * TextView.setTextSize(float) treats the value as scaled pixels (sp).
     */
    public PwInfoDialog setOkTextSize(int size) {
        okButton.setTextSize(size);
        return this;
    }

    @Override
    public void bindViews() {

        progressBar = (ProgressBar) findViewById(R.id.dialog_progress);
        titleLineTop = (FrameLayout) findViewById(R.id.titlelinespreate);
        titleLine = (FrameLayout) findViewById(R.id.titleline);
        titleView = (TextView) findViewById(R.id.dialog_title);
        contentView = (TextView) findViewById(R.id.dialog_content);
        contentScroll = (ScrollView) findViewById(R.id.dialog_scroll);
        // Replacing the id means the text view can no longer be found by R.id.dialog_content; it
        // stays reachable through contentView and CONTENT_ID.
        contentView.setId(CONTENT_ID);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        okButton = (Button) findViewById(R.id.dialog_ok);
        buttonLayout = (LinearLayout) findViewById(R.id.dialog_btn_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.dialog_content_layout);
        // One-pixel-wide, full-height separator with zero weight, reused as the layout params for
        // every separator that addButton inserts.
        separatorParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 0);

        // Only the two built-in buttons route to onClick; buttons from addButton get their own
        // listeners.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public PwInfoDialog addButtonRes(int txtId, final View.OnClickListener l) {
        String btnTxt = getContext().getString(txtId);
        return addButton(btnTxt, l);
    }

    /**
     * Each call appends a separator and then a button weighted 1, so the added buttons share the
     * row's leftover width equally, and separatorView ends up holding the most recent separator.
     * The new button dismisses the dialog before calling l, and it never runs cancelListener or
     * okListener.
     */
    public PwInfoDialog addButton(String txt, final View.OnClickListener l) {
        separatorView = new FrameLayout(getContext());
        separatorView.setBackgroundColor(Color.argb(255, 102, 102, 102));
        Button b = new Button(getContext());
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                l.onClick(v);
            }
        });
        b.setText(txt);
        b.setTextColor(getContext().getResources().getColor(R.color.color_primary_black));
        // getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX to keep it from
        // being scaled a second time.
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimension(R.dimen.dimen_pelrelio_text_small));
        b.setBackgroundResource(R.drawable.dialog_btn_selector);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,
                1);
        buttonLayout.addView(separatorView, separatorParams);
        buttonLayout.addView(b, lp);
        return this;
    }

    public void clearInput() {
        if (inputField != null) {
            inputField.setText(null);
        }
    }

    /**
     * Returns an empty string when no input field has been created.
     */
    public String getInputText() {
        if (inputField != null) {
            return inputField.getText().toString();
        } else {
            return "";
        }
    }

    public PwInfoDialog hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
        return this;
    }

    public PwInfoDialog hideTitleLine() {
        titleLine.setVisibility(View.GONE);
        titleLineTop.setVisibility(View.GONE);
        return this;
    }

    /**
     * Unlike setCancelText, this always sets the text and always replaces the listener.
     */
    public PwInfoDialog setCancelTextRes(int txtId, DialogCancelListener l) {
        cancelButton.setText(txtId);
        cancelListener = l;

        return this;
    }

    /**
     * A null cancelStr keeps the current text. The listener is replaced either way, and onKeyUp
     * also runs it when the back key is pressed.
     */
    public PwInfoDialog setCancelText(String cancelStr, DialogCancelListener l) {
        if (cancelStr != null) {
            cancelButton.setText(cancelStr);
        }

        cancelListener = l;

        return this;
    }

    public PwInfoDialog setCancelTextSize(int size) {
        cancelButton.setTextSize(size);
        return this;
    }

    public void setProgressShown(boolean bShow) {
        progressShown = bShow;
    }

    public PwInfoDialog setContentTextRes(int txtId) {
        contentView.setText(txtId);
        return this;
    }

    public PwInfoDialog setContentText(String contentStr) {
        contentView.setText(contentStr);

        return this;
    }

    /**
     * Cancel runs cancelListener and dismisses. OK runs okListener and dismisses unless
     * keepOpenOnOk is set. Any other view id falls straight through to dismiss.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.dialog_cancel) {
            if (cancelListener != null) {
                cancelListener.onClick();
            }
        } else if (id == R.id.dialog_ok) {
            if (okListener != null) {
                okListener.onClick();
            }

            if (keepOpenOnOk) {

                return;
            }
        }

        dismiss();
    }

    /**
     * When a cancel listener is set, releasing the back key runs it and returns true, skipping the
     * base key handling, so closing the dialog is left to the listener. Without a listener the
     * default back behaviour applies.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && cancelListener != null) {
            cancelListener.onClick();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Replaces everything in the content area, including the text view or an input field, with v
     * centred at full width and wrapped height; v's own id is overwritten with CONTENT_ID.
     */
    public PwInfoDialog setContentView2(View v) {
        v.setId(CONTENT_ID);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.removeAllViews();
        contentLayout.addView(v, lp);

        return this;
    }

    public PwInfoDialog setTitleTextRes(int txtId) {
        titleView.setText(txtId);
        return this;
    }

    public PwInfoDialog setTitleText(String titleStr) {
        titleView.setText(titleStr);
        return this;
    }

    public PwInfoDialog setInputWithHintRes(boolean bShow, int hintId) {
        Resources r = getContext().getResources();
        String hintStr = r.getString(hintId);
        return setInput(bShow, hintStr);
    }

    /**
     * Both setTitle overrides keep the window title and the custom titleView in step.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setTitleText(title.toString());
    }

    /**
     * maxLen -1 means no length filter and a null allowDigits means no digits filter, so only the
     * hint and a watcher with no pattern are set.
     */
    public PwInfoDialog setInput(boolean bShow, String hintStr) {
        return setInputFull(bShow, hintStr, -1, false, null, null);
    }

    /**
     * 设置带长度限制的输入框
     */
    public PwInfoDialog setInputWithLimit(boolean bShow, String hintStr, int maxLen, String allowDigits,
                                          String pattern) {
        return setInputFull(bShow, hintStr, maxLen, true, allowDigits, pattern);
    }

    /**
     * Does nothing when bShow is false. Otherwise it creates the EditText once, or reuses one made
     * by setPasswordMode, makes it single-line without its default background, applies the filters
     * and puts it in place of the content area's children. Each call adds one more TextWatcher,
     * and earlier watchers stay attached.
     */
    public PwInfoDialog setInputFull(boolean bShow, String hintStr, int maxLen, boolean bLenLimiFilter,
                                     String allowDigits, final String pattern) {
        if (bShow) {
            if (inputField == null) {
                inputField = new EditText(getContext());
                inputField.setId(CONTENT_ID);
            }

            inputField.setHint(hintStr);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            inputField.setBackgroundDrawable(null);
            inputField.setSingleLine();
            // The filters are counted first so the array has no null slots: maxLen 20 with a
            // non-empty allowDigits gives two (a length filter, then a DigitsFilter); maxLen 0
            // with an empty allowDigits gives none.
            int digitsCount = 0;
            if (maxLen > 0) {
                digitsCount++;
            }
            if (!TextUtils.isEmpty(allowDigits)) {
                digitsCount++;
            }

            InputFilter[] filters = new InputFilter[digitsCount];

            int curCount = 0;
            if (maxLen > 0) {
                InputFilter filter = null;
                // setInputWithLimit passes true and gets LengthLimitFilter; direct setInputFull
                // callers that pass false get the platform LengthFilter.
                if (bLenLimiFilter) {
                    filter = new LengthLimitFilter(maxLen);
                } else {
                    filter = new InputFilter.LengthFilter(maxLen);
                }
                filters[curCount++] = filter;
            }

            if (!TextUtils.isEmpty(allowDigits)) {
                filters[curCount++] = new DigitsFilter(allowDigits);
            }

            // With no filters the call is skipped, so filters set by an earlier call stay on the
            // field.
            if (digitsCount > 0) {
                inputField.setFilters(filters);
            }

            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Rewriting the text inside onTextChanged fires this watcher again; the
                    // equality check ends that loop once filtering changes nothing.
                    if (!TextUtils.isEmpty(pattern)) {
                        String orignal = inputField.getText().toString();
                        String filtered = StringUtils.filterWithPattern(orignal, pattern);
                        if (!orignal.equals(filtered)) {
                            // offset is the number of characters the pattern removed.
                            int offset = orignal.length() - filtered.length();
                            inputField.setText(filtered);
                            // For example, typing 3 chars at position 2 with 1 char
                            // removed puts the cursor at 2 + 3 - 1 = 4.
                            inputField.setSelection(start + count - offset);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            View v = new FrameLayout(getContext());
            RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(-1, 1);
            lineLp.addRule(RelativeLayout.BELOW, inputField.getId());
            v.setBackgroundColor(Color.argb(255, 102, 102, 102));

            // The field replaces whatever the content area held, including the text view.
            contentLayout.removeAllViews();
            contentLayout.addView(inputField, lp);
        }

        return this;
    }

    /**
     * After setting the text, the cursor moves to its end; with no input field this does nothing.
     */
    public PwInfoDialog setInputText(String inputText) {
        if (inputField != null) {
            inputField.setText(inputText);
            Editable editable = inputField.getText();
            Selection.setSelection(editable, editable.length());
        }

        return this;
    }

    /**
     * Creates the field if needed but does not add it to the layout; a later setInput call shows
     * this same EditText with the mode already applied.
     */
    public void setPasswordMode(boolean bPassword) {
        if (inputField == null) {
            inputField = new EditText(getContext());
            inputField.setId(CONTENT_ID);
        }

        if (bPassword) {
            // PasswordTransformationMethod masks the typed characters; the other branch shows them
            // as plain text.
            inputField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            inputField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            inputField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    public PwInfoDialog setKeepOpenOnOk(boolean keep) {
        keepOpenOnOk = keep;
        return this;
    }

    public PwInfoDialog setOkTextRes(int txtId, DialogOkListener l) {
        okButton.setText(txtId);
        okListener = l;
        return this;
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        setTitleTextRes(titleId);

    }
}
