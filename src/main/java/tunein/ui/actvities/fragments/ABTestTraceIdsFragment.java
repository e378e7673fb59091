/*
 * Lists A/B test IDs, first those in the override string and then the stored trace IDs, followed
 * by an add entry, and lets the user trace any of them against a server endpoint. Tapping an ID
 * opens a dialog that sends a debug-dump request for an options URL carrying that ID, and
 * ConfigNetworkObserver writes the response or error into the dialog's views. Tapping the last
 * entry opens a dialog that stores a new trace ID and rebuilds the list. mTestIds backs the
 * current adapter, so click positions index straight into it.
 */
package tunein.ui.actvities.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tunein.base.views.ThemedAlertDialog;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.library.opml.Opml;
import tunein.base.network.INetworkProvider;
import tunein.network.NetworkRequestExecutor;
import tunein.network.requestfactory.AppConfigRequestFactory;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.utils.ABTestSettingsController;

import utility.ListViewEx;

public class ABTestTraceIdsFragment extends Fragment {

    /**
     * Created in onCreateView and reused by updateListView, which swaps in a new adapter.
     */
    private ListView mListView;
    /**
     * Same list instance that backs the current adapter; replaced whenever the list is rebuilt.
     */
    private List<String> mTestIds;

    /**
     * Returns null only before the list exists; an index outside the list throws from List.get.
     */
    private String getTestId(int index) {
        return mTestIds == null ? null : mTestIds.get(index);
    }

    /**
     * Builds a fresh list on each call, so it reflects the controller's current override and trace
     * IDs.
     */
    private List<String> getTestIds() {
        List<String> testIds = new ArrayList<String>();
        String abTestIdsString = ABTestSettingsController.getAbTestIdsOverride();
        if (!TextUtils.isEmpty(abTestIdsString)) {
            // An override of "101,202" yields entries "101" and "202"; String.split drops trailing
            // empty pieces, so "101," also yields just "101".
            String[] abTestIds = abTestIdsString.split(",");
            for (String abTestId : abTestIds) {
                testIds.add(abTestId);
            }
        }
        // Trace IDs follow the override IDs, so the add entry is always last and a list with no
        // IDs holds only that entry.
        List<String> traceIds = ABTestSettingsController.getTraceIds();
        if (traceIds != null && traceIds.size() > 0) {
            testIds.addAll(ABTestSettingsController.getTraceIds());
        }
        // The last entry acts as the "add" action in the list
        testIds.add("+ Add ID...");
        return testIds;
    }

    /**
     * A new trace ID is added only on Save with non-empty text, and the list is then rebuilt to
     * show it.
     */
    private void showAddDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup myView = (ViewGroup) inflater.inflate(R.layout.dialog_view_with_textview_edittext, null);
        TextView textView = (TextView) myView.findViewById(R.id.textview);
        final EditText editText = (EditText) myView.findViewById(R.id.edittext);

        ThemedAlertDialog dialog = new ThemedAlertDialog(getActivity());
        dialog.setView(myView);
        dialog.setTitle("Add AB Test ID");
        textView.setText("Add an arbitrary test ID you want to trace:");

        dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String id = editText.getText().toString();
                if (!TextUtils.isEmpty(id)) {
                    ABTestSettingsController.addTraceId(id);
                    updateListView();
                }
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        dialog.show();
    }

    /**
     * The request starts as soon as the dialog is built, before it is shown; both buttons just
     * dismiss the dialog.
     */
    private void showTraceDialog(final String testId) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup myView = (ViewGroup) inflater.inflate(R.layout.dialog_trace_test_id, null);
        final TextView responseText = (TextView) myView.findViewById(R.id.textview_response);
        final TextView errorText = (TextView) myView.findViewById(R.id.textview_error);
        final ProgressBar progressBar = (ProgressBar) myView.findViewById(R.id.progress);

        final ThemedAlertDialog dialog = new ThemedAlertDialog(getActivity());
        dialog.setView(myView);
        dialog.setTitle("Trace Test ID: " + testId);

        // The trace ID is URL-encoded with Uri.encode and appended as an extra query parameter to
        // the options URL.
        String baseUrl = Opml.getOptionsUrl(false, TuneIn.get().getAdId(), TuneIn.readPreference("campaign_install_referrer_key"), "abTestIdTrace");
        String url = baseUrl + "&traceTestId=" + Uri.encode(testId);

        // The request URL is displayed at once and the progress bar shown, so the user sees what
        // was sent while waiting.
        responseText.setText(Html.fromHtml("<b>Request:</b> " + url));
        progressBar.setVisibility(View.VISIBLE);
        // The call is asynchronous; the observer hides the progress bar and fills in the response
        // or the error when the request finishes.
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(new AppConfigRequestFactory().buildDebugDumpRequest(url), new ConfigNetworkObserver(responseText, errorText, progressBar, url));

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds both the list and its adapter so the add entry stays last after new IDs are added.
     */
    private void updateListView() {
        // Null once the fragment is detached, e.g. when the add dialog outlives it.
        if (getActivity() == null) {
            return;
        }
        mTestIds = getTestIds();
        IdsAdapter adapter = new IdsAdapter(getActivity(), mTestIds);
        mListView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up the list from the current settings and attaches the click handler that chooses
        // between the add and trace dialogs.
        View view = inflater.inflate(R.layout.fragment_ab_test_trace_ids, container, false);
        mListView = (ListView) view.findViewById(R.id.listview);
        mTestIds = getTestIds();
        IdsAdapter adapter = new IdsAdapter(getActivity(), mTestIds);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new IdsOnItemClickListener());
        return view;
    }

    /**
     * Static and holding only the dialog's views and the URL, so it keeps no reference to the
     * fragment.
     */
    private static class ConfigNetworkObserver implements INetworkProvider.INetworkProviderObserver<String> {

        private final TextView mResponseText;
        private final TextView mErrorText;
        private final ProgressBar mProgressBar;
        private final String mUrl;

        ConfigNetworkObserver(TextView responseText, TextView errorText, ProgressBar progressBar, String url) {
            mResponseText = responseText;
            mErrorText = errorText;
            mProgressBar = progressBar;
            mUrl = url;
        }

        @Override
        public void onResponseSuccess(Response<String> response) {
            mProgressBar.setVisibility(View.GONE);
            // The response body is inserted into HTML and rendered with Html.fromHtml, so markup
            // in it is interpreted rather than shown as text.
            mResponseText.setText(Html.fromHtml("<b>Request:</b> " + mUrl + "<br><br><b>Response:</b> " + response.getResponseData()));
        }

        @Override
        public void onResponseError(ErrorInfo errorInfo) {
            mProgressBar.setVisibility(View.GONE);
            // String.valueOf prints "null" if no error info is given.
            mErrorText.setText(String.valueOf(errorInfo));
        }
    }

    /**
     * Renders each ID as plain text in a reused or newly inflated list_text_item view.
     */
    private static class IdsAdapter extends ArrayAdapter<String> {

        public IdsAdapter(Context context, List<String> testIds) {
            // Resource ID 0 is passed because getView inflates its own row layout instead of
            // relying on the one the base adapter would use.
            super(context, 0, testIds);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;

            // A recycled row is reused as a TextView; a new one is inflated only when none is
            // supplied.
            if (view == null) {
                view = (TextView) View.inflate(getContext(), R.layout.list_text_item, null);
            }

            String text = getItem(position);
            view.setText(text);

            return view;
        }
    }

    private class IdsOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The raw click position goes through ListViewEx.translatePosition before it indexes
            // mTestIds.
            int translatedPosition = ListViewEx.translatePosition(position, parent);
            String testId = getTestId(translatedPosition);
            // The add entry is found by comparing its text, so any ID stored with exactly that
            // text would also open the add dialog.
            if ("+ Add ID...".equals(testId)) {
                showAddDialog();
            } else {
                showTraceDialog(testId);
            }
        }
    }
}
