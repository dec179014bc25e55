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
	private org.java_websocket.b.b handshake = null;
	
	public CookieWebSocketClient(URI serverURI, List<Cookie> cookies){
		this.setServerUri(serverURI);
		this.setCookies(cookies);
    }
	
	public CookieWebSocketClient(List<Cookie> cookies) {
        this(URI.create(getServerUrl()), cookies);
    }
    
    public org.java_websocket.a.b connect(final WebSocketListener listener) {
        return createClient(new org.java_websocket.drafts.a(){
            @Override
            public org.java_websocket.b.b a(org.java_websocket.b.b request) {
                buildCookieHeader();
                request.a("cookie", buildCookieHeader());
                setHandshake(request); // 保存握手请求
                return super.a(request);
            }
        }, listener);
    }

    public org.java_websocket.a.b connectWithDraft10(final WebSocketListener listener) {
        return createClient(new Draft_10() {
            @Override
            public org.java_websocket.b.b a(
                    org.java_websocket.b.b request) {
                request.a("cookie", buildCookieHeader());
                setHandshake(request); // 保存握手请求
                return super.a(request);
            }
        }, listener);
    }

    public org.java_websocket.a.b connectWithDraftB(final WebSocketListener listener) {
        return createClient(new org.java_websocket.drafts.b() {
            @Override
            public org.java_websocket.b.b a(
                    org.java_websocket.b.b request) {
                request.a("cookie", buildCookieHeader());
                setHandshake(request); // 保存握手请求
                return super.a(request);
            }
        }, listener);
    }

    public org.java_websocket.a.b connectWithDraftC(final WebSocketListener listener) {
        return createClient(new org.java_websocket.drafts.c() {
            @Override
            public org.java_websocket.b.b a(
                    org.java_websocket.b.b request) {
                request.a("cookie", buildCookieHeader());
                setHandshake(request); // 保存握手请求
                return super.a(request);
            }
        }, listener);
    }
    
	protected org.java_websocket.a.b createClient(Draft draft, final WebSocketListener listener){
		return new org.java_websocket.a.b(URI.create(getServerUrl()), draft){
			@Override
            public void a(org.java_websocket.b.h handshakedata) {
                listener.onOpen();
            }

			@Override
			public void a(String message) {
				listener.onMessage(message);
			}

			@Override
			public void a(Exception ex) {
				listener.onError(ex);
			}

			@Override
			public void a(int code, String reason, boolean remote) {
				listener.onClose(code, reason, remote);
			}
		};
	}
	
	private String buildCookieHeader(){
		if (cookies != null){
			StringBuffer buffer = new StringBuffer();
			buffer.append("[");
			for (Cookie cookie : cookies) {
			    String cookiePath = cookie.getPath();
                if(cookiePath.contains(ImUrls.getDefaultPath())) {
                    buffer.append(cookie.getName())
                            .append("=")
                            .append(cookie.getValue())
                            .append(";");
                }
			}
			return buffer.replace(buffer.length() - 1, buffer.length(), "]").toString();
		}
		else{
			return "";
		}
	}
	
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

	public void setHandshake(org.java_websocket.b.b handshake) {
		this.handshake = handshake;
	}
}
