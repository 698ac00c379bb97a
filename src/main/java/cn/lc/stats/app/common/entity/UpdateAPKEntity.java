/*
 * Reads update information from one flat JSON reply into a new entity: version, update level,
 * message and download path. No field is checked or converted, so callers get the raw strings,
 * with "" for every absent key.
 */
package cn.lc.stats.app.common.entity;

import org.json.JSONObject;

/**
 * 版本更新：version版本号，leave更新等级(0/1/2)，msg更新描述，filepath下载地址
 */
public class UpdateAPKEntity extends BaseEntity
{
    private String version;

    private String leave;

    private String msg;

    private String filepath;

    public UpdateAPKEntity getModel(String json) throws Exception
    {
        JSONObject obj = new JSONObject(json);

        UpdateAPKEntity entity = new UpdateAPKEntity();

        // version stays text; no numeric parsing or comparison happens in this class.
        entity.setVersion(obj.optString("version"));

        // leave is not checked against 0, 1 or 2 here. A missing key gives "", which matches none
        // of the levels.
        entity.setLeave(obj.optString("leave"));

        entity.setMsg(obj.optString("msg"));

        // filepath is taken as given, whether the download path is absolute or relative.
        entity.setFilepath(obj.optString("filepath"));

        return entity;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getLeave()
    {
        return leave;
    }

    public void setLeave(String leave)
    {
        this.leave = leave;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public String getFilepath()
    {
        return filepath;
    }

    public void setFilepath(String filepath)
    {
        this.filepath = filepath;
    }
}
