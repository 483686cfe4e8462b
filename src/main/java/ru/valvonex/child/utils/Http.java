package ru.valvonex.child.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.EventListener;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import ru.valvonex.child.Settings;

/**
 * Static helpers for blocking and AsyncTask-based HTTP loads. Images are cached on disk under the
 * last path segment of their URI.
 */
public class Http {

    private final static String TAG = "Http";
    public static final int HTTP_GET_REQUEST = 1;
    public static final int HTTP_POST_REQUEST = 2;

    /**
     * Every image load that misses the disk cache is enqueued on this one shared queue instead of
     * being started directly.
     */
    private static final QueuedTask.TaskQueue imageLoadingTaskQueue = new QueuedTask.TaskQueue();

    // Получение изображения из памяти или с сервера
    public static class LoadImageResult {
        // Путь к изображению (если нет строя загруженного файла)
        public String path;
        // Поток с изображением (если нет сохранения в файл)
        public InputStream stream;

        public LoadImageResult(String path, InputStream stream) {
            this.stream = stream;
            this.path = path;
        }

        /**
         * True if either source is set. A result read from the cache by loadImageAsync carries
         * both a path and a stream.
         */
        public boolean success() {
            return ( path != null || stream != null );
        }

        private void closeStream() {
            if ( stream != null ) {
                try {
                    stream.close();
                    stream = null;
                } catch (IOException e) { }
            }
        }

        /**
         * The stream takes precedence over the path. Returns null when neither is usable or
         * decoding fails.
         */
        public Bitmap getBitmap( int viewHeight, int viewWidth ) {
            Bitmap ret = null;

            int sample = 1; // не менять размер загруженного рисунка
            if ( stream != null ) {

                try {
                    // This only works for streams that support reset. The ByteArrayInputStream
                    // built by the loaders has no mark, so it rewinds to byte 0. Other streams
                    // ignore the failure.
                    stream.reset();
                } catch (IOException e) { }

                // получение параметров загружемого изображения, без его декодирования
                this.getBitmapOptions(this.stream);

                try {
                    // The bounds-only pass has read the stream to its end. Without this rewind the
                    // real decode would see no data and return null.
                    stream.reset();
                } catch (IOException e) { }
                // The stream is closed and nulled after one decode. A second call then falls back
                // to path, which is set only for results read from the cache.
                ret = this.decodeBitmap(this.stream, sample);
                // если поток был использован, то он стновится недоступным
                this.closeStream();

            } else if ( path != null && path.length() > 0) {

                // загрузка происходит из файла
                FileInputStream fis = null;
                // The same descriptor is used for both the bounds pass and the full decode.
                try {
                    fis = new FileInputStream( path );
                    FileDescriptor fd = fis.getFD();

                    // получение параметров загружемого изображения, без его декодирования
                    this.getBitmapOptions(fd);
                    ret = this.decodeBitmap(fd, sample);
                } catch (FileNotFoundException e) {
                    // A missing or unreadable file leaves the result null.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Поток, связанный с файлом, закрываем
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) { }
                    }
                }
            }

