package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an {@link InputStream} and, after {@link #mark(int)}, limits the number of bytes that can be
 * read to the given read limit until {@link #reset()} is called.
 */
public class LimitedInputStream extends FilterInputStream {
  /**
   * Integer.MIN_VALUE means no limit; any other value is the bytes still readable since mark().
   */
  private int limit = Integer.MIN_VALUE;
  public LimitedInputStream(InputStream in) {
    super(in);
  }

  /**
   * Returns -1 if {@link #limit} is 0, {@code requested} if no limit is set, or the smaller of
   * {@code requested} and {@link #limit} otherwise.
   */
  private long clampToLimit(long requested) {
    // With limit 10, a request for 4096 is cut to 10; with limit 0 the result is -1, read as end
    // of stream.
    return this.limit == 0 ? -1 : (this.limit == Integer.MIN_VALUE ? requested : Math.min(requested, this.limit));
  }

  /**
   * Subtract the number of bytes actually consumed from the current limit if a limit is set.
   */
  private void consumeLimit(long consumed) {
    // A -1 from the wrapped stream means end of stream and uses up none of the limit.
    if (this.limit != Integer.MIN_VALUE && consumed != -1) {
      this.limit = (int) (this.limit - consumed);
    }
  }

  @Override
  public int available() throws IOException {
    return this.limit == Integer.MIN_VALUE ? super.available() : Math.min(this.limit, super.available());
  }

  @Override
  public synchronized void mark(int readLimit) {
    super.mark(readLimit);
    this.limit = readLimit;
  }

  @Override
  public int read() throws IOException {
    if (clampToLimit(1) == -1) {
      return -1;
    } else {
      int result = super.read();
      consumeLimit(1);
      return result;
    }
  }

  @Override
  public synchronized void reset() throws IOException {
    super.reset();
    // After reset the stream reads without limit until the next mark.
    this.limit = Integer.MIN_VALUE;
  }

  @Override
  public long skip(long byteCount) throws IOException {
    long skipped = clampToLimit(byteCount);
    if (skipped == -1) {
      // skip reports 0 skipped bytes, not -1, once the limit is used up.
      return 0;
    } else {
      long read = super.skip(skipped);
      consumeLimit(read);
      return read;
    }
  }

  @Override
  public int read(byte[] buf, int offset, int byteCount) throws IOException {
    int clamped = (int) clampToLimit(byteCount);
    if (clamped == -1) {
      return -1;
    } else {
      int read = super.read(buf, offset, clamped);
      consumeLimit(read);
      return read;
    }
  }

}
