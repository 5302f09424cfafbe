package com.baidu.location.c;

import java.util.TimerTask;

/**
 * Timer task of the StepDetector: processes the sensor samples on every tick.
 */
class StepUpdateTask extends TimerTask {
    final StepDetector mDetector;

    StepUpdateTask(StepDetector owner) {
        this.mDetector = owner;
    }

    @Override
    public void run() {
        // Runs on the Timer's background thread each time the timer fires.
        this.mDetector.update();
    }
}
