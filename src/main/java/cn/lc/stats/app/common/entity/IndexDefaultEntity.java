/*
 * Parses the arcList array of a JSON object into a flat list of entries, each taking id, title,
 * function, son and ft from its item and the defaultYear from the top level.
 */
package cn.lc.stats.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexDefaultEntity extends BaseEntity
{

    private String title;

    /**
     * time and imgPath are never set by getListEntity and stay null on parsed entries.
     */
    private String time;

    private String imgPath;

    private String function;

    /**
     * Starts as an empty string, but getListEntity overwrites it with optString's result, which is
     * also empty when the key is absent.
     */
    private String defaultYear = "";

    private String ft;

    private String son;// 子类

    public List<IndexDefaultEntity> getListEntity(String json) throws Exception
    {
        JSONObject obj = new JSONObject(json);

        List<IndexDefaultEntity> list = new ArrayList<IndexDefaultEntity>();

        // getJSONArray throws JSONException when arcList is missing, unlike the optString reads,
        // which fall back to empty strings. A new list is returned and the receiver is not
        // changed.
        JSONArray array1 = obj.getJSONArray("arcList");

        for (int i = 0; i < array1.length(); i++)
        {
            JSONObject obj1 = (JSONObject) array1.get(i);
            IndexDefaultEntity entity = new IndexDefaultEntity();
            entity.setId(obj1.optString("id"));
            entity.setTitle(obj1.optString("title"));
            entity.setFunction(obj1.optString("function"));
            entity.setSon(obj1.optString("son"));
            entity.setFt(obj1.optString("ft"));
            // Read from the top-level object rather than the item, so every entry gets the same
            // value.
            entity.setDefaultYear(obj.optString("defaultYear"));
            list.add(entity);

        }

        return list;

    }

    public String getFt()
    {
        return ft;
    }

    public void setFt(String ft)
    {
        this.ft = ft;
    }

    public String getDefaultYear()
    {
        return defaultYear;
    }

    public void setDefaultYear(String defaultYear)
    {
        this.defaultYear = defaultYear;
    }

    public String getSon()
    {
        return son;
    }

    public void setSon(String son)
    {
        this.son = son;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public String getImgPath()
    {
        return imgPath;
    }

    public void setImgPath(String imgPath)
    {
        this.imgPath = imgPath;
    }

    public String getFunction()
    {
        return function;
    }

    public void setFunction(String function)
    {
        this.function = function;
    }

}
