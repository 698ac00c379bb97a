/*
 * Parses the year picker part of a reply: display type, side, title and options. It also defines
 * Item, the option type shared with NewMonthEntity. getListEntity reads the "year" object and
 * passes its "list" array to Item.getList, which builds the options in array order. A value of
 * "both" in type marks a combined year and month dialog.
 */
package cn.lc.stats.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 年份选择
 */
public class NewYearEntity extends BaseEntity
{
    private String type;// both：年月同一对话框

    private String loc;// left/right

    private String title;

    /**
     * Initialised empty, so callers can iterate it even when the reply had no year object. setList
     * swaps in a new list rather than merging.
     */
    private List<Item> list = new ArrayList<Item>();

    /**
     * Reads the top-level "year" object. Without it the entity keeps null type/loc/title and an
     * empty list, so the page still shows its rows.
     */
    public NewYearEntity getListEntity(String json) throws Exception
    {
        JSONObject obj = new JSONObject(json);

        NewYearEntity entity = new NewYearEntity();

        JSONObject year = obj.optJSONObject("year");

        if (year != null)
        {
            entity.setType(year.optString("type"));
            entity.setLoc(year.optString("loc"));
            entity.setTitle(year.optString("title"));
            // A missing "list" key gives a null array here, which Item.getList handles by
            // returning an empty list.
            entity.setList(Item.getList(year.optJSONArray("list")));
        }

        return entity;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getLoc()
    {
        return loc;
    }

    public void setLoc(String loc)
    {
        this.loc = loc;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public List<Item> getList()
    {
        return list;
    }

    public void setList(List<Item> list)
    {
        this.list = list;
    }

    /**
     * 选项：name显示，value提交
     */
    public static class Item
    {
        private String name;

        private String value;

        /**
         * Package-private, so only entities in this package call it. A null array gives an empty
         * list. An element that is not an object makes getJSONObject throw, which aborts the
         * caller's parse.
         */
        static List<Item> getList(JSONArray array1) throws Exception
        {
            List<Item> list = new ArrayList<Item>();

            for (int i = 0; array1 != null && i < array1.length(); i++)
            {
                JSONObject obj1 = array1.getJSONObject(i);
                Item item = new Item();
                // optString yields "" for a missing name or value, so an option never holds null;
                // an option without a value therefore carries an empty string.
                item.setName(obj1.optString("name"));
                item.setValue(obj1.optString("value"));
                list.add(item);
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

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }
    }
}
