/*
 * Reads the addresses for a chart page from one flat JSON object: the main chart url and three
 * further urls. It returns a new entity and leaves the receiver untouched. Absent keys become "",
 * so a page can test each url for emptiness.
 */
package cn.lc.stats.app.common.entity;

import org.json.JSONObject;

/**
 * 图表页面：url主图表，url1-url3底部三个功能
 */
public class WebChartEntity extends BaseEntity
{
    private String url;

    private String url1;

    private String url2;

    private String url3;

    public WebChartEntity getEntity(String json) throws Exception
    {
        JSONObject obj = new JSONObject(json);

        WebChartEntity entity = new WebChartEntity();

        // optString never returns null here, so even a reply missing every key gives four empty
        // strings rather than nulls.
        entity.setUrl(obj.optString("url"));

        entity.setUrl1(obj.optString("url1"));

        entity.setUrl2(obj.optString("url2"));

        entity.setUrl3(obj.optString("url3"));

        return entity;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrl1()
    {
        return url1;
    }

    public void setUrl1(String url1)
    {
        this.url1 = url1;
    }

    public String getUrl2()
    {
        return url2;
    }

    public void setUrl2(String url2)
    {
        this.url2 = url2;
    }

    public String getUrl3()
    {
        return url3;
    }

    public void setUrl3(String url3)
    {
        this.url3 = url3;
    }
}
