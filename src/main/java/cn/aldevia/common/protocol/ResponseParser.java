/*
 * Converts a raw response command into a task's typed result.
 */
package cn.aldevia.common.protocol;

public interface ResponseParser<T> {
    T parse(Cmd response);
}
