/*
 * Key-value storage contract that KVDB delegates to; init gets the KVDB itself so the backend can
 * read its context.
 */
package cn.aldevia.common.db;

import java.util.List;

public interface DBImpl {
    void init(KVDB db);
    <T> void set(String key, T v);
    <T> T get(String key);
    <T> T get(String key, T defaultV);
    void remove(String key);
    void clear(String key);
    List<String> allKeys();
    boolean contains(String key);
}
