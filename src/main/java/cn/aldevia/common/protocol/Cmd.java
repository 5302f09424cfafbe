/*
 * Command contract; getSeq is matched against task ids by ResponseDispatcher.
 */
package cn.aldevia.common.protocol;

public interface Cmd {
    boolean isValid();
    int getSeq();
    byte[] toBytes();
}
