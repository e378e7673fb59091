/*
 * Shows a full-window dialog with three buttons and forwards each press, and the dialog's
 * dismissal, to the host activity through OnFragmentInteractionListener. The host is captured in
 * onAttach, which throws if the activity does not implement the interface, and cleared in
 * onDetach, so presses or dismissals after detaching are silently ignored. onCreateView and
 * onActivityCreated both use getDialog() without a null check, so the fragment must be shown as a
 * dialog, as show() does, and not embedded as a plain fragment.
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
import android.widget.ImageButton;

import tunein.library.R;

/**
 * A simple {@link DialogFragment} subclass.
 * Activities that create an instance of this fragment must
 * implement the {@link LovePromptFragment.OnFragmentInteractionListener}
 * interface to handle interaction events.

 */
public class LovePromptFragment extends DialogFragment {

    /**
     * The host activity; null before onAttach and after onDetach.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        }

        Dialog dialog = getDialog();
        // Taps outside the dialog do not close it; the user must use a button or back.
        dialog.setCanceledOnTouchOutside(false);
        // This replaces the dismiss listener the DialogFragment superclass installs, so the
        // fragment's own onDismiss is called first to keep its normal dismissal handling before
        // the host is told.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LovePromptFragment.this.onDismiss(dialog);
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
        int theme = 16974130;
        // Lollipop and newer use a different framework theme id; older versions keep the first
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = 16974397;
        }

        setStyle(STYLE_NORMAL, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_love_prompt, container, false);
        final Dialog dialog = getDialog();
        // The title bar must be removed before the dialog's content view is set, which
        // DialogFragment does only after this method returns the view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // imageButton2 is the negative choice, imageButton the positive one and button the
        // remind-later one.
        ImageButton negativeButton = (ImageButton)v.findViewById(R.id.imageButton2);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativePressed();
            }
        });

        ImageButton positiveButton = (ImageButton)v.findViewById(R.id.imageButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositivePressed();
            }
        });

        View remindButton = v.findViewById(R.id.button);
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNeutralPressed();
            }
        });

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Called from the dismiss listener whenever the dialog closes, including when the host
     * dismisses it after a button press.
     */
    public void dialogDismissed() {
        if (mListener != null) {
            mListener.lovePromptHasBeenDismissed();
        }
    }

    public void onNegativePressed() {
        if (mListener != null) {
            mListener.lovePromptNegativeHasBeenClicked(this);
        }
    }

    public void onNeutralPressed() {
        if (mListener != null) {
            mListener.lovePromptNeutralHasBeenClicked(this);
        }
    }

    public void onPositivePressed() {
        if (mListener != null) {
            mListener.lovePromptPositiveHasBeenClicked(this);
        }
    }

    public interface OnFragmentInteractionListener {
        void lovePromptPositiveHasBeenClicked(DialogFragment fragment);
        void lovePromptNeutralHasBeenClicked(DialogFragment fragment);
        void lovePromptNegativeHasBeenClicked(DialogFragment fragment);
        void lovePromptHasBeenDismissed();
    }
}
