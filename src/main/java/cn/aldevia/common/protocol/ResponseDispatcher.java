/*
 * Routes an incoming response by its sequence number: when a tracked task has that id the
 * CmdManager finishes it, otherwise the ResponseResolver receives it, since no task is waiting.
 */
package cn.aldevia.common.protocol;

import io.xlink.wifi.sdk.XDevice;

public class ResponseDispatcher {

    private CmdManager mCmdManager;
    private ResponseResolver mResponseResolver;

    public ResponseDispatcher(CmdManager cmdManager, ResponseResolver resolver){
        this.mCmdManager = cmdManager;
        this.mResponseResolver = resolver;
    }

    public void dispatch(XDevice xDevice, Cmd response) {
        Task task = mCmdManager.getTask(response.getSeq());
        if (task == null) {
            mResponseResolver.resolve(xDevice, response);
        } else {
            mCmdManager.finishTask(response.getSeq(), response);
        }
    }
}
