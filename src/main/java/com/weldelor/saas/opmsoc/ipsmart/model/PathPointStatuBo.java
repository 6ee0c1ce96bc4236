/*
 * Route-planning state for one point: a reached flag and a distance, initially false and 0.0.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

/** 
 * 路线规划中巡检路径状态图
 *
 */
public class PathPointStatuBo {
	public String ID;
	public KeyPatrolPointBo keyPatrolPoint;
	public Boolean approachOrNot = false;
	public Double dis = 0.0;
}
