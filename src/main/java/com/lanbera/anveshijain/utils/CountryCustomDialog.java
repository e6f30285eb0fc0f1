/*
 * Full-screen dialog that filters the given country rows as the user types and hands the chosen
 * row back through ClickItemPosition. filter rebuilds two lists in step, shown with the matching
 * rows and the adapter with their labels, so a list position indexes both.
 */
package com.lanbera.anveshijain.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searchable list of countries with their dialing codes (rows of Utils.getCountryList: name,
 * code, ISO code). Picking one reports the row to the listener and closes the dialog.
 */
public class CountryCustomDialog extends Dialog {

    private final Activity activity;
    private final List<String[]> countries;
    private final ClickItemPosition listener;
    private final List<String[]> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public CountryCustomDialog(Activity activity, List<String[]> countries, ClickItemPosition listener) {
        super(activity);
        this.activity = activity;
        this.countries = countries;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_country_code);
        // Set after setContentView so that the dialog fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findViewById(R.id.lv_country_codes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts within the filtered list, not within countries, and the listener
                // receives that filtered index with 0 as its first argument.
                String[] country = shown.get(position);
                dismiss();
                listener.clickOnItem(0, position, country);
            }
        });
        ((EditText) findViewById(R.id.et_country_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // An empty query matches every row, so the list opens full.
        filter("");
    }

    private void filter(String query) {
        // Locale.ENGLISH keeps lowercasing independent of the device language; under a Turkish
        // locale, for example, "I" would not lowercase to "i".
        String lowerQuery = query.trim().toLowerCase(Locale.ENGLISH);
        shown.clear();
        List<String> labels = new ArrayList<>();
        for (String[] country : countries) {
            // A row matches when its name contains the query or its code starts with the query
            // stripped of plus signs. For example, "+4" matches codes beginning with 4, and "ind"
            // matches names containing ind. Each row needs at least two entries.
            if (lowerQuery.isEmpty() || country[0].toLowerCase(Locale.ENGLISH).contains(lowerQuery) || country[1].startsWith(lowerQuery.replace("+", ""))) {
                shown.add(country);
                labels.add(country[0] + " (+" + country[1] + ")");
            }
        }
        adapter.clear();
        adapter.addAll(labels);
    }
}
