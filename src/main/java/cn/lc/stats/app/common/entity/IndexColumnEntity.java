/*
 * Describes one index column (name, icon, type, url) and turns a server JSON reply into a list of
 * them. getListEntity is called on a throwaway instance and builds fresh entities, so the instance
 * it runs on is never filled. The reply must parse as a JSON object, or the JSONObject constructor
 * throws and the exception passes to the caller.
 */
package cn.lc.stats.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexColumnEntity extends BaseEntity
{
    private String name;

    private String ico;

    private String type;

    private String url;

    /**
     * Reads the "arcList" array; a missing array gives an empty list.
     */
    public List<IndexColumnEntity> getListEntity(String json) throws Exception
    {
        JSONObject obj = new JSONObject(json);

        List<IndexColumnEntity> list = new ArrayList<IndexColumnEntity>();

        JSONArray array1 = obj.optJSONArray("arcList");

        // Entries are read in array order, so the returned list keeps the server's column order.
        for (int i = 0; array1 != null && i < array1.length(); i++)
        {
            // getJSONObject throws when an element is not an object, and that aborts the whole
            // parse rather than skipping the one row.
            JSONObject obj1 = array1.getJSONObject(i);
            IndexColumnEntity entity = new IndexColumnEntity();
            // optString gives an empty string, not null, for an absent key, so every field of a
            // parsed entity is non-null.
            entity.setName(obj1.optString("name"));
            entity.setIco(obj1.optString("ico"));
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

    public String getIco()
    {
        return ico;
    }

    public void setIco(String ico)
    {
        this.ico = ico;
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
