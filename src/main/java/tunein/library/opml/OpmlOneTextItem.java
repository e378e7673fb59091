package tunein.library.opml;

/**
 * A catalog row that shows one line of text, its name.
 */
public abstract class OpmlOneTextItem extends OpmlItem {
    protected String name;

    protected OpmlOneTextItem(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name == null ? "" : name;
    }
}
