/*
 * Country picker screen: it builds a full country list from three parallel lists read through
 * CountryCodeProvider, filters that list live as the user types, and acts on a tapped row.
 * onCreate reads the mode flag from the launch extras, then fills the lists in initData before
 * bindViews builds the adapter over displayCountries. In plain mode a tap returns the row's code
 * as the "countryCode" extra with result code 101. In select mode a tap opens a confirmation
 * dialog that stores the code in shared preferences instead of returning a result.
 */
package com.pelrelio.activity.independent;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.camera.params.LocationParams;
import app.settings.SharedPrefs;
import com.pelrelio.R;
import com.pelrelio.activity.login.CountryListAdapter;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.CountryInfo;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;

import java.util.ArrayList;
import java.util.List;

import app.country2.CountryCodeProvider;

/**
 * 选择国家
 */
public class ActivityCountryChoice extends BaseActivity {

    public ListView countryListView;
    public CountryListAdapter countryAdapter;
    /**
     * True when the launch extras, read as LocationParams, have isNeedLocation set. It switches a
     * row tap from returning a result to showing the confirmation dialog.
     */
    public boolean isSelectMode = false;
    /**
     * Complete list built once by initData; the filter reads from it and never changes it.
     */
    public List<CountryInfo> allCountries = new ArrayList<>();
    /**
     * Rows currently shown. It is rebuilt from allCountries on every text change, so its indexes
     * follow the filtered order, not the order of allCountries.
     */
    public List<CountryInfo> displayCountries = new ArrayList<CountryInfo>();
    public EditText filterEdit;


    private void initData() {
        List<String> countryList = CountryCodeProvider.loadLocaleCountries(hostActivity);
        List<String> countryCode = CountryCodeProvider.loadCountryCodes(hostActivity);
        List<String> countryLabel = CountryCodeProvider.loadLocalCountries(hostActivity);
        // If any of the three lists is missing, both lists stay empty and the screen shows no
        // countries.
        if (countryList == null || countryCode == null || countryLabel == null) {
            return;
        }
        // The three lists are joined by index, so an empty list or any length mismatch also stops
        // the load rather than pairing entries wrongly. For example, 200 names with 199 codes
        // gives an empty screen.
        if (countryList.isEmpty() || countryCode.isEmpty() || countryLabel.isEmpty() || countryList.size() != countryCode.size() || countryList.size() != countryLabel.size()) {
            return;
        }
        // Entry i of each list forms one CountryInfo, kept in the order the provider returned.
        for (int i = 0; i < countryList.size(); i++) {
            CountryInfo remoteDeviceConfig = new CountryInfo(countryList.get(i), countryCode.get(i), countryLabel.get(i));
            allCountries.add(remoteDeviceConfig);
        }
        displayCountries.addAll(allCountries);
    }

    private void bindViews() {
        filterEdit = findViewById(R.id.filter_edit);
        countryListView = findViewById(R.id.country_lvcountry);
        countryAdapter = new CountryListAdapter(this, displayCountries);
        countryListView.setAdapter(countryAdapter);

        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                // Rebuilds the shown list from scratch on each keystroke. Rows whose name or local
                // label starts with the lowercased query go into headStr, and rows that only
                // contain it further in go straight into displayCountries. headStr is then put in
                // front, and both groups keep allCountries order, so query "ch" places "China"
                // before "Czech". An empty query matches at index 0 for every row, so the full
                // list comes back in its original order.
                displayCountries.clear();
                String str = s.toString().toLowerCase();
                List<CountryInfo> headStr = new ArrayList<CountryInfo>();
                for (CountryInfo info : allCountries) {
                    String name = info.getCountryName().toLowerCase();
                    String label = info.getLocalName().toLowerCase();
                    if (name.indexOf(str) == 0 || label.indexOf(str) == 0) {
                        headStr.add(info);
                    } else if (name.contains(str) || label.contains(str)) {
                        displayCountries.add(info);
                    }
                }
                if (headStr.size() > 0) {
                    displayCountries.addAll(0, headStr);
                }
                countryAdapter.notifyDataSetChanged();
            }
        });
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // In select mode the row is read from displayCountries and the choice goes
                        // through the confirmation dialog; no result is set on this path.
                        if (isSelectMode) {
                            CountryInfo remoteDeviceConfig = displayCountries.get(position);
                            String name = remoteDeviceConfig.getCountryName();
                            String code = remoteDeviceConfig.getCode();
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showConfirmDialog(code, name);
                                }
                            });
                            return;
                        }
                        // Plain mode returns the tapped row's code under "countryCode" with result
                        // code 101. A caller that used BizActivityUtil receives it under the
                        // request code of REQUEST_COUNTRY_CHOICE.
                        Intent datas = new Intent();
                        datas.putExtra("countryCode", ((CountryInfo) countryAdapter.getItem(position)).getCode());
                        setResult(101, datas);
                        finish();
                        applyExitTransition();
                    }
                });
            }
        });
        setBarTitleRes(R.string.iot_region_label);
        bindClickListener(R.id.btn_bar_back);

    }

    public PwInfoDialog pwInfoDialog = null;

    /**
     * Builds a non-cancelable dialog whose text shows cnName. Confirm stores code under
     * "curkeyCountryPolitical" in SharedPrefs and closes the screen without setting a result.
     * Cancel only dismisses the dialog, leaving the list open for another pick; the dialog is kept
     * in pwInfoDialog so the cancel listener can reach it.
     */
    public final void showConfirmDialog(final String code, String cnName) {
        pwInfoDialog = new PwInfoDialog(this);
        pwInfoDialog.setCancelable(false);
        pwInfoDialog.setTitleTextRes(R.string.dialog_title)
                .setContentText(String.format(getString(R.string.choice_country_confirm), cnName)).setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                SharedPrefs.setString(hostActivity, "curkeyCountryPolitical", code);
                finish();
                applyExitTransition();
            }
        }).setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                pwInfoDialog.dismiss();
            }
        });
        pwInfoDialog.show();
    }

    /**
     * Sets the bar title and also wires the back button, so every title change keeps back working.
     */
    @Override
    public void setBarTitleRes(int titleRes) {
        ((TextView) findViewById(R.id.tv_bar_title)).setText(titleRes);
        bindClickListener(R.id.btn_bar_back);
    }

    /**
     * The back button closes the screen with the exit transition and sets no result.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bar_back) {
            finish();
            applyExitTransition();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choise_country);
        // Extras are optional; without them isSelectMode stays false and taps return a result.
        if(null != getIntent().getExtras()){
            Bundle bundle = getIntent().getExtras();
            LocationParams params = new LocationParams(bundle);
            isSelectMode = params.isNeedLocation;
        }
        // initData runs before bindViews so the adapter is built over an already filled list.
        initData();
        bindViews();
    }
}
