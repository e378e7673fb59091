package tunein.model.viewmodels.action;

import android.content.Intent;
import android.view.View;

import tunein.activities.EditProfileActivity;
import tunein.model.viewmodels.IViewModelClickListener;

/**
 * Opens the profile editor; the profile page refreshes when it reports an update (request 347).
 */
public class EditProfileAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModelClickListener.onItemClick(new Intent(view.getContext(), EditProfileActivity.class), 347);
            }
        };
    }
}
