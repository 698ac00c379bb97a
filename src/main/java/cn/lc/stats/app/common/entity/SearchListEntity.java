/*
 * Parses a search result list from a reply's arcList, where each row has an id, a title and a
 * function value. getListEntity runs on a throwaway instance and returns new entities in array
 * order. A reply that is not a JSON object, or a non-object element, throws to the caller.
 */
package cn.lc.stats.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListEntity extends BaseEntity
{
    private String title;

    private String function;

    /**
     * Reads the "arcList" array; a missing array gives an empty list.
     */
    public List<SearchListEntity> getListEntity(String json) throws Exception
    {
        JSONObject obj = new JSONObject(json);

        List<SearchListEntity> list = new ArrayList<SearchListEntity>();

        JSONArray array1 = obj.optJSONArray("arcList");

        for (int i = 0; array1 != null && i < array1.length(); i++)
        {
            JSONObject obj1 = array1.getJSONObject(i);
            SearchListEntity entity = new SearchListEntity();
            // The id is stored in the inherited BaseEntity field, so callers read it through
            // getId, not through a field of this class.
            entity.setId(obj1.optString("id"));
            entity.setTitle(obj1.optString("title"));
            // function is kept as the raw string from the reply, and an absent key gives "".
            entity.setFunction(obj1.optString("function"));
            list.add(entity);
        }

        return list;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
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
