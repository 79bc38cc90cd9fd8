package com.pelrelio.widget.checkBox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import option.OptionWrapper;

/**
 * A group of options of which one is checked, drawn from an OptionWrapper; a tap on an option
 * checks it and is reported to the OnChangeListener with its position.
 */
public class CheckGroup extends ListView {

    public interface OnChangeListener {
        void onChange(AdapterView<?> parent, View view, int position);
    }

    public CheckGroup(Context context) {
        super(context);
    }

    public CheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOptionWrapper(OptionWrapper wrapper) {
        // The wrapper decides between single and multiple choice.
        setChoiceMode(wrapper.singleChoice ? CHOICE_MODE_SINGLE : CHOICE_MODE_MULTIPLE);
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, wrapper.getOptions()));
        // This must follow setAdapter, because setAdapter clears the checked items.
        setItemChecked(wrapper.getCheckedIndex(), true);
    }

    public void setOnChangeListener(final OnChangeListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the tapped option's index in the wrapper's options. Checking the
                // row is left to the ListView's choice mode.
                listener.onChange(parent, view, position);
            }
        });
    }
}
