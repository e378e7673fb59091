package tunein.library.opml;

/**
 * Failures of a catalog provider.
 */
public class OpmlErrorProvider {
}
