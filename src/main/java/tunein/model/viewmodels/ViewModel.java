/*
 * Base for models shown as RecyclerView rows. getViewHolder inflates the subclass's layout and
 * wraps it through getHolder. bindViewHolder then attaches the model to that holder, runs its bind
 * and wires the click and long-click listeners. ViewModelViewHolder records the buttons that bind
 * shows through bindButton and wires them in the same pass as the row. Many other members are
 * defaults returning null, false or nothing, for subclasses to override.
 */
package tunein.model.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import tunein.base.network.util.VolleyImageLoader;
import tunein.library.R;
import tunein.model.viewmodels.common.ViewModelOptionsMenu;

public abstract class ViewModel implements IViewModel, IViewModelAction {
  /**
   * Taken from the first parent passed to getViewHolder and reused for every later inflation.
   */
  public LayoutInflater mInflater;

  @Expose
  @SerializedName("Title")
  public String mTitle;

  /**
   * Does nothing unless the holder implements IViewModelViewHolder. For a ViewModelViewHolder the
   * order matters: setModel clears the recorded buttons, bind records the ones it shows, and only
   * then can setClickListener wire them. Calling setClickListener before bind would leave the new
   * buttons without listeners.
   */
  public void bindViewHolder(RecyclerView.ViewHolder paramViewHolder, IViewModelClickListener paramIViewModelClickListener) {
    IViewModelViewHolder localIViewModelViewHolder;
    if ((paramViewHolder != null) && ((paramViewHolder instanceof IViewModelViewHolder))) {
      localIViewModelViewHolder = (IViewModelViewHolder)paramViewHolder;
      localIViewModelViewHolder.setModel(this);
      localIViewModelViewHolder.bind();
      localIViewModelViewHolder.setClickListener(paramIViewModelClickListener);
      localIViewModelViewHolder.setLongClickListener(paramIViewModelClickListener);
    }
  }

  /**
   * Null by default, so setClickListener then removes any row click listener left from an earlier
   * model.
   */
  public View.OnClickListener getClickListener(IViewModelClickListener paramIViewModelClickListener) {
    return null;
  }

  public String getDownloadGuideId() {
    return null;
  }

  public ExpanderContent getExpanderContent() {
    return null;
  }

  protected abstract ViewModelViewHolder getHolder(View view);

  protected abstract int getLayoutId();

  public ViewModelOptionsMenu getOptionsMenu() {
    return null;
  }

  public String getReferenceId() {
    return null;
  }

  public String getTitle() {
    return this.mTitle;
  }

  public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup) {
    if (this.mInflater == null) {
      this.mInflater = LayoutInflater.from(viewGroup.getContext());
    }
    // Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
    return getHolder(this.mInflater.inflate(getLayoutId(), viewGroup, false));
  }

  public List<IViewModel> getViewModelItems() {
     ArrayList<IViewModel> localArrayList = new ArrayList<IViewModel>();
    localArrayList.add(this);
    return localArrayList;
  }

  public boolean isDownloaded() {
    return false;
  }

  public boolean isDownloadsContainer() {
    return false;
  }

  public boolean isExpandable() {
    return false;
  }

  public boolean isExpanderContentExpanded() {
    return false;
  }

  public Boolean isVisible() {
      return null;
  }

  public void processDownloads(Set<String> paramSet) {
  }

  public void processOffline() {
  }

  public void setExpanderContentIsExpanded(boolean paramBoolean) {
  }

  public void setIsExpanded(boolean paramBoolean) {
  }

  public void setTitle(String paramString) {
    this.mTitle = paramString;
  }

  /**
   * Base holder of every view-model row: it keeps the bound model and wires the model's click and
   * long-click listeners to the row view.
   */
  public static abstract class ViewModelViewHolder extends RecyclerView.ViewHolder implements IViewModelViewHolder {
    /**
     * Set by setModel; setClickListener and setLongClickListener read it, so they must not run
     * before setModel.
     */
    protected ViewModel mModel;
    /**
     * The buttons bind() showed, and their views; their clicks are wired with the row's.
     */
    private final List<IViewModelButton> mButtons = new ArrayList<>();
    /**
     * Parallel to mButtons: the view at each index belongs to the button at the same index.
     */
    private final List<View> mButtonViews = new ArrayList<>();

    public ViewModelViewHolder(View itemView) {
      super(itemView);
    }

    /**
     * Clears the recorded buttons, since a recycled holder may still hold those of its previous
     * model.
     */
    public void setModel(ViewModel model) {
      this.mModel = model;
      mButtons.clear();
      mButtonViews.clear();
    }

    /**
     * The model's listener may be null, which removes any listener left from an earlier model.
     * Each recorded button view gets its own button's listener.
     */
    public void setClickListener(IViewModelClickListener clickListener) {
      this.itemView.setOnClickListener(this.mModel.getClickListener(clickListener));
      for (int i = 0; i < mButtons.size(); i++) {
        mButtonViews.get(i).setOnClickListener(mButtons.get(i).getClickListener(clickListener));
      }
    }

    /**
     * Shows the text in the row's text view of that id; an empty text hides the view.
     */
    protected TextView bindText(int viewId, CharSequence text) {
      // The view with that id must exist and be a TextView, otherwise this throws.
      TextView textView = (TextView) itemView.findViewById(viewId);
      textView.setText(text);
      textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
      return textView;
    }

    /**
     * Loads the image at the url into the row's image view of that id; no url hides the view.
     */
    protected ImageView bindImage(int viewId, String url) {
      ImageView imageView = (ImageView) itemView.findViewById(viewId);
      if (TextUtils.isEmpty(url)) {
        imageView.setVisibility(View.GONE);
        return imageView;
      }
      imageView.setVisibility(View.VISIBLE);
      VolleyImageLoader.getInstance().loadImageWithVolley(imageView, url, R.drawable.station_logo);
      return imageView;
    }

    /**
     * Shows the button's title on the row's button view of that id, which a click runs once the
     * row's listener is set; no button hides the view.
     */
    protected void bindButton(int viewId, IViewModelButton button) {
      TextView buttonView = (TextView) itemView.findViewById(viewId);
      if (button == null) {
        buttonView.setVisibility(View.GONE);
        return;
      }
      buttonView.setVisibility(View.VISIBLE);
      buttonView.setText(button.getTitle());
      buttonView.setEnabled(button.isEnabled());
      // Records the button and its view together so setClickListener can wire them later. A hidden
      // view is not recorded and keeps whatever listener it already had.
      mButtons.add(button);
      mButtonViews.add(buttonView);
    }

    public void setLongClickListener(IViewModelClickListener clickListener) {
      View.OnLongClickListener longClickListener = null;
      // A model that does not implement IViewModelLongClickAction, or that cannot long-click, gets
      // null, which clears any long-click listener left from an earlier model.
      if (this.mModel instanceof IViewModelLongClickAction && ((IViewModelLongClickAction) this.mModel).canLongClick()) {
        longClickListener = ((IViewModelLongClickAction) this.mModel).getLongClickListener(clickListener);
      }
      this.itemView.setOnLongClickListener(longClickListener);
    }
  }
}
