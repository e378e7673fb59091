package tunein.model.common;

/**
 * One outline element of an OPML body, with its nested outlines.
 */
public class OpmlOutline {
    public String type;
    public String text;
    public String key;
    /**
     * The element's own text content.
     */
    public String opmlText;
    public OpmlOutline[] innerOutline;
}
