// Stands in for com.un.componentax.dialog.CustomDialogFragment (an unpublished helper library):
// a DialogFragment that inflates the given layout and then calls initData, initView and initListener.
package com.un.componentax.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class CustomDialogFragment extends DialogFragment {
    private final int layoutId;

    public CustomDialogFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(getArguments(), savedInstanceState);
        initView(view, savedInstanceState);
        initListener(view);
    }

    public void initData(@Nullable Bundle arguments, @Nullable Bundle savedInstanceState) {
    }

    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    public void initListener(View view) {
    }
}
