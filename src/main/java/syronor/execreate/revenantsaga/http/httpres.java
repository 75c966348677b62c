/*
 * Runs one HTTP GET or form-encoded POST off the UI thread and hands the response body back
 * through an overridable callback. The constructor builds a client with timeouts and a WebView
 * user agent. postData_set queues form fields, and this must happen before execute because
 * postData reads them on the worker thread. doInBackground calls the dataLoad_start hook, performs
 * the request, stores the text in returnStr and shuts the client down, so one instance serves a
 * single request. onPostExecute then passes returnStr to dataLoad on the UI thread, and callers
 * override dataLoad to consume the result.
 */
package syronor.execreate.revenantsaga.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class httpres extends AsyncTask<String, Integer, Long> {
	/**
	 * Response text written by the worker thread and read in onPostExecute; it stays empty on a
	 * status of 400 or above and on a failed GET.
	 */
	public String returnStr = "";
	String url ;
	Context context;
	HttpClient httpclient;
	private static final String TAG = "httpres";
	List<NameValuePair> nameValuePair;
	boolean postFlag;
	public httpres(Context context,String url,boolean postFlag){
		this.postFlag = postFlag;
		this.context = context;
		this.url = url;
		if(nameValuePair==null)nameValuePair=new ArrayList<NameValuePair>(1);
		httpClient_set();
	}
	
	@Override
	protected Long doInBackground(String... params) {
		dataLoad_start();
		if(postFlag)
			returnStr=postData();
		else
			returnStr=getData();
		// This leaves httpclient null, so httpClient_set must run again before another getData or
		// postData call on this instance.
		httpClient_stop();
		return null;
	}
	
	/**
	 * Empty callback run on the UI thread with the response text; a subclass overrides it.
	 */
	public void dataLoad(String data){
	}
	
	/**
	 * Empty hook run on the worker thread just before the request is sent.
	 */
	public void dataLoad_start(){
		
	}
	public void postData_set(String key,String data){ 
		if(nameValuePair==null)nameValuePair=new ArrayList<NameValuePair>(1);
		nameValuePair.add(new BasicNameValuePair(key,data));
	}
	
	public String getData(){
		InputStream is=null; 
	    String result="";
	    try{
            HttpGet request = new HttpGet(url);
            HttpResponse httpResponse = httpclient.execute(request);
            // A status of 400 or above skips the body and returns the empty string.
            if(httpResponse.getStatusLine().getStatusCode() < 400){
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;                            
                // readLine drops line terminators, so a body with the two lines a and b comes back
                // as ab.
                while ((line = reader.readLine()) != null)                    
                    sb.append(line);                
                result = sb.toString();
                is.close();
                
            }
      }catch(IOException e){
            // Network or read failures are logged and yield the empty string, unlike postData,
            // which returns the text IOException.
            Log.d(TAG,"error: " + e);
      }
	 return result;
	}
	
	public String postData(){ 
		InputStream is =null;
		String result = ""; 
		try {
			HttpPost request = new HttpPost(url);
			// UrlEncodedFormEntity form-encodes the queued pairs, so the key a with the data b c
			// is sent as a=b+c; with no pairs queued the body is empty.
			request.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse httpResponse = httpclient.execute(request);
	            if(httpResponse.getStatusLine().getStatusCode() < 400){
	                HttpEntity httpEntity = httpResponse.getEntity();
	                is = httpEntity.getContent();
	                
	                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	                StringBuilder sb = new StringBuilder();
	                String line = null;                            
	                while ((line = reader.readLine()) != null)                    
	                    sb.append(line);                
	                result = sb.toString();
	                is.close();
	                
	            }
			}catch (IOException e) {
				e.printStackTrace();
				// This marker lets callers tell a transport failure apart from an error status,
				// which returns the empty string.
				result = "IOException";
			} 
		return result;
	} 
	
	@Override 
	protected void onPostExecute(Long result) { 
		free_httpres();
		// dataLoad receives the stored returnStr; the Long result is always null.
		dataLoad(returnStr);
	}
	
	public void httpClient_set(){
	    // Any earlier client is released before it is replaced, so calling this twice leaves only
	    // one connection manager running.
	    httpClient_stop();
	    httpclient=new DefaultHttpClient();
	    final HttpParams httpParams =  httpclient.getParams();
	    // Both the connect timeout and the socket read timeout are 30000 ms, which is 30 seconds
	    // each.
	    HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
	    HttpConnectionParams.setSoTimeout(httpParams, 30000);
	    // A throwaway WebView built from context supplies its default user agent string, so
	    // requests carry the same agent as the system WebView.
	    httpParams.setParameter("http.useragent", new WebView(context).getSettings().getUserAgentString());
	}
	
	public void httpClient_stop(){
	    if(httpclient!=null){
	    	 httpclient.getConnectionManager().shutdown(); 
	    	 httpclient = null;
	    }
	}
	public void free_httpres(){
		this.cancel(true);
	}
}
