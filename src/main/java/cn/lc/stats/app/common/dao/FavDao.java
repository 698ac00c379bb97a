/*
 * Holds one favourite entry: its function id, title, url and type, plus a flag for edit mode. id
 * has a getter but no setter, so nothing in this class ever writes it.
 */
package cn.lc.stats.app.common.dao;

/**
 * 收藏表，由DbUtils保存（id自增）
 */
public class FavDao
{
    private int id;

    private String favid;// 功能id

    private String title;

    private String url;

    private String type;// doc/chart

    /**
     * The flag is kept as the text "false" or "true" rather than a boolean, and starts as "false",
     * so a new entry is unselected until setChecked changes it.
     */
    private String checked = "false";// 编辑时是否选中

    public int getId()
    {
        return id;
    }

    public String getFavid()
    {
        return favid;
    }

    public void setFavid(String favid)
    {
        this.favid = favid;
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

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getChecked()
    {
        return checked;
    }

    public void setChecked(String checked)
    {
        this.checked = checked;
    }
}
