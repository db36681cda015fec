/*
 * Shared by the recommend services; none of its members is read yet.
 */
package kd.tdc.talp.common.constants.recommend;

/**
 * 人才推荐常量
 */
public interface RecommendConstants {
}
