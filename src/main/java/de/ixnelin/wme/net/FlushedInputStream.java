package de.ixnelin.wme.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>FlushedInputStream wraps an input stream so that {@link #skip(long)}
 * skips the requested number of bytes unless the end of the stream is reached.</p>
 * 
 */
public class FlushedInputStream extends FilterInputStream
{
    /**
     * Creates a new FlushedInputStream containing the wrapped original stream.
     * @param inputStream the original input stream
     */
	protected FlushedInputStream(InputStream inputStream)
    {
        super(inputStream);
    }

	/**
	 * Skips bytes, reading single bytes whenever the wrapped stream skips none.
	 * @see java.io.BufferedInputStream#skip(long)
	 */
    @Override
    public long skip(long n) throws IOException
    {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n)
        {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            if (bytesSkipped == 0L)
            {
                int cur = read();
                if (cur < 0)
                {
                    break;
                }
                else
                {
                    bytesSkipped = 1;
                }
            }
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
    }
}
