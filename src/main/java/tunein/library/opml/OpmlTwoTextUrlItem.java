package tunein.library.opml;

/**
 * A catalog row with a name, a description line and the URL it opens.
 */
public abstract class OpmlTwoTextUrlItem extends OpmlOneTextItem {
    protected String mDescription;
    protected String url;

    protected OpmlTwoTextUrlItem(String name, String description, String url) {
        super(name);
        mDescription = description;
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
