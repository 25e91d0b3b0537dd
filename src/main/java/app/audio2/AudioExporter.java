/*
 * Exports a bundled audio asset into the shared audio media collection, and shares either a file
 * path or, without one, a text message. saveTrack takes the item's detail path and uses it for the
 * display name and MIME type. It inserts a media-store row, then copies the asset at that same
 * path into the new entry. On API 29 and up it writes through the content resolver using
 * relativePath; on older releases it writes to the field file. Both methods store their resulting
 * Uri in contentUri, so that field holds the Uri from whichever call ran last.
 */
package app.audio2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.audio.core.model.AudioDetail;
import app.audio.core.model.AudioItem;

import androidx.lifecycle.MutableLiveData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public final class AudioExporter
{
    public Context context = null;
    public ContentResolver resolver = null;

    // 内容值(文件名、文件类型、文件路径)
    public ContentValues values = new ContentValues();
    // 文件保存至相对路径
    public String relativePath = null;
    // 文件
    public File file = null;
    // 内容的Uri
    public Uri contentUri = null;
    public MutableLiveData<Integer> ids = new MutableLiveData<Integer>();

    /**
     * Keeps the context and caches its content resolver; saveTrack and share read the resolver and
     * other services from context again instead of using this cached one.
     */
    public AudioExporter(final Context context, final AudioPlayer player)
    {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    public final void saveTrack(final AudioItem audio) {
        // 内容值(文件名、文件类型、文件路径)
        ContentValues values = new ContentValues();
        // 文件名称
        AudioDetail detail;
        // Example: a detail path of "music/intro.mp3" gives the name "intro.mp3"; a path with no
        // slash stays whole, because lastIndexOf returns -1 and substring then starts at 0.
        String name = (audio == null || (detail = audio.detail) == null) ? null : detail.path;
        name = name == null ? null
                : name.substring(name.lastIndexOf("/") + 1);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // 文件类型
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        // 文件保存路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and up the caller must set relativePath before this call; it is stored
            // exactly as given.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, this.relativePath);
        } else {
            // On older releases the caller must assign file before this call, because its absolute
            // path becomes the DATA column and later the target of the FileOutputStream.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        // The values built here replace the field, so it reflects the latest call that got this
        // far, even if the insert below then fails.
        this.values = values;

        // 向媒体库中插入内容，失败时返回NULL。
        final ContentResolver contentResolver = context != null ? context.getContentResolver() : null;
        final Uri uri = contentResolver != null
                ? contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values) : null;
        // A failed insert reaches the caller as a NullPointerException before any copying starts,
        // and contentUri keeps its earlier value.
        if (uri == null) {
            throw new NullPointerException();
        }
        this.contentUri = uri;

        if (uri != null) {
            try {
                // 读取原始音频文件。
                final Resources resources = context != null ? context.getResources() : null;
                final AssetManager assets = resources != null ? resources.getAssets() : null;
                // The detail path that named the entry is also opened as an asset path, so it must
                // be relative to the assets folder. A missing asset throws an IOException, and the
                // catch below then deletes the inserted row.
                final InputStream inputStream = (audio == null || (detail = audio.detail) == null
                        || detail.path == null || assets == null) ? null
                        : assets.open(detail.path);
                // 在媒体库中打开流以进行写入。
                final OutputStream outputStream;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    final ContentResolver writeResolver = context != null ? context.getContentResolver() : null;
                    if (writeResolver == null) {
                        throw new NullPointerException();
                    }
                    outputStream = writeResolver.openOutputStream(uri);
                } else {
                    outputStream = new FileOutputStream(file);
                }
                if (outputStream != null) {
                    byte[] buffer = null;
                    if (inputStream != null) {
                        // 以最小缓存大小为基础读取原始音频的流到缓冲
                        // 读取流
                        final int bufferLength = Math.max(8192, inputStream.available());
                        // Example: an asset reporting 20000 available bytes presizes the in-memory
                        // buffer to 20000, while one reporting 100 still gets 8192. The whole
                        // asset is held in memory before anything is written out.
                        final ByteArrayOutputStream buffOutputStream = new ByteArrayOutputStream(bufferLength);
                        final int bufLength = 8192;
                        final byte[] buf = new byte[bufLength];
                        int length;
                        // read returns -1 only at end of stream, so every chunk is copied,
                        // including a short final one, by writing just length bytes.
                        while ((length = inputStream.read(buf)) >= 0) {
                            buffOutputStream.write(buf, 0, length);
                        }
                        buffer = buffOutputStream.toByteArray();
                    }
                    // 通过编写OutputStream导出音频文件。
                    outputStream.write(buffer);
                }
                // 冲洗并关闭管道。
                if (outputStream != null) {
                    // Flushing before close pushes any buffered bytes into the media-store stream
                    // or file before the stream is released.
                    outputStream.flush();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // 保存失败时的异常处理
                e.printStackTrace();
                // The half-written row is taken out of the media store again.
                contentResolver.delete(uri, null, null);
            }
        }
    }

    /**
     * A path longer than two characters is shared as an audio stream; otherwise a plain-text store
     * link built from the package name is shared.
     */
    public final void share(final String path) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (path != null && path.length() > 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (context != null) {
                    contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
                }
                // setFlags replaces any earlier flags and then the write grant is added, so the
                // receiving app gets both read and write access to the content Uri.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contentUri = Uri.parse("file://" + path);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.setType("audio/*");
        } else {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                    + (context != null ? context.getPackageName() : null));
        }

        // 显示分享kaishi
        final PackageManager packageManager = context != null ? context.getPackageManager() : null;
        // The chooser opens only when some activity can handle the intent; otherwise nothing
        // happens. NEW_TASK on the chooser lets it start from a non-activity context.
        if (packageManager != null && shareIntent.resolveActivity(packageManager) != null && context != null) {
            context.startActivity(Intent.createChooser(shareIntent, "Share")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
