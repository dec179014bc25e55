/*
 * Builds Java-WebSocket clients whose opening handshake carries a Cookie header made from the
 * cookies given at construction, keeping only those whose path contains ImUrls.getDefaultPath().
 * Each connect variant picks a protocol draft (17, 10, 75 or 76) as an anonymous subclass that
 * writes the header into the handshake request and records that request. createClient also passes
 * the same header in its extra-headers map and forwards every client event to a WebSocketListener.
 * The returned client is only constructed, so the caller still has to start its connection.
 */
package com.neusoft.nmaf.im;

import com.neusoft.nmaf.im.api.ImUrls;

import java.net.URI;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_10;

/**
 * 登录时，WebSocket请求时添加Cookie头信息<br>
 * com.neusoft.nmaf.im.CookieWebSocketClient
 *
 */
public class CookieWebSocketClient {
	
	private URI serverUri = null;
    private List<Cookie> cookies = null;
	/**
	 * Holds the most recent handshake request seen by any draft hook; each new handshake
	 * overwrites it.
	 */
	private org.java_websocket.handshake.ClientHandshakeBuilder handshake = null;
	
	public CookieWebSocketClient(URI serverURI, List<Cookie> cookies){
		this.setServerUri(serverURI);
		this.setCookies(cookies);
    }
	
	public CookieWebSocketClient(List<Cookie> cookies) {
        // The endpoint comes from Constant.getWebsocketUrl(); URI.create throws
        // IllegalArgumentException if that string is not a valid URI.
        this(URI.create(getServerUrl()), cookies);
    }
    
    public org.java_websocket.client.WebSocketClient connect(final WebSocketListener listener) {
        return createClient(new org.java_websocket.drafts.Draft_17(){
            @Override
            public org.java_websocket.handshake.ClientHandshakeBuilder postProcessHandshakeRequestAsClient(org.java_websocket.handshake.ClientHandshakeBuilder request) {
                buildCookieHeader();
                // The header name is lower-case "cookie", and its value is rebuilt from the cookie
                // list at handshake time, so a list set through setCookies before the handshake is
                // the one sent.
                request.put("cookie", buildCookieHeader());
                setHandshake(request); // 保存握手请求
                return super.postProcessHandshakeRequestAsClient(request);
            }
        }, listener);
    }

    /**
     * Same as connect, but negotiates with Draft_10.
     */
    public org.java_websocket.client.WebSocketClient connectWithDraft10(final WebSocketListener listener) {
        return createClient(new Draft_10() {
            @Override
            public org.java_websocket.handshake.ClientHandshakeBuilder postProcessHandshakeRequestAsClient(
                    org.java_websocket.handshake.ClientHandshakeBuilder request) {
                request.put("cookie", buildCookieHeader());
                setHandshake(request); // 保存握手请求
                return super.postProcessHandshakeRequestAsClient(request);
            }
        }, listener);
    }

    /**
     * Draft_75 variant; its hook declares InvalidHandshakeException, so a failure from the super
     * call passes straight out.
     */
    public org.java_websocket.client.WebSocketClient connectWithDraft75(final WebSocketListener listener) {
        return createClient(new org.java_websocket.drafts.Draft_75() {
            @Override
            public org.java_websocket.handshake.ClientHandshakeBuilder postProcessHandshakeRequestAsClient(
                    org.java_websocket.handshake.ClientHandshakeBuilder request) throws org.java_websocket.exceptions.InvalidHandshakeException {
                request.put("cookie", buildCookieHeader());
                setHandshake(request); // 保存握手请求
                return super.postProcessHandshakeRequestAsClient(request);
            }
        }, listener);
    }

    public org.java_websocket.client.WebSocketClient connectWithDraft76(final WebSocketListener listener) {
        return createClient(new org.java_websocket.drafts.Draft_76() {
            @Override
            public org.java_websocket.handshake.ClientHandshakeBuilder postProcessHandshakeRequestAsClient(
                    org.java_websocket.handshake.ClientHandshakeBuilder request) {
                request.put("cookie", buildCookieHeader());
                setHandshake(request); // 保存握手请求
                return super.postProcessHandshakeRequestAsClient(request);
            }
        }, listener);
    }
    
	protected org.java_websocket.client.WebSocketClient createClient(Draft draft, final WebSocketListener listener){
		// The library copies the draft (copyInstance), so the cookie goes in the handshake headers too.
		return new org.java_websocket.client.WebSocketClient(serverUri, draft, java.util.Collections.singletonMap("cookie", buildCookieHeader()), 0){
			@Override
            public void onOpen(org.java_websocket.handshake.ServerHandshake handshakedata) {
                // The server handshake data is not passed on; listeners learn only that the socket
                // opened.
                listener.onOpen();
            }

			@Override
			public void onMessage(String message) {
				listener.onMessage(message);
			}

			@Override
			public void onError(Exception ex) {
				listener.onError(ex);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				listener.onClose(code, reason, remote);
			}
		};
	}
	
	/**
	 * Joins name=value pairs with ';' and no spaces: matching cookies JSESSIONID=abc and token=xyz
	 * become "JSESSIONID=abc;token=xyz". A null list gives "".
	 */
	private String buildCookieHeader(){
		if (cookies != null){
			StringBuffer buffer = new StringBuffer();
			for (Cookie cookie : cookies) {
			    String cookiePath = cookie.getPath();
                // Matching is by substring on the cookie path, not by prefix, so a path that
                // contains the default path anywhere qualifies.
                if(cookiePath.contains(ImUrls.getDefaultPath())) {
                    buffer.append(cookie.getName())
                            .append("=")
                            .append(cookie.getValue())
                            .append(";");
                }
			}
			// Drops the trailing ';' after the last pair; when no cookie matched, the buffer is
			// empty and Math.max keeps the length at 0, so the result is "".
			buffer.setLength(Math.max(0, buffer.length() - 1));
			return buffer.toString();
		}
		else{
			return "";
		}
	}
	
	/**
	 * Callbacks that the client built by createClient delegates to; onClose receives the library's
	 * close code, reason and remote flag unchanged.
	 */
	public interface WebSocketListener{
		public void onOpen();
		
		public void onMessage(String message);

        public void onClose(int code, String reason, boolean remote);
	        
        public void onError(Exception ex);
	}

    private static String getServerUrl(){
		return Constant.getWebsocketUrl();
	}
	
	public void setCookies(List<Cookie> cookies) {
		this.cookies = cookies;
	}

	public void setServerUri(URI serverUri) {
		this.serverUri = serverUri;
	}

	public void setHandshake(org.java_websocket.handshake.ClientHandshakeBuilder handshake) {
		this.handshake = handshake;
	}
}
