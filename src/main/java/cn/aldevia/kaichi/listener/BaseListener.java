/*
 * Generic single-method callback that receives a status value and a result value.
 */
package cn.aldevia.kaichi.listener;

public interface BaseListener<Status, Result> {
    void onCallBack(Status status, Result result);
}
