/*
 * Lets a view model supply the click listener for its view.
 */
package tunein.model.viewmodels;

import android.view.View;

public abstract interface IViewModelAction {
  public abstract View.OnClickListener getClickListener(IViewModelClickListener paramIViewModelClickListener);
}
