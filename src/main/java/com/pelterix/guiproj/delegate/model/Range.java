package com.pelterix.guiproj.delegate.model;

/**
 * Lower and upper length bound of a field. Equal bounds mean a fixed width; a lower bound of 0
 * means the field may be empty.
 */
public record Range(int min, int max) {
}
