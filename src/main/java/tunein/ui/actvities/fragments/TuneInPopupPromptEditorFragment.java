/*
 * Builds a plain vertical layout in code, with no XML. It holds a checkbox and a text field loaded
 * from the RatingsManager singleton, plus Save and pop-up buttons. Save writes both fields back to
 * the manager and then re-runs its init. The pop-up button asks the manager to build its prompt
 * from whatever it holds at that moment.
 */
package tunein.ui.actvities.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import tunein.prompts.RatingsManager;

/**
 * Developer screen that edits the settings of the ratings prompt and pops it up.
 */
public class TuneInPopupPromptEditorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so both click listeners act on the same manager instance.
        final RatingsManager ratingsManager = RatingsManager.getInstance();
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        final CheckBox enabled = new CheckBox(context);
        enabled.setText("Ratings prompt enabled");
        enabled.setChecked(ratingsManager.getRatingsPromptConfigEnabled());
        layout.addView(enabled);

        // The prompt's config as the app config gives it: plays, stops and days, comma-separated.
        final EditText value = new EditText(context);
        value.setHint("plays,stops,days");
        value.setText(ratingsManager.getRatingsPromptValue());
        layout.addView(value);

        Button save = new Button(context);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingsManager.setRatingsPromptConfigEnabled(enabled.isChecked());
                // Stored as typed apart from trimming; this screen does not check the
                // plays,stops,days format.
                ratingsManager.setRatingsPromptValue(value.getText().toString().trim());
                // Runs after both setters, so init sees the new enabled flag and value together.
                ratingsManager.init();
            }
        });
        layout.addView(save);

        Button popUp = new Button(context);
        popUp.setText("Pop up the prompt");
        popUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads nothing from the fields, so unsaved edits are not applied to the prompt.
                ratingsManager.buildLovePrompt();
            }
        });
        layout.addView(popUp);
        return layout;
    }
}
