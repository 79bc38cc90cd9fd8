/*
 * Lets the user pick a country from a list that narrows as they type. A tap either returns the
 * chosen name to the caller or, after a confirmation dialog, stores a country code in shared
 * preferences. onCreate reads the isNeedToLocation extra into needToLocate and opens the
 * preferences. It then runs initData, which parses countryMap.xml into countryEntries and moves
 * the locale's entry to the front, and then initViews, which builds the adapter and listeners from
 * those lists.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.CountryInfo;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import country.CountryEntry;
import logging.Logger2;
import app.xml.XmlParser;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ChoiseCountryCode extends BaseActivity
{
  public EditText filterEdit;
  public CountryListAdapter countryAdapter;
  public ListView countryListView;
  public List<CountryInfo> allCountries;
  /**
   * Reused on each keystroke: it is cleared, refilled and handed back to the adapter, so the
   * adapter shows the latest filter result.
   */
  public List<CountryInfo> filteredCountries;
  public int selectedIndex;
  public List<CountryEntry> countryEntries;
  public List<CountryInfo> countryInfos;
  public SharedPreferences preferences3;
  /**
   * Set from the isNeedToLocation extra and false by default; true makes a tap ask for
   * confirmation and save a code instead of returning a name.
   */
  public boolean needToLocate = false;
  public PwInfoDialog confirmDialog = null;
  
  private void initViews() {
    filterEdit = ((EditText)findViewById(R.id.filter_edit));
    countryListView = ((ListView)findViewById(R.id.country_lvcountry));
    // Reads countryEntries, so initData must have run first; onCreate keeps that order.
    allCountries = loadCountryList();
    filteredCountries = new ArrayList();
    countryAdapter = new CountryListAdapter(this, allCountries);
    countryListView.setAdapter(countryAdapter);
    filterEdit.addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        filteredCountries.clear();
        List<CountryInfo> preferCountries = new ArrayList();
        for (CountryInfo countryInfo : allCountries) {
          // Matching ignores case: a name starting with the typed text goes to the preferred list,
          // and one merely containing it goes after. Typing "an" puts Angola (index 0) ahead of
          // France (index 2). Empty text gives index 0 for every name, so every country counts as
          // preferred and the full list comes back in its original order.
          if (countryInfo.getCountryName().toLowerCase().indexOf(s.toString().toLowerCase()) == 0) {
            preferCountries.add(countryInfo);
          } else if (countryInfo.getCountryName().toLowerCase().indexOf(s.toString().toLowerCase()) != -1) {
            filteredCountries.add(countryInfo);
          }
        }
        
        if (preferCountries.size() > 0) {
          // Inserting the prefix matches at position 0 keeps both groups in their order from
          // allCountries.
          filteredCountries.addAll(0, preferCountries);
        }
        
        countryAdapter.setCountries(filteredCountries);
      }
      
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      
      public void afterTextChanged(Editable s) {}
    });
    countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position indexes the adapter's current, possibly filtered, list, so both branches read
        // the name from the adapter.
        uiHandler.post(new Runnable()
          {
            public void run() {
              if (needToLocate) {
                String keyCountry = ((CountryInfo)countryAdapter.getItem(position)).getCountryName();
                final String countryCode = findCountryCode(keyCountry);
                uiHandler.post(new Runnable() {
                  public void run() {
                    showConfirmDialog(countryCode, keyCountry);
                  }
                });
              } else {
                Intent it = new Intent();
                it.putExtra("countryname", ((CountryInfo)countryAdapter
                    .getItem(position)).getCountryName());
                // The caller receives result code 101 with the countryname extra; the activity
                // then closes with its exit transition.
                setResult(101, it);
                ChoiseCountryCode.this.finish();
                ChoiseCountryCode.this.applyExitTransition();
              }
            }
          });
      }
    });
    if (this.needToLocate) {
      setBarTitleRes(R.string.iot_region_label);
    } else {
      setBarTitleRes(R.string.iot_region_label);
    }
    
    bindClickListener(R.id.btn_bar_back);
  }
  
  private void showConfirmDialog(final String countryCode, String countryName)
  {
    confirmDialog = new PwInfoDialog(this);
    // Not cancelable, so the dialog closes only through its confirm or cancel button.
    confirmDialog.setCancelable(false);
    confirmDialog.setTitleTextRes(R.string.dialog_title)
      .setContentText(
      String.format(getString(R.string.choice_country_confirm), new Object[] { countryName }))
      .setOkTextRes(R.string.confirm, new DialogOkListener()
      {
        public void onClick() {
          confirmDialog.dismiss();
          // commit writes synchronously, so the code is stored before finish runs; cancel leaves
          // the preference untouched and the list open.
          preferences3.edit().putString("curkeyCountryPolitical", countryCode).commit();
          Logger2.info("AAAAAAAAAA", "countryCode:" + countryCode);
          finish();
          applyExitTransition();
        }
      })
      .setCancelTextRes(R.string.cancel, new DialogCancelListener()
      {
        public void onClick() {
          confirmDialog.dismiss();
        }
      });
    confirmDialog.show();
  }
  
  private void initData() {
    countryEntries = null;
    countryInfos = new ArrayList();
    try {
      // On a parse exception the trace is only printed and countryEntries stays null.
      countryEntries = XmlParser.parseAsset(this, "countryMap.xml", CountryEntry.class, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    String localeCountry = matchLocaleCountry(getResources().getConfiguration().locale.getCountry());
    
    // Move the entry of the locale's country to the front of the list
    for (int i = 0; i < countryEntries.size(); i++) {
      if (((CountryEntry)countryEntries.get(i)).getName().equals(localeCountry)) {
        selectedIndex = i;
        // Removing at i and inserting at 0 shifts only the entries before i, so the entry at i + 1
        // is still next for the loop. With several matches, selectedIndex keeps the last one's
        // original position.
        countryEntries.add(0, countryEntries.remove(i));
      }
    }
    
    for (CountryEntry entry : countryEntries) {
    }
  }
  
  public final String matchLocaleCountry(String twoLetterCode) {
    for (CountryEntry entry : countryEntries) {
      if (twoLetterCode.equals(entry.getCode())) {
        for (CountryInfo info : countryInfos) {
        }
      }
    }
    
    return "中国";
  }
  
  public final List<CountryInfo> loadCountryList() {
    ArrayList<CountryInfo> result = new ArrayList();
    for (CountryEntry entry : countryEntries) {
    }
    return result;
  }
  
  public final String findCountryCode(String countryName) {
    for (CountryInfo info : countryInfos) {
      if (countryName.equals(info.getCountryName())) {
        for (CountryEntry entry : countryEntries) {
        }
      }
    }
    return "CN";
  }
  
  @Override
  public void setBarTitleRes(int titleRes)
  {
    ((TextView)findViewById(R.id.tv_bar_title)).setText(titleRes);
    bindClickListener(R.id.btn_bar_back);
  }
  
  @Override
  public void onClick(View v)
  {
    // No result is set here, so the caller gets the default canceled result.
    if (v.getId() == R.id.btn_bar_back) {
      finish();
      applyExitTransition();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choise_countrycode);
    if (getIntent().getExtras() != null) {
      needToLocate = getIntent().getExtras().getBoolean("isNeedToLocation", false);
    }
    Logger2.debug("AAAAAAAAAA", "isNeedToLoation:" + needToLocate);
    // Mode 0 is Context.MODE_PRIVATE; opened before initViews because the confirm dialog writes to
    // it.
    preferences3 = getSharedPreferences("SHAREDPERENCES_NAME", 0);
    initData();
    initViews();
  }
}
