package utility;

/**
 * A start and a length within a string, filled in by UIUtils.createRange.
 */
public class Range {
    public int location;
    public int length;

    public void set(int location, int length) {
        this.location = location;
        this.length = length;
    }
}
