package tunein.model.viewmodels.action;

import android.view.View;

import tunein.model.viewmodels.IViewModelClickListener;
import tunein.ui.actvities.AddCustomUrlController;

/**
 * Asks for a custom stream url, then plays it and saves it as a preset.
 */
public class AddCustomUrlAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AddCustomUrlController().buildAndshowDialog(view.getContext(),
                        new AddCustomUrlController.CustomUrlListener(viewModelClickListener));
            }
        };
    }
}
