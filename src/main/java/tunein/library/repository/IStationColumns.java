package tunein.library.repository;

/**
 * The columns of the recently played table. tuneDate is third, which the newest-first order
 * ("3 DESC") relies on.
 */
public interface IStationColumns {
    String[] ALL_COLUMNS = {"_id", "guideId", "tuneDate", "title", "subtitle", "logoUrl"};
}
