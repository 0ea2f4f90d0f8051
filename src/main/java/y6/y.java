package y6;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.RandomAccess;

public final class y {
    public static final Charset a = Charset.forName("US-ASCII");
    public static final Charset b = Charset.forName("UTF-8");
    /**
     * Shared empty array, so every caller gets the same instance.
     */
    public static final byte[] c;

    static {
        Charset.forName("ISO-8859-1");
        c = new byte[0];
        ByteBuffer.wrap(c);
        i_2.f(c, 0, c.length, false);
    }

    /** Merges {@code other} into a builder of {@code message} and returns the built result. */
    public static Object c(Object message, Object other) {
        p0_2.a_2 builder = ((p0_2) message).d();
        p0_2 otherMessage = (p0_2) other;
        w_2.a_2 messageBuilder = (w_2.a_2) builder;
        // Merging needs a builder whose class matches exactly; any other message type throws
        // IllegalArgumentException before anything is merged.
        if (!messageBuilder.i.getClass().isInstance(otherMessage)) {
            throw new IllegalArgumentException("mergeFrom(MessageLite) can only merge messages of the same type.");
        }
        messageBuilder.m((w_2) otherMessage);
        return messageBuilder.k();
    }

    /** Hash code of a boolean, same values as {@link Boolean#hashCode()}. */
    public static int a(boolean value) {
        return value ? 1231 : 1237;
    }

    /** Hash code of a long, same value as {@link Long#hashCode()}. */
    public static int b(long value) {
        // Folds the high 32 bits into the low 32, so for 4294967297 (2^32 + 1) the high word 1 and
        // low word 1 cancel and the hash is 0.
        return (int) (value ^ value >>> 32);
    }

    public interface c_2<E> extends List<E>, RandomAccess {
        void d();

        c_2<E> g(int capacity);

        boolean m();
    }

    public interface b_2 {
        boolean a();
    }

    public interface a_2 {
        int a();
    }
}
