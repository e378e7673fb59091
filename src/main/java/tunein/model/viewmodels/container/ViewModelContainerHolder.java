package tunein.model.viewmodels.container;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelCell;
import tunein.model.viewmodels.ViewModelContainer;

/**
 * Row holder of a container that pages through its cells (widgets) with a pager adapter.
 */
public abstract class ViewModelContainerHolder extends ViewModelViewHolder {

    public ViewModelContainerHolder(View itemView) {
        super(itemView);
    }

    protected abstract FragmentPagerAdapter createAdapter(FragmentManager fragmentManager);

    /**
     * The container's cells that can be shown as widgets, in order.
     */
    protected List<IWidgetBase> getWidgets() {
        List<IWidgetBase> widgets = new ArrayList<>();
        List<ViewModelCell> cells = ((ViewModelContainer) mModel).getChildren();
        if (cells == null) {
            return widgets;
        }
        for (ViewModelCell cell : cells) {
            if (cell instanceof IWidgetBase) {
                widgets.add((IWidgetBase) cell);
            }
        }
        return widgets;
    }

    @Override
    public void bind() {
        throw new UnsupportedOperationException("not written yet");
    }
}
