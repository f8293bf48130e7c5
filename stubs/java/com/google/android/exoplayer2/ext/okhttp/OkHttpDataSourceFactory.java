/*
 * Stand-in for ExoPlayer's OkHttp extension (ext-okhttp), which is not served: a working
 * HttpDataSource.Factory whose data sources make their requests through the given OkHttp 3 client
 * (so its interceptors, timeouts and TLS settings apply).
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Creates {@link HttpDataSource}s that load through an OkHttp {@link Call.Factory}. */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final Call.Factory callFactory;
    @Nullable private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, @Nullable String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new OkHttpDataSource(callFactory, userAgent, defaultRequestProperties);
    }

    /** One HTTP load at a time: GET (or POST with the spec's body), with a Range for sub-ranges. */
    private static final class OkHttpDataSource extends BaseDataSource implements HttpDataSource {
        private final Call.Factory callFactory;
        @Nullable private final String userAgent;
        private final RequestProperties defaultRequestProperties;
        private final RequestProperties requestProperties = new RequestProperties();

        @Nullable private DataSpec dataSpec;
        @Nullable private Response response;
        @Nullable private InputStream responseStream;
        private boolean opened;
        private long bytesToSkip;
        private long bytesToRead;
        private long bytesRead;

        OkHttpDataSource(Call.Factory callFactory, @Nullable String userAgent, RequestProperties defaultRequestProperties) {
            super(/* isNetwork= */ true);
            this.callFactory = callFactory;
            this.userAgent = userAgent;
            this.defaultRequestProperties = defaultRequestProperties;
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {
            this.dataSpec = dataSpec;
            bytesRead = 0;
            bytesToSkip = 0;
            transferInitializing(dataSpec);
            try {
                response = callFactory.newCall(buildRequest(dataSpec)).execute();
            } catch (IOException e) {
                throw new HttpDataSourceException("Unable to connect", e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            Response response = this.response;
            ResponseBody body = response.body();
            int code = response.code();
            if (!response.isSuccessful()) {
                byte[] errorBody;
                try {
                    errorBody = body == null ? new byte[0] : body.bytes();
                } catch (IOException e) {
                    errorBody = new byte[0];
                }
                Map<String, List<String>> headers = response.headers().toMultimap();
                closeQuietly();
                throw new InvalidResponseCodeException(code, response.message(), headers, dataSpec, errorBody);
            }
            responseStream = body == null ? null : body.byteStream();
            // A 200 answer to a ranged request carries the whole resource: skip to the position.
            bytesToSkip = code == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesToRead = dataSpec.length;
            } else {
                long contentLength = body == null ? -1 : body.contentLength();
                bytesToRead = contentLength != -1 ? contentLength - bytesToSkip : C.LENGTH_UNSET;
            }
            opened = true;
            transferStarted(dataSpec);
            return bytesToRead;
        }

        private Request buildRequest(DataSpec dataSpec) {
            // A URI that OkHttp cannot parse makes Request.Builder.url throw
            // IllegalArgumentException in this stub, whereas ExoPlayer's OkHttpDataSource checks
            // the URL first and throws an HttpDataSourceException of TYPE_OPEN.
            Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
            for (Map.Entry<String, String> header : defaultRequestProperties.getSnapshot().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            for (Map.Entry<String, String> header : requestProperties.getSnapshot().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String range = "bytes=" + dataSpec.position + "-";
                if (dataSpec.length != C.LENGTH_UNSET) {
                    range += dataSpec.position + dataSpec.length - 1;
                }
                builder.addHeader("Range", range);
            }
            if (userAgent != null) {
                builder.addHeader("User-Agent", userAgent);
            }
            if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) {
                builder.addHeader("Accept-Encoding", "identity");
            }
            RequestBody requestBody = null;
            if (dataSpec.httpBody != null) {
                requestBody = RequestBody.create(null, dataSpec.httpBody);
            } else if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) {
                requestBody = RequestBody.create(null, new byte[0]);
            }
            builder.method(dataSpec.getHttpMethodString(), requestBody);
            return builder.build();
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
            try {
                skipPending();
                if (readLength == 0) {
                    return 0;
                }
                if (responseStream == null) {
                    return C.RESULT_END_OF_INPUT;
                }
                if (bytesToRead != C.LENGTH_UNSET) {
                    long remaining = bytesToRead - bytesRead;
                    if (remaining == 0) {
                        return C.RESULT_END_OF_INPUT;
                    }
                    readLength = (int) Math.min(readLength, remaining);
                }
                int read = responseStream.read(buffer, offset, readLength);
                // When the stream ends before a known bytesToRead is reached, this stub just
                // reports end of input, while ExoPlayer's OkHttpDataSource throws an EOFException
                // because too little data arrived.
                if (read == -1) {
                    return C.RESULT_END_OF_INPUT;
                }
                bytesRead += read;
                bytesTransferred(read);
                return read;
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
            }
        }

        private void skipPending() throws IOException {
            byte[] skipBuffer = new byte[4096];
            while (bytesToSkip > 0 && responseStream != null) {
                int read = responseStream.read(skipBuffer, 0, (int) Math.min(bytesToSkip, skipBuffer.length));
                if (read == -1) {
                    throw new java.io.EOFException();
                }
                bytesToSkip -= read;
                bytesTransferred(read);
            }
        }

        @Nullable
        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public int getResponseCode() {
            return response == null ? -1 : response.code();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return response == null ? Collections.emptyMap() : response.headers().toMultimap();
        }

        @Override
        public void setRequestProperty(String name, String value) {
            requestProperties.set(name, value);
        }

        @Override
        public void clearRequestProperty(String name) {
            requestProperties.remove(name);
        }

        @Override
        public void clearAllRequestProperties() {
            requestProperties.clear();
        }

        @Override
        public void close() {
            if (opened) {
                opened = false;
                transferEnded();
            }
            closeQuietly();
        }

        private void closeQuietly() {
            if (response != null && response.body() != null) {
                response.body().close();
            }
            response = null;
            responseStream = null;
        }
    }
}
