/*
 * Room row in item_table under a generated id, with code, type, type description and category
 * columns beside the item JSON text. Each column is read and written through its getter and setter
 * pair.
 */
package com.telneza.dlvmanager.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A cached checklist template: item holds the DataItem as Gson JSON.
 */
@Entity(tableName = "item_table")
public class ItemEntity {
    /**
     * Null until Room assigns it on insert. Its column is named id, unlike the _id in
     * final_update_detail_table.
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;
    private String code;
    private String type;
    /**
     * Renamed columns: type_desc is stored as typeDesc and category as cate, so SQL must use those
     * names, not the field names.
     */
    @ColumnInfo(name = "typeDesc")
    private String type_desc;
    @ColumnInfo(name = "cate")
    private String category;
    private String item;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_desc() {
        return type_desc;
    }

    public void setType_desc(String type_desc) {
        this.type_desc = type_desc;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
