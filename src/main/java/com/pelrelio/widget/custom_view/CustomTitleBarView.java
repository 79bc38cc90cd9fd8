/*
 * A title bar with a left button, a right button and an auto-fitting title, inflated from a layout
 * into this RelativeLayout. The constructor inflates the children first and only then applies the
 * styled XML attributes, because applyAttributes writes to the child fields and they are null
 * before inflation. The attributes set the background, each button's visibility, text and icon,
 * and either a title icon or title text with a colour. The host sets the click listeners for the
 * two buttons through the setter methods.
 */
package com.pelrelio.widget.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.myview.AutoFitTextView;

public class CustomTitleBarView extends RelativeLayout {

    public Button leftButton;
    public Button rightButton;
    public AutoFitTextView titleView;

    public CustomTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
        applyAttributes(context, attrs);


    }

    public final void applyAttributes(Context context, AttributeSet attrs) {

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBarView);
        if(ta == null)
            return;

        // Without the attribute, the background falls back to R.color.color_primary.
        int backgroundColorRes = ta.getResourceId(R.styleable.CustomTitleBarView_title_background_color, R.color.color_primary);
        setBackgroundResource(backgroundColorRes);

        // The left button is shown by default. Hiding it uses INVISIBLE, so the button still takes
        // up its space in the layout.
        boolean visiable = ta.getBoolean(R.styleable.CustomTitleBarView_left_button_visiable, true);
        if(visiable){
            leftButton.setVisibility(View.VISIBLE);
        }else{
            leftButton.setVisibility(View.INVISIBLE);
        }



        String leftButtonText = ta.getString(R.styleable.CustomTitleBarView_left_button_text);
        if(!TextUtils.isEmpty(leftButtonText))
            leftButton.setText(leftButtonText);

        // -1 means no drawable was given. The icon goes in the left slot, before the button text.
        int leftButtonDrawable = ta.getResourceId(R.styleable.CustomTitleBarView_left_button_drawable, -1);
        if(leftButtonDrawable != -1)
            leftButton.setCompoundDrawablesWithIntrinsicBounds(leftButtonDrawable,0,0,0);

        int titleDrawable = ta.getResourceId(R.styleable.CustomTitleBarView_title_text_drawable, -1);
        // A title drawable takes priority over title text. When it is set, title_text and
        // title_text_color are not read, so the title keeps the text and colour from the inflated
        // layout. The icon is placed in the start slot, so it follows the layout direction.
        if(titleDrawable != -1)
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(titleDrawable,0,0,0);
        else {
            String titleText = ta.getString(R.styleable.CustomTitleBarView_title_text);
            if (!TextUtils.isEmpty(titleText))
                titleView.setText(titleText);

            // Without the attribute, the title text is white.
            int titleTextColor = ta.getColor(R.styleable.CustomTitleBarView_title_text_color, Color.WHITE);
            titleView.setTextColor(titleTextColor);
        }


        // Unlike the left button, the right button is hidden unless right_button_visiable is true.
        visiable = ta.getBoolean(R.styleable.CustomTitleBarView_right_button_visiable, false);
        if(visiable){
            rightButton.setVisibility(View.VISIBLE);
        }else{
            rightButton.setVisibility(View.INVISIBLE);
        }


        String rightButtonText = ta.getString(R.styleable.CustomTitleBarView_right_button_text);
        if(!TextUtils.isEmpty(rightButtonText)) {
            rightButton.setText(rightButtonText);
            // The right text colour is applied only together with right text, so a colour given on
            // its own is ignored.
            int rightButtonTextColor = ta.getColor(R.styleable.CustomTitleBarView_right_button_text_color, Color.WHITE);
            rightButton.setTextColor(rightButtonTextColor);
        }

        int rightButtonDrawable = ta.getResourceId(R.styleable.CustomTitleBarView_right_button_drawable, -1);
        if(rightButtonDrawable != -1)
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0,0,rightButtonDrawable,0);

        ta.recycle();
    }

    public final void initViews(Context context) {
        // attachToRoot true adds the layout's views directly under this view, which is why
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.custom_title_bar_view, this, true);
        leftButton = (Button) findViewById(R.id.btn_back);
        rightButton = (Button) findViewById(R.id.btn_right);
        titleView = (AutoFitTextView) findViewById(R.id.tv_title);
    }



    /**
     * The buttons exist once construction is done, so a listener can be set at any point after
     * that.
     */
    public void setLeftBtnClickListener(OnClickListener listener){
        leftButton.setOnClickListener(listener);
    }


    public void setRightBtnClickListener(OnClickListener listener){
        rightButton.setOnClickListener(listener);
    }




}
