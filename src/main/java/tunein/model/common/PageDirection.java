package tunein.model.common;

/**
 * Which page of a feed a request loads, relative to what is shown.
 */
public enum PageDirection {
    None,
    Previous,
    Next
}
