/*
 * Declares a callback that asks a listener to refresh data for an error number.
 */
package com.telneza.dlvmanager.carCheckManage.carError;

public class DetailCallbackContract {
    public interface Callback{
        void refreshData(String errorNo);
    }
}
