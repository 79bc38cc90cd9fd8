package com.pelrelio.activity.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.SharedUserAdapter;

/**
 * Shares the camera ("cameraid" extra) with another account and lists the accounts it is shared
 * with; tapping one of them ends that share.
 */
public class ShareDeviceActivity extends BaseActivity {

    public int cameraId;
    public final List<XmSharedUserInfo> users = new ArrayList<>();
    public SharedUserAdapter adapter;
    public EditText accountEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        // Without a logged-in account nothing can be shared; the return stops the rest of the
        // setup.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        // 0 when the extra is missing.
        cameraId = getIntent().getIntExtra("cameraid", 0);
        setBarTitleRes(R.string.add_shared_users);
        accountEdit = findViewById(R.id.vAccount);
        ListView listView = findViewById(R.id.vUserList);
        adapter = new SharedUserAdapter(users, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap ends the share at once, with no confirmation.
                deleteShare(users.get(position));
            }
        });
        findViewById(R.id.vShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so spaces alone count as empty and share does nothing.
                share(accountEdit.getText().toString().trim());
            }
        });
        loadUsers();
    }

    /**
     * Each success replaces users with the server's list; an error leaves the old list.
     */
    public final void loadUsers() {
        xmSystem.xmGetDeviceSharedUsers(cameraId, new OnXmListener<List<XmSharedUserInfo>>() {
            @Override
            public void onSuc(final List<XmSharedUserInfo> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced on the UI thread, where the adapter is notified.
                        users.clear();
                        users.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo err) {
                handleRequestError(err.errId, err.errCode);
            }
        });
    }

    public final void share(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        showLoading();
        xmSystem.xmShareDevice(cameraId, account, "", new OnXmListener<Integer>() {
            @Override
            public void onSuc(Integer result) {
                dismissLoading();
                // After a change, the whole list is fetched again rather than edited locally.
                loadUsers();
            }

            @Override
            public void onErr(XmErrInfo err) {
                dismissLoading();
                handleRequestError(err.errId, err.errCode);
            }
        });
    }

    public final void deleteShare(XmSharedUserInfo user) {
        showLoading();
        xmSystem.xmDeleteShareDevice(cameraId, user.getAuthorizeId(), new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                dismissLoading();
                // Reloads so the removed account leaves the list.
                loadUsers();
            }

            @Override
            public void onErr(XmErrInfo err) {
                dismissLoading();
                handleRequestError(err.errId, err.errCode);
            }
        });
    }
}
