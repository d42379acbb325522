/*
 * Gives BaseApp a concrete type with its own CREATOR, so a parcelled OnlineApp comes back as an
 * OnlineApp rather than an anonymous BaseApp subclass.
 */
package com.midenix.theme.bean;

import android.os.Parcel;

public class OnlineApp extends BaseApp{

	public OnlineApp(){super();}
    
    public OnlineApp(String jsonString){
    	super(jsonString);
    }
    
    protected OnlineApp(Parcel in){
    	super(in);
    }
	
	public static final Creator<OnlineApp> CREATOR = new Creator<OnlineApp>() {

		@Override
		public OnlineApp[] newArray(int size) {
			return new OnlineApp[size];
		}

		@Override
		public OnlineApp createFromParcel(Parcel in) {
			return new OnlineApp(in);
		}

	};
}
