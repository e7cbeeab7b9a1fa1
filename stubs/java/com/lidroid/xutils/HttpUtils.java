/*
 * Small replacement of the unserved xUtils http API used by this app
 * (a stand-in written for this project, not the original library).
 */
package com.lidroid.xutils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Sends requests through one DefaultHttpClient (so cookies persist between calls) on a small
 * shared thread pool. The callback gets onStart, then exactly one of onSuccess (any status
 * below 300; the body decoded in the configured charset) or onFailure (status 300 or more, or
 * any error while building or running the request), all on the main thread. No caching.
 */
public class HttpUtils {

	private static final int DEFAULT_TIMEOUT_MS = 15 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static Handler mainHandler;

	private final DefaultHttpClient httpClient;
	private volatile String responseTextCharset = "UTF-8";
	private volatile int timeoutMs = DEFAULT_TIMEOUT_MS;

	public HttpUtils() {
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager();
		connManager.setMaxTotal(20);
		connManager.setDefaultMaxPerRoute(10);
		httpClient = new DefaultHttpClient(connManager);
	}

	/** The shared client; it is a DefaultHttpClient, so it may be cast to AbstractHttpClient. */
	public HttpClient getHttpClient() {
		return httpClient;
	}

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		httpClient.setCookieStore(cookieStore);
		return this;
	}

	/** The charset the reply body is decoded with (default UTF-8). */
	public HttpUtils configResponseTextCharset(String charsetName) {
		if (charsetName != null && charsetName.length() > 0) {
			responseTextCharset = charsetName;
		}
		return this;
	}

	/** Connect and read timeout in milliseconds, for requests sent after this call. */
	public HttpUtils configTimeout(int timeoutMs) {
		this.timeoutMs = timeoutMs;
		return this;
	}

	/**
	 * Appends the query parameters to url (for every method) and sends the body entity with
	 * POST and PUT. params and callBack may be null.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// Returns nothing, unlike xUtils' send, which returns an HttpHandler for cancelling the
		// request; a request sent here cannot be cancelled.
		final String charset = responseTextCharset;
		final int timeout = timeoutMs;
		if (callBack != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				callBack.onStart();
			} else {
				postToMain(new Runnable() {
					@Override
					public void run() {
						callBack.onStart();
					}
				});
			}
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				execute(method, url, params, charset, timeout, callBack);
			}
		});
	}

	private <T> void execute(HttpMethod method, String url, RequestParams params, String charset,
			int timeout, final RequestCallBack<T> callBack) {
		String text = null;
		HttpException error = null;
		try {
			HttpRequestBase request = buildRequest(method, url, params);
			HttpParams requestParams = request.getParams();
			requestParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
			requestParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);

			// The request is tried once, unlike xUtils' HttpUtils, which retries failed requests
			// (three times by default).
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
			if (status >= 300) {
				error = new HttpException(status, response.getStatusLine().getReasonPhrase());
			} else {
				text = new String(body == null ? new byte[0] : body, charset);
			}
		} catch (Exception e) {
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			error = new HttpException(msg, e);
		}
		if (callBack == null) {
			return;
		}
		if (error != null) {
			final HttpException failure = error;
			postToMain(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(failure, failure.getMessage());
				}
			});
		} else {
			@SuppressWarnings("unchecked")
			final ResponseInfo<T> info = new ResponseInfo<T>((T) text);
			postToMain(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(info);
				}
			});
		}
	}

	private static HttpRequestBase buildRequest(HttpMethod method, String url, RequestParams params) {
		if (method == null || url == null) {
			throw new IllegalArgumentException("method and url must not be null");
		}
		String fullUrl = url;
		if (params != null) {
			String query = params.getQueryString();
			if (query.length() > 0) {
				if (url.indexOf('?') < 0) {
					fullUrl = url + "?" + query;
				} else if (url.endsWith("?") || url.endsWith("&")) {
					fullUrl = url + query;
				} else {
					fullUrl = url + "&" + query;
				}
			}
		}
		HttpRequestBase request;
		switch (method) {
		case GET:
			request = new HttpGet(fullUrl);
			break;
		case POST:
			request = new HttpPost(fullUrl);
			break;
		case PUT:
			request = new HttpPut(fullUrl);
			break;
		case DELETE:
			request = new HttpDelete(fullUrl);
			break;
		case HEAD:
			request = new HttpHead(fullUrl);
			break;
		case OPTIONS:
			request = new HttpOptions(fullUrl);
			break;
		case TRACE:
			request = new HttpTrace(fullUrl);
			break;
		default:
			throw new IllegalArgumentException("unsupported method " + method);
		}
		// The entity brings its own Content-Type (and length), which HttpClient sends as headers.
		if (params != null && params.getBodyEntity() != null
				&& request instanceof HttpEntityEnclosingRequestBase) {
			((HttpEntityEnclosingRequestBase) request).setEntity(params.getBodyEntity());
		}
		return request;
	}

	private static synchronized void postToMain(Runnable task) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(task);
	}
}
