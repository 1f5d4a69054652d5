package com.seltavik.ld.lang.model;

/** One change pushed by FCM for the language DB: the table, the row (key_id), and the column and value to write. */
public class ContentUpdate {
    /**
     * Every field stays null until its setter is called.
     */
    private String entityTableName;
    private String entityId;
    private String columnName;
    private String value;

    public String getEntityTableName() {
        return entityTableName;
    }

    public void setEntityTableName(String entityTableName) {
        this.entityTableName = entityTableName;
    }

    /**
     * The row's key_id, kept as text.
     */
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
