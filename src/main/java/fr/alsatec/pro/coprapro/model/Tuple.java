package fr.alsatec.pro.coprapro.model;

/**
 * Pairs two values that travel together through a stream, such as the stored rows and the
 * server's reply.
 */
public class Tuple<X, Y> {

    public final X x;
    public final Y y;

    public Tuple(X x, Y y) {
        this.x = x;
        this.y = y;
    }
}
