/*
 * A fragment that shows talk volume as a wave. onCreateView inflates the layout, onViewCreated
 * finds the wave view and colours it, and each volume value from the talk-volume listener is
 * passed to the wave view.
 */
package com.pelrelio.activity.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.ActivityStack;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;

import wave.WaveListener;

public class XmVolumDisplayFragment extends BaseFragment implements OnXmTalkVolumListener {
    /**
     * Stays null until onViewCreated, so onVolumeChange needs the view to be created first.
     */
    public WaveListener talkView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_volumdisplay,
                container, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        // The colour is resolved against the top activity from ActivityStack, not the fragment's
        // own context.
        talkView.setWaveColor(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity()
                , R.color.color_primary_play_icon));
    }

    private void initViews(View view) {
        talkView = (WaveListener) view.findViewById(R.id.play_talkview);
    }

    @Override
    public void onVolumeChange(int volum) {
        // Forwards the raw volume value to the wave view unchanged.
        talkView.onVolume(volum);
    }
}
