/*
 * Downloads a URL into a file on a background thread and reports every status change and every
 * written buffer to its observers. start sets DOWNLOADING and launches a fresh thread. pause and
 * cancel only change status, which the copy loop checks before each read, so a running thread
 * stops after its current buffer. A newer thread replaces the old one through the thread field.
 * The shared lock makes it wait until the old one has left run, so it resumes with a Range request
 * from the final byte count.
 */
package talrabex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;

/** One download of one URL into one file, on its own thread. */
public class DownloadPack extends Observable implements Runnable {

    public enum Status { DOWNLOADING, PAUSED, COMPLETE, CANCELLED, ERROR }

    private final Object lock = new Object();
    private URL url;
    private File file;
    private volatile long size = -1;
    private volatile long downloaded;
    private volatile Status status;
    private volatile Thread thread;

    public DownloadPack(URL url, File file) {
        this.url = url;
        this.file = file;
        start();
    }

    public URL getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    /**
     * The multiplication happens in long before the int cast: 50000 of 100000 bytes gives 50, and
     * an unknown size (-1) gives 0.
     */
    public int getProgress() {
        return size > 0 ? (int) (100 * downloaded / size) : 0;
    }

    public Status getStatus() {
        return status;
    }

    public void pause() {
        setStatus(Status.PAUSED);
    }

    public void cancel() {
        setStatus(Status.CANCELLED);
    }

    /** Goes on from the bytes already in the file, on a new thread. */
    public void start() {
        setStatus(Status.DOWNLOADING);
        thread = new Thread(this);
        thread.start();
    }

    private void setStatus(Status status) {
        this.status = status;
        stateChanged();
    }

    private void stateChanged() {
        setChanged();
        notifyObservers();
    }

    @Override
    public void run() {
        // An older thread that was paused finishes writing before this one reads the offset.
        synchronized (lock) {
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Asks for an open-ended range from the bytes already held, so a first start asks
                // for bytes=0-.
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
                long length = connection.getContentLengthLong();
                if (connection.getResponseCode() / 100 != 2 || length < 0) {
                    throw new IOException("Bad reply from " + url);
                }
                // A server that ignores the range sends the whole file again.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    downloaded = 0;
                }
                // With 50000 bytes held and a 206 reply of 50000, size becomes 100000; after a 200
                // reply the count was just reset, so size is the full length.
                size = downloaded + length;
                stateChanged();
                try (InputStream in = connection.getInputStream();
                        RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    if (downloaded == 0) {
                        // Truncates leftover bytes from an earlier attempt when writing starts
                        // from byte 0.
                        out.setLength(0);
                    }
                    out.seek(downloaded);
                    byte[] buffer = new byte[8192];
                    int read;
                    while (status == Status.DOWNLOADING && thread == Thread.currentThread()
                            && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        downloaded += read;
                        stateChanged();
                    }
                }
                if (downloaded == size) {
                    setStatus(Status.COMPLETE);
                }
            } catch (IOException e) {
                setStatus(Status.ERROR);
            }
        }
    }
}
