/*
 * Defines the callback a detail tab calls after a successful status update.
 */
package com.telneza.dlvmanager.stackManage.stackerManage;

public class DetailCallbackContract {


    public interface Callback {
        //確認未使用，狀態更新成功::更新充電架頁面data
        void refreshData();

    }

    public DetailCallbackContract() {

    }

}
