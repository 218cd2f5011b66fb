package com.telneza.dlvmanager.carCheckManage.carManage;

/**
 * Holds the callback a detail list uses to ask its host to reload.
 */
public class DetailCallbackContract {


    /**
     * Callback from a detail list back to its host
     */
    public interface Callback {

        /**
         * refreshData
         */
        void refreshData();

    }

}
