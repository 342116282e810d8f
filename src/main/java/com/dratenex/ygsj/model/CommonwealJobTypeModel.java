/*
 * Holds one job type entry: a type ID, a ParentType value, its TypeLevel, a display name, a sort
 * value ThisOrder and an IsSelected flag. All numeric fields are boxed so they can stay null. The
 * six values are exported either positionally via toArray or keyed by field name via
 * toContentValues, in the same order in both.
 */
package com.dratenex.ygsj.model;

import android.content.ContentValues;

public class CommonwealJobTypeModel
{
    private Integer TypeID;
    private Integer ParentType;
    private Integer TypeLevel;
    private String TypeName;
    private Integer ThisOrder;
    private Integer IsSelected;

    public Integer getTypeID(){return TypeID;}
    public void setTypeID(Integer typeID){TypeID=typeID;}

    public Integer getParentType(){return ParentType;}
    public void setParentType(Integer parentType){ParentType=parentType;}

    public Integer getTypeLevel(){return TypeLevel;}
    public void setTypeLevel(Integer typeLevel){TypeLevel=typeLevel;}

    public String getTypeName()
    {
        return TypeName;
    }
    public void setTypeName(String typeName)
    {
        TypeName=typeName;
    }

    public Integer getThisOrder(){return ThisOrder;}
    public void setThisOrder(Integer thisOrder){ThisOrder=thisOrder;}

    public Integer getIsSelected(){return IsSelected;}
    public void setIsSelected(Integer isSelected){IsSelected=isSelected;}

    /**
     * Order is TypeID, ParentType, TypeLevel, TypeName, ThisOrder, IsSelected, so TypeName sits at
     * index 3.
     */
    public Object[] toArray(){
        return new Object[] { TypeID, ParentType, TypeLevel, TypeName, ThisOrder, IsSelected};
    }

    public ContentValues toContentValues(){
        ContentValues conventValues = new ContentValues();
        conventValues.put("TypeID",TypeID);
        conventValues.put("ParentType",ParentType);
        conventValues.put("TypeLevel", TypeLevel);
        conventValues.put("TypeName",TypeName);
        conventValues.put("ThisOrder",ThisOrder);
        conventValues.put("IsSelected",IsSelected);

        return conventValues;
    }
}
