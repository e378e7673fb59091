package tunein.model.viewmodels;

import android.net.Uri;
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
   * The url of the button's current action, or null.
   */
  public default Uri getActionUrl() {
    BaseViewModelAction action = getAction();
    return (action == null) ? null : action.getActionUrl();
  }
  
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

  /**
   * An action started updating this button, e.g. while a follow or play is in progress. No button
   * shows the update yet.
   */
  public default void markUpdateStarted() {
  }

  public default void markUpdateEnded() {
  }
  
  public abstract void setDestinationReferenceId(String paramString);
  
  public abstract void setEnabled(boolean paramBoolean);

  /**
   * Selected is the "on" state of a toggle; other buttons have no selected state.
   */
  public abstract void setIsSelected(boolean isSelected);
  
  public abstract void setParentCellReferenceId(String paramString);
  
  public abstract void setShouldRefresh(boolean paramBoolean);
  
  public abstract boolean showProgressBar();
}
