/*
 * Lists the partner settings from the Config response's "abTestSettings" section, sorted by key,
 * and marks keys that have a local override with a blue key background. A final "+ Add New..." row
 * lets the user add a setting. onCreateView installs an empty adapter and starts the query. When
 * the query completes, onSettings builds the rows and updateListView swaps in a new adapter.
 * Tapping a row opens an edit dialog, or the add dialog for the last row. Saving writes an
 * override through ABTestSettingsController, fetches the settings again and toggles the activity's
 * settings-modified border.
 */
package tunein.ui.actvities.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tunein.base.views.ThemedAlertDialog;
import tunein.library.R;
import tunein.library.opml.OptionsQuery;
import tunein.utils.ABTestSettingsController;

public class ABTestPartnerSettingsFragment extends Fragment
{
    /**
     * Replaced as a whole on each completed fetch; getItem reads it so click positions match the
     * adapter currently shown.
     */
    private ArrayList<SettingItem> mItems;
    private ListView mListView;

    /**
     * onSettings runs only when the query calls back, so the list stays empty until then; each
     * save calls this again to refresh the rows.
     */
    private void fetchSettings()
    {
        // Retrieve the abTestSettings section from the Config request
        String key = "abTestSettings";
        OptionsQuery query = new OptionsQuery(key, new OptionsQuery.OnCompleteListener()
        {
            @Override
            public void onComplete(Map<String, String> mapSettings)
            {
                onSettings(mapSettings);
            }
        });

        query.fetch();
    }
    /**
     * The fragment's own lookup over mItems, used by the click listener; returns null only before
     * any list exists.
     */
    private SettingItem getItem(int position)
    {
        if (mItems == null) return null;
        return mItems.get(position);
    }
    /**
     * For example, {"b":"2","a":"1"} with an override on "b" gives rows a, b (marked), then "+ Add
     * New...". A null overrides map marks nothing.
     */
    private void onSettings(Map<String, String> mapSettings)
    {
        // Get all overridden settings
        Map<String, String> overrides = ABTestSettingsController.getAllPartnerSettingsOverride();

        // Create list items for each option
        ArrayList<SettingItem> listSettings = new ArrayList<SettingItem>();
        List<String> sortedKeys = new ArrayList<String>(mapSettings.keySet());
        Collections.sort(sortedKeys);
        for (final String key : sortedKeys)
        {
            final boolean overridden = (overrides == null) ? false : overrides.containsKey(key);
            final SettingItem item = new SettingItem(key, mapSettings.get(key), overridden);
            listSettings.add(item);
        }

        // Add special "Add New" entry to prompt for adding arbitrary partner settings
        SettingItem itemNew = new SettingItem("+ Add New...", "", false);
        listSettings.add(itemNew);

        // Update list view
        updateListView(listSettings);
    }
    /**
     * Skipped when the fragment has no activity, since the border is drawn on the activity.
     */
    private void onSettingsChanged()
    {
        Activity activity = getActivity();
        if (activity != null)
            ABTestSettingsController.toggleSettingsModifiedBorder(activity);
    }

    /**
     * Collects a new key and value; an empty key saves nothing, but the dialog still closes. An
     * empty value is saved as given.
     */
    private void showAddDialog()
    {
        // Get reference to views
        final ViewGroup dialogViewLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view_with_textview_two_edittext, null);
        final TextView tv = (TextView) dialogViewLayout.findViewById(R.id.textview);
        final EditText etKey = (EditText) dialogViewLayout.findViewById(R.id.edittextKey);
        final EditText etValue = (EditText) dialogViewLayout.findViewById(R.id.edittextValue);

        // Create a dialog
        final ThemedAlertDialog d = new ThemedAlertDialog(getActivity());
        d.setView(dialogViewLayout);
        d.setTitle("Add Partner Setting");
        tv.setText("Add an arbitrary key-value pair:");

