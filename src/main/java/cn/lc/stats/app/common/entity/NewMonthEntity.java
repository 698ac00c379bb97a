/*
 * Parses the month picker part of a server reply: which side it sits on, its title, and its
 * name/value options. It reuses NewYearEntity.Item to read each option, so the year and month
 * pickers share one option type and one parser.
 */
package cn.lc.stats.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 月份选择
 */
public class NewMonthEntity extends BaseEntity
{
    private String loc;// left/right

    private String title;

    /**
     * Starts as an empty list, so getList is non-null on an entity that never saw a month object.
     * setList replaces the whole list rather than adding to it.
     */
    private List<NewYearEntity.Item> list = new ArrayList<NewYearEntity.Item>();

    /**
     * Reads the top-level "month" object. Without it the entity keeps null loc/title and an
     * empty list, so the page still shows its rows.
     */
    public NewMonthEntity getListEntity(String json) throws Exception
    {
        JSONObject obj = new JSONObject(json);

        NewMonthEntity entity = new NewMonthEntity();

        JSONObject month = obj.optJSONObject("month");

        if (month != null)
        {
            entity.setLoc(month.optString("loc"));
            entity.setTitle(month.optString("title"));
            // optJSONArray returns null when "list" is missing, and Item.getList turns that into
            // an empty list, so list stays non-null.
            entity.setList(NewYearEntity.Item.getList(month.optJSONArray("list")));
        }

        return entity;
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

    public List<NewYearEntity.Item> getList()
    {
        return list;
    }

    public void setList(List<NewYearEntity.Item> list)
    {
        this.list = list;
    }
}
