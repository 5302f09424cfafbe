/*
 * Builds the JSON body used by the plugin list endpoints: filter names fields, limit and offset
 * page the results, order maps a field to 1 or -1, and query maps a field to an operator object.
 * Calls chain, for example new XLinkQueryRequest().addFilter("pm25").setOrder("create_time",
 * ORDER.DESCEND), leaving filter=["pm25"] and order={"create_time":-1}. Gson serialises the
 * private fields too.
 */
package cn.aldevia.api.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XLinkQueryRequest {
    private List<String> filter = new ArrayList<>();
    /**
     * Public ints, so a request that never sets them sends 0 for both.
     */
    public int limit;
    public int offset;
    /**
     * A HashMap, so calling setOrder again with the same key replaces its direction, and with
     * several keys the JSON key order need not follow the call order.
     */
    private Map<String, Integer> order = new HashMap<>();
    private Map<String, Query> query = new HashMap<>();

    public XLinkQueryRequest addFilter(String s) {
        this.filter.add(s);
        return this;
    }

    public XLinkQueryRequest setOrder(String key, ORDER value) {
        this.order.put(key, value.value);
        return this;
    }

    /**
     * Replaces any earlier condition on the same key.
     */
    public XLinkQueryRequest addQuery(String key, Query query) {
        this.query.put(key, query);
        return this;
    }

    public enum ORDER {
        DESCEND(-1),
        ASCEND(1);

        public int value;

        ORDER(int value) {
            this.value = value;
        }
    }

    /**
     * Each setter fills one operator; with plain Gson, unset operators stay null and are left out.
     * For example, new Query<Integer>().greater(5).lessAndEqual(10) gives {"$gt":5,"$lte":10}.
     */
    public static class Query<T> {
        public T $lt;
        public T $lte;
        public T $gt;
        public T $gte;
        public List<T> $in;
        public T $regex;

        public Query<T> in(List<T> in) {
            this.$in = in;
            return this;
        }

        public Query<T> less(T less) {
            this.$lt = less;
            return this;
        }

        public Query<T> lessAndEqual(T lessAndEqual) {
            this.$lte = lessAndEqual;
            return this;
        }

        public Query<T> greater(T greater) {
            this.$gt = greater;
            return this;
        }

        public Query<T> greaterAndEqual(T greaterAndEqual) {
            this.$gte = greaterAndEqual;
            return this;
        }

        public Query<T> regex(T regex) {
            this.$regex = regex;
            return this;
        }
    }
}
