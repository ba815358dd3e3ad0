/*
 * Request codes that tell camera and storage permission results apart.
 */
package com.norrevex.gif_creator.utils;

public class UtilConsts {

    public static final int REQUEST_CODE_PERM_CAMERA = 0;
    public static final int REQUEST_CODE_PERM_SD = 1;


}
