package com.apptimize;

class Holder<T> {
    private JsonParser<T> primary;
    private Cell<T> secondary;
}
