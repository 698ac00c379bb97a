/*
 * Carries the same page settings and rows as the one-list entity, plus a list of ChangeFunction
 * items read from the changedata array, each with a name, type, son, url and icon. getEntity
 * parses the JSON text for the header fields and changedata, and passes the same text to
 * NewCommonListEntity for the rows.
 */
package cn.lc.stats.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonListTwoEntity extends BaseEntity
{
    private String title;

    private String arrow;// 是否有下拉框

    private String baseUrl;

    private String paging;

    private String isSelectYear;

    private String isSelectMonth;

    private List<NewCommonListEntity> listData;

    /**
     * Built by getEntity in changedata order, and empty when that array has no elements.
     */
    private List<ChangeFunction> listFunction;

    public CommonListTwoEntity getEntity(String json) throws Exception
    {
        // Returns a fresh entity, leaving the receiver's fields untouched; malformed JSON throws
        // out of the method.
        JSONObject obj = new JSONObject(json);

        CommonListTwoEntity entity = new CommonListTwoEntity();

        entity.setTitle(obj.optString("title"));

        entity.setBaseUrl(obj.optString("baseUrl"));

        entity.setPaging(obj.optString("paging"));

        entity.setIsSelectMonth(obj.optString("isSelectMonth"));

        entity.setIsSelectYear(obj.optString("isSelectYear"));

        entity.setArrow(obj.optString("arrow"));

        NewCommonListEntity nce = new NewCommonListEntity();

        List<NewCommonListEntity> listData = nce.getListEntity(json);

        entity.setListData(listData);
        
        List<ChangeFunction> listChange = new ArrayList<ChangeFunction>();

        // optJSONArray returns null when changedata is missing or not an array. The loop then
        // throws NullPointerException out of getEntity, so this page's JSON must carry the array,
        // even if it is empty.
        JSONArray array1 = obj.optJSONArray("changedata");

        for (int i = 0; i < array1.length(); i++)
        {

            // Each element must be a JSON object; anything else makes the cast throw
            // ClassCastException and stops the whole parse.
            JSONObject obj1 = (JSONObject) array1.get(i);
            ChangeFunction cf = new ChangeFunction();
            cf.setName(obj1.optString("name"));
            cf.setType(obj1.optString("type"));
            cf.setSon(obj1.optString("son"));
            cf.setUrl(obj1.optString("url"));
            // The JSON key is ico, not icon.
            cf.setIcon(obj1.optString("ico"));

            listChange.add(cf);

        }

        entity.setListFunction(listChange);

        return entity;

    }

    public List<ChangeFunction> getListFunction()
    {
        return listFunction;
    }

    public void setListFunction(List<ChangeFunction> listFunction)
    {
        this.listFunction = listFunction;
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

    /**
     * 类容页面改变的值
     */
    public class ChangeFunction
    {
        /**
         * ChangeFunction is an inner class, not a static one, so each instance holds a reference
         * to the CommonListTwoEntity that made it. Code outside needs an enclosing instance,
         * written as outer.new ChangeFunction(). Its fields stay null until set. getEntity sets
         * all five, using empty strings for absent keys.
         */
        private String name;

        private String type;

        private String son;

        private String icon;
        
        private String url;

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public String getSon()
        {
            return son;
        }

        public void setSon(String son)
        {
            this.son = son;
        }

        public String getIcon()
        {
            return icon;
        }

        public void setIcon(String icon)
        {
            this.icon = icon;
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

}
