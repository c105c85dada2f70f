/*
 * Represents a product tied to an app, built from a map of string column values. generateFromMap
 * creates an empty instance and runs setFromMap. That method lets ProductBase read the shared
 * fields first and then reads the pay and use fields that belong to this class.
 */
package com.brareno.core.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Product which can be used in a specified application.
 *
 */
public class AppProduct extends ProductBase implements Serializable {
	private static final long serialVersionUID = -7742518219675672727L;
	
	private int usePeriod;
	private long useCount;
	private String payType;
	private String useType;
	
	/**
	 * The map parsing runs on a fresh instance; a use_count or use_period value that is not a
	 * number makes this throw NumberFormatException.
	 */
	public static AppProduct generateFromMap(HashMap<String, String> valueObject) {
		AppProduct prod = new AppProduct();
		prod.setFromMap(valueObject);
		return prod;
	}
	
	public String getPayType() {
		return payType;
	}

	/**
	 * Fixed at APP for every instance, whatever the map held.
	 */
	@Override
	public ProductBase.ProductType getProductType() {
		return ProductType.APP;
	}

	public long getUseCount() {
		return useCount;
	}

	public int getUsePeriod() {
		return usePeriod;
	}

	public String getUseType() {
		return useType;
	}

	@Override
	protected void setFromMap(HashMap<String, String> valueObject) {
		// Base fields are read first, so the keys below are applied on top of them.
		super.setFromMap(valueObject);
		payType = valueObject.get("pay_type");
		// A missing key yields -1 as the "not given" marker: {use_count="5"} gives 5, and no
		// use_count key gives -1. A key that is present with a null value makes parseLong throw
		// NumberFormatException, and the same holds for use_period with parseInt.
		useCount = valueObject.containsKey("use_count") ? Long.parseLong(valueObject.get("use_count")) : -1;
		usePeriod = valueObject.containsKey("use_period") ? Integer.parseInt(valueObject.get("use_period")) : -1;
		useType = valueObject.get("use_type");
	}

	@Override
	public String toString() {
		return "AppProduct [usePeriod=" + usePeriod + ", useCount=" + useCount + ", payType="
						+ payType + ", useType=" + useType + ", currency=" + currency
						+ ", appId=" + appId + ", productId=" + productId + ", priceVat="
						+ priceVat + ", priceOrg=" + priceOrg + ", productName=" + productName
						+ ", productDetail=" + productDetail + ", displayYn=" + displayYn
						+ ", appCashId=" + appCashId + ", inappId=" + inappId
						+ ", productCategory=" + productCategory + "]";
	}

}
