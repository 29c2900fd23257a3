/*
 * Stores the application in app and reports at startup whether the device is tablet-sized to
 * native code.
 */
package com.ixleria.colorfulworld;

import android.app.Application;

public class ColorfulworldApp  extends Application { 
	public static Application app;
    @Override 
    public void onCreate() { 
            super.onCreate(); 
            app = this;
            boolean ispad = CommonUtil.isPad(this);
            // Referring to Colorfulworld loads the game library first.
            Colorfulworld.nativeisPad(ispad);
    } 
}
