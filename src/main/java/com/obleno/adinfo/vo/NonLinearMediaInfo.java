/*
 * Holds the layout and timing data of a non-linear creative; both scaling flags default to true
 * and filled to false.
 */
package com.obleno.adinfo.vo;

public class NonLinearMediaInfo {
	public boolean maintainAspectRatio = true;
	public boolean scalable = true;
	public  boolean filled = false;
	public  int width;
	public  int height;
	public  int expandedWidth;
	public  int expandedHeight;
	public  String apiFramework;
	public  String id;
	public  int minSuggestedDuration;
	public  String creativeType;
}
