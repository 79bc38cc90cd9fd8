/*
 * Shows the activity_test layout and makes its begin_ptz button open RegResetPswActivity with an
 * integer "tag" extra of 2, followed by the enter transition from BaseActivity.
 */
package com.pelrelio.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.login.RegResetPswActivity;
import com.pelrelio.base.BaseActivity;

@ContentView(R.layout.activity_test)
@Deprecated
public class TestActivity extends BaseActivity {

    Handler handler = new Handler();
    int counter = 0;

    @ViewInject(R.id.begin_ptz)
    private Button beginPtzButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With @ContentView on the class, this call sets the layout and fills beginPtzButton, so
        // it has to come before the listener is attached or the next line would dereference null.
        ViewUtils.inject(this);

        beginPtzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivityContext(), RegResetPswActivity.class);
                i.putExtra("tag", 2);
                startActivity(i);
                applyEnterTransition();
            }
        });


    }
}
