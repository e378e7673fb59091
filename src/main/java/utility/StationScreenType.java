package utility;

/**
 * The kind of a tab of the station player (see StationScreen).
 */
public enum StationScreenType {
}
