/*
 * Section codes 1 to 5; interface fields are implicitly public, static and final.
 */
package com.norrevex.gif_creator.constants;

public interface CommonConstants {

    int SECTION_TOP_LIKED = 1;
    int SECTION_TOP_DAY = 2;
    int SECTION_TOP_MOUNTH = 3;
    int SECTION_TOP_ALL = 4;
    int SECTION_TOP_NOT_ACCEPTED = 5;
}
