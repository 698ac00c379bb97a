/*
 * Parses search keywords from a reply's arcList, each carrying only a name. SearchActivity shows
 * them as hot keys and searches for the name that is tapped. Elements are kept in reply order.
 */
package cn.lc.stats.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRecommonEntity extends BaseEntity
{
    private String name;

    /**
     * Reads the "arcList" array; a missing array gives an empty list.
     */
    public List<SearchRecommonEntity> getListEntity(String json) throws Exception
    {
        JSONObject obj = new JSONObject(json);

        List<SearchRecommonEntity> list = new ArrayList<SearchRecommonEntity>();

        JSONArray array1 = obj.optJSONArray("arcList");

        for (int i = 0; array1 != null && i < array1.length(); i++)
        {
            // A non-object element throws here and ends the parse, so the caller gets an exception
            // rather than a shorter list.
            JSONObject obj1 = array1.getJSONObject(i);
            SearchRecommonEntity entity = new SearchRecommonEntity();
            // A keyword without "name" becomes "", which would later be searched as an empty
            // string.
            entity.setName(obj1.optString("name"));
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
}
