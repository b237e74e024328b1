/*
 * Builds and sends one HTTP request with AsyncHttpClient. The caller adds parameters, can change
 * the timeout and method, and then calls execute. A POST sends params as the body. A GET appends
 * the string-only query built in paramsAll to the URL. The two parameter stores fill in parallel
 * through setParams(String, String).
 */
package com.mq.mq_manager.system;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

public class UploadClass {
  
    private  String result = null;
    private final String tag ="hok";
    /**
     * Collects encoded "key=value&" pairs. For example, pageNo 1 and pageSize 30 give
     * "pageNo=1&pageSize=30&".
     */
    private String paramsAll="";

	/**
	 * In milliseconds. 0 or any negative value makes execute use 20000.
	 */
	private int timeOut=0;	//超时时间
	public String requestMethod="post";
	private RequestParams params=null;
    public UploadClass(){
    	params = new RequestParams();
    }
    
    public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

    public String getRequestMethod()
    {
    	return this.requestMethod;
    }
    
    public void setRequestMethod(String method)
    {
    	// Lowercasing lets "GET" or "POST" match in execute. Other values send nothing.
    	this.requestMethod=method.toLowerCase();
    }
	
	public RequestParams setParams(String key,String value){ 
		// Only string parameters are added to the GET query, URL-encoded.
		paramsAll+=Uri.encode(key)+"="+Uri.encode(value)+"&";
		params.put(key,value);
		return params;
	}
	
	public RequestParams setParams(String key, Bitmap bitmap){
		
		if (null != bitmap) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The bitmap is compressed as JPEG at quality 75, and the bytes are sent as a Base64
			// string field. Base64.DEFAULT inserts line breaks into that string.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			byte[] byteArrayPhoto = baos.toByteArray();

			String byteArrayPhotoString = Base64.encodeToString(
					byteArrayPhoto, 0, byteArrayPhoto.length, Base64.DEFAULT);
			Log.v(tag,byteArrayPhotoString);
			params.put(key, byteArrayPhotoString);
			return params;
		}
		// A null bitmap adds nothing and returns null, like a missing file in setFilePathParams.
		return null;
	}
	
	public RequestParams setFilePathParams(String key, String value){
		File upload_file = new File(value);
		try {
			// If the file does not exist, this throws FileNotFoundException, so the method returns
			// null and adds nothing.
			params.put(key,upload_file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return params;
	}

	public void start(){

    	Log.v(tag, "参数"+params);
	}	
	
	
	public void execute(String actionUrl,final AsyncHttpResponseHandler asyncHttpResponseHandler)
	{
		Log.v(tag, "params="+params);
		
		final AsyncHttpClient client = new AsyncHttpClient();
		
		// The timeout is in milliseconds and applies to this client only.
		if(getTimeOut()>0)
			client.setTimeout(getTimeOut());
		else
			client.setTimeout(20000);//默认20秒超时
		
		if(getRequestMethod().equals("post"))
		{
		     Log.v(tag,"post请求");

	     	 client.post(actionUrl, params,asyncHttpResponseHandler );
		}
		else if(getRequestMethod().equals("get"))
		{
			// 去掉末尾的 "&"
			if (paramsAll.length() > 0) {
				// Example: "pageNo=1&pageSize=30&" becomes "pageNo=1&pageSize=30".
				paramsAll=paramsAll.substring(0,paramsAll.length()-1);
			}
			Log.v(tag,actionUrl+"?"+paramsAll);
			client.get(actionUrl+"?"+paramsAll, asyncHttpResponseHandler);
		}
		
	}
}
