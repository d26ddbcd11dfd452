/*
 * An exception whose message is always the fixed text Session expired.
 */
package `in`.galvivex.earn.data

class SessionExpired : Exception("Session expired")
