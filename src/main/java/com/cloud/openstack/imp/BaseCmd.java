/*
 * Holds the connection details and parameters that every OpenStack command shares, and performs
 * the HTTP round trip for them. A subclass sets cmd to pick a service, stores its inputs with
 * addParam, builds a request on the URL from gethttpurl and hands it to the protected excute. That
 * method runs the request and turns failure statuses into typed exceptions. On success the raw
 * response stays in the response field for the subclass to read, and the subclass then closes
 * httpClient.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class BaseCmd {

	  public String IP = null;
	  public String userid = null;
	  public String password = null;
	  public String tenantId = null;
	  public String token = null;
	  public String cmd = null;
	  /**
	   * All values are kept as strings; the int and boolean addParam overloads convert with
	   * String.valueOf, so subclasses parse numbers back themselves.
	   */
	  public Map<String,String> paraMap = new HashMap<String,String>();
	  public HttpResponse response = null;
	  
	  /**
	   * These are static, so a proxy set here applies to every command in the JVM; it is used only
	   * when proxyHost is non-null and proxyPort is not -1.
	   */
	  public  static String proxyHost = null;
	  public  static int proxyPort = -1;
	  
	  private static final Logger s_logger = Logger.getLogger("openstack");
	  
	  /**
	   * Created lazily by excute and reused until a subclass closes it and sets it back to null.
	   */
	  protected CloseableHttpClient httpClient=null;
	  
	  public static String getProxyHost() {
		return proxyHost;
		}

	public static void setProxyHost(String proxyHost) {
			BaseCmd.proxyHost = proxyHost;
		}

	public static int getProxyPort() {
		return proxyPort;
		}

	public static void setProxyPort(int proxyPort) {
			BaseCmd.proxyPort = proxyPort;
		}

	public Map<String, String> getParaMap() {
		return paraMap;
	}
	public void setParaMap(Map<String, String> paraMap) {
		this.paraMap = paraMap;
	}
	public  void addParam(String key,String value){
		this.getParaMap().put(key, value);
	}
	public void addParam(String key, int value) {
		this.getParaMap().put(key, String.valueOf(value));
	}

	public void addParam(String key, boolean value) {
		this.getParaMap().put(key, String.valueOf(value));
	}
	/**
	 * Copies address, credentials, token and tenant from the client once; a token the client
	 * obtains later is not seen by this command.
	 */
	public BaseCmd(OpenstackClient client) throws Exception{
	       IP = client.getIP();
	       userid = client.getUser();
	       password = client.getPassword();
	       token = client.getToken();
	       tenantId = client.getTenant();
	}

	/**
	 * This form leaves token and tenantId null.
	 */
	public BaseCmd(String ip, String userid, String password) throws Exception{	
		 this.IP = ip;
		 this.userid = userid;
		 this.password = password;
	}
	
	public String gethttpurl(){
		StringBuffer httpurl = new StringBuffer();
		
		if("keystone".equals(cmd)){
			httpurl.append("http://"+IP+":5000"+"/v3");
		}
		
		if("nova".equals(cmd)){
			httpurl.append("http://"+IP+":8774"+"/v2.1/"+tenantId);
		}
		
		if("cinder".equals(cmd)){
			httpurl.append("http://"+IP+":8776"+"/v2/"+tenantId);
		}
		
		if("neutron".equals(cmd)){
			httpurl.append("http://"+IP+":9696"+"/v2.0");
		}
		
		String url = httpurl.toString();
		return url;
	}
	
	public void excute() throws Exception {
	}

	protected void excute(HttpRequestBase httprequest) throws AuthErrorException,IOException,ParamException,JobFailedException, InSufficientException,Exception{
	
		if(httprequest == null){
			s_logger.error("httprequest is null pointer,return.");
			throw new InSufficientException("httprequest is null pointer,return.");
		}
		
		s_logger.debug("uri["+httprequest.getURI()+"]");
		
		if(httpClient == null){
			httpClient = HttpClients.createDefault();
		}

		try{
			if(proxyHost != null && proxyPort != -1 )
			{
				RequestConfig config = getProxyConfig(proxyHost,proxyPort) ;
				httprequest.setConfig(config);
				s_logger.debug("by proxyHost["+proxyHost+"] proxyPort["+proxyPort+"]");
			}
			   
			response = httpClient.execute(httprequest);		
		}catch(HttpHostConnectException e){
			s_logger.error("httpClient is faild,return "+e.getMessage());				
			throw new JobFailedException("httpClient is faild,return.");
		}
		
		if(response == null){
			s_logger.error("respone is null pointer,return.");
			throw new JobFailedException("respone is null pointer,return.");
		}
		
		s_logger.debug(new StringBuilder("response:").append(response.toString()).toString());
		
		// Any of these four statuses counts as success and leaves the response entity unread.
		if(200 == response.getStatusLine().getStatusCode() || 201 == response.getStatusLine().getStatusCode()
				 || 202 == response.getStatusLine().getStatusCode() || 204 == response.getStatusLine().getStatusCode() )
			return;

		
		// When cmd is "token", a 401 skips this branch and ends in the RuntimeException at the
		// bottom.
		if(!"token".equals(cmd) && (response.getStatusLine().getStatusCode() == 401))
		{
			s_logger.error("Http error code[401] unable to verify user credentials and/or request signature");				
			throw new AuthErrorException("unable to verify user credentials and/or request signature");
		}
		else if(response.getStatusLine().getStatusCode() == 431)
		{
			s_logger.error("Http error code[431] The Entity already exists or is not exists");				
			throw new JobFailedException("If you add,The Entity already exists or if you get ,The Entity is not exists");
		}	
		else if(response.getStatusLine().getStatusCode() == 432)
		{
			s_logger.error("command does not exist or it is not available for user with id:null");				
			throw new ParamException("command does not exist or it is not available for user with id:null");
		}
		else if(response.getStatusLine().getStatusCode() == 533)
		{
			s_logger.error("InSufficient resource");				
			throw new InSufficientException("InSufficient resource");
		}
		else {
			// The error body is read into the message so the server's reason is kept; for example,
			// a 404 gives "Failed : HTTP error code : 404 err:" followed by that body.
			throw new RuntimeException("Failed : HTTP error code : " +
						               response.getStatusLine().getStatusCode()+ " err:"+EntityUtils.toString(response.getEntity(), "utf-8")
						               );
		}
	}
	
	public  static RequestConfig getProxyConfig(String proxyHost , int proxyPort) {
		HttpHost proxy = new HttpHost(proxyHost,proxyPort,"http");   
		RequestConfig config = RequestConfig.custom().setProxy(proxy).build();	     
	    return config;
	}
}
