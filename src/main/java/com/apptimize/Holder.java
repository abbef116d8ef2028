package com.apptimize;

class Holder<T> {
    private JsonParser<T> primary;
    private Cell<T> secondary;

    static <T> void setParser(final Holder<T> holder, final JsonParser<T> parser) {
        holder.primary = parser;
    }

    static <T> void setCell(final Holder<T> holder, final Cell<T> cell) {
        holder.secondary = cell;
    }

    static <T> JsonParser<T> getParser(final Holder<T> holder) {
        return holder.primary;
    }

    static <T> Cell<T> getCell(final Holder<T> holder) {
        return holder.secondary;
    }
}
