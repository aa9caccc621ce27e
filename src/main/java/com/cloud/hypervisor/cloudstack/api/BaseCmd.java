/*
 * Builds, signs and sends one API request as an HTTP GET and keeps the raw reply for subclasses to
 * parse. Subclasses set cmd and add parameters to paraMap; execute then calls getHttpUrl, which
 * adds apikey, command and response, joins all parameters in sorted key order and appends an
 * HMAC-SHA1 signature computed by getSignature over that joined string. If the plain HTTP
 * connection on port 8080 is refused, the same request is rebuilt by getHttpsUrl and sent through
 * SSLClient. Replies other than 200 become typed exceptions; a 200 reply is left in
 * responseBuffer.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.log4j.Logger;
import org.dom4j.Element;

public abstract class BaseCmd {
    private static final Logger s_logger = Logger.getLogger("libcloud");
	/**
	 * Reply format sent as the response parameter; toString gives the constant's name, xml or
	 * json.
	 */
	public enum ResType{
		xml,
		json
	}
	/**
	 * Joined key=value text that getSignature signs; each URL builder replaces it before signing,
	 * so getSignature only works after one of them has run.
	 */
	public StringBuffer unsignedRequestBuf = null;
	public String cmd = null;
	public ResType resType = ResType.xml;
	private String ip = null;
    public String apiKey = null;//用户身份唯一标识的key
    public String secretKey = null;//用户身份唯一标识的密钥
    /**
     * TreeMap keeps keys sorted, so parameters are joined and signed in alphabetical order; adding
     * an existing key replaces its value.
     */
    public Map<String, String> paraMap = new TreeMap<String, String>(); 
    protected CloudStackContext csClient = null;
    /**
     * Created lazily in execute and cleared after a successful plain HTTP call, so the next
     * execute builds a new client.
     */
    CloseableHttpClient  httpClient = null;
    /**
     * Raw reply body written by execute; null until the first request.
     */
    StringBuffer responseBuffer=null;
    
	/**
	 * Credentials and address are read from the context once, here.
	 */
	public BaseCmd(CloudStackContext csClient){
		this.apiKey = csClient.getApiKey();
		this.secretKey = csClient.getSecretKey();
		this.setIp(csClient.getIP());
		this.setCsClient(csClient);
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) { 
		this.ip = ip;
	}

	public CloudStackContext getCsClient() {
		return csClient;
	}

	public void setCsClient(CloudStackContext csClient) {
		this.csClient = csClient;
	}
	
	public Map<String, String> getParaMap() {
		return paraMap;
	}

	public void setParaMap(Map<String, String> paraMap) {
		this.paraMap = paraMap;
	}

	public void addParam(String key,String value){
		this.getParaMap().put(key, value);
	}
	public void addParam(String key,int value){
		// Stores the number as decimal text, e.g. 10 becomes "10".
		this.getParaMap().put(key, String.valueOf(value));
	}
	//3.查询任务并返回最终结果
	public void execute() throws AuthErrorException,IOException,JobFailedException,ParamException,InSufficientException,Exception{
	    boolean isHttps=false;
		// Building the URL also adds apikey, command and response to paraMap.
		String httpurl = this.getHttpUrl();//1.获取完整的URL
		s_logger.debug("URL:"+hidePassword(httpurl));
		HttpGet getRequest = new HttpGet(httpurl); //定义HttpGet
		
		HttpClient httpsClient=null;
		HttpGet httpsGet=null;
		HttpResponse https_response=null;
		    
		if(this.httpClient == null){
			httpClient = HttpClients.createDefault(); //定义HttpClient
		}
		HttpResponse response=null;
		//发送请求、获取返回
	/*
	* 使用http和https进行请求;
	* 尝试去用http请求一次，如果失败，则使用https去重新请求;
	*
	* */
		try{
		   // Only a refused connection (HttpHostConnectException) triggers the HTTPS retry; other
		   // IO errors reach the caller.
		   response=httpClient.execute(getRequest);
		}catch (HttpHostConnectException e){
		    // Rebuilds the parameter string and signature; apikey, command and response are
		    // already in the map and are overwritten with the same values.
		    httpurl=getHttpsUrl();
        s_logger.debug("Https URL:" + hidePassword(httpurl));
        httpsClient = new SSLClient();//跳过证书校验
        httpsGet = new HttpGet(httpurl);
        https_response = httpsClient.execute(httpsGet);
        if (https_response != null) {
            response=https_response;
            isHttps=true;
        }
         }

		// The whole body is read before the status check so that error replies can still be
		// parsed.
		BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		responseBuffer = new StringBuffer();
		String output;
		// readLine drops line breaks, so a multi-line body is stored as one line.
		while ((output = br.readLine()) != null) {
			responseBuffer.append(output);
		}
		
		// Status mapping: 401 gives AuthErrorException, 431 JobFailedException, 432
		// ParamException, 533 InSufficientException, any other code other than 200 a
		// RuntimeException.
		if (response.getStatusLine().getStatusCode() != 200) {
			Element _cms_res = XmlHandler.parse(this.responseBuffer.toString());
			String errText = _cms_res.element("errortext") != null ? _cms_res.elementText("errortext") : null;
			if(response.getStatusLine().getStatusCode() == 401){
				s_logger.error("Http error code[401] unable to verify user credentials and/or request signature");
				throw new AuthErrorException("unable to verify user credentials and/or request signature");
			}else if(response.getStatusLine().getStatusCode() == 431){
				s_logger.error("Http error code[431] The Entity already exists or is not exists");
				throw new JobFailedException("If you add,The Entity already exists or if you get ,The Entity is not exists");
			}else if(response.getStatusLine().getStatusCode() == 432){
				s_logger.error("command does not exist or it is not available for user with id:null");
				throw new ParamException("command does not exist or it is not available for user with id:null");
			}
			else if(response.getStatusLine().getStatusCode() == 533){
			    throw new InSufficientException("InSufficient resource");
			}
			throw new RuntimeException("Failed : HTTP error code : "
					   + response.getStatusLine().getStatusCode() + " err:"+response.getEntity().toString());
		}
		// After success the client that answered has its connection manager shut down; for plain
		// HTTP the field is also cleared.
		if(isHttps==false){
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
            response=null;
        }else {
            httpsClient.getConnectionManager().shutdown();
            httpsGet=null;
            https_response=null;
        }
	}

	//日志中隐藏密码参数
	private String hidePassword(String text) {
		// Case-insensitive and replaces every match, e.g. "a=1&Password=x&b=2" becomes
		// "a=1&password=***&b=2".
		return text.replaceAll("(?i)password=[^&]*", "password=***");
	}

	/**
	 * Same steps as getHttpUrl, but the URL uses https with no explicit port.
	 */
	private String getHttpsUrl() {
        this.unsignedRequestBuf = new StringBuffer();
        StringBuffer httpurl= new StringBuffer();
        httpurl.append("https://" + this.getIp() + "/client/api?");
        this.addParam("apikey", this.apiKey);
        this.addParam("command", this.cmd);
        this.addParam("response", this.resType.toString());
        
        Set<String> keySet = this.getParaMap().keySet();
        for(Iterator<String> iterator = keySet.iterator();iterator.hasNext();  ){
            String key = iterator.next();
            unsignedRequestBuf.append(key+"="+(String)this.getParaMap().get(key));
            if(iterator.hasNext() != false){
                unsignedRequestBuf.append("&");
            }
        }

        try {
			unsignedRequestBuf.append("&signature=" + java.net.URLEncoder.encode(this.getSignature(), "UTF-8"));
			httpurl.append(unsignedRequestBuf.toString());
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        return httpurl.toString();
    }
	//2.拼出将被计算出和json的完整url；
	public String getHttpUrl(){
		this.unsignedRequestBuf = new StringBuffer();
		StringBuffer httpurl= new StringBuffer();
		httpurl.append("http://" + this.getIp() + ":8080/client/api?");//拿到IP
		this.addParam("apikey", this.apiKey);
		this.addParam("command", this.cmd);
		this.addParam("response", this.resType.toString());
		
		Set<String> keySet = this.getParaMap().keySet();
		for(Iterator<String> iterator = keySet.iterator();iterator.hasNext();  ){
			String key = iterator.next();
			unsignedRequestBuf.append(key+"="+(String)this.getParaMap().get(key));
			// Puts & between pairs but not after the last one.
			if(iterator.hasNext() != false){
				unsignedRequestBuf.append("&");
			}
		}

		try {
			// The signature is computed over unsignedRequestBuf before "&signature" is appended,
			// so the signature itself is not signed.
			unsignedRequestBuf.append("&signature=" + java.net.URLEncoder.encode(this.getSignature(), "UTF-8"));
			httpurl.append(unsignedRequestBuf.toString());
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return httpurl.toString();
	}
	
	/**
	 * Console URL: the command goes under the key cmd rather than command, and no response
	 * parameter is added. The cmd key stays in paraMap afterwards.
	 */
	public String getVncUrl(){
		this.unsignedRequestBuf = new StringBuffer();
		StringBuffer httpurl= new StringBuffer();
		httpurl.append("http://" + this.getIp() + ":8080/client/console?");//拿到IP
		this.addParam("apikey", this.apiKey);
		this.addParam("cmd", this.cmd);
		
		Set<String> keySet = this.getParaMap().keySet();
		for(Iterator<String> iterator = keySet.iterator();iterator.hasNext();  ){
			String key = iterator.next();
			unsignedRequestBuf.append(key+"="+(String)this.getParaMap().get(key));
			if(iterator.hasNext() != false){
				unsignedRequestBuf.append("&");
			}
		}

		try {
			unsignedRequestBuf.append("&signature=" + java.net.URLEncoder.encode(this.getSignature(), "UTF-8"));
			httpurl.append(unsignedRequestBuf.toString());
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return httpurl.toString();
	}
	//获取签名
	public String getSignature() throws NoSuchAlgorithmException, InvalidKeyException{
		String unsignedRequest = unsignedRequestBuf.toString();
        String unsignedRequest_LowerCase = unsignedRequest.toLowerCase();
		Mac mac = Mac.getInstance("HmacSHA1");
		SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), "HmacSHA1");
		mac.init(keySpec);
		s_logger.debug("encryped string["+hidePassword(unsignedRequest_LowerCase)+"]");  
		mac.update(unsignedRequest_LowerCase.getBytes());
		byte[] encryptedBytes = mac.doFinal();
		String computedSignature = Base64.encodeBase64String(encryptedBytes);
		return computedSignature;
	}
	
	 //根据元素名获取值
    public String getValueFromeElement(Element element,String key){
    	// Returns null when the child is missing, otherwise its text; element itself must not be
    	// null.
    	if(element.element(key)==null){
    		s_logger.debug("there is no key["+key+"]");
    		return null;
    	}
    	return element.element(key).getText();
    }
    
    /**
     * HTTP client used only for the HTTPS retry in execute; each instance builds its own TLS
     * context and registers it for the https scheme on port 443 of its own connection manager.
     */
    class SSLClient extends DefaultHttpClient {
        public SSLClient() throws Exception{
            super();
            SSLContext ctx = SSLContext.getInstance("TLS");
            X509TrustManager tm = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };
            ctx.init(null, new TrustManager[]{tm}, null);
            SSLSocketFactory ssf = new SSLSocketFactory(ctx, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            ClientConnectionManager ccm = this.getConnectionManager();
            SchemeRegistry sr = ccm.getSchemeRegistry();
            sr.register(new Scheme("https", 443, ssf));
        }
    }
}
