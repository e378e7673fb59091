/*
 * Lets a view model say whether it takes long clicks and supply that listener.
 */
package tunein.model.viewmodels;

import android.view.View;

public abstract interface IViewModelLongClickAction {
  public abstract boolean canLongClick();
  
  public abstract View.OnLongClickListener getLongClickListener(IViewModelClickListener paramIViewModelClickListener);
}
