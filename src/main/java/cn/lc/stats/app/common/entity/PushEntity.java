/*
 * Reads a push message's type, title and url from one flat JSON object. When called on any
 * instance it returns a new entity and leaves the receiver untouched. Text that is not a JSON
 * object makes the constructor throw to the caller.
 */
package cn.lc.stats.app.common.entity;

import org.json.JSONObject;

/**
 * 推送消息
 */
public class PushEntity extends BaseEntity
{
    private String type;

    private String title;

    private String url;

    public PushEntity getEntity(String json) throws Exception
    {
        JSONObject obj = new JSONObject(json);

        PushEntity entity = new PushEntity();

        // Each missing key becomes "", so a payload with none of the three keys still yields an
        // entity whose fields are all empty strings.
        entity.setType(obj.optString("type"));

        entity.setTitle(obj.optString("title"));

        entity.setUrl(obj.optString("url"));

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

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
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
