/*
 * Prompt row whose buttons array Gson parses from "Buttons". getPromptType sorts the cell into one
 * of seven kinds by whether it has a title, an image URL and one or two buttons. getPromptButton1
 * and getPromptButton2 hand out the first two buttons, or null when they are absent.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.library.R;
import tunein.log.LogHelper;
import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelCell;
import tunein.model.viewmodels.button.ViewModelButton;

/**
 * The model of art, text and buttons that prompt the user to take an action.
 */
public class PromptCell extends ViewModelCell {
    private static final String LOG_TAG = PromptCell.class.getSimpleName();

    @Expose
    @SerializedName("Buttons")
    protected ViewModelButton[] mButtons;

    public ViewModelButton[] getButtons() {
        return mButtons;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_view_model_prompt_cell;
    }

    @Override
    protected ViewModelViewHolder getHolder(View rowView) {
        return new PromptCellViewHolder(rowView);
    }

    @Override
    public int getViewType() {
        return 5;
    }

    /**
     * The checks run in order and the first match wins. A title alone gives 0 and a title with an
     * image gives 1; one button adds 2 to those (2 or 3) and two buttons add 4 (4 or 5). No title
     * and no image with one button gives 6, and a title with no image and two buttons gives 4.
     */
    public int getPromptType() {
        if(getTitle() != null  && getImageUrl() == null  && getButtons() == null) {
            return 0;
        } else if(getTitle() != null  && getImageUrl() != null  && getButtons() == null) {
            return 1;
        } else if(getTitle() != null  && getImageUrl() == null  && getButtons() != null && getButtons().length == 1) {
            return 2;
        } else if(getTitle() != null  && getImageUrl() != null  && getButtons() != null && getButtons().length == 1) {
            return 3;
        } else if(getTitle() != null  && getImageUrl() == null  && getButtons() != null && getButtons().length == 2) {
            return 4;
        } else if(getTitle() != null  && getImageUrl() != null  && getButtons() != null && getButtons().length == 2) {
            return 5;
        } else if(getTitle() == null  && getImageUrl() == null  && getButtons() != null && getButtons().length == 1) {
            return 6;
        }
        // Reached for any other mix, such as no title with an image, an empty buttons array or
        // three buttons; the error is logged and -1 returned.
        LogHelper.e(LOG_TAG, "Prompt type has not been defined!");
        return -1;
    }

    public IViewModelButton getPromptButton1() {
        // Checking the length keeps an empty array from throwing ArrayIndexOutOfBoundsException,
        // and null is returned instead.
        return (mButtons != null && mButtons.length > 0)? mButtons[0].getViewModelButtonType():null;
    }

    public IViewModelButton getPromptButton2() {
        return (mButtons != null && mButtons.length > 1)?
                mButtons[1].getViewModelButtonType():null;
    }
}
