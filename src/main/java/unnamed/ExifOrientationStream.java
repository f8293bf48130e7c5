/*
 * Wraps a stream and, after its first two bytes, splices in the fixed 29-byte EXIF_HEADER table
 * and then one orientation byte before passing through the rest of the wrapped stream. position
 * counts the bytes handed out and decides which source serves each read.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes the given orientation into the input stream as an Exif segment.
 */
public final class ExifOrientationStream extends FilterInputStream {

  private static final byte[] EXIF_HEADER = new byte[] { -1, -31, 0, 28,
      69, 120, 105, 102, 0, 0, 77, 77, 0, 0, 0, 0, 0, 8, 0, 1, 1, 18, 0, 2, 0, 0, 0, 1, 0 };
  private static final int EXIF_HEADER_LENGTH = EXIF_HEADER.length;
  /**
   * Two pass-through bytes plus 29 header bytes makes 31, the position at which the orientation
   * byte is served.
   */
  private static final int EXIF_PREFIX_LENGTH = 2 + EXIF_HEADER_LENGTH;
  private final byte orientation;
  private int position;

  public ExifOrientationStream(InputStream in, int orientation) {
    super(in);
    if (orientation < -1 || orientation > 8) {
      throw new IllegalArgumentException("Cannot add invalid orientation: " + orientation);
    }

    this.orientation = (byte) orientation;
  }

  /**
   * Mark and reset are refused since position cannot be rewound along with the wrapped stream.
   */
  @Override
  public boolean markSupported() {
    return false;
  }

  @Override
  public void mark(int readlimit) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void reset() throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public int read() throws IOException {
    int result;
    // Positions 0 and 1 and those past 31 come from the wrapped stream, 2 to 30 map to header
    // indices 0 to 28, and 31 returns the orientation.
    if (position < 2 || position > EXIF_PREFIX_LENGTH) {
      result = super.read();
    } else if (position == EXIF_PREFIX_LENGTH) {
      result = orientation;
    } else {
      result = EXIF_HEADER[position - 2] & 0xFF;
    }

    if (result != -1) {
      position++;
    }

    return result;
  }

  @Override
  public long skip(long byteCount) throws IOException {
    long skipped = super.skip(byteCount);
    if (skipped > 0) {
      position += skipped;
    }
    return skipped;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int numRead;
    if (position > EXIF_PREFIX_LENGTH) {
      numRead = super.read(b, off, len);
    } else if (position == EXIF_PREFIX_LENGTH) {
      b[off] = orientation;
      numRead = 1;
    } else if (position < 2) {
      // Reads only what is left of the first two bytes, so the inserted table always begins
      // exactly at position 2.
      numRead = super.read(b, off, 2 - position);
    } else {
      numRead = Math.min(EXIF_PREFIX_LENGTH - position, len);
      System.arraycopy(EXIF_HEADER, position - 2, b, off, numRead);
    }

    if (numRead > 0) {
      position += numRead;
    }

    return numRead;
  }

}
