package com.pelrelio.activity.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import android.widget.ArrayAdapter;

import com.pelrelio.R;

import java.util.List;

/**
 * Drop-down of the saved account names under the login account field; each row can be deleted.
 */
public class AccountSpinnerAdapter extends ArrayAdapter<String> {

    public interface ItemDeleteListener {
        void onItemDelete(View v, int position);
    }

    public ItemDeleteListener deleteListener;

    public AccountSpinnerAdapter(Context context, List<String> names, ItemDeleteListener deleteListener) {
        super(context, R.layout.spinner_item, R.id.tv_account, names);
        this.deleteListener = deleteListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses spinner_item and puts the name into tv_account.
        View view = super.getView(position, convertView, parent);
        // The click listener is set again on every bind so that a recycled row reports its current
        // position. deleteListener is called without a null check.
        view.findViewById(R.id.btn_account_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onItemDelete(v, position);
            }
        });
        return view;
    }
}
