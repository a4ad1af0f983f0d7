/*
 * Uploads written bytes to a server, one chunk per write call, and checks each upload against what
 * the server reports. Every non-empty write checks for cancellation and waits for a network
 * through UploadService. verifyChunk then adds the bytes to a running count and CRC32, sends them
 * in one POST built by createConnection, and compares the server's Exists, Size and CheckSum
 * response headers with the local totals. Both totals cover every chunk since construction, so
 * chunks must be written in file order through one instance. Failures surface as RuntimeException
 * wrapping SosResultCodeException.
 */
package privono.com.service;

import android.util.Log;

import privono.com.R;
import privono.com.exception.SosResultCodeException;
import privono.com.util.AppSettings;
import privono.com.ws.SosResultCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

import org.ksoap2.HeaderProperty;
import org.ksoap2.transport.ServiceConnectionSE;

// NOTE not thread safe
class UploadOutputStream extends OutputStream {
    /**
     * Reused buffer that lets write(int) take the array path without allocating; each single-byte
     * write overwrites it.
     */
    private final byte[] singleByte = new byte[1];

    /**
     * The CRC32 and byte count accumulate over every chunk sent through this instance, matching
     * the server's view of the whole file rather than of one chunk.
     */
    private final CRC32 crc = new CRC32();
    private long bytesWritten = 0;
    private final String url;
    private final String userName;
    private final String guid;
    private final String serverDirPath;
    private final String fileName;
    final UploadService uploadService;

    public UploadOutputStream(final UploadService service, final String url, final String userName, final String guid, final String serverDirPath,
            final String fileName) {
        uploadService = service;
        this.url = url;
        this.userName = userName;
        this.guid = guid;
        this.serverDirPath = serverDirPath;
        this.fileName = fileName;
    }

    @Override
    public void write(final int _byte) throws IOException {
        // A single byte becomes a full chunk, so each call here costs a separate HTTP request.
        singleByte[0] = (byte) _byte;
        write(singleByte, 0, singleByte.length);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        if (buffer == null) {
            throw new NullPointerException();
        }
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (buffer == null) {
            throw new NullPointerException();
        }
        if (offset < 0 || length < 0) {
            throw new IndexOutOfBoundsException();
        }
        if ((offset > buffer.length) || ((offset + length) > buffer.length)) {
            throw new IndexOutOfBoundsException();
        }
        // A zero-length write returns without touching the network, the CRC or the byte count.
        if (length > 0) {
            try {
                uploadService.checkCancelled();
                // write may only throw IOException, so a failed network wait and an interruption
                // are wrapped in RuntimeException instead.
                if (!uploadService.waitForNetwork(uploadService.getString(R.string.upload_service))) {
                    throw new RuntimeException(new SosResultCodeException(SosResultCode.ConnectException));
                }
                verifyChunk(buffer, offset, length);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Sum of every length handed to verifyChunk; it is counted before each chunk is sent.
     */
    public long getBytesWritten() {
        return this.bytesWritten;
    }
    
    // uploads a chunk and checks the size and CRC32 the server reports for the whole file so far
    private void verifyChunk(byte[] buffer, int offset, int length) throws IOException {
        {
            bytesWritten += length;
            crc.update(buffer, offset, length);
        }
        final List response = sendChunk(buffer, offset, length);

        String exists = findResponseValue(response, "Exists");
        final String size = findResponseValue(response, "Size");
        final String checkSum = findResponseValue(response, "CheckSum");

        // A missing header makes findResponseValue return an empty value, which also fails each of
        // these comparisons.
        if (!exists.equals("1")) {
            throw new RuntimeException(new SosResultCodeException(SosResultCode.ResTransferFileNotFoundOnServer));
        }
        // Long.toHexString gives lowercase digits without leading zeros, e.g. a CRC of 0x00ABCDEF
        // becomes "abcdef", so the server's CheckSum must use that unpadded form; only letter case
        // is ignored.
        if (!checkSum.equalsIgnoreCase(Long.toHexString(crc.getValue()))) {
            throw new RuntimeException(new SosResultCodeException(SosResultCode.ResTransferCRC32Mismatch));
        }

        // Size is compared with the running total: after chunks of 4096 and 1000 bytes the server
        // must report 5096.
        if (!size.equalsIgnoreCase(Long.toString(bytesWritten))) {
            throw new RuntimeException(new SosResultCodeException(SosResultCode.ResTransferFileLengthMismatch));
        }
    }

    /**
     * Writes the chunk as the POST body and closes the body stream, then opens the response stream
     * so the response headers become available; those headers are returned as the list
     * findResponseValue scans.
     */
    private List sendChunk(byte[] buffer, int offset, int length) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        ServiceConnectionSE connection = null;
        try {
            connection = createConnection(length, true);
            connection.connect();
            os = connection.openOutputStream();
            os.write(buffer, offset, length);
            os.flush();

            os.close();

            connection.connect();
            is = connection.openInputStream();
            return connection.getResponseProperties();
        } finally {
            // Errors while closing are logged and not rethrown, so they never replace the returned
            // headers or an exception already propagating.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.e(UploadService.TAG, e.getMessage(), e);
            }
        }
    }
    
    /**
     * Returns the value of the first header whose key equals valueName ignoring case, skipping
     * null keys; if response is null or nothing matches, the empty initial value comes back.
     */
    private String findResponseValue(List response, final String valueName) {
        String value = "";
        if (response != null) {
            Iterator it = response.iterator();
            HeaderProperty item = null;
            while (it.hasNext()) {
                item = (HeaderProperty) it.next();
                String property = item.getKey();
                if (property != null && property.equalsIgnoreCase(valueName)) {
                    value = item.getValue();
                    break;
                }
            }
        }

        return value;
    }
    
    private ServiceConnectionSE createConnection(final int size, boolean upload) throws IOException {
        // Each chunk gets a new connection with a 180000 ms timeout, and "Connection: close" keeps
        // the connection from being reused between chunks.
        final ServiceConnectionSE connection = new ServiceConnectionSE(url, 180000);

        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/data");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("User-Agent", AppSettings.getUserAgent());

        connection.setRequestProperty("Upload", upload ? "1" : "0");
        connection.setRequestProperty("FileName", fileName);
        connection.setRequestProperty("GUID", guid);
        connection.setRequestProperty("UserName", userName);
        connection.setRequestProperty("ServerDirPath", serverDirPath);
        // With upload false PortionSize is sent as 0 whatever size is; this class always passes
        // true, so it carries the chunk length.
        String portionSize = "" + (upload ? size : 0);
        connection.setRequestProperty("PortionSize", portionSize);
        return connection;
    }
}
