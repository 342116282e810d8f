/*
 * Holds a search word with its numeric ID and exports it as an array or as ContentValues.
 */
package com.dratenex.ygsj.model;

import android.content.ContentValues;

public class CommonwealJobSearchModel
{
    private Integer WordsID;
    private String WordsName;

    public Integer getWordsID(){return WordsID;}
    public void setWordsID(Integer wordsID){WordsID=wordsID;}

    public String getWordsName()
    {
        return WordsName;
    }
    public void setWordsName(String wordsName)
    {
        WordsName=wordsName;
    }

    /**
     * Only WordsName is included; WordsID appears in toContentValues but not here.
     */
    public Object[] toArray(){
        return new Object[] { WordsName};
    }

    public ContentValues toContentValues(){
        ContentValues conventValues = new ContentValues();
        conventValues.put("WordsID",WordsID);
        conventValues.put("WordsName",WordsName);


        return conventValues;
    }
}
