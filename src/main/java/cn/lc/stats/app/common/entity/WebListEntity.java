/*
 * Parses web list rows from a reply's arcList. Each row has an id plus item, function, ft and son
 * strings, kept exactly as received. getListEntity runs on any instance and returns new entities
 * in array order. Text that is not an object, or an element that is not an object, throws to the
 * caller.
 */
package cn.lc.stats.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebListEntity extends BaseEntity
{
    private String item;

    private String function;

    private String ft;

    private String son;

    /**
     * Reads the "arcList" array; a missing array gives an empty list.
     */
    public List<WebListEntity> getListEntity(String json) throws Exception
    {
        JSONObject obj = new JSONObject(json);

        List<WebListEntity> list = new ArrayList<WebListEntity>();

        JSONArray array1 = obj.optJSONArray("arcList");

        for (int i = 0; array1 != null && i < array1.length(); i++)
        {
            // A non-object element makes getJSONObject throw, failing the whole list rather than
            // skipping one row.
            JSONObject obj1 = array1.getJSONObject(i);
            WebListEntity entity = new WebListEntity();
            // The id goes into the inherited BaseEntity field and is read back with getId.
            entity.setId(obj1.optString("id"));
            entity.setItem(obj1.optString("item"));
            entity.setFunction(obj1.optString("function"));
            // ft and son are stored as raw strings with no interpretation here; a missing key
            // gives "".
            entity.setFt(obj1.optString("ft"));
            entity.setSon(obj1.optString("son"));
            list.add(entity);
        }

        return list;
    }

    public String getItem()
    {
        return item;
    }

    public void setItem(String item)
    {
        this.item = item;
    }

    public String getFunction()
    {
        return function;
    }

    public void setFunction(String function)
    {
        this.function = function;
    }

    public String getFt()
    {
        return ft;
    }

    public void setFt(String ft)
    {
        this.ft = ft;
    }

    public String getSon()
    {
        return son;
    }

    public void setSon(String son)
    {
        this.son = son;
    }
}
