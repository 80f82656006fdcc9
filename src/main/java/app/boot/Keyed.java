/*
 * A generic holder for string-keyed values, used to pair group ids with trace commands.
 */
package app.boot;

public class Keyed<T> {
    /**
     * Entry overrides neither equals nor hashCode, so two entries with equal key and value still
     * count as distinct in sets.
     */
    public static class Entry<T> {
        String key;
        T value;

        public static <T> Entry<T> of(String key, T value) {
            return new Entry<>(key, value);
        }

        private Entry(String key, T value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public T getValue() {
            return value;
        }
    }
}
