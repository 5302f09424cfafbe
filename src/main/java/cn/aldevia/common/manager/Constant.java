/*
 * Holds the KVDB key under which UserManager stores its User.
 */
package cn.aldevia.common.manager;

public class Constant {
    public static final String  DB_KEY_USER_INSTANCE     = "DB_KEY_USER_INSTANCE";
}
