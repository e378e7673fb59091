/*
 * Shared base for the account-flow screens. Subclasses supply the header title, whether a Next
 * button is shown and whether it is currently enabled. onActivityCreated wires the header title,
 * Next visibility and a back button that pops the fragment back stack. Text fields registered
 * through addTextWatcher re-style the Next button on every change. The host activity must
 * implement IAccountsActivityInterface, which onAttach enforces and completeAccountsFlow later
 * notifies.
 */
package tunein.fragments.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.BroadcastEventReporter;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.model.report.EventReport;
import tunein.ui.actvities.fragments.BaseFragment;

import utility.Utils;

public abstract class AccountsBaseFragment extends BaseFragment {

    /**
     * Set in onAttach; completeAccountsFlow dereferences it, so that method must only run while
     * the fragment is attached.
     */
    private IAccountsActivityInterface mActivityInterface;

    public abstract String getTitle();

    public abstract boolean hasNextButton();

    public abstract boolean isNextButtonEnabled();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclasses must have returned a layout from onCreateView that holds header_title, next
        // and header_back, or the lookups below fail.
        final View rootView = getView();

        final TextView titleView = (TextView) rootView.findViewById(R.id.header_title);
        titleView.setText(getTitle());

        View next = rootView.findViewById(R.id.next);
        // This only controls visibility; the enabled look and state come from setNextButtonState,
        // which runs on each text change.
        next.setVisibility(hasNextButton() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Enabled gives white text on a teal rounded background; disabled gives hint-colored text on a
     * gray one. isNextButtonEnabled is read twice, once for the style and once for the enabled
     * flag.
     */
    protected void setNextButtonState(View rootView) {
        final TextView nextView = (TextView) rootView.findViewById(R.id.next);

        if (isNextButtonEnabled()) {
            nextView.setTextColor(getResources().getColor(R.color.tunein_white));
            nextView.setBackground(getResources().getDrawable(R.drawable.button_teal_rounded));
        } else {
            nextView.setTextColor(getResources().getColor(R.color.reg_wall_form_hint));
            nextView.setBackground(getResources().getDrawable(R.drawable.button_rounded_gray));
        }
        nextView.setEnabled(isNextButtonEnabled());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mActivityInterface = (IAccountsActivityInterface) activity;
        }
        catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IAccountsActivityInterface");
        }
    }

    @Override
    public void onPause() {
        Utils.dismissKeyboard(getActivity());
        super.onPause();
    }

    protected void addTextWatcher(final EditText control) {
        control.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An error is cleared only once the field has text. Emptying the field leaves any
                // existing error in place.
                if (s.length() > 0) {
                    if (control.getError() != null) {
                        control.setError(null);
                    }
                }
                // The view can already be gone when text changes late, so the button update is
                // skipped in that case.
                View rootView = getView();
                if (rootView != null) {
                    setNextButtonState(rootView);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    protected void completeAccountsFlow() {
        // Stores reg-wall state 4 in Globals before the host activity is told the flow is
        // complete.
        Globals.setRegWallState(4);
        mActivityInterface.onAccountsFlowCompleted();
    }

    protected void trackEvent(final AnalyticsConstants.EventCategory eventCategory,
                              final AnalyticsConstants.EventAction eventAction,
                              final AnalyticsConstants.EventLabel eventLabel) {
        new BroadcastEventReporter().reportEvent(EventReport.create(eventCategory, eventAction, eventLabel));
    }
}
