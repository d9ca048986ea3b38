/*
 * LoadProductTask fetches the products and only then installs ProductAdapter, so rows, and
 * therefore clicks, exist only once productList is non-null. A tapped row asks for a phone number.
 * BuyTask then places an order under a fresh trade number, pays it through AlipayClient, records
 * the status and extends the person's end date only when paid. onPostExecute maps the task's null,
 * false and true results to three different messages.
 */
package com.selralin.examclient.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selralin.examclient.R;
import com.selralin.examclient.application.MyCrashApplication;
import com.selralin.examclient.entity.PersonInfo;
import com.selralin.examclient.entity.ProductInfo;
import com.selralin.examclient.ws.AliPayOrderService;
import com.selralin.examclient.ws.ProductInfoService;

import java.util.List;
import java.util.UUID;

import alipay.AlipayClient;

/**
 * 产品列表，选择产品后购买
 */
public class ProductListActivity extends ActivityEx {
	private TextView tvTopTitle;
	private ProgressBar progressBar1;
	private ListView lvProduct;
	private List<ProductInfo> productList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
		tvTopTitle = (TextView) findViewById(R.id.top_title);
		tvTopTitle.setText("产品列表");
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvProduct = (ListView) findViewById(R.id.lvProduct);
		lvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// productList is non-null here, because rows appear only after LoadProductTask has
				// set it and installed the adapter.
				confirmBuy(productList.get(position));
			}
		});
		new LoadProductTask().execute();
	}

	// 输入手机号码后购买
	private void confirmBuy(final ProductInfo product) {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.confirm_phone_number);
		dialog.setContentView(R.layout.payment_list);
		final EditText etPhone = (EditText) dialog.findViewById(R.id.user_phone_number);
		dialog.findViewById(R.id.confirmBuy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString().trim();
				// Whitespace-only input trims to empty, so the dialog stays open and a toast is
				// shown.
				if (phone.length() == 0) {
					Toast.makeText(ProductListActivity.this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
					return;
				}
				// The input dialog is dismissed before the progress dialog appears, so only the
				// non-cancelable progress dialog remains until onPostExecute closes it.
				dialog.dismiss();
				showProgressDialog("系统提示", "支付中...");
				new BuyTask(product, phone).execute();
			}
		});
		dialog.show();
	}

	/**
	 * 下单、支付、记录支付结果；只有支付成功才延长使用期。结果为null表示网络不通
	 */
	private class BuyTask extends AsyncTask<Object, Integer, Boolean> {
		private final ProductInfo product;
		private final String phone;

		BuyTask(ProductInfo product, String phone) {
			this.product = product;
			this.phone = phone;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			PersonInfo person = ((MyCrashApplication) getApplication()).getCurrentExam().getPerson();
			AliPayOrderService orderService = new AliPayOrderService();
			// A random UUID without its four hyphens gives a 32-character hex trade number. That
			// number ties addOrder, pay and updateOrder to the same order.
			String tradeNo = UUID.randomUUID().toString().replace("-", "");
			if (orderService.addOrder(person.getCompanyCode(), person.getIDCard(), product.getProductId(), tradeNo,
					product.getProDesc(), phone) == 0) {
				// The result is null rather than false because the order row was never created. No
				// payment is attempted, and the user sees the network message.
				return null;
			}
			String resultStatus = AlipayClient.pay(tradeNo, product.getProName(), product.getDiscountPrice());
			// The status is recorded before it is checked, so unpaid and failed attempts are
			// stored as well as paid ones.
			orderService.updateOrder(resultStatus, tradeNo);
			if (!AlipayClient.PAID.equals(resultStatus)) {
				return false;
			}
			// ProDesc is passed as the number of days to add, the same value the success message
			// reports.
			orderService.updatePersonEndDate(person.getCompanyCode(), person.getIDCard(), product.getProDesc());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean paid) {
			closeProgressDialog();
			if (paid == null) {
				Toast.makeText(ProductListActivity.this, "网络不通，请稍后再试!", Toast.LENGTH_LONG).show();
			} else if (paid) {
				showMessage("支付成功，软件使用期已延长" + product.getProDesc() + "天!");
			} else {
				showMessage("支付未完成，请稍后再试!");
			}
		}
	}

	private class LoadProductTask extends AsyncTask<Object, Integer, List<ProductInfo>> {
		@Override
		protected List<ProductInfo> doInBackground(Object... params) {
			return new ProductInfoService().list();
		}

		@Override
		protected void onPostExecute(List<ProductInfo> result) {
			// A null list is treated as a network failure: the title is replaced and no adapter is
			// set.
			productList = result;
			if (productList != null) {
				lvProduct.setAdapter(new ProductAdapter());
			} else {
				Toast.makeText(ProductListActivity.this, "网络不通，请稍后再试!", Toast.LENGTH_LONG).show();
				tvTopTitle.setText("网络不通，请稍后再试");
			}
			progressBar1.setVisibility(View.GONE);
		}
	}

	private class ProductAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Object getItem(int position) {
			return productList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, the same index the click listener uses.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.product_list_item, null);
			ProductInfo product = productList.get(position);
			((TextView) view.findViewById(R.id.proName)).setText(product.getProName());
			((TextView) view.findViewById(R.id.price)).setText("原价:" + product.getPrice());
			((TextView) view.findViewById(R.id.discountPrice)).setText("优惠价:" + product.getDiscountPrice());
			return view;
		}
	}
}
