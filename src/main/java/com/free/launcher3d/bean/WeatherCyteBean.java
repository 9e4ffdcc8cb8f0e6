/*
 * Plain data holder for one city record: rank, localized name, country and administrative area
 * (both typed as AdministrativeAreaBean), type, version and an integer key, each read and written
 * through an unchecked getter and setter pair.
 */
package com.free.launcher3d.bean;

/**
 *  City information class
 */
public class WeatherCyteBean {

	/**
	 * Fields have package access and only Java's default values, so a record filled by no setter
	 * reports rank 0, key 0 and null names and areas.
	 */
	int Rank;
	String LocalizedName;
	AdministrativeAreaBean Country;
	AdministrativeAreaBean AdministrativeArea;
	String Type;
	int Version;
	int Key;

	@SuppressWarnings("unused")
	public int getRank() {
		return Rank;
	}

	@SuppressWarnings("unused")
	public void setRank(int Rank) {
		this.Rank = Rank;
	}

	public String getLocalizedName() {
		return LocalizedName;
	}

	@SuppressWarnings("unused")
	public void setLocalizedName(String LocalizedName) {
		this.LocalizedName = LocalizedName;
	}


	public AdministrativeAreaBean getAdministrativeArea() {
		return AdministrativeArea;
	}

	@SuppressWarnings("unused")
	public void setAdministrativeArea(AdministrativeAreaBean AdministrativeArea) {
		this.AdministrativeArea = AdministrativeArea;
	}

	public AdministrativeAreaBean getCountry() {
		return Country;
	}

	@SuppressWarnings("unused")
	public void setCountry(AdministrativeAreaBean Country) {
		this.Country = Country;
	}


	@SuppressWarnings("unused")
	public String getType() {
		return Type;
	}

	@SuppressWarnings("unused")
	public void setType(String Type) {
		this.Type = Type;
	}


	@SuppressWarnings("unused")
	public int getVersion() {
		return Version;
	}

	@SuppressWarnings("unused")
	public void setVersion(int Version) {
		this.Version = Version;
	}

	@SuppressWarnings("unused")
	public int getKey() {
		return Key;
	}

	@SuppressWarnings("unused")
	public void setKey(int Key) {
		this.Key = Key;
	}


}
