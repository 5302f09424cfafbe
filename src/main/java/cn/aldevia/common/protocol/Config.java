/*
 * Shared task timeout constant: 10 * 1000 gives 10000.
 */
package cn.aldevia.common.protocol;

public class Config {
    public static final int TASK_TIMEOUT = 10 * 1000;
}
