/*
 * One category as an id and a name, both Strings with plain accessors and no checks, listed inside
 * CourseType.
 */
package com.pelvivan.newlife.model;

public class CourseTypeInfo {
    private String typeId;
    private String typeName;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
