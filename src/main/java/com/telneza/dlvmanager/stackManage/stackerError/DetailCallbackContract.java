/*
 * Defines one callback interface whose refreshData method takes a type string.
 */
package com.telneza.dlvmanager.stackManage.stackerError;

public class DetailCallbackContract {
    public interface Callback {
        void refreshData(String type);
    }
}
