/*
 * Single-method callback that hands back a list of URL strings once camera work completes.
 */
package com.telneza.dlvmanager.Callback;

import java.util.List;

public interface InterfaceCameraCallBack {
    void onCameraComplete(List<String> urls);
}
