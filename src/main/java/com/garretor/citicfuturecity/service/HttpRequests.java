/*
 * Sends the app's HTTP requests and reports each outcome to a caller-supplied Handler as a Message
 * with a Bundle. The post and get overloads add the app label and the stored cellsNo and cellsId
 * (GET also gets a timestamp), then all go through the main post. The main post keeps one static
 * HttpUtils client, with its cookie store and last timeout, for all requests. Messages carry
 * what=1 with "data" on a response and what=0 with "error" on no network, failure or a read error.
 * One static progress dialog is shown on start when alert is set. queryStringForPostJson is a
 * separate blocking path that returns the body text itself.
 */
package com.garretor.citicfuturecity.service;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.views.CustomProgressDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequests
{
    /**
     * The class's tag. Every message, the no-network one too, carries the method name under
     * "method", the key the handlers read.
     */
    static String TAG = "HttpRequest";
    
    /** 当超过超时时间无响应的时候执行超时操作 */
    public static final int TIMEOUT = 30 * 1000;
    
    /**
     * Created lazily by the first main post and then reused, so cookies and the timeout last set
     * by configTimeout carry over to later requests.
     */
    static HttpUtils http;
    /**
     * One dialog for all requests; reset to null after each successful dismiss so the next start
     * builds a new one with the current context and message.
     */
    private static CustomProgressDialog progressDialog = null;
    /** 网络请求默认数据分隔符 */
    final static String ChatRequestSeparator = "#￥^&";
    
    /**
     * HttpUtils 网络Get/Post请求的方法
     * @param context Android Context 上下文
     * @param methodName 方法名
     * @param serviceHanlder 网络请求的回调方法 Handler
     * @param params url的参数
     * @param url 请求的完整链接
     * @param alert 是否显示加载框 true:显示 flase:不显示
     * @param isJson 请求参数是否为json true:json false:map
     * @param timeout 设置超时时长
     * @param dialogMsg 请求时加载框提示的文字
     * @param httpType 请求方式 HttpMethod.*
     */
    public static void post(final Context context, final String methodName,
        final Handler serviceHanlder, final RequestParams params, final String url,
        final boolean alert, boolean isJson, final int timeout, final String dialogMsg,
        HttpMethod httpType)
    {
        if (http == null)
        {
            http = new HttpUtils();
        }
        System.out.println("paramsMap ------> " + methodName + " --> " + params.toString());
        
        // Hands the underlying client's own cookie store back to HttpUtils, so cookies received
        // earlier are kept in that one store and sent again.
        CookieStore cookieStore = ((AbstractHttpClient)http.getHttpClient()).getCookieStore();
        http.configCookieStore(cookieStore);
        // Response text for every request through the shared client is decoded as UTF-8.
        http.configResponseTextCharset("UTF-8");
        
        final Resources res = context.getResources();
        // This message and bundle serve only the two no-network branches; the request path returns
        // right after send, and its callbacks obtain fresh messages of their own.
        final Message message = serviceHanlder.obtainMessage();
        final Bundle b = new Bundle();
        b.putString("method", methodName);
        
        // 判断当前有无网络连接
        ConnectivityManager cwjManager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network goes to the else branch below and gets the same check_net error as
        // a network that exists but is not available.
        if (cwjManager.getActiveNetworkInfo() != null)
        {
            boolean flag = cwjManager.getActiveNetworkInfo().isAvailable();
            if (!flag)
            { // 网络未连接的情况
                message.what = 0;
                b.putString("error", res.getString(R.string.check_net));
            }
            else
            {
                // The timeout argument is in seconds: the short overloads pass 360, which becomes
                // 360000 ms, six minutes.
                http.configTimeout(timeout * 1000);
                http.send(httpType, url, params, new RequestCallBack<Object>()
                {
                    
                    @Override
                    public Object getUserTag()
                    {
                        return super.getUserTag();
                    }
                    
                    @Override
                    public void onCancelled()
                    {
                        super.onCancelled();
                        stopProgressDialog();
                    }
                    
                    @Override
                    public void onLoading(long total, long current, boolean isUploading)
                    {
                        super.onLoading(total, current, isUploading);
                        
                    }
                    
                    @Override
                    public void onStart()
                    {
                        // startProgressDialog reuses a dialog that is already open, so a second
                        // request started meanwhile keeps showing the first request's message.
                        if (alert)
                        {
                            startProgressDialog(context, dialogMsg);
                        }
                        super.onStart();
                    }
                    
                    @Override
                    public void setUserTag(Object userTag)
                    {
                        super.setUserTag(userTag);
                    }
                    
                    @Override
                    public void onSuccess(final ResponseInfo<Object> responseInfo)
                    {
                        // 订单详情类接口延迟3秒再处理返回数据
                        if ("getGroupOrderDetails".equals(methodName)
                            || "getOrderDetails".equals(methodName)
                            || "getShoppingCartOrderDetail".equals(methodName))
                        {
                            // Posted to the caller's Handler, so the delayed processing runs on
                            // that Handler's thread and the response is held until it runs.
                            serviceHanlder.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    updateSuccessData(responseInfo);
                                }
                            }, 3000);
                        }
                        else
                        {
                            updateSuccessData(responseInfo);
                        }
                    }
                    
                    private void updateSuccessData(final ResponseInfo<Object> responseInfo)
                    {
                        // Fresh message and bundle, separate from the outer ones, because this
                        // runs later inside the callback.
                        final Message message = serviceHanlder.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("method", methodName);
                        try
                        {
                            // The cast throws if the result is not a String; the catch below then
                            // turns it into a what=0 error message.
                            String result = (String)responseInfo.result;
                            
                            message.what = 1;
                            // An empty body still leaves what at 1, so the bundle carries both the
                            // error text and the empty data value.
                            if (StringUtils.isEmpty(result))
                            {
                                String error = "亲，您的手机网络好像不给力喔~";
                                b.putString("error", error);
                                // Within the success path the dialog is dismissed only on this
                                // empty-body branch.
                                stopProgressDialog();
                            }
                            b.putString("data", result);
                        }
                        catch (Exception ex)
                        {
                            try
                            {
                                StringWriter sw = new StringWriter();
                                PrintWriter printWriter = new PrintWriter(sw);
                                ex.printStackTrace(printWriter);
                                
                                String error = "亲，您的手机网络好像不给力喔~";
                                
                                // Any exception while reading the result switches what to 0 and
                                // sends the fixed error text instead of data.
                                message.what = 0;
                                b.putString("error", error);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        finally
                        {
                            
                        }
                        // Reached on every path through this method, so exactly one message is
                        // sent per response handled.
                        message.setData(b);
                        serviceHanlder.sendMessage(message);
                    }
                    
                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        // The library's exception and message are not passed on; the handler
                        // always receives the same fixed error text with what=0.
                        stopProgressDialog();
                        
                        String errorInfo = "亲，您的手机网络好像不给力喔~";
                        
                        Message message = serviceHanlder.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("method", methodName);
                        message.what = 0;
                        b.putString("error", errorInfo);
                        message.setData(b);
                        serviceHanlder.sendMessage(message);
                    }
                });
                // Returning here keeps the no-network message below from being sent; results for
                // this request arrive only through the callbacks.
                return;
            }
        }
        else
        {
            // No active network at all: reported with the same error text and what=0.
            message.what = 0;
            b.putString("error", res.getString(R.string.check_net));
        }
        // Reached only on the two no-network paths; the message is queued on the caller's Handler
        // at once, and no dialog is shown.
        message.setData(b);
        serviceHanlder.sendMessage(message);
    }
    
    /**
     * 网络请求方式 params参数传入的是Map<String, Object>
     */
    public static void post(final Context context, final String methodName,
        final Handler serviceHanlder, final Map<String, Object> paramsMap, String url,
        final boolean alert, final int timeout, final String dialogMsg)
    {
        
        // The caller's map is modified: appName, cellsNo and cellsId are added, replacing any
        // entries with those keys, and the whole map is serialized as the JSON body.
        RequestParams params = new RequestParams();
        try
        {
            // 如果是post，则将参数转成json格式set到请求体里面
            String appName =
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            paramsMap.put("appName", appName);
            paramsMap.put("cellsNo", PreferencesUtils.getString(context, "cellsNo"));
            paramsMap.put("cellsId", PreferencesUtils.getString(context, "cellsId"));
            params.setBodyEntity(new StringEntity(new Gson().toJson(paramsMap), "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            // Java platforms must support UTF-8, so this catch should not run; if it did, the
            // request would go out without a body.
            e.printStackTrace();
        }
        // Always POST, with the caller's timeout in seconds.
        post(context, methodName, serviceHanlder, params, url, alert, true, timeout, dialogMsg,
            HttpMethod.POST);
        
    }
    
    /**
     * 网络请求方式 params参数传入的是Map<String, Object>
     */
    public static void post(final Context context, final String methodName,
        final Handler serviceHanlder, final Map<String, Object> paramsMap, String url,
        final boolean alert, final String dialogMsg)
    {
        
        RequestParams params = new RequestParams();
        try
        {
            // openDoor sends the map exactly as given, without the app and cell entries the other
            // methods get.
            if ("openDoor".equals(methodName))
            {
                params.setBodyEntity(new StringEntity(new Gson().toJson(paramsMap), "UTF-8"));
            }
            else
            {
                // 如果是post，则将参数转成json格式set到请求体里面
                String appName =
                    context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
                paramsMap.put("appName", appName);
                paramsMap.put("cellsNo", PreferencesUtils.getString(context, "cellsNo"));
                paramsMap.put("cellsId", PreferencesUtils.getString(context, "cellsId"));
                params.setBodyEntity(new StringEntity(new Gson().toJson(paramsMap), "UTF-8"));
                System.out.println("paramsMap ------> " + methodName + " --> " + paramsMap.toString());
                
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Fixed 360-second timeout, converted to milliseconds in the main post.
        post(context, methodName, serviceHanlder, params, url, alert, true, 360, dialogMsg,
            HttpMethod.POST);
    }
    
    /**
     * get请求方式 params参数传入的是RequestParams
     */
    public static void get(final Context context, final String methodName,
        final Handler serviceHanlder, final RequestParams params, String url, final boolean alert,
        final int timeout, final String dialogMsg)
    {
        
        // 如果是get，则将参数添加到URL后面
        String appName =
            context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // These are appended to the caller's RequestParams object itself, not to a copy.
        params.addQueryStringParameter("appName", appName);
        // The timestamp changes on every call, so two otherwise equal requests produce different
        // URLs.
        params.addQueryStringParameter("timeStamp", "" + System.currentTimeMillis());
        params.addQueryStringParameter("cellsNo", PreferencesUtils.getString(context, "cellsNo"));
        params.addQueryStringParameter("cellsId", PreferencesUtils.getString(context, "cellsId"));
        // Same path as POST except for the method; the caller's timeout is in seconds.
        post(context, methodName, serviceHanlder, params, url, alert, true, timeout, dialogMsg,
            HttpMethod.GET);
        
    }
    
    /**
     * get请求方式
     */
    public static void get(final Context context, final String methodName,
        final Handler serviceHanlder, final RequestParams params, final String url,
        final boolean alert, final String dialogMsg)
    {
        String appName =
            context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        params.addQueryStringParameter("appName", appName);
        params.addQueryStringParameter("timeStamp", "" + System.currentTimeMillis());
        params.addQueryStringParameter("cellsNo", PreferencesUtils.getString(context, "cellsNo"));
        // getCompanys 接口使用 cells_id 作为参数名
        if ("getCompanys".equals(methodName))
        {
            params.addQueryStringParameter("cells_id",
                PreferencesUtils.getString(context, "cellsId"));
        }
        else
        {
            params.addQueryStringParameter("cellsId", PreferencesUtils.getString(context, "cellsId"));
        }
        // Fixed 360-second timeout, as in the short post overload.
        post(context, methodName, serviceHanlder, params, url, alert, true, 360, dialogMsg,
            HttpMethod.GET);
        
    }
    
    /**
     * 网络连接请求 list参数传入的是NameValuePair
     */
    public static String queryStringForPostJson(String url, List<NameValuePair> list)
    {
        HttpPost httpRequest = null;
        HttpClient client = new DefaultHttpClient();
        try
        {
            // If the URL is malformed, the URI constructor throws, httpRequest stays null, and the
            // later execute fails into one of the catches below, so the method returns instead of
            // throwing.
            httpRequest = new HttpPost(new URI(url));
            // A null list still produces an empty form body, so the request is always sent as a
            // form POST.
            if (list == null)
            {
                List<NameValuePair> listParam = new ArrayList<NameValuePair>();
                httpRequest.setEntity(new UrlEncodedFormEntity(listParam, HTTP.UTF_8));
            }
            else
            {
                // The body is sent as URL-encoded form pairs in UTF-8, not as JSON.
                httpRequest.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
            }
            // These timeouts are set on the request itself, so they apply to the client that
            // executes it in getHttpResponse.
            httpRequest.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
            httpRequest.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000); // 设置网络超时参数
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Result rules: the body text on HTTP 200; null on any other status, for example 404, or
        // on an unexpected exception; the string "error" on protocol or I/O errors.
        String strResult = null;
        HttpResponse response;
        try
        {
            response = getHttpResponse(httpRequest);
            int status = response.getStatusLine().getStatusCode();
            // A non-200 status leaves strResult null without reading the body.
            if (status == HttpURLConnection.HTTP_OK)
            {
                strResult = EntityUtils.toString(response.getEntity());
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            strResult = "error";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            strResult = "error";
        }
        catch (Exception e)
        {
            // Other exceptions, such as from executing a null request, leave strResult null rather
            // than "error".
            e.printStackTrace();
        }
        return strResult;
    }
    
    /** * 获取网络请求的方法 */
    public static HttpResponse getHttpResponse(HttpPost request) throws ClientProtocolException,
        IOException
    {
        HttpResponse response = null;
        // A new client is created per call, so nothing is shared with the static HttpUtils client,
        // including cookies.
        HttpClient httpClient = new DefaultHttpClient();
        response = httpClient.execute(request);
        return response;
    }
    
    /** 开启加载框 */
    public static void startProgressDialog(Context context, String msg)
    {
        // Context and message are applied only when the dialog is created; an existing dialog
        // keeps its earlier message.
        if (progressDialog == null)
        {
            progressDialog = CustomProgressDialog.createDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        try
        {
            // Errors from show, such as when the context's window is no longer valid, are printed
            // and ignored so the request still goes ahead.
            progressDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /** 关闭加载框 */
    public static void stopProgressDialog()
    {
        
        if (progressDialog != null)
        {
            try
            {
                progressDialog.dismiss();
                // If dismiss throws, this line is skipped, and the next start reuses the same
                // dialog.
                progressDialog = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
