/*
 * Declares an empty package-private abstract class with no members.
 */
package com.google.common.util.concurrent;

abstract class c {
}
