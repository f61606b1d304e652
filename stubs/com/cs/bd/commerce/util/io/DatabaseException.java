// Stand-in for the maker's commerce utilities: a failed DataBaseHelper write.
package com.cs.bd.commerce.util.io;

public class DatabaseException extends Exception {
    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
