package tunein.model.viewmodels;

/**
 * A view holder that binds one view model and wires its clicks.
 */
public interface IViewModelViewHolder {
    void setModel(ViewModel model);

    void bind();

    void setClickListener(IViewModelClickListener clickListener);

    void setLongClickListener(IViewModelClickListener clickListener);
}
