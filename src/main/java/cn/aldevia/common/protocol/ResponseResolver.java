/*
 * Receives responses whose sequence number matches no tracked task.
 */
package cn.aldevia.common.protocol;

import io.xlink.wifi.sdk.XDevice;

public interface ResponseResolver {
    void resolve(XDevice device, Cmd response);
}
