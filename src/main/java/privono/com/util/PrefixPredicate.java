/*
 * Guava predicate matching strings that start with a fixed prefix; cacheList uses it to pick
 * list-cache keys to invalidate.
 */
package privono.com.util;

import com.google.common.base.Predicate;

/**
 * Prefix predicate
 */
final class PrefixPredicate implements Predicate {
    final String prefix;

    PrefixPredicate(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean apply(Object s) {
        // A non-String argument fails the cast.
        return matchesPrefix((String) s);
    }

    public boolean matchesPrefix(String string) {
        return string.startsWith(prefix);
    }
}
