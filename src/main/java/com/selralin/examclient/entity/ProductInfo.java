/*
 * Read-only product row. Prices stay strings: both are shown verbatim in the list, and
 * DiscountPrice goes unchanged to AlipayClient.pay as the amount.
 */
package com.selralin.examclient.entity;

/**
 * 产品(ProductInfo表)。ProDesc是购买后延长的天数
 */
public class ProductInfo {

	private String ProductId;
	private String ProName;
	private String Price;
	private String DiscountPrice;
	private String ProDesc;
	private Integer OrderId;

	public String getProductId() {
		return ProductId;
	}

	public String getProName() {
		return ProName;
	}

	public String getPrice() {
		return Price;
	}

	public String getDiscountPrice() {
		return DiscountPrice;
	}

	public String getProDesc() {
		return ProDesc;
	}
}
