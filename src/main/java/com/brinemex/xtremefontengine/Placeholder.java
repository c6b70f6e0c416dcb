/*
 * Declares an empty package-private final class with no members.
 */
package com.brinemex.xtremefontengine;

final class Placeholder
{
}
