/*
 * Keeps table names as package-private constants.
 */
package com.telneza.dlvmanager.database;

public class Config {

    // name of table;
    static final String ITEM_TABLE = "item_table";
    /**
     * FinalUpdateDetailDao_Impl spells this name out literally, so renaming it here alone changes
     * no query.
     */
    static final String FINAL_UPDATE_DETAIL_TABLE = "final_update_detail_table";
    static final String SHIP_DELIVERY_TABLE = "ship_delivery_table";
    static final String PHOTO_TABLE = "photo_table";
    static final String LOW_TEMP_CAGE_RECORD_TABLE = "low_temp_cage_record_table";
}
