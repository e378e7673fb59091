package tunein.model.viewmodels.cell;

/**
 * The "GameInfo" object of an enhanced live game cell.
 */
public class GameInfo {
}
