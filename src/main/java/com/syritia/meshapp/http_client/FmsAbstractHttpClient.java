package com.syritia.meshapp.http_client;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.http_message.ResponseMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs router calls one at a time on one background thread and posts each reply to the caller's
 * Handler as Message(what, reply), reply null on failure. Subclasses give the base address.
 */
public abstract class FmsAbstractHttpClient {
    private static final Gson GSON = new Gson();
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /** Raised by removeALlPrevReq; a reply of an older generation is dropped. */
    private static volatile int generation;

    /** "http://host:port" of the router, or null when none is known. */
    protected abstract String getBaseUrl();

    /**
     * Queues the command; returns false, sending nothing, when no router is known.
     */
    public <T> boolean send(final FmsHttpCommand<T> command, final Handler handler, final int what) {
        final String baseUrl = getBaseUrl();
        if (baseUrl == null) {
            return false;
        }
        final int sent = generation;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T reply = command.execute(new FmsCloudRequest(baseUrl));
                if (handler != null && sent == generation) {
                    handler.obtainMessage(what, reply).sendToTarget();
                }
            }
        });
        return true;
    }

    /** Drops every queued request; the reply of the one running now is not posted either. */
    public static void removeALlPrevReq() {
        generation++;
        EXECUTOR.getQueue().clear();
    }

    /**
     * One HTTP exchange with the router: path(...).ContentJson().putJson(body), then
     * ReadResponseContent(connection, ReplyClass.class).
     */
    public static class FmsCloudRequest {
        private final String baseUrl;
        private String path = "";
        private String contentType;

        public FmsCloudRequest(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public FmsCloudRequest path(String path) {
            this.path = path;
            return this;
        }

        public FmsCloudRequest ContentJson() {
            this.contentType = "application/json; charset=utf-8";
            return this;
        }

        public HttpURLConnection putJson(Object body) {
            return open("PUT", body);
        }

        public HttpURLConnection postJson(Object body) {
            return open("POST", body);
        }

        public HttpURLConnection get() {
            return open("GET", null);
        }

        /** Sends the request; null when the router cannot be reached. */
        private HttpURLConnection open(String verb, Object body) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                connection.setRequestMethod(verb);
                connection.setConnectTimeout(Constants.HTTP_DATA_TIMEO);
                connection.setReadTimeout(Constants.HTTP_DATA_TIMEO);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                return connection;
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * Parses the body into cls and sets its statusCode from the HTTP status; null on a
         * transport or parse failure.
         */
        public <T> T ReadResponseContent(HttpURLConnection response, Class<T> cls) {
            if (response == null) {
                return null;
            }
            try {
                int status = response.getResponseCode();
                InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST
                        ? response.getInputStream() : response.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                T reply = GSON.fromJson(body.toString("UTF-8"), cls);
                if (reply == null) {
                    reply = cls.newInstance();
                }
                if (reply instanceof ResponseMessage) {
                    ((ResponseMessage) reply).setStatusCode(status);
                }
                return reply;
            } catch (IOException | JsonParseException | ReflectiveOperationException e) {
                return null;
            } finally {
                response.disconnect();
            }
        }
    }
}
