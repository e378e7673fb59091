package tunein.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Small list helpers.
 */
public class CollectionUtil {

    /**
     * Splits the list, in order, into ArrayLists of at most size items each; the last may be
     * shorter.
     */
    public static <T> List<ArrayList<T>> partition(List<T> list, int size) {
        List<ArrayList<T>> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            result.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return result;
    }
}
