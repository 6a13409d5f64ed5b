package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Replaces Amazon S3 (s3.amazonaws.com, path style, and BUCKET.s3.amazonaws.com, virtual-host
 * style) for AppConstants.uploadOnAmazon: a small working store kept in memory. PUT stores an
 * object (the AWS Android SDK 2.2.22 sends a plain body with Content-MD5, signed V2) and answers
 * its MD5 as the ETag; GET serves it back, to anyone when it was put public-read; 404 for a
 * missing key. Signatures are not checked.
 */
public class S3Replacement implements HttpHandler {

	static class S3Object {
		byte[] data;
		String contentType;
		boolean publicRead;
	}

	// "bucket/key" -> object
	private final Map<String, S3Object> objects = new HashMap<String, S3Object>();

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").toLowerCase(Locale.US).replaceAll(":\\d+$", "");
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8").substring(1);
		String name = host.endsWith(".s3.amazonaws.com") ? host.substring(0, host.indexOf(".s3.amazonaws.com")) + "/" + path : path;
		String method = ex.getRequestMethod();
		byte[] body = StubServers.readBody(ex);
		if (ex.getRequestURI().getRawQuery() != null || name.indexOf('/') <= 0 || name.endsWith("/")) {
			error(ex, 501, "NotImplemented", "Only object PUT and GET are implemented.");
		} else if (method.equals("PUT")) {
			String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
			if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(md5(body)))) {
				error(ex, 400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
				return;
			}
			S3Object object = new S3Object();
			object.data = body;
			object.contentType = ex.getRequestHeaders().getFirst("Content-Type");
			if (object.contentType == null) {
				object.contentType = "binary/octet-stream";
			}
			object.publicRead = "public-read".equals(ex.getRequestHeaders().getFirst("x-amz-acl"));
			objects.put(name, object);
			setETag(ex, etag(body));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		} else if (method.equals("GET")) {
			S3Object object = objects.get(name);
			if (object == null) {
				error(ex, 404, "NoSuchKey", "The specified key does not exist.");
			} else if (!object.publicRead && ex.getRequestHeaders().getFirst("Authorization") == null) {
				error(ex, 403, "AccessDenied", "Access Denied");
			} else {
				ex.getResponseHeaders().set("Content-Type", object.contentType);
				setETag(ex, etag(object.data));
				ex.sendResponseHeaders(200, object.data.length);
				OutputStream out = ex.getResponseBody();
				out.write(object.data);
				out.close();
			}
		} else {
			error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
		}
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String etag(byte[] data) {
		return "\"" + String.format("%032x", new BigInteger(1, md5(data))) + "\"";
	}

	// S3 sends "ETag" and the AWS SDK 2.2.22 looks that name up case-sensitively, but the JDK's
	// HttpServer normalizes header names ("Etag"): put the name into its header map as it is.
	@SuppressWarnings("unchecked")
	private static void setETag(HttpExchange ex, String value) throws IOException {
		try {
			// sun.misc.Unsafe, as the package holding the map is not open to reflection
			Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
			Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			Object unsafe = theUnsafe.get(null);
			Object offset = unsafeClass.getMethod("objectFieldOffset", Field.class).invoke(unsafe, Headers.class.getDeclaredField("map"));
			Map<String, List<String>> map = (Map<String, List<String>>) unsafeClass.getMethod("getObject", Object.class, long.class)
					.invoke(unsafe, ex.getResponseHeaders(), offset);
			map.put("ETag", Collections.singletonList(value));
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}

	private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
		byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
				+ message + "</Message></Error>").getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/xml");
		ex.sendResponseHeaders(status, xml.length);
		OutputStream out = ex.getResponseBody();
		out.write(xml);
		out.close();
	}
}
