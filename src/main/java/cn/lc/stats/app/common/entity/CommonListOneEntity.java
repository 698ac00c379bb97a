/*
 * Holds one list page's settings, parsed from a JSON object's title, baseUrl, paging,
 * isSelectYear, isSelectMonth and arrow keys, plus its rows, which NewCommonListEntity parses from
 * the same JSON text.
 */
package cn.lc.stats.app.common.entity;

import java.util.List;

import org.json.JSONObject;

public class CommonListOneEntity extends BaseEntity
{
    private String title;

    private String arrow;// 是否有下拉框

    private String baseUrl;

    private String paging;

    private String isSelectYear;

    private String isSelectMonth;

    /**
     * Set only through setListData or getEntity, so it is null on an instance made by the
     * constructor alone.
     */
    private List<NewCommonListEntity> listData;

    public CommonListOneEntity getEntity(String json) throws Exception
    {
        // Builds and returns a new entity instead of filling this one, so any throwaway instance
        // can be used to call it. Invalid JSON throws JSONException out of the method. optString
        // gives an empty string for a missing key, so the parsed fields are never null.
        JSONObject obj = new JSONObject(json);

        CommonListOneEntity entity = new CommonListOneEntity();

        entity.setTitle(obj.optString("title"));

        entity.setBaseUrl(obj.optString("baseUrl"));

        entity.setPaging(obj.optString("paging"));

        entity.setIsSelectMonth(obj.optString("isSelectMonth"));

        entity.setIsSelectYear(obj.optString("isSelectYear"));

        entity.setArrow(obj.optString("arrow"));

        NewCommonListEntity nce = new NewCommonListEntity();

        // The whole json string, not a sub-object, goes to getListEntity, which parses it again to
        // read the rows.
        List<NewCommonListEntity> listData = nce.getListEntity(json);

        entity.setListData(listData);

        return entity;

    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public String getPaging()
    {
        return paging;
    }

    public void setPaging(String paging)
    {
        this.paging = paging;
    }

    public String getIsSelectYear()
    {
        return isSelectYear;
    }

    public void setIsSelectYear(String isSelectYear)
    {
        this.isSelectYear = isSelectYear;
    }

    public String getIsSelectMonth()
    {
        return isSelectMonth;
    }

    public void setIsSelectMonth(String isSelectMonth)
    {
        this.isSelectMonth = isSelectMonth;
    }

    public List<NewCommonListEntity> getListData()
    {
        return listData;
    }

    public void setListData(List<NewCommonListEntity> listData)
    {
        this.listData = listData;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getArrow()
    {
        return arrow;
    }

    public void setArrow(String arrow)
    {
        this.arrow = arrow;
    }

}
