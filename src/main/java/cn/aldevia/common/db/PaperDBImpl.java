/*
 * DBImpl backed by Paper's default book: each call opens Paper.book() and maps onto the matching
 * read, write, delete, exist or key-listing call.
 */
package cn.aldevia.common.db;

import io.paperdb.Paper;

import java.util.List;

public class PaperDBImpl implements DBImpl {

    @Override
    public void init(KVDB db) {
        // Needs KVDB's context to be set already, which KVDB.init does before calling here.
        Paper.init(db.getContext());
    }

    @Override
    public <T> void set(String key, T v) {
        Paper.book().write(key, v);
    }

    @Override
    public <T> T get(String key) {
        T o = null;
        try {
            // Any exception from the read is dropped, so callers get null instead.
            o = Paper.book().read(key);
        } catch (Exception e) {}
        return o;
    }

    @Override
    public <T> T get(String key, T defaultV) {
        T o = null;
        try {
            o = Paper.book().read(key, defaultV);
        } catch (Exception e) {}
        return o;
    }

    @Override
    public void remove(String key) {
        Paper.book().delete(key);
    }

    @Override
    public void clear(String key) {
        Paper.book().destroy();
    }

    @Override
    public List<String> allKeys() {
        return Paper.book().getAllKeys();
    }

    @Override
    public boolean contains(String key) {
        return Paper.book().exist(key);
    }
}
