package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

import unnamed.b1;

/**
 * Reads versioned fields from and writes them to a {@link Parcel}. Each field is stored
 * as its total length, its ID and then its data.
 */
class c extends b {

  // Parcel the fields are read from or written to
  private final Parcel e;

  // End of the data this instance reads
  private final int g;
  // Start of the data this instance reads
  private final int f;
  // Prefix, extended by two spaces for each sub-parcel
  private final String h;
  // Start position of each written field, by field ID
  private final SparseIntArray d = new SparseIntArray();

  // ID of the field being written, -1 if none
  private int i = -1;
  // ID of the field last read
  private int k = -1;
  // Position of the next field to read
  private int j = 0;

  c(Parcel p) {
    // A root instance covers the parcel from its current position to its size and starts with
    // empty method and class caches.
    this(p, p.dataPosition(), p.dataSize(), "", new b1<>(), new b1<>(), new b1<>());
  }

  private c(
      Parcel p,
      int dataStart, int dataEnd, String prefix,
      b1<String, Method> a,
      b1<String, Method> b,
      b1<String, Class> c) {
    super(a, b, c);

    this.e = p;
    this.f = dataStart;
    this.g = dataEnd;

    this.j = this.f;
    this.h = prefix;
  }

  @Override
  protected b b() {
    Parcel p = this.e;
    int start = p.dataPosition();
    // Once a field has been read, j already points past it, so the sub-parcel ends where that
    // field ends. Otherwise it runs to this instance's end.
    int end = j == this.f ? this.g : j;
    // The method and class caches are shared with the parent rather than rebuilt.
    return new c(p, start, end, h + "  ", a, b, c);
  }


  @Override
  public void a(Parcelable p) {
    e.writeParcelable(p, 0);
  }

  @Override
  public void a(String s) {
    e.writeString(s);
  }

  @Override
  public void a(byte[] b) {
    // A null array is written as length -1 and read back as null by e(). An empty array writes
    // length 0 and reads back as an empty array.
    if (b != null) {
      e.writeInt(b.length);
      e.writeByteArray(b);
    } else {
      e.writeInt(-1);
    }
  }

  @Override
  public void c(int i) {
    e.writeInt(i);
  }

  @Override
  protected void a(CharSequence c) {
    TextUtils.writeToParcel(c, e, 0);
  }

  @Override
  public void a(boolean b) {
    e.writeInt(b ? 1 : 0);
  }

  @Override
  public boolean d() {
    // Any nonzero value reads as true. a(boolean) only writes 1 or 0.
    return e.readInt() != 0;
  }

  @Override
  public String i() {
    return e.readString();
  }

  @Override
  public <T extends Parcelable> T h() {
    // Parcelable classes are resolved with the class loader that loaded c.
    return e.readParcelable(c.class.getClassLoader());
  }

  // Moves to the field with the given ID; fields are expected in the string order of their IDs.
  @Override
  public boolean a(int i) {
    while (j < g) {
      if (k == i) break;
      // IDs are compared as decimal strings, so "10" comes before "9". Once the current ID sorts
      // after the wanted one, the field is absent and the position is left unchanged. The starting
      // k of -1 sorts first because '-' sorts before any digit.
      if (String.valueOf(k).compareTo(String.valueOf(i)) > 0) return false;

      e.setDataPosition(j);
      // The stored size counts its own int and the ID int as well as the data. Adding it to j
      // lands on the next field's header, while the parcel is left at this field's data.
      int fieldSize = e.readInt();
      k = e.readInt();
      this.j += fieldSize;
    }
    // If k already equals i, nothing is read and the parcel stays where it is.
    return k == i;
  }

  @Override
  public void b(int field) {
    // Close the previous field, if any.
    a();

    // Reserve the position to write the length of the field into when finished
    // and write the field ID.
    i = field;
    // The start is recorded before the placeholder length, so a() overwrites exactly that int.
    d.put(i, e.dataPosition());
    c(0);
    c(field);
  }

  @Override
  public void a() {
    int index = i;
    // A value of -1 means no field is open, and nothing is written.
    if (index >= 0) {
      // Reserve current position.
      int end = e.dataPosition();
      // Look up the field's start position.
      int start = d.get(index);

      // Write field's length that was not yet known when the field was started.
      e.setDataPosition(start);
      // For example, a field started at 100 and closed at 120 stores 20: 4 bytes of length, 4 of
      // ID and 12 of data.
      e.writeInt(end - start);

      // Restore position to write next fields.
      e.setDataPosition(end);
    }
  }

  @Override
  public byte[] e() {
    int len = this.e.readInt();
    // A negative length is the null marker written by a(byte[]).
    if (len < 0) return null;

    byte[] b = new byte[len];
    this.e.readByteArray(b);
    return b;
  }

  @Override
  protected CharSequence f() {
    return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(e);
  }

  @Override
  public int g() {
    return e.readInt();
  }
}
