package com.hiflying.commons.log;

/**
 * Stand-in for the SmartLink SDK's log switch: the level the app sets.
 */
public class HFLog {
    public static int level;
}
