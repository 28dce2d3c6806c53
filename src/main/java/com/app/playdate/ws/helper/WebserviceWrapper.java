/*
 * Both send methods build the whole request body in memory first. If building fails, the error
 * goes straight to the listener on the caller's thread and nothing is queued. A built body goes
 * through add, which tags the request and sets its retry policy. JsonRequest then turns the reply
 * into the requested class and hands it, or any network or parse error, to the same listener under
 * the call's tag.
 */
package com.app.playdate.ws.helper;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.app.playdate.utility.Utility;
import com.app.playdate.ws.WebConstants;
import com.app.playdate.ws.model.CommonViewFileObject;
import com.app.playdate.ws.model.CommonViewInfo;
import com.app.playdate.ws.model.RequestObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends each call as POST WebConstants.BASE_URL + tag with a JSON body, maps the JSON answer to the
 * given class and answers on the main thread; multipart uploads go the same way. One Volley queue serves every wrapper.
 */
public class WebserviceWrapper {
    public enum WebserviceCallType {QUEUE, PARALLEL}

    /**
     * Created on first use and then shared by every instance, so cancelling by queue tag reaches
     * requests from any wrapper.
     */
    private static RequestQueue requestQueue;
    private final Context context;
    private final WebserviceResponse listener;

    public WebserviceWrapper(Context context, WebserviceResponse listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Synchronized so that two first calls cannot build two queues. Using the application context
     * keeps the disk cache from holding on to an activity.
     */
    private synchronized static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(context.getApplicationContext().getCacheDir()), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * The method argument is used as given. The body is any object the shared mapper can write,
     * and a mapping failure is reported at once without a request.
     */
    public void addOrCallRequest(String tag, int method, Object body, Class<?> responseClass, String queueTag,
                                 Map<String, String> headers, WebserviceCallType callType) {
        byte[] json;
        try {
            json = Utility.getMapper().writeValueAsBytes(body);
        } catch (Exception e) {
            listener.onErrorResponse(tag, e, e.getMessage());
            return;
        }
        add(new JsonRequest(method, tag, json, "application/json; charset=utf-8", responseClass), queueTag);
    }

    /**
     * POST multipart/form-data: the params as text fields, the files (CommonViewFileObject values) as file parts.
     */
    public void addOrCallMultiPartRequest(String tag, RequestObject requestObject, Class<?> responseClass, String queueTag,
                                          Map<String, String> headers, WebserviceCallType callType, WebserviceProgressListener progressListener) {
        // The boundary is built from the clock, so each upload gets a new one. It must not appear
        // inside any part's data.
        String boundary = "----PlayDate" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (CommonViewInfo info : requestObject.getArrayParams()) {
                // String.valueOf turns a null value into the text null instead of skipping the
                // field.
                writePart(body, boundary, "name=\"" + info.getKey() + "\"", null, String.valueOf(info.getValue()).getBytes(StandardCharsets.UTF_8));
            }
            for (CommonViewInfo info : requestObject.getArrayFiles()) {
                // Every file entry must hold a CommonViewFileObject; any other value fails the
                // cast and is reported by the catch below.
                CommonViewFileObject file = (CommonViewFileObject) info.getValue();
                // An image is posted with "" as its thumbnail: no file, so no part.
                if (file.getFilePath() == null || file.getFilePath().isEmpty()) {
                    continue;
                }
                File source = new File(file.getFilePath());
                // The whole file is read into memory, and readFully fails if fewer bytes than the
                // file's length can be read.
                byte[] data = new byte[(int) source.length()];
                try (FileInputStream in = new FileInputStream(source)) {
                    new DataInputStream(in).readFully(data);
                }
                writePart(body, boundary, "name=\"" + info.getKey() + "\"; filename=\"" + source.getName() + "\"", "application/octet-stream", data);
                // Progress is reported once per file, after the file is read and before anything
                // is sent, with total and progress both equal to the file size.
                if (progressListener != null) {
                    progressListener.onProgressResponse(file.getId(), data.length, data.length);
                }
            }
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            listener.onErrorResponse(tag, e, e.getMessage());
            return;
        }
        // Multipart uploads are always POST, whatever method other calls use.
        add(new JsonRequest(Request.Method.POST, tag, body.toByteArray(), "multipart/form-data; boundary=" + boundary, responseClass), queueTag);
    }

    /**
     * Writes one part. For key bio, value hi and boundary B, the output is --B, CRLF,
     * Content-Disposition: form-data; name="bio", CRLF, a blank line, hi, CRLF. A Content-Type
     * line is added only when type is given.
     */
    private static void writePart(ByteArrayOutputStream body, String boundary, String disposition, String type, byte[] data) throws IOException {
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n"
                + (type == null ? "" : "Content-Type: " + type + "\r\n") + "\r\n";
        body.write(head.getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    void add(JsonRequest request, String queueTag) {
        // cancelRequestQueue matches on this tag, so all requests sharing a tag are cancelled
        // together.
        request.setTag(queueTag);
        // A 30 second timeout with no retries, so a slow call fails once instead of being sent
        // twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue(context).add(request);
    }

    public void cancelRequestQueue(String queueTag) {
        getRequestQueue(context).cancelAll(queueTag);
    }

    /**
     * Inner rather than static, so it can call the enclosing wrapper's listener.
     */
    class JsonRequest extends Request<Object> {
        private final String tag, contentType;
        private final byte[] body;
        private final Class<?> responseClass;

        JsonRequest(int method, final String tag, byte[] body, String contentType, Class<?> responseClass) {
            // The URL is BASE_URL followed by the tag. The same tag is passed back to the
            // listener, so one listener can tell its calls apart.
            super(method, WebConstants.BASE_URL + tag, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley errors such as a server error can lack a message, so the class name,
                    // for example ServerError, is used in its place.
                    String message = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
                    // Callers show error.getMessage(), so an error without one (a server error) is
                    // handed on with the message.
                    listener.onErrorResponse(tag, error.getMessage() != null ? error : new VolleyError(message, error), message);
                }
            });
            this.tag = tag;
            this.body = body;
            this.contentType = contentType;
            this.responseClass = responseClass;
        }

        @Override
        public String getBodyContentType() {
            return contentType;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return body;
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                // Parsing runs on a Volley worker thread. A mapping failure becomes a ParseError
                // and reaches the error listener above.
                Object result = Utility.getMapper().readValue(response.data, responseClass);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(Object response) {
            // Volley delivers this on the main thread, unless the request was cancelled first.
            listener.onResponse(tag, response);
        }
    }
}
