/*
 * Async HTTP client that sets a 10-second timeout when constructed.
 */
package com.jalrera.model;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 各页面共用的异步网络请求客户端
 */
public class AsyncHttpClientModel extends AsyncHttpClient {

	public AsyncHttpClientModel() {
		super();
		setTimeout(10 * 1000);
	}
}
