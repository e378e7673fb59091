/*
 * Describes one media file of a creative: its source, type, delivery, pixel size, bitrate and
 * scaling flags, with a readable dump for logging.
 */
package com.obleno.adinfo.vo;

public class MediaFile {
	 public String source;
     public String id;
     public String type;
     public String delivery;
     public int width;
     public int height;
     public boolean scalable = true;
     public boolean maintainAspectRatio = true;
     public String apiFramework;
     public int bitrate;
     
     /**
      * Builds a bracketed string of every field, each as name=value followed by a space, with no
      * space after bitrate; unset strings print as null and unset ints as 0.
      */
     public String toString(){
    	 String output = "[ " +
    	 		"source=" + source + " " +
    	 		"id=" + id + " " +
    	 		"type=" + type + " " +
    	 		"delivery=" + delivery + " " +
    	 		"width=" + width + " " +
    	 		"height=" + height + " " +
    	 		"scalable=" + scalable + " " +
    	 		"maintainAspectRatio=" + maintainAspectRatio + " " +
    	 		"apiFramework=" + apiFramework + " " +
    	 		"bitrate=" + bitrate + 
    	 "]";
    	 return "MediaFile " + output;
     }
}
