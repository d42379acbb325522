/*
 * Models one downloadable app entry that can be built empty, from a JSON object string, or from a
 * Parcel, and written back to a Parcel. The JSON constructor maps server keys onto protected
 * fields, so subclasses share one field set with its getters and setters. Parcelling writes and
 * reads the ten fields in one fixed order, with loadType as the only int. Whenever nothing else
 * sets loadType, it stays at LOADTYPE_PLAY.
 */
package com.midenix.theme.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApp implements Parcelable{
	@SuppressWarnings("unused")
	private static final String TAG = "BaseApp";
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;
	
	/**
	 * Values for loadType. The JSON key load_type and setLoadType both store whatever int they are
	 * given, with no range check.
	 */
	public static final int LOADTYPE_PLAY = 0;
    public static final int LOADTYPE_WEB = 1;
    public static final int LOADTYPE_FILE = 2;
    
    protected String name = null;
    protected String description = null;
    protected String packageName = null;
    protected String iconUrl = null;
    protected String previewUrl = null;
    protected int loadType = LOADTYPE_PLAY;
    protected String storeUrl = null;
    protected String webUrl = null;
    protected String fileUrl = null;
    protected String category = null;
    
    public BaseApp(){}
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side alone
     * shifts every later value into the wrong field.
     */
    protected BaseApp(Parcel in){
    	name = in.readString();
    	description = in.readString();
    	packageName = in.readString();
    	iconUrl = in.readString();
    	previewUrl = in.readString();
    	loadType = in.readInt();
    	storeUrl = in.readString();
    	webUrl = in.readString();
    	fileUrl = in.readString();
    	category = in.readString();
    }
    
    /**
     * A null string skips parsing, leaving every field null and loadType at LOADTYPE_PLAY, the
     * same as the no-arg constructor.
     */
    public BaseApp(String jsonString){
    	if(jsonString != null){
    		init(jsonString);
    	}
    }
    
    /**
     * Keys absent from the object leave their field null, or LOADTYPE_PLAY for load_type. Text
     * that is not a JSON object is only logged, so the instance keeps its defaults rather than
     * failing.
     */
    private void init(String jsonString){
    	try {
			JSONObject jsonInfo = new JSONObject(jsonString);
			// The JSON names differ from the field names: appName feeds name, and the underscored
			// keys feed the URL and load type fields.
			name = jsonInfo.optString("appName", null);
			description = jsonInfo.optString("description", null);
			packageName = jsonInfo.optString("packageName", null);
			iconUrl = jsonInfo.optString("icon_url", null);
			previewUrl = jsonInfo.optString("preview_url", null);
			loadType = jsonInfo.optInt("load_type", LOADTYPE_PLAY);
			storeUrl = jsonInfo.optString("app_store_url", null);
			webUrl = jsonInfo.optString("app_web_url", null);
			fileUrl = jsonInfo.optString("app_file_url", null);
			category = jsonInfo.optString("category", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * The thumbnail accessors read and write iconUrl, so setThumbnailUrl and setIconUrl overwrite
	 * each other.
	 */
	public String getThumbnailUrl() {
		return iconUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.iconUrl = thumbnailUrl;
	}
	/**
	 * Same pairing for storeUrl: getStoreFileUrl and getStoreUrl return one field.
	 */
	public String getStoreFileUrl() {
		return storeUrl;
	}
	public void setStoreFileUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public int getLoadType() {
		return loadType;
	}

	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}

	public String getStoreUrl() {
		return storeUrl;
	}

	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is ignored; the write order here is the contract the Parcel constructor relies on.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(packageName);
		dest.writeString(iconUrl);
		dest.writeString(previewUrl);
		dest.writeInt(loadType);
		dest.writeString(storeUrl);
		dest.writeString(webUrl);
		dest.writeString(fileUrl);
		dest.writeString(category);
	}
	
	/**
	 * BaseApp is abstract, so this creator returns an empty anonymous subclass; such objects carry
	 * the fields but are not OnlineApp instances.
	 */
	public static final Creator<BaseApp> CREATOR = new Creator<BaseApp>() {

		@Override
		public BaseApp[] newArray(int size) {
			return new BaseApp[size];
		}

		@Override
		public BaseApp createFromParcel(Parcel in) {
			return new BaseApp(in){};
		}

	};
}
