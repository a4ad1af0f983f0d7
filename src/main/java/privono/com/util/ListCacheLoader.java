/*
 * Loader for the list cache that produces no list; lists enter only through cacheList.
 */
package privono.com.util;

import com.google.common.cache.CacheLoader;

import java.util.List;

/**
 * List cache loader
 */
final class ListCacheLoader extends CacheLoader<String, List<?>> {
    @Override
    public List<?> load(String key) {
        return loadList(key);
    }

    public List<?> loadList(String key) {
        return null;
    }
}
