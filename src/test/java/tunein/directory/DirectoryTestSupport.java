package tunein.directory;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tunein.adapters.browse.ViewModelAdapter;
import tunein.library.R;
import tunein.library.opml.OpmlItem;
import tunein.model.viewmodels.IViewModel;
import tunein.model.viewmodels.ViewModel;
import tunein.testing.ApiServerRule;

/**
 * What the directory tests share: reading the rows a screen shows.
 */
final class DirectoryTestSupport {

    /** Waits for the view-model list of the screen to show rows, lays them out, returns the list. */
    static RecyclerView viewModelList(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.view_model_list);
        ApiServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        layout(list);
        return list;
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
    }

    /** The titles of the visible rows (headers, cells), footers left out. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (IViewModel model : ((ViewModelAdapter) list.getAdapter()).getVisibleItems()) {
                if (((ViewModel) model).getTitle() != null) titles.add(((ViewModel) model).getTitle());
            }
        }
        return titles;
    }

    /** The laid-out row of the visible item with that title. */
    static View row(RecyclerView list, String title) {
        List<IViewModel> items = ((ViewModelAdapter) list.getAdapter()).getVisibleItems();
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(((ViewModel) items.get(i)).getTitle())) return list.findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /** The OPML list the screen shows, once it holds rows other than the loading row. */
    static ListView opmlList(Activity activity) {
        ApiServerRule.waitFor(() -> shownList(activity.getWindow().getDecorView()) != null, 10000);
        return shownList(activity.getWindow().getDecorView());
    }

    private static ListView shownList(View view) {
        if (view instanceof ListView && view.isShown() && ((ListView) view).getAdapter() != null
                && ((ListView) view).getAdapter().getCount() > 0
                && ((OpmlItem) ((ListView) view).getAdapter().getItem(0)).getType() != OpmlItem.viewTypeLoading) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = shownList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** The names of the OPML rows of a list (loading and error rows left out). */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof OpmlItem && ((OpmlItem) item).getName() != null) names.add(((OpmlItem) item).getName());
        }
        return names;
    }

    static void click(ListView list, String name) {
        list.performItemClick(list, names(list).indexOf(name), 0);
    }
}
