package tunein.alarm;

/**
 * The clock the alarm managers read, so another time source can stand in for it.
 */
public interface ISystem {

    long currentTimeMillis();
}