        // OK
        d.setPositiveButton(
                "Save",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        String key = etKey.getText().toString();
                        String value = etValue.getText().toString();
                        if (!TextUtils.isEmpty(key))
                        {
                            // Save the new setting
                            ABTestSettingsController.setPartnerSettingOverride(key, value);

                            // Update UI
                            fetchSettings();

                            // Notify of settings change
                            onSettingsChanged();
                        }
                        dialog.dismiss();
                    }
                }
        );

        // Cancel
        d.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }
        );

        d.show();
    }
    /**
     * Prefilled with the row's current value; whatever is entered, including an empty string, is
     * passed unchanged to setPartnerSettingOverride for that key.
     */
    private void showEditDialog(final SettingItem item)
    {
        // Get reference to views
        final ViewGroup dialogViewLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view_with_textview_edittext, null);
        final TextView tv = (TextView) dialogViewLayout.findViewById(R.id.textview);
        final EditText et = (EditText) dialogViewLayout.findViewById(R.id.edittext);

        // Create a dialog
        final ThemedAlertDialog d = new ThemedAlertDialog(getActivity());
        d.setView(dialogViewLayout);
        d.setTitle("Edit Partner Setting");
        CharSequence m = Html.fromHtml("Config key: <b>"
                + item.key
                + "</b><br><br>Enter a new value, or enter an empty string to restore the original from Config response."
        );
        tv.setText(m);
        et.setText(item.value);

        // OK
        d.setPositiveButton(
                "Save",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        final String value = et.getText().toString();

                        // Save the new setting
                        ABTestSettingsController.setPartnerSettingOverride(item.key, value);

                        // Update UI
                        fetchSettings();

                        // Notify of settings change
                        onSettingsChanged();

                        dialog.dismiss();
                    }
                }
        );

        // Cancel
        d.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }
        );

        d.show();
    }

    private void updateListView(ArrayList<SettingItem> items)
    {
        // Null once the fragment is detached; then there is no list to update.
        Activity activity = getActivity();
        if (activity == null) return;

        // Assigned before the adapter is built so getItem and the adapter index the same list.
        mItems = items;

        SettingsAdapter adapter = new SettingsAdapter(activity, mItems);
        mListView.setAdapter(adapter);
    }

    /**
     * Tells the sentinel row from real settings by comparing its key text; any other row opens the
     * edit dialog.
     */
    class SettingsOnItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            SettingItem item = getItem(position);

            if (item.key.equals("+ Add New..."))
            {
                showAddDialog();
            }
            else
            {
                showEditDialog(item);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_ab_test_partner_settings, container, false);

        mListView = (ListView) v.findViewById(R.id.listview);

        // An empty adapter is installed first so the list is ready before the query returns.
        mItems = new ArrayList<SettingItem>();
        SettingsAdapter adapter = new SettingsAdapter(getActivity(), mItems);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new SettingsOnItemClickListener());

        fetchSettings();

        return v;
    }

    /**
     * Static, so it depends only on the list handed to ArrayAdapter.
     */
    static class SettingsAdapter extends ArrayAdapter<SettingItem>
    {
        public SettingsAdapter(Context context, List<SettingItem> items)
        {
            super(context, R.layout.listview_item_ab_test_partner_settings, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled, which is why both branches below set the background color.
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.listview_item_ab_test_partner_settings, parent, false);
            }

            final TextView tvKey = (TextView) convertView.findViewById(R.id.tv_key);
            final TextView tvValue = (TextView) convertView.findViewById(R.id.tv_value);

            final SettingItem item = getItem(position);

            if (item != null)
            {
                tvKey.setText(item.key);
                tvValue.setText(item.value);
            }
            // Non-overridden rows are reset to transparent because a recycled row may still carry
            // the blue from an overridden key.
            if (item.overridden)
            {
                tvKey.setBackgroundColor(Color.BLUE);
            }
            else{
                tvKey.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }
    }

    /**
     * One list row: a Config key, its value as returned by the query, and whether a local override
     * exists for that key.
     */
    static class SettingItem
    {
        public String key;
        public String value;
        public boolean overridden;

        public SettingItem(String key, String value, boolean overridden)
        {
            this.key = key;
            this.value = value;
            this.overridden = overridden;
        }
    }
}
