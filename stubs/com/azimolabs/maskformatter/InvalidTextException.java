// Stand-in for the maskformatter library (not served): the exception that MyText throws and
// catches when a typed chip id does not fit its mask.
package com.azimolabs.maskformatter;

public class InvalidTextException extends RuntimeException {
}
