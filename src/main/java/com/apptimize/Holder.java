/*
 * Pairs a JsonParser with a Cell of the same type T. The fields are reached only through static
 * accessors that take the holder explicitly, and each getter returns null until its setter has
 * been called.
 */
package com.apptimize;

class Holder<T> {
    private JsonParser<T> parser;
    private Cell<T> cell;

    static <T> void setParser(final Holder<T> holder, final JsonParser<T> parser) {
        holder.parser = parser;
    }

    static <T> void setCell(final Holder<T> holder, final Cell<T> cell) {
        holder.cell = cell;
    }

    static <T> JsonParser<T> getParser(final Holder<T> holder) {
        return holder.parser;
    }

    static <T> Cell<T> getCell(final Holder<T> holder) {
        return holder.cell;
    }
}
