package tunein.model.common;

/**
 * The metadata block of a view-model page, handed to the profile listener when a profile loads.
 */
public class Metadata {
}
