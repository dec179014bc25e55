/*
 * Carries only the label name, which has no setter.
 */
package com.neusoft.snap.label;

/**
 * 技能标签搜索结果
 */
public class SkillLabelVO {
    private String name;

    public String getName() { return name; }
}
