/*
 * Plain data holder for a member profile, with one String field per attribute and a get/set pair
 * for each, and no validation or conversion. Numeric-looking values such as credit, creditMax and
 * memLevel stay as text, and every field starts as null. BaseMainApp keeps one instance as its
 * user and sets it to null in exitApp.
 */
package com.dorritia.yibengbeng.bean;

public class User {

	private String birthday;
	private String sex;
	private String nickname;
	
	private String state;
    
	private String full_path;
	private String creditMax;
	private String msg;
	
	private String city;
	/**
	 * isEmailvalid and isMobvalid are kept as raw strings, not booleans, so callers compare the
	 * text themselves.
	 */
	private String isEmailvalid;
	
	private String memLevel;
	private String area;
	private String mFavorite;
		
	private String address;
	private String province;
	private String realemail;
	private String realname;
	
	private String realmobile;
	/**
	 * BaseMainApp keeps its own mid string beside its User, and nothing here keeps the two in
	 * step.
	 */
	private String mid;
	private String credit;
	private String isMobvalid;
	private String idno;
	
	
	/**
	 * Setters store the value as given, so null or an empty string is accepted unchanged.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public String getBirthday() {
		return birthday;
	}
	
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public String getSex() {
		return sex;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public String getState() {
		return state;
	}
	
	public void setFull_path(String full_path) {
		this.full_path = full_path;
	}
	
	public String getFull_path() {
		return full_path;
	}
	
	public void setCreditMax(String creditMax) {
		this.creditMax = creditMax;
	}
	
	public String getCreditMax() {
		return creditMax;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public String getCity() {
		return city;
	}
	
	public void setIsEmailvalid(String isEmailvalid) {
		this.isEmailvalid = isEmailvalid;
	}
	
	public String getIsEmailvalid() {
		return isEmailvalid;
	}
	
	public void setMemLevel(String memLevel) {
		this.memLevel = memLevel;
	}
	
	public String getMemLevel() {
		return memLevel;
	}
	
	public void setArea(String area) {
		this.area = area;
	}
	
	public String getArea() {
		return area;
	}
	
	/**
	 * The accessor names capitalize the m of mFavorite and keep the underscore in full_path, so
	 * they differ from a plain camel-case form of the field names.
	 */
	public void setMFavorite(String mFavorite) {
		this.mFavorite = mFavorite;
	}
	
	public String getMFavorite() {
		return mFavorite;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setProvince(String province) {
		this.province = province;
	}
	
	public String getProvince() {
		return province;
	}
	
	public void setRealemail(String realemail) {
		this.realemail = realemail;
	}
	
	public String getRealemail() {
		return realemail;
	}
	
	public void setRealname(String realname) {
		this.realname = realname;
	}
	
	public String getRealname() {
		return realname;
	}
	
	public void setRealmobile(String realmobile) {
		this.realmobile = realmobile;
	}
	
	public String getRealmobile() {
		return realmobile;
	}
	
	public void setMid(String mid) {
		this.mid = mid;
	}
	
	public String getMid() {
		return mid;
	}
	
	public void setCredit(String credit) {
		this.credit = credit;
	}
	
	public String getCredit() {
		return credit;
	}
	
	public void setIsMobvalid(String isMobvalid) {
		this.isMobvalid = isMobvalid;
	}
	
	public String getIsMobvalid() {
		return isMobvalid;
	}
	
	public void setIdno(String idno) {
		this.idno = idno;
	}
	
	public String getIdno() {
		return idno;
	}

	/**
	 * Concatenates all 21 fields in declaration order as name=value pairs; a null field prints as
	 * the text null.
	 */
	@Override
	public String toString() {
		return "User [birthday=" + birthday + ", sex=" + sex + ", nickname="
				+ nickname + ", state=" + state + ", full_path=" + full_path
				+ ", creditMax=" + creditMax + ", msg=" + msg + ", city="
				+ city + ", isEmailvalid=" + isEmailvalid + ", memLevel="
				+ memLevel + ", area=" + area + ", mFavorite=" + mFavorite
				+ ", address=" + address + ", province=" + province
				+ ", realemail=" + realemail + ", realname=" + realname
				+ ", realmobile=" + realmobile + ", mid=" + mid + ", credit="
				+ credit + ", isMobvalid=" + isMobvalid + ", idno=" + idno
				+ "]";
	}
}
