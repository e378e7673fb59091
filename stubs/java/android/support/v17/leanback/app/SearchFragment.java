/**
 * Stand-in for leanback-v17's SearchFragment: a plain fragment with a search box (and a voice
 * button when a speech callback is set) above the results of its SearchResultProvider, one view
 * per result made by the results adapter's Presenter. Typing and submitting go to the provider;
 * clicking a result goes to the item-clicked listener.
 */
package android.support.v17.leanback.app;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchFragment extends ItemColumnFragment {
    private SearchResultProvider mProvider;
    private SpeechRecognitionCallback mSpeechRecognitionCallback;
    private EditText mSearchText;
    private String mQuery = "";

    public interface SearchResultProvider {
        ObjectAdapter getResultsAdapter();

        boolean onQueryTextChange(String newQuery);

        boolean onQueryTextSubmit(String query);
    }

    public void setSearchResultProvider(SearchResultProvider searchResultProvider) {
        mProvider = searchResultProvider;
        updateResultsAdapter();
    }

    public void setSpeechRecognitionCallback(SpeechRecognitionCallback callback) {
        mSpeechRecognitionCallback = callback;
    }

    public Intent getRecognizerIntent() {
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        return recognizerIntent;
    }

    public void setSearchQuery(String query, boolean submit) {
        if (mSearchText != null) {
            // The text watcher passes the change on.
            mSearchText.setText(query);
        } else {
            onQueryChanged(query);
        }
        if (submit) {
            onQuerySubmitted(query);
        }
    }

    /** Takes the best match of a speech recognizer result. */
    public void setSearchQuery(Intent data, boolean submit) {
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches != null && !matches.isEmpty()) {
            setSearchQuery(matches.get(0), submit);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout searchBar = new LinearLayout(getActivity());
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(searchBar);

        mSearchText = new EditText(getActivity());
        mSearchText.setSingleLine(true);
        mSearchText.setText(mQuery);
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onQueryChanged(s.toString());
            }
        });
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onQuerySubmitted(v.getText().toString());
                return true;
            }
        });
        searchBar.addView(mSearchText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // The voice button appears only when a speech callback is set, unlike leanback, whose
        // search bar always shows its speech orb.
        if (mSpeechRecognitionCallback != null) {
            Button speechButton = new Button(getActivity());
            speechButton.setText("Voice");
            speechButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSpeechRecognitionCallback.recognizeSpeech();
                }
            });
            searchBar.addView(speechButton);
        }

        addItemsView(root);

        updateResultsAdapter();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSearchText = null;
    }

    private void onQueryChanged(String query) {
        mQuery = query;
        if (mProvider != null) {
            mProvider.onQueryTextChange(query);
        }
        updateResultsAdapter();
    }

    private void onQuerySubmitted(String query) {
        if (mProvider != null) {
            mProvider.onQueryTextSubmit(query);
        }
        updateResultsAdapter();
    }

    /** The provider may make its adapter late, so it is asked again whenever the query changes. */
    private void updateResultsAdapter() {
        setItemsAdapter(mProvider == null ? null : mProvider.getResultsAdapter());
    }
}
