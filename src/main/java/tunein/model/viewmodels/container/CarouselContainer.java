/*
 * Container row that shows its child widgets as horizontally scrolling pages. Its holder builds a
 * pager adapter from the widget list, the rotation time and the container's title and subtitle.
 */
package tunein.model.viewmodels.container;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelContainer;

public class CarouselContainer extends ViewModelContainer {

    @Expose
    @SerializedName("RotationTime")
    private int mRotationTime;

    @Override
    protected ViewModelViewHolder getHolder(View view) {
        return new CarouselViewHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_view_model_carousel;
    }

    /**
     * Multiplies the JSON RotationTime by 1000, so 5 returns 5000; a missing value gives 0.
     */
    public int getRotationTime() {
        return mRotationTime*1000;
    }

    @Override
    public int getViewType() {
        return 11;
    }

    @Override
    public boolean scrollsHorizontally() {
        return true;
    }

    public class CarouselViewHolder extends ViewModelContainerHolder {

        CarouselViewHolder(View view) {
            super(view);
        }

        @Override
        protected FragmentPagerAdapter createAdapter(FragmentManager fragmentManager) {
            // The widget list is copied into an array sized to match before it is handed to the
            // adapter.
            List<IWidgetBase> widgets = getWidgets();

            return new CarouselPagerAdapter(fragmentManager, widgets.toArray(new IWidgetBase[widgets.size()]),
                    getRotationTime(), getTitle(), getSubtitle());
        }
    }
}
