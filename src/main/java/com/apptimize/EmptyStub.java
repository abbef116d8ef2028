/*
 * Package-private class with no members or behavior.
 */
package com.apptimize;

class EmptyStub {
}
