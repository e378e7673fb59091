/*
 * Shows the ratings complaint form as a Mosby view-state fragment with three text fields and a
 * spinner of issue types. The host activity's floating button hands the activity to the
 * presenter's submitComplaint. The spinner is filled by loadSpinner on both the new-state and the
 * restored-state paths, with labels resolved from the presenter's string resource ids. The getters
 * expose the current field values and the selected spinner text and position through
 * IRatingsFormView, and the throw methods mark single fields with error messages. loadData copies
 * a RatingsForm into the view state and the widgets, and onSaveInstanceState writes the same four
 * values into the bundle.
 */
package tunein.prompts;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.hannesdorfmann.mosby.mvp.viewstate.MvpViewStateFragment;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import java.util.ArrayList;
import java.util.List;

import tunein.library.R;

public class RatingsFormActivityFragment extends MvpViewStateFragment<IRatingsFormView, RatingsFormPresenter>
                                         implements OnItemSelectedListener, IRatingsFormView {
    /**
     * All view fields are assigned in onCreateView, so the getters and error methods depend on the
     * view having been created first.
     */
    TextView mCommentsEditText;
    Spinner mSpinner;
    /**
     * Text of the last spinner row reported by onItemSelected; it stays null until the first
     * selection event arrives.
     */
    String mSelectedItem;
    /**
     * Starts at 0, the row onItemSelected treats as no choice, and is the value
     * onSaveInstanceState stores under SelectOption.
     */
    int mSelectedPosition = 0;
    TextView mUserEmailEditText;
    TextView mUsernameEditText;
    
    
    /* 
     *  loads the content of the spinner with the list from the complaint types
     */
    private void loadSpinner() {
        // A null list leaves the spinner without an adapter. Labels are resolved in list order, so
        // spinner position i shows the string for id i, e.g. position 0 shows the first id.
        List<Integer> complaintTypes = presenter.getStringResourceIdList();
        if (complaintTypes != null) {
            List<String> strings = new ArrayList<String>();
            for (Integer id : complaintTypes)
                strings.add(getString(id));
            // The closed spinner uses the library's spinner_item layout, while the open list uses
            // the platform dropdown row.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, strings);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(adapter);
        }
    }
    
    @NonNull
    @Override
    public RatingsFormPresenter createPresenter() {
        return new RatingsFormPresenter();
    }

    @NonNull
    @Override
    public ViewState<IRatingsFormView> createViewState() {
        return new RatingsFormViewState();
    }
    
    @Override
    public void finished() {
        getActivity().finish();
    }

    @Override
    public String getComments() {
        return mCommentsEditText.getText().toString();
    }

    @Override
    public String getIssueSelection() {
        return mSelectedItem;
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public String getUserEmail() {
        return mUserEmailEditText.getText().toString();
    }

    @Override
    public String getUsername() {
        return mUsernameEditText.getText().toString();
    }
    
    /**
     * Saves data in the view state before touching the widgets, so the same form can be restored
     * from it later.
     */
    @Override
    /* 
     * Helper method to load the data into the UI
     * 
     * @param data The {@link RatingsForm} that comes from the model  
     */
    public void loadData(RatingsForm data) {
        ((RatingsFormViewState) viewState).setData(data);
        mCommentsEditText.setText(data.getComments());
        mUserEmailEditText.setText(data.getUserEmail());
        mUsernameEditText.setText(data.getUsername());
        // setSelection only moves the spinner by index; mSelectedItem and mSelectedPosition change
        // only through onItemSelected, not here.
        mSpinner.setSelection(data.getSelectOption());
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setStatusBarColor exists only from API 21 (Lollipop), so older versions keep their
        // default status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.tunein_green_dark));
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance, and with it the presenter and view state fields, is kept across
        // activity recreation.
        setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {            
        View rootView = inflater.inflate(R.layout.fragment_ratings_form, container, false);
        // Colours the parent container rather than the inflated root, so the whole area hosting
        // the fragment takes the background.
        container.setBackgroundColor(getResources().getColor(R.color.background_color));
        
        mSpinner = (Spinner) rootView.findViewById(R.id.spinner);
        mSpinner.setOnItemSelectedListener(this);
        
        mCommentsEditText = (EditText) rootView.findViewById(R.id.commentsEditText);
        
        mUserEmailEditText = (EditText) rootView.findViewById(R.id.emailEditText);
        
        mUsernameEditText = (EditText) rootView.findViewById(R.id.usernameEditText);
        
        // The button belongs to the activity's layout, not rootView, so it is looked up on the
        // activity and made visible each time the view is created.
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {                    
                // Each tap hands the current host activity to the presenter's submitComplaint.
                presenter.submitComplaint(getActivity());
            }
        });
        
        return rootView;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The text and position are stored for every row; position 0 counts as no choice, so the
        // colour is left unchanged for it.
        mSelectedItem = (String) parent.getItemAtPosition(pos);
        mSelectedPosition = pos;
        if (pos != 0) {
            // Child 0 is the view the closed spinner shows, and it may not exist yet, hence the
            // null check. Setting black undoes the red set by throwEmptySelectOptionError once a
            // real issue is picked.
            if ((TextView) parent.getChildAt(0) != null)
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(android.R.color.black));
        }
    }
    
    /**
     * Mosby calls this when there is no view state to restore and onViewStateInstanceRestored when
     * there is one; both load the spinner, so it gets an adapter either way.
     */
    @Override
    public void onNewViewStateInstance() {
        loadSpinner();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The toolbar is part of the activity layout; on each resume it is shown, recoloured and
        // installed as the support action bar, with up navigation and the logo enabled.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_background_color));            
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
            
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayUseLogoEnabled(true);
                ab.setLogo(R.drawable.logo);
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the raw text of the three fields and the selected position, not the selected
        // label.
        outState.putCharSequence("Comments", mCommentsEditText.getText());
        outState.putCharSequence("UserEmail", mUserEmailEditText.getText());
        outState.putCharSequence("Username", mUsernameEditText.getText());
        outState.putInt("SelectOption", mSelectedPosition);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onViewStateInstanceRestored(boolean instanceStateRetained) {
        loadSpinner();
    }

    @Override
    public void throwEmptyCommentError() {
        // Each field error method attaches a string resource message to the matching text field.
        mCommentsEditText.setError(getActivity().getString(R.string.ratings_prompt_enter_comments));
    }

    @Override
    public void throwEmptySelectOptionError() {
        // Works on the spinner's displayed view: the error mark and red text stay until
        // onItemSelected resets the colour for a non-zero row.
        TextView selectedTextView = (TextView) mSpinner.getSelectedView();
        selectedTextView.setError(getActivity().getString(R.string.ratings_prompt_select_issue));
        selectedTextView.setTextColor(Color.RED);
    }

    @Override
    public void throwEmptyUserEmailError() {
        mUserEmailEditText.setError(getActivity().getString(R.string.ratings_prompt_enter_email));
    }

    @Override
    public void throwEmptyUsernameError() {
        mUsernameEditText.setError(getActivity().getString(R.string.ratins_prompt_enter_name));
    }

    @Override
    public void throwInvalidUserEmailError() {
        // Shares the email field with throwEmptyUserEmailError; whichever is called later replaces
        // the other's message.
        mUserEmailEditText.setError(getActivity().getString(R.string.ratings_prompt_enter_valid_email));
    }
}
