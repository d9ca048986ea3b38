package com.selralin.examclient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selralin.examclient.R;
import com.selralin.examclient.entity.ProductInfo;
import com.selralin.examclient.ws.ProductInfoService;

import java.util.List;

/**
 * 产品列表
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
		new LoadProductTask().execute();
	}

	private class LoadProductTask extends AsyncTask<Object, Integer, List<ProductInfo>> {
		@Override
		protected List<ProductInfo> doInBackground(Object... params) {
			return new ProductInfoService().list();
		}

		@Override
		protected void onPostExecute(List<ProductInfo> result) {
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
