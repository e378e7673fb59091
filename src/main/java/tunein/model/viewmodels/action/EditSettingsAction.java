/*
 * Opens settings when tapped: each click builds a fresh settings intent through IntentFactory from
 * the clicked view's context and hands it to the click listener with request code -1.
 */
package tunein.model.viewmodels.action;

import android.view.View;

import tunein.intents.IntentFactory;
import tunein.model.viewmodels.IViewModelClickListener;

/**
 * Opens the settings screen.
 */
public class EditSettingsAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModelClickListener.onItemClick(new IntentFactory().buildSettingsIntent(view.getContext()), -1);
            }
        };
    }
}
