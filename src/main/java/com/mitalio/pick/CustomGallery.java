/*
 * Plain mutable holder for one gallery item's path, selection flag and time.
 */
package com.mitalio.pick;

public class CustomGallery {
	
	public String sdcardPath;

	public boolean isSeleted = false;
	long time;
}
