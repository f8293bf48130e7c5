package scala.runtime;

public final class Statics {
    public static int finalizeHash(int hash, int value) {
        return avalanche(hash ^ value);
    }

    /**
     * Mixes value in with mixLast, then rotates left by 13, multiplies by 5 and adds a fixed offset. All
     * arithmetic wraps on overflow.
     */
    public static int mix(int hash, int value) {
        return Integer.rotateLeft(mixLast(hash, value), 13) * 5 - 430675100;
    }

    public static int mixLast(int hash, int value) {
        return hash ^ Integer.rotateLeft(value * -862048943, 15) * 461845907;
    }

    /**
     * The long check runs before the float check. So 2^40, which is exact as a long, hashes like
     * the equal long rather than returning its float bits.
     */
    public static int doubleHash(double d) {
        int i = (int) d;
        if ((double) i == d) {
            return i;
        }
        long l = (long) d;
        if ((double) l == d) {
            return (int) (l ^ (l >>> 32));
        }
        float f = (float) d;
        if ((double) f == d) {
            return Float.floatToIntBits(f);
        }
        long doubleToLongBits = Double.doubleToLongBits(d);
        return (int) (doubleToLongBits ^ (doubleToLongBits >>> 32));
    }

    public static int floatHash(float f) {
        int i = (int) f;
        if ((float) i == f) {
            return i;
        }
        long l = (long) f;
        if ((float) l == f) {
            return (int) (l ^ (l >>> 32));
        }
        return Float.floatToIntBits(f);
    }

    /**
     * Null gives 0. Long, Double and Float use the numeric overloads so that equal values hash
     * alike, and everything else uses hashCode.
     */
    public static int anyHash(Object obj) {
        if (obj == null) {
            return 0;
        }
        if (obj instanceof Long) {
            return longHash(((Long) obj).longValue());
        }
        if (obj instanceof Double) {
            return doubleHash(((Double) obj).doubleValue());
        }
        if (obj instanceof Float) {
            return floatHash(((Float) obj).floatValue());
        }
        return obj.hashCode();
    }

    public static int avalanche(int i) {
        int mixed = (i ^ (i >>> 16)) * -2048144789;
        int result = (mixed ^ (mixed >>> 13)) * -1028477387;
        return result ^ (result >>> 16);
    }

    /**
     * A value that fits in an int is returned as is, e.g. 5L gives 5. Otherwise the halves are
     * XORed, so 2^32 gives 1.
     */
    public static int longHash(long l) {
        int i = (int) l;
        if ((long) i == l) {
            return i;
        }
        return (int) (l ^ (l >>> 32));
    }
}
