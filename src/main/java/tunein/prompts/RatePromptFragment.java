/*
 * Shows the rate-the-app dialog with three buttons and forwards each press, and any dismissal, to
 * the host activity through OnFragmentInteractionListener. The host is taken in onAttach, which
 * throws unless the activity implements the interface, and dropped in onDetach, after which
 * presses and dismissals are ignored. onCreateView and onActivityCreated both call getDialog()
 * without a null check, so the fragment must be shown as a dialog.
 */
package tunein.prompts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import tunein.library.R;

/**
 * A simple {@link DialogFragment} subclass.
 * Activities that create an instance of this fragment must
 * implement the {@link RatePromptFragment.OnFragmentInteractionListener}
 * interface to handle interaction events.
 */
public class RatePromptFragment extends DialogFragment {

    /**
     * The host activity, set in onAttach and nulled in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setStatusBarColor only exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        }

        Dialog dialog = getDialog();
        // Outside taps are ignored; only the buttons or back close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // Replaces the listener the superclass registers, so onDismiss is forwarded to keep the
        // fragment's standard cleanup before the host is notified.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RatePromptFragment.this.onDismiss(dialog);
                dialogDismissed();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Framework dialog themes, by resource id
        int theme = 16974131;
        // Lollipop and newer share the love prompt's theme id; older versions use their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = 16974397;
        }

        setStyle(STYLE_NORMAL, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rate_prompt, container, false);
        final Dialog dialog = getDialog();
        // Must come before the dialog's content is set, which happens after this view is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // button2 calls onPositivePressed (rate), button3 onNeutralPressed (No) and button4
        // onNegativePressed (remind later).
        Button rateButton = (Button) v.findViewById(R.id.button2);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositivePressed();
            }
        });

        Button noButton = (Button) v.findViewById(R.id.button3);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNeutralPressed();
            }
        });

        Button remindButton = (Button) v.findViewById(R.id.button4);
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativePressed();
            }
        });

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void dialogDismissed() {
        if (mListener != null) {
            mListener.ratePromptHasBeenDismissed();
        }
    }

    /**
     * Forwards as remind later; the host then finishes without setting the never-show flag.
     */
    public void onNegativePressed() {
        if (mListener != null) {
            mListener.ratePromptRemindHasBeenClicked(this);
        }
    }

    /**
     * Forwards as No, on which the host stops future prompts and finishes.
     */
    public void onNeutralPressed() {
        if (mListener != null) {
            mListener.ratePromptNoHasBeenClicked(this);
        }
    }

    /**
     * Forwards as rate, on which the host opens the Play Store and finishes.
     */
    public void onPositivePressed() {
        if (mListener != null) {
            mListener.ratePromptRateHasBeenClicked(this);
        }
    }

    public interface OnFragmentInteractionListener {
        void ratePromptHasBeenDismissed();
        void ratePromptRateHasBeenClicked(DialogFragment fragment);
        void ratePromptNoHasBeenClicked(DialogFragment fragment);
        void ratePromptRemindHasBeenClicked(DialogFragment fragment);
    }
}
