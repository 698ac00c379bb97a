/*
 * Describes one row of a generic list page (name, icon, summary, type, url) and parses a server
 * reply into those rows. getListEntity runs on any instance and returns new entities, leaving its
 * receiver empty. The reply must be a JSON object, or the constructor throws to the caller.
 */
package cn.lc.stats.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCommonListEntity extends BaseEntity
{
    private String name;

    private String icon;

    private String summary;

    private String type;

    private String url;

    /**
     * Reads the "listData" array; a missing array gives an empty list.
     */
    public List<NewCommonListEntity> getListEntity(String json) throws Exception
    {
        JSONObject obj = new JSONObject(json);

        List<NewCommonListEntity> list = new ArrayList<NewCommonListEntity>();

        JSONArray array1 = obj.optJSONArray("listData");

        // Entries are taken in array order, so the list order matches the reply.
        for (int i = 0; array1 != null && i < array1.length(); i++)
        {
            // An element that is not a JSON object makes getJSONObject throw, which ends the parse
            // for the whole reply instead of dropping that row.
            JSONObject obj1 = array1.getJSONObject(i);
            NewCommonListEntity entity = new NewCommonListEntity();
            // Each optString returns "" for a missing key, so a row with only a name still gets
            // empty icon, summary, type and url rather than nulls.
            entity.setName(obj1.optString("name"));
            entity.setIcon(obj1.optString("icon"));
            entity.setSummary(obj1.optString("summary"));
            entity.setType(obj1.optString("type"));
            entity.setUrl(obj1.optString("url"));
            list.add(entity);
        }

        return list;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
