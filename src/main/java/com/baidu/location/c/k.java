package com.baidu.location.c;

import java.util.TimerTask;

/**
 * Timer task of the step detector i: processes the sensor samples on every tick.
 */
class k extends TimerTask {
    final i a;

    /**
     * Keeps the owner so each timer tick can call its g().
     */
    k(i owner) {
        this.a = owner;
    }

    @Override
    public void run() {
        this.a.g();
    }
}
