/*
 * Loads every ProductInfo row ordered by orderId through the inherited XML query call and maps it
 * with XmlUtils.
 */
package com.selralin.examclient.ws;

import android.util.Log;

import com.selralin.examclient.entity.ProductInfo;
import com.selralin.examclient.utils.XmlUtils;

import java.io.InputStream;
import java.util.List;

/**
 * 产品信息服务<br>
 * @see ExamBaseService
 */
public class ProductInfoService extends ExamBaseService {

	public List<ProductInfo> list() {

		List<ProductInfo> result = null;

		// Failures are printed and logged rather than thrown, so callers get null both on error
		// and when no stream comes back.
		try {
			StringBuilder sb = new StringBuilder();

			sb.append(" select *");
			sb.append(" from ProductInfo");
			sb.append(" order by orderId");

			// 获取XML数据
			InputStream xmlStream = null;
			xmlStream = this.getDataXmlString(sb.toString());
			if (xmlStream != null) {
				result = XmlUtils.getList(xmlStream, "GetDataXmlStringResult", "UTF-8", ProductInfo.class);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("ExamClient", ex.getMessage());
		}

		return result;
	}

}
