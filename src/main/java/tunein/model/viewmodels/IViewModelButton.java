package tunein.model.viewmodels;

import android.view.View;

import tunein.model.viewmodels.action.BaseViewModelAction;

public abstract interface IViewModelButton
{
  /**
   * click acts on a given view immediately, whereas getClickListener returns a listener to attach
   * for later clicks.
   */
  public abstract void click(IViewModelClickListener paramIViewModelClickListener, View paramView);
  
  public abstract BaseViewModelAction getAction();
  
  /**
   * Overload of getAction that takes the wanted action class.
   */
  public abstract BaseViewModelAction getAction(Class<? extends BaseViewModelAction> paramClass);
  
  public abstract int getBackgroundResource();
  
  public abstract View.OnClickListener getClickListener(IViewModelClickListener paramIViewModelClickListener);
  
  public abstract String getImageName();
  
  public abstract int getTextColorResource();
  
  public abstract String getTitle();
  
  public abstract boolean isEnabled();
  
  public abstract void setDestinationReferenceId(String paramString);
  
  public abstract void setEnabled(boolean paramBoolean);
  
  public abstract void setParentCellReferenceId(String paramString);
  
  public abstract void setShouldRefresh(boolean paramBoolean);
  
  public abstract boolean showProgressBar();
}
