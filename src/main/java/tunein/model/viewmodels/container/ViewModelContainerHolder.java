package tunein.model.viewmodels.container;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tunein.library.R;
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

    /**
     * Shows the container's title over a pager of its widgets; the pager needs the row to sit in
     * a FragmentActivity.
     */
    @Override
    public void bind() {
        bindText(R.id.view_model_cell_title, mModel.getTitle());
        Context context = itemView.getContext();
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof FragmentActivity) {
            ViewPager pager = (ViewPager) itemView.findViewById(R.id.view_model_pager);
            pager.setAdapter(createAdapter(((FragmentActivity) context).getSupportFragmentManager()));
        }
    }
}
