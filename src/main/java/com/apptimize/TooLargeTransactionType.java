/*
 * Exposes the Android TransactionTooLargeException class object through a static field.
 */
package com.apptimize;

import android.os.TransactionTooLargeException;

class TooLargeTransactionType {

    public static Class<TransactionTooLargeException> transactionTooLargeType = TransactionTooLargeException.class;

}
