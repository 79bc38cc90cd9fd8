/*
 * Shows the act_google_mask layout, keeps its skip views in SkipViewHolder and sets window flags
 * so the window takes neither focus nor touches.
 */
package com.pelrelio.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class GoogleMaskActivity extends BaseActivity
{
  public SkipViewHolder skipViews;
  
  public static class SkipViewHolder
  {
    public static final int layoutRes = R.layout.act_google_mask;
    public LinearLayout skipView;
    public TextView skipCountView;
    
    public SkipViewHolder(View parentView) {
      skipView = ((LinearLayout)parentView.findViewById(R.id.vSkipView));
      skipCountView = ((TextView)parentView.findViewById(R.id.vSkipCount));
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(SkipViewHolder.layoutRes);
    skipViews = new SkipViewHolder(getWindow().getDecorView());
    // 56 is FLAG_NOT_FOCUSABLE, FLAG_NOT_TOUCHABLE and FLAG_NOT_TOUCH_MODAL together (8 + 16 +
    // 32), so touches pass through to what lies behind.
    getWindow().addFlags(56);
  }
}
