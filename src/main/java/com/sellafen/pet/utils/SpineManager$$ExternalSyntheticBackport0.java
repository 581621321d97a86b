/*
 * Declares an empty final class with no fields or methods.
 */
package com.sellafen.pet.utils;

public final class SpineManager$$ExternalSyntheticBackport0 {
}
