/*
 * Dialog that shows a talk-volume view and redraws it as volume changes arrive. The content-view
 * constructor applies the Dialogstyle theme, sets the view and adjusts window flags. It also
 * allows cancelling by a touch outside and creates VolumeHandler. onVolumeChange stores the level
 * on the XmPwTalkView and sends message 111, which the handler answers by invalidating that view.
 */
package com.pelrelio.activity.play;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import app.handler.WeakHandler;

import com.pelrelio.R;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.core.view.widget.talkview.XmPwTalkView;

public class XmTalkVolumeDialog extends Dialog implements OnXmTalkVolumListener {
    private XmPwTalkView talkView;
    private View contentView;
    private VolumeHandler handler;
    public XmTalkVolumeDialog(@NonNull Context context, View contentView) {
        this(context, R.style.Dialogstyle);
        this.contentView = contentView;
        this.setContentView(contentView);

        this.getWindow().clearFlags(2);
        this.getWindow().setFlags(8, 8);

        this.setCanceledOnTouchOutside(true);
        talkView = (XmPwTalkView) this.contentView.findViewById(R.id.talk_volume);
        handler = new VolumeHandler(this);
    }

    /**
     * Used alone, this constructor leaves talkView and handler null, so onVolumeChange needs the
     * two-argument constructor.
     */
    public XmTalkVolumeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onVolumeChange(int volume) {
        talkView.setmVolumeDB(volume);
        handler.sendEmptyMessage(111);
    }

    class VolumeHandler extends WeakHandler<XmTalkVolumeDialog> {

        public VolumeHandler(XmTalkVolumeDialog outerClass) {
            super(outerClass);
        }

        @Override
        public void onHandled(XmTalkVolumeDialog dialog, Message msg) {
            super.onHandled(dialog, msg);
            switch (msg.what) {
                case 111:
                    dialog.talkView.invalidate();
                    break;
            }
        }
    }
}
