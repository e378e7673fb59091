package tunein.model.viewmodels.container;

/**
 * A cell that can be shown as one page of a carousel.
 */
public interface IWidgetBase {
    String getTitle();

    String getSubtitle();

    String getLogoUrl();
}
