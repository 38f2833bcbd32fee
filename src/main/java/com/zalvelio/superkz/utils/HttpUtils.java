/*
 * Sends GET and POST requests and returns the response body as text. Both public methods go
 * through execute, which opens and closes a fresh client for each call. Any exception or non-200
 * status comes back as an empty string, so "" covers both failure and an empty body.
 */
package com.zalvelio.superkz.utils;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.util.List;

/**
 * 访问服务器
 */
public class HttpUtils {

	/** 服务器地址，所有接口都在它下面 */
	public static final String SERVER = System.getProperty("superkz.server", "http://203.0.113.10:8080/test");

	/**
	 * GET，返回内容；失败返回 ""
	 */
	public String getJsonContent(String url) {
		try {
			return execute(new HttpGet(url));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * POST 参数。type 1 只有文字；type 2 把 "FileData" 的路径上的文件作为 fileKey 上传。失败返回 ""
	 */
	public String doPostPicOrText(String url, List<NameValuePair> pairs, int type, String fileKey) {
		try {
			HttpPost post = new HttpPost(url);
			// Example: the pairs name=tom and FileData=a.jpg with fileKey "pic" send a text part
			// called name and a file part called pic. Any type other than 2 sends a URL-encoded
			// form instead.
			if (type == 2) {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				ContentType text = ContentType.create("text/plain", "UTF-8");
				for (NameValuePair pair : pairs) {
					if (pair.getName().equals("FileData")) {
						// The file is read when the request is sent, so a missing path fails at
						// that point and the method returns "".
						builder.addBinaryBody(fileKey, new File(pair.getValue()));
					} else {
						builder.addTextBody(pair.getName(), pair.getValue(), text);
					}
				}
				post.setEntity(builder.build());
			} else {
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			}
			return execute(post);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Only the http scheme is registered, so an https URL fails, and the caller's catch turns that
	 * into "".
	 */
	private String execute(HttpUriRequest request) throws Exception {
		// 只注册 http：默认的 https 工厂与 android 自带的 org.apache.http.conn.ssl 类冲突
		CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				if (response.getStatusLine().getStatusCode() != 200) {
					return "";
				}
				// UTF-8 is used only when the response declares no charset of its own.
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			} finally {
				// Closing the response and then the client in finally blocks releases them even
				// when reading the body throws.
				response.close();
			}
		} finally {
			client.close();
		}
	}
}
