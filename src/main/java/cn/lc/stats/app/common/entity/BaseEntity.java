/*
 * Shared base that gives every JSON-parsed entity a string id, plus a baseType value that can be
 * set.
 */
package cn.lc.stats.app.common.entity;

/**
 * 实体基类
 */
public class BaseEntity
{
    private String id;

    private String baseType;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setBaseType(String baseType)
    {
        this.baseType = baseType;
    }
}
