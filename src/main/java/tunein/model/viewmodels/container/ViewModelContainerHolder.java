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
import java.util.concurrent.atomic.AtomicInteger;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelCell;
import tunein.model.viewmodels.ViewModelContainer;

/**
 * Row holder of a container that pages through its cells (widgets) with a pager adapter.
 */
public abstract class ViewModelContainerHolder extends ViewModelViewHolder {

    private static final AtomicInteger sNextPagerId = new AtomicInteger(1);

    private ViewPager mPager;
    private Object mPagerModel;

    private static int generatePagerId() {
        for (;;) {
            int result = sNextPagerId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (sNextPagerId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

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
            if (mPager == null) {
                mPager = (ViewPager) itemView.findViewById(R.id.view_model_pager);
            }
            ViewPager pager = mPager;
            // A new id only for another container, so a rebind of the same one reuses its pages.
            if (mPagerModel != mModel) {
                mPagerModel = mModel;
                pager.setId(generatePagerId());
            }
            pager.setAdapter(createAdapter(((FragmentActivity) context).getSupportFragmentManager()));
        }
    }
}
