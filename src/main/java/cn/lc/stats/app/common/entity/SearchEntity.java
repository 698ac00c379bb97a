/*
 * Parses a search page's JSON into the choices it offers: years, months, target names and a
 * two-level tree of categories. getEntity reads the top-level types string and a data object, then
 * fills one list per array. The year, month and target arrays are each parsed inside their own try
 * block, so a missing or malformed array leaves that list empty or partly filled. The cate array
 * and each category's son array are required, and any fault in them ends the whole call with an
 * exception.
 */
package cn.lc.stats.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchEntity extends BaseEntity
{
    /**
     * All four lists are filled only by getEntity or the setters, so they are null on an instance
     * made by the constructor alone.
     */
    private List<SearchYear> searchYear;

    private List<SearchPoint> searchPoint;

    private List<SearchMonth> searchMonth;

    private List<SearchArea> searchArea;

    /**
     * 获取到查询信息
     */
    public SearchEntity getEntity(String json) throws Exception
    {

        // Builds a new SearchEntity; the receiver only acts as a factory and its own lists stay as
        // they were.
        JSONObject obj = new JSONObject(json);

        SearchEntity searchEntity = new SearchEntity();

        // data is required. When it is missing, optJSONObject returns null and the first dataObj
        // call below throws NullPointerException out of getEntity.
        JSONObject dataObj = obj.optJSONObject("data");

        // setBaseType is inherited from BaseEntity, and types is read from the top level, not from
        // data.
        searchEntity.setBaseType(obj.optString("types"));

        JSONArray arrayYear = dataObj.optJSONArray("year");

        List<SearchYear> listYear = new ArrayList<SearchYear>();

        try
        {

            // A missing year array makes length() throw NullPointerException, which the catch
            // prints, leaving listYear empty. If an element partway through is not an object, the
            // items before it are kept.
            for (int i = 0; i < arrayYear.length(); i++)
            {

                JSONObject obj1 = (JSONObject) arrayYear.get(i);

                SearchYear sy = new SearchYear();
                // For years and months, the JSON value becomes the id and name stays the label
                // shown.
                sy.setId(obj1.optString("value"));
                sy.setName(obj1.optString("name"));
                listYear.add(sy);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        List<SearchMonth> listMonth = new ArrayList<SearchMonth>();
        try
        {

            JSONArray arrayMonth = dataObj.optJSONArray("month");

            for (int i = 0; i < arrayMonth.length(); i++)
            {

                JSONObject obj1 = (JSONObject) arrayMonth.get(i);
                SearchMonth sm = new SearchMonth();
                sm.setId(obj1.optString("value"));
                sm.setName(obj1.optString("name"));
                listMonth.add(sm);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        List<SearchPoint> listPoint = new ArrayList<SearchPoint>();
        try
        {

            JSONArray arrayPoint = dataObj.optJSONArray("target");

            for (int i = 0; i < arrayPoint.length(); i++)
            {

                JSONObject obj1 = (JSONObject) arrayPoint.get(i);

                SearchPoint sp = new SearchPoint();
                // A target keeps a single string: the JSON value is stored as its name.
                sp.setName(obj1.optString("value"));
                listPoint.add(sp);
            }
        }
        catch (Exception e)
        {

            e.printStackTrace();

        }

        // cate has no try block, so a missing array or a non-object element throws out of
        // getEntity and no entity is returned.
        JSONArray arrayArea = dataObj.optJSONArray("cate");

        List<SearchArea> list = new ArrayList<SearchArea>();

        for (int i = 0; i < arrayArea.length(); i++)
        {
            JSONObject obj1 = (JSONObject) arrayArea.get(i);
            SearchArea area = new SearchArea();
            area.setCid(obj1.optString("cid"));
            area.setIsarea(obj1.optString("isarea"));
            area.setName(obj1.optString("name"));
            area.setPid(obj1.optString("pid"));
            area.setTypes(obj1.optString("types"));
            area.setWithyear(obj1.optString("withyear"));
            area.setYorm(obj1.optString("yorm"));
            area.setFunction(obj1.optString("function"));

            List<SearchArea> listson = new ArrayList<SearchArea>();
            // Every category must have a son array, even an empty one. Only two levels are read,
            // so son arrays inside children are ignored and each child's list stays null.
            JSONArray arrayAreaSon = obj1.optJSONArray("son");

            for (int j = 0; j < arrayAreaSon.length(); j++)
            {

                JSONObject obj2 = (JSONObject) arrayAreaSon.get(j);

                SearchArea son = new SearchArea();
                son.setCid(obj2.optString("cid"));
                son.setIsarea(obj2.optString("isarea"));
                son.setName(obj2.optString("name"));
                son.setPid(obj2.optString("pid"));
                son.setTypes(obj2.optString("types"));
                son.setWithyear(obj2.optString("withyear"));
                son.setYorm(obj2.optString("yorm"));
                son.setFunction(obj2.optString("function"));
                listson.add(son);
            }

            area.setList(listson);

            list.add(area);

        }
        
        // The lists are attached only after all parsing succeeds. The year, month and target lists
        // are never null, though they may be empty.
        searchEntity.setSearchMonth(listMonth);
        searchEntity.setSearchYear(listYear);
        searchEntity.setSearchArea(list);
        searchEntity.setSearchPoint(listPoint);
        
        return searchEntity;

    }

    public List<SearchYear> getSearchYear()
    {
        return searchYear;
    }

    public void setSearchYear(List<SearchYear> searchYear)
    {
        this.searchYear = searchYear;
    }

    public List<SearchPoint> getSearchPoint()
    {
        return searchPoint;
    }

    public void setSearchPoint(List<SearchPoint> searchPoint)
    {
        this.searchPoint = searchPoint;
    }

    public List<SearchMonth> getSearchMonth()
    {
        return searchMonth;
    }

    public void setSearchMonth(List<SearchMonth> searchMonth)
    {
        this.searchMonth = searchMonth;
    }

    public List<SearchArea> getSearchArea()
    {
        return searchArea;
    }

    public void setSearchArea(List<SearchArea> searchArea)
    {
        this.searchArea = searchArea;
    }

    /**
     * 请求的类容 二级为地区分类
     * 
     */
    public class SearchArea
    {

        /**
         * SearchArea is an inner class, so each instance holds the SearchEntity that created it.
         * getEntity sets every field except son, which stays null on parsed items. list holds the
         * children of top-level categories.
         */
        private String cid;
        private String pid;
        private String name;
        private String types;
        private String yorm;
        private String withyear;
        private String isarea;
        private String function;
        private String son; // 其下是否还有下一级功能
        private List<SearchArea> list;

        public String getSon()
        {
            return son;
        }

        public void setSon(String son)
        {
            this.son = son;
        }

        public String getCid()
        {
            return cid;
        }

        public void setCid(String cid)
        {
            this.cid = cid;
        }

        

        public String getPid()
        {
            return pid;
        }

        public void setPid(String pid)
        {
            this.pid = pid;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getTypes()
        {
            return types;
        }

        public void setTypes(String types)
        {
            this.types = types;
        }

        public String getYorm()
        {
            return yorm;
        }

        public void setYorm(String yorm)
        {
            this.yorm = yorm;
        }

        public String getWithyear()
        {
            return withyear;
        }

        public void setWithyear(String withyear)
        {
            this.withyear = withyear;
        }

        public String getIsarea()
        {
            return isarea;
        }

        public void setIsarea(String isarea)
        {
            this.isarea = isarea;
        }

        public String getFunction()
        {
            return function;
        }

        public void setFunction(String function)
        {
            this.function = function;
        }

        public List<SearchArea> getList()
        {
            return list;
        }

        public void setList(List<SearchArea> list)
        {
            this.list = list;
        }

    }

    /**
     * 请求的目标类容
     * 
     */
    public class SearchPoint
    {
        private String name;

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }
    }

    /**
     * 请求的目标类容
     * 
     */
    public class SearchAreaArray
    {
        /**
         * getEntity never fills SearchAreaArray; its array holds only what callers set.
         */
        private String[] array;

        public String[] getArray()
        {
            return array;
        }

        public void setArray(String[] array)
        {
            this.array = array;
        }

    }

    /**
     * 请求的月份内容
     * 
     */
    public class SearchMonth
    {
        private String id;
        private String name;

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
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

    /**
     * 请求的年份内容
     * 
     */
    public class SearchYear
    {
        private String id;
        private String name;

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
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

}
