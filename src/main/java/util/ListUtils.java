package util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ListUtils {

    public interface Filter<T> {
        boolean matches(T t);
    }

    /**
     * The number of elements, 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int getSize(Collection<?> collection) {
        return size(collection);
    }

    /**
     * Removes in place every element the filter matches. A null collection is left alone.
     */
    public static <T> void removeIf(Collection<T> collection, Filter<? super T> filter) {
        if (collection == null || filter == null) {
            return;
        }
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (filter.matches(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes in place every entry (a Map.Entry) the filter matches.
     */
    public static <K, V> void removeIf(Map<K, V> map, Filter<? super Map.Entry<K, V>> filter) {
        if (map != null) {
            removeIf(map.entrySet(), filter);
        }
    }

    /**
     * Filters the list in place: the elements the filter matches are taken out.
     */
    public static <T> void filter(List<T> list, Filter<? super T> filter) {
        removeIf(list, filter);
    }

    public static <T> List<T> singletonList(T item) {
        return Collections.singletonList(item);
    }
}
