package tunein.model.viewmodels;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.button.ViewModelButton;

/**
 * Header cell data for a viewmodel container.
 * - The title and any buttons to the right of the title
 */
public class ViewModelCellHeader {
    @Expose
    @SerializedName("Text")
    @Nullable
    String mText;
    /**
     * Absent when the JSON has no "MoreButton". Callers of getMoreButton must handle null.
     */
    @Expose
    @SerializedName("MoreButton")
    @Nullable
    ViewModelButton mMoreButton;

    @Nullable
    public ViewModelButton getMoreButton() {
        return mMoreButton;
    }

    @Nullable
    public String getText() {
        return mText;
    }

}
