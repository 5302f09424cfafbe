/*
 * Generic list reply: the total count next to the page of T entries in list.
 */
package cn.aldevia.api.service;

import java.util.List;

public class XLinkQueryResponse<T> {
    public int count;
    public List<T> list;
}
