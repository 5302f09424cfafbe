package cn.aldevia.kaichi.util;

import com.legendmohe.rappid.util.RxUtil;

import rx.Observable;

/**
 * Rx helpers; the scheduler pair is the same one RxUtil gives the rest of the app.
 */
public class RxUtils {

    /**
     * Subscribes on the io scheduler and observes on the main thread.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        // Hands back the library's transformer as it is; apply it with compose().
        return RxUtil.applySchedulers();
    }
}
