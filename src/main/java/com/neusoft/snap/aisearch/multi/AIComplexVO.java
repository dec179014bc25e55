/*
 * Plain mutable row holder for the combined smart-search list, filled through setters and carrying
 * no logic of its own. Which fields are set for a given showType and aiType is decided by the code
 * that builds the rows. The int fields default to 0, which matches none of the documented showType
 * or aiType values until they are set.
 */
package com.neusoft.snap.aisearch.multi;

/**
 * 综合结果列表的一行: showType 1 为分组头, 2 为条目; aiType 101 智者, 102 群组, 103 文章, 104 联系人
 */
public class AIComplexVO {
    private int showType;
    private int aiType;
    private String id;
    private String name;
    private String creatorId;
    private String blogUr;
    private String groupTyp;
    /**
     * Defaults to false until setBelongFlag is called.
     */
    private boolean belongFlag;

    public int getShowType() { return showType; }
    public void setShowType(int showType) { this.showType = showType; }
    public int getAiType() { return aiType; }
    public void setAiType(int aiType) { this.aiType = aiType; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCreatorId() { return creatorId; }
    public void setCreatorId(String creatorId) { this.creatorId = creatorId; }
    public String getBlogUr() { return blogUr; }
    public void setBlogUr(String blogUr) { this.blogUr = blogUr; }
    public String getGroupTyp() { return groupTyp; }
    public void setGroupTyp(String groupTyp) { this.groupTyp = groupTyp; }
    public boolean isBelongFlag() { return belongFlag; }
    public void setBelongFlag(boolean belongFlag) { this.belongFlag = belongFlag; }
}
