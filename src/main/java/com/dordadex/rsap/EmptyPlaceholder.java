/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dordadex.rsap;

class EmptyPlaceholder
{
}
