/*
 * Collects device, app and user metadata and turns it into a flat JSON object whose string is
 * cached in jsonString. toJSONObject is the single builder: it reads the fields, pulls live values
 * from UserPreferences, NetworkUtils and EventReporter, and may trigger a device id refresh or an
 * APK channel read. Setters for composite or recommendation fields either null the cache or
 * rebuild it, and getJsonText rebuilds on every call.
 */
package com.talriza.chat.data;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.util2.AppInstallInfo;
import com.talriza.chat.util2.UserPreferences;

import java.io.File;

import org.peldelin.channel.ChannelReader;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class OSInfo {
	private String platform;
	private String androidId;
	private String language;
	private String deviceid;
	private String gaid;

	private String brand;

	private String channel;
	private String currentChannel;
	private String rec_id;
	private String alg;
	private String imei;
	private String imsi;
	private String modelNumber;
	private String osVersion;
	private String curClientVersionCode;
	private int versioncode;
	private int simCount;
	private String sp_code;
	private String googleID;
	private String imeiStart;
	private String imeiEnd;
	private String networkType;
	private boolean isFirstUse;
	private String main_board;

	private String jsonString;

	private final static Object LOCK = new Object();

	/**
	 * Starts from fixed fallback values, then takes brand, model and OS version from Build. Those
	 * setters ignore empty input, so a blank Build brand keeps the fallback. versioncode ends as
	 * 21051900, not -1.
	 */
	public OSInfo() {
		imsi = "99999999999999";
		brand = "Itel";
		channel = "google";
		versioncode = -1;
		networkType = "";
		setClientVersionCode("1.2.2");
		setVersioncode(21051900);
		setBrand(Build.BRAND);
		setModelNumber(Build.MODEL);
		setOsVersion(Build.VERSION.RELEASE);
		setPlatform("android");
	}

	public String getPlatform(){
		return platform;
	}

	public String getAndroidId(){
		return androidId;
	}

	public String getLanguage(){
		return language;
	}

	/**
	 * Writes only when the object, key and value are all non-null, so absent values are left out
	 * of the JSON rather than stored as null; a JSONException is printed and swallowed.
	 */
	public static void putString(JSONObject jo, String key, String value) {
		try {
			if (jo != null && null != key && null != value) {
				jo.put(key, value);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getBrand() {
		return brand==null? "unkonw": brand;
	}

	/**
	 * Empty or null input is ignored here and in the other guarded setters, so a value set through
	 * them can be replaced but not cleared.
	 */
	public void setBrand(String brand) {
		if (TextUtils.isEmpty(brand)) {
			return;
		}
		this.brand = brand;
	}
	
	
	public int getSimCount() {
		return this.simCount;
	}

	public void setSimCount(int count) {
		this.simCount = count;
	}

	public String getgaid() {
		return this.gaid;
	}
	
	public void setgaid(String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		this.gaid = id;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String os) {
		if (TextUtils.isEmpty(os)) {
			return;
		}
		this.osVersion = os;
	}

	public void setSpCode(String code) {
		sp_code = code;
	}

	public String getSpCode(){
		return sp_code;
	}

	public void setPlatform(String platform){
		this.platform = platform;
	}

	public String getGoogleID(){
		return googleID;
	}

	public void setGoogleID(String googleID){
		this.googleID = googleID;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String number) {
		if (TextUtils.isEmpty(number)) {
			return;
		}
		this.modelNumber = number;
	}

	/**
	 * Re-reads the active flag from UserPreferences on each call and stores it in isFirstUse.
	 */
	public boolean getIsFirstUse(){
		isFirstUse = UserPreferences.getInstance().isActive();
		return isFirstUse;
	}

	public String getClientVersionCode() {
		return curClientVersionCode;
	}

	public void setClientVersionCode(String version) {
		this.curClientVersionCode = version;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int code) {
		versioncode = code;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String number) {
		imei = number;
	}

	public String getImsi() {
		return imsi;
	}

	@Deprecated
	public void setImsi(String number) {}

	/**
	 * Stores the value in imsi and drops the cached JSON; setImsi above has no effect.
	 */
	public void setPauseStartConfig(String config) {
		imsi = config;
		jsonString =null;
	}

	/**
	 * imei is rebuilt as start@end from both halves each time either half changes, and the cache
	 * is dropped.
	 */
	public void setAbPost(String config) {
		imeiStart = config;
		imei = imeiStart+"@"+imeiEnd;
		jsonString =null;
	}

	public void setAbPostNet(String config) {
		imeiEnd = config;
		imei = imeiStart+"@"+imeiEnd;
		jsonString =null;
	}

	/**
	 * When the id is empty, asks the application to refresh the device identity, with callers
	 * serialized by a class-wide lock; the field is read after the lock is released.
	 */
	public String getDeviceid() {
		synchronized (LOCK) {
			if (TextUtils.isEmpty(deviceid)) {
				VshowApplication.getInstance().refreshDeviceIdentity();
			}
		}
		return this.deviceid;
	}

	/**
	 * Ids shorter than two characters are ignored.
	 */
	public void setDeviceid(String id) {
		if(null != id && id.length() > 1) this.deviceid = id;
	}

	public String getChannel() {
		return channel;
	}

	public String getCurrentChannel() {
		return currentChannel;
	}

	public void setChannel(String source) {
		if(TextUtils.isEmpty(source)){
			return;
		}
		channel = source;
	}

	public String getJsonText() {
		return toJson(true);
	}

	/**
	 * Rebuilds only when a cached string exists, so after a setter has nulled the cache this does
	 * nothing until getJsonText runs.
	 */
	public void updateJsonText() {
		if (jsonString == null) {
			return;
		}

		toJson(false);
	}

	/**
	 * Takes recommendation info only when both algorithm and id are non-empty, and skips it when
	 * both match the current pair, so repeat calls do not rebuild the JSON.
	 */
	public void setRecommendInfo(AfVideoInfo info) {
		if (info == null) {
			return;
		}

		if(TextUtils.isEmpty(info.getRecommendAlgorithm()) ||
				TextUtils.isEmpty(info.getRecommendId())) {
			return;
		}

		if (TextUtils.equals(alg, info.getRecommendAlgorithm() )
				&&TextUtils.equals(rec_id , info.getRecommendId() )) {
			return;
		}

		Log.d("OSInfo","recommend alg="+info.getRecommendAlgorithm()+
				", rec_id="+info.getRecommendId()+", vid="+info.vid +", title="+info.tips);
		alg = info.getRecommendAlgorithm();
		rec_id = info.getRecommendId();
		updateJsonText();
	}

	public String getAlg() {
		return alg;
	}

	public String getRecId() {
		return rec_id;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}


	/**
	 * Observable.just evaluates toJSONObject at once on the calling thread; toString then runs on
	 * the io scheduler and the result is assigned on the main thread. Until then, jsonString still
	 * holds the old alg and rec_id.
	 */
	@SuppressLint("CheckResult")
	public void clearRecommendInfo() {
		if (alg == null
				&&rec_id == null) {
			return;
		}
		Log.d("OSInfo","recommend clear.");
		alg = null;
		rec_id = null;
		io.reactivex.Observable.just(toJSONObject())
				.map(JSONObject::toString)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(json -> jsonString = json);
	}

	public String getMain_board() {
		return main_board;
	}

	public void setMain_board(String main_board) {
		this.main_board = main_board;
	}

	/**
	 * If toString throws, the previous cached string is kept; with refreshByNull, a missing cache
	 * becomes the empty string on that path.
	 */
	private String toJson(boolean refreshByNull) {
		JSONObject jo = toJSONObject();
		try {
			jsonString =jo.toString();
		}catch (Exception e) {

			if (refreshByNull && (jsonString == null)) {
				jsonString ="";
			}
		}

		return jsonString;
	}

	private JSONObject toJSONObject(){
		JSONObject jo = new JSONObject();

		// getDeviceid may start an identity refresh as a side effect of building the JSON.
		String dev = getDeviceid();
		if (!TextUtils.isEmpty(dev)) {
			putString(jo,"deviceid",dev);
		}

		if (!TextUtils.isEmpty(gaid)) {
			putString(jo,"gaid",gaid);
		}

		if (!TextUtils.isEmpty(imei)) {
			putString(jo,"imei",imei);
		}

		if (!TextUtils.isEmpty(imsi)) {
			putString(jo,"imsi",imsi);
		}

		if (!TextUtils.isEmpty(brand)) {
			putString(jo,"brand",brand);
		}

		if (!TextUtils.isEmpty(curClientVersionCode)) {
			putString(jo,"client_version_code",curClientVersionCode);
		}

		if (!TextUtils.isEmpty(getModelNumber())) {
			putString(jo,"model",getModelNumber());
		}

		if (!TextUtils.isEmpty(getOsVersion())) {
			putString(jo,"os_version",getOsVersion());
		}

		// channel and current_channel are written without an emptiness check; putString still
		// skips a null channel.
		putString(jo,"channel",channel);
		putString(jo,"current_channel",getCurrentApkChannel());
		putString(jo,"first_installation_time",String.valueOf(AppInstallInfo.firstInstallTime));

		if (versioncode > 0) {
			putString(jo,"version_code",String.valueOf(versioncode));
		}

		String userid = UserPreferences.getInstance().getMyUserId();
		if (!TextUtils.isEmpty(userid)) {
			putString(jo,"user_id",userid);
		}

		// The network type read here is also stored in networkType, which is the value
		// getNetworkType returns afterwards.
		networkType = NetworkUtils.getNetworkTypeName(VshowApplication.getInstance());
		putString(jo,"net_type", networkType);

		String scene = UserPreferences.getInstance().getPopularScene();
		if (!TextUtils.isEmpty(scene)) {
			putString(jo,"scene", scene);
		}

		if (!TextUtils.isEmpty(alg)) {
			putString(jo,"alg",alg);
		}
		if (!TextUtils.isEmpty(rec_id)) {
			putString(jo,"rec_id",rec_id);
		}
		if (!TextUtils.isEmpty(sp_code)) {
			putString(jo,"sp_code",sp_code);
		}
		if(!TextUtils.isEmpty(platform)) {
			putString(jo, "platform", platform);
		}

		if(!TextUtils.isEmpty(language)) {
			putString(jo, "system_language", language);
		}
		if(!TextUtils.isEmpty(androidId)) {
			putString(jo, "android_id", androidId);
		}
		if (!TextUtils.isEmpty(main_board)) {
			putString(jo, "main_board", main_board);
		}

		try {
			// net_speed goes in through put directly rather than putString, so it keeps the type
			// EventReporter returns.
			jo.put("net_speed", EventReporter.getInstance().getAverageSpeedFallback(5));
		}catch (JSONException ignore){
			ignore.printStackTrace();
		}

		putString(jo, "session_id", EventReporter.getInstance().getSessionId());
		putString(jo, "event_id", EventReporter.getInstance().getEventCounterText());

		// account_type appears only when user info is stored: visitor for the special login type,
		// normal otherwise.
		if(UserPreferences.getInstance().hasUserInfo()){
			putString(jo, "account_type", LoginLauncher.isSpecialLoginType()? "visitor":"normal");
		}

		return jo;
	}

	/**
	 * Reads the channel key from the installed APK file only while currentChannel is empty, then
	 * caches it; a missing value falls back to google, so the result is never empty.
	 */
	private String getCurrentApkChannel() {
		if (TextUtils.isEmpty(currentChannel)) {
			String apkPath = VshowApplication.getAppContext().getPackageCodePath();
			File apkFile = new File(apkPath);
			currentChannel = ChannelReader.readValue(apkFile, "channel");
		}

		if (TextUtils.isEmpty(currentChannel)) {
			currentChannel = "google";
		}

		return currentChannel;
	}

	public String getNetworkType() {
		return networkType;
	}

	@Override
	public String toString() {
		return "OSInfo{" +
				"channel=" + channel +
				", brand=" + brand +
				", modelNumber=" + modelNumber +
				", osVersion=" + osVersion +
				", versionCode=" + versioncode +
				", versionName=" + curClientVersionCode +
				'}';
	}


}
