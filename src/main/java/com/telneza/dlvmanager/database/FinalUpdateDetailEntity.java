/*
 * Room row in final_update_detail_table with the same code, update_at, relation and type fields as
 * DataFinalUpdateDetail, plus a generated key. Room reads and writes each column through its
 * getter and setter pair. The column names follow the field names, so update_at stays snake case
 * in SQL.
 */
package com.telneza.dlvmanager.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The last update_at seen for one checklist item (code) of one check type.
 */
@Entity(tableName = "final_update_detail_table")
public class FinalUpdateDetailEntity {
    /**
     * Left null on a new entity, Room assigns it on insert. The column is named _id, not id, so
     * raw queries must use _id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private Long id;
    private String code;
    private String update_at;
    private String relation;
    private String type;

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

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