            return ret;
        }

        // получение параметров загружаемого изображения по потоку
        private BitmapFactory.Options getBitmapOptions(InputStream inpStream) {
            BitmapFactory.Options decoderOptions = new BitmapFactory.Options();
            decoderOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inpStream, null, decoderOptions);
            return decoderOptions;
        }

        // получение параметров загружаемого изображения из файла по дескриптору
        private BitmapFactory.Options getBitmapOptions(FileDescriptor fd) {
            BitmapFactory.Options decoderOptions = new BitmapFactory.Options();
            decoderOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, decoderOptions);
            return decoderOptions;
        }

        // декодирование изображения из потока
        private Bitmap decodeBitmap(InputStream inpStream, int scale) {
            BitmapFactory.Options decoderOptions = new BitmapFactory.Options();
            decoderOptions.inPurgeable = true;
            // 1 keeps full size. 2 halves both width and height, so the image uses a quarter of
            // the memory.
            decoderOptions.inSampleSize = scale;
            Bitmap image = null;
            try {
                image = BitmapFactory.decodeStream(inpStream, null, decoderOptions);
            }
            catch (Throwable error) {
                Log.i("image", "load from stream err " + error.toString() );
                image = null;
            }
            return image;
        }

        // декодирование изображения из файла по дескриптору
        private Bitmap decodeBitmap(FileDescriptor fd, int scale) {
            BitmapFactory.Options decoderOptions = new BitmapFactory.Options();
            decoderOptions.inPurgeable = true;
            decoderOptions.inSampleSize = scale;
            decoderOptions.inDither = false;
            decoderOptions.inInputShareable = true;
            Bitmap image = null;
            try {
                image = BitmapFactory.decodeFileDescriptor(fd, null, decoderOptions);
            }
            catch (Throwable error) { }
            return image;
        }

        // рассчет параметров уменьшения размера изображения для безопасной загрузки
        private int calculateSale( int viewHeight, int viewWidth, int outHeight, int outWidth) {
            int sample = 1;
            if ( ( viewHeight > 0 ) && ( viewWidth > 0 ) ) {
                float heightProc = (float) viewWidth / outWidth;
                float widthProc = (float) viewHeight / outHeight;
                sample = (int) (Math.min(heightProc, widthProc) + 0.5);
            }
            return sample;
        }

    } // Результат загрузки изображения

    /**
     * Загружает изображение из локального кэша, если его не существует, то загружает с сервера (блокирует).
     * @param imageUri - путь откуда загружать изображение, если его нет в кэше
     * @param imageCacheFolder - путь где будет искаться и сохраняться загруженное изображение
     */
    public static LoadImageResult loadImage(String imageUri, String imageCacheFolder) {
        return loadImage(imageUri, null, null, imageCacheFolder);
    }

    /**
     * Загружает изображение из локального кэша, если его не существует, то загружает с сервера (блокирует).
     * @param imageUri - путь откуда загружать изображение, если его нет в кэше
     * @param username - имя пользователя по которому будет происходить авторизация на сервере
     * @param password - пароль пользователя по которому будет происходить авторизация на сервере
     * @param imageCacheFolder - путь где будет искаться и сохраняться загруженное изображение
     */
    public static LoadImageResult loadImage(String imageUri, String username, String password, String imageCacheFolder) {
        // загружаем сначала из локального кэша
        File imageCache = new File(imageCacheFolder);
        String extractedFileName = extractFileName(imageUri);
        final File cachedFile = new File(imageCache, extractedFileName);

        LoadImageResult ret;
        if (cachedFile.exists()) {
            // получаем из файла
            ret = new LoadImageResult(cachedFile.getAbsolutePath(), null);
        } else {
            // иначе, загружаем из сети
            ret = new LoadImageResult(null, null);
            final LoadImageResult loaded = ret;
            // Errors and bad statuses use the empty BaseDownloadListener defaults. They leave ret
            // empty.
            downloadSync(imageUri, username, password, new BaseDownloadListener() {
                @Override
                public void onComplete(String uri, InputStream stream) {
                    try {
                        // The body is buffered fully because downloadSync closes the network
                        // stream as soon as onComplete returns. The copy can be both written to
                        // disk and decoded later.
                        byte[] buff = IOUtils.toByteArray(stream);
                        loaded.stream = new ByteArrayInputStream(buff);
                        // сохранение в локальный кэш
                        saveToFile(loaded.stream, cachedFile);
                    } catch (IOException e) { }
                }
            });
        }
        return ret;
    }

    /**
     * Загружает баннер с сервера (блокирует).
     * @param imageUri - путь откуда загружать изображение
     */
    public static LoadImageResult loadBanner(String imageUri) {
        // Banners bypass the disk cache and always come from the network.
        final LoadImageResult ret = new LoadImageResult(null, null);
        downloadSync(imageUri, null, null, new BaseDownloadListener() {
            @Override
            public void onComplete(String uri, InputStream stream) {
                try {
                    byte[] buff = IOUtils.toByteArray(stream);
                    ret.stream = new ByteArrayInputStream(buff);
                } catch (IOException e) { }
            }
        });
        return ret;
    }

    // Извлекает имя файла из uri
    private static String extractFileName(String imageUri) {
        // Takes the last path segment if it contains a dot, otherwise the one before it. Example:
        // ".../poster/123.jpg" gives "123.jpg" and ".../a/b.png/big" gives "b.png". A path with no
        // segments gives "". A single segment without a dot is used as it is.
        String fileName = "";
        Uri uri = Uri.parse(imageUri);
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 0) {
            fileName = (segments.get(segments.size() - 1).contains(".") || segments.size() < 2) ? segments.get(segments.size() - 1) : segments.get(segments.size() - 2);
        }
        return fileName;
    } // извлечение имени файла


    // Сохраняет переданный поток в локальное хранилище
    private static boolean saveToFile(InputStream inputStream, File destination) {
        boolean ret = false;
        try {
            OutputStream output = null;
            // Creates the cache folder on first use.
            destination.getParentFile().mkdirs();
            // createNewFile returns false when the file already exists. An existing cache entry is
            // never overwritten, and the method returns false.
            if (destination.createNewFile()) {
                try {
                    output = new FileOutputStream(destination);

                    byte[] buffer = new byte[4 * 1024];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                    output.close();
                    // True only when the whole stream was written.
                    ret = true;
                } finally {
                    if (!ret) {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) { }
                        }
                        destination.delete();
                    }
                }
            }
        } catch (IOException e) { }
        return ret;
    }

    /**
     * Загружает строку с сервера (блокирует).
     * @param uri - путь откуда загружать данные
     */
    public static String loadText(String uri) throws IviConnectException {
        return loadText(uri, null, null);
    }

    /**
     * Загружает строку с сервера (блокирует).
     * @param uri - путь откуда загружать данные
     * @param username - имя пользователя по которому будет происходить авторизация на сервере
     * @param password - пароль пользователя по которому будет происходить авторизация на сервере
     */
    public static String loadText(String uri, String username, String password) throws IviConnectException {
        return loadText(uri, username, password, Http.HTTP_GET_REQUEST, null);
    }

    /**
     * Загружает строку с сервера (блокирует).
     * @param uri - путь откуда загружать данные
     * @param username - имя пользователя по которому будет происходить авторизация на сервере
     * @param password - пароль пользователя по которому будет происходить авторизация на сервере
     * @param requestType - тип запроса, Http.HTTP_GET_REQUEST либо Http.HTTP_POST_REQUEST
     * @param requestData - данные на сервер, только для POST
     */
    public static String loadText(String uri, String username, String password, final int requestType, final String requestData) throws IviConnectException {
        final StringBuilder builder = new StringBuilder();
        // Pre-allocated and thrown only if a callback called setInfo. Any non-200 status becomes
        // an error with a null cause.
        final IviConnectException eInfo = new IviConnectException();
        downloadSync(uri, username, password, requestType, requestData,
                new BaseDownloadListener() {
                    @Override
                    public void onComplete(String uri, InputStream stream) {
                        buildText(builder, stream);
                    }

                    @Override
                    public void onError(String uri, Exception ex) {
                        setErrorInfo(eInfo, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0441 ivi.ru. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043d\u0430\u043b\u0438\u0447\u0438\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u043a \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u0443.", ex);
                    }

                    @Override
                    public void onBadStatus(String uri, int status) {
                        setErrorInfo(eInfo, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0441 ivi.ru. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0437\u0430\u0439\u0442\u0438 \u043f\u043e\u0437\u0436\u0435.", null);
                    }
                });

        if (!eInfo.empty) { throw eInfo; }

        return builder.toString();
    }

    // инициализация исключения при получении информации об ошибке
    private static void setErrorInfo(IviConnectException eInfo, String message, Exception ex) {
        eInfo.setInfo(message, ex);
    }

    // заполнение поля StringBuilder-а из потока
    public static void buildText(StringBuilder builder, InputStream stream) {
        try {
            char buffer[] = new char[2 * 1024];
            InputStreamReader in = new InputStreamReader(stream);
            int read;
            while (true) {
                read = in.read(buffer);
                if (read < 0) {
                    break;
                }
                builder.append(buffer, 0, read);
            }
        }
        catch (IOException ex) { }
    }

    /**
     * Асинхронно загружает изображение из локального кэша, если его не существует, то загружает с сервера.
     * @param imageUri - путь откуда загружать изображение, если его нет в кэше
     * @param imageCacheFolder - путь где будет искаться и сохраняться загруженное изображение
     * @param listener - обработчик успешного/неуспешного выполнения операции. Вызывается в UI потоке
     */
    public static ListenedTask<?, ?, ?> loadImageAsync(String imageUri, String imageCacheFolder, OnImageLoaded listener) {
        return loadImageAsync(imageUri, null, null, imageCacheFolder, listener);
    }

    /**
     * Асинхронно загружает изображение из локального кэша, если его не существует, то загружает с сервера.
     * @param imageUri - путь откуда загружать изображение, если его нет в кэше
     * @param username - логин пользователя для аутентификации при загрузке с сервера
     * @param password - пароль пользователя для аутентификации при загрузке с сервера
     * @param imageCacheFolder - путь где будет искаться и сохраняться загруженное изображение
     * @param listener - обработчик успешного/неуспешного выполнения операции. Вызывается в UI потоке
     */
    public static ListenedTask<?, ?, ?> loadImageAsync(final String imageUri, final String username, final String password, final String imageCacheFolder, final OnImageLoaded listener) {
        File imageCache = new File(imageCacheFolder);
        String extractedFileName = extractFileName(imageUri);
        final File cachedFile = new File(imageCache, extractedFileName);
        ListenedTask<?, ?, ?> ret;
        if (cachedFile.exists()) {
            ListenedTask<Void, Void, LoadImageResult> asyncTask = new ListenedTask<Void, Void, LoadImageResult>() {
                @Override
                protected LoadImageResult doInBackground(Void... params) {
                    InputStream imageStream = null;
                    try {
                        FileInputStream inputStream = new FileInputStream(cachedFile.getAbsolutePath());
                        byte[] buffer = IOUtils.toByteArray(inputStream);
                        imageStream = new ByteArrayInputStream(buffer);

                        // Reading the whole file here keeps disk I/O off the UI thread. Decoding
                        // later needs only the in-memory copy.
                        inputStream.close();
                    } catch (FileNotFoundException e) { } catch (IOException e) { }
                    // The path is kept even if reading failed. success() is still true, and
                    // getBitmap falls back to the file.
                    return new LoadImageResult(cachedFile.getAbsolutePath(), imageStream);
                }

                @Override
                protected void onPostExecute(LoadImageResult loadImageResult) {
                    super.onPostExecute(loadImageResult);
                    listener.onLoaded(imageUri, loadImageResult);
                }
            };
            // execute returns the task itself, so this cast always holds.
            ret = (ListenedTask<?, ?, ?>) asyncTask.execute();
        } else {
            QueuedTask<LoadImageResult> asyncTask = new QueuedTask<LoadImageResult>(imageLoadingTaskQueue) {
                @Override
                protected LoadImageResult doInBackground(Void... params) {
                    // loadImage checks the cache again. If an earlier queued load saved the same
                    // file meanwhile, this returns its path without downloading.
                    return loadImage(imageUri, username, password, imageCacheFolder);
                }

                @Override
                protected void onPostExecute(LoadImageResult loadImageResult) {
                    super.onPostExecute(loadImageResult);
                    listener.onLoaded(imageUri, loadImageResult);
                }
            };
            ret = asyncTask.enqueue();
        }
        return ret;
    }

    /**
     * Асинхронно загружает строку с сервера.
     * @param uri - путь откуда загружать данные
     * @param listener - обработчик успешного/неуспешного выполнения операции. Вызывается в UI потоке
     */
    public static ListenedTask<?, ?, ?> loadTextAsync(String uri, Http.OnTextLoaded listener) {
        return loadTextAsync(uri, null, null, Http.HTTP_GET_REQUEST, null, listener);
    }

    /**
     * Асинхронно загружает строку с сервера.
     * @param uri - путь откуда загружать данные
     * @param username - логин пользователя для аутентификации при загрузке с сервера
     * @param password - пароль пользователя для аутентификации при загрузке с сервера
     * @param listener - обработчик успешного/неуспешного выполнения операции. Вызывается в UI потоке
     */
    public static ListenedTask<?, ?, ?> loadTextAsync(final String uri, final String username, final String password, final Http.OnTextLoaded listener) {
        return loadTextAsync(uri, username, password, Http.HTTP_GET_REQUEST, null, listener);
    }

    /**
     * Асинхронно загружает строку с сервера.
     * @param uri - путь откуда загружать данные
     * @param username - логин пользователя для аутентификации при загрузке с сервера
     * @param password - пароль пользователя для аутентификации при загрузке с сервера
     * @param requestType - тип запроса, допустимы POST или GET
     * @param requestData - данные на сервер, только для POST
     * @param listener - обработчик успешного/неуспешного выполнения операции. Вызывается в UI потоке
     */
    public static ListenedTask<?, ?, ?> loadTextAsync(final String uri, final String username, final String password, final int requestType, final String requestData, final Http.OnTextLoaded listener) {
        ListenedTask<Void, Void, String> asyncTask = new ListenedTask<Void, Void, String>() {
            // Set in doInBackground and read in onPostExecute, which runs afterwards on the UI
            // thread.
            IviConnectException ex = null;
            @Override
            protected String doInBackground(Void... params) {
                String result;
                try {
                    result = Http.loadText(uri, username, password, requestType, requestData);
                } catch (IviConnectException e) {
                    // On failure the listener gets onError instead of this empty string.
                    result = "";
                    ex = e;
                    Log.e(TAG, "uri: " + uri + ", loadTextAsync err: " + e.toString());
                }
                return result;
            }

            @Override
            protected void onPostExecute(String requestResult) {
                super.onPostExecute(requestResult);
                // A null listener is allowed here; the result is simply dropped.
                if (listener != null) {
                    if (ex == null) {
                        listener.onLoaded(uri, requestResult);
                    } else {
                        listener.onError(ex);
                    }
                }
            }
        };
        return (ListenedTask<?, ?, ?>) asyncTask.execute();
    }

    /**
     * Асинхронно загружает баннер с сервера.
     * @param uri - путь откуда загружать данные
     * @param listener - обработчик успешного/неуспешного выполнения операции. Вызывается в UI потоке
     */
    public static ListenedTask<?, ?, ?> loadBannerAsync(final String uri, final Http.OnBannerLoaded listener) {
        ListenedTask<Void, Void, LoadImageResult> asyncTask = new ListenedTask<Void, Void, LoadImageResult>() {
            IviConnectException ex;
            @Override
            protected LoadImageResult doInBackground(Void... params) {
                return Http.loadBanner(uri);
            }

            @Override
            protected void onPostExecute(LoadImageResult requestResult) {
                super.onPostExecute(requestResult);
                // The listener must not be null here; it is called without a check.
                if (ex == null) {
                    listener.onLoaded(uri, requestResult);
                } else {
                    listener.onError(ex);
                }
            }
        };
        return (ListenedTask<?, ?, ?>) asyncTask.execute();
    }

    /**
     * Загрузка с сервера (блокирует)
     * @param uri - url для загрузки данных
     */
    public static void downloadSync(String uri, DownloadListener listener) {
        downloadSync(uri, null, null, listener);
    }

    /**
     * Загрузка с сервера (блокирует)
     * @param uri - url для загрузки данных
     * @param username - имя пользователя для авторизации на сервере
     * @param password - пароль пользователя для авторизации на сервере
     */
    public static void downloadSync(String uri, String username, String password, DownloadListener listener) {
        downloadSync(uri, username, password, Http.HTTP_GET_REQUEST, null, listener);
    }


    /**
     * Отправление запроса на сервер (доставка не гарантирована)
     */
    public static void sendAsync(final String uri) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Http.sendSync(uri);
                return null;
            }
        };
        asyncTask.execute();
    }

    /**
     * Отправление запроса на сервер (доставка не гарантирована)
     * @param uri - url на котороый шлется запрос
     */
    public static void sendSync(String uri) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.networkTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, Settings.networkTimeout);

            client.setParams(httpParameters);

            HttpUriRequest request = new HttpGet(uri);

            client.execute(request);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Загрузка с сервера (блокирует)
     * @param uri - url для загрузки данных
     * @param username - имя пользователя для авторизации на сервере
     * @param password - пароль пользователя для авторизации на сервере
     * @param requestType - тип запроса, допустимы POST или GET
     * @param requestData - данные на сервер, только для POST
     */
    public static void downloadSync(String uri, String username, String password, int requestType, String requestData, DownloadListener listener) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            if ((username != null) || (password != null)) {
                URI requestURI = new URI(uri);
                client.getCredentialsProvider().setCredentials(new AuthScope(requestURI.getHost(), requestURI.getPort() == -1 ? 80 : requestURI.getPort()), new UsernamePasswordCredentials(username, password));
            }

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.networkTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, Settings.networkTimeout);

            client.setParams(httpParameters);

            HttpUriRequest request = null;
            // Any requestType other than HTTP_GET_REQUEST is sent as POST.
            if (requestType == HTTP_GET_REQUEST) {
                request = new HttpGet(uri);
            } else {
                if (requestData == null) {
                    // A POST without data fails before any request is sent. It is reported to the
                    // listener through onError.
                    throw new URISyntaxException("", "no post data");
                }
                request = new HttpPost(uri);
                // The body is encoded as UTF-8 and sent as JSON.
                StringEntity se = new StringEntity(requestData, "UTF-8");
                ((HttpPost) request).setEntity(se);
                request.setHeader("Content-type", "application/json");
                request.setHeader("Content-Encoding", "utf-8");
                request.setHeader("Accept", "application/json");
                request.setHeader("FlashAuth", "Basic \"YOUR_BASIC_AUTH_TOKEN\"");
            }

            HttpResponse response = client.execute(request);

            HttpEntity entity = response.getEntity();

            // Only 200 counts as success. Every other status, including other 2xx codes, goes to
            // onBadStatus.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream stream = entity.getContent();
                listener.onComplete(uri, stream);
                // The stream is closed right after the callback. A listener must read or copy it
                // inside onComplete.
                stream.close();
            } else {
                listener.onBadStatus(uri, response.getStatusLine().getStatusCode() );
            }
        } catch (ClientProtocolException e) {
            listener.onError(uri, e);
        } catch (IOException e) {
            listener.onError(uri, e);
        } catch (URISyntaxException e) {
            listener.onError(uri, e);
        } catch (Exception e) {
            // A runtime exception thrown by onComplete is also caught here. It is then reported
            // through onError.
            listener.onError(uri, e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Загрузка с сервера (не блокирует)
     * @param uri - url для загрузки данных
     */
    public static DownloadRequest downloadAsync(String uri, DownloadListener listener) {
        return downloadAsync(uri, null, null, listener);
    }

    /**
     * Загрузка с сервера (не блокирует)
     * @param uri - url для загрузки данных
     * @param username - имя пользователя для авторизации на сервере
     * @param password - пароль пользователя для авторизации на сервере
     */
    public static DownloadRequest downloadAsync(String uri, String username, String password, DownloadListener listener) {
        DownloaderParams params = new DownloaderParams(uri, username, password, listener);
        Downloader asyncTask = new Downloader();
        asyncTask.execute(params);
        return asyncTask;
    }


    /**
     * Класс для асинхронной загрузки по сети
     */
    private static class Downloader extends ListenedTask<Http.DownloaderParams, Void, Void> implements DownloadRequest {
        @Override
        protected Void doInBackground(DownloaderParams... params) {
            // Only the first parameters object is used.
            DownloaderParams downloaderParams = params[0];
            Http.downloadSync(downloaderParams.uri, downloaderParams.username, downloaderParams.password, downloaderParams.listener);
            return null;
        }

        @Override
        public void cancel() {
            // true interrupts the background thread if it is already running.
            super.cancel(true);
        }

        @Override
        public boolean isComplete() {
            // Also true once a cancelled task has finished its cancellation.
            return getStatus() == Status.FINISHED;
        }
    }

    /**
     * Параметры асинхронной загрузки
     */
    private static class DownloaderParams {
        public String uri = "";
        public String username = "";
        public String password = "";
        public DownloadListener listener = null;
        DownloaderParams(String uri, String username, String password, DownloadListener listener){
            this.uri = uri;
            this.username = username;
            this.password = password;
            this.listener = listener;
        }
    }

    public interface DownloadRequest {
        public void cancel();
        public boolean isComplete();
    }

    /**
     * Ignores errors and bad statuses by default. Subclasses only need to implement onComplete.
     */
    public static abstract class BaseDownloadListener implements DownloadListener {
        @Override
        public void onError(String uri, Exception ex) { }
        @Override
        public void onBadStatus(String uri, int status) { }
    }
    public interface DownloadListener extends EventListener {
        /**
         * The stream is valid only for the duration of this call.
         */
        void onComplete(String url, InputStream inputStream);
        void onError(String url, Exception ex);
        void onBadStatus(String url, int status);
    }

    public interface ILoadImageListener {
        void onLoaded(Bitmap image);
    }

    public interface OnImageLoaded extends EventListener {
        void onLoaded(String imageUri, Http.LoadImageResult result);
    }

    public interface OnTextLoaded extends EventListener {
        void onLoaded(String uri, String text );
        void onError(IviConnectException ex);
    }

    public interface OnBannerLoaded extends EventListener {
        void onLoaded(String uri, Http.LoadImageResult result);
        void onError(IviConnectException ex);
    }

}
