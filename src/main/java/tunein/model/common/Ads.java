package tunein.model.common;

/**
 * The ads block of a guide item's properties.
 */
public class Ads {
}
